// Stand-in for the Outlook type library wrappers (com.torrinex.mslib.outlook), which can't be had here: the OlInspectorClose enumeration.
package com.torrinex.mslib.outlook;

import com.torrinex.com.ComEnum;

public final class OlInspectorClose extends ComEnum {
    private OlInspectorClose(int value) { super(value); }
    public static OlInspectorClose valueOf(int value) { return of(OlInspectorClose.class, value, OlInspectorClose::new); }
}
