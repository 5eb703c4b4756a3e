// Stand-in for the MSForms type library wrappers (com.torrinex.mslib.msforms.impl), which can't be had here: the ControlsImpl class, none of its members used.
package com.torrinex.mslib.msforms.impl;

import com.torrinex.com.Dispatch;
import com.torrinex.mslib.msforms.Controls;

public class ControlsImpl extends Dispatch implements Controls {
    protected ControlsImpl(long ndisp) { super(ndisp); }
}
