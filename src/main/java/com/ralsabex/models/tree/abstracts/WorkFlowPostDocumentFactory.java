/*
 * Turns one parsed JSON entry into a WorkFlowPostSignDocument and files it under a folder. When
 * completeDocumentsList already holds a document of that type for the id, that instance is
 * refreshed with the new data and page rather than replaced. JSON read errors are logged and the
 * entry is skipped.
 */
package com.ralsabex.models.tree.abstracts;

import com.ralsabex.core.AppLogger;
import com.ralsabex.core.exception.ApiJsonException;
import com.ralsabex.core.webservice.common.JsonParser;
import com.ralsabex.models.Agent;
import com.ralsabex.models.tree.common.Folder;
import com.ralsabex.models.tree.common.WorkFlowPostSignDocument;
import com.ralsabex.models.tree.cybble.DocumentFactories.DocumentFactoryCybble;

public abstract class WorkFlowPostDocumentFactory extends DocumentFactoryCybble {

    protected WorkFlowPostDocumentFactory(Agent agent) {
        super(agent);
    }

    @Override
    protected void addDocument(Agent agent, JsonParser jsonParser, Folder folder, int page) {

        WorkFlowPostSignDocument document;

        try {
            
            Integer id = jsonParser.getInt("id");
            // instanceof is false for null, so an unknown id, or an id held by another document
            // type, leads to a new object.
            if (completeDocumentsList.getDocumentById(id) instanceof WorkFlowPostSignDocument) {
                document = (WorkFlowPostSignDocument) completeDocumentsList.getDocumentById(id);
                document.update(jsonParser, page);
            } else {
                document = new WorkFlowPostSignDocument(this, agent, jsonParser, page);
            }
            // A document with an empty virtual path takes the folder's path.
            if (document.getVirtualPath().length() == 0) {
                document.setVirtualPath(folder.getVirtualPath());
            }

            // Registered in both lists so later pages find and update this same instance.
            currentDocumentsList.put(document, folder);  // Ajout du document au dossier
            completeDocumentsList.put(document, folder);  
        } catch (ApiJsonException e) {
            AppLogger.getInstance().logException(this, e);
        }
    }
    
    @Override
    public void setListNotificationInterests(){
       // Delegates to the superclass's base set of notification interests.
       super.setBaseListNotificationInterests();
    }

}
