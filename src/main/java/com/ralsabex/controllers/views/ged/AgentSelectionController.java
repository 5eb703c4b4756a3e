/*
 * Builds a chooser listing every agent that AgentPeer currently knows, for when more than one
 * account is available. Each agent becomes a clickable card showing its client and profile name,
 * its session type and, where it is registered for them, the Outlook and virtual print icons.
 * Clicking a card sends a CHANGE_VIEW notification carrying a DeposeController for that agent's
 * profile. A separate "add account" label switches to the AuthController view instead.
 */
package com.ralsabex.controllers.views.ged;

import com.ralsabex.controllers.views.abstracts.ViewController;
import com.ralsabex.controllers.views.common.AuthController;
import com.ralsabex.core.Facade;
import com.ralsabex.core.I18n;
import com.ralsabex.core.ImageViewCached;
import com.ralsabex.core.Notification;
import com.ralsabex.core.Notify;
import com.ralsabex.core.Settings;
import com.ralsabex.core.ui.IconFactory;
import com.ralsabex.models.Agent;
import com.ralsabex.peer.AgentPeer;

import java.util.Set;

import javafx.geometry.Pos;
import javafx.scene.Parent;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

import org.controlsfx.glyphfont.FontAwesome;

public class AgentSelectionController extends ViewController {

    /**
     * Looked up once through I18n when the controller is built, and returned as is by getTitle.
     */
    private String title = I18n.getInstance().getString("Sélection Agent");

    public AgentSelectionController() {
        super("defaultLayout.fxml", "agentSelection.fxml");
    }

    @Override
    public String getTitle() {
        return this.title;
    }

    @Override
    public void initialize(Parent parent) {
        super.initialize(parent);
        // The view is made closable with a CHANGE_VIEW_GOTO_MAIN notification, so closing it posts
        // that notification rather than a bare close.
        this.setClosable(new Notification(Notify.CHANGE_VIEW_GOTO_MAIN));
        // Affichage des Agents déjà monitorés
        final Set<Agent> agents = AgentPeer.getInstance().getList();
        // The FXML must hold a VBox with id agentContainer, or this cast fails; cards are appended
        // to it in the set's iteration order.
        final VBox profileContainer = (VBox) getChildByID("agentContainer");
        for (Agent agent : agents) {
            // Client name and profile name are joined by one space, so client "X" with profile "Y"
            // reads "X Y".
            Label name = new Label(agent.getProfile().getClientName() + " " + agent.getProfile().getName());
            name.setGraphic(IconFactory.geticon(FontAwesome.Glyph.USER, 18.0,
                    Settings.getInstance().getString("SECONDARY_COLOR_PICTO", "#A9A9A9")));
            name.getStyleClass().addAll("textColor", "segoe");
            Label sessionType = new Label(agent.getProfile().getSessionType().toString());
            sessionType.getStyleClass().addAll("textColor", "segoe");
            final VBox vbox = new VBox(0.0);
            // When the agent is registered for either plugin, the name sits in a horizontal row
            // that can carry icons; otherwise the card is just the name over the session type.
            if (AgentPeer.getInstance().isRegisterAsOutlookAgent(agent) || AgentPeer.getInstance().isRegisterAsVirtualPrintAgent(agent)) {
                HBox pluginRegistrationContainer = new HBox(2.0);
                pluginRegistrationContainer.setAlignment(Pos.CENTER_LEFT);
                // The name label is placed inside the row here instead of directly in the card,
                // since a JavaFX node can have only one parent.
                pluginRegistrationContainer.getChildren().setAll(name);
                final Region region = new Region();
                // The spacer takes all free width, which pushes the plugin icons to the right edge
                // of the row.
                HBox.setHgrow(region, Priority.ALWAYS);
                pluginRegistrationContainer.getChildren().add(region);
                // Each registration is tested on its own, so an agent registered for both plugins
                // shows both icons, Outlook first.
                if (AgentPeer.getInstance().isRegisterAsOutlookAgent(agent)) {
                    pluginRegistrationContainer.getChildren().add(new ImageViewCached("graphics/MicrosoftOutlook.png"));
                }
                if (AgentPeer.getInstance().isRegisterAsVirtualPrintAgent(agent)) {
                    pluginRegistrationContainer.getChildren().add(IconFactory.geticon(FontAwesome.Glyph.PRINT, 24.0,
                            Settings.getInstance().getString("PRIMARY_COLOR_PICTO", "#FFFFFF")));
                }
                vbox.getChildren().addAll(pluginRegistrationContainer, sessionType);
            } else {
                vbox.getChildren().addAll(name, sessionType);
            }
            vbox.setFocusTraversable(false);
            vbox.getStyleClass().addAll("menu-item", "hover", "backgroundColorUnhanced");
            vbox.setFillWidth(true);
            // The lambda captures this iteration's agent, so each card opens the deposit view for
            // its own profile.
            this.addMouseEventListener(vbox, javafx.scene.input.MouseEvent.MOUSE_CLICKED,
                    event -> {
                        DeposeController deposeController = new DeposeController(agent.getProfile());
                        Facade.getInstance().sendNotification(new Notification(Notify.CHANGE_VIEW, deposeController));
                    });
            profileContainer.getChildren().add(vbox);
        }

        Label newButton = (Label) getChildByID("newButton");
        newButton.setText(I18n.getInstance().getString("Ajouter un compte"));
        newButton.setGraphic(IconFactory.geticon(FontAwesome.Glyph.USER_PLUS, 20.0,
                Settings.getInstance().getString("PRIMARY_COLOR_PICTO", "#FFFFFF")));
        // Adding an account goes through the AuthController view, whatever agents are already
        // listed.
        this.addMouseEventListener(newButton, javafx.scene.input.MouseEvent.MOUSE_CLICKED,
                event -> Facade.getInstance().sendNotification(new Notification(Notify.CHANGE_VIEW, new AuthController())));
    }

    @Override
    public void setListNotificationInterests() {
        super.setBaseListNotificationInterests();
    }

}
