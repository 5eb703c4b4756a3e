/*
 * Hosts the JavaFX application and acts as one observer on the notification bus reached through
 * Facade. At start-up it relocates the configuration directory, registers itself, and picks a GED
 * or Cybble sub-controller from the AGENT_TYPE setting. After that, handleNotification starts and
 * stops the GED, Outlook and Cybble instances, swaps the main view and its fragments, moves,
 * resizes and toggles fullscreen on the window, and shows a drag-and-drop overlay for a document.
 * The static stage and current view controller are shared with other classes through static
 * getters. Position listeners save SCENE_X and SCENE_Y; they are detached during moves made by the
 * code and attached again one scheduled step later.
 */
package com.ralsabex;

import com.ralsabex.controllers.fragments.abstracts.FragmentController;
import com.ralsabex.controllers.views.abstracts.ViewController;
import com.ralsabex.controllers.views.common.ApiHostSelectionController;
import com.ralsabex.controllers.views.common.AuthController;
import com.ralsabex.controllers.views.common.EasterEgg;
import com.ralsabex.core.ActionMenuItemsManager;
import com.ralsabex.core.AppLogger;
import com.ralsabex.core.ApplicationInstanceManager;
import com.ralsabex.core.CheckUpdaterApplication;
import com.ralsabex.core.Facade;
import com.ralsabex.core.I18n;
import com.ralsabex.core.ImageCache;
import com.ralsabex.core.ImageViewCached;
import com.ralsabex.core.Notification;
import com.ralsabex.core.Notify;
import com.ralsabex.core.Observable;
import com.ralsabex.core.Settings;
import com.ralsabex.core.Systray;
import com.ralsabex.core.Uploader;
import com.ralsabex.core.Util;
import com.ralsabex.core.analytics.Analytics;
import com.ralsabex.core.analytics.AnalyticsTracker;
import com.ralsabex.core.network.NetWorkObserver;
import com.ralsabex.core.ui.IconFactory;
import com.ralsabex.core.uinotification.UINotifier;
import com.ralsabex.core.watcher.AgentMainDirectoryWatcher;
import com.ralsabex.core.watcher.VirtualPrinterCybbleDirectoryWatcher;
import com.ralsabex.core.watcher.VirtualPrinterGedDirectoryWatcher;
import com.ralsabex.core.webservice.ProxyImplementation;
import com.ralsabex.interfaces.INotification;
import com.ralsabex.interfaces.IObserver;
import com.ralsabex.interfaces.ISubController;
import com.ralsabex.models.Agent;
import com.ralsabex.models.tree.common.Document;
import com.ralsabex.outlook.Globals;
import com.ralsabex.peer.AgentPeer;
import com.ralsabex.peer.DB;
import com.ralsabex.peer.NotificationHistoryPeer;
import com.torrinex.joa.AddinApplication;

import de.wim.outldd.OutlookDD;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.WeakChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.event.WeakEventHandler;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Bounds;
import javafx.geometry.Point2D;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.MenuItem;
import javafx.scene.image.ImageView;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.WindowEvent;
import javafx.util.Duration;

import jfxtras.scene.menu.CirclePopupMenu;

import org.controlsfx.glyphfont.FontAwesome;
import org.controlsfx.glyphfont.Glyph;

/**
 * Each notification is dispatched on its name in handleNotification. Several cases only forward
 * new notifications to the bus, so a single request can go through several cases of this same
 * switch before anything happens on screen.
 */
public class Main extends Application implements IObserver {

    /**
     * Replaced on every FXML load, both for the main view and for modal views, so it always refers
     * to the last layout loaded.
     */
    public static FXMLLoader loader;
    /**
     * Set in main before launch, so getConfigDirName can scan the command line for a -relocate
     * argument.
     */
    private static String[] args;
    /**
     * The main window. It is created lazily by applicationStage on the first view change and
     * replaced whenever the stage style changes. The Stage handed to start is a separate object
     * that never becomes this field.
     */
    private static Stage stage;
    /**
     * Stays null until the first view is loaded, and is briefly set to null again while
     * replaceSceneContent swaps views. The lock checks on close and on view change read it.
     */
    private static ViewController currentViewController;

    /**
     * Filled by setListNotificationInterests. getListNotificationInterests returns this live set
     * itself.
     */
    private final HashSet<Notify> listNotification = new HashSet<>();
    /**
     * A new menu is built for each DISPLAY_DRAG_AND_DROP_OVERLAY. The drag and mouse handlers of
     * its single tile hide it.
     */
    private CirclePopupMenu popupMenuDragAndDrop;
    private CirclePopupMenu popupMenuDragAndDropOnDocument;
    /**
     * Flipped on and off only by the FULLSCREEN_APPLICATION_SWITCH handler. A second ON request
     * while this is already true does nothing.
     */
    private boolean isFullscreen = false;
    /**
     * Built in start by setXListener and setYListener. They are attached to the stage only by the
     * center and fullscreen handlers, never at stage creation.
     */
    private ChangeListener<Number> xlistener;
    private ChangeListener<Number> ylistener;
    /**
     * Each width change schedules, under a key made of this instance's hash code and the
     * APPLICATION_RESIZED label, a send of APPLICATION_RESIZED on a new thread with a delay
     * argument of 1. replaceSceneContent attaches it only when the view uses the DECORATED style.
     */
    private ChangeListener<Number> widthListener = (observable, oldValue, newValue) -> {
        Facade.getInstance().scheduleDelayableOnNewThread(Main.this.hashCode(), "APPLICATION_RESIZED", () -> {
            Facade.getInstance().sendNotification(new Notification(Notify.APPLICATION_RESIZED));
        }, 1);
    };


    /**
     * Runs on a window close request. It shows the stage again if it is hidden. For Cybble it
     * aborts when the view or a fragment is locked, and otherwise asks to go to the main view.
     * When no agent exists it requests exit for the current type; otherwise a non-Cybble window is
     * minimized. The event is not consumed here, so JavaFX still closes the window, and with
     * implicit exit off the process keeps running.
     */
    private EventHandler<WindowEvent> closeListener = (event) -> {
        if (!stage.isShowing()) {
            stage.show();
        }
        if (ApplicationInstanceManager.getApplicationType().equals(ApplicationInstanceManager.TYPE.CYBBLE_APPLICATION)) {
            Notification note = new Notification(Notify.CHANGE_VIEW_GOTO_MAIN);
            // The view is checked before its fragments, and the first lock found ends the handler.
            // SHOW_APPLICATION brings the window back to the front, and the agent-count step below
            // is skipped.
            if (currentViewController != null && currentViewController.isLocked(note)) {
                AppLogger.getInstance().log(this, "Main.currentViewController locked " + currentViewController.getClass().getSimpleName());
                Facade.getInstance().sendNotification(new Notification(Notify.SHOW_APPLICATION));
                return;
            } else if (currentViewController != null) {
                for (FragmentController fragment : currentViewController.getFragments()) {
                    if (fragment.isLocked(note)) {
                        AppLogger.getInstance().log(this, "lastLoadedFragmentController locked " + fragment.getClass().getSimpleName());
                        Facade.getInstance().sendNotification(new Notification(Notify.SHOW_APPLICATION));
                        return;
                    }
                }
            }
            // Sent only when nothing is locked. Control then goes on to the agent check below, so
            // a Cybble window can both switch to its main view and receive an exit request.
            Facade.getInstance().sendNotification(note);
        }

        // With zero agents configured, closing the window means leaving the application. With one
        // or more agents, only GED and Outlook are minimized, and Cybble does nothing more here.
        if (AgentPeer.getInstance().count() == 0) {

            if (ApplicationInstanceManager.getApplicationType().equals(ApplicationInstanceManager.TYPE.CYBBLE_APPLICATION)) {
                Facade.getInstance().sendNotification(new Notification(Notify.EXIT_CYBBLE_APPLICATION_REQUEST));
            } else {
                Facade.getInstance().sendNotification(new Notification(Notify.EXIT_GED_APPLICATION_REQUEST));
            }
        } else {
            if (!ApplicationInstanceManager.getApplicationType().equals(ApplicationInstanceManager.TYPE.CYBBLE_APPLICATION)) {
                Facade.getInstance().sendNotification(new Notification(Notify.MINIMIZE_APPLICATION));
            }
        }
    };
    /**
     * The flag is inverted. Iconifying the window (newValue true) reports visibility false, and
     * restoring it reports true.
     */
    private ChangeListener<Boolean> iconifiedListener = (observable, oldValue, newValue) -> {
        Facade.getInstance().sendNotification(new Notification(Notify.VISIBILITY_APPLICATION_CHANGED, !newValue));
    };
    /**
     * Root of the last FXML loaded for the main window. When the same controller class is shown
     * again, no new layout is loaded and this root is passed again to initialize.
     */
    private Parent page;

    /**
     * launch blocks until the JavaFX runtime ends, so args must be stored before it.
     */
    public static void main(String[] arguments) {
        args = arguments;
        launch(args);

    }

    /**
     * Retourne le fichier de ressource "name" si existe dans le répertoire de
     * l'application / config Dans le cas contraire, retourne le fichier de
     * ressource "name" embarqué dans le jar
     *
     * @param name String : le nom du fichier de ressource
     * @return URL de la ressource
     */
    public static URL getResource(String name) {
        // A copy of the file placed in the configuration directory, as found by Settings, takes
        // precedence over the one bundled in the jar. A name with no leading slash is resolved
        // relative to the com/ralsabex package of Main. If neither copy exists, the result is
        // null.
        if (Settings.getInstance().getResource(name) != null) {
            return Settings.getInstance().getResource(name);

        } else {
            return Main.class.getResource(name);
        }
    }

    /**
     * place la feuille de style en fonction du type de l'application (cybble /
     * ged)
     *
     * @param scene la scene à mettre à jour
     */
    public static void setCssForApplication(Scene scene) {
        // setAll drops any stylesheet already on the scene. Cybble uses a single compiled .bss
        // sheet, and every other type, including the default branch, gets main.css plus
        // colors.css. A missing file makes getResource return null, and the toExternalForm call
        // then throws.
        switch (ApplicationInstanceManager.getApplicationType()) {
            case CYBBLE_APPLICATION:
                scene.getStylesheets().setAll(getResource("style/cybble.bss").toExternalForm());
                break;
            case GED_APPLICATION:
            default:
                scene.getStylesheets().setAll(getResource("style/main.css").toExternalForm(),
                        getResource("style/colors.css").toExternalForm());
                break;
        }


    }

    /**
     * Unlike getResource, this skips the configuration-directory override and reads only the copy
     * bundled in the jar.
     */
    public static InputStream getResourceAsStream(String name) {
        return Main.class.getResourceAsStream(name);
    }


    /**
     * @return la position de l'application et si le contenu est à positionner à
     * droite
     */
    public static Object[] getPosition(Node node) {
        // Negative window coordinates are clamped to 0; for example a stage at x = -8 reports 0.
        // The third element is the right-side flag for the given node. The stage must already
        // exist.
        return new Object[]{Math.max(stage.getX(), 0), Math.max(stage.getY(), 0),
                Util.getInstance().isRightOnScreen(node)};
    }

    /**
     * retourne la scene en cours sinon null
     */
    public static Scene getScene() {
        // Returns null both before any stage has been created and while the stage has no scene.
        return (stage != null && stage.getScene() != null) ? stage.getScene() : null;
    }

    /**
     * retourne la stage principale de l'application
     */
    public static Stage getStage() {
        return stage;
    }

    public static ViewController getCurrentViewController() {
        return currentViewController;
    }

    /**
     * Affiche l'easter egg sur la fenetre de la scene en cours.
     */
    public static void showEasterEgg() {

        // Needs a scene, since getScene returning null would make the getWindow call throw.
        new EasterEgg(getScene().getWindow());
    }

    /**
     * @return le nom du repertoire de configuration (".GED", ".RESOPOST" ou
     * celui passé par l'argument -relocate)
     */

    public static String getConfigDirName() {
        // The default is .GED, or .RESOPOST when AGENT_TYPE is CYBBLE_APPLICATION. The first
        // argument containing -relocate overrides it with the trimmed text after its first '=';
        // for example "-relocate= .TEST " gives ".TEST", and "-relocate=a=b" gives "a". An
        // argument with no '=' makes the index 1 access throw. Called before Settings is
        // relocated, so AGENT_TYPE is read from the settings as they stand at that moment.
        String subdirectory = ".GED";
        boolean applicationTypeCybble = isApplicationTypeCybble();
        if (applicationTypeCybble) {
            subdirectory = ".RESOPOST";
        }

        for (String arg : args) {
            if (arg.contains("-relocate")) {
                subdirectory = arg.split("=")[1].trim();
                break;
            }
        }

        return subdirectory;
    }

    /**
     * Any AGENT_TYPE value other than exactly CYBBLE_APPLICATION, including a missing one (which
     * defaults to GED_APPLICATION), counts as GED.
     */
    private static boolean isApplicationTypeCybble() {
        return Settings.getInstance().getString("AGENT_TYPE", "GED_APPLICATION").equals("CYBBLE_APPLICATION");
    }

    /**
     * Each step needs the one before it. Facade gets the directory first, then Settings gets its
     * prefix before its own relocate and register calls. The proxy registers only after that, and
     * the logger is initialized last, once settings point to the new directory.
     */
    private void relocate(String configDirName) {
        Facade.getInstance().relocate(configDirName);
        Settings.getInstance().setPrefixApplication(configDirName);
        Settings.getInstance().relocate();
        Settings.getInstance().register();
        ProxyImplementation.getInstance().register();
        AppLogger.getInstance().initLogger();
    }

    @Override
    public void start(Stage stage) throws Exception {
        // With this off, closing the last window does not stop the JavaFX runtime; the application
        // ends only through EXIT_APPLICATION_REQUEST and Facade.shutdown.
        Platform.setImplicitExit(false);
        // Relocation has to run before register so that this observer, and everything it triggers,
        // works with the relocated settings and logger.
        relocate(getConfigDirName());
        register();

        // Only created here. The center and fullscreen handlers attach them later, once a stage
        // exists.
        xlistener = setXListener();
        ylistener = setYListener();

        try {
            ISubController subController ;
            boolean applicationTypeCybble = isApplicationTypeCybble();
            // Uses the same AGENT_TYPE test as getConfigDirName, so the sub-controller always
            // matches the configuration directory chosen by default.
            if (applicationTypeCybble) {
                subController = new SubMainCybble();
            } else {
                subController = new SubMainGed();
            }

            // The instance manager receives the raw command line and the chosen sub-controller.
            ApplicationInstanceManager.init(args, subController);


            // This is the primary stage given by JavaFX, not the static field. It only receives
            // icons, the iconify listener and the close handler.
            customizeStage(stage, stage.getStyle());


        } catch (Throwable e) {
            // Any failure during start-up is logged and swallowed, so start returns normally and
            // the JavaFX runtime stays up.
            AppLogger.getInstance().logThrowable(this, e);
        }
    }


    /**
     * Returns the live set rather than a copy, so changes made by a caller affect this observer's
     * interests.
     */
    public HashSet<Notify> getListNotificationInterests() {
        return this.listNotification;
    }

    /**
     * The listeners are wrapped weakly, so the fields of this Main object are what keep them
     * alive. initStyle must run before the stage is first shown, which holds for the primary stage
     * in start and for the fresh stage made by applicationStage.
     */
    private void customizeStage(Stage targetStage, StageStyle stageStyle) {
        if (ApplicationInstanceManager.getApplicationType().equals(ApplicationInstanceManager.TYPE.CYBBLE_APPLICATION)) {
            targetStage.getIcons().setAll(new ImageCache(getResource("graphics/cybble_setup256.png").toExternalForm()).getImage());
        } else {
            targetStage.getIcons().setAll(new ImageCache(getResource("graphics/icon.png").toExternalForm()).getImage());
        }
        targetStage.iconifiedProperty().addListener(new WeakChangeListener(iconifiedListener));
        targetStage.setOnCloseRequest(new WeakEventHandler(closeListener));

        targetStage.initStyle(stageStyle);

    }

    /**
     * Position and width listeners come off the old stage before it is closed, so the closing
     * stage can no longer write SCENE_X or SCENE_Y. The new stage has no listeners until a later
     * fullscreen switch or replaceSceneContent adds them.
     */
    private Stage applicationStage(StageStyle stageStyle) {

        if (stage != null) {
            stage.xProperty().removeListener(xlistener);
            stage.yProperty().removeListener(ylistener);
            stage.widthProperty().removeListener(widthListener);
            stage.close();
            stage = null;
        }
        stage = new Stage();
        customizeStage(stage, stageStyle);
        return stage;
    }

    public void handleNotification(INotification note) {
        switch (note.getName()) {

            case START_APPLICATION:
                // The database path is the configuration directory plus the host name returned for
                // "db". The system tray registers only when supported, and Outlook drag-and-drop
                // only on Windows. Analytics register when ANALYTICS is on (default true) and the
                // code is not running on dev. The update checker registers when AUTO_UPDATE is on
                // (default true).
                DB.init(Facade.getInstance().getConfigDirPath() + "/" + Facade.getInstance().getApiHostName("db"));
                ActionMenuItemsManager.getInstance().register();
                if (Systray.isSupported()) {
                    Systray.getInstance().register();
                }
                Uploader.getInstance().register();
                AgentMainDirectoryWatcher.getInstance().register();
                if (Util.getInstance().getOs().isWindows()) {
                    AppLogger.getInstance().log(this, "OutlookDD.MODE_TEMP_FILES");
                    OutlookDD.init(OutlookDD.MODE_TEMP_FILES);
                }
                if (Settings.getInstance().getBoolean("ANALYTICS", true) && !Util.getInstance().isOnDev()) {
                    Analytics.getInstance().register();
                }
                if (Settings.getInstance().getBoolean("AUTO_UPDATE", true)) {
                    CheckUpdaterApplication.getInstance().register();
                }
                break;

            // The presence check runs before any add. With no instance at all, GED is added and
            // the shared services start. An ApiHostException sends host selection, and the break
            // inside the catch leaves the whole case. On a first start GED is added both there and
            // below; a repeated request only shows the window.
            case START_GED_APPLICATION_REQUEST: {
                boolean hasStillGedApplicationInstance = ApplicationInstanceManager.has(ApplicationInstanceManager.TYPE.GED_APPLICATION);
                if (ApplicationInstanceManager.size() == 0) {
                    try {
                        ApplicationInstanceManager.add(ApplicationInstanceManager.TYPE.GED_APPLICATION);
                        Facade.getInstance().sendNotification(new Notification(Notify.START_APPLICATION));
                        UINotifier.getInstance().register();
                        NotificationHistoryPeer.getInstance().register();
                        NetWorkObserver.getInstance().register();
                        VirtualPrinterGedDirectoryWatcher.getInstance().register();
                    } catch (com.ralsabex.core.exception.ApiHostException e) {
                        Facade.getInstance().sendNotification(new Notification(Notify.SHOW_HOST_API_SELECTION));
                        break;
                    }
                }
                if (!hasStillGedApplicationInstance) {
                    AppLogger.getInstance().log(this, "Notify.START_GED_APPLICATION_REQUEST");
                    ApplicationInstanceManager.add(ApplicationInstanceManager.TYPE.GED_APPLICATION);
                    Facade.getInstance().sendNotification(new Notification(Notify.START_GED_APPLICATION));
                } else {
                    Facade.getInstance().sendNotification(new Notification(Notify.SHOW_APPLICATION));
                    AppLogger.getInstance().log(this, "GED_APPLICATION is till running");
                }
            }
            break;
            // Follows the GED case, and also points the Outlook drag-and-drop log at the
            // application log file. On a host error with no window yet, a GED start is requested
            // first, then host selection. When Outlook is already running, this case only logs,
            // with no SHOW_APPLICATION.
            case START_OUTLOOK_APPLICATION_REQUEST: {
                boolean hasStillOutlookApplicationInstance = ApplicationInstanceManager.has(ApplicationInstanceManager.TYPE.OUTLOOK_APPLICATION);
                if (ApplicationInstanceManager.size() == 0) {
                    try {
                        ApplicationInstanceManager.add(ApplicationInstanceManager.TYPE.OUTLOOK_APPLICATION);
                        Facade.getInstance().sendNotification(new Notification(Notify.START_APPLICATION));
                        UINotifier.getInstance().register();
                        NotificationHistoryPeer.getInstance().register();
                        OutlookDD.setLogFile(com.ralsabex.core.LogAppender.getInstance().getLogFile(), true);
                        NetWorkObserver.getInstance().register();
                        VirtualPrinterGedDirectoryWatcher.getInstance().register();
                    } catch (com.ralsabex.core.exception.ApiHostException e) {
                        if(stage == null || getScene() == null)
                        {
                            Facade.getInstance().sendNotification(new Notification(Notify.START_GED_APPLICATION_REQUEST));
                        }
                        Facade.getInstance().sendNotification(new Notification(Notify.SHOW_HOST_API_SELECTION));
                        break;
                    }
                }
                if (!hasStillOutlookApplicationInstance) {
                    AppLogger.getInstance().log(this, "Notify.START_OUTLOOK_APPLICATION_REQUEST");
                    ApplicationInstanceManager.add(ApplicationInstanceManager.TYPE.OUTLOOK_APPLICATION);
                    Facade.getInstance().sendNotification(new Notification(Notify.START_OUTLOOK_APPLICATION));
                } else {
                    AppLogger.getInstance().log(this, "OUTLOOK_APPLICATION is till running");
                }
            }
            break;
            // Same steps as the GED case, except that it registers the Cybble virtual-printer
            // watcher instead of the GED one.
            case START_CYBBLE_APPLICATION_REQUEST: {
                boolean hasStillCybbleApplicationInstance = ApplicationInstanceManager.has(ApplicationInstanceManager.TYPE.CYBBLE_APPLICATION);
                if (ApplicationInstanceManager.size() == 0) {
                    try {
                        ApplicationInstanceManager.add(ApplicationInstanceManager.TYPE.CYBBLE_APPLICATION);
                        Facade.getInstance().sendNotification(new Notification(Notify.START_APPLICATION));
                        UINotifier.getInstance().register();
                        NotificationHistoryPeer.getInstance().register();
                        NetWorkObserver.getInstance().register();
                        VirtualPrinterCybbleDirectoryWatcher.getInstance().register();
                    } catch (com.ralsabex.core.exception.ApiHostException e) {
                        Facade.getInstance().sendNotification(new Notification(Notify.SHOW_HOST_API_SELECTION));
                        break;
                    }
                }
                if (!hasStillCybbleApplicationInstance) {
                    AppLogger.getInstance().log(this, "Notify.START_CYBBLE_APPLICATION_REQUEST");
                    ApplicationInstanceManager.add(ApplicationInstanceManager.TYPE.CYBBLE_APPLICATION);
                    Facade.getInstance().sendNotification(new Notification(Notify.START_CYBBLE_APPLICATION));
                } else {
                    Facade.getInstance().sendNotification(new Notification(Notify.SHOW_APPLICATION));
                    AppLogger.getInstance().log(this, "GED_APPLICATION is till running");
                }
            }
            break;
            // Restarting is left entirely to Facade.
            case RESTART_APPLICATION:
                Facade.getInstance().restart();
                break;
            // Position listeners are detached so that centering is not saved as SCENE_X and
            // SCENE_Y. They are attached again one scheduled step later, after the move events
            // from centerOnScreen have fired.
            case MOVE_APPLICATION_CENTER_SCREEN:
                if (stage != null) {
                    stage.xProperty().removeListener(xlistener);
                    stage.yProperty().removeListener(ylistener);
                    stage.centerOnScreen();
                    Facade.getInstance().scheduleOnSameThread(() -> {
                        stage.xProperty().addListener(xlistener);
                        stage.yProperty().addListener(ylistener);
                    }, 1);
                }
                break;
            case MOVE_APPLICATION: {
                // The body must be a Double array {x, y}, and the stage must exist. Attached
                // position listeners will save these coordinates.
                Double XY[] = (Double[]) note.getBody();
                stage.setX(XY[0]);
                stage.setY(XY[1]);
                Facade.getInstance().sendNotification(new Notification(Notify.APPLICATION_POSITION_CHANGE));
            }
            break;
            case CHANGE_VIEW: {
                // The body must be a ViewController. Its simple class name is sent to analytics
                // before the lock checks, so a blocked change is still tracked.
                String className = note.getBody().getClass().getSimpleName();
                Facade.getInstance().sendNotification(new Notification(Notify.ANALYTICS_TRACKING, new AnalyticsTracker("CHANGE_VIEW", className)));
                // An AuthController is exempt from lock checks and always replaces the current
                // view. Any other view is blocked by a locked view or fragment, and the window is
                // then brought back.
                if (!(note.getBody() instanceof AuthController)) {
                    if (currentViewController != null && currentViewController.isLocked(note)) {
                        AppLogger.getInstance().log(this, "Main.currentViewController locked " + currentViewController.getClass().getSimpleName());
                        Facade.getInstance().sendNotification(new Notification(Notify.SHOW_APPLICATION));
                        return;
                    } else if (currentViewController != null) {
                        for (FragmentController fragment : currentViewController.getFragments()) {
                            if (fragment.isLocked(note)) {
                                AppLogger.getInstance().log(this, "lastLoadedFragmentController locked " + fragment.getClass().getSimpleName());
                                Facade.getInstance().sendNotification(new Notification(Notify.SHOW_APPLICATION));
                                return;
                            }
                        }
                    }
                }
                try {
                    // Errors from replaceSceneContent are logged here. The garbage step still runs
                    // afterwards.
                    replaceSceneContent((ViewController) note.getBody());
                } catch (Throwable ex) {
                    AppLogger.getInstance().logThrowable(this, ex);
                }
                Facade.getInstance().garbarge();
            }
            break;
            case CHANGE_FRAGMENT: {
                String className = note.getBody().getClass().getSimpleName();
                // Only the fragments of the current view are checked, not the view itself. A
                // blocked change sends no analytics, unlike CHANGE_VIEW.
                if (currentViewController != null) {
                    for (FragmentController fragment : currentViewController.getFragments()) {
                        if (fragment.isLocked(note)) {
                            AppLogger.getInstance().log(this, "lastLoadedFragmentController locked " + fragment.getClass().getSimpleName());
                            Facade.getInstance().sendNotification(new Notification(Notify.SHOW_APPLICATION));
                            return;
                        }
                    }
                }
                Facade.getInstance().sendNotification(new Notification(Notify.ANALYTICS_TRACKING, new AnalyticsTracker("CHANGE_FRAGMENT", className)));
                FragmentController fragmentController = (FragmentController) note.getBody();
                // The flag is set before initialize, so a fragment whose initialize throws is
                // never initialized again on a later change. This case only initializes the
                // fragment and does not place it anywhere.
                if (!fragmentController.isInitialized()) {
                    fragmentController.setInitialized(true);
                    fragmentController.initialize();
                }
                Facade.getInstance().garbarge();
            }
            break;

            case CYBBLE_PANEL_CHANGED:
                Facade.getInstance().garbarge();
                break;
            case CHANGE_TITLE_APPLICATION:
                // The body must be a String, and the stage must exist.
                stage.setTitle((String) note.getBody());
                break;

            case EXIT_OUTLOOK_APPLICATION:
                // The application exits once removing Outlook leaves no instance at all.
                ApplicationInstanceManager.remove(ApplicationInstanceManager.TYPE.OUTLOOK_APPLICATION);
                AppLogger.getInstance().log(this, "EXIT_OUTLOOK_APPLICATION applicationsInstances.size()" + ApplicationInstanceManager.size());
                if (ApplicationInstanceManager.size() == 0) {
                    Facade.getInstance().sendNotification(new Notification(Notify.EXIT_APPLICATION_REQUEST));
                }
                break;
            case EXIT_GED_APPLICATION_REQUEST:
                // While Outlook is running, closing GED only removes the GED instance and
                // minimizes the window, which Outlook still needs. Without Outlook, the whole
                // application exits.
                if (ApplicationInstanceManager.has(ApplicationInstanceManager.TYPE.OUTLOOK_APPLICATION)) {
                    AppLogger.getInstance().log(this, "EXIT_GED_APPLICATION_REQUEST");
                    ApplicationInstanceManager.remove(ApplicationInstanceManager.TYPE.GED_APPLICATION);
                    Facade.getInstance().sendNotification(new Notification(Notify.EXIT_GED_APPLICATION));
                    Facade.getInstance().sendNotification(new Notification(Notify.MINIMIZE_APPLICATION));
                } else {
                    AppLogger.getInstance().log(this, "EXIT_GED_APPLICATION_REQUEST else");
                    Facade.getInstance().sendNotification(new Notification(Notify.EXIT_APPLICATION_REQUEST));
                }
                break;
            case EXIT_CYBBLE_APPLICATION_REQUEST:
                // Same rule as the GED exit: with Outlook running, only the Cybble instance goes
                // away and the window is minimized.
                if (ApplicationInstanceManager.has(ApplicationInstanceManager.TYPE.OUTLOOK_APPLICATION)) {
                    AppLogger.getInstance().log(this, "EXIT_CYBBLE_APPLICATION_REQUEST");
                    ApplicationInstanceManager.remove(ApplicationInstanceManager.TYPE.CYBBLE_APPLICATION);
                    Facade.getInstance().sendNotification(new Notification(Notify.EXIT_CYBBLE_APPLICATION));
                    Facade.getInstance().sendNotification(new Notification(Notify.MINIMIZE_APPLICATION));
                } else {
                    AppLogger.getInstance().log(this, "EXIT_CYBBLE_APPLICATION_REQUEST else");
                    Facade.getInstance().sendNotification(new Notification(Notify.EXIT_APPLICATION_REQUEST));
                }
                break;
            case EXIT_APPLICATION_REQUEST:
                // Shutdown runs on a new thread with a delay argument of 2, so the current handler
                // and any pending notifications can return first.
                Facade.getInstance().scheduleOnNewThread(new Runnable() {
                    @Override
                    public void run() {
                        Facade.getInstance().shutdown();
                    }
                }, 2);
                break;


            // WINDOWS
            case FULLSCREEN_APPLICATION_SWITCH:

                // Both position listeners come off before any resize or move, so fullscreen
                // geometry never overwrites the saved SCENE_X and SCENE_Y.
                stage.xProperty().removeListener(xlistener);
                stage.yProperty().removeListener(ylistener);
                switch (note.getType()) {
                    // UNDEFINED toggles the mode by sending the same notification again with an
                    // explicit ON or OFF type, chosen from isFullscreen.
                    case UNDEFINED:
                        if (!isFullscreen) {
                            Facade.getInstance().sendNotification(new Notification(Notify.FULLSCREEN_APPLICATION_SWITCH, null, Notify.TYPE.FULLSCREEN_APPLICATION_SWITCH_ON));
                        } else {
                            Facade.getInstance().sendNotification(new Notification(Notify.FULLSCREEN_APPLICATION_SWITCH, null, Notify.TYPE.FULLSCREEN_APPLICATION_SWITCH_OFF));
                        }
                        break;
                    case FULLSCREEN_APPLICATION_SWITCH_ON:
                        // Fullscreen uses the available bounds from getAvailableCoordinates(true).
                        // A view with fixed width and height resizes the stage; any other view
                        // sets the preferred size of the scene root, which must be a Pane. The
                        // window is then moved to the top-left corner of those bounds.
                        if (!isFullscreen) {
                            isFullscreen = true;
                            Bounds availableCoordinates = Util.getInstance().getAvailableCoordinates(true);
                            if (currentViewController.getWidth() != null && currentViewController.getHeight() != null) {
                                stage.setWidth(availableCoordinates.getWidth());
                                stage.setHeight(availableCoordinates.getHeight());
                            } else {
                                ((Pane) getScene().getRoot()).setPrefWidth(availableCoordinates.getWidth());
                                ((Pane) getScene().getRoot()).setPrefHeight(availableCoordinates.getHeight());
                            }
                            Facade.getInstance().sendNotification(new Notification(Notify.MOVE_APPLICATION, new Double[]{availableCoordinates.getMinX(), availableCoordinates.getMinY()}));
                        }
                        break;
                    case FULLSCREEN_APPLICATION_SWITCH_OFF:
                        // Turning fullscreen off restores the view's own size and its saved or
                        // centered position through dispose.
                        isFullscreen = false;
                        dispose(currentViewController);
                        break;
                }
                /**
                 * re-attach the position listeners, except for a fullscreen view in cybble
                 */
                if (!(currentViewController.isFullScreenable() && ApplicationInstanceManager.getApplicationType().equals(ApplicationInstanceManager.TYPE.CYBBLE_APPLICATION))) {
                    // The listeners are attached again one scheduled step later, after the moves
                    // above have fired their events. A fullscreenable Cybble view never gets them
                    // back here, so its position is not saved while it is shown.
                    Facade.getInstance().scheduleOnSameThread(() -> {
                        stage.xProperty().addListener(xlistener);
                        stage.yProperty().addListener(ylistener);
                    }, 1);
                }
                break;
            case MINIMIZE_APPLICATION:
                // A hidden stage is shown first, so that iconifying leaves it minimized rather
                // than hidden. Both calls are skipped when they would change nothing.
                if (!stage.isShowing()) {
                    stage.show();
                }
                if (!stage.isIconified()) {
                    stage.setIconified(true);
                }
                break;
            case BACKGROUND_APPLICATION:
                // Always-on-top is cleared through the bus before the window is sent behind the
                // others.
                Facade.getInstance().sendNotification(new Notification(Notify.ALWAYS_ON_TOP_CHANGED, false));
                stage.toBack();
                break;
            case ALWAYS_ON_TOP_CHANGED:
                stage.setAlwaysOnTop((Boolean) note.getBody());
                break;
            case FOREGROUND_APPLICATION:
                // With ALWAYS_ON_TOP on (default true), the view's own preference is applied
                // before the window is shown. With it off, the current on-top state is left as it
                // is.
                if (Settings.getInstance().getBoolean("ALWAYS_ON_TOP", true)) {
                    Facade.getInstance().sendNotification(new Notification(Notify.ALWAYS_ON_TOP_CHANGED, currentViewController.isAlwaysOnTop()));
                }
                Facade.getInstance().sendNotification(new Notification(Notify.SHOW_APPLICATION));

                break;
            case SHOW_APPLICATION:
                showStage();
                break;
            case INVALIDE_AGENTS: {
                // Every stored agent has its token reset.
                Set<Agent> listAgents = AgentPeer.getInstance().getList();
                listAgents.forEach(agent -> agent.resetToken());
            }
            break;
            case START_OUTLOOK_APPLICATION:
                AppLogger.getInstance().log(this, "Notify.START_OUTLOOK_APPLICATION");
                // Starts the Outlook add-in with no arguments.
                AddinApplication.getInstance().main(new String[]{});
                break;
            case REGISTER_ADDIN_OUTLOOK: {
                // The body must be an Agent, and only Windows is handled. Registration is done for
                // the current user first, then for the machine in a Runnable scheduled on the same
                // thread with a delay argument of 2. Inside that Runnable, this is the Runnable
                // itself, so its log lines name it as their source. A machine failure logs only a
                // message, without the throwable.
                Agent agentToRegister = (Agent) note.getBody();
                if (Util.getInstance().getOs().isWindows()) {
                    try {
                        AppLogger.getInstance().log(this, "try registerOutlook USER " + agentToRegister.serialize());
                        AddinApplication.getInstance().main(new String[]{"/RegisterServer", "user"});
                        AppLogger.getInstance().log(this, "registerOutlook USER");
                        Facade.getInstance().scheduleOnSameThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    AppLogger.getInstance().log(this, "try registerOutlook MACHINE " + agentToRegister.serialize());
                                    AddinApplication.getInstance().main(new String[]{"/RegisterServer"});
                                    AppLogger.getInstance().log(this, "registerOutlook MACHINE");
                                } catch (Throwable e) {
                                    AppLogger.getInstance().log(this, "registerOutlook MACHINE FAIL");
                                }

                            }
                        }, 2);
                    } catch (Throwable e) {
                        AppLogger.getInstance().log(this, "registerOutlook USER FAIL");
                        AppLogger.getInstance().logThrowable(this, e);
                    }
                }
            }
            break;
            case UNREGISTER_ADDIN_OUTLOOK:
                // Mirrors REGISTER_ADDIN_OUTLOOK: the user-level unregister runs first, then the
                // machine-level one two scheduled units later. Failures are logged and not passed
                // on.
                if (Util.getInstance().getOs().isWindows()) {
                    try {
                        AppLogger.getInstance().log(this, "try UnregisterOutlook USER");
                        AddinApplication.getInstance().main(new String[]{"/UnregisterServer", "user"});
                        AppLogger.getInstance().log(this, "unregisterOutlook USER");
                        Facade.getInstance().scheduleOnSameThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    AppLogger.getInstance().log(this, "try unregisterOutlook MACHINE ");
                                    AddinApplication.getInstance().main(new String[]{"/UnregisterServer"});
                                    AppLogger.getInstance().log(this, "UnregisterOutlook MACHINE");
                                } catch (Throwable e) {
                                    AppLogger.getInstance().log(this, "UnregisterOutlook MACHINE FAIL");
                                }

                            }
                        }, 2);
                    } catch (Throwable e) {
                        AppLogger.getInstance().log(this, "unregisterOutlook USER FAIL");
                        AppLogger.getInstance().logThrowable(this, e);
                    }
                }
                break;

            case TIMER_APPLICATION:
                // The body must be a long tick count. Only every twentieth tick, and only on
                // Windows with an Outlook instance, probes the Outlook explorer; for example tick
                // 40 is checked and tick 41 is skipped. A probe that throws ends the Outlook
                // instance through EXIT_OUTLOOK_APPLICATION.
                if (Util.getInstance().getOs().isWindows() && ApplicationInstanceManager.has(ApplicationInstanceManager.TYPE.OUTLOOK_APPLICATION)) {
                    long timer = (long) note.getBody();
                    if (timer % 20L == 0) {
                        try {
                            Globals.getThisAddin().getExplorer();
                            AppLogger.getInstance().log(this, Globals.getThisAddin().getExplorer().toString());
                        } catch (Throwable e) {
                            AppLogger.getInstance().log(this, "HAS OUTLOOK BUT");
                            Facade.getInstance().sendNotification(new Notification(Notify.EXIT_OUTLOOK_APPLICATION));
                        }
                    }
                }

                break;
            case APPLICATION_IDLE:
                // The work is queued for idle execution rather than run now. When it runs, garbage
                // collection through Facade happens only if a view is loaded.
                Facade.getInstance().enqueueIdleExecutionList(this, new Runnable() {
                    @Override
                    public void run() {
                        AppLogger.getInstance().log(this, "MAIN Notify.APPLICATION_IDLE GARBAGE");
                        if (getCurrentViewController() == null) {
                            AppLogger.getInstance().log(this, "Main.getCurrentViewController() == null");
                        } else {
                            Facade.getInstance().garbarge();
                        }
                    }
                });
                break;
            case SET_CURSOR_BUSY:
                // The cursor is changed only when a scene exists and the cursor differs, so
                // repeated busy or default requests cost nothing.
                if (stage != null && stage.getScene() != null) {
                    if (stage.getScene().getCursor() != Cursor.WAIT) {
                        stage.getScene().setCursor(Cursor.WAIT);
                    }
                }
                break;
            case SET_CURSOR_DEFAULT:
                if (stage != null && stage.getScene() != null) {
                    if (stage.getScene().getCursor() != Cursor.DEFAULT) {
                        stage.getScene().setCursor(Cursor.DEFAULT);
                    }
                }
                break;
            case DISPLAY_DRAG_AND_DROP_OVERLAY: {

                Runnable displayDragAndDropOverlay = () -> {

                    // A new popup is built on the scene root for each overlay, with
                    // MouseButton.NONE, so no mouse click opens it. A zero duration and no
                    // interpolation make it appear instantly. Hiding it by any means sends
                    // HIDE_DRAG_AND_DROP_OVERLAY.
                    popupMenuDragAndDrop = new CirclePopupMenu(getScene().getRoot(), MouseButton.NONE);
                    popupMenuDragAndDrop.setAnimationDuration(Duration.millis(0));
                    popupMenuDragAndDrop.setAnimationInterpolation(null);
                    popupMenuDragAndDrop.shownProperty().addListener((observable, oldValue, newValue) -> {
                        if (!newValue) {
                            Facade.getInstance().sendNotification(new Notification(Notify.HIDE_DRAG_AND_DROP_OVERLAY));
                        }
                    });

                    // The body must be an Object array: {Document, Point2D}. The point is the
                    // screen spot where the popup opens.
                    Object[] drag = (Object[]) note.getBody();

                    Document document = (Document) drag[0];
                    Point2D point2D = (Point2D) drag[1];

                    ImageView imageView = new ImageViewCached(document.getThumbSmallResource());
                    Glyph glyphMouse = IconFactory.geticon(FontAwesome.Glyph.HAND_ALT_UP, Double.valueOf(22), "#FFFFFF");
                    glyphMouse.setStyle("-fx-effect: dropshadow(three-pass-box, rgba(0, 0, 0, 1), 0, 0, 1, 1)");
                    glyphMouse.getStyleClass().addAll("hover", "dragger");
                    glyphMouse.setTooltip(Util.getInstance().tooltip(I18n.getInstance().getString("Glisser déposer")));

                    final StackPane contenImg = new StackPane();
                    contenImg.setAlignment(Pos.CENTER);
                    contenImg.setPickOnBounds(true);
                    contenImg.setFocusTraversable(false);
                    // The tile's id is the document id, and it stacks the small thumbnail under a
                    // white hand glyph.
                    contenImg.setId(String.valueOf(document.getId()));
                    contenImg.getStyleClass().setAll("previewCellImgDragable");
                    contenImg.getChildren().setAll(imageView, glyphMouse);


                    contenImg.setOnDragDetected((javafx.scene.input.MouseEvent event) -> {

                        final ClipboardContent filesToCopyClipboard = new ClipboardContent();
                        // The drag always starts in COPY mode. Files and a drag image are added
                        // only when the document has its regular file in cache; otherwise the
                        // dragboard carries no content.
                        final Dragboard db = contenImg.startDragAndDrop(TransferMode.COPY);
                        if (document.hasCacheFile(Document.REGULAR_FILE)) {
                            // A one-element list holding the document's cached file.
                            filesToCopyClipboard.putFiles(new ArrayList<File>() {
                                {
                                    add(document.getFile());
                                }
                            });
                            try {
                                // The thumbnail becomes the drag image only if it is cached. A
                                // failure here is logged and does not stop the drop content from
                                // being set.
                                if (document.hasThumbSmallCache()) {
                                    db.setDragView(imageView.getImage());
                                }
                            } catch (Throwable e) {
                                AppLogger.getInstance().logThrowable(this, e);
                            }
                            db.setContent(filesToCopyClipboard);
                        }
                        event.consume();
                    });

                    contenImg.setOnDragDone((javafx.scene.input.DragEvent event) -> {
                        popupMenuDragAndDrop.hide();
                        event.consume();
                    });

                    // Leaving the tile hides the overlay unless the primary button is held, which
                    // keeps the popup up while a drag is starting.
                    contenImg.setOnMouseExited((MouseEvent event) -> {
                        if (!event.isPrimaryButtonDown()) {
                            popupMenuDragAndDrop.hide();
                        }
                        event.consume();
                    });
                    ObservableList<javafx.scene.control.MenuItem> childs = FXCollections.observableArrayList();
                    // A single menu item, labeled with the document name, carries the tile as its
                    // graphic.
                    MenuItem menuItem = new MenuItem(document.getName(), contenImg);
                    childs.add(menuItem);

                    popupMenuDragAndDrop.getItems().setAll(childs);
                    popupMenuDragAndDrop.show(point2D.getX(), point2D.getY());

                };
                // With a window present, the overlay opens at once. Otherwise a GED start is
                // requested and the overlay is scheduled on the FX thread with a delay argument of
                // 1.
                if (stage != null && getScene() != null) {
                    displayDragAndDropOverlay.run();
                } else {
                    Facade.getInstance().sendNotification(new Notification(Notify.START_GED_APPLICATION_REQUEST));
                    Facade.getInstance().scheduleOnFXThread(displayDragAndDropOverlay, 1);
                }

            }
            break;
            case SHOW_HOST_API_SELECTION:
                // Host selection is shown as an ordinary view change, so it passes through the
                // CHANGE_VIEW lock checks.
                Facade.getInstance().sendNotification(new Notification(Notify.CHANGE_VIEW, new ApiHostSelectionController()));
                break;
            case REGISTER_VIRTUAL_PRINT:
            // Only logs the request.
            AppLogger.getInstance().log(this, "REGISTER_VIRTUAL_PRINT");


                break;
            case UNREGISTER_VIRTUAL_PRINT:
                // Only logs the request.
                AppLogger.getInstance().log(this, "UNREGISTER_VIRTUAL_PRINT");


                break;

        }

    }

    /**
     * Restores the normal window after fullscreen. A view with fixed width and height gets that
     * size, and any other view is sized to its scene. If SCENE_X and SCENE_Y are both 0, the
     * window is simply centered. Otherwise the saved position is clamped inside all screens, saved
     * again and applied.
     */
    private void dispose(ViewController controller) {
        if (controller.getWidth() != null && controller.getHeight() != null) {
            stage.setWidth(controller.getWidth());
            stage.setHeight(controller.getHeight());
        } else {
            stage.sizeToScene();
        }

        if (Settings.getInstance().getDouble("SCENE_X", 0d).equals(0d) && Settings.getInstance().getDouble("SCENE_Y", 0d).equals(0d)) {
            // Passes this as an extra argument, unlike the centering request in the else branch.
            Facade.getInstance().sendNotification(new Notification(Notify.MOVE_APPLICATION_CENTER_SCREEN), this);

        } else {
            // The window is centered first, then moved to the clamped saved position by the
            // MOVE_APPLICATION below.
            Facade.getInstance().sendNotification(new Notification(Notify.MOVE_APPLICATION_CENTER_SCREEN));
            // With false, these are the combined bounds of all screens.
            Bounds availableCoordinatesAllScreens = Util.getInstance().getAvailableCoordinates(false);

            /**
             * test if SCENE_X is lower than the minX of all screens, if it's
             * the case replace by minX of all screens
             */
            if (Settings.getInstance().getDouble("SCENE_X", 0d) < availableCoordinatesAllScreens.getMinX()) {
                // For example, with screens spanning x 0 to 1920, a saved SCENE_X of -300 becomes
                // 0.
                Settings.getInstance().setDouble("SCENE_X", availableCoordinatesAllScreens.getMinX());
            }

            /**
             * test if the MaxX is not greater than the maxX of the entire screen if it's
             * the case replace by the width of screen - current scene width
             */
            if (Settings.getInstance().getDouble("SCENE_X", 0d)
                    + controller.getContainer().getBoundsInLocal().getWidth() > availableCoordinatesAllScreens.getMaxX()) {
                // For example, SCENE_X 1500 with a view container 800 wide gives 2300, which is
                // more than 1920, so SCENE_X becomes 1920 - 800 = 1120.
                Settings.getInstance().setDouble("SCENE_X", availableCoordinatesAllScreens.getMaxX()
                        - controller.getContainer().getBoundsInLocal().getWidth());

            }

            /**
             * test if SCENE_Y is lower than the minY of all screens, if it's
             * the case replace by minY of all screens
             */
            if (Settings.getInstance().getDouble("SCENE_Y", 0d) < availableCoordinatesAllScreens.getMinY()) {
                // Clamps the top edge in the same way as SCENE_X.
                Settings.getInstance().setDouble("SCENE_Y", availableCoordinatesAllScreens.getMinY());
            }

            /**
             * test if the MaxY is not greater than the maxY of the entire screen if it's
             * the case replace by the height of screen - current scene heigth
             */
            if (Settings.getInstance().getDouble("SCENE_Y", 0d)
                    + controller.getContainer().getBoundsInLocal().getHeight() > availableCoordinatesAllScreens
                    .getMaxY()) {
                // For example, with a maximum Y of 1080, a container 600 high and SCENE_Y 700, the
                // result is 1300 > 1080, so SCENE_Y becomes 480.
                Settings.getInstance().setDouble("SCENE_Y", availableCoordinatesAllScreens.getMaxY()
                        - controller.getContainer().getBoundsInLocal().getHeight());
            }

            // The clamped values have already been written back to Settings, so the move uses
            // them, and they survive a restart even if this move is never saved by a listener.
            Facade.getInstance().sendNotification(new Notification(Notify.MOVE_APPLICATION,
                    new Double[]{Settings.getInstance().getDouble("SCENE_X", 0d), Settings.getInstance().getDouble("SCENE_Y", 0d)}));
        }

    }

    private ChangeListener<Number> setXListener() {
        // Saves every x change to SCENE_X at once while attached.
        return (observable, oldValue, newValue) -> Settings.getInstance().setDouble("SCENE_X", newValue.doubleValue());
    }

    private ChangeListener<Number> setYListener() {
        // Saves every y change to SCENE_Y at once while attached.
        return (observable, oldValue, newValue) -> Settings.getInstance().setDouble("SCENE_Y", newValue.doubleValue());

    }

    /**
     * Affiche le viewController de controller dans une fenetre modale
     *
     *
     * @param controller
     */

    private void showSceneContentModal(ViewController controller) {
        try {
            // The modal stage is owned by the main stage and blocks input to every window of the
            // application. Its local page shadows the field, so the main view's root is left
            // untouched.
            Stage ModalStage = new Stage();
            ModalStage.initStyle(controller.getStageStyle());
            ModalStage.initOwner(getStage());
            ModalStage.initModality(Modality.APPLICATION_MODAL);
            loader = new FXMLLoader(getResource(controller.getFxmlLayout()));
            Parent page = (Parent) loader.load();
            // Width and height are unboxed here, so a controller with a null width or height
            // throws, and the catch below requests exit.
            ModalStage.setScene(new Scene(page, controller.getWidth(), controller.getHeight()));
            ModalStage.setResizable(controller.isResizable());
            setCssForApplication(ModalStage.getScene());
            ModalStage.getScene().setFill(null);
            controller.initialize(page);
            ModalStage.setTitle(controller.getTitle());
            // showAndWait blocks the caller until the modal window closes.
            ModalStage.showAndWait();

        } catch (Throwable e) {
            // Any failure while building the modal view shuts the whole application down.
            e.printStackTrace();
            AppLogger.getInstance().logThrowable(this, e);
            Facade.getInstance().sendNotification(new Notification(Notify.EXIT_APPLICATION_REQUEST));
        }
    }

    /**
     * Replace the scene content with the fxml content of the controller. A new
     * stage is created when the stage style changes.
     *
     * @param controller
     */
    private void replaceSceneContent(ViewController controller) {

        try {
            boolean firstLoad = false;
            boolean sameAsPrevious = false;
            // A modal controller never becomes currentViewController, and the main window is left
            // as it is.
            if (controller.getModality() != Modality.NONE) {
                showSceneContentModal(controller);
                return;
            }
            if (currentViewController != null) {
                // Views count as the same when their simple class names match. The layout, the
                // scene and the block of steps that set fullscreen, on-top, title and show are
                // then skipped, and only initialize runs again with the existing page.
                if (currentViewController.getClass().getSimpleName().equals(controller.getClass().getSimpleName())) {
                    sameAsPrevious = true;
                }

                // A different stage style cannot be applied to an existing stage, so a new stage
                // is built. The old view is destroyed only after that.
                if (!currentViewController.getStageStyle().equals(controller.getStageStyle())) {
                    stage = applicationStage(controller.getStageStyle());
                }
                AppLogger.getInstance().log(this, "ondestroy call " + currentViewController.getClass().getSimpleName());
                currentViewController.onDestroy();
                currentViewController = null;

            } else {
                // On the first view there is no stage yet, so one is created, and SCENE_CREATED is
                // sent further down.
                firstLoad = true;
                stage = applicationStage(controller.getStageStyle());

            }

            if (!sameAsPrevious) {
                loader = new FXMLLoader(getResource(controller.getFxmlLayout()));
                page = (Parent) loader.load();
                // VIEW_UNLOADED goes out after the new layout has loaded but before it replaces
                // the old scene.
                Facade.getInstance().sendNotification(new Notification(Notify.VIEW_UNLOADED));
                // A controller with no fixed size lets the scene size itself from the layout.
                if (controller.getWidth() != null && controller.getHeight() != null) {
                    stage.setScene(new Scene(page, controller.getWidth(), controller.getHeight()));
                } else {
                    stage.setScene(new Scene(page));
                }

                stage.setResizable(controller.isResizable());
                setCssForApplication(stage.getScene());
                stage.getScene().setFill(null);
            }

            // The controller becomes current before initialize, so notifications it sends while
            // initializing already see it as the current view.
            currentViewController = controller;
            controller.initialize(page);
            if (!sameAsPrevious) {
                // Every newly loaded view goes through the fullscreen handler. That handler either
                // fills the screen or restores the saved geometry, and it also attaches the
                // position listeners again.
                if (controller.isFullScreenable()) {
                    Facade.getInstance().sendNotification(new Notification(Notify.FULLSCREEN_APPLICATION_SWITCH, null, Notify.TYPE.FULLSCREEN_APPLICATION_SWITCH_ON));
                } else {
                    Facade.getInstance().sendNotification(new Notification(Notify.FULLSCREEN_APPLICATION_SWITCH, null, Notify.TYPE.FULLSCREEN_APPLICATION_SWITCH_OFF));
                }
                // SET ALWAYS ON TOP FROM CONFIG OR CONTROLLER
                if (Settings.getInstance().getBoolean("ALWAYS_ON_TOP", true)) {
                    Facade.getInstance().sendNotification(new Notification(Notify.ALWAYS_ON_TOP_CHANGED, controller.isAlwaysOnTop()));
                }

                // MAIN JAVAFX TITLE
                stage.setTitle(controller.getTitle());

                // afficher la stage
                showStage();

            }

            if (firstLoad) {
                Facade.getInstance().sendNotification(new Notification(Notify.SCENE_CREATED));
            }

            // Sent for every view change, including one that reuses the same view.
            Facade.getInstance().sendNotification(new Notification(Notify.VIEW_LOADED));

            // Only DECORATED windows forward their width changes as APPLICATION_RESIZED.
            if (currentViewController.getStageStyle() == StageStyle.DECORATED) {
                // Manage resize application from ui

                stage.widthProperty().addListener(widthListener);
            }
        } catch (Throwable e) {
            // Any failure while replacing the view leads to a full application exit.
            e.printStackTrace();
            AppLogger.getInstance().logThrowable(this, e);
            Facade.getInstance().sendNotification(new Notification(Notify.EXIT_APPLICATION_REQUEST));
        }
    }

    /**
     * display node on javafxApplicationThread
     */
    private void showStage() {
        // Runs on the FX application thread and does nothing while no stage exists. The stage is
        // restored from iconified before showing; on macOS it is also hidden first.
        Facade.getInstance().execute(() -> {
            if (stage != null) {
                stage.setIconified(false);
                if (Util.getInstance().getOs().isMac()) {
                    stage.hide();
                }
                stage.show();
            }
        }, Observable.THREAD_TYPE.FX_APPLICATION_THREAD);
    }

    @Override
    public void setListNotificationInterests() {

        // addAll into the existing set, so calling this again adds no duplicates. Some names
        // listed here, such as START_GED_APPLICATION and REGISTER_AGENT_CYBBLE, have no case in
        // handleNotification, so its switch does nothing for them.
        listNotification.addAll(new HashSet<Notify>(Arrays.asList(Notify.START_GED_APPLICATION,
                Notify.RESTART_APPLICATION,
                Notify.START_OUTLOOK_APPLICATION,
                Notify.START_OUTLOOK_APPLICATION_REQUEST,
                Notify.START_APPLICATION,
                Notify.START_GED_APPLICATION_REQUEST,
                Notify.START_CYBBLE_APPLICATION_REQUEST,
                Notify.MOVE_APPLICATION,
                Notify.MOVE_APPLICATION_CENTER_SCREEN,
                Notify.CHANGE_TITLE_APPLICATION,
                Notify.CHANGE_VIEW,
                Notify.CHANGE_FRAGMENT,
                Notify.EXIT_APPLICATION_REQUEST,
                Notify.FULLSCREEN_APPLICATION_SWITCH,
                Notify.MINIMIZE_APPLICATION,
                Notify.BACKGROUND_APPLICATION,
                Notify.FOREGROUND_APPLICATION,
                Notify.SHOW_APPLICATION,
                Notify.EXIT_OUTLOOK_APPLICATION,
                Notify.EXIT_GED_APPLICATION_REQUEST,
                Notify.EXIT_CYBBLE_APPLICATION_REQUEST,
                Notify.REGISTER_ADDIN_OUTLOOK,
                Notify.UNREGISTER_ADDIN_OUTLOOK,
                Notify.REGISTER_VIRTUAL_PRINT,
                Notify.UNREGISTER_VIRTUAL_PRINT,
                Notify.INVALIDE_AGENTS,
                Notify.TIMER_APPLICATION,
                Notify.APPLICATION_IDLE,
                Notify.SET_CURSOR_BUSY,
                Notify.SET_CURSOR_DEFAULT,
                Notify.DISPLAY_DRAG_AND_DROP_OVERLAY,
                Notify.SHOW_HOST_API_SELECTION,
                Notify.REGISTER_AGENT_CYBBLE,
                Notify.CYBBLE_PANEL_CHANGED,
                Notify.ALWAYS_ON_TOP_CHANGED)));

    }

}
