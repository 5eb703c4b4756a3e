// Stand-in for the MSForms type library wrappers (com.torrinex.mslib.msforms), which can't be had here: the fmDragState enumeration.
package com.torrinex.mslib.msforms;

import com.torrinex.com.ComEnum;

public final class fmDragState extends ComEnum {
    private fmDragState(int value) { super(value); }
    public static fmDragState valueOf(int value) { return of(fmDragState.class, value, fmDragState::new); }
}
