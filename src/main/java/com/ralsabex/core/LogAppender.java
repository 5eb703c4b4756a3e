/*
 * Logback file appender that picks its log file when it is constructed. It uses log.log in
 * Facade's config directory if relocate has already run; otherwise the home subdirectory named by
 * Main; otherwise a temp file; and last, log.log in the working directory. The most recently
 * constructed instance is kept in a static field.
 */
package com.ralsabex.core;

import ch.qos.logback.core.FileAppender;

import com.ralsabex.Main;

import java.io.File;
import java.io.IOException;

public class LogAppender extends FileAppender {

    private static LogAppender INSTANCE;

    public LogAppender() {

        final String configDirName = Main.getConfigDirName();

        // The appender may be created before relocate has chosen the config directory, hence the
        // fallbacks.
        if (Facade.getInstance().getConfigDirPath() != null) {
            setFile(new File(Facade.getInstance().getConfigDirPath(), "log.log").getAbsolutePath());
        } else {
            // getSubDirectoryConfig creates the directory if needed and returns null if it cannot.
            final File configDir = Facade.getInstance().getSubDirectoryConfig(configDirName);
            if (configDir == null || !configDir.exists() || !configDir.isDirectory()) {
                try {
                    // createTempFile gives a unique name with a random middle, e.g. log123.log.
                    final File tempFile = File.createTempFile("log", ".log");
                    setFile(tempFile.getAbsolutePath());
                } catch (IOException e) {
                    setFile(new File("log.log").getAbsolutePath());
                    AppLogger.getInstance().logException(this, e);
                }
            } else {
                setFile(new File(configDir, "log.log").getAbsolutePath());
            }
        }

        setPrudent(true);
        setAppend(false);
        INSTANCE = this;
    }

    public static LogAppender getInstance() {
        return INSTANCE;
    }

    /**
     * Built from the current file setting on each call.
     */
    public File getLogFile() {
        return new File(getFile());
    }

    @Override
    public void start() {
        // Prudent mode is set again right before starting, in case configuration changed it after
        // construction.
        setPrudent(true);
        super.start();
    }
}
