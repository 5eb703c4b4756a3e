/*
 * Requests pages of documents for a folder. A FolderSearchResult is queried by full text under the
 * tree's root, and any other folder is queried by its own id. Both routes add a filter that keeps
 * only documents with trashed equal to 0. Before sending, each route is stored in
 * webServiceGetDocuments with the observer and folder that asked, which pairs every request with
 * its requester.
 */
package com.ralsabex.models.tree.ged;

import com.ralsabex.controllers.fragments.abstracts.DocumentsController;
import com.ralsabex.core.AppLogger;
import com.ralsabex.core.Util;
import com.ralsabex.core.exception.RoutingException;
import com.ralsabex.core.webservice.WebServiceFactory;
import com.ralsabex.core.webservice.abstracts.Route;
import com.ralsabex.core.webservice.common.Routing;
import com.ralsabex.interfaces.IObserver;
import com.ralsabex.interfaces.IRowsPerPage;
import com.ralsabex.models.Agent;
import com.ralsabex.models.tree.abstracts.DocumentFactory;
import com.ralsabex.models.tree.common.Folder;
import com.ralsabex.models.tree.cybble.Folders.FolderSearchResult;

import java.util.HashMap;

public class DocumentFactoryGed extends DocumentFactory {

	/** Constructor */
    public DocumentFactoryGed (Agent agent) {
        super(agent);
    }

    /**
     * Gets Route To Get Documents By Folder Id
     *
     * @return (Route)
     */
    @Override
    protected Route getRouteGetDocumentsByFolderId(Agent agent, HashMap<String, Object> params) throws RoutingException {
        // Overwrites any filter already in params with a JSON array holding one condition, trashed
        // equal to 0.
        params.put("filter", "[{\"property\":\"trashed\",\"value\":0}]");
        return Routing.getRoute("GET_DOCUMENTS_BY_FOLDER_ID", agent, params);
    }

    /**
     * Gets Route To Get Documents By search in fields text
     *
     * @param agent (Agent)
     * @param params (HashMap) Parameters
     * @return (Route)
     * @throws RoutingException
     */
    @Override
    protected Route getRouteGetDocumentsByFullText(Agent agent, HashMap<String, Object> params) throws RoutingException {
        // Same trashed filter as the folder-id route, so search results also leave out trashed
        // documents.
        params.put("filter", "[{\"property\":\"trashed\",\"value\":0}]");
        return Routing.getRoute("GET_DOCUMENTS_BY_FULLTEXT", agent, params);
    }

    /**
     * Gets Route To Update Document
     *
     * @return (Route)
     */
    @Override
    protected Route getRouteDocumentUpdate(Agent agent, HashMap<String, Object> params) throws RoutingException {
        return Routing.getRoute("DOCUMENT_UPDATE", agent, params);
    }

    /**
     * Updates Documents List of a Observer by Page
     *
     * @param observer (IObserver)
     * @param folder (Folder)
     * @param page (int) page number
     * @param async (String)
     */
    @Override
    public void updateDocumentsListByPage(IObserver observer, Folder folder, int page, String async) {

        // The folder's current list is cleared before the request, whether or not the request can
        // be built.
        this.clearCurrentDocumentList(folder);

        // Request Params
        HashMap<String, Object> params = new HashMap<>();

        try {

            Route route;
            // Search folders query the whole tree from the root id; other folders use their own
            // id.
            if (folder instanceof FolderSearchResult) {
                params.put("search", Util.getInstance().getSearchAsRegex(((FolderSearchResult)folder).getSearchText()));
                // Math.max turns a negative id into 0, so a root id of -1 sends parentId 0.
                params.put("parentId", Math.max(folder.getFolderFactory().getRootFolder().getId(), 0));
                route = this.getRouteGetDocumentsByFullText(folder.getAgent(),params);

            } else {
                params.put("folderId", Math.max(folder.getId(), 0));
                route = this.getRouteGetDocumentsByFolderId(folder.getAgent(),params);
            }

            params.put("page", page);
            // Converts the 1-based page into a zero-based offset: page 3 with 50 rows gives
            // 3*50-50 = 100, and page 1 gives 0. The observer must implement IRowsPerPage or the
            // cast throws.
            params.put("start", page*((IRowsPerPage)observer).rowsPerPage()-((IRowsPerPage)observer).rowsPerPage());
            params.put("limit", ((IRowsPerPage)observer).rowsPerPage());

            if (observer instanceof DocumentsController) {
                // Only DocumentsController observers send a sort parameter, taken from their
                // table's sorted column; other observers send none.
                params.put("sort",((DocumentsController)observer).getTableView().getColumnSorted().getSortParameter(((DocumentsController)observer).getTableView()));
            }

            HashMap<IObserver, Folder> hashMap = new HashMap<>();
            hashMap.put(observer,folder);
            // The map is keyed by the Route object and filled before send, so the entry already
            // exists when any response comes back.
            this.webServiceGetDocuments.put(route, hashMap);

            // The async string is passed through unchanged to choose how the GET is sent.
            WebServiceFactory.getInstance().getWebService(this, route).send("get", async);


        } catch (RoutingException e) {
            // On a routing failure nothing is sent, and the list stays cleared from the first
            // step.
            AppLogger.getInstance().logException(this, e);
            e.printStackTrace();
        }

    }

    /**
     * Sets List of Notification Constants
     */
    @Override
   public void setListNotificationInterests()  {
        // Only the base interests are registered; no factory-specific notifications are added.
        super.setBaseListNotificationInterests();
    }
}
