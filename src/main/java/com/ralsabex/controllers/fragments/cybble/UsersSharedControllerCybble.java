/*
 * Lists the agent's collaborators in a titled pane and makes each one a drop target for sharing a
 * dragged document with that person. initialize sends an asynchronous GET on the users-list route.
 * When that request succeeds, handleNotification parses the JSON into users and hands them to
 * onListUsersSuccess on the FX thread, which builds one row per qualifying profile. Dropping a
 * document on a row sends an asynchronous PATCH. Responses are told apart by comparing their route
 * reference with the two stored route fields: the PATCH response triggers folder-cache
 * invalidation and analytics, and the list response drives the USER_SHARED_EXIST or
 * USER_SHARED_EMPTY notifications.
 */
package com.ralsabex.controllers.fragments.cybble;

import com.ralsabex.controllers.fragments.abstracts.SharedControllerCybble;
import com.ralsabex.controllers.views.abstracts.ViewController;
import com.ralsabex.core.AppLogger;
import com.ralsabex.core.DragEventStatusResolver;
import com.ralsabex.core.Facade;
import com.ralsabex.core.I18n;
import com.ralsabex.core.Notification;
import com.ralsabex.core.Notify;
import com.ralsabex.core.Observable;
import com.ralsabex.core.Util;
import com.ralsabex.core.analytics.AnalyticsTracker;
import com.ralsabex.core.exception.RoutingException;
import com.ralsabex.core.exception.WebServiceException;
import com.ralsabex.core.ui.IconFactory;
import com.ralsabex.core.webservice.WebServiceFactory;
import com.ralsabex.core.webservice.abstracts.Route;
import com.ralsabex.core.webservice.common.Routing;
import com.ralsabex.core.webservice.common.WebServiceResponse;
import com.ralsabex.interfaces.IDragEventInterceptor;
import com.ralsabex.interfaces.IFoldersControllerIn;
import com.ralsabex.interfaces.IFoldersControllerOut;
import com.ralsabex.interfaces.INotification;
import com.ralsabex.models.Agent;
import com.ralsabex.models.Profile;
import com.ralsabex.models.User;
import com.ralsabex.models.tree.common.Document;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.TreeSet;

import javafx.animation.ScaleTransition;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Label;
import javafx.scene.control.TitledPane;
import javafx.scene.input.DragEvent;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.util.Duration;

import org.controlsfx.glyphfont.FontAwesome;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own drag interceptor: each drag handler passes this controller to
 * DragEventStatusResolver.getStatus.
 */
public class UsersSharedControllerCybble extends SharedControllerCybble
        implements IDragEventInterceptor {

    /**
     * Agent : the given agent object.
     */
    private final Agent agent;
    /**
     * Route of the users-list request, kept so that WS_SUCCESS and WS_FAIL can recognise that
     * request's response by reference equality.
     */
    private Route getSharedList;
    private VBox usersSharedContainer;
    /**
     * Route of the most recent share PATCH; it is null until the first drop and is replaced on
     * every drop, so only the latest one is matched in handleNotification.
     */
    private Route routeShared = null;

    /**
     * Constructor
     *
     * @param viewController the said parent-controller.
     * @param container      the parent container injected into this view
     *                       for its controller to manage it.
     * @param agent          the agent passed by the caller
     */
    public UsersSharedControllerCybble(
            ViewController viewController,
            Parent container,
            Agent agent
    ) {
        // The parent constructor receives the FXML name; the stored agent supplies both route
        // building and the own-profile exclusion in onListUsersSuccess.
        super(viewController, container, "usersShared.fxml");
        this.agent = agent;
    }

    @Override
    public void initialize() {
        // Parent initialization runs before the container's children are looked up or the title is
        // set.
        super.initialize();
        ((TitledPane) container).setText(I18n.getInstance().getString("Mes collaborateurs"));
        try {
            usersSharedContainer = (VBox) getChildByID("usersSharedContainer");
            // If the route cannot be built, the RoutingException is logged and no request goes
            // out, so neither USER_SHARED_EXIST nor USER_SHARED_EMPTY is ever sent.
            getSharedList = Routing.getRoute("USERS_LIST", agent);
            WebServiceFactory.getInstance()
                    .getWebService(this, getSharedList)
                    .send("get", "ASYNC");
        } catch (RoutingException e) {
            AppLogger.getInstance().logException(this, e);
        }
    }

    private void onListUsersSuccess(TreeSet<com.ralsabex.models.User> usersShared) {
        // Configures the inherited scaleTransition (800 ms, down to 40% scale, one cycle) before
        // any row exists that could be dropped on.
        scaleTransition = new ScaleTransition(Duration.millis(800));
        scaleTransition.setToX(0.4);
        scaleTransition.setToY(0.4);
        scaleTransition.setCycleCount(1);
        scaleTransition.setAutoReverse(true);
        // This becomes true as soon as one row is added, and it decides which of the two
        // notifications is sent at the end.
        boolean userSharedExist = false;

        // Rows are created per profile, not per user, so a user with two qualifying profiles gets
        // two rows.
        for (com.ralsabex.models.User userShare : usersShared) {
            for (Profile profileShare : userShare.getProfiles()) {
                // Skips the agent's own profile and any profile whose session type is not "USR".
                if (
                        !profileShare.equals(agent.getProfile())
                        && profileShare.getSessionType().equals("USR")
                ) {
                    userSharedExist = true;
                    HBox hbox = new HBox();
                    hbox.setPadding(new Insets(12));
                    hbox.setSpacing(8);
                    // Rows start in the non-highlighted style, the same state DRAG_EXITED
                    // restores.
                    deunhance(hbox);
                    Label name = new Label();
                    name.setGraphic(IconFactory.geticon(
                            FontAwesome.Glyph.USER,
                            (double) 35,
                            "#3C3C3C"
                    ));
                    name.setStyle("-fx-content-display: top");
                    name.getGraphic().setTranslateY(21);
                    name.setTranslateY(-12);
                    String firstLetters = "";
                    // Splits on single spaces only, so runs of spaces yield empty parts that still
                    // count toward the two-part limit.
                    String[] splitname = profileShare.getName().split(" ");
                    int countLetter = 0;

                    // Initials from the first two words of the name
                    for (String part : splitname) {
                        // The limit allows two parts: for "Jean Paul Martin", "Jean" raises the
                        // count to 1 and adds J, "Paul" raises it to 2 and adds P, and "Martin"
                        // hits the break, giving "JP"; a one-word name such as "Alice" gives "A".
                        if (countLetter > 1) {
                            break;
                        }
                        countLetter++;
                        firstLetters = firstLetters.concat(Util.getInstance()
                                .truncate(part, 0, 1)
                                .toUpperCase());
                    }
                    name.setText(firstLetters);
                    name.getStyleClass().addAll("segoe", "folderLetterUserShared");
                    // The initials label and the full-name label each get a tooltip with the full
                    // profile name.
                    Label labelForFolder = getLabelForFolder(profileShare.getName());

                    name.setTooltip(Util.getInstance().tooltip(profileShare.getName()));
                    labelForFolder.setTooltip(Util.getInstance().tooltip(profileShare.getName()));
                    addDragEventListener(
                            hbox,
                            DragEvent.DRAG_ENTERED,
                            event -> {
                                // Clears any status left from an earlier gesture before asking the
                                // resolver to classify the new drag.
                                DragEventStatusResolver.getInstance()
                                        .resetStatus();
                                switch (DragEventStatusResolver.getInstance()
                                        .getStatus(
                                                event,
                                                this
                                        )) {
                                    case DragEventStatusResolver.DOCUMENT:
                                        // Only a dragged document highlights the row; any other
                                        // drag leaves it unchanged.
                                        unhanceMain(hbox);
                                        break;

                                    default:
                                        break;
                                }
                                event.consume();
                            }
                    );
                    addDragEventListener(
                            hbox,
                            DragEvent.DRAG_OVER,
                            event -> {
                                switch (DragEventStatusResolver.getInstance()
                                        .getStatus(
                                                event,
                                                this
                                        )) {
                                    case DragEventStatusResolver.DOCUMENT:
                                        // Accepting COPY here is what lets JavaFX deliver
                                        // DRAG_DROPPED to this row; drags of other kinds are never
                                        // accepted, so they cannot be dropped here.
                                        event.acceptTransferModes(TransferMode.COPY);
                                        break;

                                    default:
                                        break;
                                }
                                event.consume();
                            }
                    );
                    addDragEventListener(
                            hbox,
                            DragEvent.DRAG_DROPPED,
                            event -> {
                                switch (DragEventStatusResolver.getInstance()
                                        .getStatus(
                                                event,
                                                this
                                        )) {
                                    case DragEventStatusResolver.DOCUMENT:
                                        // The resolver holds the object being dragged; the cast
                                        // assumes a DOCUMENT status implies a Document payload.
                                        Document document = (Document) DragEventStatusResolver.getInstance()
                                                .getDraggableObject();
                                        if (document != null) {
                                            // The document id and the id of the user who owns this
                                            // row become parameters of the share route;
                                            // profileShare is captured per row, so each row shares
                                            // with its own user.
                                            HashMap<String, Object> params = new HashMap<>();
                                            params.put(
                                                    "documentId",
                                                    document.getId()
                                            );
                                            params.put(
                                                    "userId",
                                                    profileShare.getUserId()
                                            );
                                            try {
                                                // The drop overwrites routeShared so the later
                                                // WS_SUCCESS for this PATCH can be matched.
                                                routeShared = Routing.getRoute(
                                                        "CYBBLE_PATCH_FILE_TO_USER",
                                                        agent,
                                                        params
                                                );
                                                WebServiceFactory.getInstance()
                                                        .getWebService(this, routeShared)
                                                        .send(
                                                                "patch",
                                                                "ASYNC"
                                                        );
                                                // The animation on the initials label runs on the FX
                                                // application thread, since it touches the scene
                                                // graph.
                                                Facade.getInstance()
                                                        .execute(
                                                                () -> animate(name),
                                                                Observable.THREAD_TYPE.FX_APPLICATION_THREAD
                                                        );
                                                // The drop is reported complete once the request has
                                                // been sent, before the server answers; the server's
                                                // outcome only arrives later through
                                                // handleNotification.
                                                event.setDropCompleted(true);
                                            } catch (RoutingException e) {
                                                AppLogger.getInstance().logException(
                                                        this,
                                                        e
                                                );
                                                event.setDropCompleted(false);
                                            }
                                        } else {
                                            // A null payload marks the drop as failed, and no
                                            // request is sent.
                                            event.setDropCompleted(false);
                                        }
                                        break;

                                    // For a status other than DOCUMENT, setDropCompleted is never
                                    // called.
                                    default:
                                        break;
                                }
                                event.consume();
                            }
                    );
                    addDragEventListener(
                            hbox,
                            DragEvent.DRAG_EXITED,
                            event -> {
                                // Leaving the row resets the resolver status and removes the
                                // highlight, whether or not a drop happened.
                                DragEventStatusResolver.getInstance()
                                        .resetStatus();
                                deunhance(hbox);
                                event.consume();
                            }
                    );
                    hbox.getChildren()
                            .addAll(
                                    name,
                                    labelForFolder
                            );
                    // Rows are appended in TreeSet iteration order, then in each user's profile
                    // order.
                    usersSharedContainer.getChildren().add(hbox);
                }
            }
        }

        // Exactly one of the two notifications is sent per call: EXIST if at least one row was
        // built, otherwise EMPTY.
        if (userSharedExist) {
            Facade.getInstance()
                    .sendNotification(new Notification(Notify.USER_SHARED_EXIST));
        } else {
            Facade.getInstance().sendNotification(new Notification(Notify.USER_SHARED_EMPTY));

        }
    }

    @Override
    public void handleNotification(INotification note) {
        // The parent handles the note first, then this controller acts on the web-service results
        // for its own two routes.
        super.handleNotification(note);
        switch (note.getName()) {
            case WS_SUCCESS:
                WebServiceResponse webServiceResponse = (WebServiceResponse) note.getBody();
                // Reference equality identifies the users-list response among every WS_SUCCESS
                // this controller receives.
                if (webServiceResponse.getWebService().getRoute() == getSharedList) {
                    try {
                        JSONArray data = webServiceResponse.getJSONObject()
                                .getJSONArray("data");
                        // A TreeSet without a comparator orders users by their natural ordering
                        // and keeps only one of any two that compare equal; User must be
                        // Comparable, or add throws ClassCastException.
                        TreeSet<com.ralsabex.models.User> users = new TreeSet<>();
                        for (int i = 0; i < data.length(); i++) {
                            // An element that is not a parseable object is logged and skipped; the
                            // remaining elements are still processed.
                            try {
                                JSONObject userJson = data.getJSONObject(i);
                                com.ralsabex.models.User user = new User();
                                user.setProfiles(userJson);
                                users.add(user);
                            } catch (JSONException e) {
                                AppLogger.getInstance().logException(
                                        this,
                                        e
                                );
                            }
                        }
                        // One user or fewer counts as empty: a single-element list sends
                        // USER_SHARED_EMPTY without building any row, while two or more are
                        // rendered.
                        if (users.size() > 1) {
                            Facade.getInstance()
                                    .execute(
                                            () -> onListUsersSuccess(users),
                                            Observable.THREAD_TYPE.FX_APPLICATION_THREAD
                                    );
                        } else {
                            Facade.getInstance()
                                    .sendNotification(new Notification(Notify.USER_SHARED_EMPTY));
                        }
                    } catch (JSONException e) {
                        AppLogger.getInstance().logException(this, e);
                        Facade.getInstance().sendNotification(new Notification(Notify.USER_SHARED_EMPTY));
                    }
                }
                // This is checked separately from the list route, so a share response is handled
                // even in the same note pass.
                if (webServiceResponse.getWebService().getRoute() == routeShared) {
                    // After a successful share, the outgoing and incoming folder controllers are
                    // each told to invalidate their caches and reload; each notification is
                    // addressed by interface class.
                    Facade.getInstance()
                            .sendNotification(
                                    new Notification(Notify.FOLDER_INVALIDE_CACHE_AND_UPDATE),
                                    IFoldersControllerOut.class
                            );
                    Facade.getInstance()
                            .sendNotification(
                                    new Notification(Notify.FOLDER_INVALIDE_CACHE_AND_UPDATE),
                                    IFoldersControllerIn.class
                            );
                    // Records the share as an analytics event.
                    Facade.getInstance()
                            .sendNotification(new Notification(
                                    Notify.ANALYTICS_TRACKING,
                                    new AnalyticsTracker(
                                            "DOCUMENT_SHARED",
                                            "AnalyticsTracker.DOCUMENT_SHARED"
                                    )
                            ));
                }
                break;
            case WS_FAIL:
                WebServiceException webServiceException = (WebServiceException) note.getBody();
                // Only a failed list request is reported, as an empty list; a failed share PATCH
                // gets no handling here beyond the parent's.
                if (webServiceException.getWebService().getRoute() == getSharedList) {
                    Facade.getInstance().sendNotification(new Notification(Notify.USER_SHARED_EMPTY));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void setListNotificationInterests() {
        // Starts from the base interests and adds the two web-service outcomes that the switch in
        // handleNotification acts on; wrapping them in a HashSet drops duplicates before adding.
        super.setBaseListNotificationInterests();
        super.getListNotificationInterests().addAll(new HashSet<Notify>(Arrays.asList(
                Notify.WS_SUCCESS,
                Notify.WS_FAIL
        )));
    }

    @Override
    public boolean isStatusEmpty() {
        // Returns false unconditionally; no state in this controller is consulted.
        return false;
    }
}
