/*
 * Lists each profile of a user as a clickable entry and, on a click, posts an authentication
 * request for that profile, then reacts to the web-service outcome. It can be built from a user,
 * which authenticates with login and password, or from an agent, which authenticates with the
 * profile alone. The route kept in authWSRoute ties a click to its later WS_SUCCESS notification.
 * On success the user is updated from the response, the active profile is saved and the view
 * switches to the main screen.
 */
package com.ralsabex.controllers.fragments.common;

import com.ralsabex.controllers.fragments.abstracts.FragmentController;
import com.ralsabex.controllers.views.abstracts.ViewController;
import com.ralsabex.controllers.views.common.AuthController;
import com.ralsabex.controllers.views.cybble.MainController;
import com.ralsabex.controllers.views.ged.DeposeController;
import com.ralsabex.core.AppLogger;
import com.ralsabex.core.ApplicationInstanceManager;
import com.ralsabex.core.Facade;
import com.ralsabex.core.I18n;
import com.ralsabex.core.Notification;
import com.ralsabex.core.Notify;
import com.ralsabex.core.Settings;
import com.ralsabex.core.exception.RoutingException;
import com.ralsabex.core.exception.WebServiceException;
import com.ralsabex.core.ui.IconFactory;
import com.ralsabex.core.uinotification.UINotification;
import com.ralsabex.core.uinotification.UINotificationLevel;
import com.ralsabex.core.webservice.WebServiceFactory;
import com.ralsabex.core.webservice.abstracts.Route;
import com.ralsabex.core.webservice.common.Routing;
import com.ralsabex.core.webservice.common.WebServiceResponse;
import com.ralsabex.interfaces.INotification;
import com.ralsabex.models.Agent;
import com.ralsabex.models.Profile;
import com.ralsabex.models.User;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.TreeSet;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.VBox;

import org.controlsfx.glyphfont.FontAwesome;

public class ProfileSelectionController extends FragmentController {

    private User user;

    /**
     * Set only by the agent constructor and null otherwise; the click handler's second branch
     * depends on that.
     */
    private Agent agent;

    /**
     * Route of the latest authentication request. A later click replaces it, so a success for an
     * earlier click no longer matches.
     */
    private Route authWSRoute;

    public ProfileSelectionController(ViewController viewController, Parent container, User user) {
        super(viewController, container, "profileSelection.fxml");
        this.user = user;
    }

    public ProfileSelectionController(ViewController viewController, Parent container, Agent agent) {
        super(viewController, container, "profileSelection.fxml");
        this.agent = agent;
        // The user comes from the agent so that initialize can list its profiles and a success
        // response can update it.
        this.user = agent.getUser();
    }

    @Override
    public void initialize() {
        super.initialize();

        // Entries follow the TreeSet's ordering; an empty set leaves the container with no
        // entries.
        TreeSet<Profile> profiles = this.user.getProfiles();

        // The cast requires the fragment's container to be a VBox, otherwise it throws
        // ClassCastException.
        VBox profileContainer = (VBox) getContainer();

        for (Profile profile : profiles) {


            Label name = new Label(profile.getClientName() + " " + profile.getName());
            // The icon colour comes from settings and falls back to the given default when the key
            // is absent.
            name.setGraphic(IconFactory.geticon(FontAwesome.Glyph.USER, 18.0, Settings.getInstance().getString("SECONDARY_COLOR_PICTO", "#A9A9A9")));
            name.getStyleClass().addAll("textColor", "segoe");

            Label sessionType = new Label(profile.getSessionType().toString());
            sessionType.getStyleClass().addAll("textColor", "segoe");

            VBox vbox = new VBox(0);
            vbox.getChildren().addAll(name, sessionType);
            vbox.getStyleClass().addAll("menu-item", "hover", "backgroundColorUnhanced");
            vbox.setPrefWidth(profileContainer.getMaxWidth());

            // Each handler captures its own loop profile, so a click sends that profile's clientId
            // and session type.
            addMouseEventListener(vbox, MouseEvent.MOUSE_CLICKED, mouseEvent -> {

                // Credentials take priority: with a complete login and password the agent is never
                // used, even when one was given. With neither, a click does nothing.
                if(this.user != null && this.user.getLogin() != null && this.user.getPassword() != null) {
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("login", this.user.getLogin());
                    params.put("password", this.user.getPassword());
                    params.put("clientId", profile.getClientId());
                    params.put("status", profile.getSessionType().getType());

                    try {
                        // The route is stored before sending so that the response notification can
                        // be matched against it.
                        authWSRoute = Routing.getRoute("AUTH", this.user, params);
                        WebServiceFactory.getInstance().getWebService(this, authWSRoute)
                                .send("post", "SYNC");
                    } catch (RoutingException e) {
                        AppLogger.getInstance().logException(this, e);
                        // When no route can be built, the application returns to the
                        // authentication view.
                        Facade.getInstance().sendNotification(new Notification(Notify.CHANGE_VIEW, new AuthController()));
                    }
                } else if(this.agent != null) {
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("clientId", profile.getClientId());
                    params.put("status", profile.getSessionType().getType());

                    try {
                        // The agent route carries no credentials, only the client and status of
                        // the chosen profile.
                        authWSRoute = Routing.getRoute("AUTH_WITH_PROFILE", this.agent, params);
                        WebServiceFactory.getInstance().getWebService(this, authWSRoute)
                                .send("post", "SYNC");
                    } catch (RoutingException e) {
                        AppLogger.getInstance().logException(this, e);
                        Facade.getInstance().sendNotification(new Notification(Notify.CHANGE_VIEW, new AuthController()));
                    }
                }
            });

            profileContainer.getChildren().add(vbox);
        }
    }

    @Override
    public void handleNotification(INotification note) {
        super.handleNotification(note);
        switch (note.getName()) {
            case WS_SUCCESS:
                WebServiceResponse webServiceResponse = (WebServiceResponse) note.getBody();
                // Compared by identity, so a success for a route from another fragment or an
                // earlier click is ignored.
                if(webServiceResponse.getWebService().getRoute() == authWSRoute) {
                    this.user.update(webServiceResponse.getJsonParser());

                    // If the update leaves no active profile, nothing else happens and the
                    // selection list stays shown.
                    if(this.user.getProfileActive() != null) {

                        Profile profile = this.user.getProfileActive();

                        try {

                            profile.save();

                            ViewController mainViewController;
                            // The application type decides the main view: MainController for the
                            // Cybble type, DeposeController for any other.
                            if(ApplicationInstanceManager.getApplicationType().equals(ApplicationInstanceManager.TYPE.CYBBLE_APPLICATION)) {
                                mainViewController = new MainController(profile);
                            } else {
                                mainViewController = new DeposeController(profile);
                            }

                            Facade.getInstance().sendNotification(new Notification(Notify.CHANGE_VIEW, mainViewController));
                        } catch (Throwable e) {
                            Facade.getInstance().sendNotification(new Notification(Notify.UI_NOTIFICATION, new UINotification(UINotificationLevel.ERROR, "error", e.getMessage())));
                            AppLogger.getInstance().logThrowable(this, e);
                        }
                    }
                }

                break;
            case WS_FAIL:
                // Unlike success, a failure is handled whatever its route; the exception message
                // is used as the translation key for the dialog text.
                WebServiceException webServiceException = (WebServiceException) note.getBody();
                Facade.getInstance().sendNotification(new Notification(Notify.UI_DIALOG_NOTIFICATION,
                        new UINotification(UINotificationLevel.ERROR, I18n.getInstance().getString("Erreur"), I18n.getInstance().getString(webServiceException.getMessage()))));
                break;
        }
    }

    @Override
    public void setListNotificationInterests() {
        // Starts from the base interests, then adds the two web-service results that
        // handleNotification switches on.
        super.setBaseListNotificationInterests();

        super.getListNotificationInterests().addAll(
                new HashSet<Notify>(Arrays.asList(
                        Notify.WS_SUCCESS,
                        Notify.WS_FAIL
                ))
        );
    }
}
