// Stand-in for the Outlook type library wrappers (com.torrinex.mslib.outlook), which can't be had here: the OlMousePointer enumeration.
package com.torrinex.mslib.outlook;

import com.torrinex.com.ComEnum;

public final class OlMousePointer extends ComEnum {
    private OlMousePointer(int value) { super(value); }
    public static OlMousePointer valueOf(int value) { return of(OlMousePointer.class, value, OlMousePointer::new); }
}
