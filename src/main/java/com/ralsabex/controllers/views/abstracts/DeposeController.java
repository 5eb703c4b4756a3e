/*
 * Builds an agent settings view for one profile and binds its controls to that profile's agent.
 * initialize first lets the superclass load the view, then resolves the agent from the peer, or
 * builds a new one if the peer throws NullAgentPointerException. It then sizes the main box, sets
 * the title label and hands off to the subclass's initGrids. The protected group helpers look
 * controls up by FXML id: toggles write flags straight into the agent, and directory choosers
 * store a path only after agent.allowableDir accepts it. These helpers dereference agent without
 * checks, so they must run after initialize has set it, as initGrids does.
 */
package com.ralsabex.controllers.views.abstracts;

import com.ralsabex.Main;
import com.ralsabex.core.AppLogger;
import com.ralsabex.core.Facade;
import com.ralsabex.core.I18n;
import com.ralsabex.core.Notification;
import com.ralsabex.core.Notify;
import com.ralsabex.core.Util;
import com.ralsabex.core.exception.NullAgentPointerException;
import com.ralsabex.core.ui.ExpandButton;
import com.ralsabex.core.ui.ToggleOnOffBootstrap;
import com.ralsabex.core.ui.ToggleView;
import com.ralsabex.core.uinotification.UINotification;
import com.ralsabex.core.uinotification.UINotificationLevel;
import com.ralsabex.interfaces.INotification;
import com.ralsabex.models.Agent;
import com.ralsabex.models.Profile;
import com.ralsabex.peer.AgentPeer;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.stage.DirectoryChooser;

public abstract class DeposeController extends ViewController {

    /**
     * Set only in initialize. It stays null when there is no profile, which is why onDestroy
     * checks it.
     */
    protected Agent agent;
    /**
     * May be null; a null profile makes initialize return to the main view, and getTitle falls
     * back to the generic title.
     */
    private Profile profile;

    public DeposeController(String fxmlLayout, String fxmlView, Profile profile) {

        super(fxmlLayout, fxmlView);
        this.profile = profile;


    }

    //region HELPERS SUPPRESSION AGENT

    private void delete() {
        // Tells the user through the system tray that the account was disconnected, then deletes
        // the agent; reached from the INVALIDE_TOKEN case.
        Facade.getInstance().sendNotification(
                new Notification(
                        Notify.SYSTRAY_NOTIFICATION,
                        new UINotification(
                                UINotificationLevel.INFO,
                                I18n.getInstance().getString("Suppression"),
                                I18n.getInstance().getString("Ce compte a été déconnecté")
                        )
                )
        );
        agent.delete();
    }

    //endregion

    //region HELPERS UI
    //region GETTERS SETTERS ATTRIBUTES

    @Override
    public Double getHeight() {

        // Fixed at 700, and also used by initialize as the preferred height of the mainDepose box.
        return 700.0;
    }

    @Override
    public Double getWidth() {
        return 1001.0;
    }

    @Override
    public String getTitle() {
        // Without a profile the translated generic key is used; with one, the title becomes the
        // translated "Configuration agent" followed by the profile's toString in parentheses.
        String title = I18n.getInstance().getString("Paramètrage de l'agent");
        if (profile != null) {
            title = I18n.getInstance().getString("Configuration agent") + " (" + profile.toString() + ")";
        }
        return title;
    }
    //endregion

    @Override
    public void handleNotification(INotification note) {
        // The base class handles menu-update and fullscreen notifications before the cases below.
        super.handleNotification(note);
        switch (note.getName()) {
            case WRONG_DIR_SELECTION:
                // The body must be a String: it is cast, then used as an I18n key for the error
                // dialog text, so any other body type fails the cast.
                String message = (String) note.getBody();
                Facade.getInstance().sendNotification(
                        new Notification(
                                Notify.UI_DIALOG_NOTIFICATION,
                                new UINotification(
                                        UINotificationLevel.ERROR,
                                        I18n.getInstance().getString("Erreur dans le choix des dossiers"),
                                        I18n.getInstance().getString(message)
                                )
                        )
                );
                break;
            case INVALIDE_TOKEN:
                // The agent is deleted before the main-view switch is requested.
                delete();
                Facade.getInstance().sendNotification(new Notification(Notify.CHANGE_VIEW_GOTO_MAIN));
                break;


        }
    }

    /**
     * Called last in initialize, after agent is resolved and the title is set, so implementations
     * can safely call the group helpers below.
     */
    protected abstract void initGrids();

    //endregion


    @Override
    public void setBaseListNotificationInterests() {
        // Base interests are registered first; of the four added here, only WRONG_DIR_SELECTION
        // and INVALIDE_TOKEN have a case in this class's handleNotification.
        super.setBaseListNotificationInterests();
        super.getListNotificationInterests().addAll(new HashSet<Notify>(
                Arrays.asList(
                        Notify.WRONG_DIR_SELECTION,
                        Notify.INVALIDE_TOKEN,
                        Notify.MODULES_CHANGED,
                        Notify.FOLDER_NAME_REFRESHED
                )
        ));

    }

    @Override
    public void initialize(Parent parent) {

        // Loads the view FXML, which the getChild lookups below depend on.
        super.initialize(parent);


        // With no profile there is no agent to configure: the user is sent to the main view and
        // the rest of setup, including initGrids, is skipped.
        if (profile == null) {
            Facade.getInstance().sendNotification(new Notification(Notify.CHANGE_VIEW_GOTO_MAIN));
            return;
        }

        try {
            // Looks up an existing agent by user id, client id and session type.
            agent = AgentPeer.getInstance().retreiveAgent(profile.getUserId(), profile.getClientId(), profile.getSessionType().getType());
        } catch (NullAgentPointerException e) {
            // No agent was found, so one is built from the profile, with the value 3 passed as
            // given.
            agent = new Agent(profile, 3);
        }

        // Unlike the base isResizable default, the stage is made resizable for this view.
        Main.getStage().setResizable(true);
        // region GETTERS EXPANDED CONTENT

        VBox mainDepose = (VBox) getChild("mainDepose");
        // Uses getHeight, which is 700 unless a subclass overrides it.
        mainDepose.setPrefHeight(getHeight());

        //endregion

        initTitleItem();
        // Must stay after agent resolution, because the grids read agent state.
        initGrids();


    }

    @Override
    public void onDestroy() {
        // agent is null when initialize returned early for a missing profile.
        if (agent != null) {
            agent.cleanTemporiesDir();
        }
        super.onDestroy();
    }

    /**
     * Puts the computed title into the view's header label.
     */
    private void initTitleItem() {
        // region GETTERS COMPONENTS
        Label labelParamTitle = (Label) getChild("labelParamTitle");

        //endregion

        labelParamTitle.setText(getTitle());

    }

    /**
     * Left to subclasses; this class never calls it.
     */
    protected abstract void bottomButtonGroup();

    /**
     * Binds the monitoring section. The expand button shows or hides the grid together with its
     * title label. The toggle starts from agent.isActive, its on/off callbacks write the flag
     * back, and the indicator view mirrors the toggle.
     */
    protected void activationGroup() {
        // region GETTERS COMPONENTS
        GridPane gridPaneSurveillance = (GridPane) getChild("gridPaneSurveillance");
        Label labelActiveTitle = (Label) getChild("labelActiveTitle");
        ExpandButton advancedMain = (ExpandButton) getChild("advancedMain");
        // endregion


        ToggleView viewSurveillande = (ToggleView) getChild("indicatorSurveillance");

        advancedMain.setContentToExpand(gridPaneSurveillance, labelActiveTitle, true);
        labelActiveTitle.setText(I18n.getInstance().getString("Surveillance"));

        // region GETTERS UI COMPONENTS
        Label labelActive = (Label) getChild("labelActive");
        labelActive.setText(I18n.getInstance().getString("Surveillance Text"));

        ToggleOnOffBootstrap toggleActive = (ToggleOnOffBootstrap) getChild("toggleActive");
        //endregion

        toggleActive.addEventListener(
                agent.isActive(),
                () -> agent.setActive(true),
                () -> agent.setActive(false)
        );

        // The indicator is tied to the same toggle, so it follows the agent's active flag as the
        // user switches it.
        viewSurveillande.setToggle(toggleActive);
    }

    /**
     * Same pattern as activationGroup, but for the agent's verbose flag. The expand button here is
     * configured with false rather than true.
     */
    protected void verboseGroup() {
        // region GETTERS COMPONENTS
        GridPane gridPaneNotifications = (GridPane) getChild("gridPaneNotifications");
        Label labelVerboseTitle = (Label) getChild("labelVerboseTitle");
        // endregion


        labelVerboseTitle.setText(I18n.getInstance().getString("Notifications"));
        // region GETTERS UI COMPONENTS
        ExpandButton expandVerbose = (ExpandButton) getChild("advancedVerbose");
        //endregion

        expandVerbose.setContentToExpand(gridPaneNotifications, labelVerboseTitle, false);

        // region GETTERS UI COMPONENTS
        Label labelVerbose = (Label) getChild("labelVerbose");
        //endregion

        labelVerbose.setText(I18n.getInstance().getString("Notifications générales"));

        // region GETTERS UI COMPONENTS
        ToggleOnOffBootstrap toggleVerbose = (ToggleOnOffBootstrap) getChild("toggleVerbose");
        //endregion

        toggleVerbose.addEventListener(
                agent.isVerbose(),
                () -> agent.setVerbose(true),
                () -> agent.setVerbose(false)
        );
        // Mirrors the verbose toggle, as the surveillance indicator does for the active toggle.
        ToggleView indicatorNotifications = (ToggleView) getChild("indicatorNotifications");
        indicatorNotifications.setToggle(toggleVerbose);
    }

    /**
     * Left to subclasses; nothing in this class triggers a save.
     */
    protected abstract void save();

    /**
     * Wires three directory rows: main, copy and error. Each is a read-only field showing the
     * stored path when non-empty, an edit button that opens a DirectoryChooser, and a click on the
     * field that opens the directory. It also binds the copy-on-upload-success toggle to the agent
     * configuration.
     */
    protected void directoriesGroup() {

        // region GETTERS UI COMPONENTS
        Label labelMain = (Label) getChild("labelMain");
        //endregion

        labelMain.setText(I18n.getInstance().getString("Surveillance location Text"));


        // region GETTERS UI COMPONENTS
        TextField inputMainDir = (TextField) getChild("inputMain");

        //endregion

        inputMainDir.setEditable(false);
        // An empty main dir leaves the field blank. The tooltip set here is overwritten by the
        // "Ouvrir" tooltip a few lines below.
        if (agent.getMainDir().length() != 0) {
            inputMainDir.setText(agent.getMainDir());
            inputMainDir.setTooltip(Util.getInstance().tooltip(agent.getMainDir()));
        }

        // region GETTERS UI COMPONENTS
        Button editMainButton = (Button) getChild("editMainButton");
        //endregion

        editMainButton.setTooltip(Util.getInstance().tooltip(I18n.getInstance().getString("Modifier")));
        addMouseEventListener(
                editMainButton,
                MouseEvent.MOUSE_CLICKED,
                (mouseEvent) -> {
                    DirectoryChooser directoryChooser = new DirectoryChooser();
                    directoryChooser.setTitle(I18n.getInstance().getString("Choix du dossier à surveiller"));

                    // The chooser starts at the parent of the current directory, e.g. "/data/in"
                    // opens at "/data". An empty path has no parent, so the user home directory is
                    // used instead.
                    File parentMain = new File(agent.getMainDir()).getParentFile();

                    if (parentMain != null && parentMain.exists() && parentMain.isDirectory()) {
                        directoryChooser.setInitialDirectory(parentMain);
                    } else {
                        directoryChooser.setInitialDirectory(new File(System.getProperty("user.home")));
                    }


                    // No owner window is given; null means the dialog was cancelled.
                    File file = directoryChooser.showDialog(null);
                    if (file != null && file.isDirectory()) {
                        try {
                            // The path is stored only when allowableDir returns true. On false
                            // nothing changes here, and any throwable is logged, leaving the field
                            // unchanged.
                            if (agent.allowableDir(file.getAbsolutePath(), true)) {
                                agent.setMainDir(file.getAbsolutePath());
                                inputMainDir.setText(agent.getMainDir());
                                inputMainDir.setTooltip(Util.getInstance().tooltip(agent.getMainDir()));

                            }
                        } catch (Throwable e) {
                            // Logged and swallowed, so a failed check never escapes the click
                            // handler.
                            AppLogger.getInstance().logThrowable(this, e);
                        }

                    }
                }
        );

        inputMainDir.setTooltip(Util.getInstance().tooltip(I18n.getInstance().getString("Ouvrir")));
        addMouseEventListener(
                inputMainDir,
                MouseEvent.MOUSE_CLICKED,
                (mouseEvent) -> {

                    try {
                        // The stored path is resolved to its canonical form before opening; an
                        // empty path resolves against the working directory. Failures are only
                        // logged.
                        Util.getInstance().openDirectory(new File(agent.getMainDir()).getCanonicalFile());
                    } catch (Throwable e) {
                        AppLogger.getInstance().logThrowable(this, e);
                    }

                }
        );


        // region GETTERS UI COMPONENTS
        GridPane gridPaneCopiesFolders = (GridPane) getChild("gridPaneCopiesFolders");
        // Controls for the copy-folder section, which is collapsed and expanded by advancedDir.
        Label labelCopyActive = (Label) getChild("labelCopyActive");
        //endregion

        labelCopyActive.setText(I18n.getInstance().getString("Activer ou désactiver la copie des fichiers envoyés"));
        ToggleView indicatorCopyActive = (ToggleView) getChild("indicatorCopyActive");
        // The toggle starts from the configuration's copy-on-upload-success flag, and its
        // callbacks set that flag on and off.
        ToggleOnOffBootstrap toggleCopyActive = (ToggleOnOffBootstrap) getChild("toggleCopyActive");

        toggleCopyActive.addEventListener(
                agent.getConfiguration().isCopyOnUploadSuccessEnable(),
                () -> agent.getConfiguration().setCopyOnUploadSuccessEnable(true),
                () -> agent.getConfiguration().setCopyOnUploadSuccessEnable(false)
        );

        // Keeps the copy indicator in step with the toggle.
        indicatorCopyActive.setToggle(toggleCopyActive);

        // region GETTERS UI COMPONENTS
        Label labelDirTitle = (Label) getChild("labelDirTitle");
        //endregion

        labelDirTitle.setText(I18n.getInstance().getString("Configuration des dossiers"));
        // region GETTERS UI COMPONENTS
        ExpandButton advancedDir = (ExpandButton) getChild("advancedDir");
        //endregion

        advancedDir.setContentToExpand(gridPaneCopiesFolders, labelDirTitle, false);
        // region GETTERS UI COMPONENTS
        Label labelCopy = (Label) getChild("labelCopy");
        //endregion

        labelCopy.setText(I18n.getInstance().getString("Choix du dossier de copies"));
        // region GETTERS UI COMPONENTS
        TextField inputCopy = (TextField) getChild("inputCopy");
        //endregion

        if (agent.getCopyDir().length() != 0) {
            // As with the main dir, this tooltip is later replaced by the "Ouvrir" tooltip.
            inputCopy.setText(agent.getCopyDir());
            inputCopy.setTooltip(Util.getInstance().tooltip(agent.getCopyDir()));
        }

        // region GETTERS UI COMPONENTS
        Button editCopyButton = (Button) getChild("editCopyButton");
        //endregion

        editCopyButton.setTooltip(Util.getInstance().tooltip(I18n.getInstance().getString("Modifier")));
        addMouseEventListener(
                editCopyButton,
                MouseEvent.MOUSE_CLICKED,
                (mouseEvent) -> {
                    DirectoryChooser directoryChooser = new DirectoryChooser();
                    directoryChooser.setTitle(I18n.getInstance().getString("Choix du dossier de copies"));

                    // Same start-directory rule as for the main dir: the parent if it exists as a
                    // directory, otherwise the user home.
                    File parentCopy = new File(agent.getCopyDir()).getParentFile();

                    if (parentCopy != null && parentCopy.exists() && parentCopy.isDirectory()) {
                        directoryChooser.setInitialDirectory(parentCopy);
                    } else {
                        directoryChooser.setInitialDirectory(new File(System.getProperty("user.home")));
                    }


                    File file = directoryChooser.showDialog(null);

                    if (file != null && file.isDirectory()) {
                        try {
                            // The same allowableDir check with true applies to the copy directory.
                            if (agent.allowableDir(file.getAbsolutePath(), true)) {
                                agent.setCopyDir(file.getAbsolutePath());
                                inputCopy.setText(agent.getCopyDir());
                                inputCopy.setTooltip(Util.getInstance().tooltip(agent.getCopyDir()));
                            }
                        } catch (Throwable e) {
                            AppLogger.getInstance().logThrowable(this, e);
                        }

                    }
                }
        );
        inputCopy.setTooltip(Util.getInstance().tooltip(I18n.getInstance().getString("Ouvrir")));
        addMouseEventListener(
                inputCopy,
                MouseEvent.MOUSE_CLICKED,
                (mouseEvent) -> {

                    try {
                        // Opens the canonical copy directory; errors are logged only.
                        Util.getInstance().openDirectory(new File(agent.getCopyDir()).getCanonicalFile());
                    } catch (Throwable e) {
                        AppLogger.getInstance().logThrowable(this, e);
                    }

                }
        );

        // region GETTERS UI COMPONENTS
        Label labelError = (Label) getChild("labelError");
        //endregion

        labelError.setText(I18n.getInstance().getString("Choix du dossier d'erreurs"));

        // region GETTERS UI COMPONENTS
        TextField inputError = (TextField) getChild("inputError");
        //endregion

        if (agent.getErrorDir().length() != 0) {
            // An empty error dir leaves the field blank.
            inputError.setText(agent.getErrorDir());
            inputError.setTooltip(Util.getInstance().tooltip(agent.getErrorDir()));
        }

        // region GETTERS UI COMPONENTS
        Button editErrorButton = (Button) getChild("editErrorButton");
        //endregion

        editErrorButton.setTooltip(Util.getInstance().tooltip(I18n.getInstance().getString("Modifier")));
        addMouseEventListener(
                editErrorButton,
                MouseEvent.MOUSE_CLICKED,
                (mouseEvent) -> {
                    DirectoryChooser directoryChooser = new DirectoryChooser();
                    directoryChooser.setTitle(I18n.getInstance().getString("Choix du dossier d'erreurs"));

                    // Same start-directory fallback as for the other rows.
                    File parentError = new File(agent.getErrorDir()).getParentFile();

                    if (parentError != null && parentError.exists() && parentError.isDirectory()) {
                        directoryChooser.setInitialDirectory(parentError);
                    } else {
                        directoryChooser.setInitialDirectory(new File(System.getProperty("user.home")));
                    }


                    File file = directoryChooser.showDialog(null);
                    if (file != null && file.isDirectory()) {
                        try {
                            // The error directory is stored only when allowableDir accepts it.
                            if (agent.allowableDir(file.getAbsolutePath(), true)) {
                                agent.setErrorDir(file.getAbsolutePath());
                                inputError.setText(agent.getErrorDir());
                                inputError.setTooltip(Util.getInstance().tooltip(agent.getErrorDir()));
                            }
                        } catch (Throwable e) {
                            AppLogger.getInstance().logThrowable(this, e);
                        }

                    }
                }
        );
        inputError.setTooltip(Util.getInstance().tooltip(I18n.getInstance().getString("Ouvrir")));
        addMouseEventListener(
                inputError,
                MouseEvent.MOUSE_CLICKED,
                (mouseEvent) -> {

                    try {
                        // Opens the canonical error directory; errors are logged only.
                        Util.getInstance().openDirectory(new File(agent.getErrorDir()).getCanonicalFile());
                    } catch (Throwable e) {
                        AppLogger.getInstance().logThrowable(this, e);
                    }

                }
        );

    }


}
