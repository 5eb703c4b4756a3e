/*
 * Lite version of the virtual folder controller: it loads foldersGedLite.fxml and overrides
 * initToolButton with an empty body, so no toolbar button gets a handler, an icon or a tooltip.
 * The tree, the new-folder panel and the selection notifications work as in the parent, and the
 * parent's MODULES_CHANGED handling returns early for instances of this class.
 */
package com.ralsabex.controllers.fragments.ged;

import com.ralsabex.controllers.components.treeView.cellFactories.ged.FolderCellFactory;
import com.ralsabex.controllers.fragments.abstracts.DocumentsController;
import com.ralsabex.controllers.views.abstracts.ViewController;
import com.ralsabex.interfaces.INotification;
import com.ralsabex.models.Agent;
import com.ralsabex.models.tree.common.FolderFactory;

import javafx.scene.Parent;

/**
 * Classe associée à la vue des dossiers virtuels version Lite
 */
public class FoldersControllerGEDLite extends FoldersControllerGED {

    public FoldersControllerGEDLite(ViewController viewController,
                                    DocumentsController documentsController,
                                    Parent container, Agent agent) {
        super(viewController, documentsController, container, "foldersGedLite.fxml", agent);
        // Replaces the factory created during the parent constructor with a new one bound to this
        // instance.
        setFolderFactory(new FolderFactory(this.agent, this));
        setFolderCellFactory();
    }

    @Override
    public void handleNotification(final INotification note) {
        super.handleNotification(note);
    }

    @Override
    protected void setFolderCellFactory() {
        folderCellFactory = new FolderCellFactory(this);
    }

    @Override
    public void initialize() {
        super.initialize();
    }

    /**
     * Initialisation des boutons de la ToolBar
     * bar is Hidden in lite version
     */
    @Override
    protected void initToolButton() {
    }

}
