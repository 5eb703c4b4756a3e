/*
 * Overrides only the folder-by-id route hook of WorkFlowPostDocumentFactory. The hook adds the
 * untrashed filter to the caller's params map and resolves the SIGN_TO_SIGN route, leaving the
 * rest to the parent.
 */
package com.ralsabex.models.tree.cybble;

import com.ralsabex.core.exception.RoutingException;
import com.ralsabex.core.webservice.abstracts.Route;
import com.ralsabex.core.webservice.common.Routing;
import com.ralsabex.models.Agent;
import com.ralsabex.models.tree.abstracts.WorkFlowPostDocumentFactory;

import java.util.HashMap;

public class WorkFlowPostSignToSignDocumentFactory extends WorkFlowPostDocumentFactory {
    
    public WorkFlowPostSignToSignDocumentFactory(Agent agent) {
        super(agent);
    }

    @Override
    protected Route getRouteGetDocumentsByFolderId(Agent agent, final HashMap<String, Object> params) throws RoutingException {
        params.put("filter", "[{\"property\":\"trashed\",\"value\":0}]");
        return Routing.getRoute("SIGN_TO_SIGN", agent, params);
    }

}
