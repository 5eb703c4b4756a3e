// Stand-in for the Outlook type library wrappers (com.torrinex.mslib.outlook.impl), which can't be had here: the ItemPropertiesImpl class, none of its members used.
package com.torrinex.mslib.outlook.impl;

import com.torrinex.com.Dispatch;
import com.torrinex.mslib.outlook.ItemProperties;

public class ItemPropertiesImpl extends Dispatch implements ItemProperties {
    protected ItemPropertiesImpl(long ndisp) { super(ndisp); }
}
