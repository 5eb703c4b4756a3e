// Stand-in for the Windows COM bridge (com.torrinex.com), which can't be had here: GUID -> Java class name registry of the type libraries.
package com.torrinex.com;

import java.util.concurrent.ConcurrentHashMap;

public class __AllClasses {
    private static final ConcurrentHashMap<String, String> CLASSES = new ConcurrentHashMap<>();
    public static void registerClass(String guid, String className) { CLASSES.put(guid.toUpperCase(), className); }
    static String className(String guid) { return guid == null ? null : CLASSES.get(guid.toUpperCase()); }
}
