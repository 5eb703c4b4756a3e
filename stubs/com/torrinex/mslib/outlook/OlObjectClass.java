// Stand-in for the Outlook type library wrappers (com.torrinex.mslib.outlook), which can't be had here: the OlObjectClass enumeration.
package com.torrinex.mslib.outlook;

import com.torrinex.com.ComEnum;

public final class OlObjectClass extends ComEnum {
    private OlObjectClass(int value) { super(value); }
    public static OlObjectClass valueOf(int value) { return of(OlObjectClass.class, value, OlObjectClass::new); }
}
