/*
 * Keeps one shared pair of tray menus, an AWT list and a JavaFX list, and rebuilds them whenever
 * the application instances, the agents or the always-on-top setting change. The constructor
 * creates the fixed items once and wires each to send Facade notifications. The private update
 * method clears both ordered sets and refills them from ApplicationInstanceManager, AgentPeer and
 * Settings. handleNotification runs update or toggles show/hide state, and then always sends
 * ACTION_MENU_ITEM_UPDATED so consumers re-read the sets through the getters.
 */
package com.ralsabex.core;

import com.ralsabex.controllers.views.common.ApiHostSelectionController;
import com.ralsabex.controllers.views.common.AuthController;
import com.ralsabex.controllers.views.common.ProxySelectionController;
import com.ralsabex.interfaces.IEventListener;
import com.ralsabex.interfaces.INotification;
import com.ralsabex.interfaces.IObserver;
import com.ralsabex.models.Agent;
import com.ralsabex.peer.AgentPeer;

import java.awt.MenuItem;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import javafx.scene.control.SeparatorMenuItem;

import org.reactfx.Subscription;

/**
 * This class manager list enable and implement Menu ActionMenuItems.
 *
 */
public class ActionMenuItemsManager implements IObserver, IEventListener {

    /**
     * Eager singleton, so the constructor runs once during class initialization. Both menu sets
     * stay empty until update runs for the first time.
     */
    private static final ActionMenuItemsManager INSTANCE = new ActionMenuItemsManager();
    // AWT
    private final LinkedHashSet<MenuItem> menuItemsAwt = new LinkedHashSet<>();
    // FX
    private final LinkedHashSet<javafx.scene.control.MenuItem> menuItemsFx = new LinkedHashSet<>();
    /**
     * Filled only by setListNotificationInterests and handed out live by
     * getListNotificationInterests, so it stays empty until that method is called.
     */
    private final HashSet<Notify> listNotification = new HashSet<>();
    private final MenuItem showMenuItemAwt;
    private final MenuItem hideMenuItemAwt;
    private final MenuItem exitMenuItemAwt;
    private final MenuItem connectionMenuItemAwt;
    private final MenuItem addAccountCybbleMenuItemAwt;
    private final MenuItem versionItemAwt;
    private final MenuItem alwaysOnTopTrueItemAwt;
    private final MenuItem alwaysOnTopFalseItemAwt;
    private final javafx.scene.control.MenuItem hideMenuItemFx;
    private final javafx.scene.control.MenuItem exitMenuItemFx;
    private final javafx.scene.control.MenuItem connectionMenuItemFx;
    private final javafx.scene.control.MenuItem addAccountCybbleMenuItemFx;
    private final javafx.scene.control.MenuItem versionMenuItemFx;
    private final javafx.scene.control.MenuItem alwaysOnTopTrueItemFx;
    private final javafx.scene.control.MenuItem alwaysOnTopFalseItemFx;
    /**
     * Only stored and returned through the IObserver accessors; nothing in this class reads it.
     */
    private Subscription subscription;
    /**
     * Starts true. Only VISIBILITY_APPLICATION_CHANGED writes it, and update reads it to choose
     * which of show or hide is enabled.
     */
    private boolean applicationVisible = true;

    /**
     * Private so that INSTANCE is the only object. Listeners are bound here once, and every later
     * update reuses these same item objects, so their listeners are never added twice.
     */
    private ActionMenuItemsManager() {
        // Initialize menu items.
        this.showMenuItemAwt = new MenuItem(I18n.getInstance().getString("Afficher"));
        this.hideMenuItemAwt = new MenuItem(I18n.getInstance().getString("Masquer"));
        this.exitMenuItemAwt = new MenuItem(I18n.getInstance().getString("Quitter"));
        this.connectionMenuItemAwt = new MenuItem(I18n.getInstance().getString("Paramètres de connexion"));
        this.addAccountCybbleMenuItemAwt = new MenuItem(I18n.getInstance().getString("Ajouter un compte"));
        // The version text is formatted once here and is not refreshed later.
        this.versionItemAwt = new MenuItem(I18n.getInstance().getString("Version : %s", Settings.getInstance().getVersion()));
        this.alwaysOnTopTrueItemAwt = new MenuItem(I18n.getInstance().getString("Activer : toujours au dessus des autres applications"));
        this.alwaysOnTopFalseItemAwt = new MenuItem(I18n.getInstance().getString("Désactiver : toujours au dessus des autres applications"));

        // Initialize FX menu items and apply font family to them
        this.hideMenuItemFx = new javafx.scene.control.MenuItem(I18n.getInstance().getString("Masquer"));
        this.exitMenuItemFx = new javafx.scene.control.MenuItem(I18n.getInstance().getString("Quitter"));
        this.connectionMenuItemFx = new javafx.scene.control.MenuItem(I18n.getInstance().getString("Paramètres de connexion"));
        this.addAccountCybbleMenuItemFx = new javafx.scene.control.MenuItem(I18n.getInstance().getString("Ajouter un compte"));
        this.versionMenuItemFx = new javafx.scene.control.MenuItem(I18n.getInstance().getString("Version : %s", Settings.getInstance().getVersion()));
        this.alwaysOnTopTrueItemFx = new javafx.scene.control.MenuItem(I18n.getInstance().getString("Activer : toujours au dessus des autres applications"));
        this.alwaysOnTopFalseItemFx = new javafx.scene.control.MenuItem(I18n.getInstance().getString("Désactiver : toujours au dessus des autres applications"));
        // Each fixed FX item gets the "segoe" style class. The agent items built in update add the
        // same class one by one.
        hideMenuItemFx.getStyleClass().add("segoe");
        exitMenuItemFx.getStyleClass().add("segoe");
        connectionMenuItemFx.getStyleClass().add("segoe");
        addAccountCybbleMenuItemFx.getStyleClass().add("segoe");
        versionMenuItemFx.getStyleClass().add("segoe");
        alwaysOnTopTrueItemFx.getStyleClass().add("segoe");
        alwaysOnTopFalseItemFx.getStyleClass().add("segoe");

        /**
         * AWT
         */
        // Show application
        this.showMenuItemAwt.addActionListener(event -> {
            // Active windows
            if (ApplicationInstanceManager.has(ApplicationInstanceManager.TYPE.GED_APPLICATION)
                    || ApplicationInstanceManager.has(ApplicationInstanceManager.TYPE.CYBBLE_APPLICATION)) {
                // A desktop window exists, so it is shown first and then centred, in that order.
                Facade.getInstance().sendNotification(new Notification(Notify.SHOW_APPLICATION));
                Facade.getInstance().sendNotification(new Notification(Notify.MOVE_APPLICATION_CENTER_SCREEN));
            } else {
                // With neither desktop type running, show starts the GED application only when an
                // OUTLOOK_APPLICATION instance exists; otherwise the click does nothing.
                if (ApplicationInstanceManager.has(ApplicationInstanceManager.TYPE.OUTLOOK_APPLICATION)) {
                    // No desktop application running, open it
                    Facade.getInstance().sendNotification(new Notification(Notify.START_GED_APPLICATION_REQUEST));
                }
            }
        });

        // Hide application
        this.hideMenuItemAwt.addActionListener(event -> Facade.getInstance().sendNotification(new Notification(Notify.MINIMIZE_APPLICATION)));

        // The FX menu has no show item; its hide item sends the same MINIMIZE_APPLICATION as the
        // AWT one.
        addActionEventListener(hideMenuItemFx, javafx.event.ActionEvent.ACTION,
                actionEvent -> Facade.getInstance().sendNotification(new Notification(Notify.MINIMIZE_APPLICATION)));

        // Always On Top.
        this.alwaysOnTopFalseItemAwt.addActionListener(event -> {
            // Save user choice
            Settings.getInstance().setBoolean("ALWAYS_ON_TOP", false);
            // The setting is saved before update runs, because update reads ALWAYS_ON_TOP to
            // choose which toggle to list. ACTION_MENU_ITEM_UPDATED comes last so listeners read
            // the rebuilt sets.
            Facade.getInstance().sendNotification(new Notification(Notify.ALWAYS_ON_TOP_CHANGED, false));
            this.update();
            Facade.getInstance().sendNotification(new Notification(Notify.ACTION_MENU_ITEM_UPDATED));
        });
        // Mirror of the disable toggle, with true saved and sent as the notification body.
        this.alwaysOnTopTrueItemAwt.addActionListener(event -> {
            // Save user choice
            Settings.getInstance().setBoolean("ALWAYS_ON_TOP", true);
            Facade.getInstance().sendNotification(new Notification(Notify.ALWAYS_ON_TOP_CHANGED, true));
            this.update();
            Facade.getInstance().sendNotification(new Notification(Notify.ACTION_MENU_ITEM_UPDATED));
        });

        // The FX toggles repeat the AWT steps in the same order: save, notify, rebuild, announce.
        addActionEventListener(alwaysOnTopFalseItemFx, javafx.event.ActionEvent.ACTION, actionEvent -> {
            // Save user choice
            Settings.getInstance().setBoolean("ALWAYS_ON_TOP", false);
            Facade.getInstance().sendNotification(new Notification(Notify.ALWAYS_ON_TOP_CHANGED, false));
            this.update();
            Facade.getInstance().sendNotification(new Notification(Notify.ACTION_MENU_ITEM_UPDATED));
        });
        addActionEventListener(alwaysOnTopTrueItemFx, javafx.event.ActionEvent.ACTION, actionEvent -> {
            // Save user choice
            Settings.getInstance().setBoolean("ALWAYS_ON_TOP", true);
            Facade.getInstance().sendNotification(new Notification(Notify.ALWAYS_ON_TOP_CHANGED, true));
            this.update();
            Facade.getInstance().sendNotification(new Notification(Notify.ACTION_MENU_ITEM_UPDATED));
        });

        // Connect action
        if (ApplicationInstanceManager.getApplicationType().equals(ApplicationInstanceManager.TYPE.CYBBLE_APPLICATION)) {
            // The application type is checked only here at construction, so this binding holds for
            // the object's whole life. Each click builds a new controller for CHANGE_VIEW.
            this.connectionMenuItemAwt.addActionListener(e -> Facade.getInstance().sendNotification(new Notification(Notify.CHANGE_VIEW, new ProxySelectionController())));
            this.addAccountCybbleMenuItemAwt.addActionListener(e -> Facade.getInstance().sendNotification(new Notification(Notify.CHANGE_VIEW, new AuthController())));
        } else {
            // For every other type the add-account item gets no listener, and update lists it only
            // when a CYBBLE_APPLICATION instance exists.
            this.connectionMenuItemAwt.addActionListener(e -> Facade.getInstance().sendNotification(new Notification(Notify.CHANGE_VIEW, new ApiHostSelectionController())));
        }

        // Exit application
        this.exitMenuItemAwt.addActionListener(event -> {
            // Send notification
            // All Applications close
            if (ApplicationInstanceManager.getApplicationType().equals(ApplicationInstanceManager.TYPE.CYBBLE_APPLICATION)) {
                // The exit request depends on this process's own type, not on which instances
                // exist.
                Facade.getInstance().sendNotification(new Notification(Notify.EXIT_CYBBLE_APPLICATION_REQUEST));
            } else {
                Facade.getInstance().sendNotification(new Notification(Notify.EXIT_GED_APPLICATION_REQUEST));
            }
            // Properly halts application if no other processes are running.
            if (ApplicationInstanceManager.size() == 1
                    && !ApplicationInstanceManager.has(ApplicationInstanceManager.TYPE.OUTLOOK_APPLICATION)) {
                // The check runs right after the request is sent. Example: size 1 and no
                // OUTLOOK_APPLICATION instance schedules Facade shutdown 8000 ms later on a new
                // Timer thread. A lone OUTLOOK_APPLICATION instance, or two instances, schedules
                // nothing.
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        AppLogger.getInstance().log(this, "Safe exit");
                        Facade.getInstance().shutdown();
                    }
                }, 8000);
            }
        });

        // Connect action
        if (ApplicationInstanceManager.getApplicationType().equals(ApplicationInstanceManager.TYPE.CYBBLE_APPLICATION)) {
            // FX connection and add-account bindings use the same type check and controllers as
            // the AWT ones.
            addActionEventListener(connectionMenuItemFx, javafx.event.ActionEvent.ACTION,
                    actionEvent -> Facade.getInstance().sendNotification(new Notification(Notify.CHANGE_VIEW, new ProxySelectionController())));
            addActionEventListener(addAccountCybbleMenuItemFx, javafx.event.ActionEvent.ACTION,
                    actionEvent -> Facade.getInstance().sendNotification(new Notification(Notify.CHANGE_VIEW, new AuthController())));
        } else {
            addActionEventListener(connectionMenuItemFx, javafx.event.ActionEvent.ACTION,
                    actionEvent -> Facade.getInstance().sendNotification(new Notification(Notify.CHANGE_VIEW, new ApiHostSelectionController())));
        }

        // Same exit logic as the AWT item, except the shutdown delay here is 10_000 ms instead of
        // 8000 ms.
        addActionEventListener(exitMenuItemFx, javafx.event.ActionEvent.ACTION, actionEvent -> {
            if (ApplicationInstanceManager.getApplicationType().equals(ApplicationInstanceManager.TYPE.CYBBLE_APPLICATION)) {
                // All Applications close
                Facade.getInstance().sendNotification(new Notification(Notify.EXIT_CYBBLE_APPLICATION_REQUEST));
            } else {
                Facade.getInstance().sendNotification(new Notification(Notify.EXIT_GED_APPLICATION_REQUEST));
            }
            // Properly halts application if no other processes are running.
            if (ApplicationInstanceManager.size() == 1
                    && !ApplicationInstanceManager.has(ApplicationInstanceManager.TYPE.OUTLOOK_APPLICATION)) {
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        AppLogger.getInstance().log(this, "Safe exit");
                        Facade.getInstance().shutdown();
                    }
                }, 10_000);
            }
        });
    }

    public static ActionMenuItemsManager getInstance() {
        return INSTANCE;
    }

    @Override
    public Subscription getSubscriptions() {
        return subscription;
    }

    @Override
    public void setSubscription(Subscription subscription) {
        this.subscription = subscription;
    }

    @Override
    public void setSubscriptionsEmpty() {
        subscription = null;
    }

    /**
     * Returns the live set, which update clears and refills in place, so holders should re-read it
     * after ACTION_MENU_ITEM_UPDATED.
     */
    LinkedHashSet<MenuItem> getMenuItemsAwt() {
        return this.menuItemsAwt;
    }

    /**
     * Live FX set with the same clearing behaviour as the AWT one. Insertion order is the menu
     * order.
     */
    public LinkedHashSet<javafx.scene.control.MenuItem> getMenuItemsFx() {
        return this.menuItemsFx;
    }

    /**
     * Update menu items list.
     */
    private void update() {
        // Clear all menu items
        this.menuItemsAwt.clear();
        // Clear all menu items
        this.menuItemsFx.clear();

        // Case : GED or Cybble application
        if (ApplicationInstanceManager.has(ApplicationInstanceManager.TYPE.GED_APPLICATION)
                || ApplicationInstanceManager.has(ApplicationInstanceManager.TYPE.CYBBLE_APPLICATION)) {

            // Managing show and hide menu item
            this.showMenuItemAwt.setEnabled(!this.applicationVisible);
            // update empties both sets and rebuilds them from current state each time. Show and
            // hide are enabled as opposites of applicationVisible, so only one is clickable.
            this.hideMenuItemAwt.setEnabled(this.applicationVisible);
            this.menuItemsAwt.add(this.showMenuItemAwt);
            this.menuItemsAwt.add(this.hideMenuItemAwt);

            // Only the AWT add-account item goes in this block. The FX one is appended later,
            // after the agent items.
            if (ApplicationInstanceManager.has(ApplicationInstanceManager.TYPE.CYBBLE_APPLICATION)) {
                this.menuItemsAwt.add(this.addAccountCybbleMenuItemAwt);
            }

            // Add menu item connection
            this.menuItemsAwt.add(this.connectionMenuItemAwt);
            // Add menu item exit
            this.menuItemsAwt.add(this.exitMenuItemAwt);

            // The FX menu mirrors only hide, connection and exit, with hide disabled while the
            // application is hidden.
            this.hideMenuItemFx.setDisable(!this.applicationVisible);
            this.menuItemsFx.add(this.hideMenuItemFx);
            this.menuItemsFx.add(this.connectionMenuItemFx);
            this.menuItemsFx.add(this.exitMenuItemFx);
        }

        // Configures the menu display if needed
        // The menu must be visible when only Outlook is opened
        if (ApplicationInstanceManager.has(ApplicationInstanceManager.TYPE.OUTLOOK_APPLICATION)
                && ApplicationInstanceManager.size() == 1) {
            // Managing show menu item
            this.menuItemsAwt.add(this.showMenuItemAwt);
        }

        // Agent items are built for every application type except CYBBLE_APPLICATION. A
        // later-appended item is still placed after the agent items.
        if (!ApplicationInstanceManager.getApplicationType().equals(ApplicationInstanceManager.TYPE.CYBBLE_APPLICATION)) {
            // Manage agents
            Set<Agent> listAgents = Collections.newSetFromMap(new ConcurrentHashMap<>());
            // Copies AgentPeer's list into a concurrent set, so the click handlers below act on
            // this snapshot rather than on the peer's later contents.
            listAgents.addAll(AgentPeer.getInstance().getList());
            // The leading separator depends only on the AWT set being non-empty, yet it is added
            // to both sets. When only agents are present, there is no separator at the top.
            if (listAgents.size() > 0 && this.menuItemsAwt.size() > 0) {
                this.menuItemsAwt.add(new MenuItem("-"));
                this.menuItemsFx.add(new SeparatorMenuItem());
            }

            // Bulk pause/resume items appear only with two or more agents, and only when all of
            // them share the same state.
            if (listAgents.size() > 1) {
                // Split agents by activation state.
                Set<Agent> activeAgents = new HashSet<>();
                Set<Agent> inactiveAgents = new HashSet<>();
                for (Agent agent : listAgents) {
                    if (agent.isActive()) {
                        activeAgents.add(agent);
                    } else {
                        inactiveAgents.add(agent);
                    }
                }
                boolean addSeparator = false;
                // Example: three agents that are all active give one pause-all item. Two active
                // and one inactive match neither branch, so there is no bulk item and no trailing
                // separator.
                if (activeAgents.size() > 0 && inactiveAgents.size() == 0) {
                    MenuItem agentPauseAllAwt = new MenuItem(I18n.getInstance().getString("Arrêter la surveillance de tous les comptes"));
                    agentPauseAllAwt.addActionListener(event -> {
                        for (Agent agent : listAgents) {
                            agent.setActive(false);
                            AgentPeer.getInstance().save(agent);
                        }
                    });
                    this.menuItemsAwt.add(agentPauseAllAwt);
                    javafx.scene.control.MenuItem agentPauseAllFx = new javafx.scene.control.MenuItem(I18n.getInstance().getString("Arrêter la surveillance de tous les comptes"));
                    agentPauseAllFx.getStyleClass().add("segoe");
                    addActionEventListener(agentPauseAllFx, javafx.event.ActionEvent.ACTION, actionEvent -> {
                        for (Agent agent : listAgents) {
                            agent.setActive(false);
                            AgentPeer.getInstance().save(agent);
                        }
                    });
                    this.menuItemsFx.add(agentPauseAllFx);
                    addSeparator = true;
                }
                // All inactive gives resume-all. The two conditions exclude each other, so at most
                // one bulk item is added.
                if (inactiveAgents.size() > 0 && activeAgents.size() == 0) {
                    MenuItem agentResumeAllAwt = new MenuItem(I18n.getInstance().getString("Reprendre la surveillance de tous les comptes"));
                    agentResumeAllAwt.addActionListener(e -> {
                        for (Agent agent : listAgents) {
                            agent.setActive(true);
                            AgentPeer.getInstance().save(agent);
                        }
                    });
                    this.menuItemsAwt.add(agentResumeAllAwt);
                    javafx.scene.control.MenuItem agentResumeAllFx = new javafx.scene.control.MenuItem(I18n.getInstance().getString("Reprendre la surveillance de tous les comptes"));
                    agentResumeAllFx.getStyleClass().add("segoe");
                    addActionEventListener(agentResumeAllFx, javafx.event.ActionEvent.ACTION, actionEvent -> {
                        for (Agent agent : listAgents) {
                            agent.setActive(true);
                            AgentPeer.getInstance().save(agent);
                        }
                    });
                    this.menuItemsFx.add(agentResumeAllFx);
                    addSeparator = true;
                }
                // The separator goes between the bulk item and the per-agent items only when a
                // bulk item was added.
                if (addSeparator) {
                    this.menuItemsAwt.add(new MenuItem("-"));
                    this.menuItemsFx.add(new SeparatorMenuItem());
                }
            }

            // One item per agent, listed in the snapshot set's iteration order. Each label is
            // fixed when it is built and only changes when update runs again.
            for (Agent agent : listAgents) {
                String title = "";
                if (agent.isActive()) {
                    title = title.concat(I18n.getInstance().getString("Arrêter la surveillance"));
                } else {
                    title = title.concat(I18n.getInstance().getString("Reprendre la surveillance"));
                }
                // With a single agent the title is the bare action text. With more, it adds client
                // name, profile name and session type, for example "<action> : <client> <name>
                // <session>".
                if (listAgents.size() > 1) {
                    title = title.concat(" : "
                            + agent.getProfile().getClientName()
                            + " " + agent.getProfile().getName()
                            + " " + agent.getProfile().getSessionType().toString());
                }
                final MenuItem agentMenuAwt = new MenuItem(title);
                // Flips the current state at click time rather than the state shown in the label,
                // then saves through the agent itself. The bulk handlers save through AgentPeer
                // instead.
                agentMenuAwt.addActionListener(e -> {
                    agent.setActive(!agent.isActive());
                    agent.save();
                });
                this.menuItemsAwt.add(agentMenuAwt);

                final javafx.scene.control.MenuItem agentMenuFx = new javafx.scene.control.MenuItem(title);
                agentMenuFx.getStyleClass().add("segoe");
                addActionEventListener(agentMenuFx, javafx.event.ActionEvent.ACTION, actionEvent -> {
                    agent.setActive(!agent.isActive());
                    agent.save();
                });
                this.menuItemsFx.add(agentMenuFx);
            }
        }

        // Add cybble account
        if (ApplicationInstanceManager.has(ApplicationInstanceManager.TYPE.CYBBLE_APPLICATION)) {
            // Added after the agent items whenever a CYBBLE_APPLICATION instance exists, whatever
            // this process's own type.
            this.menuItemsFx.add(this.addAccountCybbleMenuItemFx);
        }

        // Always on Top
        if (Settings.getInstance().getBoolean("ALWAYS_ON_TOP", true)) {
            // A missing setting counts as true. Only the opposite toggle is listed: always-on-top
            // true shows the disable item, false shows the enable item.
            this.menuItemsAwt.add(this.alwaysOnTopFalseItemAwt);
            this.menuItemsFx.add(this.alwaysOnTopFalseItemFx);
        } else {
            this.menuItemsAwt.add(this.alwaysOnTopTrueItemAwt);
            this.menuItemsFx.add(this.alwaysOnTopTrueItemFx);
        }

        // Add menu item informations
        this.menuItemsAwt.add(this.versionItemAwt);
        // Version is always the last item of both menus, so even with no instances both sets hold
        // at least the toggle and the version.
        this.menuItemsFx.add(this.versionMenuItemFx);
    }

    @Override
    public void handleNotification(INotification note) {
        // Cases are matched on the Notify name. Any interest not listed below, such as
        // SHOW_APPLICATION, WS_SUCCESS or WS_FAIL, reaches default and does nothing.
        switch (note.getName()) {
            // Visibility state changed
            case VISIBILITY_APPLICATION_CHANGED:
                // The body must be a Boolean. A null body fails with NullPointerException on
                // unboxing, and any other type fails with ClassCastException.
                boolean visible = (Boolean) note.getBody();
                this.applicationVisible = visible;
                // Visibility changes only toggle the enabled state of the existing items, with no
                // rebuild. The stored flag keeps the next update consistent.
                if (visible) {
                    // Managing show and hide menu item
                    this.showMenuItemAwt.setEnabled(false);
                    this.hideMenuItemAwt.setEnabled(true);
                    this.hideMenuItemFx.setDisable(false);
                } else {
                    // Managing show and hide menu item
                    this.hideMenuItemAwt.setEnabled(false);
                    this.showMenuItemAwt.setEnabled(true);
                    this.hideMenuItemFx.setDisable(true);
                }
                // Send notification menu item updated
                Facade.getInstance().sendNotification(new Notification(Notify.ACTION_MENU_ITEM_UPDATED));
                break;
            // Update agents
            case UPDATE_AGENTS:
            // application event states changed
            case START_CYBBLE_APPLICATION:
            // Every instance start or exit and every agent update falls through to a full rebuild
            // followed by ACTION_MENU_ITEM_UPDATED.
            case START_GED_APPLICATION:
            case START_OUTLOOK_APPLICATION:
            case EXIT_OUTLOOK_APPLICATION:
            case EXIT_CYBBLE_APPLICATION:
            case EXIT_GED_APPLICATION:
                // Update actions menu items
                this.update();
                // Send notification menu item updated
                Facade.getInstance().sendNotification(new Notification(Notify.ACTION_MENU_ITEM_UPDATED));
                break;
            // Others
            default:
                // Unhandled names are ignored without announcing a menu change.
                break;
        }
    }

    @Override
    public HashSet<Notify> getListNotificationInterests() {
        return listNotification;
    }

    @Override
    public void setListNotificationInterests() {
        // Adding into a HashSet makes repeated calls harmless: the set keeps these eleven names
        // with no duplicates.
        this.listNotification.addAll(new HashSet<>(Arrays.asList(
                Notify.SHOW_APPLICATION,
                Notify.VISIBILITY_APPLICATION_CHANGED,
                Notify.START_GED_APPLICATION,
                Notify.START_CYBBLE_APPLICATION,
                Notify.START_OUTLOOK_APPLICATION,
                Notify.EXIT_GED_APPLICATION,
                Notify.EXIT_CYBBLE_APPLICATION,
                Notify.EXIT_OUTLOOK_APPLICATION,
                Notify.UPDATE_AGENTS,
                Notify.WS_SUCCESS,
                Notify.WS_FAIL
        )));
    }

}
