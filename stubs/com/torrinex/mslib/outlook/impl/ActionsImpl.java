// Stand-in for the Outlook type library wrappers (com.torrinex.mslib.outlook.impl), which can't be had here: the ActionsImpl class, none of its members used.
package com.torrinex.mslib.outlook.impl;

import com.torrinex.com.Dispatch;
import com.torrinex.mslib.outlook.Actions;

public class ActionsImpl extends Dispatch implements Actions {
    protected ActionsImpl(long ndisp) { super(ndisp); }
}
