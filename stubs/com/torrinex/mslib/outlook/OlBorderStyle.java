// Stand-in for the Outlook type library wrappers (com.torrinex.mslib.outlook), which can't be had here: the OlBorderStyle enumeration.
package com.torrinex.mslib.outlook;

import com.torrinex.com.ComEnum;

public final class OlBorderStyle extends ComEnum {
    private OlBorderStyle(int value) { super(value); }
    public static OlBorderStyle valueOf(int value) { return of(OlBorderStyle.class, value, OlBorderStyle::new); }
}
