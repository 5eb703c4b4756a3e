/*
 * Keeps an index of documents per folder and runs every document web-service operation
 * asynchronously: listing, update, move, rename, delete, restore, send to print, combined and
 * printable downloads, file and thumbnail downloads, and association lookups. Each request method
 * builds a Route, stores that route with its document or documents in the pending map for that
 * operation, then sends the request. handleNotification later receives WS_SUCCESS or WS_FAIL,
 * finds the pending map that holds the response's route, removes the entry, applies the result to
 * the document and to the indexes, and broadcasts a notification through the Facade. Two
 * HashMapFolderDocument indexes are kept: a static one shared by all factories and a per-instance
 * one for this factory, and addDocument writes to both. Subclasses supply the listing request and
 * the routes for listing and update; register() is called at construction and unregister() in
 * onDestroy.
 */
package com.ralsabex.models.tree.abstracts;

import com.ralsabex.core.AppLogger;
import com.ralsabex.core.ApplicationInstanceManager;
import com.ralsabex.core.EditableFileWatcherDepose;
import com.ralsabex.core.Facade;
import com.ralsabex.core.FileSelector;
import com.ralsabex.core.I18n;
import com.ralsabex.core.Notification;
import com.ralsabex.core.Notify;
import com.ralsabex.core.Observable;
import com.ralsabex.core.Util;
import com.ralsabex.core.exception.ApiJsonException;
import com.ralsabex.core.exception.RoutingException;
import com.ralsabex.core.exception.WebServiceException;
import com.ralsabex.core.ui.AlertPromptDialog;
import com.ralsabex.core.uinotification.UINotification;
import com.ralsabex.core.uinotification.UINotificationLevel;
import com.ralsabex.core.webservice.WebServiceFactory;
import com.ralsabex.core.webservice.abstracts.Route;
import com.ralsabex.core.webservice.common.JsonParser;
import com.ralsabex.core.webservice.common.Routing;
import com.ralsabex.core.webservice.common.WebServiceResponse;
import com.ralsabex.interfaces.IFoldersControllerOut;
import com.ralsabex.interfaces.IGarbageAllowable;
import com.ralsabex.interfaces.INotification;
import com.ralsabex.interfaces.IObserver;
import com.ralsabex.models.Agent;
import com.ralsabex.models.tree.common.Document;
import com.ralsabex.models.tree.common.Folder;
import com.ralsabex.models.tree.common.HashMapFolderDocument;
import com.ralsabex.models.tree.common.WorkFlowPostSignDocument;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Document factory
 *
 */
public abstract class DocumentFactory implements IObserver, IGarbageAllowable {
  /**
   * Relative resource path for the placeholder image; defaultImageUrl reuses it, so a failed
   * thumbnail download falls back to this same picture.
   */
  public final static String loadingImageUrl = "graphics/default.jpg";
  public final static String confidentialOverlay = "graphics/default_confidential.png";
  /**
   * Static, so one index is shared by every factory instance; the static lookups below read it,
   * and onDestroy clears it only when a single application instance remains.
   */
  public final static HashMapFolderDocument completeDocumentsList = new HashMapFolderDocument();
  private final static String defaultImageUrl = loadingImageUrl;
  /**
   * Per-instance index of the documents this factory has loaded; getSortedDocumentsList and
   * setSelectedAll read only this one.
   */
  protected final HashMapFolderDocument currentDocumentsList = new HashMapFolderDocument();
  private final Agent agent;
  /**
   * Names of the notifications this observer reports through getListNotificationInterests;
   * setBaseListNotificationInterests adds the base set, and this class does not call that method
   * itself.
   */
  private final HashSet<Notify> listNotification = new HashSet<>();
  /**
   * Pending folder-listing requests: each route maps to an inner map from the requesting observer
   * to the folder, and handleNotification reads only the first pair. This class only reads and
   * removes entries here, and getNbDocumentsRequests reports how many are waiting.
   */
  protected ConcurrentHashMap<Route, HashMap<IObserver, Folder>> webServiceGetDocuments = new ConcurrentHashMap<>();
  /**
   * Each pending-request map is keyed by the Route object that was sent and holds the document its
   * answer belongs to. The entry is removed when the matching WS_SUCCESS or WS_FAIL arrives, so
   * lookup depends on the response's getRoute() being equal to the stored key.
   */
  private ConcurrentHashMap<Route, Document> webServiceDocumentUpdate = new ConcurrentHashMap<>();
  private ConcurrentHashMap<Route, Document> webServiceDocumentMove = new ConcurrentHashMap<>();
  private ConcurrentHashMap<Route, Document> webServiceDocumentRename = new ConcurrentHashMap<>();
  private ConcurrentHashMap<Route, Document> webServiceDocumentDelete = new ConcurrentHashMap<>();
  private ConcurrentHashMap<Route, Document> webServiceDocumentUnDelete = new ConcurrentHashMap<>();
  private ConcurrentHashMap<Route, Document> webServiceDocumentSendToPrint = new ConcurrentHashMap<>();
  private ConcurrentHashMap<Route, Document> webServiceThumbSmallDownload = new ConcurrentHashMap<>();
  private ConcurrentHashMap<Route, Document> webServiceThumbLargeDownload = new ConcurrentHashMap<>();
  private ConcurrentHashMap<Route, Document> webServiceFileDownload = new ConcurrentHashMap<>();
  private ConcurrentHashMap<Route, Document> webServiceDocumentAssociation = new ConcurrentHashMap<>();
  /**
   * Operations on several documents store the whole set, so one response can update every document
   * in it.
   */
  private ConcurrentHashMap<Route, Set<Document>> webServiceDownloadMultiplePrintableForSave = new ConcurrentHashMap<>();
  private ConcurrentHashMap<Route, Set<Document>> webServiceSetDocumentsAsPrinted = new ConcurrentHashMap<>();
  private ConcurrentHashMap<Route, Set<Document>> webServiceDownloadMultiple = new ConcurrentHashMap<>();
  /**
   * Set by setGarbaged and only read back by isGarbaged in this class.
   */
  private boolean isGarbaged = false;

  /**
   * Constructor
   *
   * @param agent Agent
   */
  protected DocumentFactory(Agent agent) {
    this.agent = agent;
    // Paired with unregister() in onDestroy; it runs before any request method can be called on
    // the new instance.
    this.register();
    // Only agents with the auto-update module reach the file watcher; the return value is
    // discarded, so the call is made only for what getInstance does on its first call.
    if (agent.hasModuleAutoUpdateDocument())
      EditableFileWatcherDepose.getInstance();
  }

  /**
   * @param type the document type
   * @return The Temp Dir thumbs
   */
  public static File getTempDirThumbs(int type) {

    // Post-sign documents get their own thumbnail directory, and every other type value, including
    // unknown ones, falls back to the common directory.
    if (type == Document.TYPE_POSTSIGN) {
      return Facade.getInstance().getTempDirThumbsPostSign();
    }
    return Facade.getInstance().getTempDirThumbs();
  }

  /**
   * @param type the document type
   * @return The Temp Dir files
   */
  public static File getTempDirFiles(int type) {

    // Same split as getTempDirThumbs: post-sign documents use a separate file cache, and every
    // other type uses the common one.
    if (type == Document.TYPE_POSTSIGN) {
      return Facade.getInstance().getTempDirFilesPostSign();
    }
    return Facade.getInstance().getTempDirFiles();
  }

  /**
   * @param id the document id
   * @return Document
   */
  public static Document getDocumentById(Integer id) {
    // Reads the static shared index, so it finds documents loaded by any factory instance, not
    // only this one.
    return DocumentFactory.completeDocumentsList.getDocumentById(id);
  }

  /**
   * @param id the folder id
   * @return Folder
   */
  public static Folder getFolderById(Integer id) {
    return DocumentFactory.completeDocumentsList.getFolderById(id);
  }

  /**
   * @param _file the file
   * @return Document
   */
  public static Document getDocumentByFile(File _file) {

    // A linear scan over every indexed document that compares cache files on disk; it returns the
    // first document whose regular cache file is the same file as _file, or null if none matches.
    // Cost grows with the size of the index.
    for (Document document : DocumentFactory.completeDocumentsList.getDocumentsList()) {
      if (document != null) {
        try {

          // Both files must exist first, because Files.isSameFile on two different paths reads the
          // file system and throws IOException when one of them is missing.
          if (document.getCacheFile(Document.REGULAR_FILE, false).exists()
            && _file.exists()) {

            try {
              // isSameFile resolves links and relative forms, so two different path strings for
              // one file still match.
              if (!Files.isSameFile(document.getCacheFile(Document.REGULAR_FILE, false).toPath(), _file.toPath()))
                continue;
              return document;
            } catch (IOException e) {
              // An IOException only skips this document, and the scan continues with the next one.
              e.printStackTrace();
            }
          }
        } catch (Throwable e) {
          // Any other failure while reading a document's cache file is logged against Document and
          // the scan continues, so one broken entry does not stop the search.
          AppLogger.getInstance().logThrowable(Document.class, e);
        }
      }
    }
    return null;
  }

  /**
   * @return boolean
   */
  public boolean isAllOperationComplete() {
    // True only when no update, move, rename, delete or file download is waiting for a response;
    // pending thumbnails, listings, restores, associations and print requests are not counted.
    return webServiceDocumentUpdate.size() == 0
      && webServiceDocumentMove.size() == 0
      && webServiceDocumentRename.size() == 0
      && webServiceDocumentDelete.size() == 0
      && webServiceFileDownload.size() == 0;
  }

  /**
   * Marks this factory as garbaged
   */
  @Override
  public void setGarbaged() {
    isGarbaged = true;
  }

  /**
   * @return boolean
   */
  @Override
  public boolean isGarbaged() {
    return isGarbaged;
  }

  /**
   * @param folder Folder folder
   */
  protected void clearCurrentDocumentList(Folder folder) {
    currentDocumentsList.clearFolder(folder);
  }

  /**
   * @return int
   */
  public int getNbDocumentsRequests() {
    // Counts folder-listing requests still waiting for an answer, because entries leave the map
    // when their success or failure is handled.
    return webServiceGetDocuments.size();
  }

  /**
   * @return HashSet<Notify>
   */
  @Override
  public HashSet<Notify> getListNotificationInterests() {
    return listNotification;
  }

  /**
   * @param agent  Agent
   * @param data   JsonParser
   * @param folder Folder
   */
  protected void addDocument(
    Agent agent,
    JsonParser data,
    Folder folder,
    int page
  ) {

    Document document;
    try {

      // The id decides reuse: when the shared index holds a live document with this id that is not
      // a WorkFlowPostSignDocument, that instance is updated in place; otherwise a new Document is
      // built from the JSON.
      Integer id = data.getInt("id");

      //Replace old document by new if found
      if (completeDocumentsList.containsDocumentId(id) &&
        completeDocumentsList.getDocumentById(id) != null &&
        !(completeDocumentsList.getDocumentById(id) instanceof WorkFlowPostSignDocument) &&
        !completeDocumentsList.getDocumentById(id).isGarbaged()) {
        // Keeping the same instance means views and pending requests that already hold it see the
        // refreshed fields without being handed a new object.
        document = completeDocumentsList.getDocumentById(id);
        document.update(data, page);
      } else {
        // A garbaged or post-sign document with the same id is not reused, so a fresh instance is
        // built and indexed below.
        document = new Document(this, agent, data, page);
      }

      //verify the document
      // missing virtual path
      if (document.getVirtualPath().length() == 0) {
        // A payload with an empty virtual path inherits the folder's path, so every document
        // indexed through this method carries a path.
        document.setVirtualPath(folder.getVirtualPath());
      }

      // Written to both the per-factory index and the shared one under the same folder.
      currentDocumentsList.put(document, folder);
      completeDocumentsList.put(document, folder);
    } catch (ApiJsonException e) {
      // A parse failure for one entry is logged and that entry skipped; onDocumentWsRecept goes on
      // with the remaining entries.
      AppLogger.getInstance().logException(this, e);
    }
  }

  /**
   * @param document Document
   * @param folder   Folder
   */
  protected void addDocument(Document document, Folder folder) {
    // Unlike the JSON overload, this one also reuses a garbaged indexed instance and copies
    // nothing from the passed object. For example, passing a new Document with id 7 when id 7 is
    // already indexed stores the existing id-7 instance under the folder, and the argument is
    // dropped.
    Integer id = document.getId();
    //Replace old document by new if found
    if (DocumentFactory.completeDocumentsList.containsDocumentId(id) &&
      DocumentFactory.completeDocumentsList.getDocumentById(id) != null &&
      !(DocumentFactory.completeDocumentsList.getDocumentById(id) instanceof WorkFlowPostSignDocument)) {
      document = DocumentFactory.completeDocumentsList.getDocumentById(id);
    }
    currentDocumentsList.put(document, folder);
    DocumentFactory.completeDocumentsList.put(document, folder);
  }


  /**
   * @param document Document
   * @param type     int file type
   * @param sync     String
   */
  public void downloadFile(
    Document document,
    int type,
    String sync
  ) {

    // The in-progress flag is set before the route is built; the outcome is later handed to the
    // document's onDownloadSuccess or onDownloadError.
    document.setDownloadInProgress(true);
    HashMap<String, Object> params = new HashMap<>();
    params.put("id", document.getId());
    try {
      Route route;
      // Type 2 and type 3 select the two signed-document routes; any other value uses the plain
      // download route, whose name depends on the application type.
      switch (type) {
        case 2:
          route = Routing.getRoute("SIGNED_DOCUMENT_DOWNLOAD", document.getAgent(), params);
          break;
        case 3:
          route = Routing.getRoute("SIGNED_BY_ME_DOCUMENT_DOWNLOAD", document.getAgent(), params);
          break;
        default:
          if (ApplicationInstanceManager.getApplicationType().equals(ApplicationInstanceManager.TYPE.CYBBLE_APPLICATION)) {
            route = Routing.getRoute("CYBBLE_DOCUMENT_DOWNLOAD", document.getAgent(), params);
          } else {
            route = Routing.getRoute("DOCUMENT_DOWNLOAD", document.getAgent(), params);
          }
          break;
      }
      // The pending entry is stored before send, so it already exists when the response
      // notification is handled, even for a synchronous send.
      webServiceFileDownload.put(route, document);
      // The document's cache file for this type is passed as the target, so the downloaded bytes
      // land where getCacheFile points; sync is passed through unchanged to send.
      WebServiceFactory.getInstance()
        .getWebService(this, route, document.getCacheFile(type, false))
        .send("get", sync);
    } catch (RoutingException e) {
      AppLogger.getInstance().logException(this, e);
    }
  }

  /**
   * @param document Document
   * @param sync     String
   */
  public void getDocumentAssociated(Document document, String sync) {
    HashMap<String, Object> params = new HashMap<>();
    params.put("id", document.getId());
    try {
      // The linked documents come back as a list, which handleNotification turns into Document
      // objects attached to this document.
      Route route = Routing.getRoute("LINKAGE_LIST", document.getAgent(), params);
      webServiceDocumentAssociation.put(route, document);
      WebServiceFactory.getInstance().getWebService(this, route).send("get", sync);
    } catch (RoutingException e) {
      AppLogger.getInstance().logException(this, e);
      e.printStackTrace();
    }
  }

  /**
   * Download Service Thumb
   *
   * @param document   Document
   * @param file       File
   * @param sizeSuffix String
   */
  public void downloadThumbs(Document document, File file, String sizeSuffix) {

    // Any suffix other than exactly "small" selects the large thumbnail; a null suffix throws
    // NullPointerException here, outside both try blocks.
    if (sizeSuffix.equals("small")) {
      try {
        // The flag is cleared on success only if the image proves valid in handleNotification.
        document.setDownloadThumbSmallInProgress(true);
        HashMap<String, Object> params = new HashMap<>();
        params.put("id", document.getId());
        Route route = Routing.getRoute("DOCUMENT_THUMB_SMALL", document.getAgent(), params);
        webServiceThumbSmallDownload.put(route, document);
        // The image is written to the file the caller chose, and the success handler checks that
        // it is a valid image before using it.
        WebServiceFactory.getInstance()
          .getWebService(this, route, file)
          .send("get", "ASYNC");
      } catch (Throwable t) {
        AppLogger.getInstance().logThrowable(this, t);
        t.printStackTrace();
      }
    } else {
      try {
        document.setDownloadThumbLargeInProgress(true);
        HashMap<String, Object> params = new HashMap<>();
        params.put("id", document.getId());
        Route route = Routing.getRoute("DOCUMENT_THUMB_LARGE", document.getAgent(), params);
        webServiceThumbLargeDownload.put(route, document);
        WebServiceFactory.getInstance()
          .getWebService(this, route, file)
          .send("get", "ASYNC");
      } catch (Throwable t) {
        AppLogger.getInstance().logThrowable(this, t);
        t.printStackTrace();
      }
    }
  }

  /**
   * @param observer IObserver
   * @param folder   Folder
   */
  public void updateDocumentsList(
    IObserver observer,
    Folder folder
  ) {
    // Always requests the first page asynchronously; later pages go through
    // updateDocumentsListByPage directly.
    updateDocumentsListByPage(observer, folder, 1, "ASYNC");
  }

  /**
   * Issues the listing request for one page; handleNotification recognizes the answer only if the
   * request's route is stored in webServiceGetDocuments together with the observer and folder.
   */
  public abstract void updateDocumentsListByPage(
    IObserver observer,
    Folder folder,
    int page,
    String sync
  );


  /**
   * @param agent  Agent
   * @param params Params
   * @return Route
   * @throws RoutingException
   */
  protected abstract Route getRouteGetDocumentsByFolderId(
    Agent agent,
    HashMap<String, Object> params
  ) throws RoutingException;

  /**
   * @param agent  Agent
   * @param params Params
   * @return Route
   * @throws RoutingException
   */
  protected abstract Route getRouteGetDocumentsByFullText(
    Agent agent,
    HashMap<String, Object> params
  ) throws RoutingException;

  /**
   * @param agent  Agent
   * @param params Params
   * @return Route
   * @throws RoutingException
   */
  protected abstract Route getRouteDocumentUpdate(
    Agent agent,
    HashMap<String, Object> params
  ) throws RoutingException;

  /**
   * @param document Document
   */
  public void update(Document document) {
    // Fetches fresh data for one document; on success the response's "data" object is applied
    // through Document.update with the page the document already had.
    HashMap<String, Object> params = new HashMap<>();
    params.put("id", document.getId());
    try {
      Route route = getRouteDocumentUpdate(document.getAgent(), params);
      webServiceDocumentUpdate.put(route, document);
      // Sent with verb "get" and always asynchronously, unlike downloadFile which takes the mode
      // from its caller.
      WebServiceFactory.getInstance().getWebService(this, route).send("get", "ASYNC");
    } catch (RoutingException e) {
      AppLogger.getInstance().logException(this, e);
      e.printStackTrace();
    }
  }

  /**
   * @return List<Document>
   */
  public List<Document> getAllSortedDocumentsList(Folder folder) {

    //TODO: add order here
    if (folder != null && completeDocumentsList.containsFolder(folder))
      return completeDocumentsList.getDocumentsListFromFolder(folder);
    else
      return new ArrayList<>();
  }

  /**
   * @return List<Document>
   */
  public List<Document> getSortedDocumentsList(Folder folder) {

    //TODO: add order here
    if (folder != null && currentDocumentsList.containsFolder(folder))
      return currentDocumentsList.getDocumentsListFromFolder(folder);
    else
      return new ArrayList<>();
  }

  /**
   * @param folder              Folder
   * @param observer            IObserver
   * @param webServiceResponse WebServiceResponse
   */
  private void onDocumentWsRecept(
      Folder folder,
      IObserver observer,
      WebServiceResponse webServiceResponse) {
    // The page comes from the explicit "page" field when present; otherwise it is start / limit +
    // 1 with integer division, so start 40 with limit 20 gives 3 and start 0 gives 1. With neither
    // field it stays 1, and a limit of 0 would throw ArithmeticException.
    int page = 1;
    if (webServiceResponse.getJsonParser().getInt("page") != null)
      page = webServiceResponse.getJsonParser().getInt("page");
    else if (webServiceResponse.getJsonParser().getInt("start") != null && webServiceResponse.getJsonParser().getInt("limit") != null)
      page = (webServiceResponse.getJsonParser().getInt("start") / webServiceResponse.getJsonParser().getInt("limit")) + 1;

    // Entries of the "data" array, in response order; this is null when the array is absent, and
    // both uses below check for that.
    LinkedHashSet<JsonParser> childs = webServiceResponse.getJsonParser().getJsonParserArray("data");

    //set total nb doc to folder
    if (webServiceResponse.getJsonParser().getInt("total") != null)
      folder.setNbDocs(webServiceResponse.getJsonParser().getInt("total"));
    else
      folder.setNbDocs(childs != null ? childs.size() : 0);

    // The folder's count was set just above from the server's "total" when present, else from the
    // number of entries in this page, 0 if none; each entry then goes through addDocument with the
    // resolved page.
    if (childs != null)
      for (JsonParser child : childs) {
        addDocument(agent, child, folder, page);
      }

    // Page 1 or lower sends DOCUMENTS_UP_FOR_FOLDER and later pages send
    // DOCUMENTS_ADDED_FOR_FOLDER, both sent with the requesting observer as the second argument.
    if (page <= 1) {
      Facade.getInstance().sendNotification(
          new Notification(Notify.DOCUMENTS_UP_FOR_FOLDER, folder), observer);
    } else
      Facade.getInstance().sendNotification(
          new Notification(Notify.DOCUMENTS_ADDED_FOR_FOLDER, folder), observer);
  }

  /**
   * @param note INotification
   */
  @Override
  public void handleNotification(INotification note) {
    // Dispatches on the notification name: DOCUMENT_MODIFIED, WS_SUCCESS and WS_FAIL are handled,
    // and every other name, including other interests in the list, falls through to the default
    // and does nothing.
    switch (note.getName()) {
      case DOCUMENT_MODIFIED:
        Document document = (Document) note.getBody();
        // setChangedProperty is called now and then scheduled once more on a new thread with a
        // delay argument of 12.
        document.setChangedProperty();
        AppLogger.getInstance().log(this, "modified " + document.getName());
        Facade.getInstance().scheduleOnNewThread(document::setChangedProperty, 12L);
        break;
      case WS_SUCCESS:

        // The response's route is the key that tells which pending request this answers. The maps
        // are tried in the order below and the first one holding the route wins; each entry is
        // removed before it is processed, so a repeated notification for the same route finds
        // nothing.
        WebServiceResponse webServiceResponse = (WebServiceResponse) note.getBody();
        Route route = webServiceResponse.getWebService().getRoute();

        // Re-send notification from Docs List
        if (webServiceGetDocuments != null && webServiceGetDocuments.containsKey(route)) {
          // Reads the single observer and folder pair stored for this route; an empty inner map
          // would make next() throw NoSuchElementException.
          Folder folder = webServiceGetDocuments.get(route).values().iterator().next();
          IObserver observer = webServiceGetDocuments.get(route).keySet().iterator().next();
          webServiceGetDocuments.remove(route);
          onDocumentWsRecept(folder, observer, webServiceResponse);
        }
        // Document renamed
        else if (webServiceDocumentRename != null && webServiceDocumentRename.containsKey(route)) {

          // The new name is read from data.name; when it is absent the old name is kept, but the
          // document is still dropped from both indexes and the completion notification still
          // sent.
          String newName = webServiceResponse.getJsonParser().getString("data", "name");
          Document document1 = webServiceDocumentRename.get(route);
          webServiceDocumentRename.remove(route);

          if (newName != null)
            document1.setName(newName);

          //refresh TV
          DocumentFactory.completeDocumentsList.removeDocumentById(document1.getId());
          currentDocumentsList.removeDocumentById(document1.getId());
          document1.setRenameInProgress(false);
          Facade.getInstance().sendNotification(new Notification(Notify.RENAME_DOCUMENT_COMPLETE, document1));
        }
        // Document Moved
        else if (webServiceDocumentMove != null && webServiceDocumentMove.containsKey(route)) {

          // A completed move also drops the document from both indexes before
          // MOVE_DOCUMENT_COMPLETE is broadcast with it.
          Document document1 = webServiceDocumentMove.get(route);
          webServiceDocumentMove.remove(route);

          //refresh TV
          DocumentFactory.completeDocumentsList.removeDocumentById(document1.getId());
          currentDocumentsList.removeDocumentById(document1.getId());
          document1.setMoveInProgress(false);
          Facade.getInstance().sendNotification(new Notification(Notify.MOVE_DOCUMENT_COMPLETE, document1));
        }
        // Document Updated
        else if (webServiceDocumentUpdate != null && webServiceDocumentUpdate.containsKey(route)) {

          Document document1 = webServiceDocumentUpdate.get(route);
          webServiceDocumentUpdate.remove(route);
          try {
            // Applies the response's "data" object with the document's current page; a parse
            // failure is logged and DOCUMENT_UPDATED is still sent with the unchanged document.
            document1.update(webServiceResponse.getJsonParser().getJsonObject("data"), document1.getPage());
          } catch (ApiJsonException e) {
            AppLogger.getInstance().logException(this, e);
          }

          //refresh TV
          Facade.getInstance().sendNotification(new Notification(Notify.DOCUMENT_UPDATED, document1));
        }
        // Document deleted
        else if (webServiceDocumentDelete != null && webServiceDocumentDelete.containsKey(route)) {
          // A completed delete removes the document from both indexes, clears its flag and
          // broadcasts DELETE_DOCUMENT_COMPLETE with it.
          Document document1 = webServiceDocumentDelete.get(route);
          webServiceDocumentDelete.remove(route);

          //update current folder
          DocumentFactory.completeDocumentsList.removeDocumentById(document1.getId());
          currentDocumentsList.removeDocumentById(document1.getId());

          document1.setDeleteInProgress(false);
          Facade.getInstance().sendNotification(new Notification(Notify.DELETE_DOCUMENT_COMPLETE, document1));
        }
        // Document undeleted
        else if (webServiceDocumentUnDelete != null && webServiceDocumentUnDelete.containsKey(route)) {

          // A completed restore is handled like a delete: the document leaves both indexes before
          // UNDELETE_DOCUMENT_COMPLETE is sent.
          Document document1 = webServiceDocumentUnDelete.get(route);
          webServiceDocumentUnDelete.remove(route);

          DocumentFactory.completeDocumentsList.removeDocumentById(document1.getId());
          currentDocumentsList.removeDocumentById(document1.getId());
          document1.setUnDeleteInProgress(false);

          Facade.getInstance().sendNotification(new Notification(Notify.UNDELETE_DOCUMENT_COMPLETE, document1));
        }
        // File downloaded
        else if (webServiceFileDownload != null && webServiceFileDownload.containsKey(route)) {
          Document document1 = webServiceFileDownload.get(route);
          webServiceFileDownload.remove(route);
          // Only a document not yet read is marked as just read, so an already read one keeps its
          // state.
          if (!document1.isRead()) {
            document1.setJustReaded(true);
          }
          // The file the response was written to is taken from the notification body and handed to
          // the document.
          document1.onDownloadSuccess(((WebServiceResponse) note.getBody()).getFile());
        }
        // Small Thumb downloaded
        else if (webServiceThumbSmallDownload != null && webServiceThumbSmallDownload.containsKey(route)) {

          Document document1 = webServiceThumbSmallDownload.get(route);
          webServiceThumbSmallDownload.remove(route);
          File file = ((WebServiceResponse) note.getBody()).getFile();
          // The thumbnail is accepted only if the file is a valid image; an invalid file is
          // deleted, the resource is not set and the in-progress flag is left as it was.
          if (Util.getInstance().isImgValid(file)) {
            document1.setThumbSmallResource(file.toURI().toString());
            document1.setDownloadThumbSmallInProgress(false);
          } else {
            if (file.exists())
              FileUtils.deleteQuietly(file);
          }
        }
        // Large Thumb downloaded
        else if (webServiceThumbLargeDownload != null && webServiceThumbLargeDownload.containsKey(route)) {

          Document document1 = webServiceThumbLargeDownload.get(route);
          webServiceThumbLargeDownload.remove(route);
          File file = ((WebServiceResponse) note.getBody()).getFile();
          if (Util.getInstance().isImgValid(file)) {
            document1.setThumbLargeResource(file.toURI().toString());
            document1.setDownloadThumbLargeInProgress(false);
            // A valid large thumbnail also broadcasts DOWNLOAD_LARGE_THUMB_COMPLETE, which the
            // small-thumbnail branch does not do.
            Facade.getInstance().sendNotification(new Notification(Notify.DOWNLOAD_LARGE_THUMB_COMPLETE, document1));
          } else {
            if (file.exists())
              FileUtils.deleteQuietly(file);
          }
        }
        // Associated documents list
        else if (webServiceDocumentAssociation != null && webServiceDocumentAssociation.containsKey(route)) {

          Document documentAssociated = webServiceDocumentAssociation.get(route);
          webServiceDocumentAssociation.remove(route);
          // Uses the agent of the document that asked for associations, not this factory's agent
          // field.
          Agent agent = documentAssociated.getAgent();
          try {
            LinkedHashSet<JsonParser> childs = webServiceResponse.getJsonParser().getJsonParserArray("data");
            if (childs != null) {
              for (JsonParser child : childs) {
                // Each child becomes a new Document that is put in neither index and is wrapped in
                // a WeakReference, so it can be collected once nothing else holds it.
                documentAssociated.addAssociatedDocument(
                    new WeakReference<>(
                        new Document(this, agent, child, documentAssociated.getPage())
                    )
                );
              }
            }
          } catch (ApiJsonException e) {
            AppLogger.getInstance().logException(this, e);
          }
        }
        // Document Send to Print
        else if (webServiceDocumentSendToPrint != null && webServiceDocumentSendToPrint.containsKey(route)) {
          // Send-to-print success removes the document from both indexes and broadcasts
          // SEND_TO_PRINT_DOCUMENT_COMPLETE with it.
          Document document1 = webServiceDocumentSendToPrint.get(route);
          webServiceDocumentSendToPrint.remove(route);

          //update current folder
          DocumentFactory.completeDocumentsList.removeDocumentById(document1.getId());
          currentDocumentsList.removeDocumentById(document1.getId());
          Facade.getInstance().sendNotification(new Notification(Notify.SEND_TO_PRINT_DOCUMENT_COMPLETE, document1));
        }
        // download Multiple Printable for saving
        else if (webServiceDownloadMultiplePrintableForSave != null && webServiceDownloadMultiplePrintableForSave.containsKey(route)) {
          Set<Document> documents = webServiceDownloadMultiplePrintableForSave.get(route);
          webServiceDownloadMultiplePrintableForSave.remove(route);
          // The confirm dialog runs through Facade.execute on the FX application thread. A nonzero
          // answer sends setDocumentsAsPrinted for the same set, and 0 only asks
          // IFoldersControllerOut to invalidate and refresh the folder cache.
          Facade.getInstance().execute(() -> {
            // The plural message with the count is used when more than one document was printed,
            // the singular one otherwise.
            int response = AlertPromptDialog.confirm(I18n.getInstance().getString("Impression"),
                documents.size() > 1 ? I18n.getInstance().getString("Souhaitez-vous marquer les %s documents comme \"imprimés\" ?", documents.size()) :
                    I18n.getInstance().getString("Souhaitez-vous marquer le document comme \"imprimé\" ?")
            );
            if (response != 0) {
              setDocumentsAsPrinted(documents);
            } else {
              Facade.getInstance().sendNotification(new Notification(Notify.FOLDER_INVALIDE_CACHE_AND_UPDATE), IFoldersControllerOut.class);
            }
          }, Observable.THREAD_TYPE.FX_APPLICATION_THREAD);
        }
        // Download Multiple Documents
        else if (webServiceDownloadMultiple != null && webServiceDownloadMultiple.containsKey(route)) {
          Set<Document> documents = webServiceDownloadMultiple.get(route);

          // After a combined download, each received-type document not yet read gets its own
          // asynchronous file download of type 1.
          for (Document _document : documents) {
            if (_document.getType() == Document.TYPE_RECEIVED_DOCUMENT && !_document.isRead()) _document.downloadFile(
                1,
                "ASYNC"
            );
          }
          webServiceDownloadMultiple.remove(route);
        }
        // Document Marqued as Printed
        if (webServiceSetDocumentsAsPrinted != null && webServiceSetDocumentsAsPrinted.containsKey(route)) {
          // Reached by a separate if rather than by the else-if chain, so this check runs after
          // whichever branch above matched; its documents leave both indexes before the refresh
          // notifications.
          Set<Document> documents = webServiceSetDocumentsAsPrinted.get(route);
          webServiceSetDocumentsAsPrinted.remove(route);
          for (Document _document : documents) {
            DocumentFactory.completeDocumentsList.removeDocumentById(_document.getId());
            currentDocumentsList.removeDocumentById(_document.getId());
          }
          // Three notifications follow: a folder cache refresh sent to IFoldersControllerOut, a
          // counter refresh broadcast, and PRINT_DOCUMENT_COMPLETE sent with this factory as the
          // second argument.
          Facade.getInstance().sendNotification(new Notification(Notify.FOLDER_INVALIDE_CACHE_AND_UPDATE), IFoldersControllerOut.class);
          Facade.getInstance().sendNotification(new Notification(Notify.NODE_NOTIFICATION_SEND_FOR_COUNTERS));
          Facade.getInstance().sendNotification(new Notification(Notify.PRINT_DOCUMENT_COMPLETE), this);
        }
        break;
      case WS_FAIL:

        // A failure carries a WebServiceException instead of a response, and the route is read
        // from its web service.
        WebServiceException webServiceException = (WebServiceException) note.getBody();
        route = webServiceException.getWebService().getRoute();
        // A not-logged-in failure also broadcasts DISCONNECTED_USER; the pending entry is then
        // cleaned up like any other failure.
        if (note.getType() == Notify.TYPE.WS_FAIL_NOT_LOGGED_IN) {
          Facade.getInstance().sendNotification(new Notification(Notify.DISCONNECTED_USER));
        }

        if (webServiceGetDocuments != null && webServiceGetDocuments.containsKey(route)) {
          // A failed listing is only forgotten; no notification reaches the observer that asked
          // for it.
          webServiceGetDocuments.remove(route);
        }
        // Document renamed
        else if (webServiceDocumentRename != null && webServiceDocumentRename.containsKey(route)) {

          // A failed rename still drops the document from both indexes and clears its flag, but
          // RENAME_DOCUMENT_COMPLETE is sent without the document.
          Document document1 = webServiceDocumentRename.get(route);
          webServiceDocumentRename.remove(route);

          //refresh TV
          DocumentFactory.completeDocumentsList.removeDocumentById(document1.getId());
          currentDocumentsList.removeDocumentById(document1.getId());

          document1.setRenameInProgress(false);
          Facade.getInstance().sendNotification(new Notification(Notify.RENAME_DOCUMENT_COMPLETE));
        }
        // Document Moved
        else if (webServiceDocumentMove != null && webServiceDocumentMove.containsKey(route)) {

          // A failed move drops the document from both indexes, clears its flag and broadcasts
          // MOVE_DOCUMENT_FAILED without a body.
          Document document1 = webServiceDocumentMove.get(route);
          webServiceDocumentMove.remove(route);

          DocumentFactory.completeDocumentsList.removeDocumentById(document1.getId());
          currentDocumentsList.removeDocumentById(document1.getId());

          document1.setMoveInProgress(false);
          Facade.getInstance().sendNotification(new Notification(Notify.MOVE_DOCUMENT_FAILED));
        }
        // Document Updated
        else if (webServiceDocumentUpdate != null && webServiceDocumentUpdate.containsKey(route)) {

          // A failed update removes the document only from this factory's index, keeps it in the
          // shared one, and still sends DOCUMENT_UPDATED with it.
          Document document1 = webServiceDocumentUpdate.get(route);
          webServiceDocumentUpdate.remove(route);

          //refresh TV
          currentDocumentsList.removeDocumentById(document1.getId());
          Facade.getInstance().sendNotification(new Notification(Notify.DOCUMENT_UPDATED, document1));
        }
        // Document deleted
        else if (webServiceDocumentDelete != null && webServiceDocumentDelete.containsKey(route)) {

          // A failed delete is handled the same way as a successful one, down to the
          // DELETE_DOCUMENT_COMPLETE notification.
          Document document1 = webServiceDocumentDelete.get(route);
          webServiceDocumentDelete.remove(route);

          DocumentFactory.completeDocumentsList.removeDocumentById(document1.getId());
          currentDocumentsList.removeDocumentById(document1.getId());

          document1.setDeleteInProgress(false);
          Facade.getInstance().sendNotification(new Notification(Notify.DELETE_DOCUMENT_COMPLETE, document1));
        }
        // Document undeleted
        else if (webServiceDocumentUnDelete != null && webServiceDocumentUnDelete.containsKey(route)) {

          // A failed restore likewise mirrors the success branch, ending with
          // UNDELETE_DOCUMENT_COMPLETE.
          Document document1 = webServiceDocumentUnDelete.get(route);
          webServiceDocumentUnDelete.remove(route);

          DocumentFactory.completeDocumentsList.removeDocumentById(document1.getId());
          currentDocumentsList.removeDocumentById(document1.getId());

          document1.setUnDeleteInProgress(false);
          Facade.getInstance().sendNotification(new Notification(Notify.UNDELETE_DOCUMENT_COMPLETE, document1));
        }
        // File download failed
        else if (webServiceFileDownload != null && webServiceFileDownload.containsKey(route)) {
          Document document1 = webServiceFileDownload.get(route);
          webServiceFileDownload.remove(route);

          AppLogger.getInstance().log(this, "webServiceFileDownload onDownloadError");
          // The document receives the exception itself, so it can see why the download failed.
          document1.onDownloadError((WebServiceException) note.getBody());
        }
        // Thumb Small download failed
        else if (webServiceThumbSmallDownload != null && webServiceThumbSmallDownload.containsKey(route)) {

          Document document1 = webServiceThumbSmallDownload.get(route);
          webServiceThumbSmallDownload.remove(route);
          // A failed small thumbnail falls back to the placeholder path; the in-progress flag is
          // not changed here.
          document1.setThumbSmallResource(defaultImageUrl);
        }
        // Thumb Large download failed
        else if (webServiceThumbLargeDownload != null && webServiceThumbLargeDownload.containsKey(route)) {

          Document document1 = webServiceThumbLargeDownload.get(route);
          webServiceThumbLargeDownload.remove(route);
          // A failed large thumbnail gets the placeholder and still broadcasts
          // DOWNLOAD_LARGE_THUMB_COMPLETE, so listeners are told either way.
          document1.setThumbLargeResource(defaultImageUrl);
          Facade.getInstance().sendNotification(new Notification(Notify.DOWNLOAD_LARGE_THUMB_COMPLETE, document1));
        }
        // Associated documents list
        else if (webServiceDocumentAssociation != null && webServiceDocumentAssociation.containsKey(route)) {
          // A failed association lookup adds nothing to the document.
          webServiceDocumentAssociation.remove(route);
        }
        // Document Send to Print
        else if (webServiceDocumentSendToPrint != null && webServiceDocumentSendToPrint.containsKey(route)) {
          // A failed send-to-print also removes the document from both indexes and sends
          // SEND_TO_PRINT_DOCUMENT_COMPLETE, as on success.
          Document document1 = webServiceDocumentSendToPrint.get(route);
          webServiceDocumentSendToPrint.remove(route);

          //update current folder
          DocumentFactory.completeDocumentsList.removeDocumentById(document1.getId());
          currentDocumentsList.removeDocumentById(document1.getId());
          Facade.getInstance().sendNotification(new Notification(Notify.SEND_TO_PRINT_DOCUMENT_COMPLETE, document1));
        }
        // Download multiple printable for saving
        else if (webServiceDownloadMultiplePrintableForSave != null && webServiceDownloadMultiplePrintableForSave.containsKey(route)) {
          // When the printable download fails, no dialog is shown; the documents leave both
          // indexes and DOCUMENT_DOWNLOADED_TO_PRINT_COMPLETE carries the whole set.
          Set<Document> documents = webServiceDownloadMultiplePrintableForSave.get(route);
          webServiceDownloadMultiplePrintableForSave.remove(route);
          for (Document _document : documents) {
            DocumentFactory.completeDocumentsList.removeDocumentById(_document.getId());
            currentDocumentsList.removeDocumentById(_document.getId());
          }
          Facade.getInstance().sendNotification(new Notification(Notify.DOCUMENT_DOWNLOADED_TO_PRINT_COMPLETE, documents));
        }
        // Download Multiple Documents
        else if (webServiceDownloadMultiple != null && webServiceDownloadMultiple.containsKey(route)) {
          webServiceDownloadMultiple.remove(route);
        }
        // Marking documents as printed failed
        if (webServiceSetDocumentsAsPrinted != null && webServiceSetDocumentsAsPrinted.containsKey(route)) {
          // Like the success side, this is a separate if after the else-if chain; on failure
          // DOCUMENT_MARQUED_TO_PRINT_COMPLETE carries the set.
          Set<Document> documents = webServiceSetDocumentsAsPrinted.get(route);
          webServiceSetDocumentsAsPrinted.remove(route);
          for (Document _document : documents) {
            DocumentFactory.completeDocumentsList.removeDocumentById(_document.getId());
            currentDocumentsList.removeDocumentById(_document.getId());
          }
          Facade.getInstance().sendNotification(new Notification(Notify.DOCUMENT_MARQUED_TO_PRINT_COMPLETE, documents));
        }
        break;
      default:
        break;
    }
  }

  /**
   * Registers the base notifications this factory listens to
   */
  protected void setBaseListNotificationInterests() {
    // Added to the existing set rather than replacing it, so interests added by other code before
    // or after are kept.
    listNotification.addAll(new HashSet<>(Arrays.asList(
      Notify.WS_SUCCESS,
      Notify.WS_FAIL,
      Notify.DELETE_DOCUMENT_COMPLETE,
      Notify.MOVE_DOCUMENT_COMPLETE,
      Notify.UPLOAD_FILES_SUCCESS,
      Notify.DOCUMENT_MODIFIED
    )));
  }

  /**
   * @param folder   Folder
   * @param document Document
   */
  public void move(Folder folder, Document document) {
    HashMap<String, Object> params = new HashMap<>();
    // The target folder id and the document id both go into the route parameters, and the request
    // is sent with verb "patch".
    params.put("folderId", folder.getId());
    params.put("id", document.getId());
    try {
      // The flag is set before routing, and both WS_SUCCESS and WS_FAIL clear it.
      document.setMoveInProgress(true);
      Route route = Routing.getRoute("DOCUMENT_MOVE", document.getAgent(), params);
      webServiceDocumentMove.put(route, document);
      WebServiceFactory.getInstance().getWebService(this, route).send("patch", "ASYNC");
    } catch (RoutingException e) {
      AppLogger.getInstance().logException(this, e);
    }
  }

  /**
   * @param newName  String
   * @param document Document
   */
  public void rename(String newName, Document document) {
    HashMap<String, Object> params = new HashMap<>();
    params.put("name", newName);
    params.put("id", document.getId());
    try {
      document.setRenameInProgress(true);
      // RENAME_DOCUMENT_STARTED is broadcast before the route is built, so listeners hear of the
      // rename even when routing then fails.
      Facade.getInstance().sendNotification(new Notification(Notify.RENAME_DOCUMENT_STARTED, document));
      Route route = Routing.getRoute("DOCUMENT_RENAME", document.getAgent(), params);
      webServiceDocumentRename.put(route, document);
      WebServiceFactory.getInstance().getWebService(this, route).send("patch", "ASYNC");
    } catch (RoutingException e) {
      AppLogger.getInstance().logException(this, e);
    }
  }

  /**
   * @param value  Boolean
   * @param folder the parent folder
   */
  public void setSelectedAll(boolean value, Folder folder) {

    // if the folder is null, all current documents are used
    if (folder != null) {
      // With a folder only that folder's documents in this factory's index change; with null every
      // document in this factory's index does, and the shared index is not touched.
      for (Document document : currentDocumentsList.getDocumentsListFromFolder(folder)) {
        document.setSelected(value);
      }
    } else {
      for (Document document : currentDocumentsList.getDocumentsList()) {
        document.setSelected(value);
      }
    }
  }

  /**
   * @param document Document
   */
  public void undelete(Document document) {
    HashMap<String, Object> params = new HashMap<>();
    params.put("id", document.getId());
    try {
      document.setUnDeleteInProgress(true);
      Route route = Routing.getRoute("DOCUMENT_CYBBLE_TRASH_RESTORE", document.getAgent(), params);
      // A tray notification is broadcast before the request is sent; the outcome is reported later
      // by handleNotification.
      Facade.getInstance().sendNotification(new Notification(Notify.SYSTRAY_NOTIFICATION, new UINotification(
        UINotificationLevel.INFO,
        I18n.getInstance().getString("Restauration en cours"),
        I18n.getInstance().getString("Merci de patienter")
      )));
      webServiceDocumentUnDelete.put(route, document);
      WebServiceFactory.getInstance().getWebService(this, route).send("patch", "ASYNC");
    } catch (RoutingException e) {
      AppLogger.getInstance().logException(this, e);
      e.printStackTrace();
    }
  }

  /**
   * @param document Document
   */
  public void sendToPrint(Document document) {

    try {
      Facade.getInstance().sendNotification(new Notification(Notify.SYSTRAY_NOTIFICATION, new UINotification(
        UINotificationLevel.INFO,
        I18n.getInstance().getString("Ajout dans la liste des documents à imprimer en cours"),
        I18n.getInstance().getString("Merci de patienter")
      )));

      // The body is a JSON object with a "documentIds" array holding this one id, passed under the
      // "body" parameter and sent with verb "post_body".
      JSONArray jsonArrayDocumentsId = new JSONArray();
      jsonArrayDocumentsId.put(document.getId());
      JSONObject jsonObject = new JSONObject();
      jsonObject.put("documentIds", jsonArrayDocumentsId);
      HashMap<String, Object> params = new HashMap<>();
      params.put("body", jsonObject);
      Route route = Routing.getRoute("SEND_TO_PRINT", document.getAgent(), params);
      webServiceDocumentSendToPrint.put(route, document);
      WebServiceFactory.getInstance().getWebService(this, route).send("post_body", "ASYNC");
    } catch (RoutingException | JSONException e) {
      AppLogger.getInstance().logException(this, e);
      e.printStackTrace();
    }
  }

  /**
   * @param documents Set<Document>
   */
  public void downloadMultiple(Set<Document> documents) {
    try {
      JSONObject jsonObject = new JSONObject();
      JSONArray jsonArray = new JSONArray();
      // Ids are added in the set's iteration order, and the route uses this factory's agent rather
      // than the documents' agents.
      for (Document document : documents) {
        jsonArray.put(document.getId());
      }
      jsonObject.put("documentIds", jsonArray);
      HashMap<String, Object> params = new HashMap<>();
      params.put("body", jsonObject);
      Route route = Routing.getRoute("CONCAT", agent, params);

      File temp;
      // A temporary download*.pdf file, deleted on exit, is used to build a FileSelector, and
      // whatever file its getFile() returns becomes the download target.
      temp = File.createTempFile("download", ".pdf");
      temp.deleteOnExit();
      File targetFile = new FileSelector(temp).getFile();

      // The whole set is kept so the success branch can fetch each unread received document
      // afterwards.
      webServiceDownloadMultiple.put(route, documents);
      WebServiceFactory.getInstance().getWebService(this, route, targetFile).send("post_body", "ASYNC");
    } catch (RoutingException | JSONException | IOException e) {
      AppLogger.getInstance().logException(this, e);
    }
  }

  /**
   * @param documents Set<Document>
   */
  public void downloadMultiplePrintableForSave(Set<Document> documents) {
    try {
      JSONObject jsonObject = new JSONObject();
      JSONArray jsonArray = new JSONArray();
      for (Document document : documents) {
        jsonArray.put(document.getId());
      }
      jsonObject.put("documentIds", jsonArray);
      HashMap<String, Object> params = new HashMap<>();
      params.put("body", jsonObject);
      // Same body as downloadMultiple but sent to the PRINT_NOW route; on success the user is
      // asked whether to mark the documents as printed.
      Route route = Routing.getRoute("PRINT_NOW", agent, params);

      File temp;
      // The temporary print*.pdf file is the starting point for FileSelector, whose result
      // receives the printable PDF.
      temp = File.createTempFile("print", ".pdf");
      temp.deleteOnExit();
      File targetFile = new FileSelector(temp).getFile();

      webServiceDownloadMultiplePrintableForSave.put(route, documents);
      WebServiceFactory.getInstance().getWebService(this, route, targetFile).send("post_body", "ASYNC");
    } catch (RoutingException | JSONException | IOException e) {
      AppLogger.getInstance().logException(this, e);
    }
  }

  /**
   * @param documents Set<Document>
   */
  public void setDocumentsAsPrinted(Set<Document> documents) {
    try {
      JSONArray jsonArrayDocumentsId = new JSONArray();
      for (Document document : documents) {
        jsonArrayDocumentsId.put(document.getId());
      }
      JSONObject jsonObject = new JSONObject();
      jsonObject.put("documentIds", jsonArrayDocumentsId);
      HashMap<String, Object> params = new HashMap<>();
      params.put("body", jsonObject);
      // The agent of the first document in iteration order is used for the whole set; an empty set
      // makes next() throw NoSuchElementException, which the catch does not handle.
      Route route = Routing.getRoute("SET_PRINTED", documents.iterator().next().getAgent(), params);
      // The set is stored under the route so either result branch can remove every document from
      // both indexes.
      webServiceSetDocumentsAsPrinted.put(route, documents);
      WebServiceFactory.getInstance().getWebService(this, route).send("post_body", "ASYNC");
    } catch (RoutingException | JSONException e) {
      AppLogger.getInstance().logException(this, e);
    }
  }

  /**
   * @param document Document
   */
  public void delete(Document document) {
    HashMap<String, Object> params = new HashMap<>();
    params.put("id", document.getId());
    try {
      document.setDeleteInProgress(true);
      Route route;
      // The delete route name depends on the application type, as the plain download route does.
      if (ApplicationInstanceManager.getApplicationType().equals(ApplicationInstanceManager.TYPE.CYBBLE_APPLICATION)) {
        route = Routing.getRoute("DOCUMENT_CYBBLE_DELETE", document.getAgent(), params);
      } else {
        route = Routing.getRoute("DOCUMENT_DELETE", document.getAgent(), params);
      }
      Facade.getInstance().sendNotification(new Notification(Notify.SYSTRAY_NOTIFICATION, new UINotification(
        UINotificationLevel.INFO,
        I18n.getInstance().getString("Suppression en cours"),
        I18n.getInstance().getString("Merci de patienter")
      )));
      // Stored just before send; the success and failure branches both end with
      // DELETE_DOCUMENT_COMPLETE.
      webServiceDocumentDelete.put(route, document);
      WebServiceFactory.getInstance().getWebService(this, route).send("patch", "ASYNC");
    } catch (RoutingException e) {
      AppLogger.getInstance().logException(this, e);
      e.printStackTrace();
    }
  }

  /**
   * Unregisters this factory and clears its lists and pending requests
   */
  public void onDestroy() {
    // unregister runs first, so responses that arrive while the maps are being cleared are no
    // longer handled by this factory.
    unregister();
    // The shared index is purged and cleared only when ApplicationInstanceManager reports one
    // instance, so documents used by other instances are kept.
    if (ApplicationInstanceManager.size() == 1) {
      DocumentFactory.completeDocumentsList.purge();
      DocumentFactory.completeDocumentsList.clear();
    }
    // This factory's own index is always purged and cleared, and the pending maps below are
    // emptied so late responses match no entry.
    currentDocumentsList.purge();
    currentDocumentsList.clear();
    webServiceGetDocuments.clear();
    webServiceDocumentMove.clear();
    webServiceDocumentRename.clear();
    webServiceDocumentUpdate.clear();
    webServiceDocumentDelete.clear();
    webServiceThumbSmallDownload.clear();
    webServiceThumbLargeDownload.clear();
    webServiceFileDownload.clear();
    webServiceDocumentAssociation.clear();
    purge();
  }

}
