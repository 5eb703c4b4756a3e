// Stand-in for the MSForms type library wrappers (com.torrinex.mslib.msforms), which can't be had here: the fmAction enumeration.
package com.torrinex.mslib.msforms;

import com.torrinex.com.ComEnum;

public final class fmAction extends ComEnum {
    private fmAction(int value) { super(value); }
    public static fmAction valueOf(int value) { return of(fmAction.class, value, fmAction::new); }
}
