// Stand-in for the MSForms type library wrappers (com.torrinex.mslib.msforms), which can't be had here: the fmMousePointer enumeration.
package com.torrinex.mslib.msforms;

import com.torrinex.com.ComEnum;

public final class fmMousePointer extends ComEnum {
    private fmMousePointer(int value) { super(value); }
    public static fmMousePointer valueOf(int value) { return of(fmMousePointer.class, value, fmMousePointer::new); }
}
