// Stand-in for the MSForms type library wrappers (com.torrinex.mslib.msforms), which can't be had here: the fmPicturePosition enumeration.
package com.torrinex.mslib.msforms;

import com.torrinex.com.ComEnum;

public final class fmPicturePosition extends ComEnum {
    private fmPicturePosition(int value) { super(value); }
    public static fmPicturePosition valueOf(int value) { return of(fmPicturePosition.class, value, fmPicturePosition::new); }
}
