// Stand-in for "Java Drag&Drop for Microsoft Outlook" (de.wim.outldd, Windows native, licensed), which can't be had here: only records its state.
package de.wim.outldd;

import java.io.File;

public class OutlookDD {
    public static final int MODE_TEMP_FILES = 2;
    private static int mode = -1;
    private static File logFile;
    private static boolean logAppend;

    public static synchronized void init(int newMode) { mode = newMode; }

    public static synchronized void setLogFile(File file, boolean append) {
        logFile = file;
        logAppend = append;
    }

    public static synchronized void done() { mode = -1; }
}
