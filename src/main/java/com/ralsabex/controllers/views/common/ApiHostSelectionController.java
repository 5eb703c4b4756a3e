/*
 * Lets the user enter the API host address, applies it, and follows the network check that
 * results. initialize records the host resolved at load time in onloadHost and fills the field. It
 * also wires the submit button, which updates HostApiResolver, registers the network observer,
 * sends NETWORK_RESET and fires NETWORK_CHECK on a new thread. The controller subscribes to
 * NETWORK_ENABLE and NETWORK_DISABLE. On enable, handleNotification compares the resolver's
 * current host with onloadHost to choose between a restart prompt and a return to the main view;
 * on disable it shows an error in the notification area.
 */
package com.ralsabex.controllers.views.common;

import com.ralsabex.controllers.views.abstracts.ViewController;
import com.ralsabex.core.AppLogger;
import com.ralsabex.core.Facade;
import com.ralsabex.core.I18n;
import com.ralsabex.core.Notification;
import com.ralsabex.core.Notify;
import com.ralsabex.core.Observable;
import com.ralsabex.core.Settings;
import com.ralsabex.core.exception.ApiHostException;
import com.ralsabex.core.network.NetWorkObserver;
import com.ralsabex.core.ui.AlertPromptDialog;
import com.ralsabex.core.ui.IconFactory;
import com.ralsabex.core.uinotification.UINotification;
import com.ralsabex.core.uinotification.UINotificationLevel;
import com.ralsabex.core.webservice.ged.HostApiResolver;
import com.ralsabex.interfaces.INotification;

import java.util.Arrays;
import java.util.HashSet;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;

import org.controlsfx.control.textfield.CustomTextField;
import org.controlsfx.glyphfont.FontAwesome;

public class ApiHostSelectionController extends ViewController {
    /**
     * Returned by both getHeight and getInitialHeight, so both report the same 280.
     */
    private final double WINDOW_HEIGHT = 280;
    private final String title = I18n.getInstance()
                                     .getString("Paramètres");
    /**
     * Trimmed text of the last submitted input, set just before it is passed to
     * HostApiResolver.update.
     */
    private       String host;
    /**
     * Host the resolver held when the view was initialized, or an empty string if it could not be
     * resolved; on NETWORK_ENABLE it is compared with the current host to tell whether the host
     * changed.
     */
    private       String onloadHost;
    /**
     * Pane where every UI notification of this view is shown; it is looked up in initialize and is
     * null until then.
     */
    private HBox notificationArea;

    public ApiHostSelectionController() {
        super("defaultLayout.fxml", "ApiHostSelection.fxml");
    }

    /*
     * {@inheritDoc}
     */

    @Override public String getTitle() {
        return title;
    }

    /*
     * {@inheritDoc}
     */

    @Override public void handleNotification(INotification note) {
        // The base handler runs first, then only the two network names added in
        // setListNotificationInterests are acted on here; any other name falls through the switch.
        super.handleNotification(note);
        switch (note.getName()) {
            case NETWORK_ENABLE:
                try {
                    // A host different from the one at load time makes the user confirm a restart;
                    // an unchanged host, such as the same address resubmitted, simply goes back to
                    // the main view.
                    if (! HostApiResolver.getInstance()
                                         .getHostWithScheme()
                                         .equals(onloadHost)) {
                        // The confirm dialog is a UI call, so it is scheduled on the FX
                        // application thread rather than run on whichever thread delivered the
                        // notification.
                        Facade.getInstance()
                              .execute(() -> {
                                           // Any non-zero result of confirm sends
                                           // RESTART_APPLICATION; zero keeps the running instance
                                           // and returns to the main view.
                                           if (AlertPromptDialog.confirm(I18n.getInstance()
                                                                             .getString("Redémarrage"), I18n.getInstance()
                                                                                                            .getString(
                                                                                                                    "Vous devez redémarrer l'agent")) != 0) {                                               Facade.getInstance()
                                                                                                                                                                                                               .sendNotification(new Notification(Notify.RESTART_APPLICATION));                                           } else {
                                               Facade.getInstance()
                                                     .sendNotification(new Notification(Notify.CHANGE_VIEW_GOTO_MAIN));
                                           }
                                       }
                                      , Observable.THREAD_TYPE.FX_APPLICATION_THREAD);
                    } else {                   Facade.getInstance()
                                                     .sendNotification(new Notification(Notify.CHANGE_VIEW_GOTO_MAIN));
                    }
                } catch (ApiHostException e) {
                    // If the current host cannot be resolved, the error is only logged and the
                    // view stays as it is.
                    AppLogger.getInstance()
                             .logException(this, e);
                }
                break;

            case NETWORK_DISABLE:
                // Shown at ERROR level in this view's notification area, prefixed with the name
                // returned by Settings.getGedName.
                Facade.getInstance()
                      .sendNotification(new Notification(Notify.UI_NOTIFICATION, new UINotification(UINotificationLevel.ERROR, "error", Settings.getInstance()
                                                                                                                            .getGedName() + " : " + "Vérifiez votre connexion", notificationArea)));
                break;
        }
    }

    @Override public Double getHeight() {
        return WINDOW_HEIGHT;
    }

    @Override public Double getInitialHeight() {
        return WINDOW_HEIGHT;
    }

    /*
     * {@inheritDoc}
     */

    @Override public void initialize(Parent parent) {
        super.initialize(parent);

        // notificationArea is fetched first so that every later handler posting a UI notification
        // has a target.
        notificationArea = getChildByID("notificationArea");
        setMaxWidth(notificationArea);
        // One-shot flag: it starts true and is cleared on the first focus change of the host
        // field.
        SimpleBooleanProperty property = new SimpleBooleanProperty(true);

        CustomTextField hostInput = getChildByID("host");
        hostInput.setPromptText("https://xxx.xxx.xxx.xxx");

        // set host text
        try {
            // The field shows the current host, and the same value is kept as onloadHost. If the
            // resolver throws, the field keeps its prompt text and onloadHost becomes empty, so a
            // later non-empty resolved host counts as changed.
            hostInput.setText(HostApiResolver.getInstance()
                                             .getHostWithScheme());
            onloadHost = HostApiResolver.getInstance()
                                        .getHostWithScheme();
        } catch (ApiHostException e) {
            onloadHost = "";
        }

        hostInput.focusedProperty()
                 .addListener((observable, oldValue, newValue) -> {
                     // On the first focus change only, focus moves to the container, which keeps
                     // the host field from holding focus when the view first appears; later
                     // changes skip this.
                     if (property.get()) {
                         property.set(false);
                         container.requestFocus();
                     }

                     // Gaining focus clears the error style set by an empty submit.
                     if (newValue) {
                         hostInput.getStyleClass()
                                  .remove("errorField");
                     }
                 });

        // The icon colour comes from the SECONDARY_COLOR_PICTO setting, with the given fallback
        // when it is not set.
        setGraphicLeft(hostInput, IconFactory.geticon(FontAwesome.Glyph.SERVER, 18D, Settings.getInstance()
                                                                                             .getString("SECONDARY_COLOR_PICTO", "#A9A9A9")));
        Label setting = getChildByID("setting");
        setting.setText(I18n.getInstance()
                            .getString("IP locale du Titan\nAdresse de la GED"));
        final Button settingSubmit = getChildByID("settingSubmit");
        settingSubmit.requestFocus();
        settingSubmit.setText(I18n.getInstance()
                                  .getString("Valider"));
        // Being the default button, it lets Enter in the form trigger the submit handler.
        settingSubmit.setDefaultButton(true);

        settingSubmit.setOnAction(new EventHandler<ActionEvent>() {
            @Override public void handle(ActionEvent event) {
                // Whitespace-only input counts as empty: the field gets errorField and nothing is
                // sent.
                if (hostInput.getText()
                             .trim()
                             .length() == 0) {
                    hostInput.getStyleClass()
                             .add("errorField");
                    return;
                } else {
                    hostInput.getStyleClass()
                             .remove("errorField");
                }

                host = hostInput.getText()
                                .trim();

                // The steps run in order, and an ApiHostException thrown anywhere in this block
                // skips the remaining ones, so the network check is started only after the
                // resolver update, registration and reset have all passed.
                try {
                    AppLogger.getInstance()
                             .log(this, "input text " + host);
                    HostApiResolver.getInstance()
                                   .update(host);
                    NetWorkObserver.getInstance()
                                   .register();
                    Facade.getInstance()
                          .sendNotification(new Notification(Notify.NETWORK_RESET));

                    // A WARNING notice tells the user the connection settings are being tested
                    // while the check runs.
                    Facade.getInstance()
                          .sendNotification(new Notification(Notify.UI_NOTIFICATION, new UINotification(UINotificationLevel.WARNING, "error", Settings.getInstance()
                                                                                                                                  .getGedName() + " : " + "Test de vos paramètres de connexion", notificationArea)));

                    // NETWORK_CHECK is sent from a new thread with this controller as body, so the
                    // FX thread does not wait for the check.
                    Facade.getInstance()
                          .execute(() -> Facade.getInstance()
                                               .sendNotification(new Notification(Notify.NETWORK_CHECK, ApiHostSelectionController.this))
                                  , Observable.THREAD_TYPE.NEW_THREAD);
                } catch (ApiHostException e) {
                    // The failure is logged and shown as an ERROR notice in this view.
                    AppLogger.getInstance()
                             .logException(this, e);
                    Facade.getInstance()
                          .sendNotification(new Notification(Notify.UI_NOTIFICATION, new UINotification(UINotificationLevel.ERROR, "error", Settings.getInstance()
                                                                                                                                .getGedName() + " : " + "Vérifiez vos paramètres de connexion",
                                  notificationArea)));
                }
            }
        });

        final Hyperlink proxyParameter = getChildByID("proxyParameter");
        proxyParameter.setText(I18n.getInstance()
                                   .getString("Paramètres Proxy"));

        // Clicking the link replaces this view with a new ProxySelectionController.
        addMouseEventListener(proxyParameter, MouseEvent.MOUSE_CLICKED, event -> Facade.getInstance()
                                                                                       .sendNotification(new Notification(Notify.CHANGE_VIEW, new ProxySelectionController())));
    }

    /*
     * {@inheritDoc}
     */

    @Override public void setListNotificationInterests() {
        // Base interests plus NETWORK_ENABLE and NETWORK_DISABLE, the only names
        // handleNotification acts on beyond its base class.
        super.setBaseListNotificationInterests();
        super.getListNotificationInterests()
             .addAll(new HashSet<>(Arrays.asList(Notify.NETWORK_ENABLE, Notify.NETWORK_DISABLE)));
    }
}
