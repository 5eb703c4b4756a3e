// Stand-in for the MSForms type library wrappers (com.torrinex.mslib.msforms), which can't be had here: the fmBorderStyle enumeration.
package com.torrinex.mslib.msforms;

import com.torrinex.com.ComEnum;

public final class fmBorderStyle extends ComEnum {
    private fmBorderStyle(int value) { super(value); }
    public static fmBorderStyle valueOf(int value) { return of(fmBorderStyle.class, value, fmBorderStyle::new); }
}
