/*
 * Each group of files is stored as an EukConf record of type TYPE_DOCUMENT_ASSOCIATION, found
 * through the primary file's md5. Its JSON maps a file path either to a document id or to an empty
 * string while that id is unknown. createFileAssociation starts a record, and addFiles writes
 * further entries to it. A LINKAGE_TRY notification makes tryLinkage delete each complete record
 * and post one LINKAGE_CREATE request per pair of ids. WS_SUCCESS then links the two Document
 * objects locally. LINKAGE_FAIL drops the records naming a failed path, and LINKAGE_CLONE copies a
 * document's SYNC links to a new id.
 */
package com.ralsabex.models;

import com.ralsabex.core.AppLogger;
import com.ralsabex.core.Notify;
import com.ralsabex.core.Util;
import com.ralsabex.core.exception.RoutingException;
import com.ralsabex.core.webservice.WebServiceFactory;
import com.ralsabex.core.webservice.common.Routing;
import com.ralsabex.core.webservice.common.WebServiceResponse;
import com.ralsabex.interfaces.INotification;
import com.ralsabex.interfaces.IObserver;
import com.ralsabex.models.tree.abstracts.DocumentFactory;
import com.ralsabex.models.tree.common.Document;
import com.ralsabex.peer.EukConfPeer;

import java.lang.ref.WeakReference;
import java.net.URISyntaxException;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Records files sharing the same md5 and links their documents on the server
 * once every document id is known
 */
public class DocumentAssociation implements IObserver {

    /**
     * Eagerly built singleton; the private constructor only writes a log line.
     */
    private static final DocumentAssociation INSTANCE = new DocumentAssociation();
    /**
     * Filled by setListNotificationInterests; WS_FAIL is listed there, but handleNotification's
     * default case ignores it.
     */
    private final HashSet<Notify> listNotification = new HashSet<Notify>();

    private DocumentAssociation() {
        AppLogger.getInstance().log(this, "construct");
    }

    public static DocumentAssociation getInstance() {
        return INSTANCE;
    }

    @Override
    public HashSet<Notify> getListNotificationInterests() {
        return listNotification;
    }

    /**
     * Writes the associated file's path with an empty value, meaning its document id is not yet
     * known; tryLinkage will not link a record while any of its values is not an Integer. When the
     * primary's record does not exist, the method only logs, so createFileAssociation must run
     * first.
     */
    public void addFiles(FileUploadBundle primaryFileUploadBundle, FileUploadBundle associated) {
        try {
            EukConf eukConfLinkage = EukConf.get(primaryFileUploadBundle.getAgent(), Paths.get(primaryFileUploadBundle.getMd5()), "TYPE_DOCUMENT_ASSOCIATION");
            if (eukConfLinkage.exists()) {
                JSONObject linkList = new JSONObject();
                linkList.put(associated.getPath().toString(), "");
                eukConfLinkage.write(linkList);
            } else {
                AppLogger.getInstance().log(this, "ERREUR MASTER EMPTY " + Paths.get(primaryFileUploadBundle.getMd5() + " md5 " + primaryFileUploadBundle.getMd5()));
            }
        } catch (JSONException e) {
            AppLogger.getInstance().logException(this, e);
        }
    }

    /**
     * Works like the two-argument form, but stores the known document id, which counts toward
     * linkage.
     */
    public void addFiles(FileUploadBundle primaryFileUploadBundle, FileUploadBundle associated, int id) {
        try {
            EukConf eukConfLinkage = EukConf.get(primaryFileUploadBundle.getAgent(), Paths.get(primaryFileUploadBundle.getMd5()), "TYPE_DOCUMENT_ASSOCIATION");
            if (eukConfLinkage.exists()) {
                JSONObject linkList = new JSONObject();
                linkList.put(associated.getPath().toString(), id);
                eukConfLinkage.write(linkList);
            } else {
                AppLogger.getInstance().log(this, "ERREUR MASTER EMPTY " + Paths.get(primaryFileUploadBundle.getMd5() + " md5 " + primaryFileUploadBundle.getMd5()));
            }
        } catch (JSONException e) {
            AppLogger.getInstance().logException(this, e);
        }
    }

    //Starts the association record of a file, keyed by its md5
    public void createFileAssociation(FileUploadBundle primaryFileUploadBundle) {
        // The record is written without an exists check. The primary's own path starts with an
        // empty value, so the record cannot be linked until that value becomes an Integer.
        try {
            EukConf eukConfLinkage = EukConf.get(primaryFileUploadBundle.getAgent(), Paths.get(primaryFileUploadBundle.getMd5()), "TYPE_DOCUMENT_ASSOCIATION");
            JSONObject linkList = new JSONObject();
            linkList.put(primaryFileUploadBundle.getPath().toString(), "");
            eukConfLinkage.write(linkList);
        } catch (JSONException e) {
            AppLogger.getInstance().logException(this, e);
        }
    }

    /**
     * The type of the body depends on the case: a FileUploadBundle for LINKAGE_TRY and
     * LINKAGE_FAIL, an Object[] holding a Document and an Integer for LINKAGE_CLONE, and a
     * WebServiceResponse for WS_SUCCESS. A body of another type throws ClassCastException.
     */
    @Override
    public void handleNotification(INotification note) {
        switch (note.getName()) {
            case LINKAGE_TRY:
                tryLinkage((FileUploadBundle) note.getBody());
                break;
            case LINKAGE_FAIL:
                onFailLinkage((FileUploadBundle) note.getBody());
                break;
            case LINKAGE_CLONE:
                Object[] linkageCloneArray = (Object[]) note.getBody();
                cloneAssociation((Document) linkageCloneArray[0], (Integer) linkageCloneArray[1]);
                break;
            case WS_SUCCESS:
                WebServiceResponse webServiceResponse = (WebServiceResponse) note.getBody();
                try {
                    // The two ids are read back from the query string of the successful request,
                    // where associate and cloneAssociation placed them.
                    List<NameValuePair> params = Util.getInstance().getUrlParameters(webServiceResponse.getWebService().getUrlWithParams().toString());
                    Document document1 = null;
                    Document document2 = null;
                    for (NameValuePair param : params) {
                        if (param.getName().equals("document1Id")) {
                            document1 = DocumentFactory.getDocumentById(Integer.valueOf(param.getValue()));
                        }
                        if (param.getName().equals("document2Id")) {
                            document2 = DocumentFactory.getDocumentById(Integer.valueOf(param.getValue()));
                        }
                    }
                    // The documents are linked both ways only when both ids resolve to a local
                    // Document; a response lacking either parameter is skipped. Weak references do
                    // not keep the other document reachable.
                    if(document1 != null && document2 != null){
                        document1.addAssociatedDocument(new WeakReference<>(document2));
                        document2.addAssociatedDocument(new WeakReference<>(document1));
                    }
                } catch (URISyntaxException ex) {
                    ex.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void setListNotificationInterests() {
        listNotification.addAll(new HashSet<>(Arrays.asList(new Notify[]{
            Notify.LINKAGE_TRY,
            Notify.LINKAGE_FAIL,
            Notify.LINKAGE_CLONE,
            Notify.WS_FAIL,
            Notify.WS_SUCCESS
        })));
    }

    /**
     * Deletes every association record that has the failed file's path as a key, dropping the
     * whole group rather than just that entry. Keys of one JSON object are distinct, so each
     * record is deleted at most once.
     */
    private void onFailLinkage(FileUploadBundle fileUploadBundle) {
        HashSet<EukConf> eukConfs = EukConfPeer.getInstance().getList(fileUploadBundle.getAgent(), "TYPE_DOCUMENT_ASSOCIATION");
        for (EukConf eukConf : eukConfs) {
            eukConf.getProperties().keySet().stream().filter((str) -> (str.equals(fileUploadBundle.getPath().toString()))).forEach((str) -> {
                AppLogger.getInstance().log(this, "delete eukConf contain " + str);
                eukConf.delete();
            });

        }
    }

    //links the documents of an association once every file of it has a document id
    private synchronized void tryLinkage(FileUploadBundle fileUploadBundle) {
        HashSet<EukConf> eukConfs = EukConfPeer.getInstance().getList(fileUploadBundle.getAgent(), "TYPE_DOCUMENT_ASSOCIATION");
        if (AppLogger.DEBUG) {
            AppLogger.getInstance().log(this, "tryLinkage eukConfs.size() " + eukConfs.size());
            for (EukConf eukConf : eukConfs) {
                AppLogger.getInstance().log(this, "MAIN KEY " + eukConf.getPath());
                AppLogger.getInstance().log(this, "JSON " + eukConf.getJsonObject().toString());
                for (String str : eukConf.getProperties().keySet()) {
                    AppLogger.getInstance().log(this, "KEY " + str);
                }
            }
        }
        for (EukConf eukConf : eukConfs) {
            // A record is ready only when every value is an Integer; the first non-Integer value
            // marks it not ready and stops the scan of that record.
            boolean availableForLinkage = true;
            HashSet<Integer> idList = new HashSet<>();
            for (String str : eukConf.getProperties().keySet()) {
                AppLogger.getInstance().log(this, "uid " + str);
                if (eukConf.getProperty(str) instanceof Integer) {
                    idList.add((Integer) eukConf.getProperty(str));
                    AppLogger.getInstance().log(this, str + eukConf.getProperty(str) + " instanceof Integer");
                } else {
                    AppLogger.getInstance().log(this, str + "Not instanceof Integer " + eukConf.getProperty(str) + "*");
                    availableForLinkage = false;
                    break;
                }
            }
            // The ids are collected in a set, so duplicate ids across paths collapse. Example: {a:
            // 12, b: 40, c: 12} gives the ids 12 and 40, and one request.
            Integer[] documentIds = idList.toArray(new Integer[idList.size()]);
            AppLogger.getInstance().log(this, "availableForLinkage " + availableForLinkage);
            AppLogger.getInstance().log(this, "arrayListFileUploadBundle.length " + documentIds.length);
            // At least two distinct ids are needed; a record holding only one id, even under
            // several paths, stays in place.
            if (availableForLinkage && documentIds.length > 1) {
                // The record is deleted before the requests are sent, so a later LINKAGE_TRY does
                // not send them again; if a request then fails, the record is already gone.
                eukConf.delete();
                if (AppLogger.DEBUG) {
                    eukConfs = EukConfPeer.getInstance().getList(fileUploadBundle.getAgent(), "TYPE_DOCUMENT_ASSOCIATION");
                    AppLogger.getInstance().log(this, "AFTER DELETE  " + eukConfs.size() + "-----------------------------------------------------------------");

                    AppLogger.getInstance().log(this, "tryLinkage eukConfs.size() " + eukConfs.size());
                    for (EukConf eukconf : eukConfs) {
                        AppLogger.getInstance().log(this, "MAIN KEY " + eukconf.getPath());
                        AppLogger.getInstance().log(this, "JSON " + eukconf.getJsonObject().toString());
                        for (String str : eukconf.getProperties().keySet()) {
                            AppLogger.getInstance().log(this, "KEY " + str);
                            AppLogger.getInstance().log(this, "VALUE " + eukconf.getProperty(str));
                        }
                    }
                    AppLogger.getInstance().log(this, "AFTER DELETE  " + eukConfs.size() + "-----------------------------------------------------------------");
                }
                associate(documentIds, fileUploadBundle.getAgent());
            } else {
                AppLogger.getInstance().log(this, "Not availableForLinkage");
            }

        }
    }

    /**
     * Posts one asynchronous LINKAGE_CREATE request for each unordered pair, n*(n-1)/2 in all: the
     * ids [5, 8, 9] give the pairs 5-8, 5-9 and 8-9. This instance is passed as the notifiable for
     * every request. A RoutingException is logged, and the remaining pairs are still sent.
     */
    public void associate(Integer[] documentsIdsArray, Agent agent) {
        for (int i = 0; i < documentsIdsArray.length; i++) {
            for (int j = i + 1; j < documentsIdsArray.length; j++) {
                AppLogger.getInstance().log(this, "linkage main " + documentsIdsArray[i] + " with " + documentsIdsArray[j]);
                HashMap<String, Object> params = new HashMap<>();
                params.put("document1Id", documentsIdsArray[i]);
                params.put("document2Id", documentsIdsArray[j]);
                try {
                    WebServiceFactory
                            .getInstance()
                            .getWebService(this, Routing.getRoute("LINKAGE_CREATE",
                                    agent, params)
                            )
                            .send("post", "ASYNC");
                } catch (RoutingException e) {
                    AppLogger.getInstance().logException(this, e);
                }
            }
        }
    }

    private void cloneAssociation(Document documentFrom, Integer documentIdTo) {
        // Gives the new id the same links as documentFrom's SYNC associations, sending one request
        // per associated document that is still reachable. Cleared weak references are skipped.
        // The local Document links are added later in WS_SUCCESS, if both ids resolve.
        List<WeakReference<Document>> associatedDocuments = documentFrom.getAssociatedDocumentList("SYNC");
        for (WeakReference<Document> weakReference : associatedDocuments) {
            Document associatedDocument = weakReference.get();
            if (associatedDocument != null) {
                AppLogger.getInstance().log(this, "linkage main " + associatedDocument.getId() + " with id : " + documentIdTo);
                HashMap<String, Object> params = new HashMap<>();
                params.put("document1Id", associatedDocument.getId());
                params.put("document2Id", documentIdTo);
                try {
                    WebServiceFactory
                            .getInstance()
                            .getWebService(this, Routing.getRoute("LINKAGE_CREATE",
                                    documentFrom.getAgent(), params)
                            )
                            .send("post", "ASYNC");
                } catch (RoutingException e) {
                    AppLogger.getInstance().logException(this, e);
                }
            }
        }
    }
}
