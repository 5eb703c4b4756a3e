// Stand-in for the Outlook type library wrappers (com.torrinex.mslib.outlook), which can't be had here: the OlRuleActionType enumeration.
package com.torrinex.mslib.outlook;

import com.torrinex.com.ComEnum;

public final class OlRuleActionType extends ComEnum {
    private OlRuleActionType(int value) { super(value); }
    public static OlRuleActionType valueOf(int value) { return of(OlRuleActionType.class, value, OlRuleActionType::new); }
}
