/*
 * Extends WorkFlowPostDocumentFactory and overrides only the folder-by-id route hook, which writes
 * the untrashed filter into the caller's params map and resolves the SIGN_IN route. Every other
 * behaviour comes from the parent class.
 */
package com.ralsabex.models.tree.cybble;

import com.ralsabex.core.exception.RoutingException;
import com.ralsabex.core.webservice.abstracts.Route;
import com.ralsabex.core.webservice.common.Routing;
import com.ralsabex.models.Agent;
import com.ralsabex.models.tree.abstracts.WorkFlowPostDocumentFactory;

import java.util.HashMap;

public class WorkFlowPostSignInDocumentFactory extends WorkFlowPostDocumentFactory {
    
    public WorkFlowPostSignInDocumentFactory(Agent agent) {
        super(agent);
    }

    @Override
    protected Route getRouteGetDocumentsByFolderId(Agent agent, final HashMap<String, Object> params) throws RoutingException {
        params.put("filter", "[{\"property\":\"trashed\",\"value\":0}]");
        return Routing.getRoute("SIGN_IN", agent, params);
    }

}
