/*
 * Builds the outbox folder tree. The opening folder is the last year-directory child of the root,
 * or the root itself when none exists. Subfolders are fetched with a route chosen from the agent's
 * session type. An "ADM" session uses the general allowed-folders route, and every other session
 * uses the sent-specific one.
 */
package com.ralsabex.models.tree.cybble.FolderFactories;

import com.ralsabex.controllers.fragments.abstracts.FoldersController;
import com.ralsabex.core.exception.RoutingException;
import com.ralsabex.core.webservice.abstracts.Route;
import com.ralsabex.core.webservice.common.Routing;
import com.ralsabex.models.Agent;
import com.ralsabex.models.tree.common.Folder;
import com.ralsabex.models.tree.common.FolderFactory;

import java.util.HashMap;
import java.util.List;

public class FolderFactoryOutbox extends FolderFactory {

	/** Constructor */
	public FolderFactoryOutbox(Agent agent, FoldersController foldersController) {
		super(agent, foldersController);
	}

	/**
	 * Gets First Folder
	 * 
	 * @return (Folder)
	 */
	@Override
	public Folder getFirstFolder() {

		Folder lastYear = null;
		// The last year directory in list order wins; with no year directory the root is returned.
		List<Folder> childs = getFolderChilds(this.getRootFolder());
		for (Folder folder : childs) {
			if (folder.isAYearDirectory()) {
				lastYear = folder;
			}
		}

		return lastYear != null ? lastYear : this.getRootFolder();
	}

    /**
     * Gets Route to Get Sub Folders of a Folder
     * @return (Route)
     */
    @Override
    protected Route getRouteGetSubFolders(HashMap<String, Object> params) throws RoutingException {
		// The comparison is exact and case-sensitive, so any other value, "adm" included, takes
		// the sent-folders route.
		if (this.agent.getProfile().getSessionType().equals("ADM")) {
			return Routing.getRoute("GET_FOLDERS_ALLOWED_BY_PARENT_ID_V2", this.agent, params);
		} else {
			return Routing.getRoute("GET_FOLDERS_IN_SENT_ALLOWED_BY_PARENT_ID", this.agent, params);
		}
    }

}
