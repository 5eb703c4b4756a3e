// Stand-in for the Outlook type library wrappers (com.torrinex.mslib.outlook), which can't be had here: the OlViewType enumeration.
package com.torrinex.mslib.outlook;

import com.torrinex.com.ComEnum;

public final class OlViewType extends ComEnum {
    private OlViewType(int value) { super(value); }
    public static OlViewType valueOf(int value) { return of(OlViewType.class, value, OlViewType::new); }
}
