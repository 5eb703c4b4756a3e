// Stand-in for the Outlook type library wrappers (com.torrinex.mslib.outlook), which can't be had here: the NavigationModule class, none of its members used.
package com.torrinex.mslib.outlook;

import com.torrinex.com.Dispatch;

public class NavigationModule extends Dispatch {
    protected NavigationModule(long ndisp) { super(ndisp); }
}
