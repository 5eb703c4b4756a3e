// Stand-in for the Outlook type library wrappers (com.torrinex.mslib.outlook.impl), which can't be had here: the _NameSpaceImpl class, none of its members used.
package com.torrinex.mslib.outlook.impl;

import com.torrinex.com.Dispatch;
import com.torrinex.mslib.outlook._NameSpace;

public class _NameSpaceImpl extends Dispatch implements _NameSpace {
    protected _NameSpaceImpl(long ndisp) { super(ndisp); }
}
