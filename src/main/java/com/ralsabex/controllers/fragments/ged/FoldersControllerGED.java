/*
 * Drives the virtual folder tree of the document view, together with a new-folder input panel and
 * a toolbar. The constructors build the FolderFactory and FolderCellFactory before initialize
 * runs, because initialize uses both to fill and render the tree. Tree selection changes become
 * FOLDER_SELECTED notifications sent through the Facade. MODULES_CHANGED notifications show or
 * hide toolbar buttons according to the agent's modules. The two toolbar toggles store their state
 * in Settings under EXPLODE_MSG and LINKAGE_ACTIVE_WIDGED, and linkage is also mirrored into the
 * folder factory.
 */
package com.ralsabex.controllers.fragments.ged;

import com.ralsabex.controllers.components.treeView.cellFactories.ged.FolderCellFactory;
import com.ralsabex.controllers.fragments.abstracts.DocumentsController;
import com.ralsabex.controllers.fragments.abstracts.FoldersController;
import com.ralsabex.controllers.views.abstracts.ViewController;
import com.ralsabex.core.AppLogger;
import com.ralsabex.core.Facade;
import com.ralsabex.core.I18n;
import com.ralsabex.core.ImageViewCached;
import com.ralsabex.core.Notification;
import com.ralsabex.core.Notify;
import com.ralsabex.core.Settings;
import com.ralsabex.core.Util;
import com.ralsabex.core.ui.IconFactory;
import com.ralsabex.interfaces.INotification;
import com.ralsabex.models.Agent;
import com.ralsabex.models.tree.common.Folder;
import com.ralsabex.models.tree.common.FolderFactory;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;

import javafx.scene.Parent;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.VBox;

import org.controlsfx.control.textfield.CustomTextField;
import org.controlsfx.glyphfont.FontAwesome;

/**
 * Classe associée à la vue des dossiers virtuels
 */
public class FoldersControllerGED extends FoldersController {
    /**
     * Shows the selected folder's virtual path plus a trailing separator, as the prefix of the
     * folder about to be created.
     */
    protected Label virtualPath;
    /**
     * Panel holding the new folder name field with its save and cancel buttons; while shown it
     * replaces searchStack, and setManaged(false) takes it out of layout when hidden.
     */
    private VBox newFolderStack;

    private CustomTextField newFolder;
    private FlowPane searchStack;

    /**
     * Loads foldersGed.fxml, then creates the factories right after the parent constructor so that
     * initialize finds them in place.
     */
    public FoldersControllerGED(ViewController viewController,
                                DocumentsController documentsController,
                                Parent container,
                                Agent agent) {
        super(viewController, documentsController, "foldersGed.fxml", container, agent);
        setFolderFactory(new FolderFactory(this.agent, this));
        setFolderCellFactory();
    }

    /**
     * Same as the default constructor but with an FXML fragment chosen by the caller, which the
     * Lite subclass uses to load its own layout.
     */
    public FoldersControllerGED(ViewController viewController,
                                DocumentsController documentsController,
                                Parent container,
                                String fmlxFragment,
                                Agent agent) {
        super(viewController, documentsController, fmlxFragment, container, agent);
        setFolderFactory(new FolderFactory(this.agent, this));
        setFolderCellFactory();
    }

    public Folder getSelectedFolder() {
        // May return null when nothing is selected in the tree.
        return folderTreeView.getSelectedItem();
    }

    @Override
    protected void setFolderFactory(FolderFactory folderFactory) {
        this.folderFactory = folderFactory;
    }

    @Override
    public void handleNotification(final INotification note) {
        // The parent handles its own notifications first; this switch only adds the module-driven
        // button visibility.
        super.handleNotification(note);
        switch (note.getName()) {
            case MODULES_CHANGED:
                // The Lite instance has no toolbar handlers, so its buttons are left untouched.
                if (this instanceof FoldersControllerGEDLite) {
                    return;
                }
                AppLogger.getInstance().log(this, "ON MODULES_CHANGED hasModuleFileAssociation ? "
                        + agent.serialize() + " " + agent.hasModuleFileAssociation());
                // The buttons are looked up again by id on each notification; linkage is visible
                // exactly when the agent has the file association module, and filetreeSwitch
                // exactly when it has the widged module.
                Label linkageButton = (Label) getChildByID("linkage");
                if (!agent.hasModuleFileAssociation()) {
                    linkageButton.setVisible(false);
                } else {
                    linkageButton.setVisible(true);
                }
                AppLogger.getInstance().log(this, "ON MODULES_CHANGED hasModuleWidged ?"
                        + agent.serialize() + " " + agent.hasModuleWidged());
                Label filetreeSwitch = (Label) getChildByID("filetreeSwitch");
                if (!agent.hasModuleWidged()) {
                    filetreeSwitch.setVisible(false);
                } else {
                    filetreeSwitch.setVisible(true);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void setFolderCellFactory() {
        // The cell factory keeps a reference to this controller.
        folderCellFactory = new FolderCellFactory(this);
    }

    @Override
    public void initialize() {
        // The parent initialisation runs first, since this method relies on folderTreeView and
        // gedTree, which this class never assigns.
        super.initialize();
        AppLogger.getInstance().log(this, "ON INITIALIZE");
        this.searchStack = (FlowPane) getChildByID("searchStack");
        // The tree root comes from the agent's GED root and is labelled with the translated
        // "documents" string.
        this.folderFactory.setRootFolder(this.agent.getRootGed(), I18n.getInstance().getString("documents"));
        Label newFolderDisplay = (Label) getChildByID("newFolderDisplay");
        newFolderStack = (VBox) getChildByID("newFolderStack");
        newFolder = (CustomTextField) getChildByID("newFolder");
        setupClearNewFolderField(newFolder);
        // Enter submits the name. A blank or whitespace-only name such as "  " trims to length 0
        // and returns, leaving the panel open. Otherwise the folder is requested under the current
        // selection, the panel is hidden, the search bar is restored and the field is cleared.
        newFolder.setOnKeyPressed(event -> {
            if (event.getCode().equals(KeyCode.ENTER)) {
                if (newFolder.getText().trim().length() == 0) {
                    return;
                }
                folderFactory.createNewFolderRequest(newFolder.getText().trim(), folderTreeView.getSelectedItem());
                newFolderStack.setVisible(false);
                newFolderStack.setManaged(false);
                searchStack.setVisible(true);
                searchStack.toFront();
                newFolder.setText("");
            }
        });

        Label newFolderHide = (Label) getChildByID("newFolderHide");

        newFolderHide.setText(I18n.getInstance().getString("Annuler"));
        newFolderHide.setGraphic(IconFactory
                .geticon(FontAwesome.Glyph.REMOVE, 24.0, "#EAC281"));
        newFolderHide.setTooltip(Util.getInstance().tooltip(I18n.getInstance().getString("Annuler")));
        // Cancel hides the panel but keeps the typed text, so it is still there when the panel is
        // opened again.
        addMouseEventListener(newFolderHide, MouseEvent.MOUSE_RELEASED, event -> {
            newFolderStack.setVisible(false);
            newFolderStack.setManaged(false);
            searchStack.setVisible(true);
            searchStack.toFront();
        });

        Label newFolderSave = (Label) getChildByID("newFolderSave");

        newFolderSave.setText(I18n.getInstance().getString("Valider"));
        newFolderSave.setGraphic(IconFactory
                .geticon(FontAwesome.Glyph.CHECK_CIRCLE, 24.0, "#74A697"));
        newFolderSave.setTooltip(Util.getInstance().tooltip(I18n.getInstance().getString("Valider")));
        // Save follows the same steps as the Enter key: blank names are ignored, and a valid name
        // triggers creation under the selection and restores the search bar.
        addMouseEventListener(newFolderSave, MouseEvent.MOUSE_RELEASED, event -> {
            if (newFolder.getText().trim().length() == 0) {
                return;
            }
            folderFactory.createNewFolderRequest(newFolder.getText().trim(), folderTreeView.getSelectedItem());
            newFolderStack.setVisible(false);
            newFolderStack.setManaged(false);
            searchStack.setVisible(true);
            searchStack.toFront();
            newFolder.setText("");
        });
        virtualPath = (Label) getChildByID("virtualPath");

        virtualPath.setGraphic(new ImageViewCached("graphics/folder.png"));
        newFolderDisplay.setGraphic(new ImageViewCached("graphics/newFolder.png"));
        newFolderDisplay.setTooltip(Util.getInstance().tooltip(I18n.getInstance().getString("Créer un sous dossier au dossier sélectionné")));
        // The panel only opens for a selected folder that is not a fake folder. Its virtual path
        // gets File.separator appended; on Unix, "/Clients" becomes "/Clients/".
        addMouseEventListener(newFolderDisplay, MouseEvent.MOUSE_RELEASED, event -> {
            if (folderTreeView.getSelectedItem() != null
                    && folderTreeView.getSelectedItem() instanceof Folder
                    && !folderTreeView.getSelectedItem().isFakeFolder()) {
                virtualPath.setText(folderTreeView.getSelectedItem().getVirtualPath().concat(File.separator));
                newFolder.setPromptText(I18n.getInstance().getString("Nouveau dossier"));
                searchStack.setVisible(false);
                newFolderStack.setVisible(true);
                newFolderStack.setManaged(true);
                newFolderStack.toFront();
                newFolderStack.requestFocus();
            }
        });
        initToolButton();
        // The cell factory is set before the root, so every cell built for the root uses it.
        folderTreeView.setCellFactory(this.folderCellFactory);
        folderTreeView.setRoot(this.folderFactory.getRootFolder());

        // The folder factory is registered for branch expansion events only when a root folder was
        // set.
        if (this.folderFactory.getRootFolder() != null) {
            folderTreeView.addListenerBranchExpanded(folderFactory);
        }
        this.gedTree.setContent(folderTreeView);
        // When the selection is cleared (old value present, new value null), the first folder is
        // announced instead of nothing. While the new-folder panel is open, the path label follows
        // the selection. FOLDER_SELECTED is sent only when the agent has the widged module and the
        // factory knows the selected folder.
        this.folderTreeView.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
            if (oldValue != null && newValue == null) {
                if (this.folderFactory.getFirstFolder() != null) {

                    Facade.getInstance().sendNotification(new Notification(Notify.FOLDER_SELECTED,
                            this.folderFactory.getFirstFolder()));
                }
                return;
            }
            if (newFolderStack.isVisible()
                    && folderTreeView.getSelectedItem() != null
                    && folderTreeView.getSelectedItem() instanceof Folder
                    && !folderTreeView.getSelectedItem().isFakeFolder()) {
                virtualPath.setText(folderTreeView.getSelectedItem().getVirtualPath().concat(File.separator));
                newFolder.setPromptText(I18n.getInstance().getString("Nouveau dossier"));
            }

            if (this.agent.hasModuleWidged()
                    && this.folderFactory.hasFolder(this.folderTreeView.getSelectedItem())) {
                AppLogger.getInstance().log(this,
                        "SELECTED getDocumentsController Display panel file for " + this.folderTreeView.getSelectedItem().getName() + " " + this.folderTreeView.getSelectedItem().getId());
                Facade.getInstance()
                        .sendNotification(new Notification(Notify.FOLDER_SELECTED, folderTreeView.getSelectedItem()));
            }
        });
        // Selecting the first folder fires the listener above with a null old value, so it takes
        // the normal branch and may announce that folder.
        folderTreeView.getSelectionModel().select(this.folderFactory.getFirstFolder());
    }

    /**
     * Initialisation des boutons de la ToolBar
     */
    protected void initToolButton() {
        // Favorites toggles the favorite flag of the selected folder, skipping a null selection
        // and fake folders.
        Label favoris = (Label) getChildByID("favoris");
        favoris.setVisible(true);
        addMouseEventListener(favoris, MouseEvent.MOUSE_RELEASED, event -> {
            if (folderTreeView.getSelectedItem() != null && !folderTreeView.getSelectedItem().isFakeFolder()) {
                folderTreeView.getSelectedItem().switchFavorite();
            }
        });
        favoris.setGraphic(new ImageViewCached("graphics/AddFolderToFavorites.png"));
        favoris.setTooltip(Util.getInstance()
                .tooltip(I18n.getInstance().getString("Ajouter le dossier sélectionné aux favoris")));

        Label explodeMsgButton = (Label) getChildByID("explodeMsg");
        explodeMsgButton.setVisible(true);
        // EXPLODE_MSG defaults to true. The FILES_ALT icon means Outlook attachments will be
        // extracted; FILE_ALT means they will not.
        if (Settings.getInstance().getBoolean("EXPLODE_MSG", true)) {
            explodeMsgButton.setGraphic(
                    IconFactory.geticon(FontAwesome.Glyph.FILES_ALT, 20.0
                            , "#727272"));
            explodeMsgButton.setTooltip(Util.getInstance()
                    .tooltip(I18n.getInstance()
                            .getString("Les pièces jointes des messages Outlook seront extraites du message")));
        } else {
            explodeMsgButton.setGraphic(
                    IconFactory.geticon(FontAwesome.Glyph.FILE_ALT, 20.0
                            , "#727272"));
            explodeMsgButton.setTooltip(Util.getInstance()
                    .tooltip(I18n.getInstance()
                            .getString("Les pièces jointes des messages Outlook ne seront pas extraites du message")));
        }
        addMouseEventListener(explodeMsgButton, MouseEvent.MOUSE_RELEASED, event -> {
            // The setting is read again on every click and flipped, so the icon, tooltip and
            // stored value change together.
            if (!Settings.getInstance().getBoolean("EXPLODE_MSG", true)) {
                explodeMsgButton.setGraphic(IconFactory
                        .geticon(FontAwesome.Glyph.FILES_ALT, 20.0, "#727272"));
                explodeMsgButton.setTooltip(Util.getInstance()
                        .tooltip(I18n.getInstance()
                                .getString("Les pièces jointes des messages Outlook seront extraites du message")));

                Settings.getInstance().setBoolean("EXPLODE_MSG", true);
            } else {
                explodeMsgButton.setGraphic(IconFactory
                        .geticon(FontAwesome.Glyph.FILE_ALT, 20.0, "#727272"));
                explodeMsgButton.setTooltip(Util.getInstance()
                        .tooltip(I18n.getInstance()
                                .getString("Les pièces jointes des messages Outlook ne seront pas extraites du message")));

                Settings.getInstance().setBoolean("EXPLODE_MSG", false);
            }

        });


        // Linkage boutton
        Label linkageButton = (Label) getChildByID("linkage");
        // Only ever shown here; hiding the button is left to handleNotification.
        if (this.agent.hasModuleFileAssociation()) {
            linkageButton.setVisible(true);
        }
        // LINKAGE_ACTIVE_WIDGED defaults to false. Its stored value is copied into
        // folderFactory.setLinkage so that batch drops follow the saved preference; the linkActive
        // and linkInactive style classes are applied only when there is no viewController.
        if (!Settings.getInstance().getBoolean("LINKAGE_ACTIVE_WIDGED", false)) {
            // Bouton inactif
            ImageView imageLink = new ImageViewCached("graphics/unlinked45.png");

            imageLink.setFitWidth(22);
            linkageButton.setGraphic(imageLink);
            linkageButton.setTooltip(
                    Util.getInstance().tooltip(I18n.getInstance().getString("Les fichiers déposés en lot ne seront pas associés")));
            if (this.viewController == null) {
                linkageButton.getStyleClass().setAll(new String[] { "linkInactive" });
            }
            this.folderFactory.setLinkage(false);
        } else {
            // Bouton actif
            linkageButton
                    .setTooltip(Util.getInstance().tooltip(I18n.getInstance().getString("Les fichiers déposés en lot seront associés")));
            if (this.viewController == null) {
                linkageButton.getStyleClass().setAll(new String[] { "linkActive" });
            }

            ImageView imageLink = new ImageViewCached("graphics/linked45.png");
            imageLink.setFitWidth(22);
            linkageButton.setGraphic(imageLink);
            this.folderFactory.setLinkage(true);
        }
        addMouseEventListener(linkageButton, MouseEvent.MOUSE_RELEASED, event -> {
                    // The toggle decides from folderFactory.isLinkage(), not from Settings, then
                    // writes the new state to both.
                    if (!this.folderFactory.isLinkage()) {
                        // Bouton actif
                        linkageButton
                                .setTooltip(Util.getInstance().tooltip(I18n.getInstance().getString("Les fichiers déposés en lot seront associés")));
                        if (this.viewController == null) {
                            linkageButton.getStyleClass().setAll(new String[] { "linkActive" });
                        }
                        ImageView imageLink1 = new ImageViewCached("graphics/linked45.png");
                        imageLink1.setFitWidth(22);
                        linkageButton.setGraphic(imageLink1);
                        this.folderFactory.setLinkage(true);
                        Settings.getInstance().setBoolean("LINKAGE_ACTIVE_WIDGED", true);
                    } else {
                        ImageView imageLink = new ImageViewCached("graphics/unlinked45.png");
                        imageLink.setFitWidth(22);
                        linkageButton.setGraphic(imageLink);
                        linkageButton.setTooltip(Util.getInstance()
                                .tooltip(I18n.getInstance().getString("Les fichiers déposés en lot ne seront pas associés")));
                        if (this.viewController == null) {
                            linkageButton.getStyleClass().setAll(new String[] { "linkInactive" });
                        }
                        this.folderFactory.setLinkage(false);
                        Settings.getInstance().setBoolean("LINKAGE_ACTIVE_WIDGED", false);
                    }
                }
        );
        linkageButton.setContentDisplay(ContentDisplay.CENTER);
        // With pick-on-bounds, clicks anywhere inside the image bounds reach the graphic,
        // transparent pixels included.
        linkageButton.getGraphic().setPickOnBounds(true);
        // Affiche masque les fichiers
        Label filetreeSwitch = (Label) getChildByID("filetreeSwitch");
        if (this.agent.hasModuleWidged()) {
            filetreeSwitch.setVisible(true);
        }
        filetreeSwitch.setTooltip(Util.getInstance().tooltip(I18n.getInstance().getString("Afficher masquer les fichiers")));
        filetreeSwitch.setGraphic(
                IconFactory.geticon(FontAwesome.Glyph.COLUMNS, 20.0, "#727272"));
        // Uses MOUSE_CLICKED and sends SPLITPANE_DOCUMENTS_SWITCH with no body, for whoever
        // handles the split pane.
        addMouseEventListener(filetreeSwitch, MouseEvent.MOUSE_CLICKED, event -> {
            Facade.getInstance().sendNotification(new Notification(Notify.SPLITPANE_DOCUMENTS_SWITCH));
        });
    }


    /**
     * Liste des événement écouté par cette classe
     */
    @Override
    public void setListNotificationInterests() {
        // Extends the base interests with MODULES_CHANGED, which handleNotification acts on.
        super.setBaseListNotificationInterests();
        super.getListNotificationInterests()
                .addAll(new HashSet<>(Collections.singletonList(Notify.MODULES_CHANGED)));
    }
}
