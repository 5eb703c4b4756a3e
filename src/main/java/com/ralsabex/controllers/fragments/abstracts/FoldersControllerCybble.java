/*
 * Folder panel for one special folder type of the agent. initialize reads that type's root folder
 * id, hands it to the folder factory and builds the tree view. While the id is missing it retries
 * on the JavaFX thread and finally reports an error. Subclasses must set the folder factory before
 * initialize runs; the cell factory is set in the constructor.
 */
package com.ralsabex.controllers.fragments.abstracts;

import com.ralsabex.controllers.components.treeView.cellFactories.cybble.FolderCellFactory;
import com.ralsabex.controllers.views.abstracts.ViewController;
import com.ralsabex.core.AppLogger;
import com.ralsabex.core.Facade;
import com.ralsabex.core.I18n;
import com.ralsabex.core.Notification;
import com.ralsabex.core.Notify;
import com.ralsabex.core.SpecialsFolder;
import com.ralsabex.core.uinotification.UINotification;
import com.ralsabex.core.uinotification.UINotificationLevel;
import com.ralsabex.models.Agent;

import javafx.scene.Parent;
import javafx.scene.control.ScrollPane;

@SuppressWarnings({"JavaDoc", "FieldCanBeLocal", "ConstantConditions"})
public abstract class FoldersControllerCybble extends FoldersController
{
    // Chooses which of the agent's root ids initialize reads.
    private SpecialsFolder.TYPE type;
    // Number of retries scheduled so far; reset to 0 once a root id is found.
    private int retry = 0;

    @SuppressWarnings("SameParameterValue")
    protected FoldersControllerCybble(ViewController viewController, DocumentsController documentsController, Parent container, Agent agent, SpecialsFolder.TYPE type)
    {
        super(viewController, documentsController, "foldersCybble.fxml", container, agent);
        this.type = type;
        setFolderCellFactory();
    }

    @Override
    public void initialize()
    {
        AppLogger.getInstance().log(this, "INITIALIZE");
        super.initialize();
        boolean hasSpecialFolder = false;
        // For the first five types an id of -1 means the agent has no such root yet; print, trash
        // and the three signature types count as found whatever id they hold.
        int specialFolder = 0;
        switch (type)
        {
            case INBOX_ALL:
                if (agent.getRootInboxAll() != - 1)
                {
                    hasSpecialFolder = true;
                    specialFolder = agent.getRootInboxAll();
                }
                break;
            case OUTBOX_ALL:
                if (agent.getRootOutboxAll() != - 1)
                {
                    hasSpecialFolder = true;
                    specialFolder = agent.getRootOutboxAll();
                }
                break;
            case TO_SEND:
                if (agent.getRootToSend() != - 1)
                {
                    hasSpecialFolder = true;
                    specialFolder = agent.getRootToSend();
                }
                break;
            case DELIVERY_FAILURE:
                if (agent.getRootInError() != - 1)
                {
                    hasSpecialFolder = true;
                    specialFolder = agent.getRootInError();
                }
                break;
            case SHARED:
                if (agent.getRootShared() != - 1)
                {
                    hasSpecialFolder = true;
                    specialFolder = agent.getRootShared();
                }
                break;
            case PRINT:
                hasSpecialFolder = true;
                specialFolder = agent.getRootToPrint();
                break;
            case TRASH:
                hasSpecialFolder = true;
                specialFolder = agent.getRootTrash();
                break;
            case SIGN_TO_SIGN:
                hasSpecialFolder = true;
                specialFolder = agent.getRootSignToSign();
                break;
            case SIGN_OUT:
                hasSpecialFolder = true;
                specialFolder = agent.getRootSignOut();
                break;
            case SIGN_IN:
                hasSpecialFolder = true;
                specialFolder = agent.getRootSignIn();
                break;
            default:
                break;
        }
        if (hasSpecialFolder)
        {
            retry = 0;
            // folderFactory must already be set at this point or this call throws.
            folderFactory.setRootFolderSpecial(specialFolder, type);
            initView();
        }
        else if (retry < 10)
        {
            retry++;
            Facade.getInstance().scheduleOnFXThread(() -> {
                AppLogger.getInstance().log(this, "EMPTY FOR " + type);
                SpecialsFolder specialsFolder = new SpecialsFolder(agent);
                specialsFolder.setSpecialsFolder("ASYNC");
                initialize();
            }, 1);
        }
        else
        {
            // Once the retries run out an error is pushed as a systray notification and initView
            // is not called, so the tree is not built.
            Facade.getInstance()
                    .sendNotification(new Notification(
                            Notify.SYSTRAY_NOTIFICATION,
                            new UINotification(
                                    UINotificationLevel.ERROR,
                                    I18n.getInstance().getString("Erreur"),
                                    I18n.getInstance().getString("Une erreur est survenue pendant la connexion")
                            )));
        }
    }

    @Override
    protected void setFolderCellFactory()
    {
        folderCellFactory = new FolderCellFactory(this);
    }

    private void initView()
    {
        // This local lookup hides the gedTree field of the same name inherited from
        // FoldersController.
        ScrollPane gedTree = (ScrollPane) getChildByID("gedTree");
        folderTreeView.setCellFactory(folderCellFactory);
        folderTreeView.setRoot(folderFactory.getRootFolder());
        if (folderFactory.getRootFolder() != null)
        {
            // The branch-expanded listener is added only for a non-null root, while the selection
            // listener below is added either way.
            folderTreeView.addListenerBranchExpanded(folderFactory);
        }
        folderTreeView.setShowRoot(false);
        gedTree.setContent(folderTreeView);
        folderTreeView.addListenerSelectionChangeCybble(this, folderFactory, documentsController);
    }

    @Override
    public void setListNotificationInterests()
    {
        // Resolves to FoldersController's version, so this panel listens for its eight folder
        // notifications.
        super.setBaseListNotificationInterests();
    }

}
