// Stand-in for the MSForms type library wrappers (com.torrinex.mslib.msforms), which can't be had here: the fmScrollBars enumeration.
package com.torrinex.mslib.msforms;

import com.torrinex.com.ComEnum;

public final class fmScrollBars extends ComEnum {
    private fmScrollBars(int value) { super(value); }
    public static fmScrollBars valueOf(int value) { return of(fmScrollBars.class, value, fmScrollBars::new); }
}
