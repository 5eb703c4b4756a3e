// Stand-in for the MSForms type library wrappers (com.torrinex.mslib.msforms), which can't be had here: the ReturnInteger class, none of its members used.
package com.torrinex.mslib.msforms;

import com.torrinex.com.Dispatch;

public class ReturnInteger extends Dispatch {
    protected ReturnInteger(long ndisp) { super(ndisp); }
}
