/*
 * Keeps one listening process per socket port by binding a loopback ServerSocket. The first
 * process to bind listens for socket messages on a daemon thread. A later process that cannot bind
 * asks the running one to open its application type and then exits itself, unless it is the
 * Outlook type, which sends KILL and retries binding until it succeeds. The constructor fixes the
 * application type before the port, because the static port depends on the type. A class-locked
 * static set records which types are loaded, and an EXIT_APPLICATION_REQUEST notification closes
 * the socket so the listener loop stops.
 */
package com.ralsabex.core;

import com.ralsabex.core.socket.MessageEmitter;
import com.ralsabex.core.socket.MessageReceiver;
import com.ralsabex.interfaces.INotification;
import com.ralsabex.interfaces.IObserver;
import com.ralsabex.interfaces.ISubController;
import com.ralsabex.interfaces.ISubControllerGed;
import com.ralsabex.peer.DB;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.HashSet;
import java.util.Random;
import java.util.Scanner;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implementation of a singleton Application
 */
public class ApplicationInstanceManager implements IObserver {

    /**
     * Types currently loaded; add and remove change it under the class lock.
     */
    private static final HashSet<TYPE> applicationsInstances = new HashSet<>();
    private final HashSet<Notify> listNotification = new HashSet<>();
    /**
     * Set once in the constructor before launchApplication; binding, emitting and the recovery
     * timer all use this port.
     */
    private static int SOCKET_PORT;
    /**
     * Fixed ports used only when SOCKET_PORT_DYNAMIC is false: this one for Cybble and the next
     * for every other type.
     */
    public static final int RESOPOST_STATIC_SOCKET_PORT = 44101;
    public static final int GED_STATIC_SOCKET_PORT = 44202;
    private static ApplicationInstanceManager INSTANCE = null;
    private ServerSocket serverSocket;
    /**
     * Set before the socket is closed on exit, so the listener can tell a deliberate close from a
     * failure.
     */
    private boolean ending = false;
    /**
     * Null until init has run, so early callers of getApplicationType get null.
     */
    private static TYPE applicationType;

    public enum TYPE {
        GED_APPLICATION,
        CYBBLE_APPLICATION,
        OUTLOOK_APPLICATION
    }

    /**
     * Resolve the application type from the sub controller and arguments, then launch it
     */
    private ApplicationInstanceManager(final String[] args, final ISubController ISubController) {
        register();

        // Anything that is not a GED sub controller, including null, is treated as Cybble.
        if (ISubController instanceof ISubControllerGed) {
            applicationType = TYPE.GED_APPLICATION;
        } else {
            applicationType = TYPE.CYBBLE_APPLICATION;
        }

        // "-outlookaddin" anywhere in the arguments overrides the type set above.
        for (final String arg : args) {
            if (arg.equals("-outlookaddin")) {
                applicationType = TYPE.OUTLOOK_APPLICATION;
                break;
            }
        }

        // Must follow the type decision, because getSocketPort reads applicationType in the static
        // case.
        SOCKET_PORT = getSocketPort();
        AppLogger.getInstance().log(this, "construct SOCKET_PORT " + SOCKET_PORT);
        launchApplication(applicationType);
    }

    /**
     * Get the static port, or load the dynamic port
     * stored in socket.lock (creating it on first run)
     *
     * @return int port
     */
    private static int getSocketPort() {
        if (Settings.getInstance().getBoolean("SOCKET_PORT_DYNAMIC", true)) {
            final Random r = new Random();
            final int Low = 44000;
            final int High = 45000;
            // nextInt(1000) + 44000 gives 44000 to 44999; this value is used only when socket.lock
            // is missing or cannot be read.
            int port = r.nextInt(High - Low) + Low;

            final File socketfile = new File(Facade.getInstance().getConfigDirPath(), "socket.lock");

            // The first run writes its random port, and later runs read it back, so every instance
            // meets on the same port.
            if (!socketfile.exists()) {
                try {
                    BufferedWriter writer = new BufferedWriter(new FileWriter(socketfile));
                    writer.write(String.valueOf(port));

                    writer.close();
                } catch (Throwable e) {
                    // If the write fails, the random port is still used but not saved, so the next
                    // run may pick a different one.
                    e.printStackTrace();
                    AppLogger.getInstance().logThrowable(ApplicationInstanceManager.class, e);
                }

            } else {
                try {
                    // Only the first token is read; a missing or non-numeric token throws and the
                    // fresh random port is kept.
                    String content = new Scanner(socketfile).next();
                    port = Integer.parseInt(content);
                } catch (Throwable e) {
                    e.printStackTrace();
                    AppLogger.getInstance().logThrowable(ApplicationInstanceManager.class, e);
                }
            }

            return port;

        } else if (getApplicationType().equals(TYPE.CYBBLE_APPLICATION)) {
            return RESOPOST_STATIC_SOCKET_PORT;
        }

        return GED_STATIC_SOCKET_PORT;
    }

    public static void init(final String[] args, final ISubController ISubController) {
        if (INSTANCE == null) {
            // Later calls are ignored, so the type and port are fixed by the first caller.
            INSTANCE = new ApplicationInstanceManager(args, ISubController);
        }
    }

    public static TYPE getApplicationType() {
        return applicationType;
    }

    /**
     * Add application
     *
     * @param applicationType TYPE
     */
    public static synchronized void add(final TYPE applicationType) {
        // has() also writes a debug line; a type already present is not added again.
        if (!has(applicationType)) {
            AppLogger.getInstance().log(ApplicationInstanceManager.class, "Add " + applicationType);
            applicationsInstances.add(applicationType);
        }
    }

    /**
     * Remove an application
     *
     * @param applicationType TYPE
     */
    public static synchronized void remove(final TYPE applicationType) {
        applicationsInstances.remove(applicationType);
    }

    /**
     * has a TYPE Application loaded
     *
     * @param applicationType TYPE
     * @return boolean
     */
    public static synchronized boolean has(final TYPE applicationType) {
        boolean has = applicationsInstances.contains(applicationType);
        AppLogger.getInstance().log(ApplicationInstanceManager.class, "has " + applicationType.toString() + " ? " + String.valueOf(has));
        return has;
    }

    public static int size() {
        return applicationsInstances.size();
    }

    @Override
    public HashSet<Notify> getListNotificationInterests() {
        return listNotification;
    }

    @Override
    public void handleNotification(final INotification note) {
        switch (note.getName()) {
            case EXIT_APPLICATION_REQUEST:
                // Unregisters first, then sets ending before closing, so the IOException the close
                // causes in the listener ends the loop quietly.
                Facade.getInstance().delObservateur(this);

                this.ending = true;
                if (this.serverSocket != null && serverSocket.isClosed() == false) {
                    try {
                        this.serverSocket.close();
                    } catch (IOException ignored) {
                    }
                }
                break;
        }
    }

    @Override
    public void setListNotificationInterests() {
        listNotification.addAll(new HashSet<>(Collections.singletonList(Notify.EXIT_APPLICATION_REQUEST)));
    }

    /**
     * Launch the application, or hand it over to
     * the instance already running
     *
     * @param applicationType TYPE
     */
    private synchronized void launchApplication(final TYPE applicationType) {
        // Synchronized on the instance; Outlook retries call it again from a new thread.
        AppLogger.getInstance().log(this, "launchApplication " + applicationType);
        try {
        /*
         * Will raise BindException if already an instance
         * is running
         */
            this.startSocket();

            // Each type sends its own start request once the socket is bound, so only the process
            // holding the port starts an application.
            if (applicationType.equals(TYPE.GED_APPLICATION)) {
                Facade.getInstance().sendNotification(new Notification(Notify.START_GED_APPLICATION_REQUEST));
            }
            if (applicationType.equals(TYPE.CYBBLE_APPLICATION)) {
                Facade.getInstance().sendNotification(new Notification(Notify.START_CYBBLE_APPLICATION_REQUEST));
            }

            if (applicationType.equals(TYPE.OUTLOOK_APPLICATION)) {
                Facade.getInstance().sendNotification(new Notification(Notify.START_OUTLOOK_APPLICATION_REQUEST));
            }

        } catch (final BindException e) {
            // For Outlook, the running process is sent KILL, and 800 ms later the launch is
            // retried; every further BindException repeats this until the port is free.
            if (applicationType.equals(TYPE.OUTLOOK_APPLICATION)) {
                AppLogger.getInstance().log(this, "Send to socket KILL ");
                new MessageEmitter(SOCKET_PORT).emit(SocketMessage.TYPE.KILL);

                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        Facade.getInstance().execute(() -> ApplicationInstanceManager.this.launchApplication(TYPE.OUTLOOK_APPLICATION), Observable.THREAD_TYPE.NEW_THREAD);
                    }
                }, 800);
            } else {
                /*
                 * An instance is already running: ask it to open this application
                 */

                AppLogger.getInstance().log(this, "you should load  " + applicationType);

                AppLogger.getInstance().log(this, "Send to socket open " + applicationType);
                // The running process is asked to open this type, and 800 ms later this process
                // requests its own exit.
                new MessageEmitter(SOCKET_PORT).emit(SocketMessage.TYPE.LAUNCH, applicationType.toString());

                /* kill current instance in few milliseconde */
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        AppLogger.getInstance().log(this, "Kill secondary instance in 1 seconde");
                        Facade.getInstance().sendNotification(new Notification(Notify.EXIT_APPLICATION_REQUEST));
                    }
                }, 800);
            }
        } catch (final Exception e) {
            e.printStackTrace();
            // Any other failure is logged and no start request is sent.
            AppLogger.getInstance().logException(this, e);
        }
    }


    /**
     * handle multiple instances of application listening current socket port
     *
     * @throws Exception if cant bind successfully address
     */
    private void startSocket() throws Exception {
        // Backlog of 10, bound to loopback only, so only local processes can connect; a port
        // already in use throws BindException to the caller.
        this.serverSocket = new ServerSocket(SOCKET_PORT, 10, InetAddress.getLoopbackAddress());

        final Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // Each pass builds a receiver on the same server socket and blocks in listen()
                // until it returns.
                while (!ending) {
                    try {
                        MessageReceiver messageReceiver = new MessageReceiver(serverSocket);
                        messageReceiver.listen();
                    } catch (final NoClassDefFoundError e) {
                        // classes may be missing while an update replaces them
                        System.out.print("Update in progress ?");

                    } catch (final IOException e) {
                        // Without a prior exit request, the failure closes the DB, and 1.2 s later
                        // a LAUNCH message for each loaded type is emitted to the same port, with
                        // an exit request sent per type.
                        if (ending == false) {
                            DB.exit();
                            e.printStackTrace();
                            AppLogger.getInstance().log(this, "Close");
                            Timer timer = new Timer();
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    try {
                                        for (final TYPE appsOpen : applicationsInstances) {
                                            new MessageEmitter(ApplicationInstanceManager.SOCKET_PORT).emit(SocketMessage.TYPE.LAUNCH, appsOpen.toString());
                                            Facade.getInstance().sendNotification(new Notification(Notify.EXIT_APPLICATION_REQUEST));
                                        }
                                    } catch (Exception ignored) {
                                    }
                                }
                            }, 1200);
                        }
                        // Any IOException ends the listener thread, whether the close was
                        // deliberate or not.
                        break;
                    }
                }
            }
        });

        // Daemon, so this listener never keeps the JVM alive on its own.
        t.setDaemon(true);
        t.start();
    }

}
