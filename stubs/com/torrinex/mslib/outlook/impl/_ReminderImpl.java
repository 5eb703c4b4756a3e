// Stand-in for the Outlook type library wrappers (com.torrinex.mslib.outlook.impl), which can't be had here: the _ReminderImpl class, none of its members used.
package com.torrinex.mslib.outlook.impl;

import com.torrinex.com.Dispatch;
import com.torrinex.mslib.outlook._Reminder;

public class _ReminderImpl extends Dispatch implements _Reminder {
    protected _ReminderImpl(long ndisp) { super(ndisp); }
}
