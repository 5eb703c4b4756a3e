// Stand-in for the Outlook type library wrappers (com.torrinex.mslib.outlook), which can't be had here: the OlAlignment enumeration.
package com.torrinex.mslib.outlook;

import com.torrinex.com.ComEnum;

public final class OlAlignment extends ComEnum {
    private OlAlignment(int value) { super(value); }
    public static OlAlignment valueOf(int value) { return of(OlAlignment.class, value, OlAlignment::new); }
}
