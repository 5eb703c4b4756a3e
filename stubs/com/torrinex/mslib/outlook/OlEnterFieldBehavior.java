// Stand-in for the Outlook type library wrappers (com.torrinex.mslib.outlook), which can't be had here: the OlEnterFieldBehavior enumeration.
package com.torrinex.mslib.outlook;

import com.torrinex.com.ComEnum;

public final class OlEnterFieldBehavior extends ComEnum {
    private OlEnterFieldBehavior(int value) { super(value); }
    public static OlEnterFieldBehavior valueOf(int value) { return of(OlEnterFieldBehavior.class, value, OlEnterFieldBehavior::new); }
}
