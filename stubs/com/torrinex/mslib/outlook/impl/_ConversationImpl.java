// Stand-in for the Outlook type library wrappers (com.torrinex.mslib.outlook.impl), which can't be had here: the _ConversationImpl class, none of its members used.
package com.torrinex.mslib.outlook.impl;

import com.torrinex.com.Dispatch;
import com.torrinex.mslib.outlook._Conversation;

public class _ConversationImpl extends Dispatch implements _Conversation {
    protected _ConversationImpl(long ndisp) { super(ndisp); }
}
