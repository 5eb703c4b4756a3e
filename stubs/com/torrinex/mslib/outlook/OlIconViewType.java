// Stand-in for the Outlook type library wrappers (com.torrinex.mslib.outlook), which can't be had here: the OlIconViewType enumeration.
package com.torrinex.mslib.outlook;

import com.torrinex.com.ComEnum;

public final class OlIconViewType extends ComEnum {
    private OlIconViewType(int value) { super(value); }
    public static OlIconViewType valueOf(int value) { return of(OlIconViewType.class, value, OlIconViewType::new); }
}
