// Stand-in for the MSForms type library wrappers (com.torrinex.mslib.msforms), which can't be had here: the fmPictureSizeMode enumeration.
package com.torrinex.mslib.msforms;

import com.torrinex.com.ComEnum;

public final class fmPictureSizeMode extends ComEnum {
    private fmPictureSizeMode(int value) { super(value); }
    public static fmPictureSizeMode valueOf(int value) { return of(fmPictureSizeMode.class, value, fmPictureSizeMode::new); }
}
