// Stand-in for the Outlook type library wrappers (com.torrinex.mslib.outlook), which can't be had here: the OlShiftState enumeration.
package com.torrinex.mslib.outlook;

import com.torrinex.com.ComEnum;

public final class OlShiftState extends ComEnum {
    private OlShiftState(int value) { super(value); }
    public static OlShiftState valueOf(int value) { return of(OlShiftState.class, value, OlShiftState::new); }
}
