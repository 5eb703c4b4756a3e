// Stand-in for the MSForms type library wrappers (com.torrinex.mslib.msforms), which can't be had here: the fmVerticalScrollBarSide enumeration.
package com.torrinex.mslib.msforms;

import com.torrinex.com.ComEnum;

public final class fmVerticalScrollBarSide extends ComEnum {
    private fmVerticalScrollBarSide(int value) { super(value); }
    public static fmVerticalScrollBarSide valueOf(int value) { return of(fmVerticalScrollBarSide.class, value, fmVerticalScrollBarSide::new); }
}
