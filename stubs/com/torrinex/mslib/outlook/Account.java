// Stand-in for the Outlook type library wrappers (com.torrinex.mslib.outlook), which can't be had here: the Account class, none of its members used.
package com.torrinex.mslib.outlook;

import com.torrinex.com.Dispatch;

public class Account extends Dispatch {
    protected Account(long ndisp) { super(ndisp); }
}
