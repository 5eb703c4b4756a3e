/*
 * Keeps a shared list of workflows per agent and refreshes their active-process counts. When the
 * idle counter reaches a multiple of 300, a queued task takes the route returned by getWorflows
 * for each active, valid agent that has the workflow module, and records which agent that route
 * belongs to. A later WS_SUCCESS for a recorded route parses the JSON body into workflows and
 * clears the record, while WS_FAIL only clears it. Workflows are found or created by id and agent,
 * so repeated refreshes update the same objects.
 */
package com.ralsabex.core;

import com.ralsabex.core.exception.RoutingException;
import com.ralsabex.core.exception.WebServiceException;
import com.ralsabex.core.webservice.abstracts.Route;
import com.ralsabex.core.webservice.common.JsonParser;
import com.ralsabex.core.webservice.common.WebServiceResponse;
import com.ralsabex.interfaces.INotification;
import com.ralsabex.interfaces.IObserver;
import com.ralsabex.interfaces.IWorkflowProxy;
import com.ralsabex.models.Agent;
import com.ralsabex.models.Workflow;
import com.ralsabex.peer.AgentPeer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class WorkflowManager implements IObserver, IWorkflowProxy {

    private final static WorkflowManager INSTANCE = new WorkflowManager();
    /**
     * Maps each outstanding request route to the agent it was issued for; an entry lives from the
     * idle refresh until a success or failure notification for that route arrives.
     */
    private final ConcurrentHashMap<Route, Agent> wsAllWorkflow = new ConcurrentHashMap<>();
    private final HashSet<Notify> listNotification = new HashSet<>();
    /**
     * Shared across all agents and returned as a whole by hydrateWorkflows; entries are only ever
     * added, never removed.
     */
    private final List<Workflow> workflows;

    private WorkflowManager() {
        this.workflows = Collections.synchronizedList(new ArrayList<Workflow>());
        AppLogger.getInstance().log(this, "construct");
    }

    public static WorkflowManager getInstance() {
        return INSTANCE;
    }

    public HashSet<Notify> getListNotificationInterests() {
        return listNotification;
    }

    /**
     * Runs on the idle queue; a RoutingException for one agent is logged and skipped so the
     * remaining agents are still registered.
     */
    private void getAllWorflows() {
        AgentPeer.getInstance().getList().stream().filter(agent ->
                agent.isActive() && agent.isValid() && agent.hasModuleWorkflow()).forEach(agent -> {
            try {
                wsAllWorkflow.put(getWorflows(this, agent), agent);
            } catch (RoutingException e) {
                AppLogger.getInstance().logException(this, e);
            }
        });
    }

    @Override
    public void onWorkflowReceipt(List<Workflow> workflows) {

    }

    /**
     * Accepts two entry shapes: one keyed by workflow_id, workflow_libelle and countActiveProcess,
     * and one keyed by id, name and counter. For example {"id":3,"name":"A","counter":2} updates
     * or creates workflow 3 of this agent with 2 active processes. An entry lacking any field of
     * both shapes is skipped, and a missing "data" array changes nothing. The returned list holds
     * every agent's workflows, not just this agent's.
     */
    public List<Workflow> hydrateWorkflows(Agent agent, JsonParser jsonParser) {
        LinkedHashSet<JsonParser> data = jsonParser.getJsonParserArray("data");
        if (data != null) {
            for (JsonParser _jsonParser : data) {
                if (_jsonParser.getInt("workflow_id") != null && _jsonParser.getString("workflow_libelle") != null && _jsonParser.getInt("countActiveProcess") != null) {
                    Workflow workflow = getWorkflow(agent, _jsonParser.getInt("workflow_id"), _jsonParser.getString("workflow_libelle"));
                    workflow.setActivesProcess(_jsonParser.getInt("countActiveProcess"));
                } else if (_jsonParser.getInt("id") != null && _jsonParser.getString("name") != null && _jsonParser.getInt("counter") != null) {
                    Workflow workflow = getWorkflow(agent, _jsonParser.getInt("id"), _jsonParser.getString("name"));
                    workflow.setActivesProcess(_jsonParser.getInt("counter"));
                }
            }
        }
        return workflows;
    }

    /**
     * Find-or-create keyed on id plus agent equality; the name is used only when creating, so a
     * later name change in the response is not applied to an existing workflow.
     */
    private Workflow getWorkflow(Agent agent, int id, String name) {
        Workflow workflow = null;
        for (Workflow _workflow : workflows) {
            if (_workflow.getId() == id && _workflow.getAgent().equals(agent)) {
                workflow = _workflow;
                break;
            }
        }
        if (workflow == null) {
            workflow = new Workflow(agent, id, name);
            workflows.add(workflow);
        }
        return workflow;
    }

    public void handleNotification(INotification note) {
        switch (note.getName()) {
            case APPLICATION_IDLE: {
                // The body is a Long tick counter, so only every 300th tick (for example 600 but
                // not 601) triggers a refresh.
                if (((Long) note.getBody()) % 300 == 0) {
                    Facade.getInstance().enqueueIdleExecutionList(this, new Runnable() {
                        @Override
                        public void run() {
                            AppLogger.getInstance().log(this, "Workflow Notify.APPLICATION_IDLE");
                            getAllWorflows();
                        }
                    });
                }
                break;
            }
            case WS_SUCCESS: {
                WebServiceResponse webServiceResponse = (WebServiceResponse) note.getBody();
                Route route = webServiceResponse.getWebService().getRoute();
                // Responses for routes not recorded here, such as those requested by other
                // observers, are ignored.
                if (wsAllWorkflow.containsKey(route)) {
                    hydrateWorkflows(wsAllWorkflow.get(route), webServiceResponse.getJsonParser());
                    // Dropping the route after hydration means a repeated response for it is
                    // ignored until the next idle refresh registers it again.
                    wsAllWorkflow.remove(route);
                }
                break;
            }
            case WS_FAIL: {
                WebServiceException webServiceException = (WebServiceException) note.getBody();
                Route route = webServiceException.getWebService().getRoute();
                // On failure the workflows keep the counts from their last successful refresh.
                wsAllWorkflow.remove(route);
                break;
            }

            default:
                break;
        }
    }

    public void setListNotificationInterests() {
        this.listNotification.addAll(new HashSet<>(Arrays.asList(
                Notify.WS_SUCCESS,
                Notify.WS_FAIL,
                Notify.APPLICATION_IDLE)));
    }

}
