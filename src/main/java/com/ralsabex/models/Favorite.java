/*
 * Represents a favorite folder whose display name is kept as the name property of the folder-type
 * EukConf for its path. Saving and deleting update both that configuration and FavoritePeer, then
 * ask for the folder tree and the favorites list to be refreshed.
 */
package com.ralsabex.models;

import com.ralsabex.core.Facade;
import com.ralsabex.core.Notification;
import com.ralsabex.core.Notify;
import com.ralsabex.peer.FavoritePeer;

import java.nio.file.Path;
import java.util.HashMap;

public class Favorite extends RemoteFolder {
    private final Agent agent;
    private String name = "";

    public Favorite(Agent agent, Path path) {
        super(agent, path);
        this.agent = agent;
    }

    @Override
    public void save(String name) {
        this.name = name;
        // EukConf.get reuses the cached instance for this path and type, and write merges name
        // into its existing properties before saving them through EukConfPeer.
        EukConf eukConf = EukConf.get(agent, path, EukConf.TYPE_FOLDER);
        HashMap<String, Object> params = new HashMap<>();
        params.put("name", this.name);
        eukConf.write(params);

        FavoritePeer.getInstance().save(this);

        Facade.getInstance().sendNotification(new Notification(Notify.FOLDER_TREEVIEW_MUST_BE_REFRESHED));
        Facade.getInstance().sendNotification(new Notification(Notify.UPDATE_FAVORITES));
    }

    @Override
    public String getName() {
        // An empty name means it has not been loaded yet, so a stored name that trims to empty is
        // read again on each call.
        if (this.name.equals("")) {
            EukConf eukConf = EukConf.get(agent, path, EukConf.TYPE_FOLDER);

            if (eukConf.exists()) {
                this.name = ((String) eukConf.getProperty("name")).trim();
            }
        }

        return this.name;
    }

    @Override
    public void delete() {
        EukConf eukConf = EukConf.get(agent, path, EukConf.TYPE_FOLDER);
        // This removes the configuration from the EukConf cache as well as from storage, so a
        // later EukConf.get builds a fresh one.
        eukConf.delete();

        FavoritePeer.getInstance().delete(this);

        Facade.getInstance().sendNotification(new Notification(Notify.FOLDER_TREEVIEW_MUST_BE_REFRESHED));
        Facade.getInstance().sendNotification(new Notification(Notify.UPDATE_FAVORITES));
    }
}
