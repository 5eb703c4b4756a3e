// Stand-in for the Outlook type library wrappers (com.torrinex.mslib.outlook.impl), which can't be had here: the _ViewFieldImpl class, none of its members used.
package com.torrinex.mslib.outlook.impl;

import com.torrinex.com.Dispatch;
import com.torrinex.mslib.outlook._ViewField;

public class _ViewFieldImpl extends Dispatch implements _ViewField {
    protected _ViewFieldImpl(long ndisp) { super(ndisp); }
}
