// Stand-in for the MSForms type library wrappers (com.torrinex.mslib.msforms), which can't be had here: the fmBackStyle enumeration.
package com.torrinex.mslib.msforms;

import com.torrinex.com.ComEnum;

public final class fmBackStyle extends ComEnum {
    private fmBackStyle(int value) { super(value); }
    public static fmBackStyle valueOf(int value) { return of(fmBackStyle.class, value, fmBackStyle::new); }
}
