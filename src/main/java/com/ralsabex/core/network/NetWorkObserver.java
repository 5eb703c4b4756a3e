/*
 * Singleton observer that combines an ordered set of network checkers into one ENABLE or DISABLE
 * status and broadcasts NETWORK_CHANGE only when that status flips. Construction first requires a
 * valid API host, then adds the interface checker before the ping checker in both application-type
 * branches. NETWORK_CHECK is answered to its sender with NETWORK_ENABLE or NETWORK_DISABLE,
 * NETWORK_RESET resets every checker, and APPLICATION_IDLE queues a status refresh. These
 * interests are reported only after setListNotificationInterests has run.
 */
package com.ralsabex.core.network;

import com.ralsabex.core.ApplicationInstanceManager;
import com.ralsabex.core.Facade;
import com.ralsabex.core.Notification;
import com.ralsabex.core.Notify;
import com.ralsabex.core.exception.ApiHostException;
import com.ralsabex.interfaces.INetworkChecker;
import com.ralsabex.interfaces.INotifiable;
import com.ralsabex.interfaces.INotification;
import com.ralsabex.interfaces.IObserver;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;

public class NetWorkObserver implements IObserver {
    public static final int ENABLE = 1;
    public static final int DISABLE = 0;
    /**
     * Checkers set UNSET after reset so that their next isUp runs a fresh check; it matches
     * neither ENABLE nor DISABLE.
     */
    public static final int UNSET = 3;

    /**
     * Static and shared, starting as ENABLE. A first result of ENABLE therefore sends no
     * notification, while a first DISABLE does.
     */
    private static int previousStatus = ENABLE;
    private static NetWorkObserver INSTANCE = null;

    private final HashSet<Notify> listNotification = new HashSet<>();
    /**
     * Insertion order decides which checker is consulted first.
     */
    private final LinkedHashSet<INetworkChecker> iNetworkCheckers = new LinkedHashSet<>();

    private NetWorkObserver() throws ApiHostException {
        // Throws before any checker is built when the host is invalid, so getInstance fails and
        // INSTANCE stays null.
        com.ralsabex.core.webservice.ged.HostApiResolver.getInstance().checkValidity();
        if (ApplicationInstanceManager.getApplicationType().equals(ApplicationInstanceManager.TYPE.CYBBLE_APPLICATION)){
            iNetworkCheckers.addAll(new LinkedHashSet<>(Arrays.asList(
                    new NetWorkInterfaceChecker(),
                    new NetWorkPingChecker()
            )));
        }else {
            iNetworkCheckers.addAll(new LinkedHashSet<>(Arrays.asList(
                    new NetWorkInterfaceChecker(),
                    new NetWorkPingChecker()
            )));
        }
    }

    /**
     * Retrieve the network observer
     * @return The network observer
     * @throws ApiHostException Host exception
     */
    public static NetWorkObserver getInstance() throws ApiHostException {
        // A failed construction leaves INSTANCE null, so the next call tries again.
        if (INSTANCE == null)
            INSTANCE = new NetWorkObserver();
        return INSTANCE;
    }

    public Integer getNetworkStatus(){
        // Stops at the first checker reporting down, so later checkers are not queried. For
        // example, interface up and ping down gives DISABLE without asking anything else.
        for (INetworkChecker iNetworkChecker : iNetworkCheckers) {
            if (!iNetworkChecker.isUp()) {
                // Notifies only on a transition: ENABLE to DISABLE sends once, and repeated
                // DISABLE results send nothing.
                if (previousStatus != DISABLE) {
                    Facade.getInstance().sendNotification(new Notification(Notify.NETWORK_CHANGE, DISABLE));
                }
                previousStatus = DISABLE;
                return DISABLE;
            }
        }
        if (previousStatus != ENABLE) {
            Facade.getInstance().sendNotification(new Notification(Notify.NETWORK_CHANGE, ENABLE));
        }
        previousStatus = ENABLE;
        return ENABLE;
    }

    public void setUpdated(){
        this.iNetworkCheckers.forEach(INetworkChecker::setUpdated);
    }

    @Override
    public HashSet<Notify> getListNotificationInterests() {
        return this.listNotification;
    }

    @Override
    public void handleNotification(INotification note) {
        switch (note.getName()) {
            case NETWORK_RESET:
                iNetworkCheckers.forEach(INetworkChecker::reset);
                break;
            case NETWORK_CHECK:
                // The note body must be the INotifiable that asked, because the answer is
                // addressed back to it.
                if (getNetworkStatus() == ENABLE)
                    Facade.getInstance().sendNotification(new Notification(Notify.NETWORK_ENABLE), (INotifiable) note.getBody());
                else
                    Facade.getInstance().sendNotification(new Notification(Notify.NETWORK_DISABLE), (INotifiable) note.getBody());
                break;
            case APPLICATION_IDLE:
                // Defers the status check to the idle execution queue instead of running it
                // inline.
                Facade.getInstance().enqueueIdleExecutionList(this, this::getNetworkStatus);
                break;
            default: break;
        }
    }

    @Override
    public void setListNotificationInterests() {
        // Until this runs the interest set is empty.
        this.listNotification.addAll(new HashSet<>(Arrays.asList(
                Notify.NETWORK_CHECK,
                Notify.NETWORK_RESET,
                Notify.APPLICATION_IDLE
        )));
    }
}
