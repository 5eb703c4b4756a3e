/*
 * Runs a small always-on-top transparent drop widget that uploads files dropped on it through the
 * user agents loaded from AgentPeer, and shows per-agent workflow indicators. After the view
 * loads, onViewLoaded builds one of two layouts. With a single agent, the whole container is the
 * drop target and a favourites circle may open. With several agents, a circle of user panes opens,
 * each pane with its own favourites circle. Drops call processFile and then animate. Workflow
 * requests are keyed by route in wsAllWorkflow, and their WS_SUCCESS responses are turned into
 * Indicator nodes inside the per-agent VBoxes held in mainNodeList.
 */
package com.ralsabex.controllers.views.ged;

import com.ralsabex.Main;
import com.ralsabex.controllers.views.abstracts.ViewController;
import com.ralsabex.core.AppLogger;
import com.ralsabex.core.DragEventStatusResolver;
import com.ralsabex.core.Facade;
import com.ralsabex.core.I18n;
import com.ralsabex.core.Notification;
import com.ralsabex.core.Notify;
import com.ralsabex.core.Observable;
import com.ralsabex.core.Settings;
import com.ralsabex.core.Util;
import com.ralsabex.core.WorkflowManager;
import com.ralsabex.core.exception.ApiHostException;
import com.ralsabex.core.exception.RoutingException;
import com.ralsabex.core.ui.Circle;
import com.ralsabex.core.ui.IconFactory;
import com.ralsabex.core.ui.Indicator;
import com.ralsabex.core.webservice.abstracts.Route;
import com.ralsabex.core.webservice.common.JsonParser;
import com.ralsabex.core.webservice.common.WebServiceResponse;
import com.ralsabex.core.webservice.ged.HostApiResolver;
import com.ralsabex.interfaces.IDragEventInterceptor;
import com.ralsabex.interfaces.INotification;
import com.ralsabex.interfaces.IWorkflowProxy;
import com.ralsabex.models.Agent;
import com.ralsabex.models.Favorite;
import com.ralsabex.models.FileUploadBundle;
import com.ralsabex.models.Workflow;
import com.ralsabex.peer.AgentPeer;
import com.ralsabex.peer.FavoritePeer;

import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import javafx.animation.Animation;
import javafx.animation.FadeTransition;
import javafx.animation.ParallelTransition;
import javafx.animation.RotateTransition;
import javafx.animation.ScaleTransition;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Pos;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.input.DragEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.stage.StageStyle;
import javafx.util.Duration;

import jfxtras.scene.menu.CirclePopupMenu;

import org.controlsfx.glyphfont.FontAwesome;

/**
 * This class manage the windget event and actions.
 */
class WidgetController extends ViewController implements IDragEventInterceptor, IWorkflowProxy {

    /**
     * The main application title.
     */
    private final String title = Settings.getInstance().getGedName();

    /**
     * Contains all agents.
     */
    private final Set<Agent> listAgents = AgentPeer.getInstance().getList();

    /**
     * This object use the "one-to-one" strategy between webservice and agent.
     */
    private final ConcurrentHashMap<Route, Agent> wsAllWorkflow = new ConcurrentHashMap<>();

    /**
     * Workflow indicator container of each agent.
     */
    private final HashMap<Agent, VBox> mainNodeList = new HashMap<>();

    /**
     * Position of the windget on screen.
     */
    private boolean isRightOnScreen = false;

    /**
     * Parallel transition for showing a Rotate, Fade and Scale transition at
     * the same time.
     */
    private ParallelTransition parallelTransition;

    /**
     * Main node of application.
     */
    private Label cloud;

    /**
     * Open page Widged button.
     */
    private Button widged;

    /**
     * The Main wigdet Circle.
     */
    private Pane roundWidget;

    /**
     * Scale of the workflow indicators.
     */
    private double scale;

    /**
     * Instantiates a new widget controller.
     */
    WidgetController() {
        // Passes the layout FXML and the view FXML to ViewController, which loads them and later
        // calls initialize with the parsed parent.
        super("widgetLayout.fxml", "widgetView.fxml");
    }

    /**
     * Add event to the favorite.
     *
     * @param circlePopupMenuFavorite the favorite circle menu to fill
     * @param circlePopupMenuUsers the users circle menu, may be null
     * @param favorites the favorites to show
     */
    private void addFavorite(Circle circlePopupMenuFavorite, Circle circlePopupMenuUsers, final HashSet<Favorite> favorites) {
        // Builds one menu item per favourite. Each item gets its own drag handlers, so a drop on a
        // favourite uploads into that favourite's folder for the favourite's own agent.
        ObservableList<MenuItem> childs = FXCollections.observableArrayList();
        favorites.forEach((final Favorite favorite) -> {
            final Pane vBoxFolder = new Pane();
            // Resets the folder pane to its plain style class before the colour is applied, so it
            // starts in the non-highlighted state that unhanceFavorite later switches from.
            deunhanceFavorite(vBoxFolder);
            vBoxFolder.setStyle("-fx-background-color:" + Util.getInstance().getRandomColorForType("favorites", favorite.getId()));
            final Label Labelfavorite = new Label();
            Labelfavorite.setGraphic(IconFactory.geticon(FontAwesome.Glyph.FOLDER_OPEN, (double) 44, "#FFFFFF"));
            Labelfavorite.getGraphic().setTranslateX(3);
            Labelfavorite.setLayoutX(8);
            Labelfavorite.setLayoutY(8);
            // The name is read before refreshName is called, so the letters and the caption below
            // use the value held before the refresh.
            String favoriteName = favorite.getName();
            favorite.refreshName();
            // The leading newline pushes the letters below the folder glyph. The text joins two
            // truncate calls on the name, the first uppercased and the second lowercased.
            Labelfavorite.setText("\n" + Util.getInstance().truncate(favoriteName, 0, 1).toUpperCase()
                    + Util.getInstance().truncate(favoriteName, 1, 3).toLowerCase());
            Labelfavorite.getStyleClass().addAll("deposeWidgetFavorite", "segoe", "folderLetter");
            addDragEventListener(Labelfavorite, DragEvent.DRAG_ENTERED, (DragEvent event) -> {
                // The resolver status is reset before every query, so a status left over from an
                // earlier drag on another node is never reused.
                DragEventStatusResolver.getInstance().resetStatus();
                // Every status, including FILES, reaches the default branch, so any drag entering
                // a favourite highlights it.
                switch (DragEventStatusResolver.getInstance().getStatus(event, this)) {
                    default:
                        unhanceFavorite(vBoxFolder);
                        event.consume();
                        break;
                }
            });
            addDragEventListener(Labelfavorite, DragEvent.DRAG_OVER, (DragEvent event) -> {
                // COPY must be accepted on each DRAG_OVER, or JavaFX never delivers DRAG_DROPPED
                // to this label.
                event.acceptTransferModes(TransferMode.COPY);
                event.consume();
            });
            addDragEventListener(Labelfavorite, DragEvent.DRAG_DROPPED, (DragEvent event) -> {
                DragEventStatusResolver.getInstance().resetStatus();
                // Assigned exactly once per branch, so the animate lambda can capture it.
                int _countFile;
                switch (DragEventStatusResolver.getInstance().getStatus(event, this)) {
                    case DragEventStatusResolver.FILES:
                        final DragEventStatusResolver.ListFiles listFiles = (DragEventStatusResolver.ListFiles) DragEventStatusResolver.getInstance().getDraggableObject();
                        if (listFiles != null) {
                            if (listFiles.contentFiles()) {
                                // The folderId entry is what sends the upload to the favourite's
                                // folder. processFile forwards it to copyToMainDir(Map) instead of
                                // the no-argument variant.
                                final HashMap<String, Object> hashMap = new HashMap<>();
                                hashMap.put("folderId", favorite.getId());
                                _countFile = processFile(listFiles, favorite.getAgent(), hashMap);
                                // The drop is marked complete before the animation is queued, so
                                // the drag source gets its result without waiting for the UI work.
                                event.setDropCompleted(true);
                                Facade.getInstance().execute(()
                                        -> animate(_countFile), Observable.THREAD_TYPE.FX_APPLICATION_THREAD);
                            } else {
                                event.setDropCompleted(false);
                            }
                        } else {
                            event.setDropCompleted(false);
                        }
                        break;
                    default:
                        event.setDropCompleted(false);
                        break;
                }
                // After any drop, successful or not, both circles are closed and both the main
                // widget and this folder are restored to their plain styles.
                if (favorites.size() > 0 && circlePopupMenuFavorite.isShown()) {
                    circlePopupMenuFavorite.hide();
                }
                // The users circle is null when this is called from loadViewSingle, so the check
                // keeps the single-agent layout from dereferencing it.
                if (circlePopupMenuUsers != null) {
                    circlePopupMenuUsers.hide();
                }
                deunhanceMain(roundWidget);
                deunhanceFavorite(vBoxFolder);

                event.consume();
            });

            // Leaving a favourite undoes the highlights from DRAG_ENTERED and resets the resolver,
            // so the next entered event starts clean.
            addDragEventListener(Labelfavorite, DragEvent.DRAG_EXITED, (DragEvent event) -> {
                DragEventStatusResolver.getInstance().resetStatus();
                deunhanceMain(roundWidget);
                deunhanceFavorite(vBoxFolder);
                event.consume();
            });
            vBoxFolder.getChildren().addAll(Labelfavorite, getLabelForNode(favoriteName));
            VBox vBoxContainer = new VBox();
            vBoxContainer.getStyleClass().add("vboxContenerFolderFavorite");
            vBoxContainer.getChildren().add(vBoxFolder);
            MenuItem item = new MenuItem(favoriteName, vBoxContainer);
            childs.add(item);
        });
        // Pads the item list to a multiple of three with empty boxes. For example, 4 favourites
        // get 2 blanks, making 6 items. When the widget sits on the right of the screen the blanks
        // are inserted at index 0, so the real favourites end up last in the list.
        while ((childs.size() % 3) != 0) {
            VBox vboxContenerFolder = new VBox();
            vboxContenerFolder.getStyleClass().add("vboxContenerFolderFavorite");
            MenuItem item = new MenuItem("", vboxContenerFolder);
            if (isRightOnScreen) {
                childs.add(0, item);
            } else {
                childs.add(item);
            }
        }
        // Replaces the whole item list of the circle, so calling this again does not pile up
        // duplicate items.
        circlePopupMenuFavorite.setAll(childs);
    }

    /**
     * Run the drop animation.
     *
     * @param nbreFile file numbers.
     */
    private void animate(int nbreFile) {
        // More than one file shows the multi-file icon, and otherwise the single-file icon is
        // used. The initialize listener swaps the cloud icon back in once the animation stops.
        if (nbreFile > 1) {
            cloud.setGraphic(IconFactory.geticon(FontAwesome.Glyph.FILES_ALT, (double) 46, Settings.getInstance().getString("PRIMARY_COLOR_PICTO", "#FFFFFF")));
        } else {
            cloud.setGraphic(IconFactory.geticon(FontAwesome.Glyph.FILE, (double) 46, Settings.getInstance().getString("PRIMARY_COLOR_PICTO", "#FFFFFF")));
        }
        // Rewinding to zero before play restarts the animation from the beginning even when a
        // previous drop is still animating.
        parallelTransition.jumpTo(Duration.ZERO);
        parallelTransition.play();
    }

    /**
     * Deunhance.
     *
     * @param roundWigdet the widget Node
     */
    private void deunhance(Pane roundWigdet) {
        // setAll replaces every style class, which also drops any "unhanced" class added by
        // unhance.
        roundWigdet.getStyleClass().setAll("roundWidget");
    }

    /**
     * Deunhance favorite.
     *
     * @param roundWigdet the widgfet node
     */
    private void deunhanceFavorite(Pane roundWigdet) {
        // Restores a favourite folder pane to its non-highlighted style by replacing all its
        // classes.
        roundWigdet.getStyleClass().setAll("roundWidgetFavorite");
    }

    /**
     * Deunhance main.
     *
     * @param roundWigdet the widgfet Node
     */
    private void deunhanceMain(Pane roundWigdet) {
        // Restores the main widget, keeping its "backgroundColor" class alongside "roundWidget".
        roundWigdet.getStyleClass().setAll("roundWidget", "backgroundColor");
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public boolean isAlwaysOnTop() {
        // Keeps the widget stage above other windows.
        return true;
    }

    /**
     * Creates the caption shown under a user or folder. The unbounded max size lets it fill its
     * parent.
     */
    private Label getLabelForNode(String title) {
        final Label folderLabel = new Label(title);
        folderLabel.setMaxSize(Double.MAX_VALUE, Double.MAX_VALUE);
        folderLabel.getStyleClass().addAll("folderLabel", "segoe");
        return folderLabel;
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public StageStyle getStageStyle() {
        // A transparent stage leaves only the styled widget shapes visible, with no window
        // decorations.
        return StageStyle.TRANSPARENT;
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public String getTitle() {
        // Returns the name read from Settings when the controller was built.
        return title;
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public Double getWidth() {
        // Fixed 160 by 160 size of the widget window. getHeight matches it.
        return Double.valueOf(160);
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public Double getHeight() {
        return Double.valueOf(160);
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public void handleNotification(final INotification note) {
        // The base class handles its own notifications first, and then this switch reacts to the
        // widget-specific ones.
        super.handleNotification(note);
        switch (note.getName()) {
            case UPDATE_FAVORITES:
                // Favourites are rebuilt by swapping in a fresh WidgetController through
                // CHANGE_VIEW. The swap is scheduled with a delay argument of 3 under this
                // controller's hash code and the name "UPDATE_FAVORITES", instead of running at
                // once.
                Facade.getInstance().scheduleDelayableOnFXThread(this.hashCode(), "UPDATE_FAVORITES", () -> Facade.getInstance().sendNotification(new Notification(Notify.CHANGE_VIEW, new WidgetController())), 3);
                break;
            case VIEW_LOADED:
                onViewLoaded();
                break;
            case WS_SUCCESS:
                // Only responses whose route was recorded by a workflow request are handled.
                // Responses for other routes fall through untouched.
                final WebServiceResponse webServiceResponse = (WebServiceResponse) note.getBody();
                final Route route = webServiceResponse.getWebService().getRoute();
                if (wsAllWorkflow.containsKey(route)) {
                    final Agent agent = wsAllWorkflow.get(route);
                    final JsonParser jsonParser = webServiceResponse.getJsonParser();
                    // The agent and parser are captured here, and hydrating plus indicator
                    // rebuilding runs on the FX application thread because it changes scene nodes.
                    Facade.getInstance().execute(()
                            -> onWorkflowReceipt(WorkflowManager.getInstance().hydrateWorkflows(agent, jsonParser)), Observable.THREAD_TYPE.FX_APPLICATION_THREAD);
                    // The route is removed once handled, so a later response on the same route is
                    // ignored until a new request records it again.
                    wsAllWorkflow.remove(route);
                }
                break;
            case WORKFLOW_EVENT:
                // Sends a fresh workflow request for every agent that owns an indicator container
                // and has both workflow flags set. A routing failure is logged, and that agent is
                // left without a pending request.
                mainNodeList.keySet().stream()
                        .filter((_agent) -> (_agent.hasModuleWorkflow() && _agent.isWorkflow()))
                        .forEach((_agent) -> {
                            try {
                                wsAllWorkflow.put(getWorflows(this, _agent), _agent);
                            } catch (RoutingException e) {
                                AppLogger.getInstance().logException(this, e);
                            }
                        });
                break;
            case APPLICATION_POSITION_CHANGE:
                // Index 2 of the position array is read as the "right side of screen" flag, the
                // same flag stored in onViewLoaded.
                Object[] position = Main.getPosition(this.getContainer());
                // The view is rebuilt only when the side actually changes. That is needed because
                // the padding order in the circles depends on the side.
                if ((Boolean) position[2] != isRightOnScreen) {
                    Facade.getInstance().scheduleDelayableOnFXThread(this.hashCode(), "CHANGE_RIGHT_ON_SCREEN", () -> Facade.getInstance().sendNotification(new Notification(Notify.CHANGE_VIEW, new WidgetController())), 3);
                }
                break;
            default:
                break;
        }
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public void initialize(final Parent parent) {
        // Calls the base initialize first, so getChildByID can find nodes in the loaded parent.
        super.initialize(parent);

        // With no agents the app is asked to switch to the main view, but the rest of initialize
        // still runs.
        if (listAgents.size() == 0) {
            Facade.getInstance().sendNotification(new Notification(Notify.CHANGE_VIEW_GOTO_MAIN));
        }
        setContextMenu();
        // cloud and widged are looked up here. loadViewSingle and loadViewMultiple, run later from
        // onViewLoaded, depend on both.
        cloud = (Label) this.getChildByID("deposeWidget");

        cloud.setGraphic(IconFactory.geticon(FontAwesome.Glyph.CLOUD_UPLOAD, (double) 46, Settings.getInstance().getString("PRIMARY_COLOR_PICTO", "#FFFFFF")));
        widged = (Button) this.getChildByID("widged");
        widged.setGraphic(IconFactory.geticon(FontAwesome.Glyph.LIST_ALT, (double) 12, "#FFFFFF"));
        // The three transitions last 1200, 800 and 2000 ms. The parallel transition ends after the
        // longest, so the drop animation takes 2 seconds.
        final FadeTransition fadeTransition = new FadeTransition(Duration.millis(1200), cloud);
        fadeTransition.setFromValue(1.0f);
        fadeTransition.setToValue(0);
        fadeTransition.setCycleCount(1);
        fadeTransition.setAutoReverse(true);
        final RotateTransition rotateTransition = new RotateTransition(Duration.millis(800), cloud);
        rotateTransition.setByAngle(360f);
        rotateTransition.setCycleCount(1);
        rotateTransition.setAutoReverse(true);
        final ScaleTransition scaleTransition = new ScaleTransition(Duration.millis(2000), cloud);
        scaleTransition.setToX(0.1);
        scaleTransition.setToY(0.1);
        scaleTransition.setCycleCount(1);
        scaleTransition.setAutoReverse(true);
        parallelTransition = new ParallelTransition();
        parallelTransition.getChildren().addAll(fadeTransition, rotateTransition, scaleTransition);
        parallelTransition.setCycleCount(1);
        // When the animation stops, the cloud's opacity, scale and rotation are reset and its
        // upload icon is put back. The next drop then starts from the normal look.
        parallelTransition.statusProperty().addListener((ObservableValue<? extends Animation.Status> observable, Animation.Status oldValue, Animation.Status newValue) -> {
            if (newValue == Animation.Status.STOPPED) {
                cloud.setOpacity(1.0f);
                cloud.setScaleX(1);
                cloud.setScaleY(1);
                cloud.setRotate(0);
                cloud.setGraphic(IconFactory.geticon(FontAwesome.Glyph.CLOUD_UPLOAD, (double) 46, Settings.getInstance().getString("PRIMARY_COLOR_PICTO", "#FFFFFF")));
            }
        });
        setDraggable(cloud, new Notification(Notify.CHANGE_VIEW_GOTO_MAIN));
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public void setListNotificationInterests() {
        // APPLICATION_POSITION_CHANGE is not in this list. onViewLoaded adds it later, so position
        // changes are only handled once the view is loaded.
        super.setBaseListNotificationInterests();
        super.getListNotificationInterests().addAll(new HashSet<>(Arrays.asList(
                Notify.UPDATE_FAVORITES,
                Notify.VIEW_LOADED,
                Notify.WS_SUCCESS,
                Notify.WORKFLOW_EVENT
        )));
    }

    /**
     * On view loaded.
     */
    private void onViewLoaded() {
        // roundWidget is first assigned here rather than in initialize. Any code using it has to
        // run after VIEW_LOADED.
        this.roundWidget = (Pane) this.getChildByID("roundWidget");
        Object[] position = Main.getPosition(this.getContainer());
        // Stores the screen side used by the padding loops and by the position-change check.
        isRightOnScreen = (Boolean) position[2];
        // Exactly one agent gets the single layout and more than one gets the multiple layout.
        // With zero agents neither runs, so mainNodeList stays empty and no workflow request is
        // sent.
        if (listAgents.size() == 1) {
            loadViewSingle();
        } else if (listAgents.size() > 1) {
            loadViewMultiple();
        }
        this.listNotification.add(Notify.APPLICATION_POSITION_CHANGE);
        // The first workflow requests are sent only after a layout has filled mainNodeList.
        // Requests are therefore made only for agents that have an indicator container.
        mainNodeList.keySet().stream()
                .filter((_agent) -> (_agent.hasModuleWorkflow() && _agent.isWorkflow()))
                .forEach((_agent) -> {
                    try {
                        wsAllWorkflow.put(getWorflows(this, _agent), _agent);
                    } catch (RoutingException e) {
                        AppLogger.getInstance().logException(this, e);
                    }
                });
    }

    /**
     * Load view multiple.
     */
    private void loadViewMultiple() {
        // Builds the multi-agent layout: a users circle attached to roundWidget, with one user
        // pane per agent, and each pane owning a favourites circle.
        final Label circle = (Label) this.getChildByID("circle");
        final Circle usersCircle = new Circle(roundWidget, cloud, circle);
        final HashSet<Circle> circlePopupMenusFavoris = new HashSet<>();
        final HashSet<Label> labelsForNodeList = new HashSet<>();
        ObservableList<MenuItem> childs = FXCollections.observableArrayList();
        listAgents.forEach((final Agent _agent) -> {
            final Pane pane = new Pane();
            deunhance(pane);
            // The colour key concatenates user id, client id and session type, so two profiles of
            // one user with different session types get separate keys.
            final String color = Util.getInstance().getRandomColorForType("users", _agent.getUserId() + _agent.getClientId() + _agent.getProfile().getSessionType().getType());
            pane.setStyle("-fx-background-color:" + color);
            final Label cloudForUser = new Label();

            cloudForUser.setGraphic(IconFactory.geticon(FontAwesome.Glyph.USER, (double) 50, "#FFFFFF"));
            cloudForUser.getGraphic().setTranslateY(-2);
            cloudForUser.setText("\n" + Util.getInstance().truncate(_agent.getProfile().getName(), 0, 1).toUpperCase()
                    + Util.getInstance().truncate(_agent.getProfile().getName(), 1, 3).toLowerCase());
            cloudForUser.getStyleClass().addAll("deposeWidget", "segoe", "folderLetter");
            final HashSet<Favorite> favorites = FavoritePeer.getInstance().getList(_agent);
            // A favourites circle is created for every agent and added to the set even when the
            // agent has no favourites. In that case it stays empty and is never shown by
            // DRAG_ENTERED.
            final Circle favoriteCircle = new Circle(roundWidget, cloudForUser, cloudForUser);
            if (favorites.size() > 0) {
                addFavorite(favoriteCircle, usersCircle, favorites);
            }
            circlePopupMenusFavoris.add(favoriteCircle);
            final Button buttonWidged = new Button();
            buttonWidged.setGraphic(IconFactory.geticon(FontAwesome.Glyph.LIST_ALT, (double) 12, "#FFFFFF"));
            buttonWidged.getStyleClass().add("deposeWidged");
            buttonWidged.setStyle("-fx-background-color:" + color);
            // The per-user list button closes the users circle and switches to a WidgedController
            // for that agent.
            buttonWidged.setOnMouseReleased((final MouseEvent event) -> {
                usersCircle.hide();
                Facade.getInstance().sendNotification(new Notification(Notify.CHANGE_VIEW, new WidgedController(_agent)));
            });
            final Label labelForNode = getLabelForNode(_agent.getProfile().getName());
            labelsForNodeList.add(labelForNode);
            addDragEventListener(cloudForUser, DragEvent.DRAG_ENTERED, (DragEvent event) -> {
                DragEventStatusResolver.getInstance().resetStatus();
                switch (DragEventStatusResolver.getInstance().getStatus(event, this)) {
                    default:
                        unhance(pane);
                        event.consume();
                        // Entering a user pane closes every other open favourites circle before
                        // opening this agent's circle. At most one agent's favourites are open at
                        // a time.
                        circlePopupMenusFavoris
                                .stream()
                                .filter((circlePopupMenu) -> (circlePopupMenu.isShown() && circlePopupMenu != favoriteCircle))
                                .forEach((circlePopupMenu) -> {
                                    circlePopupMenu.hide();
                                });
                        if (favorites.size() > 0 && !favoriteCircle.isShown()) {
                            favoriteCircle.show();
                        }
                        labelForNode.setVisible(true);
                        break;
                }
            });
            addDragEventListener(cloudForUser, DragEvent.DRAG_OVER, (DragEvent event) -> {
                event.acceptTransferModes(TransferMode.COPY);
                event.consume();
            });
            addDragEventListener(cloudForUser, DragEvent.DRAG_DROPPED, (DragEvent event) -> {
                DragEventStatusResolver.getInstance().resetStatus();
                int _countFile;
                switch (DragEventStatusResolver.getInstance().getStatus(event, this)) {
                    case DragEventStatusResolver.FILES:
                        final DragEventStatusResolver.ListFiles listFiles = (DragEventStatusResolver.ListFiles) DragEventStatusResolver.getInstance().getDraggableObject();
                        if (listFiles != null) {
                            if (listFiles.contentFiles()) {
                                // The null map makes processFile use copyToMainDir() with no
                                // folder, so files dropped on a user pane are not sent to any
                                // favourite folder.
                                _countFile = processFile(listFiles, _agent, null);
                                event.setDropCompleted(true);
                                Facade.getInstance().execute(() -> animate(_countFile), Observable.THREAD_TYPE.FX_APPLICATION_THREAD);
                            } else {
                                event.setDropCompleted(false);
                            }
                        } else {
                            event.setDropCompleted(false);
                        }
                        break;
                    default:
                        event.setDropCompleted(false);
                        break;
                }

                event.consume();
                // After a drop on a user the users circle is closed. Its shown listener then also
                // closes every open favourites circle.
                if (usersCircle.isShown()) {
                    usersCircle.hide();
                }
                deunhance(pane);
                deunhanceMain(roundWidget);
            });

            addDragEventListener(cloudForUser, DragEvent.DRAG_EXITED, (DragEvent event) -> {
                DragEventStatusResolver.getInstance().resetStatus();
                deunhance(pane);
                deunhanceMain(roundWidget);
                event.consume();
            });
            VBox vboxWorkflow = new VBox();
            vboxWorkflow.getStyleClass().add("circularPaneIndicator");
            // Records this agent's indicator container. onWorkflowReceipt refills it and the
            // workflow requests are keyed from these agents.
            mainNodeList.putIfAbsent(_agent, vboxWorkflow);
            pane.getChildren().addAll(cloudForUser, labelForNode, buttonWidged, vboxWorkflow);
            VBox vBoxContainer = new VBox();
            vBoxContainer.getStyleClass().add("vboxContenerFolderUser");
            vBoxContainer.getChildren().add(pane);
            // The menu item text is the profile's string form, followed by a separator and the
            // last backup and/or sync times, but only when those modules are present.
            String tooltip = _agent.getProfile().toString();
            if (_agent.hasModuleBackup() || _agent.hasModuleSynchro()) {
                tooltip += ("\n------");
                if (_agent.hasModuleBackup()) {
                    tooltip += ("\n" + _agent.getConfiguration().getFormatedLastBackup());
                }
                if (_agent.hasModuleSynchro()) {
                    tooltip += ("\n" + _agent.getConfiguration().getFormatedLastSync());
                }
            }
            MenuItem item = new MenuItem(tooltip, vBoxContainer);
            childs.add(item);
        });
        // Pads the user items to a multiple of three, exactly as in addFavorite. For example, 5
        // agents get 1 blank; blanks go first when the widget is on the right.
        while ((childs.size() % 3) != 0) {
            VBox vboxContenerFolder = new VBox();
            vboxContenerFolder.getStyleClass().add("vboxContenerFolderUser");
            MenuItem item = new MenuItem("", vboxContenerFolder);
            if (isRightOnScreen) {
                childs.add(0, item);
            } else {
                childs.add(item);
            }
        }
        usersCircle.setAll(childs);
        // While a non-empty favourites circle is shown every user caption is hidden, and when any
        // favourites circle hides all captions come back.
        circlePopupMenusFavoris.forEach((Circle circlePopupMenuFavoris) -> {
            circlePopupMenuFavoris.shownProperty().addListener((ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) -> {
                if (!newValue) {
                    labelsForNodeList.forEach((Label label) -> {
                        label.setVisible(true);
                    });
                } else if (circlePopupMenuFavoris.getItems().size() > 0) {
                    labelsForNodeList.forEach((Label label) -> {
                        label.setVisible(false);
                    });
                }
            });
        });

        // Hiding the users circle cascades to every favourites circle, so none stays open without
        // its parent.
        usersCircle.shownProperty().addListener((ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) -> {
            if (!newValue) {
                circlePopupMenusFavoris.stream()
                        .filter(CirclePopupMenu::isShown)
                        .forEach(CirclePopupMenu::hide);
            }
        });
        // A drag entering the widget opens the users circle. If it is already open it is hidden
        // and shown again rather than left as is.
        addDragEventListener(this.getContainer(), DragEvent.DRAG_ENTERED, (DragEvent event) -> {
            if (usersCircle.isShown()) {
                usersCircle.hide();
                usersCircle.show();
            } else {
                usersCircle.show();
            }
            event.consume();
        });
        // In this layout the main list button only opens the users circle. The single layout
        // instead opens the agent's list view directly.
        widged.setOnMouseReleased((MouseEvent event) -> {
            if (!usersCircle.isShown()) {
                usersCircle.show();
            }
            event.consume();
        });
    }

    private void loadViewSingle() {
        // Called only when listAgents has exactly one element, so next() always returns that
        // agent.
        final Agent agent = listAgents.iterator().next();
        widged.setOnMouseReleased((MouseEvent event) -> {
            Facade.getInstance().sendNotification(new Notification(Notify.CHANGE_VIEW, new WidgedController(agent)));
        });
        VBox vboxWorkflow = new VBox();
        // Picking on bounds lets the indicator box receive mouse events across its whole area, not
        // just where indicators are drawn.
        vboxWorkflow.setPickOnBounds(true);
        vboxWorkflow.getStyleClass().add("circularPaneIndicator");
        // Inserting at index 0 places the indicators first among roundWidget's children, which
        // JavaFX draws beneath the others.
        roundWidget.getChildren().add(0, vboxWorkflow);
        mainNodeList.putIfAbsent(agent, vboxWorkflow);
        String tooltip = I18n.getInstance().getString("Documents à classer");
        // Without backup or sync modules the tooltip gets a folder glyph. Otherwise it lists the
        // last backup and/or sync times under a separator and has no glyph.
        if (!agent.hasModuleBackup() && !agent.hasModuleSynchro()) {
            cloud.setTooltip(Util.getInstance().tooltip(tooltip));
            cloud.getTooltip().setGraphic(IconFactory.geticon(FontAwesome.Glyph.FOLDER_OPEN_ALT, (double) 24, "#FFFFFF"));
        } else {
            tooltip += ("\n------");
            if (agent.hasModuleBackup()) {
                tooltip += ("\n" + agent.getConfiguration().getFormatedLastBackup());
            }
            if (agent.hasModuleSynchro()) {
                tooltip += ("\n" + agent.getConfiguration().getFormatedLastSync());
            }
            cloud.setTooltip(Util.getInstance().tooltip(tooltip));
        }
        final HashSet<Favorite> favorites = FavoritePeer.getInstance().getList(agent);
        Label circleFavorite = (Label) this.getChildByID("circleFavorite");
        final Circle favoriteCircle = new Circle(roundWidget, cloud, circleFavorite);
        if (favorites.size() > 0) {
            addFavorite(favoriteCircle, null, favorites);
        }
        // In this layout the whole container is the drop target. Entering it opens the favourites
        // circle, if there are favourites, and highlights the widget.
        addDragEventListener(this.getContainer(), DragEvent.DRAG_ENTERED, (DragEvent event) -> {
            DragEventStatusResolver.getInstance().resetStatus();
            switch (DragEventStatusResolver.getInstance().getStatus(event, this)) {
                default:
                    if (favorites.size() > 0 && !favoriteCircle.isShown()) {
                        favoriteCircle.show();
                    }
                    unhanceMain(roundWidget);
                    event.consume();
                    break;
            }
        });
        addDragEventListener(this.getContainer(), DragEvent.DRAG_OVER, (DragEvent event) -> {
            event.acceptTransferModes(TransferMode.COPY);
            event.consume();
        });
        addDragEventListener(this.getContainer(), DragEvent.DRAG_DROPPED, (DragEvent event) -> {
            DragEventStatusResolver.getInstance().resetStatus();
            int _countFile;
            switch (DragEventStatusResolver.getInstance().getStatus(event, this)) {
                case DragEventStatusResolver.FILES:
                    final DragEventStatusResolver.ListFiles listFiles = (DragEventStatusResolver.ListFiles) DragEventStatusResolver.getInstance().getDraggableObject();
                    if (listFiles != null) {
                        if (listFiles.contentFiles()) {
                            // The drop uploads for the single agent with no folder, then queues
                            // the animation on the FX thread.
                            _countFile = processFile(listFiles, agent, null);
                            event.setDropCompleted(true);
                            Facade.getInstance().execute(() -> animate(_countFile), Observable.THREAD_TYPE.FX_APPLICATION_THREAD);
                        }
                    }
                    break;
                default:
                    event.setDropCompleted(false);
                    break;
            }
            // After a drop the favourites circle is closed and the widget style reset, whatever
            // the drop's outcome.
            if (favorites.size() > 0 && favoriteCircle.isShown()) {
                favoriteCircle.hide();
            }
            deunhanceMain(roundWidget);
            event.consume();
        });

        addDragEventListener(this.getContainer(), DragEvent.DRAG_EXITED, (DragEvent event) -> {
            // Closing the favourites circle is deferred through a scheduled task with a delay
            // argument of 10 under the key "hideFavorite", while the widget style resets at once.
            Facade.getInstance().scheduleDelayableOnFXThread(this.hashCode(), "hideFavorite", () -> {
                if (favorites.size() > 0 && favoriteCircle.isShown()) {
                    favoriteCircle.hide();
                }
            }, 10);
            deunhanceMain(roundWidget);
            DragEventStatusResolver.getInstance().resetStatus();
            event.consume();
        });
    }

    /**
     * Process file.
     *
     * @param listFiles the liste file
     * @param agent the agent to use
     * @param hashMap the hash map to use
     * @return the number of files
     */
    private int processFile(DragEventStatusResolver.ListFiles listFiles, Agent agent, HashMap<String, Object> hashMap) {
        // Each dropped file becomes a FileUploadBundle for the agent. When a map is given, such as
        // the folderId map from a favourite, it is passed to copyToMainDir.
        listFiles.getFiles().forEach((file) -> {
            final FileUploadBundle fileUploadBundle = FileUploadBundle.createFileUploadBundle(file, agent);
            if (hashMap != null) {
                fileUploadBundle.copyToMainDir(hashMap);
            } else {
                fileUploadBundle.copyToMainDir();
            }
        });
        // Returns the size of the dropped list, which animate uses to choose between the
        // single-file and multi-file icon.
        return listFiles.getFiles().size();
    }

    /**
     * unhance.
     *
     * @param roundWigdet the widget node
     */
    private void unhance(Pane roundWigdet) {
        // Adds "unhanced" to the user pane's classes. deunhance removes it by replacing the whole
        // set.
        roundWigdet.getStyleClass().setAll("unhanced", "roundWidget");
    }

    /**
     * unhance favorite.
     *
     * @param roundWigdet the widget node
     */
    private void unhanceFavorite(Pane roundWigdet) {
        // Highlighted form of a favourite folder pane, undone by deunhanceFavorite.
        roundWigdet.getStyleClass().setAll("unhanced", "roundWidgetFavorite");
    }

    /**
     * unhance main.
     *
     * @param roundWigdet the widget node
     */
    private void unhanceMain(Pane roundWigdet) {
        // Highlighted form of the main widget, keeping its background class. deunhanceMain reverts
        // it.
        roundWigdet.getStyleClass().setAll("unhanced", "roundWidget", "backgroundColor");
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public boolean isStatusEmpty() {
        // Always reports a non-empty status to callers of the interface.
        return false;
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public void onWorkflowReceipt(final List<Workflow> workflows) {
        // Every agent's container is cleared and rebuilt from the given list. Each keeps only
        // workflows that are interesting, belong to that agent and have at least one active
        // process.
        for (Map.Entry<Agent, VBox> entry : mainNodeList.entrySet()) {
            final Agent agent = entry.getKey();
            final VBox vboxWorkflow = entry.getValue();
            vboxWorkflow.getChildren().clear();
            vboxWorkflow.setAlignment(Pos.TOP_CENTER);
            List<Workflow> workflowStream = workflows.stream()
                    .filter((Workflow workflow) -> (workflow.isInteresting() && workflow.getAgent().equals(agent) && workflow.getActivesProcess() > 0))
                    .collect(Collectors.toList());
            // The scale stays at 1 up to 5 workflows and then shrinks by 0.045 per workflow. For
            // example, 6 workflows give 1 - 0.27 = 0.73, and 10 give 0.55.
            scale = 1;
            if (workflowStream.size() > 5) {
                scale = (double) 1 - (workflowStream.size() * 0.045);
            }
            vboxWorkflow.setScaleX(scale);
            vboxWorkflow.setScaleY(scale);
            workflowStream.forEach((Workflow workflow) -> {
                final Indicator indicator = new Indicator();
                indicator.setAnimated(false);
                indicator.setTooltip(Util.getInstance().tooltip(workflow.getTooltip()));
                indicator.setStyle("-fx-background-color:" + Util.getInstance().getRandomColorForType("workflow", workflow.getId()));
                try {
                    // The click target is built from the API host plus the workflow id. If the
                    // host cannot be resolved, the error is logged and the indicator is still
                    // added, just without a click handler.
                    final String link = HostApiResolver.getInstance().getHostWithScheme().concat("/index.php?do=workflow_validation_liste&id=" + workflow.getId());
                    indicator.setOnMousePressed((MouseEvent event) -> {
                        try {
                            Util.getInstance().openUrl(link);
                        } catch (URISyntaxException ex) {
                            AppLogger.getInstance().logException(this, ex);
                        }
                    });
                } catch (ApiHostException e) {
                    AppLogger.getInstance().logException(this, e);
                }
                // Vgrow ALWAYS lets the indicators share the box's extra height.
                VBox.setVgrow(indicator, Priority.ALWAYS);
                vboxWorkflow.getChildren().add(indicator);
                // The indicator's value is the workflow's active process count, set after it has
                // been added to the box.
                indicator.setValue(workflow.getActivesProcess());
            });
        }
    }

}
