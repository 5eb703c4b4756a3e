// Stand-in for the Outlook type library wrappers (com.torrinex.mslib.outlook), which can't be had here: the OlViewSaveOption enumeration.
package com.torrinex.mslib.outlook;

import com.torrinex.com.ComEnum;

public final class OlViewSaveOption extends ComEnum {
    private OlViewSaveOption(int value) { super(value); }
    public static OlViewSaveOption valueOf(int value) { return of(OlViewSaveOption.class, value, OlViewSaveOption::new); }
}
