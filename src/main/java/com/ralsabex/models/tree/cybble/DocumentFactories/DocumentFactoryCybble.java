/*
 * Base class for the Cybble document factories, supplying default route hooks for folder listings,
 * full-text search and document updates, and building paged document requests.
 * updateDocumentsListByPage clears the folder's current list and picks a route from the folder's
 * concrete type. It then adds paging and optional sort parameters, records the observer and folder
 * under that route in webServiceGetDocuments, and sends a get request through WebServiceFactory.
 * Subclasses change behaviour by overriding the route hooks and setListNotificationInterests.
 */
package com.ralsabex.models.tree.cybble.DocumentFactories;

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
import com.ralsabex.models.tree.cybble.Folders.FolderInboxNotread;
import com.ralsabex.models.tree.cybble.Folders.FolderOutboxNotread;
import com.ralsabex.models.tree.cybble.Folders.FolderSearchResult;

import java.util.HashMap;

/**
 * DocumentFactoryCybble is generic to all folders
 */
public abstract class DocumentFactoryCybble extends DocumentFactory {

    protected DocumentFactoryCybble(Agent agent) {
        super(agent);
    }
    
    @Override
    protected Route getRouteGetDocumentsByFolderId(Agent agent, final HashMap<String, Object> params) throws RoutingException {
        // Asks only for documents whose trashed property is 0; the entry is written into the
        // caller's map, so that map keeps it.
        params.put("filter", "[{\"property\":\"trashed\",\"value\":0}]");
        return Routing.getRoute("CYBBLE_GET_DOCUMENTS_BY_FOLDER_ID", agent, params);
    }

    @Override
    protected Route getRouteGetDocumentsByFullText(Agent agent, HashMap<String, Object> params) throws RoutingException {
        return Routing.getRoute("CYBBLE_GET_DOCUMENTS_BY_FULLTEXT", agent, params);
    }

    @Override
    protected Route getRouteDocumentUpdate(Agent agent, HashMap<String, Object> params) throws RoutingException {
        return Routing.getRoute("CYBBLE_DOCUMENT_UPDATE", agent, params);
    }
    
    /**
     * Get a page of documents from server 
     * @param iObserver  observer that receive response
     * @param folder where documents are 
     * @param page number
     */
    @Override
    public void updateDocumentsListByPage(IObserver iObserver, Folder folder, int page, String async) {
        // Clearing comes before routing, so the list is already empty even if routing then fails
        // and nothing is sent.
        clearCurrentDocumentList(folder);
        Route route;
        final HashMap<String, Object> params = new HashMap<>();
        try {
              // Search-result and unread-folder types are tested first, so only other folders
              // reach getRouteGetDocumentsByFolderId and any subclass override of it.
              if (folder instanceof FolderSearchResult) {
                AppLogger.getInstance().log(this, "REQUEST FOR DOCUMENTS FolderSearchResult");
                params.put("search", Util.getInstance().getSearchAsRegex(((FolderSearchResult) folder).getSearchText()));  
                // Search runs under the factory's root folder; a negative id is clamped, e.g. -1
                // becomes 0.
                params.put("parentId",Math.max((folder.getFolderFactory().getRootFolder().getId()),0));
                route = getRouteGetDocumentsByFullText(folder.getAgent(), params);
              } else if (folder instanceof FolderOutboxNotread) {
                AppLogger.getInstance().log(this, "REQUEST FOR DOCUMENTS FolderOutboxNotread");                  
                route = Routing.getRoute("GET_OUTBOX_NOTREAD", folder.getAgent(), params);
              } else if (folder instanceof FolderInboxNotread) {
                AppLogger.getInstance().log(this, "REQUEST FOR DOCUMENTS FolderInboxNotread");                  
                route = Routing.getRoute("GET_INBOX_NOTREAD", folder.getAgent(), params);
              } else {
                AppLogger.getInstance().log(this, "REQUEST FOR DOCUMENTS Folder id : " + folder.getId() + " name " + folder.getName());
                params.put("folderId",Math.max((folder.getId()),0));
                route = getRouteGetDocumentsByFolderId(folder.getAgent(), params); 
              } 

            // Pages are 1-based: start is (page - 1) times rows per page, so page 3 with 20 rows
            // gives start 40 and limit 20, while page 0 gives start -20. iObserver must implement
            // IRowsPerPage or the cast throws ClassCastException.
            params.put("page",page);
            //Limit by page (Set by view for dynamics row per page size)
            params.put("start", (page * ((IRowsPerPage) iObserver).rowsPerPage()) - ((IRowsPerPage) iObserver).rowsPerPage());
            params.put("limit", ((IRowsPerPage) iObserver).rowsPerPage());            
            // Only a DocumentsController adds a sort parameter, taken from its table view's sorted
            // column.
            if (iObserver instanceof DocumentsController) {           
                params.put("sort", ((DocumentsController) iObserver).getTableView().getColumnSorted().getSortParameter(((DocumentsController) iObserver).getTableView()));
            }
            // The route keys webServiceGetDocuments, tying the reply to this observer and folder.
            HashMap<IObserver,Folder> hashMap = new HashMap<>();
            hashMap.put(iObserver, folder);
            this.webServiceGetDocuments.put(route,hashMap);
            WebServiceFactory.getInstance().getWebService(this, route).send("get",async);
        } catch (RoutingException e) {
            AppLogger.getInstance().logException(this, e); 
            e.printStackTrace();
        }
    }
}
