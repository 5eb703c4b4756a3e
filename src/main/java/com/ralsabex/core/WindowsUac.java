/*
 * Tells whether the process's working directory can be written without elevation, and starts the
 * running program again with its own command and arguments. On Windows the new start goes through
 * PowerShell Start-Process with the RunAs verb, so the system asks for elevation. On other systems
 * the command is simply started again as it is.
 */
package com.ralsabex.core;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Droits nécessaires à la mise à jour (UAC Windows) et relance de l'agent, en administrateur sous Windows
 */
public class WindowsUac {

    /**
     * Created eagerly at class load. The private constructor makes this the only instance.
     */
    private static final WindowsUac INSTANCE = new WindowsUac();

    private WindowsUac() {
    }

    public static WindowsUac getInstance() {
        return INSTANCE;
    }

    /**
     * @return true si le dossier d'installation est modifiable sans élévation
     */
    public boolean checkForUac() {
        // Checks user.dir, which is the process's working directory and not the folder the program
        // file lives in.
        return Files.isWritable(Paths.get(System.getProperty("user.dir")));
    }

    /**
     * Relance l'agent (élévation UAC sous Windows)
     */
    public void run() throws IOException {
        ProcessHandle.Info info = ProcessHandle.current().info();
        // Without a known executable path there is nothing to start again, so this throws
        // IOException instead of building an empty command.
        String command = info.command().orElseThrow(() -> new IOException("Unknown command"));
        String[] args = info.arguments().orElse(new String[0]);
        List<String> cmd = new ArrayList<>();
        if (Util.getInstance().getOs().isWindows()) {
            // Inside a PowerShell single-quoted string, a quote is written as two quotes. So a
            // path like C:\O'Brien\agent.exe becomes 'C:\O''Brien\agent.exe'.
            String ps = "Start-Process -Verb RunAs -FilePath '" + command.replace("'", "''") + "'";
            if (args.length > 0) {
                // Each argument is quoted the same way and joined with commas. For example,
                // arguments -a and b c give -ArgumentList '-a','b c'.
                ps += " -ArgumentList " + Arrays.stream(args).map(a -> "'" + a.replace("'", "''") + "'").collect(Collectors.joining(","));
            }
            cmd.addAll(Arrays.asList("powershell", "-NoProfile", "-Command", ps));
        } else {
            cmd.add(command);
            cmd.addAll(Arrays.asList(args));
        }
        AppLogger.getInstance().log(this, "run " + cmd);
        // The new process starts in the same working directory. start() does not wait for it, and
        // this process keeps running afterwards.
        new ProcessBuilder(cmd).directory(Paths.get(System.getProperty("user.dir")).toFile()).start();
    }
}
