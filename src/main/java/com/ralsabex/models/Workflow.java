/*
 * A workflow known to an agent, identified by id, with a live count of active processes. Changing
 * that count schedules a delayed workflow event. save and delete go through WorkflowPeer first and
 * then broadcast an add or remove event. isInteresting asks the same peer whether this workflow is
 * stored for the agent.
 */
package com.ralsabex.models;

import com.ralsabex.core.Facade;
import com.ralsabex.core.I18n;
import com.ralsabex.core.Notification;
import com.ralsabex.core.Notify;
import com.ralsabex.peer.WorkflowPeer;

public class Workflow implements Comparable<Workflow>
{
    private final Agent agent;
    private final int id;
    private final String name;
    private int activesProcess;

    public Workflow(Agent agent, int id, String name) {
        this.agent = agent;
        this.id = id;
        this.name = name;
    }

    public Agent getAgent() {
        return this.agent;
    }

    public int getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public int getActivesProcess() {
        return activesProcess;
    }

    public void setActivesProcess(int newActivesProcess) {
        // Only a real change fires anything; setting the same count again does nothing.
        if (this.activesProcess != newActivesProcess) {
            this.activesProcess = newActivesProcess;
            // The task is keyed by this object's hash and the event name and runs after a delay of
            // 10, so repeated count changes on the same workflow share one key.
            Facade.getInstance().scheduleDelayableOnNewThread(
                this.hashCode(),
                "WORKFLOW_COUNT_ACTIVE_CHANGE",
                () ->
                { Facade.getInstance().sendNotification(new Notification(Notify.WORKFLOW_EVENT, null, Notify.TYPE.WORKFLOW_COUNT_ACTIVE_CHANGE)); },
                10L);
        }

    }

    @Override
    public int compareTo(Workflow workflow) {
        return Integer.compare(this.getId(), workflow.getId());
    }

    @Override
    public boolean equals(Object obj) {
        if(obj instanceof Workflow) {
            // Two workflows are equal when their ids match; any other object falls back to
            // identity.
            return ((Workflow)obj).getId() == this.getId();
        }

        return super.equals(obj);
    }

    public String getTooltip() {
        // A count of exactly 1 gives the singular text and 2 or more the plural one, so 3 yields
        // the name with "3" in the plural form; 0 or a negative count gives "Afficher".
        if (this.getActivesProcess() > 0) {
            if (this.getActivesProcess() > 1) {
                return I18n.getInstance().getString("%s: %d worflows actifs", this.getName(), this.getActivesProcess());
            } else {
                return I18n.getInstance().getString("%s: %d worflow actif", this.getName(), this.getActivesProcess());
            }
        } else {
            return I18n.getInstance().getString("Afficher");
        }
    }

    public void delete() {
        WorkflowPeer.getInstance().delete(this);
        Facade.getInstance().sendNotification(new Notification(Notify.WORKFLOW_EVENT, null, Notify.TYPE.WORKFLOW_INTERESTING_REMOVE));
    }

    public void save() {
        WorkflowPeer.getInstance().save(this);
        Facade.getInstance().sendNotification(new Notification(Notify.WORKFLOW_EVENT, null, Notify.TYPE.WORKFLOW_INTERESTING_ADD));
    }

    public boolean isInteresting() {
        return WorkflowPeer.getInstance().exist(this.agent, this);
    }
}
