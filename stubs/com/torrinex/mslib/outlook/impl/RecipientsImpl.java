// Stand-in for the Outlook type library wrappers (com.torrinex.mslib.outlook.impl), which can't be had here: the RecipientsImpl class, none of its members used.
package com.torrinex.mslib.outlook.impl;

import com.torrinex.com.Dispatch;
import com.torrinex.mslib.outlook.Recipients;

public class RecipientsImpl extends Dispatch implements Recipients {
    protected RecipientsImpl(long ndisp) { super(ndisp); }
}
