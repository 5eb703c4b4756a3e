/*
 * Drives the GED home screen: the locale switcher, the quick deposit and configure labels, and the
 * shortcuts to the drag and drop widget. What it offers depends on how many agents AgentPeer
 * lists. With none, the widget shortcuts and the tip are hidden and configure leads to
 * authentication. With one, configure opens the deposit view for that agent; with several, it
 * opens AgentSelectionController. A tip label that slides in is shown on each visit while a
 * counter kept in Settings stays below a threshold. addSyncInfos fills in last sync and backup
 * times from one agent's configuration.
 */
package com.ralsabex.controllers.views.ged;

import com.ralsabex.Main;
import com.ralsabex.controllers.views.abstracts.ViewController;
import com.ralsabex.controllers.views.common.AuthController;
import com.ralsabex.core.Facade;
import com.ralsabex.core.I18n;
import com.ralsabex.core.ImageCache;
import com.ralsabex.core.ImageViewCached;
import com.ralsabex.core.Notification;
import com.ralsabex.core.Notify;
import com.ralsabex.core.Settings;
import com.ralsabex.core.Util;
import com.ralsabex.core.ui.IconFactory;
import com.ralsabex.interfaces.INotifiable;
import com.ralsabex.models.Agent;
import com.ralsabex.peer.AgentPeer;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;

import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.animation.TranslateTransition;
import javafx.scene.Parent;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.util.Duration;

import jfxtras.scene.layout.CircularPane;
import jfxtras.scene.menu.CornerMenu;

import org.controlsfx.glyphfont.FontAwesome;

public class MainController extends ViewController implements INotifiable {

    private String title = Settings.getInstance().getGedName();

    public MainController() {
        super("defaultLayout.fxml", "mainViewGed.fxml");
    }

    @Override
    public String getTitle() {
        return this.title;
    }

    /**
     * Only one agent is used here, whichever the set's iterator yields first; with an empty set
     * nothing changes.
     */
    public void addSyncInfos() {
        final Set<Agent> listAgents = AgentPeer.getInstance().getList();
        Label infoSyncTools = (Label) getChildByID("infoSyncTools");
        infoSyncTools.setGraphic(IconFactory.geticon(FontAwesome.Glyph.INFO, 25.0,
                Settings.getInstance().getString("PRIMARY_COLOR_PICTO", "#FFFFFF")));
        final Agent agent = (listAgents.size() > 0) ? listAgents.iterator().next() : null;
        // The info icon appears only when that agent has a backup or synchro module; otherwise it
        // and the detail labels keep their FXML state.
        if (agent != null && (agent.hasModuleBackup() || agent.hasModuleSynchro())) {
            infoSyncTools.setVisible(true);
            final VBox groupSyncTools = (VBox) getChildByID("groupSyncTools");
            // Hovering the info icon shows the groupSyncTools box and leaving hides it; the same
            // pair is put on each detail label so the box stays open while the pointer moves onto
            // them.
            addMouseEventListener(infoSyncTools, MouseEvent.MOUSE_ENTERED, event -> groupSyncTools.setVisible(true));
            addMouseEventListener(infoSyncTools, MouseEvent.MOUSE_EXITED, event -> groupSyncTools.setVisible(false));
            if (agent.hasModuleSynchro()) {
                Label lastSync = (Label) getChildByID("lastSync");
                lastSync.setVisible(true);
                // Text comes already formatted from the agent's configuration.
                lastSync.setText(agent.getConfiguration().getFormatedLastSync());
                lastSync.setGraphic(IconFactory.geticon(FontAwesome.Glyph.UPLOAD, 18.0,
                        Settings.getInstance().getString("PRIMARY_COLOR_PICTO", "#FFFFFF")));
                addMouseEventListener(lastSync, MouseEvent.MOUSE_ENTERED, event -> groupSyncTools.setVisible(true));
                addMouseEventListener(lastSync, MouseEvent.MOUSE_EXITED, event -> groupSyncTools.setVisible(false));
            }
            if (agent.hasModuleBackup()) {
                Label lastBackup = (Label) getChildByID("lastBackup");
                lastBackup.setVisible(true);
                // Handled like the sync label above, with a download icon and the last backup
                // time.
                lastBackup.setText(agent.getConfiguration().getFormatedLastBackup());
                lastBackup.setGraphic(IconFactory.geticon(FontAwesome.Glyph.DOWNLOAD, 18.0,
                        Settings.getInstance().getString("PRIMARY_COLOR_PICTO", "#FFFFFF")));
                addMouseEventListener(lastBackup, MouseEvent.MOUSE_ENTERED, event -> groupSyncTools.setVisible(true));
                addMouseEventListener(lastBackup, MouseEvent.MOUSE_EXITED, event -> groupSyncTools.setVisible(false));
            }
        }
    }

    @Override
    public void initialize(Parent parent) {
        super.initialize(parent);
        // The locale corner menu is built first, before the other labels are filled.
        setI18nButtons();
        Label depose = (Label) getChildByID("depose");
        depose.setText(I18n.getInstance().getString("Dépose rapide"));
        depose.setGraphic(IconFactory.geticon(FontAwesome.Glyph.CLOUD_UPLOAD, 52.0,
                Settings.getInstance().getString("PRIMARY_COLOR_PICTO", "#FFFFFF")));
        Label configure = (Label) getChildByID("configure");
        configure.setText(I18n.getInstance().getString("Configurer..."));
        configure.setGraphic(IconFactory.geticon(FontAwesome.Glyph.GEARS, 18.0,
                Settings.getInstance().getString("PRIMARY_COLOR_PICTO", "#FFFFFF")));
        // The agent count read here picks both the shortcut visibility below and the handler given
        // to configure.
        Set<Agent> listAgents = AgentPeer.getInstance().getList();
        // Raccourci
        Label minimize = (Label) getChildByID("minimize");
        Label minimize2 = (Label) getChildByID("minimize2");
        Label infoMinimize = (Label) getChildByID("infoMinimize");
        if (listAgents.size() > 0) {
            // The tip shows on each visit while the stored counter is below 30000, and each
            // showing adds one: a stored 0 shows it and saves 1.
            if (Settings.getInstance().getInteger("TUTO_DRAG_DROP", 0) < 30000) {
                infoMinimize.setText(I18n.getInstance().getString("Activer l'accès rapide glisser déposer"));
                infoMinimize.setGraphic(IconFactory.geticon(FontAwesome.Glyph.ARROW_CIRCLE_O_RIGHT, 25.0,
                        Settings.getInstance().getString("PRIMARY_COLOR_PICTO", "#FFFFFF")));
                infoMinimize.setContentDisplay(ContentDisplay.RIGHT);
                // The label starts 200 pixels to the left and slides to x = 70 over 700 ms, once;
                // a separate 8000 ms timeline then hides it.
                infoMinimize.setTranslateX(-200.0);
                TranslateTransition translateTransition = new TranslateTransition(Duration.millis(700), infoMinimize);
                translateTransition.setFromX(-200.0);
                translateTransition.setToX(70.0);
                translateTransition.setCycleCount(1);
                translateTransition.play();
                new Timeline(new KeyFrame(Duration.millis(8000),
                        event -> infoMinimize.setVisible(false))).play();
                Settings.getInstance().setInteger("TUTO_DRAG_DROP", Settings.getInstance().getInteger("TUTO_DRAG_DROP", 0) + 1);
            } else {
                infoMinimize.setVisible(false);
            }
            minimize.setGraphic(IconFactory.geticon(FontAwesome.Glyph.CIRCLE_THIN, 32.0,
                    Settings.getInstance().getString("PRIMARY_COLOR_PICTO", "#FFFFFF")));
            minimize.setTooltip(Util.getInstance().tooltip(I18n.getInstance().getString("drag'n drop")));
            // Both shortcut labels send the same CHANGE_VIEW notification carrying a new
            // WidgetController.
            addMouseEventListener(minimize, MouseEvent.MOUSE_CLICKED,
                    event -> Facade.getInstance().sendNotification(new Notification(Notify.CHANGE_VIEW, new WidgetController())));
            minimize2.setGraphic(IconFactory.geticon(FontAwesome.Glyph.CLOUD, 18.0,
                    Settings.getInstance().getString("PRIMARY_COLOR_PICTO", "#FFFFFF")));
            minimize2.setTooltip(Util.getInstance().tooltip(I18n.getInstance().getString("drag'n drop")));
            addMouseEventListener(minimize2, MouseEvent.MOUSE_CLICKED,
                    event -> Facade.getInstance().sendNotification(new Notification(Notify.CHANGE_VIEW, new WidgetController())));
        } else {
            // With no agent the widget could not deposit anywhere, so both shortcuts and the tip
            // are hidden.
            minimize.setVisible(false);
            infoMinimize.setVisible(false);
            minimize2.setVisible(false);
        }
        Consumer<MouseEvent> deposeEventEventHandler;
        // Count 0 leads to AuthController, 1 to DeposeController for that agent, and 2 or more to
        // AgentSelectionController.
        switch (listAgents.size()) {
            case 0:
                deposeEventEventHandler = event -> Facade.getInstance().sendNotification(new Notification(Notify.CHANGE_VIEW, new AuthController()));
                break;
            case 1:
                // The single agent is read once here and captured by the handler, so later changes
                // to the set do not affect this handler.
                final Agent agent = listAgents.iterator().next();
                deposeEventEventHandler = event -> {
                    DeposeController deposeController = new DeposeController(agent.getProfile());
                    Facade.getInstance().sendNotification(new Notification(Notify.CHANGE_VIEW, deposeController));
                };
                break;
            default:
                deposeEventEventHandler = event -> Facade.getInstance().sendNotification(new Notification(Notify.CHANGE_VIEW, new AgentSelectionController()));
        }
        // The chosen handler is attached to the configure label, not to the depose label.
        this.addMouseEventListener(configure, MouseEvent.MOUSE_CLICKED,
                deposeEventEventHandler);
    }

    /**
     * The current locale's flag is shown scaled to 80%, and hovering it opens a corner menu
     * holding one flag per other locale.
     */
    private void setI18nButtons() {
        final HashSet<String> locales = I18n.getInstance().getLocales();
        ImageView selectedI18n = (ImageView) getChildByID("selectedI18n");
        selectedI18n.setScaleX(0.8);
        selectedI18n.setScaleY(0.8);
        // The locale defaults to "fr" when Settings has no LOCALE value, and the flag image is
        // loaded from graphics/<locale>.png.
        final String localeSelected = Settings.getInstance().getString("LOCALE", "fr");
        selectedI18n.setImage(new ImageCache(Main.getResource("graphics/" + localeSelected + ".png").toExternalForm()).getImage());
        selectedI18n.getStyleClass().add("hover");
        // Removing the current locale leaves only the other locales as menu entries.
        locales.remove(localeSelected);
        // The menu is anchored at the top left of this view's container, which must be a Pane for
        // this cast to succeed.
        CornerMenu cornerMenu = new CornerMenu(CornerMenu.Location.TOP_LEFT, (Pane) this.getContainer(), false);
        cornerMenu.setAnimationInterpolation(CircularPane::animateFromTheOriginWithFadeRotate);
        for (final String locale : locales) {
            final ImageView imageView = new ImageViewCached("graphics/" + locale + ".png");
            imageView.getStyleClass().addAll("hover");
            imageView.setScaleX(0.8);
            imageView.setScaleY(0.8);
            MenuItem menuItem = new MenuItem(locale, imageView);
            // The click is caught on the flag image, not the MenuItem; it resets I18n to that
            // locale and sends START_GED_APPLICATION so the screens are rebuilt in the new
            // language.
            addMouseEventListener(imageView, MouseEvent.MOUSE_CLICKED,
                    event -> {
                        I18n.getInstance().I18nReset(locale);
                        Facade.getInstance().sendNotification(new Notification(Notify.START_GED_APPLICATION));
                    });
            cornerMenu.getItems().addAll(menuItem);
        }
        // The menu opens on hover, and this view adds no handler that closes it.
        this.addMouseEventListener(selectedI18n, MouseEvent.MOUSE_ENTERED,
                event -> cornerMenu.show());
    }

    @Override
    public void setListNotificationInterests() {
        super.setBaseListNotificationInterests();
    }

}
