/*
 * Keeps one agent's in-memory folder tree in step with the server and reacts to folder events from
 * the application's notification bus. Folders live in a map keyed by the integer that ends each
 * folder's path, and only getFolder and its special-folder variants add to it, reusing an entry
 * unless it has been garbaged. Each request is sent through the web service factory and its Route
 * is stored in one of six pending maps; handleNotification matches each WS_SUCCESS or WS_FAIL to
 * the map holding that route, applies the result and removes the entry. Refreshes go through
 * update, on a single executor thread, which rebuilds children from a folder's cached list or,
 * lacking it, fetches them with doUpdate, after which buildChildren reconciles the tree with the
 * server list. A root must be set before special folders or a search are used, because their paths
 * are built under the root's path.
 */
package com.ralsabex.models.tree.common;

import com.ralsabex.core.AppLogger;
import com.ralsabex.core.ApplicationInstanceManager;
import com.ralsabex.core.Facade;
import com.ralsabex.core.I18n;
import com.ralsabex.core.Notification;
import com.ralsabex.core.Notify;
import com.ralsabex.core.Observable;
import com.ralsabex.core.SpecialsFolder;
import com.ralsabex.core.Util;
import com.ralsabex.core.exception.ApiHostException;
import com.ralsabex.core.exception.RoutingException;
import com.ralsabex.core.exception.WebServiceException;
import com.ralsabex.core.network.NetWorkObserver;
import com.ralsabex.core.uinotification.UINotification;
import com.ralsabex.core.uinotification.UINotificationLevel;
import com.ralsabex.core.webservice.WebServiceFactory;
import com.ralsabex.core.webservice.abstracts.Route;
import com.ralsabex.core.webservice.common.JsonParser;
import com.ralsabex.core.webservice.common.Routing;
import com.ralsabex.core.webservice.common.WebServiceResponse;
import com.ralsabex.interfaces.IGarbageAllowable;
import com.ralsabex.interfaces.INotification;
import com.ralsabex.interfaces.IObserver;
import com.ralsabex.models.Agent;
import com.ralsabex.models.tree.cybble.Folders.FolderInboxNotread;
import com.ralsabex.models.tree.cybble.Folders.FolderOutboxNotread;
import com.ralsabex.models.tree.cybble.Folders.FolderPrint;
import com.ralsabex.models.tree.cybble.Folders.FolderSearchResult;
import com.ralsabex.models.tree.cybble.Folders.FolderSign;
import com.ralsabex.models.tree.cybble.Folders.FolderTrash;
import com.ralsabex.peer.DataPeer;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import javafx.scene.control.TreeItem;

import org.apache.commons.io.FilenameUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as an observer, registering at construction and reacting to the names added in
 * setListNotificationInterests, and as garbage-allowable through a flag that setGarbaged sets
 * once.
 */
public class FolderFactory implements IObserver, IGarbageAllowable {
    /**
     * The not-read, sign, print and trash ids all equal -1, so these special folders share one
     * entry in the folders map: whichever is stored first keeps it until garbaged, and later calls
     * for another kind only rename it.
     */
    public static final int FOLDER_NOTREAD_ID = -1;
    /**
     * Differs from -1, so the search-result folder can sit beside a not-read, sign, print or trash
     * folder under the same root.
     */
    public static final int FOLDER_SEARCH_RESULT_ID = -2;
    static final int FOLDER_SIGN = -1;
    public static final int FOLDER_DOCUMENTS = 0;
    private static final int FOLDER_PRINT_ID = -1;
    private static final int FOLDER_TRASH_ID = -1;

    /**
     * Passed to every route built here and to every folder created, so all requests and folders
     * belong to this agent.
     */
    protected final Agent agent;
    /**
     * Filled by setListNotificationInterests and handed out as-is by getListNotificationInterests.
     */
    private final HashSet<Notify> listNotification = new HashSet<>();

    /**
     * Top of the tree; its path is the prefix for the special folders and for paths rebuilt from a
     * virtualPathIdList.
     */
    private Folder rootFolder;

    /**
     * Every known folder keyed by the integer ending its path, e.g. path /3/12 is stored under 12;
     * it is touched from the executor, new threads and the FX thread, hence the concurrent map.
     */
    private final ConcurrentHashMap<Integer, Folder> folders = new ConcurrentHashMap<>();

    /**
     * Pending child-list requests mapped to the folder they are for; update skips a folder while
     * it is a value here, so a folder has at most one such fetch running through update.
     */
    private final ConcurrentHashMap<Route, Folder> wsGetChildren = new ConcurrentHashMap<>();
    /**
     * Pending search requests; only the key is used to recognise the response.
     */
    private final ConcurrentHashMap<Route, Agent> wsGetChildrenBySearch = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<Route, Folder> wsPostCreate = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<Route, Folder> wsDeleteFolder = new ConcurrentHashMap<>();
    /**
     * Each pending move maps to the old parent, when known, and the target, both refreshed once
     * the move succeeds.
     */
    private final ConcurrentHashMap<Route, ArrayList<Folder>> wsPatchMove = new ConcurrentHashMap<>();
    /**
     * Pending single-folder lookups mapped to the requested id; buildByFolderId checks the values
     * to avoid asking twice for one id, and a failure deletes the folder with that id.
     */
    private final ConcurrentHashMap<Route, Integer> wsGetParents = new ConcurrentHashMap<>();
    /**
     * Receives the tree-change notifications; create does nothing while this is null.
     */
    private IObserver IFoldersManager;
    private boolean linkage = false;
    /**
     * Lower-cased text of the last search, read later by enhance and when the search-result folder
     * is built or removed.
     */
    private String currentSearch = "";
    /**
     * Set on EXIT_APPLICATION_REQUEST; stops buildsParentsByVirtualPath from sending further
     * refreshes.
     */
    private boolean ending = false;
    /**
     * Starts true; cleared by SEARCH_START and set again by SEARCH_STOP or onDestroy, and checked
     * before and during the handling of a search response.
     */
    private boolean search_stopped = true;
    /**
     * Number of search-result folders still to be looked up; the thread that brings it to zero
     * finishes the search.
     */
    private int resultSearchDecountIncrement;
    private boolean isGarbaged = false;

    public FolderFactory(Agent agent, IObserver IFoldersManager) {
        register();
        this.agent = agent;
        this.IFoldersManager = IFoldersManager;
    }

    IObserver getIFoldersManager() {
        return IFoldersManager;
    }

    @Override
    public void setGarbaged() {
        this.isGarbaged = true;
    }

    @Override
    public boolean isGarbaged() {
        return this.isGarbaged;
    }

    // Notification Observer
    @Override
    public HashSet<Notify> getListNotificationInterests() {
        return listNotification;
    }

    // RootFolder

    public void setRootFolder(int id, String name) {
        // Builds the root from the agent's fake root path for this id with an empty virtual path,
        // adds it with no parent and asks this factory to populate it, which ends in update(root,
        // "SYNC", 0). A root already set is only logged, then replaced.
        if (rootFolder != null) {
            AppLogger.getInstance().log(this, "ERREUR rootFolder not null");
        }
        rootFolder = getFolder(agent.getFakeRoot(id), "", name);
        if (rootFolder != null) {
            rootFolder.setLeaf(false);
            rootFolder.setExpanded(true);
            this.create(rootFolder, null);
            Facade.getInstance().sendNotification(new Notification(Notify.FOLDER_MUST_BE_POPULATED, rootFolder), this);
        }
    }

    /**
     * Like setRootFolder, but the root is named from the type's translated label, and then the
     * special child matching the type is added: TO_SEND, DELIVERY_FAILURE and SHARED add none. A
     * type outside the switch leaves the name empty.
     */
    public void setRootFolderSpecial(int id, SpecialsFolder.TYPE type) {
        String name = "";
        switch (type) {
            case OUTBOX_ALL:
                name = I18n.getInstance().getString(SpecialsFolder.TYPE.OUTBOX_ALL.getName());
                break;
            case INBOX_ALL:
                name = I18n.getInstance().getString(SpecialsFolder.TYPE.INBOX_ALL.getName());
                break;
            case PRINT:
                name = I18n.getInstance().getString(SpecialsFolder.TYPE.PRINT.getName());
                break;
            case TRASH:
                name = I18n.getInstance().getString(SpecialsFolder.TYPE.TRASH.getName());
                break;
            case SIGN_TO_SIGN:
                name = I18n.getInstance().getString(SpecialsFolder.TYPE.SIGN_TO_SIGN.getName());
                break;
            case SIGN_IN:
                name = I18n.getInstance().getString(SpecialsFolder.TYPE.SIGN_IN.getName());
                break;
            case SIGN_OUT:
                name = I18n.getInstance().getString(SpecialsFolder.TYPE.SIGN_OUT.getName());
                break;
            case TO_SEND:
                name = I18n.getInstance().getString(SpecialsFolder.TYPE.TO_SEND.getName());
                break;
            case DELIVERY_FAILURE:
                name = I18n.getInstance().getString(SpecialsFolder.TYPE.DELIVERY_FAILURE.getName());
                break;
            case SHARED:
                name = I18n.getInstance().getString(SpecialsFolder.TYPE.SHARED.getName());
        }
        if (rootFolder != null) {
            AppLogger.getInstance().log(this, "ERREUR rootFolder not null");
        }
        rootFolder = getFolder(agent.getFakeRoot(id), "", name);
        if (rootFolder != null) {
            rootFolder.setLeaf(false);
            rootFolder.setExpanded(true);
            this.create(rootFolder, null);
        }
        // Each special child is built under the root's path, so it comes after the root is set; it
        // is added with no parent link.
        if (type.equals(SpecialsFolder.TYPE.INBOX_ALL)) {
            this.create(getFolderInboxNotRead(I18n.getInstance().getString("Non lus")), null);
        }
        if (type.equals(SpecialsFolder.TYPE.OUTBOX_ALL)) {
            this.create(getFolderOutboxNotRead(I18n.getInstance().getString("Non lus")), null);
        }
        if (type.equals(SpecialsFolder.TYPE.PRINT)) {
            this.create(getFolderPrint(I18n.getInstance().getString("À imprimer")), null);
        }
        if (type.equals(SpecialsFolder.TYPE.TRASH)) {
            this.create(getFolderTrash(I18n.getInstance().getString("Corbeille")), null);
        }
        // All three sign types use getFolderSign with the shared -1 key, so a factory holds one
        // sign folder whose label depends on the type.
        if (type.equals(SpecialsFolder.TYPE.SIGN_TO_SIGN)) {
            this.create(getFolderSign(I18n.getInstance().getString("À signer")), null);
        }
        if (type.equals(SpecialsFolder.TYPE.SIGN_IN)) {
            this.create(getFolderSign(I18n.getInstance().getString("Reçus")), null);
        }
        if (type.equals(SpecialsFolder.TYPE.SIGN_OUT)) {
            this.create(getFolderSign(I18n.getInstance().getString("Envoyés")), null);
        }
        // The population request is sent only after the special child exists, so the first rebuild
        // already sees it.
        if (rootFolder != null) {
            Facade.getInstance().sendNotification(new Notification(Notify.FOLDER_MUST_BE_POPULATED, rootFolder), this);
        }
    }

    public Folder getRootFolder() {
        return rootFolder;
    }

    /**
     * Takes a ready folder as root without the logging of the id-based variant; the folder must
     * not be null.
     */
    public void setRootFolder(Folder folder) {
        rootFolder = folder;
        rootFolder.setLeaf(false);
        rootFolder.setExpanded(true);
        this.create(rootFolder, null);
        Facade.getInstance().sendNotification(new Notification(Notify.FOLDER_MUST_BE_POPULATED, rootFolder), this);
    }

    /**
     * Returns the first child in getFolderChilds order (real folders by case-insensitive name,
     * otherwise by id), or the root itself when it has no children.
     */
    public Folder getFirstFolder() {
        List<Folder> childs = this.getFolderChilds(this.getRootFolder());
        Folder folderReturned;
        if (childs.iterator().hasNext()) {
            folderReturned = childs.iterator().next();
            return folderReturned;
        }
        return this.getRootFolder();
    }

    /**
     * Reports false while any folder creation is pending; otherwise looks for a folder not yet
     * treated and logs the first one found with its retrieval flags. An empty map gives true.
     */
    public boolean isFinished() {
        if (wsPostCreate.size() > 0)
            return false;
        Boolean isFinish = true;
        Folder detected = null;
        for (Folder folder : folders.values()) {
            if (!folder.getIsTreated()) {
                detected = folder;
                isFinish = false;
                break;
            }
        }
        if (!isFinish) {
            AppLogger.getInstance().log(this, "Not all folder received = " + detected.getName() + " isFolderRetreived=" + detected.getIsFolderRetreived() + " isDocumentRetreived=" + detected.getIsDocumentsRetreived());
        } else {
            AppLogger.getInstance().log(this, "All folders received!!!");
        }
        return isFinish;

    }

    // Update model
    private synchronized void buildChildren(Folder parentFolder, JSONArray childs) {
        // Reconciles parentFolder's children with the server list: each entry is fetched or
        // created by id under the parent's path, updated and announced, then any earlier real
        // child missing from the list is removed. The method locks the factory, the same lock used
        // by create, update and the search counter.
        HashSet<Folder> synchronisedChildsList = new HashSet<>();
        // An empty list marks the parent as a leaf; any entry makes it expandable.
        if (childs.length() == 0) {
            parentFolder.setLeaf(true);
        } else {
            parentFolder.setLeaf(false);
        }
        JSONObject child;

        for (int i = 0; i < childs.length(); i++) {
            try {
                child = childs.getJSONObject(i);
                // The child path is the parent path plus the id, e.g. parent /3 and id 12 give
                // /3/12, stored under key 12.
                Folder folder = this.getFolder(Paths.get(parentFolder.getPath().toString(), String.valueOf(child.getInt("id"))), child.getString("virtualPath"), child.getString("name"));
                // hasChildren and the count fields apply only when present with the expected JSON
                // type, so a missing or string value leaves the folder as it was; nbDocs takes
                // precedence over documentCount.
                if (child.has("hasChildren") && child.get("hasChildren") instanceof Boolean) {
                    folder.setLeaf(!child.getBoolean("hasChildren"));
                }
                if (child.has("nbDocs") && child.get("nbDocs") instanceof Integer) {
                    folder.setNbDocs(child.getInt("nbDocs"));
                } else if (child.has("documentCount") && child.get("documentCount") instanceof Integer) {
                    folder.setNbDocs(child.getInt("documentCount"));
                }
                synchronisedChildsList.add(folder);
                this.create(folder, parentFolder);
            } catch (JSONException e) {
                AppLogger.getInstance().logException(this, e);
            }
        }

        // remove not sync folder
        if (!parentFolder.isFakeFolder()) {
            for (Folder oldFolder : this.getFolderChilds(parentFolder)) {
                Boolean found = false;
                for (Folder newFolder : synchronisedChildsList) {
                    if (newFolder.equals(oldFolder)) {
                        found = true;
                        break;
                    }
                }
                if (!found && !oldFolder.isFakeFolder()) {
                    Folder parentoldFolder = this.getFolderParent(oldFolder);
                    // The manager is told before delete drops the folder from the map, and the
                    // parent is then rebuilt with depth 0.
                    Facade.getInstance().sendNotification(new Notification(Notify.FOLDER_REMOVED_TO_COLLECTION, oldFolder), IFoldersManager);
                    this.delete(oldFolder);
                    if (parentoldFolder != null) {
                        this.update(parentoldFolder, "SYNC", 0);
                    }

                }
            }
        }

    }

    /**
     * Asks the server for one folder's details so its ancestors can be rebuilt when the answer
     * comes back. Negative ids such as -1 are sent as 0.
     */
    public void buildByFolderId(int _folderId) {
        int folderId = Math.max(_folderId, 0);
        HashMap<String, Object> params = new HashMap<>();
        params.put("filter", "[{\"property\":\"trashed\",\"value\":0}]");
        params.put("sort", "[{\"property\":\"name\"}]");
        params.put("right", "folderRead");
        params.put("id", folderId);
        try {
            // ConcurrentHashMap.contains tests values, so an id whose lookup is still pending is
            // not requested again.
            if (!wsGetParents.contains(folderId)) {
                Route route = Routing.getRoute("FOLDER", agent, params);
                wsGetParents.put(route, folderId);
                WebServiceFactory.getInstance().getWebService(this, route).send("get", "SYNC");
            }
        } catch (RoutingException e) {
            AppLogger.getInstance().logException(this, e);
        }
    }

    /**
     * Refreshes the folders between a folder and its parent by walking the relative path one
     * segment at a time. Example: parent /5/7 and folder /5/7/9 give the single segment 9; the
     * cumulative path /5/7/9 has parent /5/7, so folder 7 is rebuilt with depth 0. Nothing is sent
     * once the application is ending or when the folder has no parent.
     */
    private void buildsParentsByVirtualPath(Folder folder) {
        AppLogger.getInstance().log(this, folder.getName());
        Folder parent = this.getFolderParent(folder);
        if (!ending && parent != null) {
            StringBuilder cumulativePath = new StringBuilder(parent.getPath().toString());
            String[] paths = parent.getPath().relativize(folder.getPath()).toString().split(Pattern.quote(File.separator));
            for (String path : paths) {
                cumulativePath.append(File.separator).append(path);
                Path parentPath = Paths.get(cumulativePath.toString()).getParent();
                parent = this.getFolderByPath(parentPath);
                if (!ending && parent != null) {
                    this.update(parent, "SYNC", 0);
                }
            }
        }
    }

    // CRUD PATCH GET POST DELETE
    public synchronized void create(Folder folder, Folder parent) {
        // A null folder or a missing manager makes this a no-op, and a null parent leaves any
        // existing parent link untouched.
        if (folder != null && IFoldersManager != null) {
            if (parent != null) {
                folder.setFolderParent(parent);
            }
            Facade.getInstance().sendNotification(new Notification(Notify.FOLDER_ADDED_TO_COLLECTION, folder), IFoldersManager);
        }
    }

    public void deleteFolderRequest(Folder folder) {
        // Sent as an asynchronous patch with the folder remembered by route; on success the
        // manager receives FOLDER_DELETED with it, on failure the entry is simply dropped.
        HashMap<String, Object> params = new HashMap<>();
        params.put("id", folder.getId());
        try {
            Route route = Routing.getRoute("FOLDER_DELETE", agent, params);
            wsDeleteFolder.put(route, folder);
            WebServiceFactory.getInstance().getWebService(this, route).send("patch", "ASYNC");
        } catch (RoutingException e) {
            AppLogger.getInstance().logException(this, e);
        }

    }


    public void createNewFolderRequest(String name, Folder parentFolder) {
        // The parent's cache is invalidated here and again in the success handler, which then
        // rebuilds the parent with depth 1 and expands it. While the request is pending,
        // isFinished returns false.
        HashMap<String, Object> params = new HashMap<>();
        params.put("name", name);
        params.put("parentId", parentFolder.getId());
        try {
            Facade.getInstance().sendNotification(new Notification(Notify.FOLDER_INVALIDE_CACHE, parentFolder));
            Facade.getInstance().sendNotification(new Notification(Notify.SET_CURSOR_BUSY));
            Route route = Routing.getRoute("FOLDER_CREATE", agent, params);
            wsPostCreate.put(route, parentFolder);
            WebServiceFactory.getInstance().getWebService(this, route).send("post", "ASYNC");
        } catch (RoutingException e) {
            AppLogger.getInstance().logException(this, e);
        }

    }

    public void moveFolderRequest(Folder folder, Folder targetFolder) {
        // Refuses, with an error notice, a move into the folder's current parent or into itself;
        // otherwise records the old parent, when known, and the target so both are invalidated and
        // rebuilt with depth 1 once the patch succeeds.
        if (folder.getFolderParent() != null && folder.getFolderParent().equals(targetFolder) || folder.equals(targetFolder)) {
            Facade.getInstance().sendNotification(new Notification(Notify.SYSTRAY_NOTIFICATION, new UINotification(UINotificationLevel.ERROR, I18n.getInstance().getString("Déplacement impossible"), I18n.getInstance().getString("Ce dossier est déjà dans ce dossier"))));
        } else {
            Facade.getInstance().sendNotification(new Notification(Notify.SYSTRAY_NOTIFICATION, new UINotification(UINotificationLevel.INFO, I18n.getInstance().getString("Déplacement en cours"), I18n.getInstance().getString("Merci de patienter"))));
            HashMap<String, Object> params = new HashMap<>();
            params.put("id", folder.getId());
            params.put("parentId", targetFolder.getId());
            try {
                Facade.getInstance().sendNotification(new Notification(Notify.SET_CURSOR_BUSY));
                Route route = Routing.getRoute("FOLDER_MOVE", agent, params);
                ArrayList<Folder> foldersToUpdate = new ArrayList<>();
                if (this.getFolderParent(folder) != null) {
                    foldersToUpdate.add(this.getFolderParent(folder));
                }
                foldersToUpdate.add(targetFolder);
                wsPatchMove.put(route, foldersToUpdate);
                WebServiceFactory.getInstance().getWebService(this, route).send("patch", "ASYNC");
            } catch (RoutingException e) {
                AppLogger.getInstance().logException(this, e);
            }
        }
    }

    private void delete(Folder folder) {
        // Drops the folder from the map by id and then calls its own delete; a folder already
        // absent from the map is still deleted.
        if (folders.get(folder.getId()) != null) {
            folders.remove(folder.getId());
        }
        folder.delete();
    }

    /// GETTER

    public boolean hasFolder(Folder folder) {
        // Checks by id only, so any folder with the same id counts as present.
        return getFolderById(folder.getId()) != null;
    }

    public Folder getFolderById(Integer id) {
        if (id != null && folders.get(id) != null) {
            return folders.get(id);
        } else {
            return null;
        }
    }

    public Integer pathToInt(Path path) {
        // Reads the last path element as the id: /3/12 gives 12 and /3/-1 gives -1, while a null
        // path, a root path or a non-numeric element such as /3/abc gives null.
        try {
            if (path == null || path.getFileName() == null) {
                return null;
            }
            return Integer.valueOf(path.getFileName().toString());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    Folder getFolderByPath(Path path) {
        Integer id = this.pathToInt(path);
        if (id != null) {
            return this.getFolderById(id);
        } else
            return null;
    }

    protected List<Folder> getFolderChilds(Folder parentFolder) {
        // A null parent gives an empty list.
        if (parentFolder == null) {
            return Collections.synchronizedList(new ArrayList<>());
        } else {
            // Children are found by scanning the whole map for folders whose path's parent equals
            // the parent's path, so the parent link on each folder is not consulted and cost grows
            // with the map.
            Path path, parentPath = parentFolder.getPath();
            List<Folder> childs = Collections.synchronizedList(new ArrayList<>());
            for (Folder folder : folders.values()) {
                path = folder.getPath();
                if (path.getParent() != null && path.getParent().equals(parentPath)) {
                    childs.add(folder);
                }
            }
            // Two real folders sort by lower-cased name with a null name last; if either is fake,
            // ids decide, e.g. ids -2, -1 and 12 sort in that order.
            childs.sort((o1, o2) -> {

                if (!o1.isFakeFolder() && !o2.isFakeFolder()) {
                    if ((o1.getName() != null) && (o2.getName() != null)) {
                        return o1.getName().toLowerCase().compareTo(o2.getName().toLowerCase());
                    } else {
                        return o1.getName() == null ? (o2.getName() == null ? 0 : 1) : -1;
                    }
                } else return o1.getId().compareTo(o2.getId());
            });
            return childs;
        }
    }

    private Folder getFolderParent(Folder folder) {
        Folder parent = null;
        if (folder != null) {
            parent = folder.getFolderParent();
        }
        return parent;
    }

    /**
     * Collects ancestors nearest first by following parent links until a folder has none; the
     * linked set keeps that order.
     */
    public LinkedHashSet<Folder> getFolderParentRecursive(Folder folder) {
        LinkedHashSet<Folder> parents = new LinkedHashSet<>();
        Folder parent = this.getFolderParent(folder);
        if (parent != null) {
            parents.add(parent);
            parents.addAll(this.getFolderParentRecursive(parent));
        }
        return parents;
    }

    public Folder getFolder(Path path, String pathAsString, String name) {
        // Get-or-create by id: a new Folder is made when none is stored or the stored one is
        // garbaged; otherwise the stored instance is returned, renamed with a tree refresh when
        // the name differs. The path and virtual path arguments are used only on creation. A path
        // not ending in a number gives null.
        Integer id = pathToInt(path);
        if (id != null) {
            if (folders.get(id) == null || folders.get(id).isGarbaged()) {
                folders.put(id, new Folder(this, path, pathAsString, name, agent));
            } else {
                if (!name.equals(folders.get(id).getName())) {
                    Folder folder = folders.get(id);
                    folder.updateName(name);
                    Facade.getInstance().sendNotification(new Notification(Notify.FOLDER_TREEVIEW_MUST_BE_REFRESHED), IFoldersManager);
                }
            }
            return folders.get(id);
        } else {
            return null;
        }
    }

    private Folder getFolderSearch(String name) {
        // Same get-or-create pattern under the root with key -2; a new folder is built from
        // currentSearch rather than name, while the rename check still compares name.
        Path path = Util.getInstance().apiPathCommaSeparatedToLocalPath(String.valueOf(FolderFactory.FOLDER_SEARCH_RESULT_ID), this.getRootFolder().getPath());
        Integer id = pathToInt(path);
        if (id != null) {
            if (folders.get(id) == null || folders.get(id).isGarbaged()) {
                folders.put(id, new FolderSearchResult(this, path, currentSearch, agent));
            } else {
                if (!name.equals(folders.get(id).getName())) {
                    Folder folder = folders.get(id);
                    folder.updateName(name);
                    Facade.getInstance().sendNotification(new Notification(Notify.FOLDER_TREEVIEW_MUST_BE_REFRESHED), IFoldersManager);
                }
            }
            return folders.get(id);
        } else {
            return null;
        }
    }

    public Folder getFolderInboxNotRead(String name) {
        // Returns null when no root is set; the other special getters build their path from the
        // root directly.
        if (this.getRootFolder() == null) {
            return null;
        }
        Path path = Util.getInstance().apiPathCommaSeparatedToLocalPath(String.valueOf(FolderFactory.FOLDER_NOTREAD_ID), this.getRootFolder().getPath());
        Integer id = pathToInt(path);
        if (id != null) {
            if (folders.get(id) == null || folders.get(id).isGarbaged()) {
                folders.put(id, new FolderInboxNotread(this, path, name, agent));
            } else {
                if (!name.equals(folders.get(id).getName())) {
                    Folder folder = folders.get(id);
                    folder.updateName(name);
                    Facade.getInstance().sendNotification(new Notification(Notify.FOLDER_TREEVIEW_MUST_BE_REFRESHED), IFoldersManager);
                }
            }
            return folders.get(id);
        } else {
            return null;
        }
    }

    public Folder getFolderOutboxNotRead(String name) {
        // Uses the same key as the inbox variant, so a stored inbox not-read folder is returned
        // here rather than a new outbox one unless it is garbaged.
        Path path = Util.getInstance().apiPathCommaSeparatedToLocalPath(String.valueOf(FolderFactory.FOLDER_NOTREAD_ID), this.getRootFolder().getPath());
        Integer id = pathToInt(path);
        if (id != null) {
            if (folders.get(id) == null || folders.get(id).isGarbaged()) {
                folders.put(id, new FolderOutboxNotread(this, path, name, agent));
            } else {
                if (!name.equals(folders.get(id).getName())) {
                    Folder folder = folders.get(id);
                    folder.updateName(name);
                    Facade.getInstance().sendNotification(new Notification(Notify.FOLDER_TREEVIEW_MUST_BE_REFRESHED), IFoldersManager);
                }
            }
            return folders.get(id);
        } else {
            return null;
        }
    }

    private Folder getFolderPrint(String name) {
        Path path = Util.getInstance().apiPathCommaSeparatedToLocalPath(String.valueOf(FolderFactory.FOLDER_PRINT_ID), this.getRootFolder().getPath());
        Integer id = pathToInt(path);
        if (id != null) {
            if (folders.get(id) == null || folders.get(id).isGarbaged()) {
                folders.put(id, new FolderPrint(this, path, name, agent));
            } else {
                if (!name.equals(folders.get(id).getName())) {
                    Folder folder = folders.get(id);
                    folder.updateName(name);
                    Facade.getInstance().sendNotification(new Notification(Notify.FOLDER_TREEVIEW_MUST_BE_REFRESHED), IFoldersManager);
                }
            }
            return folders.get(id);
        } else {
            return null;
        }
    }

    private Folder getFolderTrash(String name) {
        Path path = Util.getInstance().apiPathCommaSeparatedToLocalPath(String.valueOf(FolderFactory.FOLDER_TRASH_ID), this.getRootFolder().getPath());
        Integer id = pathToInt(path);
        if (id != null) {
            if (folders.get(id) == null || folders.get(id).isGarbaged()) {
                folders.put(id, new FolderTrash(this, path, name, agent));
            } else {
                if (!name.equals(folders.get(id).getName())) {
                    Folder folder = folders.get(id);
                    folder.updateName(name);
                    Facade.getInstance().sendNotification(new Notification(Notify.FOLDER_TREEVIEW_MUST_BE_REFRESHED), IFoldersManager);
                }
            }
            return folders.get(id);
        } else {
            return null;
        }
    }

    private Folder getFolderSign(String name) {
        Path path = Util.getInstance().apiPathCommaSeparatedToLocalPath(String.valueOf(FolderFactory.FOLDER_SIGN), this.getRootFolder().getPath());
        Integer id = pathToInt(path);
        if (id != null) {
            if (folders.get(id) == null || folders.get(id).isGarbaged()) {
                folders.put(id, new FolderSign(this, path, name, agent));
            } else {
                if (!name.equals(folders.get(id).getName())) {
                    Folder folder = folders.get(id);
                    folder.updateName(name);
                    Facade.getInstance().sendNotification(new Notification(Notify.FOLDER_TREEVIEW_MUST_BE_REFRESHED), IFoldersManager);
                }
            }
            return folders.get(id);
        } else {
            return null;
        }
    }

    @Override
    public void handleNotification(INotification note) {

        // Each case handles one name from setListNotificationInterests; any other name is ignored.
        switch (note.getName()) {
            // Populating means update with depth 0: rebuild from cache or fetch the children.
            case FOLDER_MUST_BE_POPULATED:
                Folder folder = (Folder) note.getBody();
                this.update(folder, "SYNC", 0);
                break;
            case FOLDER_INVALIDE_CACHE:
                folder = (Folder) note.getBody();
                folder.invalideCache();
                break;
            case FOLDER_INVALIDE_CACHE_AND_UPDATE:
                // Deletes the stored Folder entries through DataPeer, refreshes the selection,
                // then repopulates the root and every expanded folder through
                // FOLDER_MUST_BE_POPULATED.
                DataPeer.getInstance().delete(Folder.class.getSimpleName());
                if (IFoldersManager != null) {
                    Facade.getInstance().sendNotification(new Notification(Notify.FOLDER_TREEVIEW_SELECTION_REFRESH), IFoldersManager);
                }
                if (this.getRootFolder() != null) {
                    Facade.getInstance().sendNotification(new Notification(Notify.FOLDER_MUST_BE_POPULATED, this.getRootFolder()), this);
                }

                if (folders != null) {
                    folders.values().stream().filter(TreeItem::isExpanded).forEach(_folder -> Facade.getInstance().sendNotification(new Notification(Notify.FOLDER_MUST_BE_POPULATED, _folder), this));
                }
                break;
            case WS_SUCCESS:
                WebServiceResponse webServiceResponse = (WebServiceResponse) note.getBody();
                // The finished request's route decides the handling; maps are checked in a fixed
                // order and only the first one holding the route is served.
                Route route = webServiceResponse.getWebService().getRoute();
                if (wsGetChildren != null && wsGetChildren.containsKey(route)) {
                    folder = wsGetChildren.get(route);
                    try {
                        JSONArray childs = webServiceResponse.getJSONObject().getJSONArray("data");
                        AppLogger.getInstance().log(this, "Set data for " + folder.getName());
                        // The raw list is stored on the folder before building, so later update
                        // calls can rebuild from it without a request. The CYBBLE application does
                        // not get the all-children notice.
                        folder.setData(childs);
                        this.buildChildren(folder, childs);
                        if (!ApplicationInstanceManager.getApplicationType().equals(ApplicationInstanceManager.TYPE.CYBBLE_APPLICATION)) {
                            Facade.getInstance().sendNotification(new Notification(Notify.FOLDER_ALL_CHILDS_ADDED_TO_COLLECTION, folder), IFoldersManager);
                        }

                    } catch (JSONException e) {
                        AppLogger.getInstance().logException(this, e);
                    } finally {
                        // Removed in finally so a bad response cannot keep update from touching
                        // this folder again.
                        wsGetChildren.remove(route);
                    }
                } else if ((wsGetChildrenBySearch != null && wsGetChildrenBySearch.containsKey(route))) {
                    wsGetChildrenBySearch.remove(route);
                    onSearchResponse(webServiceResponse.getJSONObject());
                } else if (wsPostCreate != null && wsPostCreate.containsKey(route)) {
                    folder = wsPostCreate.get(route);
                    wsPostCreate.remove(route);
                    Facade.getInstance().sendNotification(new Notification(Notify.FOLDER_INVALIDE_CACHE, folder));
                    // Depth 1 rebuilds the parent and then its direct children.
                    this.update(folder, "SYNC", 1);
                    folder.setExpanded(true);
                    Facade.getInstance().sendNotification(new Notification(Notify.FOLDERS_REORDER, folder));
                } else if (wsGetParents != null && wsGetParents.containsKey(route)) {
                    wsGetParents.remove(route);
                    JsonParser child = webServiceResponse.getJsonParser().getJsonObject("data");
                    // With a virtualPathIdList the path is rebuilt from that id list under the
                    // root, or under the file-system root when none is set, and the folder's own
                    // id is appended; without one the path is the id alone.
                    if (child.getString("virtualPathIdList") != null) {
                        Path path;
                        if (this.getRootFolder() != null) {
                            path = Util.getInstance().apiPathCommaSeparatedToLocalPath(child.getString("virtualPathIdList"), this.getRootFolder().getPath());
                        } else {
                            path = Util.getInstance().apiPathCommaSeparatedToLocalPath(child.getString("virtualPathIdList"), Paths.get(File.separator));
                        }
                        if (child.getInt("id") != null && child.getString("virtualPath") != null && child.getString("name") != null) {
                            folder = this.getFolder(Paths.get(FilenameUtils.concat(path.toString(), String.valueOf(child.getInt("id")))), child.getString("virtualPath"), child.getString("name"));
                            this.buildsParentsByVirtualPath(folder);
                        }
                    } else {
                        if (child.getInt("id") != 0) {
                            folder = this.getFolder(Paths.get(String.valueOf(child.getInt("id"))), "", child.getString("name"));
                            this.buildsParentsByVirtualPath(folder);
                        } else {
                            folder = this.getFolder(Paths.get(String.valueOf(child.getInt("id"))), "", child.getString("name"));
                            this.buildsParentsByVirtualPath(folder);
                        }
                    }
                } else if (wsPatchMove != null && wsPatchMove.containsKey(route)) {
                    // Both the old parent and the target are invalidated, rebuilt with depth 1 and
                    // expanded before the entry is removed.
                    for (Folder folder1 : wsPatchMove.get(route)) {
                        Facade.getInstance().sendNotification(new Notification(Notify.FOLDER_INVALIDE_CACHE, folder1));
                        this.update(folder1, "SYNC", 1);
                        folder1.setExpanded(true);
                    }
                    wsPatchMove.remove(route);
                } else if (wsDeleteFolder != null && wsDeleteFolder.containsKey(route)) {
                    folder = wsDeleteFolder.get(route);
                    wsDeleteFolder.remove(route);
                    Facade.getInstance().sendNotification(new Notification(Notify.FOLDER_DELETED, folder), IFoldersManager);
                }
                break;
            case WS_FAIL:
                // A failure only clears the pending entry, except that a failed search ends the
                // search and a failed lookup deletes the folder with that id; every failure is
                // logged.
                WebServiceException webServiceException = (WebServiceException) note.getBody();
                route = webServiceException.getWebService().getRoute();
                if (wsGetChildren != null && wsGetChildren.containsKey(route)) {
                    wsGetChildren.remove(route);
                } else if (wsGetChildrenBySearch != null && wsGetChildrenBySearch.containsKey(route)) {
                    wsGetChildrenBySearch.remove(route);
                    Facade.getInstance().sendNotification(new Notification(Notify.SEARCH_DONE), IFoldersManager);
                } else if (wsPostCreate != null && wsPostCreate.containsKey(route)) {
                    wsPostCreate.remove(route);
                } else if (wsGetParents != null && wsGetParents.containsKey(route)) {
                    Folder folderInError = this.getFolderById(wsGetParents.get(route));
                    if (folderInError != null)
                        this.delete(folderInError);
                    wsGetParents.remove(route);
                } else if (wsPatchMove != null && wsPatchMove.containsKey(route)) {
                    wsPatchMove.remove(route);
                } else if (wsDeleteFolder != null && wsDeleteFolder.containsKey(route)) {
                    wsDeleteFolder.remove(route);
                }
                AppLogger.getInstance().log(this, webServiceException.getMessage());
                break;
            case APPLICATION_IDLE:
                // The body is read as a long, and a refresh runs only on multiples of 120, e.g.
                // 240 triggers one and 250 does not.
                if (((long) note.getBody()) % 120 == 0) {
                    this.refresh();
                }
                break;
            case FOLDER_TREEVIEW_SELECTION_REFRESH:
                // Forwarded to the manager as a new notification with the same name, body and
                // type.
                Notification notification = new Notification(note.getName(), note.getBody(), note.getType());
                Facade.getInstance().sendNotification(notification, IFoldersManager);
                break;
            case SEARCH_START:
                // The stopped flag is cleared first so the response to this search is processed.
                this.search_stopped = false;
                this.search((String) note.getBody());
                break;
            case SEARCH_STOP:
                // Clears the highlighting, removes the search-result folder and refreshes the
                // tree; expansion is left as enhance set it.
                this.search_stopped = true;
                this.deenhance();
                FolderSearchResult folderFullText = (FolderSearchResult) this.getFolderSearch(currentSearch);
                if (folderFullText != null) {
                    Facade.getInstance().sendNotification(new Notification(Notify.FOLDER_REMOVED_TO_COLLECTION, folderFullText), IFoldersManager);
                    this.delete(folderFullText);
                }
                Facade.getInstance().sendNotification(new Notification(Notify.FOLDER_TREEVIEW_MUST_BE_REFRESHED), IFoldersManager);
                break;
            case EXIT_APPLICATION_REQUEST:
                ending = true;
                break;
        }
    }

    protected void refresh() {
        // Queued for idle execution; when the network is enabled it rebuilds the root and at most
        // 20 folders whose mustBeUpdated is true, each with depth 0, in map iteration order. An
        // ApiHostException is logged.
        Facade.getInstance().enqueueIdleExecutionList(this, new Runnable() {
            @Override
            public void run() {
                try {
                    if (NetWorkObserver.getInstance().getNetworkStatus().equals(NetWorkObserver.ENABLE)) {
                        AppLogger.getInstance().log(this, "FolderFactory Notify.APPLICATION_IDLE");
                        int limit = 0;
                        if (FolderFactory.this.getRootFolder() != null) {
                            FolderFactory.this.update(FolderFactory.this.getRootFolder(), "SYNC", 0);
                        }
                        if (FolderFactory.this.folders != null) {
                            for (Folder _folder : FolderFactory.this.folders.values()) {
                                if (_folder.mustBeUpdated() && limit < 20) {
                                    ++limit;
                                    AppLogger.getInstance().log(this, "APPLICATION_IDLE Check folders open update " + _folder.getName());
                                    FolderFactory.this.update(_folder, "SYNC", 0);
                                }
                            }
                        }
                    }
                } catch (ApiHostException e) {
                    AppLogger.getInstance().logException(this, e);
                }
            }
        });
    }

    @Override
    public void setListNotificationInterests() {
        // Adds to the set, so repeated calls add no duplicates.
        listNotification.addAll(new HashSet<>(Arrays.asList(
                Notify.FOLDER_MUST_BE_POPULATED,
                Notify.FOLDER_INVALIDE_CACHE,
                Notify.FOLDER_INVALIDE_CACHE_AND_UPDATE,
                Notify.WS_SUCCESS,
                Notify.WS_FAIL,
                Notify.APPLICATION_IDLE,
                Notify.EXIT_APPLICATION_REQUEST,
                Notify.SEARCH_START,
                Notify.SEARCH_STOP,
                Notify.FOLDER_TREEVIEW_SELECTION_REFRESH
        )));
    }

    public boolean isLinkage() {
        // True only when the flag is set and the agent also has the file-association module.
        return this.linkage && agent.hasModuleFileAssociation();
    }

    public void setLinkage(boolean linkage) {
        AppLogger.getInstance().log(this, "setLinkage " + String.valueOf(linkage));
        this.linkage = linkage;
    }

    public void onDestroy() {
        // Unregisters first, then marks the search stopped and empties the folder map and every
        // pending map, so a late response would match no pending entry.
        AppLogger.getInstance().log(this, "ONDESTROY");
        this.unregister();
        this.search_stopped = true;
        this.folders.clear();
        this.wsGetChildren.clear();
        this.wsGetChildrenBySearch.clear();
        this.wsPostCreate.clear();
        this.wsDeleteFolder.clear();
        this.wsPatchMove.clear();
        this.wsGetParents.clear();
        this.purge();
    }

    private void onSearchResponse(JSONObject jsonObject) {

        // A response after the search was stopped only re-sends SEARCH_STOP, which removes the
        // search-result folder and highlighting again.
        if (search_stopped) {
            Facade.getInstance().sendNotification(new Notification(Notify.SEARCH_STOP), this);
            return;
        }
        try {
            JSONArray childs = jsonObject.getJSONArray("data");

            ArrayList<Folder> foldersFound = new ArrayList<>();

            // More than 50 hits shows a notice and only the first 50 are read, e.g. 73 hits give
            // resultLength 50.
            if (childs.length() > 50) {
                Facade.getInstance().sendNotification(new Notification(Notify.SYSTRAY_NOTIFICATION, new UINotification(UINotificationLevel.INFO, I18n.getInstance().getString("Recherche en cours"), I18n.getInstance().getString(String.valueOf(childs.length()).concat(" ").concat("Affichage des 50 premiers résultat(s)\nMerci de patienter")))));
            }
            int resultLength = childs.length();
            if (resultLength > 50) {
                resultLength = 50;
            }
            for (int i = 0; i < resultLength; i++) {
                if (search_stopped) {
                    Facade.getInstance().sendNotification(new Notification(Notify.SEARCH_STOP), this);
                    break;
                }
                JSONObject child = childs.getJSONObject(i);
                // Only entries whose virtualPathIdList is a JSON string become folders, placed
                // under the root at that id path plus their own id.
                if (child.get("virtualPathIdList") instanceof String && child.getString("virtualPathIdList") != null) {
                    Path path = Util.getInstance().apiPathCommaSeparatedToLocalPath(child.getString("virtualPathIdList"), this.getRootFolder().getPath());
                    Folder folder = this.getFolder(Paths.get(FilenameUtils.concat(path.toString(), String.valueOf(child.getInt("id")))), child.getString("virtualPath"), child.getString("name"));
                    foldersFound.add(folder);
                }
            }
            // Sorted by path, so each parent's thread starts before those of its descendants.
            foldersFound.sort(Comparator.comparing(Folder::getPath));
            this.getRootFolder().setExpanded(true);
            // The counter starts at the number of folders found; each folder gets its own thread
            // that looks it up and decrements the counter under the factory's lock, so exactly one
            // thread sees zero and finishes the search.
            resultSearchDecountIncrement = foldersFound.size();
            if (resultLength > 0) {
                for (Folder folder : foldersFound) {
                    Facade.getInstance().execute(() -> {
                        buildByFolderId(folder.getId());
                        int remaining;
                        synchronized (this) {
                            remaining = --resultSearchDecountIncrement;
                        }

                        if (remaining == 0) {
                            AppLogger.getInstance().log(this, "Final loop current search " + currentSearch);
                            foldersFound.clear();
                            Facade.getInstance().sendNotification(new Notification(Notify.SEARCH_DONE), IFoldersManager);
                            Facade.getInstance().sendNotification(new Notification(Notify.FOLDER_TREEVIEW_MUST_BE_REFRESHED), IFoldersManager);
                            Facade.getInstance().garbarge();
                            // Highlighting runs now and once more through scheduleOnFXThread with
                            // the argument 4, after the tree refresh has been requested.
                            enhance(currentSearch);
                            Facade.getInstance().scheduleOnFXThread(() -> enhance(currentSearch), 4);
                        }
                    }, Observable.THREAD_TYPE.NEW_THREAD);
                }
            } else {
                // With no hits the search ends at once with the same notices and garbage call but
                // no highlighting.
                foldersFound.clear();
                Facade.getInstance().sendNotification(new Notification(Notify.SEARCH_DONE), IFoldersManager);
                Facade.getInstance().sendNotification(new Notification(Notify.FOLDER_TREEVIEW_MUST_BE_REFRESHED), IFoldersManager);
                Facade.getInstance().garbarge();
            }
        } catch (JSONException e) {
            AppLogger.getInstance().logException(this, e);
        }
    }

    private void enhance(String value) {
        // Runs on the FX thread: every folder is collapsed, un-highlighted and excluded, the root
        // is shown, then each folder whose name or usual name, lower-cased, contains a
        // space-separated segment is shown, expanded and marked enhanced together with all its
        // ancestors. Example: value "fac cli" matches a folder named "Factures" through "fac".
        // Segments are compared as given, and an empty segment from two adjacent spaces matches
        // every name.
        Facade.getInstance().execute(() -> {
            AppLogger.getInstance().log(this, "ENHANCE");
            for (Folder folder : folders.values()) {
                folder.setExpanded(false);
                folder.setEnhanced(false);
                folder.setExclude(true);
            }
            this.getRootFolder().setExclude(false);
            this.getRootFolder().setExpanded(true);
            for (Folder folder : folders.values()) {
                for (String segment : value.split(" ")) {
                    if (folder.getName().toLowerCase().contains(segment) || folder.getUsualName().toLowerCase().contains(segment)) {
                        this.getFolderParentRecursive(folder).forEach(folder1 -> {
                            folder1.setExpanded(true);
                            folder1.setExclude(false);
                        });
                        folder.setExpanded(true);
                        folder.setExclude(false);
                        folder.setEnhanced(true);
                    }
                }
            }
        }, Observable.THREAD_TYPE.FX_APPLICATION_THREAD);
    }

    private void deenhance() {
        // Runs in the calling thread and resets highlight and exclusion on every folder; expansion
        // is kept.
        AppLogger.getInstance().log(this, "deenhance");
        for (Folder _folder : this.folders.values()) {
            _folder.setExclude(false);
            _folder.setEnhanced(false);
        }
    }

    private void search(String name) {
        // The text is lower-cased for local highlighting, but the server receives the text as
        // typed. Blank text stops the search instead.
        currentSearch = name.toLowerCase();
        AppLogger.getInstance().log(this, "currentSearch " + currentSearch);
        if (currentSearch.trim().length() > 0) {
            // Local matches are highlighted before the server answers.
            this.enhance(currentSearch);
            // With the widget module, the previous search-result folder is replaced on a new
            // thread and the root is reordered.
            if (agent.hasModuleWidged()) {
                Facade.getInstance().execute(() -> {
                    FolderSearchResult folderFullText = (FolderSearchResult) getFolderSearch(currentSearch);
                    if (folderFullText != null) {
                        Facade.getInstance().sendNotification(new Notification(Notify.FOLDER_REMOVED_TO_COLLECTION, folderFullText), IFoldersManager);
                        this.delete(folderFullText);
                    }
                    this.create(getFolderSearch(currentSearch), null);
                    Facade.getInstance().sendNotification(new Notification(Notify.FOLDERS_REORDER, this.getRootFolder()));
                }, Observable.THREAD_TYPE.NEW_THREAD);
            }

            HashMap<String, Object> params = new HashMap<>();
            params.put("name", name);
            // The search starts at the root's id, with a negative id sent as 0.
            params.put("parentId", Math.max(this.getRootFolder().getId(), 0));
            params.put("filter", "[{\"property\":\"trashed\",\"value\":0}]");
            params.put("sort", "[{\"property\":\"name\"}]");
            params.put("right", "folderRead");
            try {
                Facade.getInstance().sendNotification(new Notification(Notify.SET_CURSOR_BUSY));
                Route route = Routing.getRoute("FOLDER_SEARCH", agent, params);
                // Registered before sending so the asynchronous response finds its entry.
                wsGetChildrenBySearch.put(route, agent);
                WebServiceFactory.getInstance().getWebService(this, route).send("get", "ASYNC");
            } catch (RoutingException e) {
                AppLogger.getInstance().logException(this, e);
            }
        } else {
            Facade.getInstance().sendNotification(new Notification(Notify.SEARCH_STOP), this);
        }
    }

    void doUpdate(Folder folder, String async) {
        // Fake folders are never fetched. The CYBBLE application sorts by name ascending with its
        // own parameter style and route; other applications also filter out trashed folders and
        // require read rights.
        if (folder != null && !folder.isFakeFolder()) {
            HashMap<String, Object> params = new HashMap<>();
            if (ApplicationInstanceManager.getApplicationType().equals(ApplicationInstanceManager.TYPE.CYBBLE_APPLICATION)) {
                params.put("sort[property]", "name");
                params.put("sort[direction]", "ASC");
            } else {
                params.put("filter", "[{\"property\":\"trashed\",\"value\":0}]");
                params.put("sort", "[{\"property\":\"name\"}]");
                params.put("right", "folderRead");
            }
            params.put("id", folder.getId());
            try {
                Route route = getRouteGetSubFolders(params);
                // Registered before send; while it is pending, update ignores this folder.
                wsGetChildren.put(route, folder);
                WebServiceFactory.getInstance().getWebService(this, route).send("get", async);
            } catch (RoutingException e2) {
                AppLogger.getInstance().logException(this, e2);
            }
        }
    }

    private synchronized void update(Folder folder, String async, int _deep) {
        // Depth counts levels below the folder: 0 rebuilds only the folder, 1 also its direct
        // children (deep becomes 0 for them, then -1 stops). Children are always refreshed with
        // "SYNC", whatever async was.
        final int deep = _deep - 1;
        final IObserver observer = IFoldersManager;
        // The work runs on the single executor thread; the method's lock only covers queuing it.
        Facade.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Skipped when the folder is no longer in the map or a child request for it is
                // still pending.
                if (folders.containsValue(folder) && (!wsGetChildren.containsValue(folder))) {
                    try {
                        // Rebuilds from the folder's cached list; a JSONException here comes from
                        // getData, since buildChildren catches its own, and is taken as no cache,
                        // so the children are fetched through doUpdate instead.
                        buildChildren(folder, folder.getData());
                        AppLogger.getInstance().log(this, "DATA CACHE OK " + folder.getName());
                        if (!ApplicationInstanceManager.getApplicationType().equals(ApplicationInstanceManager.TYPE.CYBBLE_APPLICATION)) {
                            Facade.getInstance().sendNotification(new Notification(Notify.FOLDER_ALL_CHILDS_ADDED_TO_COLLECTION, folder), observer);
                        }

                    } catch (JSONException e) {
                        AppLogger.getInstance().log(this, "DATA NO CACHE " + folder.getName());
                        doUpdate(folder, async);
                    }
                    if (deep >= 0) {
                        // Recurses over the tree children present at this point.
                        for (TreeItem<Folder> child : folder.getChildren()) {
                            AppLogger.getInstance().log(this, "CHILD :" + child.getValue().getName());
                            update(child.getValue(), "SYNC", deep);
                        }
                    }
                } else {
                    AppLogger.getInstance().log(this, "IGNORE " + folder.getName() + " " + agent.serialize());
                }
            }
        }, Observable.THREAD_TYPE.SINGLE_EXECUTOR_SERVICE_THREAD);
    }

    protected Route getRouteGetSubFolders(HashMap<String, Object> params) throws RoutingException {
        // Chooses the child-list route by application type: the V2 route for the CYBBLE
        // application, the plain route otherwise.
        if (ApplicationInstanceManager.getApplicationType().equals(ApplicationInstanceManager.TYPE.CYBBLE_APPLICATION)) {
            return Routing.getRoute("GET_FOLDERS_ALLOWED_BY_PARENT_ID_V2", agent, params);
        }
        return Routing.getRoute("GET_FOLDERS_ALLOWED_BY_PARENT_ID", agent, params);
    }
}
