/*
 * Checks a remote update server for a newer release of the application and, when one is found,
 * either installs it directly or asks the user to restart with elevated rights. A single eagerly
 * built instance reacts to idle ticks and to the two start-request notifications, and each of
 * these leads to checkUpdate on a new thread. checkUpdate compares the local version from Settings
 * with a release description fetched from UPDATER_HOST. If the server is newer and
 * WindowsUac.checkForUac() holds, doUpdate runs; otherwise, or if the update fails, UACRequest
 * runs on the FX thread. serverRelease is shared between the check and the later update step.
 */
package com.ralsabex.core;

import com.ralsabex.controllers.views.common.UpdaterController;
import com.ralsabex.core.exception.ApiHostException;
import com.ralsabex.core.exception.ApplicationException;
import com.ralsabex.core.network.NetWorkObserver;
import com.ralsabex.core.ui.AlertPromptDialog;
import com.ralsabex.core.uinotification.UINotification;
import com.ralsabex.core.uinotification.UINotificationLevel;
import com.ralsabex.interfaces.INotification;
import com.ralsabex.interfaces.IObserver;
import com.ralsabex.updater.Updater;

import java.util.Arrays;
import java.util.HashSet;

import jupar.objects.Modes;
import jupar.objects.Release;
import jupar.parsers.ReleaseXMLParser;

public class CheckUpdaterApplication implements IObserver {
    /**
     * Read once at class load, with a default host; an empty value turns every update check into a
     * no-op.
     */
    private final static String UPDATER_HOST = Settings.getInstance().getString("UPDATER_HOST", "https://updates.example");
    private static final CheckUpdaterApplication INSTANCE = new CheckUpdaterApplication();
    private final HashSet<Notify> listNotification = new HashSet<>();
    /**
     * Written by the check thread after a successful parse and read later by doUpdate for the
     * version message; it stays null until then.
     */
    private Release serverRelease;

    private CheckUpdaterApplication() {
        AppLogger.getInstance().log(this, "construct");
    }
    
    /**
     * Description Retourne l'instance de "CheckUpdaterApplication".
     *
     * @return CheckUpdaterApplication
     */
    public static CheckUpdaterApplication getInstance() {
        return INSTANCE;
    }
    
    /**
     * Description Retroune la liste des notifications necessaire a la classe.
     *
     * @return HashSet<Notify>
     */
    @Override
    public HashSet<Notify> getListNotificationInterests() {
        return listNotification;
    }

    /**
     * Runs its work on its own new thread, so callers that already run it on a new thread add a
     * second thread hop.
     */
    private void checkUpdate() {
        Facade.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Inside the anonymous Runnable, "this" is the Runnable, not the enclosing class,
                // so that is the log source.
                AppLogger.getInstance().log(this, "checkUpdate UPDATER_HOST" + UPDATER_HOST);
                try {
                    if (UPDATER_HOST.equals("") || Util.getInstance().isOnDev()) {
                        return;
                    }

                    // Only a status of exactly 1 lets the check go on; any other value skips it
                    // silently.
                    if (NetWorkObserver.getInstance().getNetworkStatus().intValue() != 1) {
                        return;
                    }
                } catch (ApiHostException e) {
                    AppLogger.getInstance().logException(this, e);
                    return;
                }

                // The local release carries only the version, e.g. a stored 3.2 becomes pkgver
                // "3.2".
                Release AppRelease = new Release();
                AppRelease.setpkgver(String.valueOf(Settings.getInstance().getVersion()));

                AppLogger.getInstance().log(CheckUpdaterApplication.class, "Local Release " + AppRelease.toString());

                ReleaseXMLParser parser = new ReleaseXMLParser();
                try {
                    // Fetches the release description from the fixed path under the host, parsed
                    // in URL mode.
                    serverRelease = parser.parse(UPDATER_HOST + "/updater/latestUpdateVersion.xml", Modes.URL);

                    AppLogger.getInstance().log(CheckUpdaterApplication.class, "Server Release " + serverRelease.toString());

                    // Only a strictly newer server release starts an update; an equal or older one
                    // ends the check.
                    if (serverRelease.compareTo(AppRelease) > 0) {

                        unregister();
                        if (WindowsUac.getInstance().checkForUac()) {
                            doUpdate();
                        } else {
                            UACRequest();
                        }
                    }
                } catch (Throwable e) {
                    AppLogger.getInstance().logThrowable(CheckUpdaterApplication.class, e);
                }
            }

        }, Observable.THREAD_TYPE.NEW_THREAD);


    }


    /**
     * Runs on the FX application thread because it may open a modal confirmation dialog.
     */
    private void UACRequest() {
        Facade.getInstance().execute(() -> {
            Facade.getInstance().sendNotification(new Notification(Notify.UPDATE_TEXT_UPDATER_VIEW,
                    I18n.getInstance().getString("Une mise à jour est disponible,\nredémarrer l'agent en mode\nadministrateur")));

            if (Util.getInstance().getOs().isWindows()) {
                // A non-zero answer from the dialog goes on to the elevated restart; zero leaves
                // the application running unchanged.
                if (AlertPromptDialog.confirm(I18n.getInstance().getString("Mode administrateur"),
                        I18n.getInstance().getString("Le mode administrateur est requis pour la mise à jour")) != 0) {

                    // The hook runs WindowsUac.run() only while the JVM shuts down, which the exit
                    // request below triggers, so the elevated launch starts as this process ends.
                    Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                        try {
                            WindowsUac.getInstance().run();
                        } catch (Throwable e) {
                            AppLogger.getInstance().logThrowable(this, e);
                        }
                    }));
                    Facade.getInstance().sendNotification(new Notification(Notify.EXIT_APPLICATION_REQUEST));
                }
            } else {
                // Outside Windows there is no relaunch, only a tray message asking for an
                // administrator restart.
                Facade.getInstance().sendNotification(new Notification(Notify.SYSTRAY_NOTIFICATION,
                        new UINotification(UINotificationLevel.INFO, I18n.getInstance().getString("Mise à jour"),
                                I18n.getInstance().getString("Une mise à jour est disponible,\nredémarrer l'agent en mode\nadministrateur"))));
            }
        }, Observable.THREAD_TYPE.FX_APPLICATION_THREAD);
    }

    /**
     * Switches the UI to the updater view and posts progress messages before the blocking update
     * is scheduled with the argument 2.
     */
    private void doUpdate() {
        Facade.getInstance().sendNotification(new Notification(Notify.CHANGE_VIEW, new UpdaterController()));
        Facade.getInstance().sendNotification(new Notification(Notify.SYSTRAY_NOTIFICATION,
                new UINotification(UINotificationLevel.INFO, I18n.getInstance().getString("Mise à jour"),
                        I18n.getInstance().getString("Mise à jour en cours"))));
        Facade.getInstance().sendNotification(new Notification(Notify.UPDATE_TEXT_UPDATER_VIEW, I18n.getInstance().getString("Mise à jour en cours")));

        Facade.getInstance().scheduleOnSameThread(new Runnable() {
            @Override
            public void run() {

                try {

                    String[] _args = new String[]{UPDATER_HOST};

                    try {
                        // The host is passed as the only argument; the success steps below run
                        // only if this returns normally.
                        Updater.main(_args);
                        // This notification is addressed to AppLogger rather than broadcast.
                        Facade.getInstance().sendNotification(new Notification(Notify.UPDATING_APPLICATION), AppLogger.getInstance());
                        if (serverRelease != null && serverRelease.getpkgver() != null) {
                            Facade.getInstance().sendNotification(new Notification(Notify.SYSTRAY_NOTIFICATION,
                                    new UINotification(UINotificationLevel.INFO,
                                            I18n.getInstance().getString("Mise à jour effectuée version").concat(":"),
                                            String.valueOf(serverRelease.getpkgver()))));
                        }
                        // Restart is the last step, after the version message has been sent.
                        Facade.getInstance().restart();

                    } catch (ApplicationException e) {
                        AppLogger.getInstance().logException(CheckUpdaterApplication.this, e);
                        UACRequest();
                    }
                } catch (Throwable e) {
                    AppLogger.getInstance().logThrowable(this, e);
                    UACRequest();
                }
            }

        }, 2);
    }

    /**
     * Description gestionnaire de notification Observer.
     *
     * @param note : note
     */
    @Override
    public void handleNotification(INotification note) {
        switch (note.getName()) {
            case APPLICATION_IDLE:
                // The body must be a boxed Long tick count. For example, 720 % 360 == 0 queues a
                // check, 721 does not, and tick 0 also qualifies.
                if ((long) note.getBody() % 360 == 0) {
                    Facade.getInstance().enqueueIdleExecutionList(this, new Runnable(){
                        @Override
                        public void run(){
                            AppLogger.getInstance().log(this, "CheckUpdaterApplication Notify.APPLICATION_IDLE");
                            // The queued task does not check inline; it starts checkUpdate on yet
                            // another new thread.
                            Facade.getInstance().execute(() -> {checkUpdate();}, Observable.THREAD_TYPE.NEW_THREAD);
                        }
                    });
                }
                break;
            case START_GED_APPLICATION_REQUEST:
                Facade.getInstance().execute(this::checkUpdate, Observable.THREAD_TYPE.NEW_THREAD);
                break;
            case START_CYBBLE_APPLICATION_REQUEST:
                Facade.getInstance().execute(this::checkUpdate, Observable.THREAD_TYPE.NEW_THREAD);
                break;
        }
    }

    /**
     * Description Met les notifications dans la liste des notification de la classe.
     */
    @Override
    public void setListNotificationInterests() {
        // Being a set, repeated calls add no duplicates.
        listNotification.addAll(new HashSet<>(Arrays.asList(
                Notify.APPLICATION_IDLE,
                Notify.START_GED_APPLICATION_REQUEST,
                Notify.START_CYBBLE_APPLICATION_REQUEST)));
    }

    public void updateNow() {
        // Resetting the stored version to 0 makes the next comparison treat any server release
        // above 0 as newer, which forces an update.
        Settings.getInstance().setVersion(0d);
        Facade.getInstance().execute(this::checkUpdate, Observable.THREAD_TYPE.NEW_THREAD);
    }
}
