/*
 * Keeps one partner cache per agent, keyed by identifier in first-insertion order, and drives the
 * web-service calls that load, batch-save and delete partners. populate schedules a GET on a new
 * thread, but while a save is pending it only schedules a pagination-changed broadcast. save
 * queues partners for one batched POST, and delete drops the partner locally before sending a
 * DELETE. Responses come back through handleNotification, which empties the cache on every success
 * or failure. It then either rebuilds the cache from a load response or broadcasts pagination
 * changes, telling responses apart by comparing their route with the stored route objects.
 */
package com.ralsabex.models.factories;

import com.ralsabex.core.AppLogger;
import com.ralsabex.core.Facade;
import com.ralsabex.core.I18n;
import com.ralsabex.core.Notification;
import com.ralsabex.core.Notify;
import com.ralsabex.core.exception.RoutingException;
import com.ralsabex.core.uinotification.UINotification;
import com.ralsabex.core.uinotification.UINotificationLevel;
import com.ralsabex.core.webservice.WebServiceFactory;
import com.ralsabex.core.webservice.abstracts.Route;
import com.ralsabex.core.webservice.common.JsonParser;
import com.ralsabex.core.webservice.common.Routing;
import com.ralsabex.core.webservice.common.WebServiceResponse;
import com.ralsabex.interfaces.IIdentifier;
import com.ralsabex.interfaces.INotifiable;
import com.ralsabex.interfaces.INotification;
import com.ralsabex.models.Agent;
import com.ralsabex.models.Pt;
import com.ralsabex.models.factories.identifiers.IdentifierFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PtFactory implements INotifiable {

    /**
     * One factory per agent, found through the agent's equals and hashCode; nothing here ever
     * removes an entry, so an agent keeps its factory even after onDestroy.
     */
    private static final HashMap<Agent, PtFactory> instances = new HashMap<>();
    private final HashSet<Notify> listNotification = new HashSet<>();
    private final Agent agent;
    /**
     * A LinkedHashMap, so the collection that getSortedPtList returns follows the order in which
     * partners were first created.
     */
    private Map<IIdentifier, Pt> pts = new LinkedHashMap<>();

    /**
     * The last route built for each kind of request; handleNotification compares a response's
     * route with these by identity to tell a load from a save or a delete.
     */
    private Route savePtRoute, deletePtRoute, getPtRoute;
    /**
     * Partners waiting for the next batch save; it is filled by save and drained by the scheduled
     * task, both while holding this factory's monitor.
     */
    private ArrayList<Pt> ptsToSave = new ArrayList<>();

    /**
     * Set by save and reset when the batch task ends; while it is true, populate does not load.
     */
    private boolean saveInProgress = false;

    private PtFactory(Agent _agent) {
        agent = _agent;
        register();
    }

    /**
     * Creates the factory lazily, so repeated calls with equal agents return the same instance.
     */
    public static PtFactory getInstance(Agent _agent) {
        if (instances.containsKey(_agent)) {
            return instances.get(_agent);
        } else {
            instances.put(_agent, new PtFactory(_agent));
        }
        return instances.get(_agent);
    }

    public Agent getAgent() {
        return agent;
    }

    /**
     * Returns the cached partner for an equal identifier, or creates and stores one. Whenever
     * pageNumber is non-null, the partner's page is overwritten in both branches, so a reload
     * moves an existing partner to the page it was just seen on.
     */
    public Pt getPt(IIdentifier _identifier, Integer pageNumber) {
        if (!exist(_identifier)) {
            pts.putIfAbsent(_identifier, new Pt(this, _identifier));
            Pt _pt = pts.get(_identifier);
            if (pageNumber != null) _pt.setPage(pageNumber);
            return _pt;
        } else {
            for (IIdentifier identifier : pts.keySet()) {
                if (_identifier.equals(identifier)) {
                    Pt _pt = pts.get(_identifier);
                    if (_pt != null && pageNumber != null) _pt.setPage(pageNumber);
                    return _pt;
                }
            }
        }
        return null;
    }

    /**
     * Linear scan over the keys using the argument's equals; an empty cache returns false.
     */
    public boolean exist(IIdentifier _identifier) {
        for (IIdentifier identifier : pts.keySet()) {
            if (_identifier.equals(identifier)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes every entry whose value equals the partner, so a partner stored under several keys
     * disappears from all of them.
     */
    private void removePt(Pt _pt) {
        pts.entrySet().removeIf(_entry -> _pt.equals(_entry.getValue()));
    }

    /**
     * Clears each partner's exclude flag, reports and drops partners that still have no id, and
     * returns the map's live values view, in insertion order and without any sorting.
     */
    private Collection<Pt> getSortedPtList() {
        // Iterate over a copy: partners without id are removed from the map inside the loop
        for (Pt _pt : new ArrayList<>(pts.values())) {
            _pt.setExclude(false);

            // A partner without an id is reported to the user as not added and leaves the cache
            // instead of being shown.
            if (_pt.getId() == null) {
                      _pt.setProcessing(true);
                String message;

                // The message names the partner by identifier and emails when both exist,
                // otherwise by whichever one exists, and falls back to a generic text.
                if (_pt.getIdentifier() != null && _pt.getEmailsList() != null) {
                    message = I18n.getInstance().getString("Le partenaire %s, %s n'a pas pu être rajouté", _pt.getIdentifier().getValue(), _pt.getEmailAsConcatString());
                } else if (_pt.getIdentifier() != null) {
                    message = I18n.getInstance().getString("Le partenaire  %s n'a pas pu être rajouté", _pt.getIdentifier().getValue());
                } else if (_pt.getEmailsList() != null) {
                    message = I18n.getInstance().getString("Le partenaire  %s n'a pas pu être rajouté", _pt.getEmailAsConcatString());
                }else {
                    message = I18n.getInstance().getString("Le partenaire n'a pas pu être rajouté");
                }

                Facade.getInstance().sendNotification(
                        new Notification(
                                Notify.SYSTRAY_NOTIFICATION,
                                new UINotification(
                                        UINotificationLevel.INFO,
                                        I18n.getInstance().getString("Ajout d'un partenaire"),
                                        message
                                )
                        )
                );

                removePt(_pt);
                // Sent once for each partner dropped.
                Facade.getInstance().sendNotification(new Notification(Notify.PAGINATION_PTS_CHANGED));
                continue;
            }
            _pt.setProcessing(false);
        }
            return pts.values();
    }

    /**
     * Groups partners whose identifiers share a VAT identifier. The first partner seen for a key
     * is remembered, and any later one adds both itself and that first partner to the key's set.
     * For example, A, B and C with one key give {A, B, C}. Keys with a single partner never appear
     * in the result.
     */
    public HashMap<IIdentifier, HashSet<Pt>> getTvaCollisionsList() {
        HashMap<IIdentifier, Pt> identifiers = new HashMap<>();
        HashMap<IIdentifier, HashSet<Pt>> list = new HashMap<>();
        for (Pt _pt : getSortedPtList()) {
            if (identifiers.containsKey(_pt.getIdentifier().getTvaIdentifier())) {
                if (!list.containsKey(_pt.getIdentifier().getTvaIdentifier())) {
                    HashSet<Pt> hashSetPt = new HashSet<>();
                    list.put(_pt.getIdentifier().getTvaIdentifier(), hashSetPt);
                }
                HashSet<Pt> hashSetPt = list.get(_pt.getIdentifier().getTvaIdentifier());
                hashSetPt.add(_pt);
                hashSetPt.add(identifiers.get(_pt.getIdentifier().getTvaIdentifier()));
            } else {
                identifiers.put(_pt.getIdentifier().getTvaIdentifier(), _pt);
            }
        }
        identifiers.clear();
        return list;
    }

    /**
     * While no save is pending, this optionally shows the loader and schedules the GET with delay
     * 0 under the name "POPULATE". While a save is pending, it schedules, with delay 1, a task
     * that only broadcasts pagination-changed instead of loading. The data map goes to the route
     * builder as given.
     */
    public synchronized void populate(boolean displayLoader, HashMap<String, Object> data) {
        if (!saveInProgress) {
            if (displayLoader) {
                Facade.getInstance().sendNotification(new Notification(Notify.PTS_IN_LOADING));
            }
            Facade.getInstance().scheduleDelayableOnNewThread(hashCode(), "POPULATE", () -> {
                AppLogger.getInstance().log(this, "FINAL CALL GETTER");
                try {
                    // Assigned before the request is sent so that the success handler can
                    // recognise this route as a load.
                    getPtRoute = Routing.getRoute("MY_PARTNERS", agent, data);
                    WebServiceFactory.getInstance().getWebService(this, getPtRoute).send("get", "SYNC");
                } catch (RoutingException e) {
                    AppLogger.getInstance().logException(this, e);
                }
            }, 0);
        } else {
            Facade.getInstance().scheduleDelayableOnSameThread(hashCode(), "DO_POPULATE", () -> {
                        AppLogger.getInstance().log(this, "WAIT FOR SAVE");
                        Facade.getInstance().sendNotification(new Notification(Notify.PAGINATION_PTS_CHANGED));
                    },
                    1
            );
        }
    }

    /**
     * Marks the partner as processing and queues it, then schedules the batch task after
     * _duration. Whatever sits in the queue when the task runs is sent together.
     */
    public synchronized void save(Pt _pt, int _duration) {
        _pt.setProcessing(true);
        ptsToSave.add(_pt);
        saveInProgress = true;
        Facade.getInstance().scheduleDelayableOnNewThread(hashCode(), "DO_SAVE_PTS", () -> {
                    ArrayList<Pt> batch;
                    // The copy and the clear happen under the monitor, so a partner queued by a
                    // concurrent save is neither lost nor sent twice.
                    synchronized (this) {
                        batch = new ArrayList<>(ptsToSave);
                        ptsToSave.clear();
                    }
                    try {
                        JSONObject ptsObject = new JSONObject();
                        JSONArray ptArray = new JSONArray();
                        for (Pt pt : batch) {
                            ptArray.put(pt.toJson());
                        }
                        // An empty batch sends nothing, for example when an earlier run has
                        // already drained the queue.
                        if (ptArray.length() > 0) {
                            // The request body has the shape {"partners": [...]}, with one element
                            // from toJson for each queued partner.
                            ptsObject.put("partners",ptArray);

                            HashMap<String, Object> params = new HashMap<>();
                            params.put("body", ptsObject);

                            savePtRoute = Routing.getRoute("MY_PARTNERS", agent, params);
                            Facade.getInstance().sendNotification(new Notification(Notify.PTS_SAVE_IN_PROGRESS));
                            WebServiceFactory.getInstance().getWebService(this, savePtRoute).send("post_body", "SYNC");
                        }
                    } catch (JSONException | RoutingException e) {
                        AppLogger.getInstance().logException(this, e);
                    } finally {
                        for (Pt pt : batch) {
                            pt.setProcessing(false);
                        }
                        saveInProgress = false;
                    }
                },
                _duration
        );
    }

    /**
     * The partner leaves the cache before the request is sent. Its processing flag is reset only
     * when the route cannot be built.
     */
    public void delete(Pt _pt) {
        _pt.setProcessing(true);
        removePt(_pt);
        try {
            HashMap<String, Object> params = new HashMap<>();
            params.put("id", _pt.getId());

            deletePtRoute = Routing.getRoute("PARTNER_DELETE", agent, params);
            WebServiceFactory.getInstance().getWebService(this, deletePtRoute).send("delete", "SYNC");
        } catch (RoutingException e) {
            _pt.setProcessing(false);
            AppLogger.getInstance().logException(this, e);
        }
    }

    /**
     * Reads "page" (default 1) and builds an identifier from each entry's "precision" string, then
     * creates or hydrates that partner on the page. Entries with no precision or no valid
     * identifier are skipped. The total comes from "total", otherwise from the entry count. For
     * example, page 2 with three entries and no total gives total 3 and page 2. Without "data", it
     * publishes total 0 and page 1.
     */
    private void onPtsLoaded(JsonParser _data) {
        int totalPt = 0, actualPage = 1;

        if (_data.getJsonParserArray("data") != null) {
            if (_data.getInt("page") != null) {
                actualPage = _data.getInt("page");
            }
            for (JsonParser data : _data.getJsonParserArray("data")) {
                if (data.getString("precision") != null) {
                    IIdentifier identifier = IdentifierFactory.getIdentifierFromString(data.getString("precision"));
                    if (identifier != null) {
                        getPt(identifier, actualPage).hydrate(data);
                    }
                }
            }

            if (_data.getInt("total") != null) {
                totalPt = _data.getInt("total");
            } else if (_data.getJsonParserArray("data") != null) {
                totalPt = _data.getJsonParserArray("data").size();
            }
        }
        // The notification body is positional: the partner collection, then the total, then the
        // page.
        Object[] data = {getSortedPtList(), totalPt, actualPage};
        Facade.getInstance().sendNotification(
                new Notification(
                        Notify.PTS_LOADED,
                        data
                )
        );
    }

    /**
     * Empties the cache and broadcasts pagination-changed.
     */
    public void refresh() {
        pts.clear();
        Facade.getInstance().sendNotification(new Notification(Notify.PAGINATION_PTS_CHANGED));
    }

    @Override
    public void handleNotification(INotification _note) {
        switch (_note.getName()) {
            case WS_SUCCESS:
                // The cache is emptied before the route is checked, so a load response rebuilds it
                // from scratch and any other success leaves it empty.
                pts.clear();
                WebServiceResponse webServiceResponse = (WebServiceResponse) _note.getBody();
                if (webServiceResponse.getWebService().getRoute() == getPtRoute) {
                    onPtsLoaded(webServiceResponse.getJsonParser());
                } else if (webServiceResponse.getWebService().getRoute() != deletePtRoute) {
                    Facade.getInstance().sendNotification(new Notification(Notify.PAGINATION_PTS_CHANGED));
                    Facade.getInstance().sendNotification(new Notification(Notify.PTS_SAVED, webServiceResponse.getJsonParser()));
                } else {
                    Facade.getInstance().sendNotification(new Notification(Notify.PAGINATION_PTS_CHANGED));
                }
                break;

            case WS_FAIL:
                pts.clear();
                Facade.getInstance().sendNotification(new Notification(Notify.PAGINATION_PTS_CHANGED));
                break;
        }
    }

    @Override
    public void setListNotificationInterests() {
        // Subscribes only to web-service success and failure.
        listNotification.addAll(new HashSet<>(Arrays.asList(
                Notify.WS_SUCCESS,
                Notify.WS_FAIL
        )));
    }

    @Override
    public HashSet<Notify> getListNotificationInterests() {
        return listNotification;
    }

    /**
     * Empties the partner cache and the save queue; the factory stays in the per-agent map.
     */
    public void onDestroy() {
        pts.clear();
        ptsToSave.clear();
    }
}
