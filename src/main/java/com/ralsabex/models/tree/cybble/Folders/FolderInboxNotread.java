/*
 * A leaf folder that can't be deleted through delete(); renaming only assigns the name field.
 */
package com.ralsabex.models.tree.cybble.Folders;

import com.ralsabex.models.Agent;
import com.ralsabex.models.tree.common.Folder;
import com.ralsabex.models.tree.common.FolderFactory;

import java.nio.file.Path;

public class FolderInboxNotread extends Folder {

	/** Constructor */
	public FolderInboxNotread(FolderFactory folderFactory, Path path, String name, Agent agent) {
		super(folderFactory, path, "", name, agent);
	}

    @Override
    public boolean isLeaf() {
        // Always reported as a leaf, so it is never treated as having subfolders.
        return true;
    }

	@Override
	public void delete() {}
	
	@Override
	public synchronized void updateName (String name) {
		// Only the field changes; nothing else is updated here, under the object lock.
		this.name = name;
	}

}
