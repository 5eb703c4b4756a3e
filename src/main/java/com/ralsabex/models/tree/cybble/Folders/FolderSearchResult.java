/*
 * A leaf folder that holds a search. Its display name is the translated results label joined to
 * the search text, and the raw text is kept so the document query can use it.
 */
package com.ralsabex.models.tree.cybble.Folders;

import com.ralsabex.core.I18n;
import com.ralsabex.models.Agent;
import com.ralsabex.models.tree.common.Folder;
import com.ralsabex.models.tree.common.FolderFactory;

import java.nio.file.Path;

public class FolderSearchResult extends Folder {


    private final String searchText;

   
	/** Constructor */
	public FolderSearchResult (FolderFactory folderFactory, Path path, String searchText, Agent agent) {
		// For searchText "invoice" the name becomes the translated label followed by " : invoice".
		super(folderFactory, path, "", I18n.getInstance().getString("Résultats de recherche").concat(" : ").concat(searchText), agent);
        this.searchText = searchText;
	}

    public String getSearchText () {
        // Read by DocumentFactoryGed to build the full-text "search" parameter.
        return this.searchText;
    }
	
    @Override
	public boolean isLeaf() {
		// Always a leaf, so no subfolders are requested for it.
		return true;
	}


	@Override
	public void delete() {}


	@Override
	public synchronized void updateName (String name) {
		this.name = name;
	}

}
