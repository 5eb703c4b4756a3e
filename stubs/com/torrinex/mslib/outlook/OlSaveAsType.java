// Stand-in for the Outlook type library wrappers (com.torrinex.mslib.outlook), which can't be had here: the OlSaveAsType enumeration.
package com.torrinex.mslib.outlook;

import com.torrinex.com.ComEnum;

public final class OlSaveAsType extends ComEnum {
    /**
     * This is the only format named here, unlike Outlook, which also names olTXT, olHTML and
     * others.
     */
    public static final OlSaveAsType olMSG = valueOf(3);
    private OlSaveAsType(int value) { super(value); }
    public static OlSaveAsType valueOf(int value) { return of(OlSaveAsType.class, value, OlSaveAsType::new); }
}
