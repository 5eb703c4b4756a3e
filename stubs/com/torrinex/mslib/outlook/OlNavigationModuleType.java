// Stand-in for the Outlook type library wrappers (com.torrinex.mslib.outlook), which can't be had here: the OlNavigationModuleType enumeration.
package com.torrinex.mslib.outlook;

import com.torrinex.com.ComEnum;

public final class OlNavigationModuleType extends ComEnum {
    private OlNavigationModuleType(int value) { super(value); }
    public static OlNavigationModuleType valueOf(int value) { return of(OlNavigationModuleType.class, value, OlNavigationModuleType::new); }
}
