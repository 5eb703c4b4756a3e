// Stand-in for the MSForms type library wrappers (com.torrinex.mslib.msforms), which can't be had here: the fmPictureAlignment enumeration.
package com.torrinex.mslib.msforms;

import com.torrinex.com.ComEnum;

public final class fmPictureAlignment extends ComEnum {
    private fmPictureAlignment(int value) { super(value); }
    public static fmPictureAlignment valueOf(int value) { return of(fmPictureAlignment.class, value, fmPictureAlignment::new); }
}
