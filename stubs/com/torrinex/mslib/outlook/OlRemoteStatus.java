// Stand-in for the Outlook type library wrappers (com.torrinex.mslib.outlook), which can't be had here: the OlRemoteStatus enumeration.
package com.torrinex.mslib.outlook;

import com.torrinex.com.ComEnum;

public final class OlRemoteStatus extends ComEnum {
    private OlRemoteStatus(int value) { super(value); }
    public static OlRemoteStatus valueOf(int value) { return of(OlRemoteStatus.class, value, OlRemoteStatus::new); }
}
