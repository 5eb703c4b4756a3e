/*
 * Wraps an SLF4J logger as a lazily built singleton. Messages from the log overloads are written
 * only when DEBUG is on, while error and exception messages are always written. Throwables are
 * written at error level and, unless the app runs on dev, may also be reported remotely. Cybble
 * instances report through an asynchronous AGENT_LOG web service call, and other instances send an
 * HTTP POST on a new thread. Two static fields are shared by both paths: remoteLog, which is
 * compared against a cap of 20, and remote_log_enable, which any failure, a WS_FAIL notification
 * or an UPDATING_APPLICATION notification turns off.
 */
package com.ralsabex.core;

import com.ralsabex.core.exception.ApiHostException;
import com.ralsabex.core.network.NetWorkObserver;
import com.ralsabex.core.webservice.WebServiceFactory;
import com.ralsabex.core.webservice.common.Routing;
import com.ralsabex.core.webservice.ged.HostApiResolver;
import com.ralsabex.interfaces.INotifiable;
import com.ralsabex.interfaces.INotification;
import com.ralsabex.models.Agent;
import com.ralsabex.peer.AgentPeer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Random;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handle application logging
 * with local and remote log
 */
public class AppLogger implements INotifiable {

    /**
     * Chosen once per class load: nextInt(19) yields 0 to 18, so the prefix is 1 to 19, and it
     * starts every message built by the log, error and exception methods.
     */
    private static final String prefix = String.valueOf(new Random().nextInt(20 - 1) + 1);

    /**
     * Public and mutable; set from LOG_DEBUG_ENABLE by initLogger and logLevelReset, and it gates
     * only the two log overloads.
     */
    public static boolean DEBUG = false;

    /**
     * Starts true and is only ever assigned false in this class, so once remote reporting stops it
     * stays off until the process restarts.
     */
    private static boolean remote_log_enable = true;

    /**
     * Both remote paths compare remoteLog against this before sending anything.
     */
    private static final int EXCEED_REMOTE_LOG = 20;

    private static AppLogger INSTANCE;

    private final HashSet<Notify> listNotification = new HashSet<>();

    private final Logger logger;

    /**
     * Raised by each successful HTTP upload and by every WS_SUCCESS notification, whatever request
     * produced it.
     */
    private static int remoteLog = 0;

    private AppLogger() {
        this.logger = LoggerFactory.getLogger("");
        // Subscribes the instance to notifications as soon as the singleton is built, so the
        // counters react from the first use.
        register();
    }

    public static AppLogger getInstance() {
        if (INSTANCE == null) {
            // Built on the first call; later calls return the same object.
            INSTANCE = new AppLogger();
        }
        return INSTANCE;
    }

    public File getFile() {
        return LogAppender.getInstance().getLogFile();
    }

    public void initLogger() {
        // Requires Settings to be readable; until this runs, DEBUG keeps its default of false and
        // log calls write nothing.
        DEBUG = Settings.getInstance().getBoolean("LOG_DEBUG_ENABLE", false);
        System.out.println("DEBUG " + DEBUG);

        /*
         * Log exceptions that are not caught by any thread
         */
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> AppLogger.getInstance().logThrowable(AppLogger.class, e));
    }

    void logLevelReset() {
        // Re-reads the flag only; the uncaught-exception handler is left as initLogger set it.
        DEBUG = Settings.getInstance().getBoolean("LOG_DEBUG_ENABLE", false);
    }

    public void log(final Object caller, final String msg) {
        if (DEBUG) {
            // Example: a caller of class Foo, message "x" and prefix 7 give "7 Foo x", written at
            // info level because the context is null.
            getInstance().writeLog(prefix + " " + caller.getClass().getSimpleName() + " " + msg, caller, null);
        }
    }

    public void log(final Class caller, final String msg) {
        if (DEBUG) {
            // Uses the given class's own simple name, because getClass() on a Class object would
            // give "Class".
            getInstance().writeLog(prefix + " " + caller.getSimpleName() + " " + msg, caller, null);
        }
    }

    public void highlight(Object caller, final String msg) {
        // Goes straight to stderr with the thread name; it ignores DEBUG, the prefix and the SLF4J
        // logger.
        System.err.println(Thread.currentThread().getName() + " " + caller.getClass().getSimpleName() + " " + msg);
    }

    public void logError(final Object caller, final String msg) {
        // Not gated by DEBUG, but with a null context it is written at info level and never
        // reported remotely.
        getInstance().writeLog(prefix + " " + caller.getClass().getSimpleName() + " " + msg, caller, null);
    }

    public void logException(final Object caller, final Exception e) {
        final StringWriter errors = new StringWriter();
        e.printStackTrace(new PrintWriter(errors));
        // The stack trace is captured into a string and appended after the message; passing e as
        // the context is what selects the error branch in writeLog.
        getInstance().writeLog(prefix + " " + caller.getClass().getSimpleName() + " " + e.getMessage() + " \n" + errors.toString(), caller, e);
    }

    public void logThrowable(final Object caller, final Throwable e) {
        final StringWriter errors = new StringWriter();
        e.printStackTrace(new PrintWriter(errors));
        // When given a Class object, as the default handler passes, caller.getClass() is Class, so
        // the name written is "Class".
        getInstance().writeLog(prefix + " " + caller.getClass().getSimpleName() + " " + e.getMessage() + " \n" + errors.toString(), caller, e);
    }

    private void writeLog(String log, final Object arg, final Object context) {
        // Only a Throwable context leads to error level and remote reporting; null or any other
        // object is written at info level.
        if (context instanceof Throwable) {
            this.logger.error(log, arg);

            // Checks run in order: not on dev, flag still on, network reported ENABLE, then the
            // application type decides the channel.
            if (Util.getInstance().isOnDev() == false && remote_log_enable) {
                try {
                    if (NetWorkObserver.getInstance().getNetworkStatus().equals(NetWorkObserver.ENABLE)) {
                    /*
                     * handle specific logging when running on Cybble
                     */
                        if (ApplicationInstanceManager.getApplicationType().equals(ApplicationInstanceManager.TYPE.CYBBLE_APPLICATION)) {
                            reportCybble(log);
                        } else {

                            try {
                                // One thread per error keeps the HTTP round trip off the caller's
                                // thread; the cap is checked when the thread runs, not when it is
                                // started.
                                new Thread(() -> {
                                    if (remoteLog < EXCEED_REMOTE_LOG) {
                                        String host;
                                        try {
                                            host = HostApiResolver.getInstance().getHostWithScheme();
                                        } catch (ApiHostException e1) {
                                            // The report is still sent with this placeholder when
                                            // no API host can be resolved.
                                            host = "host null";
                                        }

                                        // The body is form-style: log, host, version, os and home,
                                        // joined by &, with the log value made of a timestamp
                                        // followed by the encoded message.
                                        if (getInstance().attemptReportUpload("log=" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " " + Util.getInstance().encodeURIComponent(log) +
                                                "&host=" + Util.getInstance().encodeURIComponent(host) +
                                                "&version=" + Settings.getInstance().getVersion() +
                                                "&os=" + Util.getInstance().encodeURIComponent(System.getProperty("os.arch") + " " + System.getProperty("os.name") + " " + System.getProperty("os.version")) +
                                                "&home=" + Util.getInstance().encodeURIComponent(System.getProperty("user.home")))) {
                                            remoteLog++;
                                        } else {
                                            // A rejected or failed upload switches remote logging
                                            // off for the rest of the run.
                                            remote_log_enable = false;
                                        }
                                    }
                                }).start();

                            } catch (Throwable e) {
                                remote_log_enable = false;
                            }
                        }
                    }
                } catch (Throwable e) {
                    // Errors from the network or application-type checks, including a null type
                    // before init, end up here.
                    remote_log_enable = false; // desactive remote log
                }
            }
        } else {
            this.logger.info(log, arg);
        }
    }

    private void reportCybble(final String log) {
        // Example: log "a\nb" at time T becomes "[T] a" and "[T] b", followed by version, os,
        // home, previous-count and agent lines, then " --- ".
        if (remoteLog < EXCEED_REMOTE_LOG) {
            final HashMap<String, Object> params = new HashMap();
            final String date = "[" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + "]";

            // Splits on LF or CRLF, so Windows stack traces do not leave stray carriage returns.
            final String[] lines = log.split("\\r?\\n");

            final StringBuilder message = new StringBuilder();
            for (String line : lines) {
                message.append(date).append(" ").append(line).append("\n");
            }

            message.append(date).append(" version:").append(Settings.getInstance().getVersion()).append("\n");
            message.append(date).append(" os:").append(System.getProperty("os.arch")).append(" ").append(System.getProperty("os.name")).append(" ").append(System.getProperty("os.version")).append("\n");
            message.append(date).append(" home:").append(System.getProperty("user.home")).append("\n");
            // Reports remoteLog, which also counts unrelated WS_SUCCESS notifications.
            message.append(date).append(" previous errors:").append(String.valueOf(remoteLog)).append("\n");

            try {
                final Set<Agent> agents = AgentPeer.getInstance().getList();

                // A single agent is always serialized; otherwise the first agent that
                // isCybbleAgentActive is used, and an empty set or no active agent adds no agent
                // line.
                if (agents.size() != 1) {
                    for (final Agent agent : agents) {
                        if (AgentPeer.getInstance().isCybbleAgentActive(agent)) {
                            message.append(date).append(" agent: ").append(agent.serialize()).append("\n");
                            break;
                        }
                    }
                } else {
                    message.append(date).append(" agent: ").append(agents.iterator().next().serialize()).append("\n");
                }
            } catch (Throwable ignored) {
            }

            message.append(" --- ");

            params.put("message", message.toString());

            try {
                // remoteLog is not raised here; it rises only when a WS_SUCCESS notification
                // arrives.
                WebServiceFactory.getInstance().getWebService(this, Routing.getRoute("AGENT_LOG", params)).send("post", "ASYNC");
            } catch (final Throwable e) {
                remote_log_enable = false;
            }
        }
    }

    /**
     * Simple send logs to Ged upload site
     *
     * @param log string to show to developper
     * @return boolean true if has succesfully emmitted log
     */
    private boolean attemptReportUpload(String log) {
        final URI uri;
        try {
            // If ERROR_REPORT_HOST is unset, the URI is relative and toURL throws
            // IllegalArgumentException, which is caught below and returns false.
            uri = new URI(Settings.getInstance().getString("ERROR_REPORT_HOST", "") + "/logAgent.php");
            final HttpURLConnection conn = (HttpURLConnection) uri.toURL().openConnection();
            conn.addRequestProperty("User-Agent", "Agent ged");
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            try (OutputStream stream = conn.getOutputStream()) {
                stream.write(log.getBytes(StandardCharsets.UTF_8));
            }

            // Reading the response code completes the request; only 200 and 204 count as success,
            // and any other code prints the status message and returns false.
            final int code = conn.getResponseCode();

            if (code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_NO_CONTENT) {
                System.out.println(Util.getInstance().streamToString(conn.getInputStream()));
                return true;

            } else {
                System.out.println(conn.getResponseMessage());
            }
        } catch (URISyntaxException | IOException | IllegalArgumentException e) {
            // Every caught failure maps to false, which makes the caller disable remote logging.
            return false;
        }
        return false;
    }

    @Override
    public void setListNotificationInterests() {
        listNotification.addAll(new HashSet<>(Arrays.asList(Notify.UPDATING_APPLICATION, Notify.WS_SUCCESS, Notify.WS_FAIL)));
    }

    @Override
    public void handleNotification(INotification note) {
        // Other notification names fall through the switch and are ignored.
        switch (note.getName()) {
            case UPDATING_APPLICATION:
                remote_log_enable = false;
                break;
            case WS_SUCCESS:
                remoteLog++;
                break;
            case WS_FAIL:
                remote_log_enable = false;
                break;
        }
    }


    public HashSet<Notify> getListNotificationInterests() {
        return listNotification;
    }


}
