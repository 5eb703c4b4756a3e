/*
 * Chooses the folder the inbox opens on. It takes the last year directory among the root's
 * children, in the order getFolderChilds returns them, and falls back to the root when no child is
 * a year directory.
 */
package com.ralsabex.models.tree.cybble.FolderFactories;

import com.ralsabex.controllers.fragments.abstracts.FoldersController;
import com.ralsabex.models.Agent;
import com.ralsabex.models.tree.common.Folder;
import com.ralsabex.models.tree.common.FolderFactory;

import java.util.List;

public class FolderFactoryInbox extends FolderFactory {


	/** Constructor */
	public FolderFactoryInbox (Agent agent, FoldersController foldersController) {
		super(agent, foldersController);
    }

	/**
	 * Gets First Folder 
	 * 
	 * @return (Folder)
	 */
	@Override
	public Folder getFirstFolder () {

		Folder lastYear = null;
		// Later matches overwrite earlier ones, so children [2022, 2023, misc] give 2023 by list
		// position, not by comparing years.
		List<Folder> childs = getFolderChilds(this.getRootFolder());
		for (Folder folder : childs) {
			if (folder.isAYearDirectory()) {
				lastYear = folder;
			}
		}

		return lastYear != null ? lastYear : this.getRootFolder();
	}

}
