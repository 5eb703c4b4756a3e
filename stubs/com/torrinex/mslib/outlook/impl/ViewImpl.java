// Stand-in for the Outlook type library wrappers (com.torrinex.mslib.outlook.impl), which can't be had here: the ViewImpl class, none of its members used.
package com.torrinex.mslib.outlook.impl;

import com.torrinex.com.Dispatch;
import com.torrinex.mslib.outlook.View;

public class ViewImpl extends Dispatch implements View {
    protected ViewImpl(long ndisp) { super(ndisp); }
}
