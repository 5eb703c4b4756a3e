// Stand-in for the Outlook type library wrappers (com.torrinex.mslib.outlook), which can't be had here: the OlIconViewPlacement enumeration.
package com.torrinex.mslib.outlook;

import com.torrinex.com.ComEnum;

public final class OlIconViewPlacement extends ComEnum {
    private OlIconViewPlacement(int value) { super(value); }
    public static OlIconViewPlacement valueOf(int value) { return of(OlIconViewPlacement.class, value, OlIconViewPlacement::new); }
}
