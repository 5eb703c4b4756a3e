/*
 * Lets an implementer request the full workflow list asynchronously, and declares
 * onWorkflowReceipt to take the resulting list of workflows.
 */
package com.ralsabex.interfaces;

import com.ralsabex.core.exception.RoutingException;
import com.ralsabex.core.webservice.WebServiceFactory;
import com.ralsabex.core.webservice.abstracts.Route;
import com.ralsabex.core.webservice.common.Routing;
import com.ralsabex.models.Agent;
import com.ralsabex.models.Workflow;

import java.util.HashMap;
import java.util.List;

public interface IWorkflowProxy {
	default Route getWorflows(INotifiable notifiable, Agent agent) throws RoutingException{
		ISessionPath sessionPath;
		// When the agent has no token, its profile serves as the session path for the route;
		// otherwise the agent itself does.
		if (agent.getToken() == null) {
			sessionPath = agent.getProfile();
		}else {
			sessionPath = agent;
		}
		Route route = Routing.getRoute("ALL_WORKFLOW_LIST",sessionPath, new HashMap<>());
		// The request is sent asynchronously, so the route is returned before any reply arrives;
		// the notifiable is handed to the web service together with the route.
		WebServiceFactory.getInstance().getWebService(notifiable, route).send("get", "ASYNC");
		return route;
	}
	void onWorkflowReceipt(List<Workflow> workflows);
}
