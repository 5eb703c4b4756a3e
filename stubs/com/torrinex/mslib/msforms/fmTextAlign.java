// Stand-in for the MSForms type library wrappers (com.torrinex.mslib.msforms), which can't be had here: the fmTextAlign enumeration.
package com.torrinex.mslib.msforms;

import com.torrinex.com.ComEnum;

public final class fmTextAlign extends ComEnum {
    private fmTextAlign(int value) { super(value); }
    public static fmTextAlign valueOf(int value) { return of(fmTextAlign.class, value, fmTextAlign::new); }
}
