// Stand-in for the Outlook type library wrappers (com.torrinex.mslib.outlook), which can't be had here: the OrderFields class, none of its members used.
package com.torrinex.mslib.outlook;

import com.torrinex.com.Dispatch;

public class OrderFields extends Dispatch {
    protected OrderFields(long ndisp) { super(ndisp); }
}
