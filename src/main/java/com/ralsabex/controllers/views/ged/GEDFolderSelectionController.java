/*
 * Shows a modal folder picker over the GED tree of a single agent and hands back the folder the
 * user confirms. initialize builds a documents controller and a folders controller over that
 * agent, then links the folders controller to the documents one. The confirm button is enabled
 * only while the tree has a selection. Confirm stores the selected folder in result before
 * closing, while cancel and the window's close request just close. show() returns result, which
 * stays null unless confirm was used.
 */
package com.ralsabex.controllers.views.ged;

import com.ralsabex.controllers.fragments.ged.DocumentsControllerGed;
import com.ralsabex.controllers.fragments.ged.FoldersControllerGEDLite;
import com.ralsabex.controllers.views.abstracts.ViewController;
import com.ralsabex.core.Facade;
import com.ralsabex.core.I18n;
import com.ralsabex.core.Notification;
import com.ralsabex.core.Notify;
import com.ralsabex.core.Settings;
import com.ralsabex.interfaces.IModal;
import com.ralsabex.models.Agent;
import com.ralsabex.models.tree.common.Folder;

import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.SplitPane;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.Stage;

public class GEDFolderSelectionController extends ViewController implements IModal {

    private String title = Settings.getInstance().getGedName();
    private FoldersControllerGEDLite foldersControllerGED;
    private DocumentsControllerGed documentsController;
    private VBox filesContent = new VBox();
    private Agent agent;
    private Stage stage;
    /**
     * Cleared to null at each initialize and set only by the confirm handler, so null means no
     * folder was chosen.
     */
    private Folder result;

    GEDFolderSelectionController(Agent agent) {
        super("defaultLayout.fxml", "folderSelection.fxml");
        this.agent = agent;
    }

    @Override
    public Modality getModality() {
        return Modality.APPLICATION_MODAL;
    }

    @Override
    public String getTitle() {
        return this.title;
    }

    @Override
    public Double getHeight() {
        return 600.0;
    }

    @Override
    public Double getWidth() {
        return 600.0;
    }

    /**
     * CLOSE
     */
    private void close() {
        // Both fragment controllers are destroyed and dropped before the stage closes, so this
        // method cannot run twice on the same instance without a NullPointerException.
        this.documentsController.onDestroy();
        this.foldersControllerGED.onDestroy();
        this.documentsController = null;
        this.foldersControllerGED = null;
        stage.close();
    }

    private Folder getSelectedFolder() {
        return this.foldersControllerGED.getSelectedFolder();
    }

    /**
     * Returns whatever result holds once the modal display made through IModal returns.
     */
    public Folder show() {
        IModal.super.show(this);
        return result;
    }

    @Override
    public void initialize(Parent parent) {
        super.initialize(parent);
        this.result = null;
        /* First Layout pane */
        SplitPane.setResizableWithParent(filesContent, true);
        this.filesContent.setFillWidth(true);
        VBox gedTreeContent = (VBox) getChildByID("mainView");
        // The documents controller is built first because the folders controller takes it as a
        // parameter.
        this.documentsController = new DocumentsControllerGed(this, filesContent, agent);
        this.foldersControllerGED = new FoldersControllerGEDLite(this, documentsController, gedTreeContent, agent);

        Button confirmButton = (Button) getChildByID("confirmButton");
        confirmButton.setText(I18n.getInstance().getString("Sélectionner"));
        confirmButton.setDisable(true);
        // On each selection change the button is enabled again only if the tree exists and has a
        // selected item, so clearing the selection disables it.
        this.foldersControllerGED.getFolderTreeView().getSelectionModel().selectedItemProperty().
                addListener((observable, oldValue, newValue) -> {
                    if (foldersControllerGED.getFolderTreeView() == null
                            || foldersControllerGED.getFolderTreeView().getSelectedItem() == null) {
                        confirmButton.setDisable(true);
                    } else {
                        confirmButton.setDisable(false);
                    }
                });
        // The stage is taken from the button's scene, so the view must already be in a scene
        // attached to a window when initialize runs.
        this.stage = (Stage) confirmButton.getScene().getWindow();
        this.addMouseEventListener(confirmButton, MouseEvent.MOUSE_PRESSED, event -> {
            // The folder is read before close() runs, since close() drops the folders controller
            // this read goes through.
            this.result = getSelectedFolder();
            this.close();
        });
        stage.setOnCloseRequest(event -> this.close());

        Button cancelButton = (Button) getChildByID("cancelButton");
        cancelButton.setText(I18n.getInstance().getString("Annuler"));
        this.addMouseEventListener(cancelButton, MouseEvent.MOUSE_PRESSED, event -> this.close());
        // The folder tree fragment is shown by a CHANGE_FRAGMENT notification rather than being
        // inserted directly.
        Facade.getInstance().sendNotification(new Notification(Notify.CHANGE_FRAGMENT, foldersControllerGED));
    }

    @Override
    public void setListNotificationInterests() {
        super.setBaseListNotificationInterests();
    }

}
