/*
 * Turns application events into Google Analytics request data, holds them in a synchronized queue
 * and sends them when the application is idle. track() builds each request and only queues it; the
 * constructor queues a START event carrying version, Java and OS details, and an agent
 * registration queues START_REGISTERED and sets the visitor id. On each idle notification a queued
 * task sends every pending request through the GOOGLE_ANALYTICS route asynchronously, but only
 * while the network status equals 1, and then empties the queue.
 */
package com.ralsabex.core.analytics;

import com.dmurph.tracking.AnalyticsConfigData;
import com.dmurph.tracking.AnalyticsRequestData;
import com.dmurph.tracking.GoogleAnalyticsV4_7_2;
import com.ralsabex.core.AppLogger;
import com.ralsabex.core.Facade;
import com.ralsabex.core.Notify;
import com.ralsabex.core.Settings;
import com.ralsabex.core.exception.ApiHostException;
import com.ralsabex.core.network.NetWorkObserver;
import com.ralsabex.core.webservice.WebServiceFactory;
import com.ralsabex.core.webservice.abstracts.Route;
import com.ralsabex.core.webservice.common.Routing;
import com.ralsabex.interfaces.INotification;
import com.ralsabex.interfaces.IObserver;
import com.ralsabex.models.Agent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Classe d'envoi des événements de suivi vers Google Analytics
 */

public class Analytics implements IObserver {

    /**
     * Created on the first getInstance call; building it already queues the START event.
     */
    private static Analytics INSTANCE;

    private final HashSet<Notify> listNotification = new HashSet<>();

    private GoogleAnalyticsV4_7_2 urlBuilder;

    /**
     * Zero means no registered agent yet, in which case URLs keep the visitor id generated by the
     * library.
     */
    private int visitorId = 0;

    private AnalyticsConfigData analyticsConfigData;

    /**
     * Space-separated description built once in the constructor, for example "Version : 3 17 Linux
     * 5.4 ", with each missing system property simply left out.
     */
    private String userInfos = "";

    /**
     * Stays empty until an agent with an existing company registers; it starts with a space so it
     * can be appended directly to userInfos.
     */
    private String uid = "";

    private final List<AnalyticsRequestData> trackers;

    public static Analytics getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new Analytics();
        }
        return INSTANCE;
    }

    private Analytics() {
        this.trackers = Collections.synchronizedList(new ArrayList<>());
        this.analyticsConfigData = new AnalyticsConfigData("UA-XXXXXXXX-X");
        this.urlBuilder = new GoogleAnalyticsV4_7_2(analyticsConfigData);
        this.userInfos = userInfos.concat("Version : ").concat(String.valueOf(Settings.getInstance().getVersion())).concat(" ");
        if (System.getProperty("java.version") != null) {
            this.userInfos = userInfos.concat(System.getProperty("java.version")).concat(" ");
        }
        if (System.getProperty("os.name") != null) {
            this.userInfos = userInfos.concat(System.getProperty("os.name")).concat(" ");
        }
        if (System.getProperty("os.version") != null) {
            this.userInfos = userInfos.concat(System.getProperty("os.version")).concat(" ");
        }
        track(new AnalyticsTracker(AnalyticsTracker.START, this.userInfos));
    }

    /**
     * Sets uid only when the agent's company exists, otherwise an earlier uid is reused; any
     * Throwable, such as from a missing profile, is logged so registration handling never
     * propagates it.
     */
    private void updateVisitorId(Agent agent) {
        try {
            if (agent.getCompany().exist()) {
                this.uid = " ".concat(agent.getProfile().getLogin()).concat("-").concat(String.valueOf(agent.getCompany().getId())).concat("-").concat(String.valueOf(agent.getStatus()));
            }
            long now = System.currentTimeMillis() / 1000;
            this.visitorId = agent.getProfile().getCybbleUserId();
            track(new AnalyticsTracker(AnalyticsTracker.START_REGISTERED, this.userInfos.concat(this.uid)));
        } catch (Throwable e) {
            AppLogger.getInstance().logThrowable(this, e);
        }
    }

    public void handleNotification(INotification note) {
        switch (note.getName()) {
            case ANALYTICS_TRACKING: {
                AnalyticsTracker analyticsTracker = (AnalyticsTracker) note.getBody();
                track(analyticsTracker);
                break;
            }
            case REGISTER_AGENT_CYBBLE: {
                Agent agent = (Agent) note.getBody();
                updateVisitorId(agent);
                break;
            }
            case APPLICATION_IDLE: {
                Facade.getInstance().enqueueIdleExecutionList(this, () -> {
                    try {
                        // When the status is not 1 nothing is sent and the queued requests wait
                        // for a later idle tick.
                        if (NetWorkObserver.getInstance().getNetworkStatus().intValue() == 1) {
                            synchronized (this.trackers) {
                                if (this.trackers.size() > 0) {
                                    Iterator<AnalyticsRequestData> it = this.trackers.iterator();
                                    while (it.hasNext()) {
                                        AnalyticsRequestData tracker = it.next();
                                        try {
                                            String url = this.urlBuilder.buildURL(tracker);
                                            // Overwrites the second number of the URL-encoded
                                            // __utma cookie with the visitor id, so
                                            // "__utma%3D123.456.789" becomes "__utma%3D123.42.789"
                                            // when visitorId is 42.
                                            if (this.visitorId != 0) url = url.replaceFirst("(__utma%3D-?\\d+\\.)-?\\d+", "$1" + this.visitorId);
                                            // Keeps only the text after "utm.gif?", which is
                                            // passed to the route as the utm_args parameter.
                                            String queryString = url.substring(url.indexOf("utm.gif?") + "utm.gif?".length());
                                            HashMap<String, Object> params = new HashMap<>();
                                            params.put("utm_args", queryString);
                                            Route route = Routing.getRoute("GOOGLE_ANALYTICS", params);
                                            WebServiceFactory.getInstance().getWebService(this, route).send("get", "ASYNC");
                                        } catch (Throwable e) {
                                            e.printStackTrace();
                                        }
                                        // Removal happens even after a send failure, so a failed
                                        // event is dropped rather than retried.
                                        it.remove();
                                    }
                                }
                                this.trackers.clear();
                            }
                        }
                    } catch (ApiHostException e) {
                        AppLogger.getInstance().logException(this, e);
                    }
                });
                break;
            }
        }
    }

    @Override
    public void setListNotificationInterests() {
        this.listNotification.addAll(new HashSet<>(Arrays.asList(
                Notify.ANALYTICS_TRACKING,
                Notify.REGISTER_AGENT_CYBBLE,
                Notify.APPLICATION_IDLE,
                Notify.WS_SUCCESS,
                Notify.WS_FAIL)));
    }

    @Override
    public HashSet<Notify> getListNotificationInterests() {
        return this.listNotification;
    }


    /**
     * Drops the event when the action, label or GED name is null. With GED name "Doc", version 2
     * and action START, the category becomes "Doc_2" and the action "Doc_START"; nothing is sent
     * until the next idle tick.
     */
    private void track(AnalyticsTracker analyticsTracker) {
        try {
            if (analyticsTracker.getAction() != null && analyticsTracker.getLabel() != null && Settings.getInstance() != null && Settings.getInstance().getGedName() != null) {
                AnalyticsRequestData tracker = new AnalyticsRequestData();
                tracker.setEventCategory(Settings.getInstance().getGedName().concat("_").concat(String.valueOf(Settings.getInstance().getVersion())));
                tracker.setEventAction(Settings.getInstance().getGedName().concat("_").concat(analyticsTracker.getAction()));
                tracker.setEventLabel(analyticsTracker.getLabel());
                tracker.setEventValue(analyticsTracker.getValue());
                this.trackers.add(tracker);
            }
        } catch (Throwable e) {
            AppLogger.getInstance().logThrowable(this, e);
        }
    }
}
