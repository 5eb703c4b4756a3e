// Stand-in for the MSForms type library wrappers (com.torrinex.mslib.msforms), which can't be had here: the fmCycle enumeration.
package com.torrinex.mslib.msforms;

import com.torrinex.com.ComEnum;

public final class fmCycle extends ComEnum {
    private fmCycle(int value) { super(value); }
    public static fmCycle valueOf(int value) { return of(fmCycle.class, value, fmCycle::new); }
}
