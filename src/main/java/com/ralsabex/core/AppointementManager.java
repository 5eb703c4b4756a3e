/*
 * Polls the server for document alarms and turns new ones into Outlook appointments and tray
 * notifications. Every APPLICATION_IDLE count that is a multiple of 240 queues an idle task that
 * sends one asynchronous ALARM_LIST request per eligible agent, and each request's route is
 * recorded in a shared map. WS_SUCCESS and WS_FAIL notifications are matched against that map, so
 * only these requests are handled, and each matched route is removed. Alarms already stored
 * through AppointementPeer are skipped, and an in-memory record of the date last shown per
 * document prevents repeated tray notifications.
 */
package com.ralsabex.core;

import com.ralsabex.core.exception.ApiHostException;
import com.ralsabex.core.exception.RoutingException;
import com.ralsabex.core.exception.WebServiceException;
import com.ralsabex.core.uinotification.UINotification;
import com.ralsabex.core.uinotification.UINotificationLevel;
import com.ralsabex.core.webservice.WebServiceFactory;
import com.ralsabex.core.webservice.abstracts.Route;
import com.ralsabex.core.webservice.common.Routing;
import com.ralsabex.core.webservice.common.WebServiceResponse;
import com.ralsabex.core.webservice.ged.HostApiResolver;
import com.ralsabex.interfaces.INotification;
import com.ralsabex.interfaces.IObserver;
import com.ralsabex.models.Agent;
import com.ralsabex.models.Appointement;
import com.ralsabex.outlook.Globals;
import com.ralsabex.peer.AgentPeer;
import com.ralsabex.peer.AppointementPeer;
import com.torrinex.mslib.outlook.AppointmentItem;
import com.torrinex.mslib.outlook.OlItemType;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handle Appointement synchronization alarm for the Document Element on the Web UI
 */
public class AppointementManager implements IObserver {

    /**
     * Routes of ALARM_LIST requests still awaiting an answer, each with the agent it was sent for.
     */
    private static final ConcurrentHashMap<Route, Agent> wsAppointments = new ConcurrentHashMap<>();

    /**
     * Built eagerly when the class loads.
     */
    private static final AppointementManager INSTANCE = new AppointementManager();

    /**
     * Document id mapped to the alarm date string last shown in the tray; held in memory only, so
     * it is empty after a restart.
     */
    private final HashMap<Integer, String> systrayNotifiedList = new HashMap<>();

    private final HashSet<Notify> listNotification = new HashSet<>();

    private AppointementManager() {
        AppLogger.getInstance().log(this, "construct");
    }

    public static AppointementManager getInstance() {
        return INSTANCE;
    }

    @Override
    public HashSet<Notify> getListNotificationInterests() {
        return listNotification;
    }

    private void getNewAppointements() {
        // Only agents that are active, valid and have the alarm module are polled; the filter asks
        // for documents whose trashed flag is 0.
        AgentPeer.getInstance().getList().stream().filter(agent -> agent.isActive() && agent.isValid() && agent.hasModuleAlarm()).forEach(agent -> {

            final HashMap<String, Object> params = new HashMap<>();
            params.put("filter", "[{\"property\":\"document/trashed\",\"value\":0}]");

            try {
                final Route route = Routing.getRoute("ALARM_LIST", agent, params);

                // Recorded before sending, so even a fast response finds its route.
                wsAppointments.put(route, agent);

                WebServiceFactory.getInstance().getWebService(this, route).send("get", "ASYNC");

            } catch (RoutingException e) {
                // A routing failure skips only this agent; the forEach goes on to the next one.
                AppLogger.getInstance().logException(this, e);
            }
        });
    }


    @Override
    public void handleNotification(INotification note) {
        switch (note.getName()) {
            case APPLICATION_IDLE:
                // The body is a Long counter: 480 % 240 is 0 and queues a poll, while 481 does
                // not.
                if (((Long) note.getBody()) % 240 == 0L) {
                    Facade.getInstance().enqueueIdleExecutionList(this, new Runnable() {
                        @Override
                        public void run() {
                            AppLogger.getInstance().log(this, "AppointementManager Notify.APPLICATION_IDLE");
                            getNewAppointements();
                        }
                    });
                }

                break;
            case WS_SUCCESS:
                final WebServiceResponse webServiceResponse = ((WebServiceResponse) note.getBody());

                final Route route = webServiceResponse.getWebService().getRoute();

                if (wsAppointments.containsKey(route)) {
                    // Removed before parsing, so a malformed response cannot leave the route
                    // behind.
                    wsAppointments.remove(route);

                    try {
                        final JSONObject response = webServiceResponse.getJSONObject();

                        // A missing documentId or alarmDate throws JSONException here and abandons
                        // the rest of the array; errors after that point are caught per alarm.
                        JSONArray childs = response.getJSONArray("data");

                        for (int i = 0; i < childs.length(); i++) {
                            final JSONObject child = childs.getJSONObject(i);

                            final int documentId = child.getInt("documentId");
                            final String date = child.getString("alarmDate");

                            final Appointement appointement = new Appointement(documentId, date);

                            boolean knowAlarm = false;
                            HashSet<Appointement> appointements = AppointementPeer.getInstance().getList();

                            for (Appointement _appointement : appointements) {
                                // An alarm counts as known only when both the date string and the
                                // document id match a stored one; every stored alarm is scanned
                                // for each incoming one.
                                if (_appointement.getDate().equals(appointement.getDate()) && _appointement.getDocumentId() == appointement.getDocumentId()) {
                                    knowAlarm = true;
                                    break;
                                }
                            }

                            if (!knowAlarm) {
                                String message;

                                try {
                                    // If no API host can be resolved, the message names the
                                    // configured GED instead of linking to the alarm page.
                                    message = I18n.getInstance().getString("Mes alarmes > \n").concat(HostApiResolver.getInstance().getHostWithScheme().concat("/index.php?do=alarmes"));
                                } catch (final ApiHostException e) {
                                    message = I18n.getInstance().getString("Mes alarmes  \n").concat(Settings.getInstance().getGedName());
                                }

                                try {
                                    final Date now = new Date();
                                    final Date start = Util.getInstance().stringToDate(date);
                                    // End is start plus 3,600,000 ms, so each appointment lasts
                                    // one hour.
                                    final Date end = new Date(start.getTime() + new Date(3600000).getTime());


                                    /**
                                     * Add as appointment
                                     */

                                    if (Globals.getThisAddin() != null) {
                                        String title = I18n.getInstance().getString("Alarme GED") + " " + child.getJSONObject("document").getString("name");

                                        final AppointmentItem appointmentItem = Globals.getThisAddin().getApplication().CreateItem(OlItemType.olAppointmentItem).as(AppointmentItem.class);
                                        appointmentItem.setStart(start);
                                        appointmentItem.setEnd(end);
                                        appointmentItem.setSubject(title);
                                        appointmentItem.setBody(message);

                                        appointmentItem.setReminderSet(true);
                                        // 840 minutes places the reminder 14 hours before the
                                        // start.
                                        appointmentItem.setReminderMinutesBeforeStart(840);

                                        appointmentItem.Save();

                                        appointement.save();
                                    }

                                    /**
                                     * Notify systray notification
                                     */
                                    if (!systrayNotifiedList.containsKey(documentId) || !systrayNotifiedList.get(documentId).equals(date)) {

                                        // convert truncates toward zero: a start 3 days ahead
                                        // gives -3 and is shown, 6.9 days gives 6 and is shown,
                                        // and exactly 7 days is skipped.
                                        final long diff = TimeUnit.DAYS.convert(now.getTime() - start.getTime(), TimeUnit.MILLISECONDS);

                                        if (Math.abs(diff) < 7) { // notifie by systray if date is 7 days before or 7 days after appointement starting
                                            String title = I18n.getInstance().getString("Alarme GED") + " " + child.getJSONObject("document").getString("name");
                                            Facade.getInstance().sendNotification(new Notification(Notify.SYSTRAY_NOTIFICATION, new UINotification(UINotificationLevel.INFO, title, message)));
                                            systrayNotifiedList.put(documentId, date);
                                        }
                                    }

                                } catch (Throwable th) {
                                    // A bad date, an Outlook error or a missing document name is
                                    // logged at debug level, and the loop moves to the next alarm.
                                    AppLogger.getInstance().log(this, "Fail appointee " + th.getMessage());
                                }
                            }
                        }
                    } catch (JSONException e) {
                        AppLogger.getInstance().logException(this, e);
                    }
                }
                break;
            case WS_FAIL:
                final WebServiceException webServiceException = ((WebServiceException) note.getBody());

                final Route _route = webServiceException.getWebService().getRoute();

                // Removing a route that is not in the map does nothing, so failures of other
                // requests pass harmlessly.
                wsAppointments.remove(_route);
                break;
        }
    }

    @Override
    public void setListNotificationInterests() {
        listNotification.addAll(new HashSet<>(Arrays.asList(Notify.WS_SUCCESS, Notify.WS_FAIL, Notify.APPLICATION_IDLE)));
    }

}
