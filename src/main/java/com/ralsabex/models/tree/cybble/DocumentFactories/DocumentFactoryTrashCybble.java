package com.ralsabex.models.tree.cybble.DocumentFactories;

import com.ralsabex.core.exception.RoutingException;
import com.ralsabex.core.webservice.abstracts.Route;
import com.ralsabex.core.webservice.common.JsonParser;
import com.ralsabex.core.webservice.common.Routing;
import com.ralsabex.models.Agent;
import com.ralsabex.models.tree.common.Folder;

import java.util.HashMap;

/**
 * Lists trashed documents and reshapes each trash entry into the fields the base document factory
 * reads.
 */
public class DocumentFactoryTrashCybble extends DocumentFactoryCybble {

    /**
     * Constructor for Trash Document Factory
     *
     * @param agent (Agent)
     */
    public DocumentFactoryTrashCybble (Agent agent) {
        super(agent);
    }

    /**
     * Gets Route to Get Documents in Trash
     *
     * @return (Route)
     */
    @Override
    protected Route getRouteGetDocumentsByFolderId(Agent agent, HashMap<String, Object> params) throws RoutingException {
        // The trash list uses its own route instead of the by-folder route.
        return Routing.getRoute("GET_DOCUMENTS_IN_TRASH", agent, params);
    }

    /**
     * Add a Trashed Document, only for elements of type document
     *
     * @param agent (Agent)
     * @param jsonParser (JsonParser)
     * @param folder (Folder) Parent Folder
     * @param page (int) Page number
     */
    @Override
    protected void addDocument(Agent agent, JsonParser jsonParser, Folder folder, int page) {
        // Entries whose elementType is missing or is not "document" are skipped and never added.
        if(jsonParser.getString("elementType") == null || !(jsonParser.getString("elementType").equals("document"))){
            return;
        }
        Integer folderId = folder.getId();
        // Every trashed document is given file.extension "pdf", whatever its source.
        JsonParser jsonParserFileExtension = new JsonParser();
        jsonParserFileExtension.accumulate("extension", "pdf");
        jsonParser.accumulate("file",jsonParserFileExtension);
        jsonParser.accumulate("folderId",folderId);
        // The entry's own id is dropped and replaced by elementId, so the document carries the
        // trashed element's id.
        jsonParser.remove("id");
        jsonParser.accumulate("id",jsonParser.getInt("elementId"));
        jsonParser.accumulate("creationDate",jsonParser.getString("createdAt"));
        // createdAt is exposed as creationDate.
        jsonParser.remove("createdAt");
        jsonParser.accumulate("trashed", true);
        jsonParser.accumulate("restorable", true);
        // All reshaping must happen before this call, which reads the prepared fields.
        super.addDocument(agent, jsonParser, folder, page);
    }

    @Override
    public void setListNotificationInterests() {
        super.setBaseListNotificationInterests();
    }
}
