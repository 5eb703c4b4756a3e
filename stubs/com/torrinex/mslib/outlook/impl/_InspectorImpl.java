// Stand-in for the Outlook type library wrappers (com.torrinex.mslib.outlook.impl), which can't be had here: the _InspectorImpl class, none of its members used.
package com.torrinex.mslib.outlook.impl;

import com.torrinex.com.Dispatch;
import com.torrinex.mslib.outlook._Inspector;

public class _InspectorImpl extends Dispatch implements _Inspector {
    protected _InspectorImpl(long ndisp) { super(ndisp); }
}
