/*
 * Keeps documents flagged as just read visible in the unread-inbox folder across list refreshes.
 * On clearing that folder, flagged documents go into documentsPersist and are re-added right after
 * the clear. CYBBLE_PANEL_CHANGED resets their flags, asks folder controllers to invalidate their
 * cache and update, and empties the set.
 */
package com.ralsabex.models.tree.cybble.DocumentFactories;

import com.ralsabex.core.Facade;
import com.ralsabex.core.Notification;
import com.ralsabex.core.Notify;
import com.ralsabex.core.exception.RoutingException;
import com.ralsabex.core.webservice.abstracts.Route;
import com.ralsabex.core.webservice.common.Routing;
import com.ralsabex.interfaces.IFoldersControllerIn;
import com.ralsabex.interfaces.INotification;
import com.ralsabex.models.Agent;
import com.ralsabex.models.tree.common.Document;
import com.ralsabex.models.tree.common.Folder;
import com.ralsabex.models.tree.cybble.Folders.FolderInboxNotread;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;

public class DocumentFactoryInboxCybble extends DocumentFactoryCybble {
      /**
       * A HashSet, so a document collected on several refreshes is kept once per its equals and
       * hashCode.
       */
      private HashSet<Document> documentsPersist = new HashSet<>();
        
      public DocumentFactoryInboxCybble(Agent agent){
        super(agent);
    }

    @Override
    protected Route getRouteGetDocumentsByFolderId(Agent agent, final HashMap<String, Object> params) throws RoutingException {
        params.put("filter", "[{\"property\":\"trashed\",\"value\":0}]");
        return Routing.getRoute("CYBBLE_GET_DOCUMENTS_BY_FOLDER_ID" , agent, params);
    }

    @Override
    protected Route getRouteGetDocumentsByFullText(Agent agent, HashMap<String, Object> params) throws RoutingException {
        return Routing.getRoute("CYBBLE_GET_DOCUMENTS_BY_FULLTEXT", agent, params);
    }

    @Override
    protected Route getRouteDocumentUpdate(Agent agent, HashMap<String, Object> params) throws RoutingException {
        return Routing.getRoute("CYBBLE_DOCUMENT_UPDATE", agent, params);
    }
    
    @Override
    protected void clearCurrentDocumentList(Folder folder) {
        // Collection must happen before clearFolder empties the list it reads from.
        if (folder instanceof FolderInboxNotread) {
            for (Document document : currentDocumentsList.getDocumentsList()) {
                if (document.isJustReaded()) {
                   documentsPersist.add(document); 
                }
            }
        }
        
        currentDocumentsList.clearFolder(folder); 
        
        // Held documents from earlier refreshes are re-added too, until a panel change empties the
        // set.
        if (folder instanceof FolderInboxNotread) {            
            for (Document document : documentsPersist) {
               addDocument(document,  folder);    
            }
         }
         
    }
     
    @Override
    public void handleNotification(INotification note) {
            // Base handling runs first for every notification; only CYBBLE_PANEL_CHANGED gets
            // extra handling here.
            super.handleNotification(note);
         switch (note.getName()) {
            case  CYBBLE_PANEL_CHANGED:
             // Flags are reset and the cache notice sent only when something is held; clearing
             // afterwards stops the next refresh re-adding them.
             if (documentsPersist != null && documentsPersist.size() > 0) {
                 for (Document document :  documentsPersist) {
                     document.setJustReaded(false);
                 }
                 Facade.getInstance().sendNotification(new Notification(Notify.FOLDER_INVALIDE_CACHE_AND_UPDATE), IFoldersControllerIn.class);
                 documentsPersist.clear();
             }
            break;
        default:
          break;
     }
   }
    
    @Override
    public void setListNotificationInterests() {
        super.setBaseListNotificationInterests();
         // Adds CYBBLE_PANEL_CHANGED after the base interests are installed, so handleNotification
         // receives it.
         super.getListNotificationInterests().addAll(new HashSet<>(
                Collections.singletonList(
                        Notify.CYBBLE_PANEL_CHANGED
            )));
     }
}
