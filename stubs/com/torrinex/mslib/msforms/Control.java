// Stand-in for the MSForms type library wrappers (com.torrinex.mslib.msforms), which can't be had here: the Control class, none of its members used.
package com.torrinex.mslib.msforms;

import com.torrinex.com.Dispatch;

public class Control extends Dispatch {
    protected Control(long ndisp) { super(ndisp); }
}
