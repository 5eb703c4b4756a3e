// Stand-in for the MSForms type library wrappers (com.torrinex.mslib.msforms), which can't be had here: the ReturnBoolean class, none of its members used.
package com.torrinex.mslib.msforms;

import com.torrinex.com.Dispatch;

public class ReturnBoolean extends Dispatch {
    protected ReturnBoolean(long ndisp) { super(ndisp); }
}
