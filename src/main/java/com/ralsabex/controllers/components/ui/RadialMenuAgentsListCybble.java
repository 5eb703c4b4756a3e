/*
 * Shows a user's agents as a circular menu inside a StackPane and reacts to application
 * notifications to restyle it. With exactly one agent, the selected-agent cybble is shown
 * directly; otherwise the active agent's cybble sits at the centre of a BaseRadialMenu and each
 * agent gets a slice. Slices, indicators and tooltips are kept in maps keyed by agent, which the
 * shared click handler and handleNotification use to find the slice to restyle or update. Pressing
 * a slice makes its agent active and asks for the main view, and a right-click menu offers to
 * disconnect the agent. Drag, visibility and counter notifications change slice opacity, tooltip
 * text and indicator values.
 */
package com.ralsabex.controllers.components.ui;

import com.ralsabex.controllers.views.abstracts.ViewController;
import com.ralsabex.core.Facade;
import com.ralsabex.core.I18n;
import com.ralsabex.core.Notification;
import com.ralsabex.core.Notify;
import com.ralsabex.core.Util;
import com.ralsabex.core.nodejs.NodeJSCounters;
import com.ralsabex.core.ui.BaseRadialMenu;
import com.ralsabex.core.ui.Indicator;
import com.ralsabex.core.ui.RadialMenuAgentSelectedCybble;
import com.ralsabex.core.ui.ViewTooltip;
import com.ralsabex.interfaces.IGarbageAllowable;
import com.ralsabex.interfaces.INotification;
import com.ralsabex.interfaces.IObserver;
import com.ralsabex.models.Agent;
import com.ralsabex.peer.AgentPeer;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;

import javafx.event.ActionEvent;
import javafx.geometry.Pos;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.input.ContextMenuEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Path;
import javafx.scene.text.Text;

import jfxtras.labs.scene.control.radialmenu.RadialMenuItem;

public class RadialMenuAgentsListCybble extends StackPane implements IObserver, IGarbageAllowable {

    protected final HashSet<Notify> listNotification = new HashSet<>();
    private final Set<Agent> agents;
    private final ViewController viewController;
    /**
     * Set in both layouts and purged and unregistered in unregister.
     */
    private RadialMenuAgentSelectedCybble radialMenuAgentSelectedCybbleMain;
    /**
     * Stays null in the single-agent layout, which makes the visibility-change handler do nothing
     * there.
     */
    private BaseRadialMenu externalRadialMenu = null;
    /**
     * Filled while building slices; the click handler searches it to map an event source back to
     * its agent.
     */
    private HashMap<Agent, RadialMenuItem> radialMenuItemHashMap = new HashMap<>();
    private HashMap<Agent, Indicator> indicatorHashMap = new HashMap<>();
    /**
     * Only stored and read back through isGarbaged.
     */
    private boolean isGarbaged = false;

    public RadialMenuAgentsListCybble(Set<Agent> agents, ViewController viewController) {
        this.agents = agents;
        this.viewController = viewController;

        register();
        onInitialized();
    }

    @Override
    public void setGarbaged() {
        isGarbaged = true;
    }

    @Override
    public boolean isGarbaged() {
        return isGarbaged;
    }

    private void onInitialized() {
        // Clears the children and the slice map so a build starts from an empty pane.
        getChildren().clear();
        radialMenuItemHashMap.clear();

        setAlignment(Pos.CENTER);
        setMinHeight(250);
        setMinWidth(250);

        // One handler shared by every slice: it compares the event source by identity against each
        // slice, and on a primary-button match activates that agent and requests the main view.
        // Any other press is consumed too, so it never reaches parent nodes.
        Consumer<MouseEvent> handler = eventHandler -> {
            if (eventHandler.getButton().equals(MouseButton.PRIMARY)) {

                for (Agent agent : radialMenuItemHashMap.keySet()) {
                    if (radialMenuItemHashMap.get(agent) == eventHandler.getSource()) {
                        AgentPeer.getInstance().setCybbleAgentActive(agent);
                        Facade.getInstance().sendNotification(new Notification(Notify.CHANGE_VIEW_GOTO_MAIN));
                        eventHandler.consume();
                        return;
                    }
                }
            }
            eventHandler.consume();
        };

        if (agents.size() != 1) {

            /* Filtre sur les agents */
            /* On est supposer n'avoir qu'un seul agent actif */
            /* Look for the active agent */
            boolean foundAgentActive = false;
            // Stops at the first active agent; its cybble becomes the centre of the outer menu.
            for (Agent agent : agents) {
                if (!AgentPeer.getInstance().isCybbleAgentActive(agent)) {
                    continue;
                }
                radialMenuAgentSelectedCybbleMain = new RadialMenuAgentSelectedCybble(this, viewController, agent);
                externalRadialMenu = new BaseRadialMenu(Color.web("#f1f1f1"), Color.web("#3c3c3c"), radialMenuAgentSelectedCybbleMain.get());

                // Widens the ring for more than five agents, for example 8 agents give diff 3,
                // inner radius +15 and outer radius +42.
                if (agents.size() > 5) {
                    int diff = agents.size() - 5;
                    externalRadialMenu.setInnerRadius(externalRadialMenu.getInnerRadius() + diff * 5);
                    externalRadialMenu.setRadius(externalRadialMenu.getRadius() + diff * 14);
                }

                getChildren().add(externalRadialMenu);

                foundAgentActive = true;
                break;
            }
            // With no active agent, the first agent from the set's iterator is activated and the
            // main view is requested before any slice is built, so this pane stays with no
            // children.
            if (!foundAgentActive) {
                /* If not found, take first in list */
                AgentPeer.getInstance().setCybbleAgentActive(agents.iterator().next());
                Facade.getInstance().sendNotification(new Notification(Notify.CHANGE_VIEW_GOTO_MAIN));
                return;
            }

            /* Agents list */
            double menuSize = 360 / agents.size();
            for (Agent agent : agents) {
                Color color;
                // White text marks the active agent and grey marks the others; the same colour is
                // reused for all three labels of the slice.
                if (AgentPeer.getInstance().isCybbleAgentActive(agent)) {
                    color = Color.web("#FFFFFF");
                } else {
                    color = Color.web("#888888");
                }
                Text label = new Text();
                label.setTranslateX(1);
                label.setFill(color);
                label.setText(Util.getInstance().truncate(agent.getCompany().getName(), 0, 1).toUpperCase());

                if (agent.getProfile().getSessionType().equals("ADM")) {
                    label.getStyleClass().addAll("segoe", "itemSubTitle");
                } else {
                    label.getStyleClass().addAll("segoe", "itemSubTitle");
                }
                /* Add Vbox agent infos */
                VBox vBox = new VBox(0.0);
                vBox.setAlignment(Pos.TOP_CENTER);
                /*top*/
                HBox hBox = new HBox(0.0);
                hBox.setAlignment(Pos.BASELINE_LEFT);
                hBox.getChildren().add(label);
                /* Add session session Type */
                Label sessionTypeLabel = new Label(Util.getInstance()
                        .truncate(agent.getProfile().getSessionType().toString(), 0, 3)
                        .toLowerCase());
                // Shown to the right of the session-type text; kept in indicatorHashMap so counter
                // notifications can set its value later.
                Indicator indicator = new Indicator("resopostSmallCounter");
                sessionTypeLabel.getStyleClass().setAll("segoe", "itemTextSmallSmallest", "italic");
                sessionTypeLabel.setTextFill(color);
                sessionTypeLabel.setGraphic(indicator);
                sessionTypeLabel.setContentDisplay(ContentDisplay.RIGHT);
                hBox.getChildren().add(sessionTypeLabel);
                vBox.getChildren().add(hBox);
                /* down */
                Label cityLabel = new Label();
                cityLabel.getStyleClass().setAll("segoe", "itemTextSmallSmallest");
                cityLabel.setTextFill(color);
                // Capitalised city built from two truncate calls, with "..." appended only when
                // the city has more than 7 characters.
                cityLabel.setText(Util.getInstance().truncate(agent.getCompany().getCity(), 0, 1).toUpperCase()
                        + Util.getInstance().truncate(agent.getCompany().getCity(), 1, 7).toLowerCase()
                        + (agent.getCompany().getCity().length() > 7 ? "..." : ""));
                cityLabel.setMouseTransparent(true);
                vBox.getChildren().add(cityLabel);
                // The profile string is the item's text, and the VBox with company, session type
                // and city is its graphic.
                RadialMenuItem radialMenuItem = new RadialMenuItem(
                        menuSize,
                        agent.getProfile().toString(),
                        vBox);

                /* Menu contextuel */
                viewController.addContextEventListener(radialMenuItem, ContextMenuEvent.CONTEXT_MENU_REQUESTED, event -> {
                    // A new context menu is built on each request, so its label always reflects
                    // the agent's current profile.
                    ContextMenu contextMenu = new ContextMenu();

                    /* Se déconnecter de l'agent */
                    MenuItem disconnectMenu = new MenuItem(I18n.getInstance().getString("Se déconnecter du compte %s", agent.getProfile().toString()));
                    contextMenu.getItems().add(disconnectMenu);

                    viewController.addActionEventListener(disconnectMenu, ActionEvent.ACTION, event1 -> {
                        // Deletes the agent and then asks for the main view, where the remaining
                        // agents are presumably shown again.
                        agent.delete();
                        Facade.getInstance().sendNotification(new Notification(Notify.CHANGE_VIEW_GOTO_MAIN));
                        event1.consume();
                    });

                    contextMenu.show(radialMenuItem, event.getScreenX(), event.getScreenY());
                    event.consume();
                });

                viewController.addMouseEventListener(radialMenuItem, MouseEvent.MOUSE_PRESSED, handler);

                // The tooltip is attached to the slice here, but its text is only filled when a
                // counters notification arrives for this agent.
                ViewTooltip viewTooltip = ViewTooltip.getInstance(radialMenuItem);

                viewController.addMouseEventListener(radialMenuItem, MouseEvent.MOUSE_ENTERED_TARGET, event -> {
                    viewTooltip.show(event);
                    event.consume();
                });
                viewController.addMouseEventListener(radialMenuItem, MouseEvent.MOUSE_EXITED, event -> {
                    viewTooltip.hide();
                    event.consume();
                });

                // Both maps use the same agent key, which lets the counter handler update the
                // tooltip and indicator together.
                radialMenuItemHashMap.put(agent, radialMenuItem);
                indicatorHashMap.put(agent, indicator);

                externalRadialMenu.addMenuItem(radialMenuItem);
            }

            // The menu is shown before the lookup below, which searches each slice's node tree for
            // its Path.
            externalRadialMenu.showRadialMenu();

            for (Agent agent : radialMenuItemHashMap.keySet()) {
                if (AgentPeer.getInstance().isCybbleAgentActive(agent)) {
                    // The active slice's Path is swapped for a copy built from the same elements,
                    // inserted at index 0 so it stays beneath the slice's graphic, then filled
                    // blue with a white stroke.
                    Path path = (Path) radialMenuItemHashMap.get(agent).lookup("Path");
                    Path replacePath = new Path(path.getElements());

                    radialMenuItemHashMap.get(agent).getChildren().remove(path);
                    radialMenuItemHashMap.get(agent).getChildren().add(0, replacePath);

                    replacePath.setFill(Color.web("#2c55a2"));
                    replacePath.setStroke(Color.web("#FFFFFF"));
                } else {
                    // 0.9 is the resting opacity for inactive slices, restored by the drag-exited
                    // and menu-hidden notifications.
                    radialMenuItemHashMap.get(agent).setOpacity(0.9);
                }
            }

        } else {

            /* Un seul agent on affiche donc directement le cybble radialMenuAgentsListCybble */
            Agent selectedAgent = agents.iterator().next();
            if (selectedAgent != null) {
                radialMenuAgentSelectedCybbleMain = new RadialMenuAgentSelectedCybble(this, viewController, selectedAgent);
                // 125 is half the 250 minimum width and height set above, placing the cybble at
                // the pane's centre.
                radialMenuAgentSelectedCybbleMain.get().setTranslateX(125);
                radialMenuAgentSelectedCybbleMain.get().setTranslateY(125);
                getChildren().add(radialMenuAgentSelectedCybbleMain.get());
            }
        }
    }

    @Override
    public void handleNotification(INotification note) {

        switch (note.getName()) {
            case COMPANY_RESOLVED:
                /* Retour à la vue principale */
                Facade.getInstance().sendNotification(new Notification(Notify.CHANGE_VIEW_GOTO_MAIN));
                break;
            // During a drag only the active slice stays visible, and inactive slices drop to
            // opacity 0.
            case CYBBLE_CIRCULAR_MENU_ON_DRAG_ENTERED:
                if (radialMenuItemHashMap != null) {
                    for (Agent agent : radialMenuItemHashMap.keySet()) {
                        if (AgentPeer.getInstance().isCybbleAgentActive(agent)) {
                            radialMenuItemHashMap.get(agent).setOpacity(1);
                        } else {
                            radialMenuItemHashMap.get(agent).setOpacity(0);
                        }
                    }
                }
                break;
            // Upload processing and drag exit both restore the resting opacities: 1 for the active
            // slice and 0.9 for the others.
            case UPLOAD_FILES_PROCESSING:
            case CYBBLE_CIRCULAR_MENU_ON_DRAG_EXITED:
                if (radialMenuItemHashMap != null) {
                    for (Agent agent : radialMenuItemHashMap.keySet()) {
                        if (AgentPeer.getInstance().isCybbleAgentActive(agent)) {
                            radialMenuItemHashMap.get(agent).setOpacity(1);
                        } else {
                            radialMenuItemHashMap.get(agent).setOpacity(0.9);
                        }
                    }
                }
                break;
            case CYBBLE_CIRCULAR_MENU_VISIBILITY_CHANGED:
                if (externalRadialMenu != null) {

                    // The body is cast to Boolean: true hides every slice, false restores the
                    // resting opacities.
                    if ((Boolean) note.getBody()) {
                        /* Menu visible, masque les éléments des agents */
                        radialMenuItemHashMap.values().forEach(radialMenuItem -> {
                            radialMenuItem.setOpacity(0);
                        });
                    } else {
                        /* Menu invisible*/
                        for (Agent agent : radialMenuItemHashMap.keySet()) {
                            if (AgentPeer.getInstance().isCybbleAgentActive(agent)) {
                                radialMenuItemHashMap.get(agent).setOpacity(1);
                            } else {
                                radialMenuItemHashMap.get(agent).setOpacity(0.9);
                            }
                        }
                    }
                }
                break;
            case DOWNLOAD_NOTEPAPER_COMPLETE:
                // The pane is hidden while the main-view request is sent and shown again right
                // after.
                setVisible(false);
                Facade.getInstance().sendNotification(new Notification(Notify.CHANGE_VIEW_GOTO_MAIN));
                setVisible(true);
                break;
            case NODE_NOTIFICATION_RECEIVED:

                switch (note.getType()) {

                    case NODE_NOTIFICATION_COUNTERS:
                        NodeJSCounters nodeJSCounters = (NodeJSCounters) note.getBody();
                        if (radialMenuItemHashMap != null) {
                            for (Agent agent : radialMenuItemHashMap.keySet()) {
                                if (nodeJSCounters.isForAgent(agent)) {

                                    /* Compte le maximun de caractères */
                                    int maxLine = Math.max(
                                            agent.getProfile().getSessionType().toString().concat(" ").concat(agent.getProfile().getClientName()).length(),
                                            agent.getProfile().getName().length());

                                    StringBuilder separator = new StringBuilder();
                                    for (int i = 0; i < maxLine; i++) {
                                        separator.append("-");
                                    }

                                    // Tooltip lines: session type with client name, profile name,
                                    // dash separator, then the counters message.
                                    ViewTooltip.getInstance(radialMenuItemHashMap.get(agent)).setText(
                                            agent.getProfile().getSessionType().toString().concat(" ").concat(agent.getProfile().getClientName()).concat("\n")
                                            .concat(agent.getProfile().getName()).concat("\n")
                                            .concat(separator.toString()).concat("\n")
                                            .concat(nodeJSCounters.getMessage()));

                                    // Only agents for which isForAgent is true get their indicator
                                    // set, and the value is the counters' sum.
                                    indicatorHashMap.get(agent).setValue(nodeJSCounters.getSum());
                                }
                            }
                        }
                        break;
                }
        }
    }

    @Override
    public void unregister() {
        // Purges and unregisters the centre cybble first, then removes this observer from the
        // facade.
        if (radialMenuAgentSelectedCybbleMain != null) {
            radialMenuAgentSelectedCybbleMain.purge();
            radialMenuAgentSelectedCybbleMain.unregister();
        }
        Facade.getInstance().delObservateur(this);
    }

    @Override
    public HashSet<Notify> getListNotificationInterests() {
        return listNotification;
    }

    @Override
    public void setListNotificationInterests() {
        // UPLOAD_FILES_PROCESSING appears twice, and the set keeps only one entry.
        listNotification.addAll(new HashSet<>(Arrays.asList(
                Notify.INVALIDE_TOKEN,
                Notify.UPLOAD_FILES_PROCESSING,
                Notify.NODE_NOTIFICATION_RECEIVED,
                Notify.CYBBLE_CIRCULAR_MENU_VISIBILITY_CHANGED,
                Notify.CYBBLE_CIRCULAR_MENU_ON_DRAG_ENTERED,
                Notify.CYBBLE_CIRCULAR_MENU_ON_DRAG_EXITED,
                Notify.COMPANY_RESOLVED,
                Notify.UPLOAD_FILES_PROCESSING,
                Notify.DOWNLOAD_NOTEPAPER_COMPLETE
        )));
    }

}
