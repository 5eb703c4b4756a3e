// Stand-in for the Outlook type library wrappers (com.torrinex.mslib.outlook), which can't be had here: the OlDownloadState enumeration.
package com.torrinex.mslib.outlook;

import com.torrinex.com.ComEnum;

public final class OlDownloadState extends ComEnum {
    private OlDownloadState(int value) { super(value); }
    public static OlDownloadState valueOf(int value) { return of(OlDownloadState.class, value, OlDownloadState::new); }
}
