// Stand-in for the Outlook type library wrappers (com.torrinex.mslib.outlook), which can't be had here: the OlItemType enumeration.
package com.torrinex.mslib.outlook;

import com.torrinex.com.ComEnum;

public final class OlItemType extends ComEnum {
    /**
     * This is the only item type named here, unlike Outlook, which also names olMailItem and
     * others.
     */
    public static final OlItemType olAppointmentItem = valueOf(1);
    private OlItemType(int value) { super(value); }
    public static OlItemType valueOf(int value) { return of(OlItemType.class, value, OlItemType::new); }
}
