// Stand-in for the Windows registry access of the COM bridge (com.torrinex.com.reg), which can't be had here: values go to java.util.prefs.
package com.torrinex.com.reg;

import java.util.prefs.Preferences;

public class RegUtil {
    public static void setRegistryValue(String key, String name, String value) {
        Preferences.userRoot().node("com/torrinex/reg/" + key.replace('\\', '/')).put(name, value);
    }
}
