/*
 * Sets up a folder-tree controller for a special folder type, typed as IFoldersControllerOut. It
 * forwards every argument to the base class and then installs a plain FolderFactory built from the
 * stored agent and this controller.
 */
package com.ralsabex.controllers.fragments.cybble;

import com.ralsabex.controllers.fragments.abstracts.DocumentsController;
import com.ralsabex.controllers.fragments.abstracts.FoldersControllerCybble;
import com.ralsabex.controllers.views.abstracts.ViewController;
import com.ralsabex.core.SpecialsFolder;
import com.ralsabex.interfaces.IFoldersControllerOut;
import com.ralsabex.models.Agent;
import com.ralsabex.models.tree.common.FolderFactory;

import javafx.scene.Parent;

public class FoldersControllerToSend extends FoldersControllerCybble implements IFoldersControllerOut {

    public FoldersControllerToSend(
            ViewController viewController,
            DocumentsController documentsController ,
            Parent container, Agent agent, SpecialsFolder.TYPE TYPE ) {
        super(viewController, documentsController, container, agent, TYPE);
        // This must come after super(), because it reads this.agent as set by the base
        // constructor.
        setFolderFactory( new FolderFactory(this.agent, this) );
    }

    @Override
    protected void setFolderFactory(FolderFactory folderFactory) {
        // This only assigns the inherited field and adds no checks.
        this.folderFactory = folderFactory;
    }

}
