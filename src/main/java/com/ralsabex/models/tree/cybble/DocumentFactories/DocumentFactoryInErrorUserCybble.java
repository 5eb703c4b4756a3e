/*
 * Differs from DocumentFactoryCybble only in its folder-by-id hook, which targets the outbox-user
 * route with the untrashed filter. Full-text search, updates and paging are inherited, and only
 * base notification interests are registered.
 */
package com.ralsabex.models.tree.cybble.DocumentFactories;

import com.ralsabex.core.exception.RoutingException;
import com.ralsabex.core.webservice.abstracts.Route;
import com.ralsabex.core.webservice.common.Routing;
import com.ralsabex.models.Agent;

import java.util.HashMap;

public class DocumentFactoryInErrorUserCybble extends DocumentFactoryCybble {
    public DocumentFactoryInErrorUserCybble(Agent agent){
        super(agent);
    }
    
    @Override
    protected Route getRouteGetDocumentsByFolderId(Agent agent, final HashMap<String, Object> params) throws RoutingException {
        params.put("filter", "[{\"property\":\"trashed\",\"value\":0}]");
        return Routing.getRoute("CYBBLE_GET_DOCUMENTS_BY_FOLDER_OUTBOX_USER_ID", agent, params);
    }
    
    @Override
    public void setListNotificationInterests() {
        super.setBaseListNotificationInterests();
     }
}
