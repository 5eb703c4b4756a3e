// Stand-in for the Outlook type library wrappers (com.torrinex.mslib.outlook), which can't be had here: the OlDragBehavior enumeration.
package com.torrinex.mslib.outlook;

import com.torrinex.com.ComEnum;

public final class OlDragBehavior extends ComEnum {
    private OlDragBehavior(int value) { super(value); }
    public static OlDragBehavior valueOf(int value) { return of(OlDragBehavior.class, value, OlDragBehavior::new); }
}
