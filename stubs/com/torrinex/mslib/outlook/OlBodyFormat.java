// Stand-in for the Outlook type library wrappers (com.torrinex.mslib.outlook), which can't be had here: the OlBodyFormat enumeration.
package com.torrinex.mslib.outlook;

import com.torrinex.com.ComEnum;

/**
 * Outlook names the values olFormatUnspecified through olFormatRichText; this stub names none, so
 * callers use valueOf.
 */
public final class OlBodyFormat extends ComEnum {
    private OlBodyFormat(int value) { super(value); }
    public static OlBodyFormat valueOf(int value) { return of(OlBodyFormat.class, value, OlBodyFormat::new); }
}
