// Stand-in for the Outlook type library wrappers (com.torrinex.mslib.outlook.impl), which can't be had here: the FormDescriptionImpl class, none of its members used.
package com.torrinex.mslib.outlook.impl;

import com.torrinex.com.Dispatch;
import com.torrinex.mslib.outlook.FormDescription;

public class FormDescriptionImpl extends Dispatch implements FormDescription {
    protected FormDescriptionImpl(long ndisp) { super(ndisp); }
}
