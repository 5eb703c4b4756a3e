// Stand-in for the Outlook type library wrappers (com.torrinex.mslib.outlook), which can't be had here: the OlMarkInterval enumeration.
package com.torrinex.mslib.outlook;

import com.torrinex.com.ComEnum;

public final class OlMarkInterval extends ComEnum {
    private OlMarkInterval(int value) { super(value); }
    public static OlMarkInterval valueOf(int value) { return of(OlMarkInterval.class, value, OlMarkInterval::new); }
}
