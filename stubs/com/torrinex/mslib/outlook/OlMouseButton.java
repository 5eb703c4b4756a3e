// Stand-in for the Outlook type library wrappers (com.torrinex.mslib.outlook), which can't be had here: the OlMouseButton enumeration.
package com.torrinex.mslib.outlook;

import com.torrinex.com.ComEnum;

public final class OlMouseButton extends ComEnum {
    private OlMouseButton(int value) { super(value); }
    public static OlMouseButton valueOf(int value) { return of(OlMouseButton.class, value, OlMouseButton::new); }
}
