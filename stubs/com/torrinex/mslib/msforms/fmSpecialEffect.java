// Stand-in for the MSForms type library wrappers (com.torrinex.mslib.msforms), which can't be had here: the fmSpecialEffect enumeration.
package com.torrinex.mslib.msforms;

import com.torrinex.com.ComEnum;

public final class fmSpecialEffect extends ComEnum {
    private fmSpecialEffect(int value) { super(value); }
    public static fmSpecialEffect valueOf(int value) { return of(fmSpecialEffect.class, value, fmSpecialEffect::new); }
}
