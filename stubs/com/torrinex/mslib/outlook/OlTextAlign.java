// Stand-in for the Outlook type library wrappers (com.torrinex.mslib.outlook), which can't be had here: the OlTextAlign enumeration.
package com.torrinex.mslib.outlook;

import com.torrinex.com.ComEnum;

public final class OlTextAlign extends ComEnum {
    private OlTextAlign(int value) { super(value); }
    public static OlTextAlign valueOf(int value) { return of(OlTextAlign.class, value, OlTextAlign::new); }
}
