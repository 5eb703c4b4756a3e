// Stand-in for the Outlook type library wrappers (com.torrinex.mslib.outlook.impl), which can't be had here: the _NavigationGroupsImpl class, none of its members used.
package com.torrinex.mslib.outlook.impl;

import com.torrinex.com.Dispatch;
import com.torrinex.mslib.outlook._NavigationGroups;

public class _NavigationGroupsImpl extends Dispatch implements _NavigationGroups {
    protected _NavigationGroupsImpl(long ndisp) { super(ndisp); }
}
