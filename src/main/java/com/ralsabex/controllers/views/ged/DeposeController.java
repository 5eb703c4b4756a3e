/*
 * Builds and runs the GED account settings view for one profile: after the parent initialization,
 * it creates two SynchroFolder models from the configured backup and sync GED directories, then
 * wires each settings section to controls looked up by id. Sync and backup edits stay in the
 * controls and in the folderSync and folderBackup fields until save() copies them into the agent's
 * configuration through saveConfigurationSynchro and then calls agent.save. Navigation, fragment
 * mounting and systray messages all go out as Facade notifications. The view listens for
 * FOLDER_NAME_REFRESHED, which refreshes the folder name fields when the body is one of the
 * current folder objects, and for MODULES_CHANGED, which rebuilds the workflow section.
 */
package com.ralsabex.controllers.views.ged;

import com.ralsabex.controllers.fragments.ged.WorkflowSelectionController;
import com.ralsabex.controllers.views.common.AuthController;
import com.ralsabex.core.AppLogger;
import com.ralsabex.core.ApplicationInstanceManager;
import com.ralsabex.core.DownloadTreeTool;
import com.ralsabex.core.Facade;
import com.ralsabex.core.I18n;
import com.ralsabex.core.Notification;
import com.ralsabex.core.Notify;
import com.ralsabex.core.Settings;
import com.ralsabex.core.UploadTreeTool;
import com.ralsabex.core.Util;
import com.ralsabex.core.ui.AlertPromptDialog;
import com.ralsabex.core.ui.ExpandButton;
import com.ralsabex.core.ui.IconFactory;
import com.ralsabex.core.ui.ToggleOnOffBootstrap;
import com.ralsabex.core.ui.ToggleView;
import com.ralsabex.core.uinotification.UINotification;
import com.ralsabex.core.uinotification.UINotificationLevel;
import com.ralsabex.interfaces.INotification;
import com.ralsabex.models.Profile;
import com.ralsabex.models.RemoteFolder;
import com.ralsabex.models.SynchroFolder;
import com.ralsabex.models.tree.common.Folder;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;

import javafx.event.ActionEvent;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Spinner;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.stage.DirectoryChooser;

import org.controlsfx.glyphfont.FontAwesome;

/**
 * Concrete settings view that extends the abstract DeposeController of the same simple name; it
 * uses the inherited agent, the getChild lookup by control id and the addMouseEventListener and
 * addActionEventListener helpers.
 */
public class DeposeController extends com.ralsabex.controllers.views.abstracts.DeposeController {

    // Folders model
    private RemoteFolder folderBackup;
    /**
     * Current GED destination of the sync feature; folderBackup above plays the same role for
     * backup. Picking another GED folder replaces the field with a new SynchroFolder instead of
     * changing the old one. handleNotification compares by identity, so it only reacts to
     * refreshes about the instance currently held.
     */
    private RemoteFolder folderSync;

    /**
     * Stays null until displayWorkflows first runs; each later display replaces it with a new
     * fragment controller, and hideWorkflows checks for null before purging.
     */
    private WorkflowSelectionController workflowSelectionController;

    /**
     * Hands the two FXML layout names and the profile to the parent, which builds the view from
     * them.
     */
    public DeposeController(Profile profile) {
        super("configLayout.fxml", "deposeViewGed.fxml", profile);
    }

    /**
     * Basic initialize function
     */
    @Override
    public void initialize(Parent parent) {
        // Runs first, because every section below reads controls through getChild and reads the
        // agent's configuration.
        super.initialize(parent);

        // Both folder models start from the saved configuration ids and names; they reach the
        // configuration again only when saveConfigurationSynchro runs during save.
        folderBackup = new SynchroFolder(
                this.agent,
                this.agent.getConfiguration().getBackupDirGED().getId(),
                this.agent.getConfiguration().getBackupDirGED().getName()
        );
        folderSync = new SynchroFolder(
                this.agent,
                this.agent.getConfiguration().getSyncDirGED().getId(),
                this.agent.getConfiguration().getSyncDirGED().getName()
        );

        // Each call wires one section. workflowsGroup sets up the workflows expand panel before
        // worflowItem fills its toggle and selector, and synchroItemGroup runs last because it
        // needs the folder models created above.
        activationGroup();
        outlookGroup();
        printGroup();
        workflowsGroup();
        verboseGroup();
        directoriesGroup();
        accountsGroup();
        bottomButtonGroup();
        worflowItem();
        synchroItemGroup();
    }

    /**
     * Account section: the delete icon and its label both open the disconnect dialog, and the add
     * icon and its label both switch to a new authentication view. The whole grid is attached to
     * the advancedAccount expand button.
     */
    protected void accountsGroup() {
        // Header container
        GridPane gridPaneAccounts = (GridPane) getChild("gridPaneAccounts");

        // Popup delete button
        Label deleteButton = (Label) getChild("deleteButton");
        // Icon size is 30 and the colour is given as a hex string without a leading hash, the same
        // style used for the add icon below.
        deleteButton.setGraphic(IconFactory.geticon(FontAwesome.Glyph.USER_TIMES, 30d, "4e5658"));
        Label deleteLabel = (Label) getChild("labelDisconnectAccount");
        deleteLabel.setText(I18n.getInstance().getString("D\u00e9connecter le compte"));
        // Both the icon and its text are click targets with the same handler, so a click on either
        // one starts the same confirmation.
        addMouseEventListener(deleteButton, MouseEvent.MOUSE_CLICKED, event -> {
            popupDisconnect();
        });
        addMouseEventListener(deleteLabel, MouseEvent.MOUSE_CLICKED, event -> {
            popupDisconnect();
        });
        // Title
        Label titleAccount = (Label) getChild("labelAccountTitle");
        titleAccount.setText(I18n.getInstance().getString("Param\u00e8tre des comptes"));

        // Big button enable change account
        ExpandButton advancedAccount = (ExpandButton) getChild("advancedAccount");
        // The third argument is false here and in the other static sections, while the sync and
        // backup detail panels pass the negation of their enabled setting.
        advancedAccount.setContentToExpand(gridPaneAccounts, titleAccount, false);

        // Add Account
        Label newButton = (Label) getChild("newButton");
        newButton.setGraphic(IconFactory.geticon(FontAwesome.Glyph.USER_PLUS, 30d, "4e5658"));
        Label newLabel = (Label) getChild("labelAddAccount");
        newLabel.setText(I18n.getInstance().getString("Ajouter un compte"));
        // Each click creates a fresh AuthController and asks the Facade to switch to it through
        // CHANGE_VIEW.
        addMouseEventListener(newButton, MouseEvent.MOUSE_CLICKED, event ->
                Facade.getInstance().sendNotification(new Notification(Notify.CHANGE_VIEW, new AuthController()))
        );
        addMouseEventListener(newLabel, MouseEvent.MOUSE_CLICKED, event ->
                Facade.getInstance().sendNotification(new Notification(Notify.CHANGE_VIEW, new AuthController()))
        );
    }

    /**
     * Disconnect flow. If an Outlook instance is registered and this account is the Outlook agent,
     * only an information dialog is shown, its answer is ignored and nothing is deleted. Otherwise
     * a confirmation that names the profile decides whether the account is deleted.
     */
    private void popupDisconnect() {
        // check outlook started
        if (ApplicationInstanceManager.has(ApplicationInstanceManager.TYPE.OUTLOOK_APPLICATION) && agent.isOutlookAgent()) {
            AlertPromptDialog.confirm(
                    I18n.getInstance().getString("D\u00e9connecter le compte"),
                    I18n.getInstance().getString("Merci de fermer outlook avant la suppression")
            );
        } else {
            // Any non-zero return from confirm counts as acceptance; zero leaves the account
            // untouched and the view open.
            if (AlertPromptDialog.confirm(I18n.getInstance().getString("D\u00e9connecter le compte"),
                    I18n.getInstance().getString("\u00cates-vous s\u00fbr de vouloir d\u00e9connecter le compte") +
                            "\n" + agent.getProfile().toString() + " ?") != 0) {

                // remove account
                agent.delete();
                // After deletion this view's account no longer exists, so control returns to the
                // main view.
                Facade.getInstance().sendNotification(new Notification(Notify.CHANGE_VIEW_GOTO_MAIN));
            }
        }

    }

    /**
     * The parent handles its own notifications first; the cases below are the two local ones added
     * in setListNotificationInterests.
     */
    @Override
    public void handleNotification(INotification note) {
        super.handleNotification(note);
        switch (note.getName()) {
            case MODULES_CHANGED:
                // Rebuilds the workflow section so that its enabled state follows the current
                // hasModuleWorkflow result.
                worflowItem();
                break;
            case FOLDER_NAME_REFRESHED:
                // Reference equality filters out refreshes for folder objects that are no longer
                // current. For example, after the user picks a new sync folder, folderSync points
                // to the new instance, so a refresh notification whose body is the old instance
                // matches neither field and is ignored.
                if (this.folderBackup == note.getBody() || this.folderSync == note.getBody()) {
                    updateFoldersNameSync();
                }
                break;
        }
    }

    /**
     * Copies the current names of both folder models into their text fields and tooltips, updating
     * both fields whichever folder changed; an empty name clears the field and sets an empty
     * tooltip.
     */
    private void updateFoldersNameSync() {

        // View - Backup dir
        TextField inputBackupDirGED = (TextField) getChild("inputBackupDirGED");
        if (folderBackup.getName().length() != 0) {
            inputBackupDirGED.setText(folderBackup.getName());
            inputBackupDirGED.setTooltip(Util.getInstance().tooltip(folderBackup.getName()));
        } else {
            inputBackupDirGED.setText("");
            inputBackupDirGED.setTooltip(Util.getInstance().tooltip(""));
        }
        // View - Sync dir
        TextField inputSyncDirGED = (TextField) getChild("inputSyncDirGED");
        if (folderSync.getName().length() != 0) {
            inputSyncDirGED.setText(folderSync.getName());
            inputSyncDirGED.setTooltip(Util.getInstance().tooltip(folderSync.getName()));
        }
        else {
            inputSyncDirGED.setText("");
            inputSyncDirGED.setTooltip(Util.getInstance().tooltip(""));
        }
    }

    /**
     * Minimize or maximize details panel about backup dir
     */
    private void displayDetailsBackup(boolean visible) {
        // Both the toggle callbacks and the initial state setup go through this method, so the
        // panel's open state always follows the last value passed.
        ExpandButton detailsBackup = (ExpandButton) getChild("detailsBackup");
        if (!visible) {
            detailsBackup.close();
        } else {
            detailsBackup.open();
        }
    }

    /**
     * Save button bindings
     */
    @Override
    protected void bottomButtonGroup() {
        // Footer buttons: save validates and persists, and Retour goes back without writing any
        // form value into the configuration.
        Button saveButton = (Button) getChild("saveButton");
        saveButton.setText(I18n.getInstance().getString("Sauvegarder"));
        // As the default button, it is also fired by the Enter key in the scene, which runs save()
        // the same way as a click.
        saveButton.setDefaultButton(true);
        addActionEventListener(saveButton, ActionEvent.ACTION, event -> save());

        Button viewClose = (Button) getChild("viewClose");
        viewClose.setText(I18n.getInstance().getString("Retour"));
        // Leaves the view without calling saveConfigurationSynchro, so unsaved sync and backup
        // edits are discarded.
        addMouseEventListener(viewClose, MouseEvent.MOUSE_CLICKED,
                mouseEvent -> Facade.getInstance().sendNotification(new Notification(Notify.CHANGE_VIEW_GOTO_MAIN)));
    }

    /**
     * Copy the sync and backup form values into the configuration
     */
    private void saveConfigurationSynchro() {
        // Each block writes only when the agent has the matching module, so settings of a missing
        // module keep their stored values. Hours and minutes are stored separately, straight from
        // the two spinners of each feature.
        if (agent.hasModuleSynchro()) {
            // Sync
            ToggleOnOffBootstrap toggleActivationSync = (ToggleOnOffBootstrap) getChild("toggleActivationSync");
            agent.getConfiguration().setSyncDirEnabled(toggleActivationSync.isSelected());

            // View - Time
            @SuppressWarnings("unchecked")
            Spinner<Integer> spinSyncDirTimeHours = (Spinner<Integer>) getChild("spinSyncDirTimeHours");
            // Spinner values are boxed Integers and are passed on as they are.
            agent.getConfiguration().setSyncDirHours(spinSyncDirTimeHours.getValue());
            @SuppressWarnings("unchecked")
            Spinner<Integer> spinSyncDirTimeMinutes = (Spinner<Integer>) getChild("spinSyncDirTimeMinutes");
            agent.getConfiguration().setSyncDirMinutes(spinSyncDirTimeMinutes.getValue());

            // Sync dir
            agent.getConfiguration().setSyncDirGED(folderSync.getId(), folderSync.getName());
            // The local path is taken raw from the text field, which only the saved configuration
            // or a directory picked and approved by allowableDir ever fills.
            TextField inputSyncDir = (TextField) getChild("inputSyncDir");
            agent.getConfiguration().setSyncDirLocal(inputSyncDir.getText());
        }

        if (agent.hasModuleBackup()) {
            // Backup
            ToggleOnOffBootstrap toggleActivationBackup = (ToggleOnOffBootstrap) getChild("toggleActivationBackup");
            agent.getConfiguration().setBackupDirEnabled(toggleActivationBackup.isSelected());

            // View - Time
            @SuppressWarnings("unchecked")
            Spinner<Integer> spinnerBackupDirTimeHours = (Spinner<Integer>) getChild("spinnerBackupDirTimeHours");
            agent.getConfiguration().setBackupDirHours(spinnerBackupDirTimeHours.getValue());
            @SuppressWarnings("unchecked")
            Spinner<Integer> spinnerBackupDirTimeMinutes = (Spinner<Integer>) getChild("spinnerBackupDirTimeMinutes");
            agent.getConfiguration().setBackupDirMinutes(spinnerBackupDirTimeMinutes.getValue());

            // Backup dir
            agent.getConfiguration().setBackupDirGED(folderBackup.getId(), folderBackup.getName());
            // The GED destination above comes from folderBackup, not from a text field, while the
            // local path comes from this field.
            TextField inputBackupDir = (TextField) getChild("inputBackupDir");
            agent.getConfiguration().setBackupDirLocal(inputBackupDir.getText());

            // Delete on the GED once backed up
            ToggleOnOffBootstrap deleteAfter = (ToggleOnOffBootstrap) getChild("toggleDeleteOnceBackup");
            // The delete-after choice is written whenever the backup module exists, whether or not
            // its toggle is shown.
            agent.getConfiguration().setBackupDeleteAfter(deleteAfter.isSelected());
        }
    }

    /**
     * Makes the container visible and managed so that it takes layout space, builds a new
     * selection fragment bound to this agent, and asks the Facade to mount it through
     * CHANGE_FRAGMENT.
     */
    private void displayWorkflows() {
        Parent containerWorkflows = (Parent) getChild("containerWorkflows");
        containerWorkflows.setVisible(true);
        containerWorkflows.setManaged(true);
        // A new controller is built on every display, replacing the previous reference held in the
        // field.
        workflowSelectionController = new WorkflowSelectionController(this, containerWorkflows);
        workflowSelectionController.setBundle(agent);
        Facade.getInstance().sendNotification(new Notification(Notify.CHANGE_FRAGMENT, workflowSelectionController));
    }

    /**
     * setManaged(false) takes the hidden container out of layout so that no empty gap is left.
     * Purge runs only if a fragment was ever created, which covers the first build with workflows
     * switched off.
     */
    private void hideWorkflows() {
        Parent containerWorkflows = (Parent) getChild("containerWorkflows");
        containerWorkflows.setVisible(false);
        containerWorkflows.setManaged(false);
        // Null until the first displayWorkflows call, for example when the view opens with
        // workflows disabled.
        if (workflowSelectionController != null) {
            workflowSelectionController.purge();
        }
    }

    /**
     * Minimize or maximize details panel about sync dir
     */
    private void displayDetailsSync(boolean visible) {
        // Same pattern as the backup panel: false closes the detail panel and true opens it.
        ExpandButton detailsSync = (ExpandButton) getChild("detailsSync");
        if (!visible) {
            detailsSync.close();
        } else {
            detailsSync.open();
        }
    }

    /**
     * Section - Paramétrage des workflows
     */
    private void worflowItem() {
        // Workflow
        try {
            // Runs at initialize and on every MODULES_CHANGED, and is wrapped in a catch that
            // discards any Throwable.
            Label labelWorkflow = (Label) getChild("labelWorflow");
            labelWorkflow.setText(I18n.getInstance().getString("WorkFlow description"));

            final ToggleOnOffBootstrap toggleWorkflow = (ToggleOnOffBootstrap) getChild("toggleWorflow");

            if (agent.hasModuleWorkflow()) {
                // The first argument is the toggle's starting state. The on callback sets the
                // workflow flag on the agent and shows the selector; the off callback clears it
                // and hides the selector.
                toggleWorkflow.addEventListener(agent.isWorkflow(),
                        () -> {
                            agent.setWorkflow(true);
                            displayWorkflows();
                        },
                        () -> {
                            agent.setWorkflow(false);
                            hideWorkflows();
                        }
                );

                // View
                labelWorkflow.setDisable(false);
                toggleWorkflow.setDisable(false);
                // Sets the panel directly from the agent's flag at build time, so the first
                // display does not wait for a toggle change.
                if (agent.isWorkflow()) {
                    displayWorkflows();
                } else {
                    hideWorkflows();
                }
                // Is selected indicator
                ToggleView indicatorWorkflows = (ToggleView) getChild("indicatorWorkflows");
                // The header indicator is bound to the toggle so that it shows the toggle state
                // while the section is collapsed.
                indicatorWorkflows.setToggle(toggleWorkflow);
            } else {
                // Without the module both controls are disabled; the workflow container is left in
                // whatever state it already had.
                labelWorkflow.setDisable(true);
                toggleWorkflow.setDisable(true);
            }
        } catch (Throwable ignored) {
            // ignored
        }
    }

    /**
     * Initialize views of grid
     */
    @Override
    protected void initGrids() {
        // One 60/40 pair of constraints goes to every section grid, so labels and controls line up
        // across sections; for a grid 500 pixels wide, the first column gets 300 and the second
        // gets 200.
        ColumnConstraints col1 = new ColumnConstraints();
        col1.setPercentWidth(60);
        ColumnConstraints col2 = new ColumnConstraints();
        col2.setPercentWidth(40);

        // gridPaneCopiesFolders
        GridPane gridPaneCopiesFolders = (GridPane) getChild("gridPaneCopiesFolders");
        // The same two constraint objects are added to each grid below rather than new copies.
        gridPaneCopiesFolders.getColumnConstraints().addAll(col1, col2);

        // gridPaneSurveillance
        GridPane gridPaneSurveillance = (GridPane) getChild("gridPaneSurveillance");
        gridPaneSurveillance.getColumnConstraints().addAll(col1, col2);

        // gridPaneOutlook
        GridPane gridPaneOutlook = (GridPane) getChild("gridPaneOutlook");
        gridPaneOutlook.getColumnConstraints().addAll(col1, col2);

        // gridPaneNotifications
        GridPane gridPaneNotifications = (GridPane) getChild("gridPaneNotifications");
        gridPaneNotifications.getColumnConstraints().addAll(col1, col2);

        // gridPaneVirtualPrint
        GridPane gridPaneVirtualPrint = (GridPane) getChild("gridPaneVirtualPrint");
        gridPaneVirtualPrint.getColumnConstraints().addAll(col1, col2);

        // gridPaneWorkflows
        GridPane gridPaneWorkflows = (GridPane) getChild("gridPaneWorkflows");
        gridPaneWorkflows.getColumnConstraints().addAll(col1, col2);

        // gripaneBackup
        GridPane gripaneBackup = (GridPane) getChild("gripaneBackup");
        gripaneBackup.getColumnConstraints().addAll(col1, col2);

        // gripaneSync
        GridPane gripaneSync = (GridPane) getChild("gripaneSync");
        gripaneSync.getColumnConstraints().addAll(col1, col2);

        // gridPaneSynchronization
        GridPane gridPaneSynchronization = (GridPane) getChild("gridPaneSynchronization");
        gridPaneSynchronization.getColumnConstraints().addAll(col1, col2);

        // gridPaneAccounts
        GridPane gridPaneAccounts = (GridPane) getChild("gridPaneAccounts");
        gridPaneAccounts.getColumnConstraints().addAll(col1, col2);
    }

    /**
     * Build a list of notification that view need to listen
     */
    @Override
    public void setListNotificationInterests() {
        // The base interests come first; the two local notifications are then added through a
        // HashSet, which drops duplicates within the added group.
        super.setBaseListNotificationInterests();
        super.getListNotificationInterests().addAll(new HashSet<>(Arrays.asList(
                // Local events
                Notify.FOLDER_NAME_REFRESHED,
                Notify.MODULES_CHANGED
        )));
    }

    /**
     * Save when click
     */
    @Override
    protected void save() {
        // Nothing happens when the agent is not valid, and no message is shown. Otherwise the form
        // values are copied into the configuration before agent.save, so that the save includes
        // them.
        if (agent.isValid()) {
            // Must come before agent.save, which persists the configuration this method fills.
            saveConfigurationSynchro();
            // Save modification
            agent.save(
                    () -> {
                        Facade.getInstance().sendNotification(new Notification(
                                Notify.SYSTRAY_NOTIFICATION,
                                new UINotification(
                                        UINotificationLevel.INFO,
                                        I18n.getInstance().getString("Sauvegarde"),
                                        I18n.getInstance().getString("Votre configuration a \u00e9t\u00e9 sauvegard\u00e9e"))));
                        // The first save callback shows an information message in the systray and
                        // returns to the main view; the second callback opens a new authentication
                        // view.
                        Facade.getInstance().sendNotification(new Notification(Notify.CHANGE_VIEW_GOTO_MAIN));
                    },
                    () -> Facade.getInstance().sendNotification(new Notification(Notify.CHANGE_VIEW, new AuthController())));
        }
    }

    /**
     * Backup and sync folders section
     */
    private void synchroItemGroup() {

        // Sync and backup section: detail panels, labels, manual start buttons and per-module
        // wiring. The indicatorSynchro toggle view is kept selected only while no available
        // feature is switched on.
        GridPane gripaneBackup = (GridPane) getChild("gripaneBackup");
        GridPane gripaneSync = (GridPane) getChild("gripaneSync");
        GridPane gridPaneSynchronization = (GridPane) getChild("gridPaneSynchronization");

        ExpandButton detailsSync = (ExpandButton) getChild("detailsSync");
        // The third argument is the negation of the saved enabled setting; with sync disabled,
        // true is passed, and with sync enabled, false is passed.
        detailsSync.setContentToExpand(gripaneSync, null, !agent.getConfiguration().isSyncDirEnabled());

        ExpandButton detailsBackup = (ExpandButton) getChild("detailsBackup");
        detailsBackup.setContentToExpand(gripaneBackup, null, !agent.getConfiguration().isBackupDirEnabled());


        // Sync folders title
        Label labelSyncTitle = (Label) getChild("labelSyncTitle");
        labelSyncTitle.setText(I18n.getInstance().getString("Synchronisation de dossier"));
        ExpandButton advancedSync = (ExpandButton) getChild("advancedSync");


        // Labels
        Label labelActivationSync = (Label) getChild("labelActivationSync");
        labelActivationSync.setText(I18n.getInstance().getString("Activer ou d\u00e9sactiver la synchronisation"));

        Label labelBackupDirTime = (Label) getChild("labelBackupDirTime");
        labelBackupDirTime.setText(I18n.getInstance().getString("Choix de l'heure de d\u00e9clenchement"));

        Label labelSyncDir = (Label) getChild("labelSyncDir");
        labelSyncDir.setText(I18n.getInstance().getString("Choix de l'emplacement du dossier \u00e0 surveiller (local)"));

        Label labelSyncDirGED = (Label) getChild("labelSyncDirGED");
        labelSyncDirGED.setText(I18n.getInstance().getString("Choix du dossier de destination (GED)"));

        Label labelActivationBackup = (Label) getChild("labelActivationBackup");
        labelActivationBackup.setText(I18n.getInstance().getString("Activer ou d\u00e9sactiver le backup"));

        Label labelSyncDirTime = (Label) getChild("labelSyncDirTime");
        labelSyncDirTime.setText(I18n.getInstance().getString("Choix de l'heure de d\u00e9clenchement"));

        Label labelBackupDir = (Label) getChild("labelBackupDirGED");
        labelBackupDir.setText(I18n.getInstance().getString("Choix de l'emplacement du dossier \u00e0 surveiller (GED)"));

        Label labelBackupDirGED = (Label) getChild("labelBackupDir");
        labelBackupDirGED.setText(I18n.getInstance().getString("Choix du dossier de destination (local)"));

        // Start manually triggers
        Button startBackupButton = (Button) getChild("startBackupButton");
        startBackupButton.setText(I18n.getInstance().getString("D\u00e9marrage manuel"));
        // With an invalid saved backup configuration, the button is dimmed to half opacity and
        // shows an explanatory tooltip, and no click handler is added.
        if (!agent.getConfiguration().isBackupConfigurationValid()){
            startBackupButton.setTooltip(Util.getInstance().tooltip(I18n.getInstance().getString("Configuration non valide ou non enregistr\u00e9e")));
            startBackupButton.setOpacity(0.5);
        } else {
            // The configuration is read at click time, but form edits only reach it through save,
            // so a click starts DownloadTreeTool with the last saved GED id and local path.
            addMouseEventListener(startBackupButton, MouseEvent.MOUSE_CLICKED, mouseEvent -> DownloadTreeTool.getInstance(agent).start(agent.getConfiguration().getBackupDirGEDId(), agent.getConfiguration().getBackupDirLocal()));
        }

        Button startSyncButton = (Button) getChild("startSyncButton");
        startSyncButton.setText(I18n.getInstance().getString("D\u00e9marrage manuel"));
        // Same rule for sync: an invalid configuration gives a dimmed button with no handler.
        if (!agent.getConfiguration().isSyncConfigurationValid()){
            startSyncButton.setTooltip(Util.getInstance().tooltip(I18n.getInstance().getString("Configuration non valide ou non enregistr\u00e9e")));
            startSyncButton.setOpacity(0.5);
        } else {
            // Sync starts UploadTreeTool with the saved GED id and local path, read when the
            // button is clicked.
            addMouseEventListener(startSyncButton, MouseEvent.MOUSE_CLICKED, mouseEvent -> UploadTreeTool.getInstance(agent).start(agent.getConfiguration().getSyncDirGEDId(), agent.getConfiguration().getSyncDirLocal()));
        }


        // modules are not avaiable
        if (!agent.hasModuleBackup() && !agent.hasModuleSynchro()){
            // With neither module, the section still gets its content, but its expand button is
            // disabled and both detail panels are closed.
            advancedSync.setContentToExpand(gridPaneSynchronization, labelSyncTitle, false);
            advancedSync.setEnable(false);
            displayDetailsBackup(false);
            displayDetailsSync(false);
        }
        else {
            //Toggles
            ToggleOnOffBootstrap toggleActivationSync = (ToggleOnOffBootstrap) getChild("toggleActivationSync");
            ToggleOnOffBootstrap toggleActivationBackup = (ToggleOnOffBootstrap) getChild("toggleActivationBackup");
            ToggleView indicatorSynchro = (ToggleView) getChild("indicatorSynchro");
            // Selected when each feature is either disabled or has no module. With backup enabled
            // and its module present, the first term is false and the indicator is off; with
            // backup enabled but no backup module and sync disabled, both terms are true and the
            // indicator is on.
            indicatorSynchro.setSelected((!agent.getConfiguration().isBackupDirEnabled() || !agent.hasModuleBackup()) && (!agent.getConfiguration().isSyncDirEnabled() || !agent.hasModuleSynchro()));
            // Fills both GED folder fields from the initial folder models before any refresh
            // notification arrives.
            updateFoldersNameSync();

            // Sync
            if (agent.hasModuleSynchro()) {
                // Switching sync on opens its details and clears the indicator; switching it off
                // closes the details.
                toggleActivationSync.addEventListener(agent.getConfiguration().isSyncDirEnabled(),
                        () -> {
                            displayDetailsSync(true);
                            indicatorSynchro.setSelected(false);
                        },
                        () -> {
                            displayDetailsSync(false);
                            // Is at least backup dir enabled
                            if (!agent.hasModuleBackup() || !toggleActivationBackup.isSelected()) {
                                // The indicator is set only when backup is unavailable or its
                                // toggle is off, so it stays cleared while the other feature is
                                // still active.
                                indicatorSynchro.setSelected(true);
                            }
                        }
                );

                // default value
                displayDetailsSync(agent.getConfiguration().isSyncDirEnabled());

                // View - Time
                @SuppressWarnings("unchecked")
                Spinner<Integer> spinSyncDirTimeHours = (Spinner<Integer>) getChild("spinSyncDirTimeHours");
                // Calendar converts the stored time into local hour of day (0 to 23) and minute
                // for the spinners; a stored time of 14:30 gives 14 and 30. Saving writes them
                // back separately.
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(agent.getConfiguration().getSyncDirTime());
                spinSyncDirTimeHours.getValueFactory().setValue(calendar.get(Calendar.HOUR_OF_DAY));

                @SuppressWarnings("unchecked")
                Spinner<Integer> spinSyncDirTimeMinutes = (Spinner<Integer>) getChild("spinSyncDirTimeMinutes");
                spinSyncDirTimeMinutes.getValueFactory().setValue(calendar.get(Calendar.MINUTE));

                // Sync dir input
                TextField inputSyncDir = (TextField) getChild("inputSyncDir");
                // The default tooltip is Ouvrir; a non-empty saved path replaces both the text and
                // the tooltip.
                inputSyncDir.setTooltip(Util.getInstance().tooltip(I18n.getInstance().getString("Ouvrir")));
                if (agent.getConfiguration().getSyncDirLocal().length() != 0) {
                    inputSyncDir.setText(agent.getConfiguration().getSyncDirLocal());
                    inputSyncDir.setTooltip(Util.getInstance().tooltip(agent.getConfiguration().getSyncDirLocal()));
                }
                // Sync dir selection
                folderSync.refreshName();
                Button buttonSyncDir = (Button) getChild("buttonSyncDir");
                buttonSyncDir.setTooltip(Util.getInstance().tooltip(I18n.getInstance().getString("Modifier")));
                this.addMouseEventListener(buttonSyncDir, MouseEvent.MOUSE_CLICKED, mouseEvent -> {
                    // The chooser opens at the parent of the saved local path when that parent
                    // exists and is a directory, otherwise at the user's home; a saved path of
                    // C:\data\in opens at C:\data.
                    DirectoryChooser directoryChooser = new DirectoryChooser();
                    directoryChooser.setTitle(I18n.getInstance().getString("Choix de l'emplacement du dossier \u00e0 surveiller"));
                    File parentMain = new File(agent.getConfiguration().getSyncDirLocal()).getParentFile();
                    if (parentMain != null && parentMain.exists() && parentMain.isDirectory()) {
                        directoryChooser.setInitialDirectory(parentMain);
                    } else {
                        directoryChooser.setInitialDirectory(new File(System.getProperty("user.home")));
                    }
                    // showDialog returns null when the user cancels, which leaves the field
                    // unchanged.
                    File file = directoryChooser.showDialog(null);
                    if (file != null && file.isDirectory()) {
                        try {
                            // The field changes only when allowableDir accepts the path; if the
                            // check throws, the error is logged and the field keeps its previous
                            // value.
                            if (agent.allowableDir(file.getAbsolutePath(), true)) {
                                inputSyncDir.setText(file.getAbsolutePath());
                                inputSyncDir.setTooltip(Util.getInstance().tooltip(file.getAbsolutePath()));
                            }
                        } catch (Throwable e) {
                            AppLogger.getInstance().logThrowable(this, e);
                        }
                    }
                });

                // Sync dir ged selection
                Button buttonSyncDirGED = (Button) getChild("buttonSyncDirGED");
                // agent.save runs first, and the GED picker opens only inside its first callback;
                // the second callback is empty, so nothing is shown on that path.
                this.addMouseEventListener(buttonSyncDirGED, MouseEvent.MOUSE_CLICKED, mouseEvent ->
                        agent.save(() -> {
                                    GEDFolderSelectionController controller = new GEDFolderSelectionController(agent);
                                    Folder folder = controller.show();
                                    if (folder != null) {
                                        // A new SynchroFolder replaces the old one instead of
                                        // renaming it, so refresh notifications about the previous
                                        // object no longer match in handleNotification.
                                        folderSync = new SynchroFolder(
                                                this.agent,
                                                folder.getId(),
                                                folder.getName());
                                        updateFoldersNameSync();
                                    }
                                },
                                () -> {
                                }
                        )
                );
            } else {
                // Without the sync module the toggle is disabled and the panel closed;
                // saveConfigurationSynchro also skips sync in that case.
                toggleActivationSync.setDisable(true);
                displayDetailsSync(false);
            }
            // Backup
            if (agent.hasModuleBackup()) {
                // Mirrors the sync toggle: on opens the details and clears the indicator, off
                // closes them.
                toggleActivationBackup.addEventListener(agent.getConfiguration().isBackupDirEnabled(),
                        () -> {
                            displayDetailsBackup(true);
                            indicatorSynchro.setSelected(false);
                        },
                        () -> {
                            displayDetailsBackup(false);
                            // Is at least sync dir enabled
                            if (!agent.hasModuleSynchro() || !toggleActivationSync.isSelected()) {
                                // Set only when sync is unavailable or its toggle is off, the
                                // counterpart of the sync rule above.
                                indicatorSynchro.setSelected(true);
                            }
                        }
                );

                // default value
                displayDetailsBackup(agent.getConfiguration().isBackupDirEnabled());

                // View - Time
                @SuppressWarnings("unchecked")
                Spinner<Integer> spinnerBackupDirTimeHours = (Spinner<Integer>) getChild("spinnerBackupDirTimeHours");
                // A separate Calendar gives the backup spinners their local hour and minute the
                // same way as for sync.
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(agent.getConfiguration().getBackupDirTime());
                spinnerBackupDirTimeHours.getValueFactory().setValue(calendar.get(Calendar.HOUR_OF_DAY));

                @SuppressWarnings("unchecked")
                Spinner<Integer> spinnerBackupDirTimeMinutes = (Spinner<Integer>) getChild("spinnerBackupDirTimeMinutes");
                spinnerBackupDirTimeMinutes.getValueFactory().setValue(calendar.get(Calendar.MINUTE));

                // Backup dir input
                TextField inputBackupDir = (TextField) getChild("inputBackupDir");
                inputBackupDir.setTooltip(Util.getInstance().tooltip(I18n.getInstance().getString("Ouvrir")));
                if (agent.getConfiguration().getBackupDirLocal().length() != 0) {
                    inputBackupDir.setText(agent.getConfiguration().getBackupDirLocal());
                    inputBackupDir.setTooltip(Util.getInstance().tooltip(agent.getConfiguration().getBackupDirLocal()));
                }

                // Backup dir selection
                Button buttonBackupDir = (Button) getChild("buttonBackupDir");
                buttonBackupDir.setTooltip(Util.getInstance().tooltip(I18n.getInstance().getString("Modifier")));
                // Same chooser rules as for sync: start at the parent of the saved backup path,
                // fall back to home, and accept only a directory that allowableDir approves.
                this.addMouseEventListener(buttonBackupDir, MouseEvent.MOUSE_CLICKED, mouseEvent -> {
                    DirectoryChooser directoryChooser = new DirectoryChooser();
                    directoryChooser.setTitle(I18n.getInstance().getString("Choix de l'emplacement du dossier \u00e0 surveiller"));
                    File parentMain = new File(agent.getConfiguration().getBackupDirLocal()).getParentFile();
                    if (parentMain != null && parentMain.exists() && parentMain.isDirectory()) {
                        directoryChooser.setInitialDirectory(parentMain);
                    } else {
                        directoryChooser.setInitialDirectory(new File(System.getProperty("user.home")));
                    }
                    File file = directoryChooser.showDialog(null);
                    if (file != null && file.isDirectory()) {
                        try {
                            if (agent.allowableDir(file.getAbsolutePath(), true)) {
                                inputBackupDir.setText(file.getAbsolutePath());
                                inputBackupDir.setTooltip(Util.getInstance().tooltip(file.getAbsolutePath()));
                            }
                        } catch (Throwable e) {
                            AppLogger.getInstance().logThrowable(this, e);
                        }
                    }
                });
                // Backup dir ged selection
                folderBackup.refreshName();
                Button buttonBackupDirGED = (Button) getChild("buttonBackupDirGED");
                this.addMouseEventListener(buttonBackupDirGED, MouseEvent.MOUSE_CLICKED, mouseEvent -> {
                    // Unlike the sync picker, this one opens directly without calling agent.save
                    // first.
                    GEDFolderSelectionController controller = new GEDFolderSelectionController(agent);
                    Folder folder = controller.show();
                    if (folder != null) {
                        // Replaced rather than changed, for the same identity reason as
                        // folderSync.
                        folderBackup = new SynchroFolder(
                                this.agent,
                                folder.getId(),
                                folder.getName());
                        updateFoldersNameSync();
                    }
                });

                // toggleDeleteOnceBackup
                ToggleOnOffBootstrap toggleDeleteOnceBackup = (ToggleOnOffBootstrap) getChild("toggleDeleteOnceBackup");
                Label labelDeleteOnceBackup = (Label) getChild("labelDeleteOnceBackup");
                // The delete-after option appears only with its module; otherwise the toggle and
                // the label are hidden and unmanaged so that they leave no empty space.
                if (agent.hasModuleBackupDeleteAfter()) {
                    toggleDeleteOnceBackup.setSelected(agent.getConfiguration().isBackupDeleteAfter());
                    labelDeleteOnceBackup.setText(I18n.getInstance().getString("Supprimer sur la GED une fois termin\u00e9"));
                } else {
                    toggleDeleteOnceBackup.setVisible(false);
                    toggleDeleteOnceBackup.setManaged(false);
                    labelDeleteOnceBackup.setVisible(false);
                    labelDeleteOnceBackup.setManaged(false);
                }

            } else {
                // Without the backup module the toggle is disabled and the backup details are
                // closed.
                toggleActivationBackup.setDisable(true);
                displayDetailsBackup(false);
            }
            //default
            advancedSync.setContentToExpand(gridPaneSynchronization, labelSyncTitle, false);
        }
    }

    /**
     * Outlook section. On Windows the toggle drives the agent's Outlook flag; on other systems the
     * section is closed and disabled, and the flag is forced off every time the view is built.
     */
    private void outlookGroup() {

        GridPane gridPaneOutlook = (GridPane) getChild("gridPaneOutlook");

        Label labelOutlookTitle = (Label) getChild("labelOutlookTitle");
        ExpandButton expandOutlook = (ExpandButton) getChild("advancedOutlook");
        expandOutlook.setContentToExpand(gridPaneOutlook, labelOutlookTitle, false);
        labelOutlookTitle.setText(I18n.getInstance().getString("Outlook"));

        Label labelOutlook = (Label) getChild("labelOutlook");
        labelOutlook.setText(I18n.getInstance().getString("Outlook description"));
        ToggleOnOffBootstrap toggleOutlook = (ToggleOnOffBootstrap) getChild("toggleOutlook");

        if (Util.getInstance().getOs().isWindows()) {
            toggleOutlook.addEventListener(agent.isOutlookAgent(),
                    () -> {
                        agent.setOutlookAgent(true);
                        // Both directions record OUTLOOK_AGENT_EXPLICIT_SET as true for the
                        // current API host, which marks that a choice was made, whatever its
                        // value.
                        Settings.getInstance().setBooleanByApiHostName("OUTLOOK_AGENT_EXPLICIT_SET", true);
                    },
                    () -> {
                        agent.setOutlookAgent(false);
                        Settings.getInstance().setBooleanByApiHostName("OUTLOOK_AGENT_EXPLICIT_SET", true);
                    }
            );

            // Is selected indicator
            ToggleView indicatorOutlook = (ToggleView) getChild("indicatorOutlook");
            indicatorOutlook.setToggle(toggleOutlook);
        } else {
            // Closing before disabling leaves the panel collapsed and out of reach.
            expandOutlook.close();
            expandOutlook.setEnable(false);
            agent.setOutlookAgent(false);
        }
    }

    /**
     * Virtual print section: the toggle starts from hasModuleVirtualPrint, and each change updates
     * the agent and records the explicit-choice setting.
     */
    private void printGroup() {

        GridPane gridPaneVirtualPrint = (GridPane) getChild("gridPaneVirtualPrint");

        Label labelVirtualPrintTitle = (Label) getChild("labelVirtualPrintTitle");
        ExpandButton advancedVirtualPrint = (ExpandButton) getChild("advancedVirtualPrint");
        advancedVirtualPrint.setContentToExpand(gridPaneVirtualPrint, labelVirtualPrintTitle, false);
        labelVirtualPrintTitle.setText(I18n.getInstance().getString("Imprimante virtuelle"));

        Label labelVirtualPrint = (Label) getChild("labelVirtualPrint");
        labelVirtualPrint.setText(I18n.getInstance().getString("Activer ou d\u00e9sactiver l'imprimante virtuelle pour ce compte"));
        ToggleOnOffBootstrap toggleVirtualPrint = (ToggleOnOffBootstrap) getChild("toggleVirtualPrint");

        // As with Outlook, both callbacks set VIRTUAL_PRINT_AGENT_EXPLICIT_SET to true for the
        // current API host.
        toggleVirtualPrint.addEventListener(agent.hasModuleVirtualPrint(),
                () -> {
                    agent.setVirtualPrintAgent(true);
                    Settings.getInstance().setBooleanByApiHostName("VIRTUAL_PRINT_AGENT_EXPLICIT_SET", true);
                },
                () -> {
                    agent.setVirtualPrintAgent(false);
                    Settings.getInstance().setBooleanByApiHostName("VIRTUAL_PRINT_AGENT_EXPLICIT_SET", true);
                }
        );

        // Is selected indicator
        ToggleView indicatorPrint = (ToggleView) getChild("indicatorPrint");
        // The header indicator follows the toggle so that the state shows while the section is
        // collapsed.
        indicatorPrint.setToggle(toggleVirtualPrint);
    }

    /**
     * Only attaches the workflows grid to its expand button and sets the title; worflowItem fills
     * in the toggle and the selector afterwards.
     */
    private void workflowsGroup() {

        GridPane gridPaneWorkflows = (GridPane) getChild("gridPaneWorkflows");

        Label labelWorkflows = (Label) getChild("labelWorkflows");
        labelWorkflows.setText(I18n.getInstance().getString("Workflows"));
        ExpandButton advancedWorkflows = (ExpandButton) getChild("advancedWorkflows");
        advancedWorkflows.setContentToExpand(gridPaneWorkflows, labelWorkflows, false);
    }

}
