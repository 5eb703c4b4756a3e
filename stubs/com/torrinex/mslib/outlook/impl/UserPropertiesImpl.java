// Stand-in for the Outlook type library wrappers (com.torrinex.mslib.outlook.impl), which can't be had here: the UserPropertiesImpl class, none of its members used.
package com.torrinex.mslib.outlook.impl;

import com.torrinex.com.Dispatch;
import com.torrinex.mslib.outlook.UserProperties;

public class UserPropertiesImpl extends Dispatch implements UserProperties {
    protected UserPropertiesImpl(long ndisp) { super(ndisp); }
}
