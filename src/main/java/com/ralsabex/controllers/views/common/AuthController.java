/*
 * Login view: it validates the entered credentials, posts them through the AUTH web-service route,
 * and on success moves on to the next view. handleNotification builds a User only from WS_SUCCESS
 * responses whose route is the very Route object stored by the last submit. With an active profile
 * it saves that profile and opens MainController or DeposeController according to the application
 * type; with no active profile it hands the user to ProfileSelectionController. WS_FAIL shows the
 * exception message in the notification area. The email check, tooltip, account and recovery links
 * and close label depend on whether the type is CYBBLE_APPLICATION.
 */
package com.ralsabex.controllers.views.common;

import com.ralsabex.controllers.views.abstracts.ViewController;
import com.ralsabex.controllers.views.cybble.MainController;
import com.ralsabex.controllers.views.ged.DeposeController;
import com.ralsabex.core.AppLogger;
import com.ralsabex.core.ApplicationInstanceManager;
import com.ralsabex.core.Facade;
import com.ralsabex.core.I18n;
import com.ralsabex.core.Notification;
import com.ralsabex.core.Notify;
import com.ralsabex.core.Settings;
import com.ralsabex.core.Util;
import com.ralsabex.core.exception.RoutingException;
import com.ralsabex.core.exception.WebServiceException;
import com.ralsabex.core.uinotification.UINotification;
import com.ralsabex.core.uinotification.UINotificationLevel;
import com.ralsabex.core.webservice.WebServiceFactory;
import com.ralsabex.core.webservice.abstracts.Route;
import com.ralsabex.core.webservice.common.Routing;
import com.ralsabex.core.webservice.common.WebServiceResponse;
import com.ralsabex.interfaces.INotification;
import com.ralsabex.models.Profile;
import com.ralsabex.models.User;

import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import javafx.event.ActionEvent;
import javafx.geometry.Point2D;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;

import org.controlsfx.control.textfield.CustomPasswordField;
import org.controlsfx.control.textfield.CustomTextField;
import org.reactfx.Change;

/**
 * <p>
 * This class describes a authentication view by application
 * <p>
 *
 */
public class AuthController extends ViewController {
    /**
     * Trimmed login and password of the last submit; they are copied onto the User built from a
     * successful response.
     */
    private String login;
    private String password;
    private String title = I18n.getInstance()
                               .getString("Identification");

    /**
     * <p>
     * the opening WebService route for authentication
     * </p>
     */
    private Route authWSRoute;

    /**
     * <p>
     * Authenticated user by WebService
     * </p>
     */
    private User user    = new User();

    public AuthController() {
        super("defaultLayout.fxml", "authView.fxml");
    }

    public String getTitle() {
        return this.title;
    }

    /*
     * {@inheritdoc}
     */

    @Override public void handleNotification(INotification note) {
        super.handleNotification(note);
        WebServiceException webServiceException;
        switch (note.getName()) {
            case WS_SUCCESS:
                WebServiceResponse webServiceResponse = (WebServiceResponse) note.getBody();
                // if is contextual auth route
                if (webServiceResponse.getWebService()
                                      .getRoute() == authWSRoute) {
                    // A fresh User replaces the previous one, so no data from an earlier response
                    // remains; it is filled from the response JSON before the credentials are set
                    // on it.
                    user = new User();
                    user.update(webServiceResponse.getJsonParser());
                    user.setLogin(this.login);
                    user.setPassword(this.password);

                    // An active profile leads straight to the main view; without one the user must
                    // choose a profile first.
                    if (null != user.getProfileActive()) {
                        Profile            profile = user.getProfileActive();
                        ViewController     mainViewController;
                        try {
                            // The profile is saved before the next controller is created. Any
                            // Throwable from saving or from the constructors is shown in the
                            // notification area and logged, and the login form stays displayed.
                            profile.save();

                            // CYBBLE_APPLICATION opens MainController; every other type opens
                            // DeposeController.
                            if (ApplicationInstanceManager.getApplicationType()
                                                          .equals(ApplicationInstanceManager.TYPE.CYBBLE_APPLICATION)) {
                                mainViewController = new MainController(profile);
                            } else {
                                mainViewController = new DeposeController(profile);
                            }

                            Facade.getInstance()
                                  .sendNotification(new Notification(Notify.CHANGE_VIEW, mainViewController));
                        } catch (Throwable w) {
                            Facade.getInstance()
                                  .sendNotification(new Notification(Notify.UI_NOTIFICATION, new UINotification(UINotificationLevel.ERROR, "error", w.getMessage(), (Pane) getChildByID("notificationArea"))));
                            AppLogger.getInstance().logThrowable(this, w);
                        }
                    } else {
                        // The user is passed as bundle, which ProfileSelectionController needs in
                        // initialize.
                        final ProfileSelectionController profileSelectionController = new ProfileSelectionController();
                        profileSelectionController.setBundle(user);
                        Facade.getInstance()
                              .sendNotification(new Notification(Notify.CHANGE_VIEW, profileSelectionController));
                    }
                }
                break;
            // Unlike WS_SUCCESS, failures are not filtered by route, so any WS_FAIL delivered to
            // this view shows its message.
            case WS_FAIL:
                webServiceException = (WebServiceException) note.getBody();
                Facade.getInstance()
                      .sendNotification(new Notification(Notify.UI_NOTIFICATION, new UINotification(UINotificationLevel.ERROR, "error", webServiceException.getMessage(), (Pane) getChildByID("notificationArea"))));
                break;
        }
    }

    /*
    * {@inheritdoc}
    */

    @SuppressWarnings("unchecked")
    @Override public void initialize(Parent container) {
        super.initialize(container);
        setContextMenu();
        final CustomTextField authLogin = getChildByID("authLogin");
        if(ApplicationInstanceManager.getApplicationType().equals(ApplicationInstanceManager.TYPE.CYBBLE_APPLICATION)) {
            authLogin.setPromptText(I18n.getInstance().getString("Email"));
            authLogin.setTooltip(Util.getInstance().tooltip("Email renseigné lors de l'inscription"));
            // For CYBBLE_APPLICATION the login tooltip is shown once after a delay of 2 and hidden
            // after a further delay of 4, both tasks keyed by this controller's hashCode and a
            // task name. Errors while showing it are swallowed so the tooltip cannot break the
            // form.
            Facade.getInstance().scheduleDelayableOnFXThread(this.hashCode(), "TOOL_TIP_IDENTIFIANT_SHOW", () -> {
                try {
                    // The tooltip is placed at an offset of 205 by 135 from the field's screen
                    // position.
                    Point2D point2D = Util.getInstance().getScreenCoordinate(authLogin, 205, 135);
                    authLogin.getTooltip().show(authLogin, point2D.getX(), point2D.getY());
                    Facade.getInstance().scheduleDelayableOnFXThread(this.hashCode(), "TOOL_TIP_IDENTIFIANT_HIDE", () -> authLogin.getTooltip().hide(), 4);
                } catch (Throwable w) {
                    // pass
                }
            },2);
        } else {
            authLogin.setPromptText(I18n.getInstance().getString("identifiant"));
        }

        final CustomPasswordField authPassword = getChildByID("authPassword");
        authPassword.setPromptText(I18n.getInstance().getString("Mot de passe"));

        // Focusing a field clears the error style left by a failed validation.
        addPropertyEventListener(authLogin.focusedProperty(), (Change<Boolean> change) -> {
            if (change.getNewValue()) {
                authLogin.getStyleClass().remove("errorField");
            }
        });

        addPropertyEventListener(authPassword.focusedProperty(), (Change<Boolean> change) -> {
            if (change.getNewValue()) {
                authPassword.getStyleClass().remove("errorField");
            }
        });

        setupClearLoginField(authLogin);
        setupClearPasswordField(authPassword);

        // CYBBLE_APPLICATION hides the close label, while other types make the view closable back
        // to the main view.
        if(ApplicationInstanceManager.getApplicationType().equals(ApplicationInstanceManager.TYPE.CYBBLE_APPLICATION)) {
            Label viewClose = getChildByID("viewClose");
            viewClose.setVisible(false);
        } else {
            setClosable(new Notification(Notify.CHANGE_VIEW_GOTO_MAIN));
        }

        Label identification = getChildByID("identification");
        identification.setText(I18n.getInstance().getString("Identification"));

        final Button authSubmit = getChildByID("authSubmit");
        authSubmit.setText(I18n.getInstance()
                               .getString("Connexion"));
        // Being the default button, it lets Enter submit the form.
        authSubmit.setDefaultButton(true);

        // Checks run in order: empty login, email format for CYBBLE_APPLICATION, then empty
        // password, stopping at the first failure. Only the email failure posts a message; the
        // others just mark the field.
        addActionEventListener(authSubmit, ActionEvent.ACTION, (ActionEvent actionEvent) -> {
            // Both values are trimmed, and the trimmed values are what is sent and later set on
            // the User.
            login = authLogin.getText().trim();
            password = authPassword.getText().trim();

            if (login.length() == 0) {
                authLogin.getStyleClass().add("errorField");
                return;
            } else {
                authLogin.getStyleClass().remove("errorField");
            }

            if(ApplicationInstanceManager.getApplicationType().equals(ApplicationInstanceManager.TYPE.CYBBLE_APPLICATION)) {
                if(!Util.getInstance().isValidEmailAddress(login)) {
                    authLogin.getStyleClass().add("errorField");
                    Facade.getInstance().sendNotification(new Notification(Notify.UI_NOTIFICATION, new UINotification(UINotificationLevel.ERROR, "error", I18n.getInstance().getString("Requis : l'email renseigné lors de l'inscription"), (Pane) getChildByID("notificationArea"))));
                    return;
                } else {
                    authLogin.getStyleClass().remove("errorField");
                }
            }

            if (password.length() == 0) {
                authPassword.getStyleClass().add("errorField");
                return;
            } else {
                authPassword.getStyleClass().remove("errorField");
            }

            HashMap<String, Object> params = new HashMap<>();
            params.put("login", login);
            params.put("password", password);

            try {
                // The route is built from the current user and the two parameters, then kept in
                // authWSRoute so handleNotification can recognise its response.
                authWSRoute = Routing.getRoute("AUTH", user, params);
                WebServiceFactory.getInstance().getWebService(this, authWSRoute).send("post", "SYNC");
            } catch (RoutingException e) {
                // If the route cannot be built, the error is logged and the view is replaced by a
                // new AuthController, which clears the form.
                AppLogger.getInstance().logException(this, e);
                Facade.getInstance()
                      .sendNotification(new Notification(Notify.CHANGE_VIEW, new AuthController()));
            }
        });

        final Hyperlink accountCreateButton = getChildByID("createAccount");
        final Hyperlink forgetPassword = getChildByID("forgetPassword");
        if(ApplicationInstanceManager.getApplicationType().equals(ApplicationInstanceManager.TYPE.CYBBLE_APPLICATION)) {
            accountCreateButton.setText(I18n.getInstance()
                                            .getString("Créer un compte"));
            // For CYBBLE_APPLICATION, the links open pages under the CYBBLE_AUTH_APPLICATION_HOST
            // setting, registration here and password recovery below; a URISyntaxException is only
            // logged.
            addMouseEventListener(accountCreateButton, MouseEvent.MOUSE_CLICKED, event -> {
                try {
                    String url = Settings.getInstance().getString("CYBBLE_AUTH_APPLICATION_HOST", "").concat("#/registration/company");
                    Util.getInstance().openUrl(url);
                } catch (URISyntaxException e) {
                    AppLogger.getInstance().logException(this, e);
                }
            });

            forgetPassword.setText(I18n.getInstance().getString("Mot de passe oublié"));
            addMouseEventListener(forgetPassword, MouseEvent.MOUSE_CLICKED, event -> {
                try {
                    String url = Settings.getInstance().getString("CYBBLE_AUTH_APPLICATION_HOST", "").concat("#/request-recovery-password");
                    Util.getInstance().openUrl(url);
                } catch (URISyntaxException e) {
                    AppLogger.getInstance().logException(this, e);
                }
            });
        } else {
            // setManaged(false) as well as hiding takes the links out of layout, so they leave no
            // gap.
            forgetPassword.setVisible(false);
            forgetPassword.setManaged(false);
            accountCreateButton.setVisible(false);
            accountCreateButton.setManaged(false);
        }
    }

    /*
     * {@inheritdoc}
     */

    @Override public void setListNotificationInterests() {
        // Base interests plus WS_SUCCESS and WS_FAIL, the two names handleNotification acts on.
        super.setBaseListNotificationInterests();
        super.getListNotificationInterests().addAll(new HashSet<Notify>(Arrays.asList(Notify.WS_SUCCESS, Notify.WS_FAIL)));
    }
}
