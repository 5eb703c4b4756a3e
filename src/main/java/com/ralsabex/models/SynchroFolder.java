/*
 * Folder whose rename or removal is broadcast through the Facade, after which
 * AgentConfigurationPeer.updateDirNames is called for the agent.
 */
package com.ralsabex.models;

import com.ralsabex.core.Facade;
import com.ralsabex.core.Notification;
import com.ralsabex.core.Notify;
import com.ralsabex.peer.AgentConfigurationPeer;

public class SynchroFolder extends RemoteFolder {

    private final Agent agent;

    public SynchroFolder(Agent agent, int id, String name) {

        super(agent, id);

        // Set after super, whose constructor leaves the name empty.
        this.name = name;

        this.agent = agent;

    }

    @Override
    public void save(String name) {

        Facade.getInstance().sendNotification(new Notification(
                Notify.FOLDER_NAME_REFRESHED,
                this
        ));

        AgentConfigurationPeer.updateDirNames(agent);

    }

    @Override
    public void delete() {

        // An empty name marks the folder as already deleted, so repeated delete calls notify and
        // update only once.
        if (!name.equals("")) {

            name = "";

            Facade.getInstance().sendNotification(new Notification(
                    Notify.FOLDER_DELETED,
                    this
            ));

            AgentConfigurationPeer.updateDirNames(agent);

        }

    }

}
