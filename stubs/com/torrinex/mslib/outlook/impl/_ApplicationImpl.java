// Stand-in for the Outlook type library wrappers (com.torrinex.mslib.outlook.impl), which can't be had here: the _ApplicationImpl class, none of its members used.
package com.torrinex.mslib.outlook.impl;

import com.torrinex.com.Dispatch;
import com.torrinex.mslib.outlook._Application;

public class _ApplicationImpl extends Dispatch implements _Application {
    protected _ApplicationImpl(long ndisp) { super(ndisp); }
}
