// Stand-in for the MSForms type library wrappers (com.torrinex.mslib.msforms), which can't be had here: the fmButtonEffect enumeration.
package com.torrinex.mslib.msforms;

import com.torrinex.com.ComEnum;

public final class fmButtonEffect extends ComEnum {
    private fmButtonEffect(int value) { super(value); }
    public static fmButtonEffect valueOf(int value) { return of(fmButtonEffect.class, value, fmButtonEffect::new); }
}
