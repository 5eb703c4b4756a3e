/*
 * Shows a folder's documents in a sortable table, uploads files dropped onto the pane into the
 * current folder, and switches to a login form when the agent's session is no longer valid.
 * initialize wires the drag handlers and the login form. The submit button posts an authentication
 * request and keeps its route in authWSRoute. handleNotification uses that route to pick out the
 * matching WS_SUCCESS reply, then stores the returned token and sets the session end. changeState
 * shows one of three panes on the FX thread: 0 for documents, 1 for preview, 2 for login. The
 * static previousAgent carries the session end from one instance to the next when the same agent
 * reopens the view.
 */
package com.ralsabex.controllers.fragments.ged;

import com.ralsabex.controllers.components.tableView.DocumentTableView;
import com.ralsabex.controllers.fragments.abstracts.DocumentsController;
import com.ralsabex.controllers.views.abstracts.ViewController;
import com.ralsabex.core.AppLogger;
import com.ralsabex.core.DragEventStatusResolver;
import com.ralsabex.core.Facade;
import com.ralsabex.core.I18n;
import com.ralsabex.core.Notification;
import com.ralsabex.core.Notify;
import com.ralsabex.core.Observable;
import com.ralsabex.core.Settings;
import com.ralsabex.core.exception.RoutingException;
import com.ralsabex.core.exception.WebServiceException;
import com.ralsabex.core.uinotification.UINotification;
import com.ralsabex.core.uinotification.UINotificationLevel;
import com.ralsabex.core.webservice.WebServiceFactory;
import com.ralsabex.core.webservice.abstracts.Route;
import com.ralsabex.core.webservice.common.Routing;
import com.ralsabex.core.webservice.common.WebServiceResponse;
import com.ralsabex.interfaces.IDragEventInterceptor;
import com.ralsabex.interfaces.INotification;
import com.ralsabex.interfaces.IRowsPerPage;
import com.ralsabex.models.Agent;
import com.ralsabex.models.DocumentAssociation;
import com.ralsabex.models.FileUploadBundle;
import com.ralsabex.models.Profile;
import com.ralsabex.models.User;
import com.ralsabex.models.tree.abstracts.DocumentFactory;
import com.ralsabex.models.tree.common.Folder;
import com.ralsabex.models.tree.ged.DocumentFactoryGed;

import java.io.File;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;

import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Bounds;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.input.DragEvent;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Pane;

import org.controlsfx.control.textfield.CustomPasswordField;
import org.controlsfx.control.textfield.CustomTextField;

/**
 * Secure file manager (GED) implementation
 */
public class DocumentsControllerGed extends DocumentsController implements IDragEventInterceptor, IRowsPerPage {

    /**
     * Built once in the constructor for this controller's agent and returned unchanged by
     * getDocumentFactory.
     */
    private DocumentFactory documentFactory;
    private BorderPane loginZonePane;
    private ChoiceBox<String> choiceBoxDuration;
    /**
     * Route of the last login request sent from this controller. handleNotification compares
     * incoming WS_SUCCESS routes to it by identity, so successes from other web service calls are
     * ignored.
     */
    private Route authWSRoute;
    private CustomPasswordField authPassword;
    private CustomTextField authLogin;

    public DocumentsControllerGed(ViewController viewController, Parent container, Agent agent) {
        super(viewController, "filesGed.fxml", container, agent);
        // When the view is rebuilt for the same agent as the previous instance, the earlier
        // session end is copied over so a running session is not lost. Afterwards this agent
        // becomes the one the next instance compares against.
        if (this.agent.equals(DocumentsController.previousAgent)) {
            this.agent.setSessionEnd(previousAgent.getSessionEnd());
        }
        this.documentFactory = new DocumentFactoryGed(agent);
        DocumentsController.previousAgent = this.agent;

    }

    /** Gets document model factory class type which is {@link DocumentFactoryGed} */
    @Override
    public DocumentFactory getDocumentFactory() {
        return this.documentFactory;
    }

    /** Sets crumb factory item with closed and opened folder images */
    @Override
    protected void setSpecificCrumbFactory() {
        this.setCrumbFactory("graphics/folder-open.png", "graphics/folder.png");
    }

    /**
     * Populates the breadcrumb bar on the FX application thread.
     *
     * Here we want this component to display full trail for the given folder,
     * without letting it navigate on its own (auto navigation is disabled).
     *
     * @param _folder
     *            targeted folder
     */
    @Override
    protected void breadcrumbTrailInit(Folder _folder) {
        // Runs on the FX application thread. With no current folder it returns at once and leaves
        // the breadcrumb bar unchanged.
        Facade.getInstance().execute(() -> {
            if (this.getCurrentFolder() == null) {
                return;
            }
            this.breadcrumbBar.setAutoNavigationEnabled(false);
            // Keeps the bar sized to its current bounds, with the maximum 40 pixels below the
            // width. For example, bounds 400 wide give a preferred and minimum width of 400 and a
            // maximum of 360.
            this.breadcrumbBar.boundsInParentProperty().addListener((ChangeListener<Bounds>) (observable, oldValue, newValue) -> {
                this.breadcrumbBar.setPrefWidth(newValue.getWidth());
                this.breadcrumbBar.setMinWidth(newValue.getWidth());
                this.breadcrumbBar.setMaxWidth(newValue.getWidth() - 40.0);
            });

            this.setSpecificCrumbFactory();
            this.breadcrumbPopulate(_folder);

        }, Observable.THREAD_TYPE.FX_APPLICATION_THREAD);

    }

    /**
     * Creates the table view and its fields columns.
     *
     * @return build table view
     * @see DocumentTableView
     */
    @Override
    public DocumentTableView getTableView() {
        // The table is built lazily on the first call. Later calls only refresh its placeholder
        // and return the same instance, so the columns are added once.
        if (tableView != null) {
            tableView.updatePlaceholder();
            return tableView;
        }
        tableView = new DocumentTableView(this);
        tableView.addColumn(DocumentTableView.TypeColumn.PREVIEW_GED);
        tableView.addColumn(DocumentTableView.TypeColumn.NAME);
        tableView.addColumn(DocumentTableView.TypeColumn.DATE);
        tableView.addColumn(DocumentTableView.TypeColumn.SIZE);
        // Rows start sorted by date, newest first.
        tableView.setSortable(DocumentTableView.SortColumn.DATE, TableColumn.SortType.DESCENDING);

        // Runs only on the first build, after the columns exist.
        this.fillNodeHeight((Pane) container, documentMainStackPane);

        return tableView;
    }

    /** {@inheritDoc} */
    @Override
    public boolean isStatusEmpty() {
        // The status counts as empty exactly when no folder is selected.
        return (this.getCurrentFolder() == null) ? true : false;
    }

    /**
     * Inserts breadcrumb and filter components in JavaFX UI
     */
    @Override
    protected void insertBreadcrumbBarAndFilter() {
        // Clearing the text here means every reinsertion of the bar starts with an empty filter.
        this.filter.setText("");
        this.borderPaneBreadcrumbBarAndFilter.setLeft(this.breadcrumbBar);
        this.borderPaneBreadcrumbBarAndFilter.setRight(this.filter);
        this.documentsPane.setTop(this.borderPaneBreadcrumbBarAndFilter);
    }

    /**
     * Calls by JavaFX System when target of the UI file is initialized. <br>
     * <br>
     * "Document" JavaFX object is the target of the UI managed by
     * DocumentsControllerGed to allow user to drag and drop file to his secure GED
     * <p>
     * Drag and drop is associated with {@link DragEventStatusResolver}
     * so it not necessary to create complex algorithm here. Just ask what to do
     * in the file specific controller like {@link DocumentsControllerGed}
     * </p>
     * Drag and drop event is created in 4 stages :
     * <ul>
     * <li>EntereD : event is calls when the file dragged cross the border of
     * our
     * object</li>
     * <li>OVER : event is calls continuously when file dragged is on our
     * object</li>
     * <li>DROPPED : event is calls when file dragged is release</li>
     * <li>EXITED : event is calls when the file dragged leave the border of
     * our object</li>
     * </ul>
     */
    @Override
    public void initialize() {

        super.initialize();

        // The resolver status is reset on entry so a status left over from an earlier drag is not
        // reused. The highlight style added for a FILES drag is removed again in the exited
        // handler.
        this.documentsPane.setOnDragEntered(event -> {

            DragEventStatusResolver.getInstance().resetStatus();

            switch (DragEventStatusResolver.getInstance().getStatus(event, this)) {
                case DragEventStatusResolver.FILES:
                    this.tableView.getStyleClass().add("tableViewfileContainerDragover");
                    event.consume();
                    break;
                default:
                    event.consume();
            }

        });

        // IGNORE and FILES both accept a COPY transfer. Any other status only consumes the event
        // and accepts no transfer mode, so the drop is not offered.
        this.documentsPane.setOnDragOver(event -> {

            switch (DragEventStatusResolver.getInstance().getStatus(event, this)) {
                case DragEventStatusResolver.IGNORE:
                    event.acceptTransferModes(TransferMode.COPY);
                    break;
                case DragEventStatusResolver.FILES:
                    event.acceptTransferModes(TransferMode.COPY);
                    break;
                default:
                    event.consume();
                    break;
            }

        });

        // The drop succeeds only for a FILES status with a non-empty file list. Every other case
        // reports the drop as not completed.
        this.documentsPane.setOnDragDropped(event -> {
            switch (DragEventStatusResolver.getInstance().getStatus(event, this)) {
                case DragEventStatusResolver.FILES:
                    DragEventStatusResolver.ListFiles listFiles = (DragEventStatusResolver.ListFiles) DragEventStatusResolver.getInstance().getDraggableObject();
                    if ((listFiles != null) && listFiles.contentFiles()) {
                        // The current folder is announced before any upload starts.
                        Facade.getInstance().sendNotification(new Notification(Notify.FOLDER_MUST_BE_ANIMATED, this.getCurrentFolder()));
                        HashMap<String, Object> hashMap = new HashMap<>();
                        // One map is shared by every upload in this drop and carries the target
                        // folder id. In the linkage path it also gains the master's md5 under
                        // "association" before the first copy, so each later file in the drop is
                        // sent with it too.
                        hashMap.put("folderId", this.getCurrentFolder().getId());

                        int count = listFiles.getFiles().size();
						/*
						 * if folder is linkage ==> associated files must be treat
						 * Example
						 * 1234_sample.doc
						 * 1234_sample.pdf
						 * 1234_sample.txt
						 * are associated file because those file have the same name and differents extensions
						 */
                        if (this.getCurrentFolder().isLinkage() && (count >= 2)) {
                            count = 0;
                            FileUploadBundle master = null;
                            for (File file : listFiles.getFiles()) {
                                if (count == 0) {
                                    master = FileUploadBundle.createFileUploadBundle(file, this.getCurrentFolder().getAgent());
                                    hashMap.put("association", master.getMd5());
                                    master.copyToMainDir(hashMap);
                                    DocumentAssociation.getInstance().createFileAssociation(master);
                                } else {
                                    FileUploadBundle fileUploadBundle = FileUploadBundle.createFileUploadBundle(file, this.getCurrentFolder().getAgent());
                                    fileUploadBundle.copyToMainDir(hashMap);
                                    DocumentAssociation.getInstance().addFiles(master, fileUploadBundle);
                                }
                                count++;
                            }
                        } else {
                            // In a non-linkage folder, or with only one file, each file is
                            // uploaded on its own with the folder id only.
                            for (File file : listFiles.getFiles()) {
                                FileUploadBundle fileUploadBundle = FileUploadBundle.createFileUploadBundle(file, this.getCurrentFolder().getAgent());
                                fileUploadBundle.copyToMainDir(hashMap);
                            }
                        }
                        event.setDropCompleted(true);
                    } else {
                        event.setDropCompleted(false);
                    }
                    break;
                default:
                    event.setDropCompleted(false);
                    break;

            }

            // Consumed after every branch, so the drop does not travel further up the scene graph.
            event.consume();
        });

        // Undoes the entered handler: resets the resolver and removes the drag highlight from the
        // table.
        this.documentsPane.setOnDragExited(event -> {
            DragEventStatusResolver.getInstance().resetStatus();
            this.tableView.getStyleClass().remove("tableViewfileContainerDragover");
            event.consume();
        });

        // The login pane is kept in a field because changeState toggles its visibility.
        this.loginZonePane = (BorderPane) this.getChildByID("loginZonePane");

        this.choiceBoxDuration = (ChoiceBox) this.getChildByID("choiceBoxDuration");
        Label labelDuration = (Label) this.getChildByID("labelDuration");
        labelDuration.setText(I18n.getInstance().getString("Durée de connexion").concat(" : "));
        this.choiceBoxDuration.setItems(Agent.Duration.getValues());
        // Preselects the duration matching the agent's stored session duration. The value chosen
        // here is read back after a successful login.
        this.choiceBoxDuration.setValue(Agent.Duration.get(this.agent.getSessionDuration()));
        this.choiceBoxDuration.getStyleClass().add("segoe");

        this.authLogin = (CustomTextField) this.getChildByID("authLogin");
        this.authLogin.setPromptText(I18n.getInstance().getString("identifiant"));

        // The login field is prefilled from the agent's profile, while the password field starts
        // empty.
        this.authLogin.setText(this.agent.getProfile().getLogin());

        this.authPassword = (CustomPasswordField) this.getChildByID("authPassword");
        this.authPassword.setPromptText(I18n.getInstance().getString("Mot de passe"));

        // Focusing a field removes the error style that a failed submit put on it.
        this.authLogin.focusedProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue == true) {
                this.authLogin.getStyleClass().remove("errorField");
            }
        });

        this.authPassword.focusedProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue == true) {
                this.authPassword.getStyleClass().remove("errorField");
            }
        });

        this.setupClearLoginField(this.authLogin);
        this.setupClearPasswordField(this.authPassword);
        this.authLogin.setMinWidth(10);
        this.authPassword.setMinWidth(10);

        Label identification = (Label) this.getChildByID("identification");
        identification.setText(I18n.getInstance().getString("Identification"));
        Button authSubmit = (Button) this.getChildByID("authSubmit");
        authSubmit.setText(I18n.getInstance().getString("Connexion"));
        authSubmit.setDefaultButton(true);
        // The submit checks the trimmed login first, then the trimmed password. The first empty
        // field gets the errorField style and stops the submit. The login's error style is cleared
        // once it passes, and only then is a request built.
        authSubmit.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                if (DocumentsControllerGed.this.authLogin.getText().trim().length() == 0) {
                    DocumentsControllerGed.this.authLogin.getStyleClass().add("errorField");
                    return;
                }
                DocumentsControllerGed.this.authLogin.getStyleClass().remove("errorField");

                if (DocumentsControllerGed.this.authPassword.getText().trim().length() == 0) {

                    DocumentsControllerGed.this.authPassword.getStyleClass().add("errorField");
                    return;
                }

				/* Si il n'y a pas de probleme alors effectue la connexion */
                User user = new User();
                HashMap<String, Object> params = new HashMap<>();
                params.put("login", DocumentsControllerGed.this.authLogin.getText().trim());
                // The password is trimmed like the login, so leading and trailing spaces are never
                // sent.
                params.put("password", DocumentsControllerGed.this.authPassword.getText().trim());
                params.put("clientId", DocumentsControllerGed.this.agent.getClientId());
                params.put("status", DocumentsControllerGed.this.agent.getStatus());
                try {
                    // The route is stored before sending so the reply can be matched in
                    // handleNotification. A RoutingException is only logged and shows nothing to
                    // the user.
                    DocumentsControllerGed.this.authWSRoute = Routing.getRoute("AUTH", user, params);
                    WebServiceFactory.getInstance().getWebService(DocumentsControllerGed.this, DocumentsControllerGed.this.authWSRoute).send("post", "SYNC");
                } catch (RoutingException e) {
                    AppLogger.getInstance().logException(this, e);
                }
            }
        });

    }

    /** {@inheritDoc} */
    @Override
    protected void changeState(int state) {
        // Runs on the FX thread. It does nothing when the state equals the previous one or the
        // view is not yet initialized. A value other than 0, 1 or 2 still updates previousState
        // but changes no pane.
        Facade.getInstance().execute(() -> {
            if ((this.previousState == state) || !this.isInitialized()) {
                return;
            }
            this.previousState = state;
            switch (state) {
                case 0:
                    this.documentsPane.setVisible(true);
                    this.previewPane.setVisible(false);
                    this.previewPane.getChildren().clear();
                    this.loginZonePane.setVisible(false);
                    break;
                case 1:
                    this.documentsPane.setVisible(false);
                    this.previewPane.setVisible(true);
                    this.loginZonePane.setVisible(false);
                    break;
                case 2:
                    this.documentsPane.setVisible(false);
                    // The login state empties both content panes and blanks the password, so no
                    // document or earlier password stays in the scene behind the login form.
                    this.documentsPane.getChildren().clear();
                    this.previewPane.setVisible(false);
                    this.previewPane.getChildren().clear();
                    this.authPassword.setText("");
                    this.loginZonePane.setVisible(true);
                    break;
            }
        }, Observable.THREAD_TYPE.FX_APPLICATION_THREAD);
    }

    /** {@inheritDoc} */
    @Override
    protected boolean hasValidSessionProfile() {
        // Session validity is decided entirely by the agent.
        return this.agent.hasValidSessionProfile();
    }

    /**
     * <pre>
     * Manages for GED application following notifications :
     * <ul>
     *   <li>DISCONNECTED_USER</li>
     *   <li>APPLICATION_IDLE</li>
     *   <li>WS_SUCCESS</li>
     *   <li>WS_FAIL</li>
     * </ul>
     * Any other notification type are sent by the parent class {@link DocumentsController#handleNotification(INotification)}.
     * </pre>
     *
     * @param note Notification sent
     * @see INotification
     */
    @Override
    public void handleNotification(INotification note) {
        // The parent handles its own notifications first; the cases below add the GED-specific
        // behaviour.
        super.handleNotification(note);

        switch (note.getName()) {
            // An explicit disconnect goes straight to the login state.
            case DISCONNECTED_USER:
                this.changeState(2);
                break;
            case APPLICATION_IDLE:
                // On idle, a task is queued that checks the session again on the FX thread. The
                // view switches to login only if the session is no longer valid.
                Facade.getInstance().enqueueIdleExecutionList(this, new Runnable() {
                    public void run() {
                        AppLogger.getInstance().log(this, "DocumentsControllerGed Notify.APPLICATION_IDLE GARBAGE");
                        Facade.getInstance().execute(() -> {
                            if (!DocumentsControllerGed.this.hasValidSessionProfile()) {
                                DocumentsControllerGed.this.changeState(2);
                            }
                        }, Observable.THREAD_TYPE.FX_APPLICATION_THREAD);
                    }
                });

                break;
            case WS_SUCCESS:
                WebServiceResponse webServiceResponse = (WebServiceResponse) note.getBody();
                // Identity comparison, so only the reply to this controller's latest login request
                // is handled.
                if (webServiceResponse.getWebService().getRoute() == this.authWSRoute) {
                    User user = new User();
                    user.update(webServiceResponse.getJsonParser());
                    boolean logged = false;
                    for (Profile potentialProfile : user.getProfiles()) {
                        // A profile counts as a match when its serialized form equals the agent's.
                        // The first match's token is copied into the agent's profile and saved. A
                        // save failure is logged, but the login still counts as successful.
                        if (this.agent.serialize().equals(potentialProfile.serialize())) {
                            try {
                                this.agent.getProfile().setToken(potentialProfile.getToken());
                                this.agent.getProfile().save();
                            } catch (Throwable e) {
                                AppLogger.getInstance().logThrowable(this, e);
                            }
                            logged = true;
                            break;
                        }
                    }
                    /* Si la connexion a réussi */
                    if (logged) {
                        // The session end is the current time in milliseconds plus the chosen
                        // duration. For example, a duration of 3600000 puts the end one hour from
                        // now. The duration is also saved per agent under
                        // SESSION_SETTING_DURATION.
                        this.agent.setSessionDuration((String) this.choiceBoxDuration.getValue());
                        this.agent.setSessionEnd((new Date().getTime()) + this.agent.getSessionDuration());
                        Settings.getInstance().setLongBySerializable(this.agent, "SESSION_SETTING_DURATION", this.agent.getSessionDuration());
                        // Refreshing the tree selection is how the documents for the new session
                        // get loaded after login.
                        Facade.getInstance().sendNotification(new Notification(Notify.FOLDER_TREEVIEW_SELECTION_REFRESH));
                    } else {
                        // A reply with no matching profile is shown as a login error in the
                        // notification area.
                        Facade.getInstance().sendNotification(new Notification(Notify.UI_NOTIFICATION, new UINotification(UINotificationLevel.ERROR, "error", "Bad Login or password", (Pane) this.getChildByID("notificationArea"))));
                    }
                }
                break;
            case WS_FAIL:
                WebServiceException webServiceException = (WebServiceException) note.getBody();
                // No route check is made here, so the message of any web service failure is shown
                // in the notification area.
                Facade.getInstance().sendNotification(new Notification(Notify.UI_NOTIFICATION, new UINotification(UINotificationLevel.ERROR, "error", webServiceException.getMessage(), (Pane) this.getChildByID("notificationArea"))));
                break;
        }

    }

    /**
     * Sets {@link Notify} KEYS created in {@link #handleNotification(INotification)}.
     *
     * @see AbstractController#setListNotificationInterests()
     */
    @Override
    public void setListNotificationInterests() {
        // Base interests first, then the four notifications handled in handleNotification.
        super.setBaseListNotificationInterests();
        super.getListNotificationInterests().addAll(new HashSet<>(Arrays.asList(Notify.DISCONNECTED_USER, Notify.APPLICATION_IDLE, Notify.WS_SUCCESS, Notify.WS_FAIL)));

    }

    /**
     * Returns number of table rows to display in a page.
     * @return number of table rows to display in a page.
     * @see Pagination
     */
    @Override
    public int rowsPerPage() {
        // Falls back to 25 rows when the setting is absent.
        return Settings.getInstance().getInteger(PAGINATION_PER_PAGE_DOCUMENTS, 25);
    }

}
