/*
 * Base controller for a folder tree panel with a search field. It loads its fragment and wires the
 * search box to send SEARCH_START or SEARCH_STOP to the folder factory. It reacts to folder
 * notifications by editing tree items' children, reordering, refreshing, animating and reselecting
 * folders. Subclasses must supply the folder factory and the cell factory. Selections are passed
 * on by sending FOLDER_SELECTED to the documents controller, and the tree view, factory and scroll
 * pane are torn down in onDestroy.
 */
package com.ralsabex.controllers.fragments.abstracts;

import com.ralsabex.controllers.components.treeView.FolderTreeView;
import com.ralsabex.controllers.components.treeView.cellFactories.common.AbstractFolderCellFactory;
import com.ralsabex.controllers.views.abstracts.ViewController;
import com.ralsabex.core.Facade;
import com.ralsabex.core.I18n;
import com.ralsabex.core.Notification;
import com.ralsabex.core.Notify;
import com.ralsabex.core.Observable;
import com.ralsabex.interfaces.INotification;
import com.ralsabex.models.Agent;
import com.ralsabex.models.tree.common.Folder;
import com.ralsabex.models.tree.common.FolderFactory;
import com.ralsabex.models.tree.cybble.Folders.FolderInboxNotread;
import com.ralsabex.models.tree.cybble.Folders.FolderOutboxNotread;
import com.ralsabex.models.tree.cybble.Folders.FolderPrint;
import com.ralsabex.models.tree.cybble.Folders.FolderTrash;

import java.util.Arrays;
import java.util.HashSet;

import javafx.scene.Parent;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TreeItem;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;

import org.controlsfx.control.textfield.CustomTextField;

@SuppressWarnings("JavaDoc")
public abstract class FoldersController extends FragmentController
{
    protected Agent agent;
    /**
     * Created together with the controller so notification handlers can reach it before a subclass
     * puts it on screen; onDestroy sets it to null, which is why the refresh and selection
     * handlers check it first.
     */
    protected FolderTreeView folderTreeView = new FolderTreeView();
    /**
     * Stays null until a subclass assigns it; search requests, id lookups and cache invalidation
     * all go to or through it.
     */
    protected FolderFactory folderFactory;
    protected AbstractFolderCellFactory folderCellFactory;
    /**
     * Receives every FOLDER_SELECTED notification this controller sends, and supplies the current
     * folder when a selection refresh carries no folder.
     */
    DocumentsController documentsController;
    protected ScrollPane gedTree;
    private CustomTextField search;

    @SuppressWarnings("SameParameterValue")
    protected FoldersController(ViewController viewController, DocumentsController documentsController, String fxmlFragment, Parent container, Agent agent)
    {
        super(viewController, container, fxmlFragment);
        this.agent = agent;
        this.documentsController = documentsController;
    }

    protected abstract void setFolderCellFactory();

    public FolderFactory getFolderFactory()
    {
        return folderFactory;
    }

    protected abstract void setFolderFactory(FolderFactory folderFactory);

    @Override
    public void onDestroy()
    {
        // Each resource is checked, torn down and set to null, so a second call skips the steps
        // already done and the scheduled refresh sees null rather than a destroyed tree.
        if (folderTreeView != null)
        {
            folderTreeView.onDestroy();
            folderTreeView = null;
        }
        if (folderFactory != null)
        {
            folderFactory.onDestroy();
            folderFactory = null;
        }
        if (gedTree != null)
        {
            gedTree.setContent(null);
            gedTree = null;
        }
        super.onDestroy();
    }

    @Override
    public void handleNotification(INotification note)
    {
        super.handleNotification(note);
        switch (note.getName())
        {
            case SEARCH_DONE:
                setupClearSearchField(search);
                folderTreeView.scrollTo(1);
                // After a search, when the agent has the module, the folder with id -2 is selected
                // by notifying the documents controller; nothing is sent if the factory has no
                // folder with that id.
                if (agent.hasModuleWidged() && folderFactory.getFolderById(- 2) != null)
                {
                    Facade.getInstance().sendNotification(new Notification(Notify.FOLDER_SELECTED, folderFactory.getFolderById(-2)), documentsController);
                }
                break;
            case FOLDER_ADDED_TO_COLLECTION:
            {
                Folder folder = (Folder) note.getBody();
                // Special folders are never attached to a parent
                if (! (
                        folder instanceof FolderInboxNotread
                        || folder instanceof FolderOutboxNotread
                        || folder instanceof FolderPrint
                        || folder instanceof FolderTrash))
                {
                    Folder parent = folder.getFolderParent();
                    // The parent is read now but the add runs on the JavaFX application thread;
                    // the contains check keeps a folder from appearing twice if the notification
                    // arrives again for the same folder.
                    Facade.getInstance().execute(() -> {
                        if (parent != null && ! parent.getChildren().contains(folder))
                        {
                            parent.getChildren().add(folder);
                        }
                    }, Observable.THREAD_TYPE.FX_APPLICATION_THREAD);
                }
            }
            break;
            case FOLDERS_REORDER:
            {
                Folder folder = (Folder) note.getBody();
                // The sort is not run inline but scheduled on the JavaFX thread under this
                // controller's hash code and the task name "reorder", with 2 as the last argument.
                Facade.getInstance().scheduleDelayableOnFXThread(hashCode(),
                        "reorder",
                        () -> {
                            // Order: fake folders first, ordered by id among themselves; then real
                            // folders by case-insensitive name, with a null name after any named
                            // folder. For example a fake folder plus children named "beta", null
                            // and "Alpha" end up as fake, Alpha, beta, null.
                            folder.getChildren().sort((o1, o2) -> {
                                if (o1.getValue().isFakeFolder() && o2.getValue().isFakeFolder())
                                {
                                    return o1.getValue().getId().compareTo(o2.getValue().getId());
                                }
                                else if (o1.getValue().isFakeFolder() || o2.getValue().isFakeFolder())
                                {
                                    return o1.getValue().isFakeFolder() ? - 1 : 1;
                                }
                                else
                                {
                                    if (o1.getValue().getName() != null && o2.getValue().getName() != null)
                                    {
                                        return o1.getValue().getName().toLowerCase().compareTo(o2.getValue().getName().toLowerCase());
                                    }
                                    else
                                    {
                                        return o1.getValue().getName() == null ? (o2.getValue().getName() == null ? 0 : 1) : - 1;
                                    }
                                }
                            });
                        },
                        2);
            }
            break;
            case FOLDER_REMOVED_TO_COLLECTION:
            {
                Folder folder = (Folder) note.getBody();
                Folder parent = folder.getFolderParent();
                if (parent != null)
                {
                    // Removal runs on the calling thread, unlike the add above, and a folder
                    // without a parent is ignored.
                    parent.getChildren().remove(folder);
                }
            }
            break;
            case FOLDER_TREEVIEW_MUST_BE_REFRESHED:
                // Scheduled under the same hash code with its own task name; the null check covers
                // a controller destroyed before the task runs.
                Facade.getInstance()
                        .scheduleDelayableOnFXThread(hashCode(),
                                "FOLDER_TREEVIEW_MUST_BE_REFRESHED",
                                () -> {
                                    if (folderTreeView != null)
                                    {
                                        folderTreeView.refresh();
                                    }
                                },
                                1);
                break;
            case FOLDER_MUST_BE_ANIMATED:
                // The body may be the folder itself or its integer id, resolved through the
                // factory; any other body, or an id the factory does not know, does nothing.
                Folder folder = null;
                if (note.getBody() instanceof Folder)
                {
                    folder = (Folder) note.getBody();
                }
                else if (note.getBody() instanceof Integer)
                {
                    folder = folderFactory.getFolderById(((Integer) note.getBody()));
                }
                if (folder != null)
                {
                    Folder parent = folder.getFolderParent();
                    if (parent != null)
                    {
                        // Matching is by id among the parent's tree items, so the flag is set on
                        // the value held in the tree, which need not be the body object; only the
                        // first match is flagged, and the notification sent to this controller
                        // lands in the refresh case above.
                        for (TreeItem<Folder> tab : parent.getChildren())
                        {
                            if (tab.getValue().getId().equals(folder.getId()))
                            {
                                tab.getValue().setAnimated(true);
                                Facade.getInstance().sendNotification(new Notification(Notify.FOLDER_TREEVIEW_MUST_BE_REFRESHED), this);
                                break;
                            }
                        }
                    }
                }
                break;
            case FOLDER_TREEVIEW_SELECTION_REFRESH:
                if (folderTreeView != null)
                {
                    Folder folderToReselect = null;
                    // A folder in the body is selected directly; if it is already selected the
                    // selection is cleared first so that selecting it again is a real change for
                    // the selection model.
                    if (note.getBody() != null)
                    {
                        folderToReselect = (Folder) note.getBody();
                        if (folderTreeView.getSelectedItem() != null && folderTreeView.getSelectedItem().equals(folderToReselect))
                        {
                            folderTreeView.getSelectionModel().clearSelection();
                        }
                        folderTreeView.getSelectionModel().select(folderToReselect);
                    }
                    else if (documentsController != null && folderTreeView != null)
                    {
                        if (documentsController.getCurrentFolder() != null)
                        {
                            folderToReselect = documentsController.getCurrentFolder();
                            folderTreeView.getSelectionModel().select(folderToReselect);

                        }
                        else if (folderTreeView != null)
                        {
                            if (folderTreeView.getSelectedItem() != null)
                            {
                                folderToReselect = folderTreeView.getSelectedItem();
                            }
                            else
                            {
                                if (folderTreeView.getRoot() != null)
                                {
                                    folderToReselect = folderTreeView.getRoot().getValue();
                                }
                            }
                        }
                    }
                    // Whichever folder was chosen is announced to the documents controller, even
                    // when the tree selection itself was left unchanged.
                    if (folderToReselect != null)
                    {
                        Facade.getInstance().sendNotification(new Notification(Notify.FOLDER_SELECTED, folderToReselect), documentsController);
                    }
                }
                break;
            case FOLDER_INVALIDE_CACHE_AND_UPDATE:
                // The same notification object is forwarded unchanged to the folder factory.
                Facade.getInstance().sendNotification(note, folderFactory);
                break;
            default:
                break;
        }
    }

    public FolderTreeView getFolderTreeView()
    {
        return folderTreeView;
    }

    @Override
    public void initialize()
    {
        // super.initialize runs onCreate, which loads the FXML fragment, so the child lookups
        // below must come after it.
        super.initialize();
        search = (CustomTextField) getChildByID("search");
        setupClearSearchField(search);
        search.setPromptText(I18n.getInstance().getString("Rechercher ..."));
        // Enter sends SEARCH_START with the untrimmed text when it has any non-blank character,
        // otherwise SEARCH_STOP; both go to the folder factory.
        addKeyEventListener(search, KeyEvent.KEY_PRESSED, event -> {
            if (event.getCode().equals(KeyCode.ENTER))
            {
                setupClearProgressField(search);
                if (search.getText().trim().length() > 0)
                {
                    Facade.getInstance()
                            .sendNotification(new Notification(
                                    Notify.SEARCH_START,
                                    search.getText()
                            ), getFolderFactory());
                }
                else
                {
                    Facade.getInstance()
                            .sendNotification(new Notification(
                                    Notify.SEARCH_STOP
                            ), getFolderFactory());
                }
            }
        });
        // Emptying the field, or leaving only spaces, stops the search without waiting for Enter,
        // so pressing Enter afterwards sends SEARCH_STOP a second time.
        addPropertyEventListener(search.textProperty(), change -> {
            String newValue = change.getNewValue();
            if (newValue.trim().length() == 0)
            {
                Facade.getInstance()
                        .sendNotification(new Notification(
                                Notify.SEARCH_STOP
                        ), getFolderFactory());
            }
        });
        search.setFocusTraversable(false);
        VBox gedTreeContainer = (VBox) getChildByID("gedTreeContainer");
        gedTree = (ScrollPane) getChildByID("gedTree");
        fillNodeHeight((Pane) container, gedTreeContainer);
        fillNodeHeight(gedTreeContainer, gedTree);
    }

    @Override
    protected void setBaseListNotificationInterests()
    {
        super.setBaseListNotificationInterests();
        // FragmentController's version adds nothing, so the interest list gains exactly these
        // eight notifications on top of whatever BaseController holds.
        super.getListNotificationInterests().addAll(new HashSet<>(Arrays.asList(
                Notify.SEARCH_DONE,
                Notify.FOLDER_ADDED_TO_COLLECTION,
                Notify.FOLDER_REMOVED_TO_COLLECTION,
                Notify.FOLDER_TREEVIEW_MUST_BE_REFRESHED,
                Notify.FOLDER_MUST_BE_ANIMATED,
                Notify.FOLDER_TREEVIEW_SELECTION_REFRESH,
                Notify.FOLDER_INVALIDE_CACHE_AND_UPDATE,
                Notify.FOLDERS_REORDER
        )));
    }

}
