// Stand-in for the Outlook type library wrappers (com.torrinex.mslib.outlook), which can't be had here: the OlImportance enumeration.
package com.torrinex.mslib.outlook;

import com.torrinex.com.ComEnum;

/**
 * Outlook names olImportanceLow, olImportanceNormal and olImportanceHigh; this stub names none.
 */
public final class OlImportance extends ComEnum {
    private OlImportance(int value) { super(value); }
    public static OlImportance valueOf(int value) { return of(OlImportance.class, value, OlImportance::new); }
}
