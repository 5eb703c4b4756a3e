// Stand-in for the Outlook type library wrappers (com.torrinex.mslib.outlook), which can't be had here: the OlScrollBars enumeration.
package com.torrinex.mslib.outlook;

import com.torrinex.com.ComEnum;

public final class OlScrollBars extends ComEnum {
    private OlScrollBars(int value) { super(value); }
    public static OlScrollBars valueOf(int value) { return of(OlScrollBars.class, value, OlScrollBars::new); }
}
