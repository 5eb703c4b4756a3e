// Stand-in for the Outlook type library wrappers (com.torrinex.mslib.outlook), which can't be had here: the OlBackStyle enumeration.
package com.torrinex.mslib.outlook;

import com.torrinex.com.ComEnum;

public final class OlBackStyle extends ComEnum {
    private OlBackStyle(int value) { super(value); }
    public static OlBackStyle valueOf(int value) { return of(OlBackStyle.class, value, OlBackStyle::new); }
}
