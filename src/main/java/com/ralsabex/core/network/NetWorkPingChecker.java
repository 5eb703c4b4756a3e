/*
 * Network checker driven by a ping web service. It trusts its last known status for up to a
 * minute, and otherwise sends a ping. isUp returns the status as it stands after ping() returns,
 * while results are applied when WS_SUCCESS or WS_FAIL reach handleNotification. If the host is
 * invalid or the route is missing at construction, it starts DISABLE with no ping service, and
 * isUp returns false without pinging until reset builds one.
 */
package com.ralsabex.core.network;

import com.ralsabex.core.AppLogger;
import com.ralsabex.core.Notify;
import com.ralsabex.core.exception.ApiHostException;
import com.ralsabex.core.exception.RoutingException;
import com.ralsabex.core.webservice.WebServiceFactory;
import com.ralsabex.core.webservice.abstracts.WebService;
import com.ralsabex.core.webservice.common.Routing;
import com.ralsabex.interfaces.INetworkChecker;
import com.ralsabex.interfaces.INotifiable;
import com.ralsabex.interfaces.INotification;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;

public class NetWorkPingChecker implements INetworkChecker, INotifiable {
    private static final int pingDelay = 60_000;
    private final HashSet<Notify> listNotification = new HashSet<>();
    /**
     * Starts 15 s in the future, so the first cached window lasts 75 s (60 s plus 15 s) before any
     * ping.
     */
    private long updatedAt = new Date().getTime() + 15_000;
    private WebService webServiceGEDPing;
    private int status = NetWorkObserver.ENABLE;

    public NetWorkPingChecker() {
        try {
            com.ralsabex.core.webservice.ged.HostApiResolver.getInstance().checkValidity();
            this.webServiceGEDPing = WebServiceFactory.getInstance().getWebService(this, Routing.getRoute("HELLO"));
            // Reached only when both the host check and the route lookup succeed.
            register();
        } catch (RoutingException | ApiHostException e) {
            status = NetWorkObserver.DISABLE;
            AppLogger.getInstance().logException(this, e);
        }
    }

    @Override
    public boolean isUp() {
        long countdown = new Date().getTime() - updatedAt;
        // With ENABLE status and inside the window, no ping is sent; 30,000 ms after setUpdated it
        // returns true directly. A DISABLE or UNSET status pings on every call that has a service.
        if (status == NetWorkObserver.ENABLE && countdown < pingDelay)
            status = NetWorkObserver.ENABLE;
        else if (webServiceGEDPing != null)
            webServiceGEDPing.ping();
        return status == NetWorkObserver.ENABLE;
    }

    @Override
    public void setUpdated() {
        updatedAt = new Date().getTime();
    }

    @Override
    public void reset() {
        // UNSET makes the next isUp ping. The route is looked up again, and a routing failure
        // keeps the previous service.
        status = NetWorkObserver.UNSET;
        try {
            this.webServiceGEDPing = WebServiceFactory.getInstance().getWebService(this, Routing.getRoute("HELLO"));
        } catch (RoutingException ignored) {
        }
    }

    @Override
    public void setListNotificationInterests() {
        listNotification.addAll(new HashSet<>(Arrays.asList(
                Notify.WS_SUCCESS,
                Notify.WS_FAIL)
        ));
    }

    @Override
    public void handleNotification(INotification note) {
        switch (note.getName()) {
            case WS_SUCCESS:
                // A success restarts the 60 s window as well as marking the network up.
                setUpdated();
                status = NetWorkObserver.ENABLE;
                break;
            case WS_FAIL:
                status = NetWorkObserver.DISABLE;
                break;
            default:
        }
    }

    @Override
    public HashSet<Notify> getListNotificationInterests() {
        return this.listNotification;
    }
}
