// Stand-in for the MSForms type library wrappers (com.torrinex.mslib.msforms), which can't be had here: the fmAlignment enumeration.
package com.torrinex.mslib.msforms;

import com.torrinex.com.ComEnum;

public final class fmAlignment extends ComEnum {
    private fmAlignment(int value) { super(value); }
    public static fmAlignment valueOf(int value) { return of(fmAlignment.class, value, fmAlignment::new); }
}
