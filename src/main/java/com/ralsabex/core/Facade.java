/*
 * Process-wide singleton that extends Observable, so its execute, scheduling and sendNotification
 * calls come from that base class. It holds the configuration directory and its working
 * subdirectories, and offers restart, forced garbage collection, a throttled network-down alert
 * and shutdown. relocate must run first: it chooses configDirPath, then makeDefaultsDirs creates
 * the subdirectories and fills the static temp-dir fields. Until then those getters return null.
 */
package com.ralsabex.core;

import com.ralsabex.core.exception.ApiHostException;
import com.ralsabex.core.network.NetWorkObserver;
import com.ralsabex.core.uinotification.UINotification;
import com.ralsabex.core.uinotification.UINotificationLevel;
import com.ralsabex.core.webservice.ged.HostApiResolver;
import com.ralsabex.peer.DB;

import de.wim.outldd.OutlookDD;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javafx.application.Platform;

public class Facade extends Observable {

    private final static Facade INSTANCE = new Facade();
    private static File tempDirThumbs;
    private static File tempDirFiles;
    private static File tempDirThumbsPostSign;
    private static File tempDirFilesPostSign;
    private static File tempDirPDFPreview;
    private static File tempDirNotePaper;

    private String configDirPath;

    private Facade() {
        System.out.println("Facade construct");
    }

    public static Facade getInstance() {
        return INSTANCE;
    }

    public String getApiHostName(final String defaut) {
        try {
            return HostApiResolver.getInstance().getDomain().startsWith("www.") ? HostApiResolver.getInstance().getDomain().substring(4) : HostApiResolver.getInstance().getDomain();
        } catch (ApiHostException e) {
            return defaut;
        }
    }

    public String getConfigDirPath() {
        return configDirPath;
    }

    public void restart() {
        // The single empty argument adds no token to the command and only appends a space to the
        // logged text.
        restart(new String[]{""});
    }

    /**
     * In an installed build the executable path is one command element, even if it contains
     * spaces; in development the command string is split on whitespace. The new process is
     * launched by a shutdown hook, so it starts only when the JVM exits after the
     * EXIT_APPLICATION_REQUEST notification.
     */
    private void restart(final String... args) {
        final StringBuilder stringBuilder = new StringBuilder();
        final List<String> command = new ArrayList<>();

        if (!Util.getInstance().isOnDev()) {
            final String execPath = Util.getInstance().getExecPath().toString();
            stringBuilder.append(execPath);
            command.add(execPath);
        } else {
            final String execCmd = Util.getInstance().getExecCmd();
            stringBuilder.append(execCmd);
            addTokens(command, execCmd);
        }

        for (String arg : args) {
            stringBuilder.append(" ").append(arg);
            addTokens(command, arg);
        }

        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                try {
                    System.out.print(stringBuilder.toString());
                    AppLogger.getInstance().log(this, "restart cmd " + stringBuilder.toString());
                    Runtime.getRuntime().exec(command.toArray(new String[0]));
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });

        Facade.getInstance().sendNotification(new Notification(Notify.EXIT_APPLICATION_REQUEST));
    }

    private static void addTokens(final List<String> command, final String text) {
        // Splits on whitespace, e.g. "java -jar app.jar" gives three elements. String.valueOf
        // turns a null text into the token "null".
        final StringTokenizer tokenizer = new StringTokenizer(String.valueOf(text));
        while (tokenizer.hasMoreTokens()) {
            command.add(tokenizer.nextToken());
        }
    }

    public void garbarge() {
        Facade.getInstance().execute(this::doGarbarge, Observable.THREAD_TYPE.NEW_THREAD);
    }

    /**
     * Loops until a freshly dropped weak reference is cleared, which shows at least one collection
     * has run; garbarge runs it on a new thread.
     */
    public void doGarbarge() {
        Object obj = new Object();
        final WeakReference ref = new WeakReference<>(obj);
        obj = null;
        while (ref.get() != null) {
            System.runFinalization();
            System.gc();
        }
    }

    /**
     * Creates home/subfolder if it is missing, and on Windows marks it hidden; failing to hide it
     * is only logged. Returns null only when mkdir fails; an existing path is returned without
     * checking that it is a directory.
     */
    File getSubDirectoryConfig(final String subfolder) {
        final File configDir = new File(System.getProperty("user.home"), subfolder);
        if (!configDir.exists()) {
            final boolean mkdir = configDir.mkdir();
            if (!mkdir) { // si erreur on stock dans repertoire home
                System.err.print("Unable to create " + configDir.getAbsolutePath());
                return null;
            }

            final Util.EnumOS os = Util.getInstance().getOs();
            if (os.isWindows()) {
                try {
                    Files.setAttribute(configDir.toPath(), "dos:hidden", true);
                } catch (Throwable e) {
                    AppLogger.getInstance().logThrowable(this, e);
                }
            }
        }
        return configDir;
    }

    public void relocate(final String subfolder) {
        System.out.println("relocate " + subfolder);

        final File configDir = getSubDirectoryConfig(subfolder);
        // Falls back to the home directory itself when the subdirectory is unusable.
        if (configDir == null || !configDir.exists() || !configDir.isDirectory()) {
            configDirPath = new File(System.getProperty("user.home")).getAbsolutePath();
        } else {
            configDirPath = configDir.getAbsolutePath();
        }

        makeDefaultsDirs();

    }

    public File getTempDirThumbs() {
        return tempDirThumbs;
    }

    public File getTempDirFiles() {
        return tempDirFiles;
    }

    public File getTempDirThumbsPostSign() {
        return tempDirThumbsPostSign;
    }

    public File getTempDirFilesPostSign() {
        return tempDirFilesPostSign;
    }

    public File getTempDirPDFPreview() {
        return tempDirPDFPreview;
    }

    public File getTempDirNotePaper() {
        return tempDirNotePaper;
    }

    /**
     * Each of the six subdirectories, e.g. <config>/docs, is derived from configDirPath and
     * created if absent.
     */
    private void makeDefaultsDirs() {
        final File baseDir = new File(Facade.getInstance().getConfigDirPath());

        tempDirThumbs = new File(baseDir, "thumbs");
        if (!tempDirThumbs.exists()) {
            tempDirThumbs.mkdirs();
        }

        tempDirThumbsPostSign = new File(baseDir, "thumbs_postsign");
        if (!tempDirThumbsPostSign.exists()) {
            tempDirThumbsPostSign.mkdirs();
        }

        tempDirFiles = new File(baseDir, "docs");
        if (!tempDirFiles.exists()) {
            tempDirFiles.mkdirs();
        }

        tempDirFilesPostSign = new File(baseDir, "docs_postsign");
        if (!tempDirFilesPostSign.exists()) {
            tempDirFilesPostSign.mkdirs();
        }

        tempDirPDFPreview = new File(baseDir, "pdf_preview");
        if (!tempDirPDFPreview.exists()) {
            tempDirPDFPreview.mkdirs();
        }

        tempDirNotePaper = new File(baseDir, "notepapers");
        if (!tempDirNotePaper.exists()) {
            tempDirNotePaper.mkdirs();
        }

    }

    /**
     * While true, further calls to notifyNetWorkDisable schedule nothing.
     */
    private boolean isNetWorkDisabledNotified = false;

    public void notifyNetWorkDisable() {
        if (!isNetWorkDisabledNotified) {
            // The task sets the flag, schedules its clearing, and only alerts if the network is
            // still not ENABLE; otherwise it clears the flag at once. A host resolution error
            // silently skips the alert.
            Facade.getInstance().scheduleDelayableOnSameThread(hashCode(), "NETWORK_DISABLE_NOTIFICATION", () -> {
                isNetWorkDisabledNotified = true;
                Facade.getInstance().scheduleOnNewThread(() -> isNetWorkDisabledNotified = false, 240);

                try {
                    if (!NetWorkObserver.getInstance().getNetworkStatus().equals(NetWorkObserver.ENABLE)) {
                        Facade.getInstance().sendNotification(new Notification(Notify.SYSTRAY_NOTIFICATION,
                                new UINotification(UINotificationLevel.ERROR, I18n.getInstance().getString("Erreur"),
                                        new StringBuilder().append(Settings.getInstance().getGedName()).append(" : ").append("Vérifiez votre connexion").toString())));
                    } else {
                        isNetWorkDisabledNotified = false;
                    }
                } catch (ApiHostException e) {
                }

            }, 2);
        }

    }

    public void shutdown() {
        // Errors while closing the database or the Outlook drag support are ignored, so the JavaFX
        // platform and the JVM still exit.
        try {
            DB.exit();
            if (Util.getInstance().getOs().isWindows()) {
                OutlookDD.done();
            }
        } catch (Throwable e) {
        }

        AppLogger.getInstance().log(this, "EXIT");
        Platform.exit();
        System.exit(0);
    }
}
