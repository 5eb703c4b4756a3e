// Stand-in for the Outlook type library wrappers (com.torrinex.mslib.outlook), which can't be had here: the OlSensitivity enumeration.
package com.torrinex.mslib.outlook;

import com.torrinex.com.ComEnum;

/**
 * Outlook names olNormal, olPersonal, olPrivate and olConfidential; this stub names none.
 */
public final class OlSensitivity extends ComEnum {
    private OlSensitivity(int value) { super(value); }
    public static OlSensitivity valueOf(int value) { return of(OlSensitivity.class, value, OlSensitivity::new); }
}
