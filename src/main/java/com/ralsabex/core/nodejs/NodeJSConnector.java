/*
 * Keeps one socket.io connection per agent to a Node.js notification server and turns the server's
 * events into application notifications sent through Facade. getInstance builds one connector per
 * serialized agent. The constructor registers the connector and opens the socket, but
 * authentication waits until a counters request, an agent-register notification or a periodic
 * timer tick reaches authentIfNecessary. Authentication installs every event handler and emits the
 * agent's uid. Most handlers act only on payloads whose "to" equals that uid: they invalidate
 * folder-controller caches and schedule a fresh counters request. The handlers and the
 * notification entry points share the authenticated flag, the socket and the two counter
 * snapshots.
 */
package com.ralsabex.core.nodejs;

import com.ralsabex.controllers.fragments.cybble.FoldersControllerInbox;
import com.ralsabex.controllers.fragments.cybble.FoldersControllerOutbox;
import com.ralsabex.controllers.fragments.cybble.FoldersControllerShared;
import com.ralsabex.controllers.fragments.cybble.FoldersControllerSignIn;
import com.ralsabex.controllers.fragments.cybble.FoldersControllerSignOut;
import com.ralsabex.controllers.fragments.cybble.FoldersControllerSignToSign;
import com.ralsabex.controllers.fragments.cybble.FoldersControllerToSend;
import com.ralsabex.core.AppLogger;
import com.ralsabex.core.CheckUpdaterApplication;
import com.ralsabex.core.Facade;
import com.ralsabex.core.Notification;
import com.ralsabex.core.Notify;
import com.ralsabex.core.Settings;
import com.ralsabex.core.uinotification.UINotification;
import com.ralsabex.core.uinotification.UINotificationLevel;
import com.ralsabex.interfaces.IFoldersControllerIn;
import com.ralsabex.interfaces.IFoldersControllerOut;
import com.ralsabex.interfaces.INetworkChecker;
import com.ralsabex.interfaces.INotification;
import com.ralsabex.interfaces.IObserver;
import com.ralsabex.models.Agent;
import com.ralsabex.models.factories.PtFactory;
import com.ralsabex.peer.AgentPeer;
import com.ralsabex.peer.DataPeer;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements INetworkChecker through isUp, setUpdated and reset, and IObserver through the
 * interest list and handleNotification. Instances come only from getInstance because the
 * constructor is private.
 */
@SuppressWarnings({"unused", "RedundantSuppression"})
public class NodeJSConnector implements INetworkChecker, IObserver {

    // Milliseconds after the last recorded success during which isUp answers true without touching
    // the socket.
    private static final int pingDelay = 5000;
    // Notification names this observer declares. setListNotificationInterests fills it, and
    // getListNotificationInterests returns it by reference.
    private final HashSet<Notify> listNotification = new HashSet<>();
    private final Agent agent;
    // Starts 15000 ms in the future, so isUp reports up without checking for roughly the first 20
    // seconds: countdown stays below pingDelay until 15000 + 5000 ms have passed.
    private long updatedAt = new Date().getTime() + 15000;
    // Guards authentIfNecessary so handlers are installed and AUTHENT is emitted once per
    // connection. It is cleared by connectIfNecessary on a missing or dropped socket, by
    // EVENT_DISCONNECT, by disconnect, and by a connection status other than 2.
    private boolean authenticated = false;
    // Latest counters received from the server. previousNodeJSCounters holds the values of the
    // preceding counters event, so each field can be compared to decide which folders need
    // refreshing.
    private NodeJSCounters nodeJSCounters;
    private NodeJSCounters previousNodeJSCounters;
    // Null until the first connectIfNecessary and again after disconnect; a new socket is built
    // only while this is null.
    private Socket socket;
    // Address the server uses for this agent, built during authentication as
    // login-companyId-status. Event payloads whose "to" field differs are ignored.
    private String uid;

    // One connector per agent, keyed by the agent's serialize() string; entries are removed on
    // UNREGISTER_AGENT_CYBBLE.
    private static HashMap<String, NodeJSConnector> INSTANCE_MAP = new HashMap<>();

    private NodeJSConnector(Agent pAgent) {
        super();
        agent = pAgent;
        // Both snapshots start from the same serialized agent, so the first counters event is
        // compared against these initial values.
        nodeJSCounters = new NodeJSCounters(agent.serialize());
        previousNodeJSCounters = new NodeJSCounters(agent.serialize());
        // Authentication is not attempted here; it waits for a notification that leads to
        // authentIfNecessary.
        register();
        connectIfNecessary();
    }

    // Returns the live map itself, so callers see, and can change, the registered connectors.
    public static HashMap<String, NodeJSConnector> getInstanceMap() {
        return INSTANCE_MAP;
    }

    // Returns the connector for this agent, creating and connecting one on the first request. Two
    // agents with the same serialize() value share a connector.
    public static NodeJSConnector getInstance(Agent pAgent) {
        if (!INSTANCE_MAP.containsKey(pAgent.serialize())) {
            INSTANCE_MAP.put(pAgent.serialize(), new NodeJSConnector(pAgent));
        }
        return INSTANCE_MAP.get(pAgent.serialize());
    }

    /**
     * Get list of notifications
     * @return HashSet<Notify>
     */
    @Override
    public HashSet<Notify> getListNotificationInterests() {
        // Returns the live set, so names added later by setListNotificationInterests are visible
        // through it.
        return listNotification;
    }

    /**
     * Connect Socket else nothing
     */
    private void connectIfNecessary() {
        //check if we can connect
        if (socket == null || !socket.connected()) {

            // An absent NODEJS_HOST setting yields an empty string, which is still passed to
            // IO.socket; any failure there is caught below and logged.
            String nodejsHost = Settings.getInstance().getString("NODEJS_HOST", "");
            // A new or reopened connection has not sent AUTHENT yet. Clearing the flag lets the
            // next authentIfNecessary install handlers and authenticate again.
            authenticated = false;

            try {
                if (socket == null) {
                    // These options apply only when the socket is first built: automatic
                    // reconnection with no delay, up to 1000 attempts, and forceNew so each
                    // connector gets its own manager rather than a shared one.
                    IO.Options options = new IO.Options();
                    options.reconnectionDelay = 0;
                    options.reconnectionAttempts = 1000;
                    options.reconnection = true;
                    options.forceNew = true;

                    socket = IO.socket(nodejsHost, options);
                }

                //In case it hasn't connected to created connector
                socket.connect();
            } catch (Throwable pException) {
                // Throwable is caught so a bad host or socket error never escapes into the
                // constructor or isUp; the socket may then remain null.
                AppLogger.getInstance().logThrowable(this, pException);
            }

        }

    }

    /**
     * Send authent data information
     */
    private void authentIfNecessary() {
        // connectIfNecessary resets authenticated to false when the socket has dropped, which is
        // what lets the block below run again.
        connectIfNecessary();

        // Without a resolved company the uid cannot be built. This pass only asks the company to
        // resolve itself and leaves authentication to a later call.
        if (!agent.getCompany().exist()) {
            agent.getCompany().resolve(agent);
        } else {

            if (!authenticated && socket != null && socket.connected() && agent.getCompany().exist()) {
                // Set before the handlers are installed, so a second call made while this one runs
                // does not authenticate twice. CONNECTION_STATUS may overwrite it later.
                authenticated = true;

                try {
                    // Removes every listener first, so repeated authentications on the same socket
                    // do not stack duplicate handlers.
                    socket.off();

                    // The server's status decides the flag. Only a first argument equal to the
                    // integer 2 keeps it true; any other status makes the next counters request
                    // authenticate again.
                    socket.on(ListenType.CONNECTION_STATUS.toString(), objects -> authenticated = objects[0].equals(2))
                            .on(ListenType.COUNTERS.toString(), objects -> {
                                // Every payload handler casts its first argument to JSONObject,
                                // and payloads addressed to another uid are skipped silently.
                                JSONObject data = (JSONObject) objects[0];
                                try {
                                    if (data.has("to") && data.getString("to").equals(uid)) {

                                        // Only the current snapshot is updated here.
                                        // previousNodeJSCounters still holds the last event's
                                        // values for the comparisons below.
                                        nodeJSCounters.setData(data);

                                        //Check counters in Folders Controller out
                                        if (previousNodeJSCounters.getInError() != nodeJSCounters.getInError()
                                                || previousNodeJSCounters.getSentNotRead() != nodeJSCounters.getSentNotRead()
                                                || previousNodeJSCounters.getToPrint() != nodeJSCounters.getToPrint()
                                                || previousNodeJSCounters.getToSend() != nodeJSCounters.getToSend()
                                                || !previousNodeJSCounters.getPaypost().equals(nodeJSCounters.getPaypost())
                                        ) {
                                            sendNotificationInvalidateCacheAndUpdate(IFoldersControllerOut.class);
                                        }

                                        // Paypost is compared with equals rather than !=, so it is
                                        // an object value. A change also reloads the web view.
                                        if (!previousNodeJSCounters.getPaypost().equals(nodeJSCounters.getPaypost()))
                                            Facade.getInstance().sendNotification(new Notification(Notify.REFRESH_WEBVIEW));

                                        //Check counters in Folders Controller in
                                        if (previousNodeJSCounters.getNotRead() != nodeJSCounters.getNotRead()) {
                                            sendNotificationInvalidateCacheAndUpdate(IFoldersControllerIn.class);
                                        }

                                        //Check counters in Shared Companies and Users
                                        if (previousNodeJSCounters.getToSend() != nodeJSCounters.getToSend()) {
                                            sendNotificationInvalidateCacheAndUpdate(FoldersControllerShared.class);
                                        }

                                        //Check counters for Postsign
                                        if (previousNodeJSCounters.getPostSignToSign() != nodeJSCounters.getPostSignToSign()) {
                                            // A change in postSignToSign refreshes all three
                                            // signature folders together.
                                            sendNotificationInvalidateCacheAndUpdate(FoldersControllerSignToSign.class);
                                            sendNotificationInvalidateCacheAndUpdate(FoldersControllerSignIn.class);
                                            sendNotificationInvalidateCacheAndUpdate(FoldersControllerSignOut.class);
                                        }

                                        //Set Previous to current
                                        previousNodeJSCounters.setData(data);

                                        //Broadcast the new counters
                                        Facade.getInstance().sendNotification(
                                                new Notification(Notify.NODE_NOTIFICATION_RECEIVED, nodeJSCounters, Notify.TYPE.NODE_NOTIFICATION_COUNTERS));
                                    }
                                } catch (JSONException e) {
                                    // A malformed payload is logged and the rest of this event is
                                    // dropped.
                                    AppLogger.getInstance().logException(this, e);
                                }
                            })
                            .on(ListenType.NEW_COMPANY_SHARED_CREATED.toString(), objects -> {
                                JSONObject data = (JSONObject) objects[0];
                                try {
                                    if (data.has("to") && data.getString("to").equals(uid)) {

                                        // The populate notification is delayed by 15 scheduler
                                        // units on the same thread; user creation below waits 30.
                                        Facade.getInstance().scheduleOnSameThread(
                                                () -> Facade.getInstance().sendNotification(new Notification(Notify.COMPANY_SHARED_POPULATE)),
                                                15);
                                    }
                                } catch (JSONException e) {
                                    AppLogger.getInstance().logException(this, e);
                                }
                            })
                            .on(ListenType.NEW_USER_SHARED_CREATED.toString(), objects -> {
                                JSONObject data = (JSONObject) objects[0];
                                try {
                                    if (data.has("to") && data.getString("to").equals(uid)) {
                                        Facade.getInstance().scheduleOnSameThread(
                                                () -> Facade.getInstance().sendNotification(new Notification(Notify.USER_SHARED_POPULATE)),
                                                30);
                                    }
                                } catch (JSONException e) {
                                    AppLogger.getInstance().logException(this, e);
                                }
                            })
                            .on(ListenType.DOCUMENT_RECEIVED.toString(), objects -> {
                                // The raw payload is logged before the "to" check, so events for
                                // other agents also appear in the log.
                                AppLogger.getInstance().log(this, uid + " DOCUMENT_RECEIVED " + objects[0]);
                                JSONObject data = (JSONObject) objects[0];
                                try {
                                    if (data.has("to") && data.getString("to").equals(uid)) {
                                        // The inbox cache is invalidated before _notify queues the
                                        // systray popup.
                                        sendNotificationInvalidateCacheAndUpdate(FoldersControllerInbox.class);
                                        _notify(data, ListenType.DOCUMENT_RECEIVED);
                                    }
                                } catch (JSONException e) {
                                    AppLogger.getInstance().logException(this, e);
                                }
                            })
                            .on(ListenType.NEW_POST_SIGN_DOCUMENT_TO_SIGN.toString(), objects -> {
                                AppLogger.getInstance().log(this, uid + " NEW_POST_SIGN_DOCUMENT_TO_SIGN " + objects[0]);
                                JSONObject data = (JSONObject) objects[0];
                                try {
                                    if (data.has("to") && data.getString("to").equals(uid)) {
                                        // Post-sign events refresh the to-sign, in and out
                                        // signature folders as a group. These are the same three
                                        // the counters handler refreshes on a postSignToSign
                                        // change.
                                        sendNotificationInvalidateCacheAndUpdate(FoldersControllerSignToSign.class);
                                        sendNotificationInvalidateCacheAndUpdate(FoldersControllerSignIn.class);
                                        sendNotificationInvalidateCacheAndUpdate(FoldersControllerSignOut.class);
                                        _notify(data, ListenType.NEW_POST_SIGN_DOCUMENT_TO_SIGN);
                                    }
                                } catch (JSONException e) {
                                    AppLogger.getInstance().logException(this, e);
                                }
                            })
                            .on(ListenType.POSTSIGN_WORKFLOW_STATUS_CHANGED.toString(), objects -> {
                                AppLogger.getInstance().log(this, uid + " POSTSIGN_WORKFLOW_STATUS_CHANGED " + objects[0]);
                                JSONObject data = (JSONObject) objects[0];
                                try {
                                    // Unlike the other workflow events, the plain status change
                                    // refreshes folders but queues no systray popup.
                                    if (data.has("to") && data.getString("to").equals(uid)) {
                                        sendNotificationInvalidateCacheAndUpdate(FoldersControllerSignToSign.class);
                                        sendNotificationInvalidateCacheAndUpdate(FoldersControllerSignIn.class);
                                        sendNotificationInvalidateCacheAndUpdate(FoldersControllerSignOut.class);
                                    }
                                } catch (JSONException e) {
                                    AppLogger.getInstance().logException(this, e);
                                }
                            })
                            .on(ListenType.POSTSIGN_WORKFLOW_STATUS_CHANGED_INIT.toString(), objects -> {
                                // The INIT, INIT_DONE, ENDED and DOCUMENT_SENT variants each
                                // refresh the three signature folders and then pass the payload to
                                // _notify.
                                AppLogger.getInstance().log(this, uid + " POSTSIGN_WORKFLOW_STATUS_CHANGED_INIT " + objects[0]);
                                JSONObject data = (JSONObject) objects[0];
                                try {
                                    if (data.has("to") && data.getString("to").equals(uid)) {
                                        sendNotificationInvalidateCacheAndUpdate(FoldersControllerSignToSign.class);
                                        sendNotificationInvalidateCacheAndUpdate(FoldersControllerSignIn.class);
                                        sendNotificationInvalidateCacheAndUpdate(FoldersControllerSignOut.class);
                                        _notify(data, ListenType.POSTSIGN_WORKFLOW_STATUS_CHANGED_INIT);
                                    }
                                } catch (JSONException e) {
                                    AppLogger.getInstance().logException(this, e);
                                }
                            })
                            .on(ListenType.POSTSIGN_WORKFLOW_STATUS_CHANGED_INIT_DONE.toString(), objects -> {
                                AppLogger.getInstance().log(this, uid + " POSTSIGN_WORKFLOW_STATUS_CHANGED_INIT_DONE " + objects[0]);
                                JSONObject data = (JSONObject) objects[0];
                                try {
                                    if (data.has("to") && data.getString("to").equals(uid)) {
                                        sendNotificationInvalidateCacheAndUpdate(FoldersControllerSignToSign.class);
                                        sendNotificationInvalidateCacheAndUpdate(FoldersControllerSignIn.class);
                                        sendNotificationInvalidateCacheAndUpdate(FoldersControllerSignOut.class);
                                        _notify(data, ListenType.POSTSIGN_WORKFLOW_STATUS_CHANGED_INIT_DONE);
                                    }
                                } catch (JSONException e) {
                                    AppLogger.getInstance().logException(this, e);
                                }
                            })
                            .on(ListenType.POSTSIGN_WORKFLOW_STATUS_CHANGED_ENDED.toString(), objects -> {
                                AppLogger.getInstance().log(this, uid + " POSTSIGN_WORKFLOW_STATUS_CHANGED_ENDED " + objects[0]);
                                JSONObject data = (JSONObject) objects[0];
                                try {
                                    if (data.has("to") && data.getString("to").equals(uid)) {
                                        sendNotificationInvalidateCacheAndUpdate(FoldersControllerSignToSign.class);
                                        sendNotificationInvalidateCacheAndUpdate(FoldersControllerSignIn.class);
                                        sendNotificationInvalidateCacheAndUpdate(FoldersControllerSignOut.class);
                                        _notify(data, ListenType.POSTSIGN_WORKFLOW_STATUS_CHANGED_ENDED);
                                    }
                                } catch (JSONException e) {
                                    AppLogger.getInstance().logException(this, e);
                                }
                            })
                            .on(ListenType.POSTSIGN_WORKFLOW_STATUS_CHANGED_DOCUMENT_SENT.toString(), objects -> {
                                AppLogger.getInstance().log(this, uid + " POSTSIGN_WORKFLOW_STATUS_CHANGED_DOCUMENT_SENT " + objects[0]);
                                JSONObject data = (JSONObject) objects[0];
                                try {
                                    if (data.has("to") && data.getString("to").equals(uid)) {
                                        sendNotificationInvalidateCacheAndUpdate(FoldersControllerSignToSign.class);
                                        sendNotificationInvalidateCacheAndUpdate(FoldersControllerSignIn.class);
                                        sendNotificationInvalidateCacheAndUpdate(FoldersControllerSignOut.class);
                                        _notify(data, ListenType.POSTSIGN_WORKFLOW_STATUS_CHANGED_DOCUMENT_SENT);
                                    }
                                } catch (JSONException e) {
                                    AppLogger.getInstance().logException(this, e);
                                }
                            })
                            .on(ListenType.DOCUMENT_DOWNLOADED.toString(), objects -> {
                                AppLogger.getInstance().log(this, uid + " DOCUMENT_DOWNLOADED " + objects[0]);
                                JSONObject data = (JSONObject) objects[0];
                                try {
                                    if (data.has("to") && data.getString("to").equals(uid)) {
                                        // Refreshes only the outbox; DOCUMENT_SUCCESSFULLY_SENT
                                        // below does the same before its popup.
                                        sendNotificationInvalidateCacheAndUpdate(FoldersControllerOutbox.class);
                                        _notify(data, ListenType.DOCUMENT_DOWNLOADED);
                                    }
                                } catch (JSONException e) {
                                    AppLogger.getInstance().logException(this, e);
                                }
                            })
                            .on(ListenType.DOCUMENT_SUCCESSFULLY_SENT.toString(), objects -> {
                                AppLogger.getInstance().log(this, uid + " DOCUMENT_SUCCESSFULLY_SENT " + objects[0]);
                                JSONObject data = (JSONObject) objects[0];
                                try {
                                    if (data.has("to") && data.getString("to").equals(uid)) {
                                        sendNotificationInvalidateCacheAndUpdate(FoldersControllerOutbox.class);
                                        _notify(data, ListenType.DOCUMENT_SUCCESSFULLY_SENT);

                                        if (data.has("body") && data.get("body") instanceof String) {
                                            String body = data.getString("body");
                                            if (body.length() == 0){ }
                                        }
                                    }
                                } catch (JSONException e) {
                                    AppLogger.getInstance().logException(this, e);
                                }
                            })
                            .on(ListenType.DOCUMENT_TOSEND.toString(), objects -> {
                                AppLogger.getInstance().log(this, uid + " DOCUMENT_TOSEND " + objects[0]);
                                JSONObject data = (JSONObject) objects[0];
                                try {
                                    if (data.has("to") && data.getString("to").equals(uid)) {
                                        // A document to send changes both the to-send and shared
                                        // folders, matching the two toSend counter checks.
                                        sendNotificationInvalidateCacheAndUpdate(FoldersControllerToSend.class);
                                        sendNotificationInvalidateCacheAndUpdate(FoldersControllerShared.class);
                                        _notify(data, ListenType.DOCUMENT_TOSEND);
                                    }
                                } catch (JSONException e) {
                                    AppLogger.getInstance().logException(this, e);
                                }
                            })
                            .on(ListenType.DOCUMENT_CUT_DONE.toString(), objects -> {
                                AppLogger.getInstance().log(this, uid + " DOCUMENT_CUT_DONE " + objects[0]);
                                JSONObject data = (JSONObject) objects[0];
                                try {
                                    if (data.has("to") && data.getString("to").equals(uid)) {
                                        // Cut completion refreshes both the outbox and the inbox.
                                        sendNotificationInvalidateCacheAndUpdate(FoldersControllerOutbox.class);
                                        sendNotificationInvalidateCacheAndUpdate(FoldersControllerInbox.class);
                                        _notify(data, ListenType.DOCUMENT_CUT_DONE);
                                    }
                                } catch (JSONException e) {
                                    AppLogger.getInstance().logException(this, e);
                                }
                            })
                            .on(ListenType.COMPANY_RIGHT_TO_SEND_CHANGED.toString(), (pArgs) -> {
                                // No "to" check here: any connector receiving this event deletes
                                // its agent's stored company and asks the application to restart.
                                DataPeer.getInstance().delete(agent.getCompany());
                                Facade.getInstance().sendNotification(new Notification(Notify.RESTART_APPLICATION));
                            })
                            .on(ListenType.PARTNER_MUST_BE_REFRESH.toString(), (pArgs) -> PtFactory.getInstance(agent).refresh())
                            .on(ListenType.DISCONNECT.toString(), (pArgs) -> {
                                // Deletes only this connector's agent before restarting, whereas
                                // DISCONNECTION below deletes every agent known to AgentPeer.
                                agent.delete();
                                Facade.getInstance().restart();
                            })
                            .on(ListenType.RESTART.toString(), (pArgs) -> Facade.getInstance().restart())
                            .on(ListenType.DISCONNECTION.toString(), (pArgs) -> {
                                // Deletes all stored agents, not just this one, then restarts the
                                // application.
                                Set<Agent> listAgents = AgentPeer.getInstance().getList();
                                listAgents.forEach(Agent::delete);
                                Facade.getInstance().restart();
                            })
                            .on(ListenType.UPDATE.toString(), (pArgs) -> {
                                try {
                                    // Any failure of the update is caught and only its message is
                                    // logged, so it never propagates out of the handler.
                                    CheckUpdaterApplication.getInstance().updateNow();
                                } catch (Throwable e) {
                                    AppLogger.getInstance().log(this, "Forcer une mise à jour " + e.getMessage());
                                }
                            })

                            .on(Socket.EVENT_DISCONNECT, objects -> {
                                // Clearing the flag makes the next authentIfNecessary reinstall
                                // handlers and re-send AUTHENT after the socket reconnects.
                                authenticated = false;
                                AppLogger.getInstance().log(this, uid + " EVENT_DISCONNECT " + objects[0]);
                            });


                    try {
                        // uid joins login, company id and agent status with dashes. For example,
                        // login "demo", company 42 and status 1 give "demo-42-1".
                        uid = agent.getProfile().getLogin().concat("-")
                                .concat(String.valueOf(agent.getCompany().getId())
                                        .concat("-"))
                                .concat(String.valueOf(agent.getStatus()));
                        AppLogger.getInstance().log(this, "CONNECT agent " + uid);

                        // The AUTHENT payload carries the uid, the web-service address with every
                        // "/api" removed, and the CYBBLE_HOST setting, which is empty when unset.
                        JSONObject configuration = new JSONObject();
                        configuration.put("uid", uid);
                        configuration.put("edmHost", Settings.getInstance().getWS().replace("/api", ""));
                        configuration.put("cybbleHost", Settings.getInstance().getString("CYBBLE_HOST", ""));


                        // Emitted only after all handlers are installed, so a connection status
                        // sent in reply already has its listener.
                        socket.emit(EmitType.AUTHENT.toString(), configuration);

                    } catch (JSONException ignored) {
                    }

                } catch (Throwable pException) {
                    // Failures are logged, and authenticated keeps the value set above.
                    AppLogger.getInstance().logThrowable(this, pException);
                }
            }

        }

    }

    /**
     * Invalidate the cache of the given folder controller
     * and schedule a counters request
     *
     * @param pClass Class folder controller
     */
    private void sendNotificationInvalidateCacheAndUpdate(Class pClass) {
        //On invalide le cache
        Facade.getInstance().sendNotification(new Notification(Notify.FOLDER_INVALIDE_CACHE_AND_UPDATE), pClass);

        //On demande à connaitre les counters.
        Facade.getInstance().scheduleDelayableOnSameThread(hashCode(), pClass.getName(),
                () -> Facade.getInstance().sendNotification(new Notification(Notify.NODE_NOTIFICATION_SEND_FOR_COUNTERS))
                , 9);
    }

    /**
     * Handle notifications
     *
     * @param pNotification INotification
     */
    @Override
    public void handleNotification(INotification pNotification) {

        // Dispatches the names listed by setListNotificationInterests; any other name falls
        // through the switch untouched.
        switch (pNotification.getName()) {

            // Reached both from outside and from the requests scheduled by
            // sendNotificationInvalidateCacheAndUpdate. It ensures the socket is connected and
            // authenticated, then schedules the getCounters emit 6 units later on a new thread
            // under the key GET_COUNTERS. Any counters event the server sends is processed by the
            // listener installed in authentIfNecessary.
            case NODE_NOTIFICATION_SEND_FOR_COUNTERS: {
                authentIfNecessary();
                Facade.getInstance().scheduleDelayableOnNewThread(hashCode(), "GET_COUNTERS", () -> {
                    // The socket is checked again when the task runs, because disconnect may have
                    // cleared it in the meantime.
                    if (socket != null && socket.connected()) {
                        socket.emit(EmitType.COUNTERS.toString());
                    } else {
                        AppLogger.getInstance().log(this, "socket null || socket disconnected");
                    }
                }, 6);
                break;
            }

            // Completed deletes and downloads become a counters request, which comes back into the
            // case above.
            case DELETE_DOCUMENT_COMPLETE:
            case DOWNLOAD_DOCUMENT_COMPLETE:
                Facade.getInstance().sendNotification(new Notification(Notify.NODE_NOTIFICATION_SEND_FOR_COUNTERS));
                break;

            // Registering an agent triggers connection and authentication without requesting
            // counters.
            case REGISTER_AGENT_CYBBLE: {
                authentIfNecessary();
                break;
            }

            // Closes the socket, stops observing and drops the map entry, so a later getInstance
            // for this agent builds a fresh connector.
            case UNREGISTER_AGENT_CYBBLE:
                disconnect();
                unregister();
                if (agent != null)
                    INSTANCE_MAP.remove(agent.serialize());
                break;

            case TIMER_APPLICATION:
                if (agent != null && pNotification.getBody() != null) {

                    //Fermer la connexion et liberer la ressource
                    long timer = (long) pNotification.getBody();
                    if (timer % 7200 == 0) {        //fermer connexion
                        AppLogger.getInstance().log(this, "DISCONNECT SEQUENCE");
                        disconnect();
                    } else if (timer % 60 == 0) {  //vérifier si on doit se connecter
                        Facade.getInstance().sendNotification(new Notification(Notify.NODE_NOTIFICATION_SEND_FOR_COUNTERS));
                    }

                }
                break;
        }

    }

    /**
     * Disconnect Socket
     */
    private void disconnect() {
        // Removing listeners first means the EVENT_DISCONNECT handler does not run for this
        // deliberate close.
        if (socket != null) {
            socket.off();
            socket.disconnect();
            socket.close();
        }

        authenticated = false;
        // Dropping the reference makes the next connectIfNecessary build a new socket with fresh
        // options instead of reconnecting this one.
        socket = null;
    }

    /**
     * Register notifications of interest
     */
    @Override
    public void setListNotificationInterests() {
        // With no agent the interest list stays empty. Otherwise six names are added, and addAll
        // ignores any already present.
        if (agent != null) {
            listNotification.addAll(new HashSet<>(Arrays.asList(Notify.NODE_NOTIFICATION_SEND_FOR_COUNTERS,
                    Notify.DOWNLOAD_DOCUMENT_COMPLETE, Notify.REGISTER_AGENT_CYBBLE, Notify.UNREGISTER_AGENT_CYBBLE,
                    Notify.DELETE_DOCUMENT_COMPLETE, Notify.TIMER_APPLICATION)));
        }
    }

    /**
     * Is connected ?
     *
     * @return {boolean}
     */
    @Override
    public boolean isUp() {
        // Example: with updatedAt at t, a call at t+3000 gives 3000 and returns true at once,
        // while a call at t+6000 checks the socket. Right after construction or reset, countdown
        // is negative, which also returns true.
        long countdown = new Date().getTime() - updatedAt;
        if (countdown < pingDelay)
            return true;

        // May build or reopen the socket, but socket.io's connect does not block, so a socket just
        // opened can still read as disconnected here.
        connectIfNecessary();

        // Only a connected socket refreshes updatedAt, which starts a new 5000 ms window of
        // unchecked true answers.
        boolean isUp = (socket != null && socket.connected());
        if (isUp)
            setUpdated();
        return isUp;

    }

    @Override
    public void setUpdated() {
        // Marks the connection as confirmed now; isUp calls this after a successful check.
        updatedAt = new Date().getTime();
    }

    /**
     * Reset delay for updated
     */
    @Override
    public void reset() {
        // Pushes the check 15000 ms ahead and closes the socket, so isUp answers true for about 20
        // s. The first real check after that rebuilds the socket.
        updatedAt = new Date().getTime() + 15000;
        disconnect();
    }

    /**
     * Listen Node
     */
    public enum ListenType {
        /**
         * Each constant's string is the event name passed to socket.on, so it must match what the
         * server emits; the constant names are used only in code.
         */
        CONNECTION_STATUS("connection status"),

        COUNTERS("counters"),
        DOCUMENT_RECEIVED("documentReceived"),
        DOCUMENT_DOWNLOADED("documentDownloaded"),
        DOCUMENT_SUCCESSFULLY_SENT("documentSuccessfullySent"),
        DOCUMENT_TOSEND("documentToSend"),
        DOCUMENT_CUT_DONE("documentCutDone"),

        /**
         * Constant and wire names differ here: NEW_COMPANY_SHARED_CREATED listens for
         * "newCompanySameGroup" and NEW_USER_SHARED_CREATED for "newUser".
         */
        NEW_COMPANY_SHARED_CREATED("newCompanySameGroup"),
        NEW_USER_SHARED_CREATED("newUser"),

        NEW_POST_SIGN_DOCUMENT_TO_SIGN("newPostSignDocumentToSign"),

        POSTSIGN_WORKFLOW_STATUS_CHANGED("workflowStatusChange"),
        POSTSIGN_WORKFLOW_STATUS_CHANGED_INIT("workflowStatusChange_INIT"),
        POSTSIGN_WORKFLOW_STATUS_CHANGED_INIT_DONE("workflowStatusChange_INIT_DONE"),
        POSTSIGN_WORKFLOW_STATUS_CHANGED_ENDED("workflowStatusChange_ENDED"),
        POSTSIGN_WORKFLOW_STATUS_CHANGED_DOCUMENT_SENT("workflowStatusChange_DOCUMENT_SENT"),

        DISCONNECT("disconnectAgent"),
        COMPANY_RIGHT_TO_SEND_CHANGED("companyRightToSendChanged"),
        PARTNER_MUST_BE_REFRESH("partnerMustBeFresh"),
        UPDATE("update"),
        RESTART("restart"),
        DISCONNECTION("disconnection");

        private final String name;

        ListenType(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            // Returns the wire name, which is why handlers register with ListenType.X.toString().
            return this.name;
        }
    }

    /**
     * Emit Node
     */
    public enum EmitType {
        /**
         * Event names sent with emit: AUTHENT carries the configuration object, and COUNTERS is
         * sent with no payload.
         */
        AUTHENT("authent"),
        COUNTERS("getCounters");

        private final String name;

        EmitType(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return this.name;
        }
    }

    /**
     * Notify UI
     *
     * @param pData     JSONObject
     * @param pListType ListType
     * @throws JSONException error
     */
    private void _notify(JSONObject pData, ListenType pListType) throws JSONException {
        // Title and body must both be present and be strings. A missing field or a non-string
        // value, such as a number, skips the popup without throwing.
        if (pData.has("title") && pData.get("title") instanceof String && pData.has("body") && pData.get("body") instanceof String) {
            String title = pData.getString("title");
            String body = pData.getString("body");

            // Empty strings also suppress the popup.
            if (title.length() > 0 && body.length() > 0) {

                // With several agents stored, the agent's profile is appended in parentheses, so
                // popups from different agents differ in their title.
                if (AgentPeer.getInstance().count() > 1) {
                    title = title.concat(" (" + agent.getProfile().toString() + ")");
                }


                UINotification uiNotification = new UINotification(UINotificationLevel.INFO, title, body, pListType.toString(), true, agent);
                // Scheduled 2 units later under a key made of this connector's hashCode and the
                // event name, giving each event type its own key per connector.
                Facade.getInstance().scheduleDelayableOnSameThread(hashCode(), "NODE_JS_NOTIFY " + pListType.toString(), () -> {
                    Facade.getInstance().sendNotification(new Notification(Notify.SYSTRAY_NOTIFICATION, uiNotification));
                }, 2);
            }

        }

    }

}
