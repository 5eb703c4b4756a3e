/*
 * A folder whose delete() does nothing and whose rename only assigns the name field.
 */
package com.ralsabex.models.tree.cybble.Folders;

import com.ralsabex.models.Agent;
import com.ralsabex.models.tree.common.Folder;
import com.ralsabex.models.tree.common.FolderFactory;

import java.nio.file.Path;

public class FolderTrash  extends Folder {

	/** Constructor */
	public FolderTrash (FolderFactory folderFactory, Path path, String name, Agent agent) {
		super(folderFactory, path, "", name, agent);
	}

	/**
	 * Empty override: calling delete on this folder has no effect.
	 */
	@Override
	public void delete() {}
	
	@Override
	public synchronized void updateName (String name) {
		// Assigns the field only, under the object lock.
		this.name = name;
	}

}
