/*
 * Keeps one component factory per TableView and hands out reusable cell components, so table rows
 * get back the same node for the same id instead of a new one on each refresh. Most component
 * types are cached per id in their own map, and each map holds weak references so an unused
 * component can be collected and rebuilt later. CellText is the exception: every request builds a
 * new one and records it in a weak set. On a CHANGE_VIEW notification the manager unsubscribes,
 * purges every live component it tracked and resets the static table-to-manager map.
 */
package com.ralsabex.controllers.components.tableView.cellComponents;

import com.ralsabex.core.Facade;
import com.ralsabex.core.Notify;
import com.ralsabex.interfaces.INotification;
import com.ralsabex.interfaces.IObserver;
import com.ralsabex.interfaces.ITableViewComponent;
import com.ralsabex.interfaces.ITableViewComponentMultiple;
import com.ralsabex.interfaces.ITableViewComponentSingle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;

import javafx.scene.control.TableView;

public class TableViewComponentsManager implements IObserver {

    /**
     * One manager per TableView; CHANGE_VIEW replaces this whole map, dropping the managers of
     * every table, not only the one handling the notification.
     */
    private static HashMap<TableView, TableViewComponentsManager> INSTANCES = new HashMap<>();
    /**
     * Names of the notifications this observer asks for; setListNotificationInterests fills it
     * with CHANGE_VIEW only.
     */
    private final HashSet<Notify> listNotification = new HashSet<>();
    /**
     * Per-type caches keyed by id; weak values let a component with no other strong reference be
     * collected, after which the next request for that id builds a new one.
     */
    private HashMap<Integer, WeakReference<ITableViewComponentSingle>> cellReceptInstances = new HashMap<>();
    private HashMap<Integer, WeakReference<ITableViewComponentSingle>> thumbDocumentActionsInstances = new HashMap<>();
    private HashMap<Integer, WeakReference<ITableViewComponentSingle>> cellNameInstances = new HashMap<>();
    private HashMap<Integer, WeakReference<ITableViewComponentSingle>> cellPtStatusInstances = new HashMap<>();
    private HashMap<Integer, WeakReference<ITableViewComponentSingle>> cellPtRemoveInstances = new HashMap<>();
    private HashMap<Integer, WeakReference<ITableViewComponentSingle>> cellPtSiretAndTVAInstances = new HashMap<>();
    private HashMap<Integer, WeakReference<ITableViewComponentSingle>> cellPtNameAndAddressInstances = new HashMap<>();
    private HashMap<Integer, WeakReference<ITableViewComponentSingle>> cellPtDiffusionInstances = new HashMap<>();
    private HashMap<Integer, WeakReference<ITableViewComponentSingle>> cellPtNameExpandableInstances = new HashMap<>();
    private HashMap<Integer, WeakReference<ITableViewComponentSingle>> cellPtAddressInstances = new HashMap<>();
    /**
     * CellText instances are not looked up by id; they are tracked here only so they can be purged
     * on a view change.
     */
    private HashSet<WeakReference<ITableViewComponentMultiple>> cellTextInstances = new HashSet<>();


    /**
     * Groups the ten per-id caches for the purge loop; field initialisers run in textual order, so
     * the maps above must stay declared first or null entries would be added here.
     */
    private ArrayList<HashMap<Integer, WeakReference<ITableViewComponentSingle>>> singleInstances = new ArrayList<HashMap<Integer, WeakReference<ITableViewComponentSingle>>>() {{
        add(cellReceptInstances);
        add(thumbDocumentActionsInstances);
        add(cellNameInstances);
        add(cellPtStatusInstances);
        add(cellPtRemoveInstances);
        add(cellPtSiretAndTVAInstances);
        add(cellPtNameAndAddressInstances);
        add(cellPtDiffusionInstances);
        add(cellPtNameExpandableInstances);
        add(cellPtAddressInstances);
    }};

    /**
     * Same grouping for the multiple-instance sets, currently holding only the CellText set.
     */
    private ArrayList<HashSet<WeakReference<ITableViewComponentMultiple>>> multiInstances = new ArrayList<HashSet<WeakReference<ITableViewComponentMultiple>>>() {{
        add(cellTextInstances);
    }};


    private TableViewComponentsManager() {
        // Subscribes at construction; the CHANGE_VIEW handler undoes this with delObservateur.
        this.register();
    }

    /**
     * A table seen for the first time gets a new manager, and after a CHANGE_VIEW reset the same
     * table gets a new one again.
     */
    public static TableViewComponentsManager getInstance(final TableView tableView) {
        if (INSTANCES.containsKey(tableView)) {
            return INSTANCES.get(tableView);
        } else {
            INSTANCES.put(tableView, new TableViewComponentsManager());
            return INSTANCES.get(tableView);
        }
    }

    <T> ITableViewComponent getTableViewComponent(Class<T> _class, final Integer id) {
        // For a single-instance type the id selects the cached object: a new one is built when the
        // id is absent or its reference was cleared, so two requests for CellName with id 3 return
        // the same object while it is still strongly held somewhere. A null id is an ordinary
        // HashMap key.
        if (ITableViewComponentSingle.class.isAssignableFrom(_class)) {
            if (_class == CellName.class) {
                if (!cellNameInstances.containsKey(id) || cellNameInstances.get(id).get() == null) {
                    cellNameInstances.put(id, new WeakReference<>(new CellName()));
                }
                return cellNameInstances.get(id).get();
            } else if (_class == ThumbDocumentActions.class) {
                if (!thumbDocumentActionsInstances.containsKey(id) || thumbDocumentActionsInstances.get(id).get() == null) {
                    thumbDocumentActionsInstances.put(id, new WeakReference<>(new ThumbDocumentActions()));
                }
                return thumbDocumentActionsInstances.get(id).get();
            } else if (_class == CellRecept.class) {
                if (!cellReceptInstances.containsKey(id) || cellReceptInstances.get(id).get() == null) {
                    cellReceptInstances.put(id, new WeakReference<>(new CellRecept()));
                }
                return cellReceptInstances.get(id).get();
            } else if (_class == CellPtStatus.class) {
                if (!cellPtStatusInstances.containsKey(id) || cellPtStatusInstances.get(id).get() == null) {
                    cellPtStatusInstances.put(id, new WeakReference<>(new CellPtStatus()));
                }
                return cellPtStatusInstances.get(id).get();
            } else if (_class == CellPtRemove.class) {
                if (!cellPtRemoveInstances.containsKey(id) || cellPtRemoveInstances.get(id).get() == null) {
                    cellPtRemoveInstances.put(id, new WeakReference<>(new CellPtRemove()));
                }
                return cellPtRemoveInstances.get(id).get();
            } else if (_class == CellPtNameAndAddress.class) {
                if (!cellPtNameAndAddressInstances.containsKey(id) || cellPtNameAndAddressInstances.get(id).get() == null) {
                    cellPtNameAndAddressInstances.put(id, new WeakReference<>(new CellPtNameAndAddress()));
                }
                return cellPtNameAndAddressInstances.get(id).get();
            } else if (_class == CellPtSiretAndTVA.class) {
                if (!cellPtSiretAndTVAInstances.containsKey(id) || cellPtSiretAndTVAInstances.get(id).get() == null) {
                    cellPtSiretAndTVAInstances.put(id, new WeakReference<>(new CellPtSiretAndTVA()));
                }
                return cellPtSiretAndTVAInstances.get(id).get();
            } else if (_class == CellPtDiffusion.class) {
                if (!cellPtDiffusionInstances.containsKey(id) || cellPtDiffusionInstances.get(id).get() == null) {
                    cellPtDiffusionInstances.put(id, new WeakReference<>(new CellPtDiffusion()));
                }
                return cellPtDiffusionInstances.get(id).get();
            } else if (_class == CellPtNameExpandable.class) {
                if (!cellPtNameExpandableInstances.containsKey(id) || cellPtNameExpandableInstances.get(id).get() == null) {
                    cellPtNameExpandableInstances.put(id, new WeakReference<>(new CellPtNameExpandable()));
                }
                return cellPtNameExpandableInstances.get(id).get();
            } else if (_class == CellPtAddress.class) {
                if (!cellPtAddressInstances.containsKey(id) || cellPtAddressInstances.get(id).get() == null) {
                    cellPtAddressInstances.put(id, new WeakReference<>(new CellPtAddress()));
                }
                return cellPtAddressInstances.get(id).get();
            }
        } else if (_class == CellText.class) {
            // Always builds a new cell; the set keeps only a weak reference to it.
            WeakReference<ITableViewComponentMultiple> cellText =  new WeakReference<>(new CellText());
            this.cellTextInstances.add(cellText);
            return cellText.get();
        }

        // Returned for any class without a branch, including a single-instance type not handled
        // above.
        return null;
    }

    @Override
    public void setListNotificationInterests() {
        this.listNotification.addAll(new HashSet<>(Collections.singletonList(Notify.CHANGE_VIEW)));
    }

    @Override
    public void handleNotification(INotification note) {
        switch (note.getName()) {
            case CHANGE_VIEW: {
                // Unsubscribing first means this manager receives no further notifications after
                // this teardown.
                Facade.getInstance().delObservateur(this);

                if (singleInstances != null) {

                    for (HashMap<Integer, WeakReference<ITableViewComponentSingle>> hashMap : singleInstances) {

                        for (WeakReference<ITableViewComponentSingle> weakReference : hashMap.values()) {
                            ITableViewComponent component = weakReference.get();
                            // Skips components already collected and those already marked
                            // garbaged, so none is purged twice through this path.
                            if (component != null && !component.isGarbaged()) {
                                component.purge();
                            }
                        }

                        // Clears each cache after its purge so no stale reference survives the
                        // view change.
                        hashMap.clear();
                    }

                    singleInstances.clear();
                    // Nulling the list makes any later pass skip this block.
                    singleInstances = null;
                }

                if (multiInstances != null) {

                    for (HashSet<WeakReference<ITableViewComponentMultiple>> hashSet : multiInstances) {

                        for (WeakReference<ITableViewComponentMultiple> weakReference : hashSet) {
                            ITableViewComponent component = weakReference.get();
                            if (component != null && !component.isGarbaged()) {
                                component.purge();
                            }
                        }

                        hashSet.clear();
                    }

                    multiInstances.clear();
                    multiInstances = null;
                }

                // Dropping the map also drops this manager; the next getInstance for any table
                // builds a fresh one.
                TableViewComponentsManager.INSTANCES = new HashMap<>();


                break;
            }
        }

    }

    @Override
    public HashSet<Notify> getListNotificationInterests() {
        // Returns the live set, not a copy.
        return this.listNotification;
    }
}
