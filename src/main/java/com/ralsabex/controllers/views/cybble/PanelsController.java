/*
 * Builds the main window's content panels and switches between them. For each module the agent
 * holds, the constructor pairs a folders controller with a documents controller inside a split
 * pane, and a panel name later picks which pane, webview or fragment container fills the centre of
 * the BorderPane. Control passes through Facade notifications: initialize loads the menu and sends
 * CYBBLE_PANEL_CHANGE with the view bundle, handleNotification routes that to changePanel, and
 * changePanel records the choice in the static PANEL_ACTIF so that a repeated request for the same
 * panel is skipped. The shared users and shared companies TitledPanes sit in one accordion whose
 * visibility follows flags set by the *_SHARED_EXIST and *_SHARED_EMPTY notifications. One-shot
 * flags make a panel select its root folder on the first visit only, and onDestroy resets them
 * along with PANEL_ACTIF and releases factories and nodes.
 */
package com.ralsabex.controllers.views.cybble;

import com.ralsabex.Main;
import com.ralsabex.controllers.fragments.abstracts.DocumentsControllerCybble;
import com.ralsabex.controllers.fragments.abstracts.FoldersControllerCybble;
import com.ralsabex.controllers.fragments.abstracts.FragmentController;
import com.ralsabex.controllers.fragments.cybble.CompaniesSharedControllerCybble;
import com.ralsabex.controllers.fragments.cybble.ConfidentialControllerCybble;
import com.ralsabex.controllers.fragments.cybble.DocumentsControllerInErrorCybble;
import com.ralsabex.controllers.fragments.cybble.DocumentsControllerInboxCybble;
import com.ralsabex.controllers.fragments.cybble.DocumentsControllerOutboxCybble;
import com.ralsabex.controllers.fragments.cybble.DocumentsControllerPrintCybble;
import com.ralsabex.controllers.fragments.cybble.DocumentsControllerSharedCybble;
import com.ralsabex.controllers.fragments.cybble.DocumentsControllerSignInCybble;
import com.ralsabex.controllers.fragments.cybble.DocumentsControllerSignOutCybble;
import com.ralsabex.controllers.fragments.cybble.DocumentsControllerSignToSignCybble;
import com.ralsabex.controllers.fragments.cybble.DocumentsControllerToSendCybble;
import com.ralsabex.controllers.fragments.cybble.DocumentsControllerTrashCybble;
import com.ralsabex.controllers.fragments.cybble.FoldersControllerInError;
import com.ralsabex.controllers.fragments.cybble.FoldersControllerInbox;
import com.ralsabex.controllers.fragments.cybble.FoldersControllerOutbox;
import com.ralsabex.controllers.fragments.cybble.FoldersControllerPrint;
import com.ralsabex.controllers.fragments.cybble.FoldersControllerShared;
import com.ralsabex.controllers.fragments.cybble.FoldersControllerSignIn;
import com.ralsabex.controllers.fragments.cybble.FoldersControllerSignOut;
import com.ralsabex.controllers.fragments.cybble.FoldersControllerSignToSign;
import com.ralsabex.controllers.fragments.cybble.FoldersControllerToSend;
import com.ralsabex.controllers.fragments.cybble.FoldersControllerTrash;
import com.ralsabex.controllers.fragments.cybble.MainMenuController;
import com.ralsabex.controllers.fragments.cybble.PtsControllerCybble;
import com.ralsabex.controllers.fragments.cybble.StatusBarControllerCybble;
import com.ralsabex.controllers.fragments.cybble.UsersSharedControllerCybble;
import com.ralsabex.controllers.fragments.cybble.VirtualPrintConfigController;
import com.ralsabex.controllers.views.abstracts.ViewController;
import com.ralsabex.controllers.views.common.WebviewController;
import com.ralsabex.core.AppLogger;
import com.ralsabex.core.Facade;
import com.ralsabex.core.I18n;
import com.ralsabex.core.ImageCache;
import com.ralsabex.core.ImageViewCached;
import com.ralsabex.core.Notification;
import com.ralsabex.core.Notify;
import com.ralsabex.core.Observable;
import com.ralsabex.core.Settings;
import com.ralsabex.core.SpecialsFolder;
import com.ralsabex.core.Util;
import com.ralsabex.core.ui.SplitPaneFolderDocument;
import com.ralsabex.interfaces.INotification;
import com.ralsabex.models.Agent;
import com.ralsabex.models.factories.PtCandidateFactory;
import com.ralsabex.models.factories.PtFactory;
import com.ralsabex.models.factories.identifiers.IdentifierFactory;
import com.ralsabex.models.tree.common.Folder;

import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import javafx.animation.FadeTransition;
import javafx.scene.Parent;
import javafx.scene.control.Accordion;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.SplitPane;
import javafx.scene.control.TitledPane;
import javafx.scene.effect.Reflection;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.util.Duration;

/**
 * The split panes, controllers and flags below belong to one instance and one agent, while
 * PANEL_ACTIF is static and is therefore shared by every instance of this class.
 */
public class PanelsController extends ViewController {

    /**
     * These panel names travel as the body of CYBBLE_PANEL_CHANGE and are matched by the switch in
     * changePanel. Each value equals its constant's name, so the values must stay distinct, since
     * two equal constants used as case labels would not compile.
     */
    public static final String PANEL_INBOX_ALL           = "PANEL_INBOX_ALL";
    public static final String PANEL_INBOX_NOTREAD       = "PANEL_INBOX_NOTREAD";
    public static final String PANEL_OUTBOX_NOTREAD      = "PANEL_OUTBOX_NOTREAD";
    public static final String PANEL_DELIVERY_FAILURE    = "PANEL_DELIVERY_FAILURE";
    public static final String PANEL_CONFIDENTIAL        = "PANEL_CONFIDENTIAL";
    public static final String PANEL_DASHBOARD           = "PANEL_DASHBOARD";
    public static final String PANEL_TVA_COLLISION_PARTNERS = "PANEL_TVA_COLLISION_PARTNERS";
    public static final String PANEL_VIRTUAL_PRINT       = "PANEL_VIRTUAL_PRINT";
    public static final String PANEL_PARTNERS            = "PANEL_PARTNERS";
    public static final String PANEL_OUTBOX_ALL          = "PANEL_OUTBOX_ALL";
    public static final String PANEL_TO_SEND             = "PANEL_TO_SEND";
    public static final String PANEL_PRINT               = "PANEL_PRINT";
    public static final String PANEL_TRASH               = "PANEL_TRASH";
    public static final String PANEL_SHARED              = "PANEL_SHARED";
    public static final String PANEL_POSTSIGN_TO_SIGN    = "PANEL_POSTSIGN_TO_SIGN";
    public static final String PANEL_POSTSIGN_IN         = "PANEL_POSTSIGN_IN";
    public static final String PANEL_POSTSIGN_OUT        = "PANEL_POSTSIGN_OUT";
    public static final String PANEL_POSTAL              = "PANEL_POSTAL";
    /**
     * Name of the panel now shown. Being static, it outlives an instance, which is why onDestroy
     * empties it. The empty start value matches no panel constant, so the first change request
     * that names a panel constant reaches changePanel.
     */
    private static String PANEL_ACTIF   = "";

    /**
     * The agent decides which tabs get built through its module flags and which root folder each
     * panel selects first, and it supplies the session type and token used by the account webview.
     */
    private final Agent agent;
    /**
     * Localized through I18n once per instance and returned unchanged by getTitle.
     */
    private String title = I18n.getInstance().getString("RESOPOST");

    /**
     * Each split pane is created here but stays empty until its tabInit method fills it. Its item
     * count then serves as the "already built" marker, and for inbox and outbox it also shows
     * whether the folder tree is currently displayed.
     */
    private SplitPaneFolderDocument splitPaneInboxAll  = new SplitPaneFolderDocument(this);
    private SplitPaneFolderDocument splitPaneOutboxAll = new SplitPaneFolderDocument(this);
    private SplitPaneFolderDocument splitPaneToSend    = new SplitPaneFolderDocument(this);
    private SplitPaneFolderDocument splitPaneInError   = new SplitPaneFolderDocument(this);
    private SplitPaneFolderDocument splitPaneShared    = new SplitPaneFolderDocument(this);
    private SplitPaneFolderDocument splitPanePrint     = new SplitPaneFolderDocument(this);
    private SplitPaneFolderDocument splitPaneTrash     = new SplitPaneFolderDocument(this);
    private SplitPaneFolderDocument splitPaneSignToSign = new SplitPaneFolderDocument(this);
    private SplitPaneFolderDocument splitPaneSignIn     = new SplitPaneFolderDocument(this);
    private SplitPaneFolderDocument splitPaneSignOut    = new SplitPaneFolderDocument(this);
    /**
     * BorderPane whose centre changePanel swaps. It is only looked up in initialize, so
     * changePanel needs initialize to have run first.
     */
    private BorderPane cybblePanelscontent;
    /**
     * Holds the two shared TitledPanes. It is made visible only by the inbox cases of changePanel,
     * and every other case that touches it hides it.
     */
    private Accordion accordionShared;
    private TitledPane usersSharedContent;
    private TitledPane companiesSharedContent;
    private ImageViewCached cybblePanelsMainLogo;
    /**
     * Set by the *_SHARED_EXIST and *_SHARED_EMPTY notifications. The inbox cases of changePanel
     * read them to decide whether to show each shared pane again after another panel has hidden
     * the accordion.
     */
    private boolean hasUsersShared = false;
    private boolean hasCompaniesShared = false;

    /**
     * The partners and confidential containers and controllers are created once in initialize and
     * reused at every visit, unlike the virtual print and TVA collision ones, which are rebuilt on
     * each entry.
     */
    private VBox contentPartnersControllerCybble;
    private VBox contentConfidentialControllerCybble;
    private FragmentController partnersControllerCybble;
    /**
     * Replaced by a fresh controller every time the TVA collision panel is entered.
     */
    private FragmentController tvaCollisionsControllerCybble;
    private ConfidentialControllerCybble confidentialControllerCybble;
    private DocumentsControllerCybble documentsControllerInbox;
    private FoldersControllerCybble foldersControllerInbox;
    private DocumentsControllerCybble documentsControllerOutbox;
    private FoldersControllerCybble foldersControllerOutbox;
    /**
     * Kept as fields because the unread inbox and outbox panels take these folder boxes out of
     * their split panes, and the "all" panels put them back at index 0.
     */
    private VBox vBoxForFolderOutbox;
    private VBox vBoxForFolderInbox;
    /**
     * Built only by tabInitAccount, so it stays null unless the agent has both the settings and
     * the account modules.
     */
    private Pane paneWebview;
    /**
     * Non-null once the account tab is built. tabInitAccount uses it as its "already built" test,
     * and it receives REFRESH_WEBVIEW.
     */
    private WebviewController webviewController;

    /**
     * Each of these stays null when the agent lacks the matching module, because its tabInit
     * method is never called.
     */
    private FoldersControllerCybble foldersControllerSignToSign;
    private DocumentsControllerCybble documentsControllerSignToSign;
    private FoldersControllerCybble foldersControllerSignIn;
    private DocumentsControllerCybble documentsControllerSignIn;
    private DocumentsControllerCybble documentsControllerSignOut;
    private FoldersControllerCybble foldersControllerSignOut;
    private DocumentsControllerCybble documentsControllerPrint;
    private FoldersControllerCybble foldersControllerPrint;
    private DocumentsControllerCybble documentsControllerTrash;
    private FoldersControllerCybble foldersControllerTrash;
    private DocumentsControllerCybble documentsControllerToSend;
    private FoldersControllerCybble foldersControllerToSend;
    private DocumentsControllerCybble documentsControllerInError;
    private FoldersControllerCybble foldersControllerInError;
    private DocumentsControllerCybble documentsControllerShared;
    private FoldersControllerCybble foldersControllerShared;

    /**
     * One-shot flags: each stays false until its panel has selected its root folder once, and it
     * is set back to false in onDestroy. They are boxed Booleans compared with == false, which
     * unboxes them; they start as false and are only ever assigned true or false.
     */
    private Boolean folderToSendSelected = false;
    private Boolean folderDeliveryfailureSelected = false;
    private Boolean folderSharedSelected = false;
    private Boolean folderPrintSelected = false;
    private Boolean folderTrashSelected = false;
    private Boolean folderSignToSignSelected = false;
    private Boolean folderSignInSelected = false;
    private Boolean folderSignOutSelected = false;

    /**
     * Tabs are built only for modules the agent holds, so the controllers of missing modules stay
     * null and changePanel cases that use them must not be requested. The split panes already
     * exist here because field initializers run before the constructor body.
     */
    public PanelsController(Agent agent) {
        super("cybblePanelsLayout.fxml", "cybblePanels.fxml");
        this.agent = agent;

        if (agent.hasModuleInbox()) {
            tabInitInboxAll();
        }

        if (agent.hasModuleOutbox()) {
            tabInitOutboxAll();
        }

        if (agent.hasModuleToSend()) {
            tabInitToSend();
        }

        if (agent.hasModuleInError()) {
            tabInitInError();
        }

        if (agent.hasModuleUserShared()) {
            tabInitShared();
        }

        if (agent.hasModulePrint()) {
            tabInitPrint();
        }

        // Account and trash need the settings module in addition to their own module flag.
        if (agent.hasModuleSettings()) {
            if (agent.hasModuleAccount()) {
                tabInitAccount();
            }

            if (agent.hasModuleTrashReader()) {
                tabInitTrash();
            }
        }

        // The PostSign module builds three tabs together: to sign, signed in and signed out.
        if (agent.hasModulePostSign()) {
            tabInitToSign();
            tabInitSignIn();
            tabInitSignOut();
        }
    }

    @Override
    public String getTitle() {
        return title;
    }


    /**
     * The window opens at 900 wide by 600 high, and because isResizable returns true the user can
     * change that size.
     */
    @Override
    public Double getInitialHeight() {
        return 600D;
    }

    @Override
    public Double getInitialWidth() {
        return 900D;
    }

    @Override
    public boolean isResizable() {
        return true;
    }

    @Override
    public void handleNotification(INotification note) {
        // The base handler runs first. After that, only the names added in
        // setListNotificationInterests are expected here, and any other name falls into default
        // and does nothing.
        super.handleNotification(note);

        switch (note.getName()) {
            case VIEW_LOADED: {
                // Once the view is loaded, the scroll pane is stretched to fill both width and
                // height.
                final ScrollPane scrollpanePanel = (ScrollPane) getChildByID("scrollpanePanel");
                fillNodeWidth(scrollpanePanel);
                fillNodeHeight(scrollpanePanel);

                // The status bar is a fragment mounted into the contentStatusBar box, with the
                // same agent.
                Facade.getInstance().sendNotification(
                        new Notification(
                                Notify.CHANGE_FRAGMENT, new StatusBarControllerCybble(this, (VBox) getChildByID("contentStatusBar"), agent)
                        )
                );

                // Schedules a request for the counters notification on a new thread with a delay
                // argument of 4. The job is keyed by this instance's hashCode plus a fixed name.
                Facade.getInstance().scheduleDelayableOnNewThread(hashCode(), "NODE_NOTIFICATION_SEND_FOR_COUNTERS",
                        () -> Facade.getInstance().sendNotification(new Notification(Notify.NODE_NOTIFICATION_SEND_FOR_COUNTERS)), 4L);

                break;
            }

            // The body must be a non-null String, because equals is called on it. For example,
            // with PANEL_ACTIF at PANEL_TRASH and a body of PANEL_TRASH nothing happens, whereas a
            // body of PANEL_DASHBOARD while the dashboard is shown reloads the webview.
            case CYBBLE_PANEL_CHANGE: {
                if (!note.getBody().equals(PANEL_ACTIF)) {
                    // CYBBLE_PANEL_CHANGED is sent before changePanel runs and before PANEL_ACTIF
                    // is updated.
                    Facade.getInstance().sendNotification(new Notification(Notify.CYBBLE_PANEL_CHANGED));

                    changePanel(note);
                } else {
                    // Choosing the dashboard again while it is shown does not rebuild anything; it
                    // only asks the webview controller to refresh.
                    if (note.getBody().equals(PANEL_DASHBOARD)) {
                        Facade.getInstance().sendNotification(new Notification(Notify.REFRESH_WEBVIEW), webviewController);
                    }
                }
                break;
            }

            case FILE_ON_VIRTUALPRINTCYBBLE:
                // A file arriving on the virtual print panel brings the application forward and
                // switches to that panel. If the panel is already shown, nothing happens.
                if (!PANEL_ACTIF.equals(PANEL_VIRTUAL_PRINT)) {
                    Facade.getInstance().sendNotification(new Notification(Notify.FOREGROUND_APPLICATION));
                    // The switch goes through a notification rather than a direct changePanel
                    // call, so the handler above also broadcasts CYBBLE_PANEL_CHANGED.
                    Facade.getInstance().sendNotification(new Notification(Notify.CYBBLE_PANEL_CHANGE, PANEL_VIRTUAL_PRINT));
                }
                break;

            case USER_SHARED_POPULATE: {
                // Rebuilds the shared users fragment, and only when the agent holds that module.
                populateUserShared();
                break;
            }

            case USER_SHARED_EXIST: {
                // The flag is recorded so that later inbox panel changes show the pane again.
                hasUsersShared = true;
                usersSharedContent.setVisible(true);
                // The contains check keeps the pane from being listed twice. A pane removed by
                // USER_SHARED_EMPTY is added back at the end of the list.
                if (!accordionShared.getPanes().contains(usersSharedContent)) {
                    accordionShared.getPanes().add(usersSharedContent);
                }
                // Other listeners of CYBBLE_PANEL_CHANGE receive the current panel again. In this
                // controller's own handler the body equals PANEL_ACTIF, so changePanel is skipped,
                // and only a dashboard panel gets a webview refresh.
                Facade.getInstance().sendNotification(new Notification(Notify.CYBBLE_PANEL_CHANGE, PANEL_ACTIF));
                break;
            }

            case USER_SHARED_EMPTY: {
                hasUsersShared = false;
                usersSharedContent.setVisible(false);
                // Removing a pane that is not in the list leaves the list unchanged, so repeated
                // EMPTY notifications are harmless.
                accordionShared.getPanes().remove(usersSharedContent);

                // Keeps one pane open when any remain. For example, with [users, companies],
                // removing users expands companies. With no panes left, nothing is expanded.
                if (accordionShared.getPanes().size() > 0) {
                    accordionShared.getPanes().get(0).setExpanded(true);
                }
                break;
            }

            case COMPANY_SHARED_POPULATE: {
                populateCompaniesShared();
                break;
            }

            case COMPANY_SHARED_EMPTY: {
                // Mirrors USER_SHARED_EMPTY for the companies pane: the flag is cleared, the pane
                // is hidden and removed, and the first remaining pane is expanded.
                hasCompaniesShared = false;
                companiesSharedContent.setVisible(false);
                accordionShared.getPanes().remove(companiesSharedContent);

                if (accordionShared.getPanes().size() > 0) {
                    accordionShared.getPanes().get(0).setExpanded(true);
                }
                break;
            }

            case COMPANY_SHARED_EXIST: {
                // Mirrors USER_SHARED_EXIST for the companies pane, including re-sending the
                // current panel name.
                hasCompaniesShared = true;
                companiesSharedContent.setVisible(true);
                if (!accordionShared.getPanes().contains(companiesSharedContent)) {
                    accordionShared.getPanes().add(companiesSharedContent);
                }
                Facade.getInstance().sendNotification(new Notification(Notify.CYBBLE_PANEL_CHANGE, PANEL_ACTIF));
                break;
            }
            default:
                break;
        }
    }

    @Override
    public boolean isFullScreenable() {
        return true;
    }


    /**
     * Chargement et liaison des boutons de l'interface
     */
    @Override
    public void initialize(Parent parent) {
        // Order matters below: the accordion and both shared panes are fetched before the final
        // CYBBLE_PANEL_CHANGE, whose handling in changePanel reads them.
        super.initialize(parent);

        cybblePanelsMainLogo = (ImageViewCached) getChildByID("cybblePanelsMainLogo");
        // The logo resource must be on the classpath, because toExternalForm is called on the
        // value returned by Main.getResource.
        cybblePanelsMainLogo.setImage(new ImageCache(Main.getResource("graphics/logo160.png").toExternalForm()).getImage());
        // Clicking the logo leaves this view for the main view.
        addMouseEventListener(cybblePanelsMainLogo, MouseEvent.MOUSE_CLICKED, event ->
                Facade.getInstance().sendNotification(new Notification(Notify.CHANGE_VIEW_GOTO_MAIN))
        );

        cybblePanelscontent = (BorderPane) getChildByID("cybblePanelscontent");

        accordionShared = (Accordion) getChildByID("accordionShared");
        // Keeps exactly one shared pane open and moves the pane the user leaves toward the end of
        // the list, so the newly opened one rises to the top.
        accordionShared.expandedPaneProperty().addListener((observable, oldPane, newPane) -> {
            if (oldPane != null) {
                // The pane being left can be collapsed again.
                oldPane.setCollapsible(true);
            }
            if (newPane != null) {
                // The newly expanded pane is made non-collapsible, so clicking its title cannot
                // close it. The change is run through Facade.execute on the FX application thread.
                Facade.getInstance().execute(() -> newPane.setCollapsible(false), Observable.THREAD_TYPE.FX_APPLICATION_THREAD);
            }

            // With a single pane there is nothing to reorder, and it stays open because it was
            // made non-collapsible.
            if (accordionShared.getPanes().size() < 2) {
                return;
            }

            // expand stays true only if no pane is expanded.
            Boolean expand = true;
            for (TitledPane pane : accordionShared.getPanes()) {
                if (pane.isExpanded()) {
                    expand = false;
                }
            }
            // If no pane is expanded, the old pane is opened again. For example, in [A, B] with A
            // open, an event that collapses A leaves nothing expanded, so A is expanded once more.
            if (expand && oldPane != null) {
                Facade.getInstance().execute(() -> accordionShared.setExpandedPane(oldPane), Observable.THREAD_TYPE.FX_APPLICATION_THREAD);
            } else if (oldPane != null) {
                // If another pane is now expanded, the old one fades out over 500 ms and is moved
                // to the end. For example, with [A, B] and A open, expanding B fades A and leaves
                // the list as [B, A].
                Facade.getInstance().scheduleDelayableOnFXThread(hashCode(), "SWITCH_TITLED_PANE", () -> {
                    FadeTransition fadeTransition = new FadeTransition();
                    fadeTransition.setNode(oldPane);
                    fadeTransition.setFromValue(1.0);
                    fadeTransition.setToValue(0.0);
                    fadeTransition.setDuration(Duration.millis(500));
                    fadeTransition.setOnFinished(event -> {
                        // Remove and re-add is what moves the pane to the end. Opacity is restored
                        // to 1 between the two steps, otherwise the moved pane would stay
                        // invisible after the fade.
                        accordionShared.getPanes().remove(oldPane);
                        oldPane.setOpacity(1);
                        accordionShared.getPanes().add(oldPane);
                    });
                    fadeTransition.playFromStart();
                }, 0);
            }
        });
        // The FXML must give the accordion at least one pane, because get(0) on an empty list
        // throws IndexOutOfBoundsException.
        accordionShared.setExpandedPane(accordionShared.getPanes().get(0));
        // With managed bound to visible, a hidden accordion or pane takes no layout space.
        accordionShared.managedProperty().bind(accordionShared.visibleProperty());
        // Hidden until an inbox panel finds shared data to show.
        accordionShared.setVisible(false);
        accordionShared.setEffect(new Reflection());

        usersSharedContent = (TitledPane) getChildByID("usersSharedContent");
        usersSharedContent.managedProperty().bind(usersSharedContent.visibleProperty());
        // Starts hidden; only the *_SHARED_EXIST notification or an inbox panel change makes it
        // visible.
        usersSharedContent.setVisible(false);
        populateUserShared();

        companiesSharedContent = (TitledPane)getChildByID("companiesSharedContent");
        companiesSharedContent.managedProperty().bind(companiesSharedContent.visibleProperty());
        companiesSharedContent.setVisible(false);
        populateCompaniesShared();

        // These controllers are created here once and reused. Their CHANGE_FRAGMENT is sent only
        // when the partners or confidential panel is chosen.
        contentPartnersControllerCybble = new VBox();
        partnersControllerCybble = new PtsControllerCybble(this, contentPartnersControllerCybble, agent);
        contentConfidentialControllerCybble = new VBox();
        confidentialControllerCybble = new ConfidentialControllerCybble(this, contentConfidentialControllerCybble, agent);


        VBox cybblePanelscontentButtons = (VBox) getChildByID("cybblePanelscontentButtons");
        Facade.getInstance().sendNotification(
                new Notification(Notify.CHANGE_FRAGMENT, new MainMenuController(this, cybblePanelscontentButtons, agent, (String)getBundle()))
        );

        // The bundle names the first panel to show. changePanel sends any name that matches no
        // constant to the inbox-all case.
        Facade.getInstance().sendNotification(
                new Notification(Notify.CYBBLE_PANEL_CHANGE, getBundle())
        );
    }

    private void populateUserShared() {
        // Each call builds a new shared users controller over the same TitledPane. Nothing is
        // built when the agent lacks the module.
        if (agent.hasModuleUserShared()) {
            Facade.getInstance().sendNotification(new Notification(Notify.CHANGE_FRAGMENT, new UsersSharedControllerCybble(this, usersSharedContent, agent)));
        }
    }

    private void populateCompaniesShared() {
        // Same rule as populateUserShared, for the companies pane and its own module flag.
        if (agent.hasModuleCompaniesShared()) {
            Facade.getInstance().sendNotification(new Notification(Notify.CHANGE_FRAGMENT, new CompaniesSharedControllerCybble(this, companiesSharedContent, agent)));
        }
    }

    /**
     * Quand le panel est changé (Boites de réception, récapitulatif…), on envoi des notifications
     * aux sous controllers afin de les actualiser.
     *
     * @param note La notification portant le nom du panel à charger
     */
    private void changePanel(INotification note) {
        // Le panel à afficher et le nom
        String panel = (String) note.getBody();

        // Switching on a null String throws NullPointerException. Any other name that matches no
        // case shares the inbox-all branch through default.
        switch (panel) {
            case PANEL_INBOX_ALL:
            default:
                // Unknown names are recorded as PANEL_INBOX_ALL as well. For example, a bundle of
                // "X" sets PANEL_ACTIF to PANEL_INBOX_ALL, so a later request for PANEL_INBOX_ALL
                // is skipped as already shown.
                PANEL_ACTIF = PANEL_INBOX_ALL;

                // Shared panes are only shown here, never hidden. The accordion appears if either
                // pane is visible.
                if (agent.hasModuleUserShared() && hasUsersShared) {
                    usersSharedContent.setVisible(true);
                }
                if (agent.hasModuleCompaniesShared() && hasCompaniesShared) {
                    companiesSharedContent.setVisible(true);
                }
                accordionShared.setVisible(usersSharedContent.isVisible() || companiesSharedContent.isVisible());
                // A size other than 2 means the unread inbox panel took the folder tree out. This
                // branch and its controllers assume tabInitInboxAll ran, that is, that the agent
                // has the inbox module.
                if (splitPaneInboxAll.getItems().size() != 2) {
                    // On ajoute vBoxForFolderInbox
                    splitPaneInboxAll.add(0, vBoxForFolderInbox);
                }

                cybblePanelscontent.setCenter(splitPaneInboxAll);
                // Pagination is reset before the first folder is selected both in the tree and in
                // the documents controller, so the list starts from its first page.
                documentsControllerInbox.resetPagination();
                Facade.getInstance().sendNotification(
                        new Notification(Notify.FOLDER_TREEVIEW_SELECTION_REFRESH, foldersControllerInbox.getFolderFactory().getFirstFolder()),
                        foldersControllerInbox
                );
                Facade.getInstance().sendNotification(new Notification(Notify.FOLDER_SELECTED, foldersControllerInbox.getFolderFactory().getFirstFolder()), documentsControllerInbox);
                break;

            case PANEL_OUTBOX_ALL:
                // Unlike inbox-all, this case sends no FOLDER_SELECTED to the documents
                // controller; it only refreshes the tree's selection to the first folder.
                PANEL_ACTIF = PANEL_OUTBOX_ALL;

                accordionShared.setVisible(false);
                // The folder tree is restored at index 0 when the unread outbox panel had removed
                // it.
                if (splitPaneOutboxAll.getItems().size() != 2) {
                    // On ajoute vBoxForFolderOutbox
                    splitPaneOutboxAll.add(0, vBoxForFolderOutbox);
                }

                cybblePanelscontent.setCenter(splitPaneOutboxAll);
                documentsControllerOutbox.resetPagination();
                Facade.getInstance().sendNotification(
                        new Notification(Notify.FOLDER_TREEVIEW_SELECTION_REFRESH, foldersControllerOutbox.getFolderFactory().getFirstFolder()),
                        foldersControllerOutbox
                );
                break;

            case PANEL_INBOX_NOTREAD:
                // The unread view reuses the inbox split pane and controllers, but without the
                // folder tree, so only the document list shows.
                PANEL_ACTIF = PANEL_INBOX_NOTREAD;
                if (agent.hasModuleUserShared() && hasUsersShared) {
                    usersSharedContent.setVisible(true);
                }
                if (agent.hasModuleCompaniesShared() && hasCompaniesShared) {
                    companiesSharedContent.setVisible(true);
                }
                accordionShared.setVisible(usersSharedContent.isVisible() || companiesSharedContent.isVisible());

                // The contains check makes the removal a no-op when the tree is already gone.
                if (splitPaneInboxAll.getItems().contains(vBoxForFolderInbox)) {
                    splitPaneInboxAll.getItems().remove(vBoxForFolderInbox);
                }

                cybblePanelscontent.setCenter(splitPaneInboxAll);
                documentsControllerInbox.resetPagination();

                // The folder with id -1 is looked up first and created on demand with a localized
                // name, so it is created on the first visit and found on later ones.
                Folder folderInboxNotRead = foldersControllerInbox.getFolderFactory().getFolderById(-1);
                if (folderInboxNotRead == null) {
                    foldersControllerInbox.getFolderFactory().create(
                            folderInboxNotRead = foldersControllerInbox.getFolderFactory().getFolderInboxNotRead(I18n.getInstance().getString("Non lus")),
                            null
                    );
                }

                Facade.getInstance().sendNotification(new Notification(Notify.FOLDER_SELECTED, folderInboxNotRead), documentsControllerInbox);
                break;

            case PANEL_OUTBOX_NOTREAD:
                // Outbox counterpart of the unread inbox panel, with the same removal of the
                // folder tree and the same folder id -1.
                PANEL_ACTIF = PANEL_OUTBOX_NOTREAD;
                accordionShared.setVisible(false);

                if (splitPaneOutboxAll.getItems().contains(vBoxForFolderOutbox)) {
                    splitPaneOutboxAll.getItems().remove(vBoxForFolderOutbox);
                }

                cybblePanelscontent.setCenter(splitPaneOutboxAll);
                documentsControllerOutbox.resetPagination();

                Folder folderOutBoxNotRead = foldersControllerOutbox.getFolderFactory().getFolderById(-1);
                if (folderOutBoxNotRead == null) {
                    // The assignment happens while the argument is built. If create throws, the
                    // variable already holds the new folder; if getFolderOutboxNotRead itself
                    // throws, the variable stays null and null is sent as the selected folder
                    // after logging.
                    try {
                        foldersControllerOutbox.getFolderFactory().create(
                                folderOutBoxNotRead = foldersControllerOutbox.getFolderFactory().getFolderOutboxNotRead(I18n.getInstance().getString("Non lus")),
                                null
                        );
                    } catch (Throwable e) {
                        AppLogger.getInstance().logThrowable(this, e);
                    }
                }

                Facade.getInstance().sendNotification(new Notification(Notify.FOLDER_SELECTED, folderOutBoxNotRead), documentsControllerOutbox);
                break;


            case PANEL_TO_SEND:
                // A to-send split pane holds both the folder tree and the document list.
                PANEL_ACTIF = PANEL_TO_SEND;
                accordionShared.setVisible(false);
                cybblePanelscontent.setCenter(splitPaneToSend);

                // The root folder is selected on the first visit only. Later visits keep whatever
                // folder the user left selected, until onDestroy clears the flag.
                if (folderToSendSelected == false) {
                    // The root value goes through String.valueOf and Integer.valueOf, so a root of
                    // 42 becomes "42" and then 42. Text that is not a decimal integer throws
                    // NumberFormatException.
                    String folderId = String.valueOf(agent.getRootToSend());
                    Facade.getInstance().sendNotification(
                            new Notification(Notify.FOLDER_SELECTED, foldersControllerToSend.getFolderFactory().getFolderById(Integer.valueOf(folderId))),
                            documentsControllerToSend
                    );
                    folderToSendSelected = true;
                }

                break;

            case PANEL_DELIVERY_FAILURE:
                // The delivery failure pane shows only the document list, because tabInitInError
                // never adds its folder box.
                PANEL_ACTIF = PANEL_DELIVERY_FAILURE;
                accordionShared.setVisible(false);
                cybblePanelscontent.setCenter(splitPaneInError);

                // Same one-shot root selection as the to-send panel, using the agent's in-error
                // root.
                if (folderDeliveryfailureSelected == false) {
                    String folderId = String.valueOf(agent.getRootInError());
                    Facade.getInstance().sendNotification(
                            new Notification(Notify.FOLDER_SELECTED, foldersControllerInError.getFolderFactory().getFolderById(Integer.valueOf(folderId))),
                            documentsControllerInError
                    );
                    folderDeliveryfailureSelected = true;
                }

                break;

            case PANEL_SHARED:
                PANEL_ACTIF = PANEL_SHARED;
                accordionShared.setVisible(false);
                cybblePanelscontent.setCenter(splitPaneShared);

                // Same one-shot root selection, using the agent's shared root.
                if (folderSharedSelected == false) {
                    String folderId = String.valueOf(agent.getRootShared());
                    Facade.getInstance().sendNotification(
                            new Notification(Notify.FOLDER_SELECTED, foldersControllerShared.getFolderFactory().getFolderById(Integer.valueOf(folderId))),
                            documentsControllerShared
                    );
                    folderSharedSelected = true;
                }

                break;

            case PANEL_VIRTUAL_PRINT:
                // A new config controller and container are built on each entry, so settings are
                // reloaded every time this panel is entered.
                if (!PANEL_ACTIF.equals(PANEL_VIRTUAL_PRINT)) {
                    PANEL_ACTIF = PANEL_VIRTUAL_PRINT;
                    accordionShared.setVisible(false);
                    VBox contentVirtualPrintConfigController = new VBox();
                    VirtualPrintConfigController virtualPrintConfigController = new VirtualPrintConfigController(
                            this,
                            contentVirtualPrintConfigController,
                            agent
                    );

                    cybblePanelscontent.setCenter(contentVirtualPrintConfigController);
                    // The fragment is sent after the container is placed in the centre.
                    Facade.getInstance().sendNotification(new Notification(Notify.CHANGE_FRAGMENT, virtualPrintConfigController));
                }
                break;

            case PANEL_PRINT:
                PANEL_ACTIF = PANEL_PRINT;
                accordionShared.setVisible(false);
                cybblePanelscontent.setCenter(splitPanePrint);

                // Same one-shot root selection, using the agent's to-print root.
                if (folderPrintSelected == false) {
                    String folderId = String.valueOf(agent.getRootToPrint());
                    Facade.getInstance().sendNotification(
                            new Notification(Notify.FOLDER_SELECTED, foldersControllerPrint.getFolderFactory().getFolderById(Integer.valueOf(folderId))),
                            documentsControllerPrint
                    );
                    folderPrintSelected = true;
                }

                break;

            case PANEL_DASHBOARD:
                PANEL_ACTIF = PANEL_DASHBOARD;
                accordionShared.setVisible(false);
                // paneWebview exists only if tabInitAccount ran. Otherwise it is null and
                // setCenter(null) leaves the centre empty.
                cybblePanelscontent.setCenter(paneWebview);
                break;

            case PANEL_POSTAL:
                // Only the state and the accordion change; the centre keeps whatever the previous
                // panel put there.
                PANEL_ACTIF = PANEL_POSTAL;
                accordionShared.setVisible(false);
                break;

            case PANEL_TRASH:
                PANEL_ACTIF = PANEL_TRASH;
                accordionShared.setVisible(false);
                cybblePanelscontent.setCenter(splitPaneTrash);

                // Same one-shot root selection, using the agent's trash root.
                if (folderTrashSelected == false) {
                    String folderId = String.valueOf(agent.getRootTrash());
                    Facade.getInstance().sendNotification(
                            new Notification(Notify.FOLDER_SELECTED, foldersControllerTrash.getFolderFactory().getFolderById(Integer.valueOf(folderId))),
                            documentsControllerTrash
                    );
                    folderTrashSelected = true;
                }

                break;

            case PANEL_PARTNERS:
                PANEL_ACTIF = PANEL_PARTNERS;
                // Registration happens on every entry, and onDestroy undoes it with a single
                // unregister.
                PtCandidateFactory.getInstance(agent).register();
                accordionShared.setVisible(false);
                cybblePanelscontent.setCenter(contentPartnersControllerCybble);
                Facade.getInstance().sendNotification(new Notification(Notify.CHANGE_FRAGMENT, partnersControllerCybble));
                break;

            case PANEL_TVA_COLLISION_PARTNERS:
                PANEL_ACTIF = PANEL_TVA_COLLISION_PARTNERS;
                accordionShared.setVisible(false);
                VBox contentTvaCollisionsControllerCybble = new VBox();
                // A new TVA collision controller replaces the field on every entry.
                tvaCollisionsControllerCybble = new TvaCollisionsController(this, contentTvaCollisionsControllerCybble, agent);
                cybblePanelscontent.setCenter(contentTvaCollisionsControllerCybble);
                Facade.getInstance().sendNotification(new Notification(Notify.CHANGE_FRAGMENT, tvaCollisionsControllerCybble));
                break;

            case PANEL_CONFIDENTIAL:
                PANEL_ACTIF = PANEL_CONFIDENTIAL;
                accordionShared.setVisible(false);
                // Reuses the container and controller built in initialize.
                cybblePanelscontent.setCenter(contentConfidentialControllerCybble);
                Facade.getInstance().sendNotification(new Notification(Notify.CHANGE_FRAGMENT, confidentialControllerCybble));
                break;

            case PANEL_POSTSIGN_TO_SIGN:
                PANEL_ACTIF = PANEL_POSTSIGN_TO_SIGN;
                accordionShared.setVisible(false);
                cybblePanelscontent.setCenter(splitPaneSignToSign);

                // Same one-shot root selection, using the agent's sign-to-sign root.
                if (folderSignToSignSelected == false) {
                    String folderId = String.valueOf(agent.getRootSignToSign());
                    Facade.getInstance().sendNotification(
                            new Notification(Notify.FOLDER_SELECTED, foldersControllerSignToSign.getFolderFactory().getFolderById(Integer.valueOf(folderId))),
                            documentsControllerSignToSign
                    );
                    folderSignToSignSelected = true;
                }

                break;

            case PANEL_POSTSIGN_IN:
                // Neither PostSign in nor out touches the accordion, so it keeps the visibility
                // the previous panel left.
                PANEL_ACTIF = PANEL_POSTSIGN_IN;
                cybblePanelscontent.setCenter(splitPaneSignIn);

                // Same one-shot root selection, using the agent's sign-in root.
                if (folderSignInSelected == false) {
                    String folderId = String.valueOf(agent.getRootSignIn());
                    Facade.getInstance().sendNotification(
                            new Notification(Notify.FOLDER_SELECTED, foldersControllerSignIn.getFolderFactory().getFolderById(Integer.valueOf(folderId))),
                            documentsControllerSignIn
                    );
                    folderSignInSelected = true;
                }

                break;

            case PANEL_POSTSIGN_OUT:
                PANEL_ACTIF = PANEL_POSTSIGN_OUT;
                cybblePanelscontent.setCenter(splitPaneSignOut);

                // Same one-shot root selection, using the agent's sign-out root.
                if (folderSignOutSelected == false) {
                    String folderId = String.valueOf(agent.getRootSignOut());
                    Facade.getInstance().sendNotification(
                            new Notification(Notify.FOLDER_SELECTED, foldersControllerSignOut.getFolderFactory().getFolderById(Integer.valueOf(folderId))),
                            documentsControllerSignOut
                    );
                    folderSignOutSelected = true;
                }

                break;
        }
    }

    private void tabInitAccount() {
        // The tab is built once. Later calls only refresh the existing webview.
        if (webviewController != null) {
            Facade.getInstance().sendNotification(new Notification(Notify.REFRESH_WEBVIEW), webviewController);
            return;
        }

        // A StackPane layers the click overlay above the webview box.
        paneWebview = new StackPane();

        final VBox webview = new VBox();
        paneWebview.getChildren().add(webview);

        final HBox overlay = new HBox();
        overlay.setFillHeight(true);
        // With pickOnBounds false, empty parts of the overlay row let mouse events through to the
        // webview, and only its children catch them.
        overlay.setPickOnBounds(false);

        final VBox overlayClick = new VBox();
        overlay.getChildren().add(overlayClick);
        fillNodeWidth(overlay, overlayClick);

        // Takes the last 35 pixels of the overlay row, at a height of at most 1 pixel, so the
        // click layer does not cover that right-hand column.
        final VBox overlayScroll = new VBox();
        overlayScroll.setMaxHeight(1);
        overlayScroll.setMaxWidth(35);
        overlayScroll.setMinWidth(35);
        overlayScroll.setPrefWidth(35);
        overlay.getChildren().add(overlayScroll);

        paneWebview.getChildren().add(overlay);

        // Releasing the mouse over the click layer opens the same page in the system browser
        // instead of acting inside the webview.
        addMouseEventListener(overlayClick, MouseEvent.MOUSE_RELEASED, mouseEvent -> {
            try {
                final String url;
                // The host setting has every "auth" replaced by "frontend" and the path chosen by
                // session type. For example, "x-auth-y/" with session type USR gives
                // "x-frontend-y/userCompany/home", and an empty setting gives just the path.
                if(agent.getProfile().getSessionType().equals("USR")){
                    url = Settings.getInstance().getString("CYBBLE_AUTH_APPLICATION_HOST", "")
                            .replace("auth", "frontend").concat("userCompany/home");
                } else {
                    url = Settings.getInstance().getString("CYBBLE_AUTH_APPLICATION_HOST", "")
                            .replace("auth", "frontend").concat("adminCompany/home");
                }
                // The token is appended as a query parameter. A URISyntaxException is logged and
                // nothing is opened.
                Util.getInstance().openUrl(url.concat("?token=").concat(agent.getToken()));
            } catch (URISyntaxException e) {
                AppLogger.getInstance().logException(this, e);
            }
        });


        // The embedded webview loads the same page with ?noLayout. The token goes separately in
        // the bundle under Auth-Token.
        webviewController = new WebviewController(this, webview);
        final HashMap<String, Object> bundles = new HashMap<>();

        // Same host rule as the click handler: USR sessions get the user page and every other
        // session type gets the admin page.
        if (agent.getProfile().getSessionType().equals("USR")) {
            bundles.put(
                    "url",
                    Settings.getInstance().getString("CYBBLE_AUTH_APPLICATION_HOST", "")
                            .replace("auth", "frontend")
                            .concat("userCompany/home?noLayout")
            );
        } else {
            bundles.put(
                    "url",
                    Settings.getInstance().getString("CYBBLE_AUTH_APPLICATION_HOST", "")
                            .replace("auth", "frontend")
                            .concat("adminCompany/home?noLayout")
            );
        }
        bundles.put("Auth-Token", agent.getToken());
        webviewController.setBundle(bundles);

        // Sending the fragment is what makes the webview load its bundle.
        Facade.getInstance().sendNotification(new Notification(Notify.CHANGE_FRAGMENT, webviewController));
    }

    @Override
    public void setListNotificationInterests() {
        // Base interests come first; these nine names are added on top of them.
        super.setBaseListNotificationInterests();
        super.getListNotificationInterests().addAll(new HashSet<>(Arrays.asList(
                Notify.VIEW_LOADED,
                Notify.CYBBLE_PANEL_CHANGE,
                Notify.USER_SHARED_POPULATE,
                Notify.USER_SHARED_EXIST,
                Notify.USER_SHARED_EMPTY,
                Notify.COMPANY_SHARED_POPULATE,
                Notify.COMPANY_SHARED_EMPTY,
                Notify.COMPANY_SHARED_EXIST,
                Notify.FILE_ON_VIRTUALPRINTCYBBLE
        )));
    }

    /**
     * Not resizable with its parent, so when the split pane grows or shrinks the folder column
     * keeps its width.
     */
    private VBox getNewVBoxForFolders() {
        VBox vboxForFolder = new VBox();
        vboxForFolder.setFillWidth(true);
        SplitPane.setResizableWithParent(vboxForFolder, false);
        return vboxForFolder;
    }

    /**
     * Resizable with its parent, so the document list absorbs the split pane's size changes.
     */
    private VBox getNewVBoxForFiles() {
        VBox vboxForFiles = new VBox();
        vboxForFiles.setFillWidth(true);
        SplitPane.setResizableWithParent(vboxForFiles, true);
        return vboxForFiles;
    }

    /**
     * Initialise les composants communs à tous les controllers de l'onglet.
     */
    private void tabInitInboxAll() {
        // On charge les éléments uniquement si cet element n'a pas déjà été fait
        if (splitPaneInboxAll.getItems().size() != 0) {
            // After building, the size is 2, or 1 while the unread inbox panel has the tree
            // removed; either is non-zero, so removing the tree never causes a rebuild.
            return;
        }

        // Kept in a field because changePanel removes and re-adds this box.
        vBoxForFolderInbox = getNewVBoxForFolders();
        splitPaneInboxAll.add(vBoxForFolderInbox);

        VBox vBoxForFiles = getNewVBoxForFiles();
        splitPaneInboxAll.add(vBoxForFiles);

        // The documents controller is built first because the folders controller takes it as a
        // constructor argument.
        documentsControllerInbox = new DocumentsControllerInboxCybble(
                this,
                vBoxForFiles,
                agent
        );

        foldersControllerInbox = new FoldersControllerInbox(
                this,
                documentsControllerInbox,
                vBoxForFolderInbox,
                agent,
                SpecialsFolder.TYPE.INBOX_ALL
        );

        // The documents fragment is mounted before the folders fragment.
        Facade.getInstance().sendNotification(new Notification(Notify.CHANGE_FRAGMENT, documentsControllerInbox));
        Facade.getInstance().sendNotification(new Notification(Notify.CHANGE_FRAGMENT, foldersControllerInbox));
    }

    /**
     * Initialise les composants communs à tous les controllers de l'onglet.
     */
    private void tabInitOutboxAll() {
        // On charge les éléments uniquement si cet element n'a pas déjà été fait
        if (splitPaneOutboxAll.getItems().size() != 0) {
            // Same guard as the inbox: the unread outbox panel's removal of the tree leaves size
            // 1, which still counts as built.
            return;
        }

        // Kept in a field for the same remove and re-add done by the outbox cases of changePanel.
        vBoxForFolderOutbox = getNewVBoxForFolders();
        splitPaneOutboxAll.add(vBoxForFolderOutbox);

        VBox vBoxForFiles = getNewVBoxForFiles();
        splitPaneOutboxAll.add(vBoxForFiles);

        documentsControllerOutbox = new DocumentsControllerOutboxCybble(
                this,
                vBoxForFiles,
                agent
        );

        // The outbox folders controller is tied to the outbox documents controller with the
        // OUTBOX_ALL folder type.
        foldersControllerOutbox = new FoldersControllerOutbox(
                this,
                documentsControllerOutbox,
                vBoxForFolderOutbox,
                agent,
                SpecialsFolder.TYPE.OUTBOX_ALL
        );

        Facade.getInstance().sendNotification(new Notification(Notify.CHANGE_FRAGMENT, documentsControllerOutbox));
        Facade.getInstance().sendNotification(new Notification(Notify.CHANGE_FRAGMENT, foldersControllerOutbox));
    }


    /**
     * Initialise les composants communs à tous les controllers de l'onglet.
     */
    private void tabInitToSend() {
        // On charge les éléments uniquement si cet element n'a pas déjà été fait
        if (splitPaneToSend.getItems().size() != 0) {
            // Unlike the inbox and outbox, nothing ever removes these items, so the size stays 2
            // after the first build.
            return;
        }

        VBox vBoxForFolder = getNewVBoxForFolders();
        splitPaneToSend.add(vBoxForFolder);

        VBox vBoxForFiles = getNewVBoxForFiles();
        splitPaneToSend.add(vBoxForFiles);

        documentsControllerToSend = new DocumentsControllerToSendCybble(
                this,
                vBoxForFiles,
                agent
        );

        // The to-send folders controller gets the to-send documents controller and the TO_SEND
        // folder type.
        foldersControllerToSend = new FoldersControllerToSend(
                this,
                documentsControllerToSend,
                vBoxForFolder,
                agent,
                SpecialsFolder.TYPE.TO_SEND
        );

        Facade.getInstance().sendNotification(new Notification(Notify.CHANGE_FRAGMENT, documentsControllerToSend));
        Facade.getInstance().sendNotification(new Notification(Notify.CHANGE_FRAGMENT, foldersControllerToSend));
    }

    /**
     * Only the document list goes into this split pane. The folder box is handed to the folders
     * controller but never added, so the pane holds one item and the guard sees size 1.
     */
    private void tabInitInError() {
        // On charge les éléments uniquement si cet element n'a pas déjà été fait
        if (splitPaneInError.getItems().size() != 0) {
            return;
        }

        VBox vBoxForFolder = getNewVBoxForFolders();
        VBox vBoxForFiles = getNewVBoxForFiles();
        splitPaneInError.add(vBoxForFiles);

        documentsControllerInError = new DocumentsControllerInErrorCybble(
                this,
                vBoxForFiles,
                agent
        );

        foldersControllerInError = new FoldersControllerInError(
                this,
                documentsControllerInError,
                vBoxForFolder,
                agent,
                SpecialsFolder.TYPE.DELIVERY_FAILURE
        );

        // Documents then folders, the same mounting order as the other tabs.
        Facade.getInstance().sendNotification(new Notification(Notify.CHANGE_FRAGMENT, documentsControllerInError));
        Facade.getInstance().sendNotification(new Notification(Notify.CHANGE_FRAGMENT, foldersControllerInError));
    }

    /**
     * Same single-item layout as tabInitInError, for documents waiting to be signed.
     */
    private void tabInitToSign() {
        // On charge les éléments uniquement si cet element n'a pas déjà été fait
        if (splitPaneSignToSign.getItems().size() != 0) {
            return;
        }

        VBox vBoxForFolder = getNewVBoxForFolders();
        VBox vBoxForFiles = getNewVBoxForFiles();
        splitPaneSignToSign.add(vBoxForFiles);

        documentsControllerSignToSign = new DocumentsControllerSignToSignCybble(
                this,
                vBoxForFiles,
                agent
        );

        foldersControllerSignToSign = new FoldersControllerSignToSign(
                this,
                documentsControllerSignToSign,
                vBoxForFolder,
                agent,
                SpecialsFolder.TYPE.SIGN_TO_SIGN
        );


        Facade.getInstance().sendNotification(new Notification(Notify.CHANGE_FRAGMENT, documentsControllerSignToSign));
        Facade.getInstance().sendNotification(new Notification(Notify.CHANGE_FRAGMENT, foldersControllerSignToSign));
    }

    /**
     * Same single-item layout, for signed documents received, with the SIGN_IN folder type.
     */
    private void tabInitSignIn() {
        // On charge les éléments uniquement si cet element n'a pas déjà été fait
        if (splitPaneSignIn.getItems().size() != 0) {
            return;
        }

        VBox vBoxForFolder = getNewVBoxForFolders();
        VBox vBoxForFiles = getNewVBoxForFiles();
        splitPaneSignIn.add(vBoxForFiles);

        documentsControllerSignIn = new DocumentsControllerSignInCybble(
                this,
                vBoxForFiles,
                agent
        );

        foldersControllerSignIn = new FoldersControllerSignIn(
                this,
                documentsControllerSignIn,
                vBoxForFolder,
                agent,
                SpecialsFolder.TYPE.SIGN_IN
        );

        Facade.getInstance().sendNotification(new Notification(Notify.CHANGE_FRAGMENT, documentsControllerSignIn));
        Facade.getInstance().sendNotification(new Notification(Notify.CHANGE_FRAGMENT, foldersControllerSignIn));
    }

    /**
     * Same single-item layout, for signed documents sent, with the SIGN_OUT folder type.
     */
    private void tabInitSignOut() {
        // On charge les éléments uniquement si cet element n'a pas déjà été fait
        if (splitPaneSignOut.getItems().size() != 0) {
            return;
        }

        VBox vBoxForFolder = getNewVBoxForFolders();
        VBox vBoxForFiles = getNewVBoxForFiles();
        splitPaneSignOut.add(vBoxForFiles);

        documentsControllerSignOut = new DocumentsControllerSignOutCybble(
                this,
                vBoxForFiles,
                agent
        );

        foldersControllerSignOut = new FoldersControllerSignOut(
                this,
                documentsControllerSignOut,
                vBoxForFolder,
                agent,
                SpecialsFolder.TYPE.SIGN_OUT
        );


        Facade.getInstance().sendNotification(new Notification(Notify.CHANGE_FRAGMENT, documentsControllerSignOut));
        Facade.getInstance().sendNotification(new Notification(Notify.CHANGE_FRAGMENT, foldersControllerSignOut));
    }

    /**
     * Same single-item layout, for the print tab with the PRINT folder type.
     */
    private void tabInitPrint() {
        // On charge les éléments uniquement si cet element n'a pas déjà été fait
        if (splitPanePrint.getItems().size() != 0) {
            return;
        }

        VBox vBoxForFolder = getNewVBoxForFolders();
        VBox vBoxForFiles = getNewVBoxForFiles();
        splitPanePrint.add(vBoxForFiles);

        documentsControllerPrint = new DocumentsControllerPrintCybble(
                this,
                vBoxForFiles,
                agent
        );

        foldersControllerPrint = new FoldersControllerPrint(
                this,
                documentsControllerPrint,
                vBoxForFolder,
                agent,
                SpecialsFolder.TYPE.PRINT
        );


        Facade.getInstance().sendNotification(new Notification(Notify.CHANGE_FRAGMENT, documentsControllerPrint));
        Facade.getInstance().sendNotification(new Notification(Notify.CHANGE_FRAGMENT, foldersControllerPrint));
    }

    /**
     * Same single-item layout, for the trash with the TRASH folder type.
     */
    private void tabInitTrash() {
        // On charge les éléments uniquement si cet element n'a pas déjà été fait
        if (splitPaneTrash.getItems().size() != 0) {
            return;
        }

        VBox vBoxForFolder = getNewVBoxForFolders();
        VBox vBoxForFiles = getNewVBoxForFiles();
        splitPaneTrash.add(vBoxForFiles);

        documentsControllerTrash = new DocumentsControllerTrashCybble(
                this,
                vBoxForFiles,
                agent
        );

        foldersControllerTrash = new FoldersControllerTrash(
                this,
                documentsControllerTrash,
                vBoxForFolder,
                agent,
                SpecialsFolder.TYPE.TRASH
        );

        Facade.getInstance().sendNotification(new Notification(Notify.CHANGE_FRAGMENT, documentsControllerTrash));
        Facade.getInstance().sendNotification(new Notification(Notify.CHANGE_FRAGMENT, foldersControllerTrash));
    }

    /**
     * Like the inbox, the shared tab shows both its folder tree and its document list.
     */
    private void tabInitShared() {
        // On charge les éléments uniquement si cet element n'a pas déjà été fait
        if (splitPaneShared.getItems().size() != 0) {
            return;
        }

        VBox gedTreeContentShared = getNewVBoxForFolders();
        splitPaneShared.add(gedTreeContentShared);

        VBox filesContentShared = getNewVBoxForFiles();
        splitPaneShared.add(filesContentShared);


        documentsControllerShared = new DocumentsControllerSharedCybble(
                this,
                filesContentShared,
                agent
        );

        foldersControllerShared = new FoldersControllerShared(
                this,
                documentsControllerShared,
                gedTreeContentShared,
                agent,
                SpecialsFolder.TYPE.SHARED
        );

        Facade.getInstance().sendNotification(new Notification(Notify.CHANGE_FRAGMENT, documentsControllerShared));
        Facade.getInstance().sendNotification(new Notification(Notify.CHANGE_FRAGMENT, foldersControllerShared));
    }

    @Override
    public void onDestroy() {
        // Clearing the one-shot flags makes a rebuilt view select each root folder again on its
        // first visit.
        folderToSendSelected = false;
        folderDeliveryfailureSelected = false;
        folderSharedSelected = false;
        folderPrintSelected = false;
        folderTrashSelected = false;
        folderSignToSignSelected = false;
        folderSignInSelected = false;
        folderSignOutSelected = false;

        if (cybblePanelsMainLogo != null) {
            // The logo image is purged and the field set to null, so a second onDestroy skips it.
            cybblePanelsMainLogo.purge();
            cybblePanelsMainLogo = null;
        }

        // Because PANEL_ACTIF is static, a stale name would make the next instance skip its first
        // panel change whenever that change named the same panel.
        PANEL_ACTIF = "";
        // Pairs with the register call made on each visit to the partners panel. It runs even when
        // that panel was never opened.
        PtCandidateFactory.getInstance(agent).unregister();
        PtFactory.getInstance(agent).onDestroy();
        IdentifierFactory.onDestroy();

        if (cybblePanelscontent != null) {
            // Clearing children detaches whatever panel was in the centre before the reference is
            // dropped.
            cybblePanelscontent.getChildren().clear();
            cybblePanelscontent = null;
        }
        accordionShared = null;
        usersSharedContent = null;
        companiesSharedContent = null;

        // The partners and confidential containers were built in initialize, so they are emptied
        // here whether or not their panels were shown.
        if (contentPartnersControllerCybble != null) {
            contentPartnersControllerCybble.getChildren().clear();
            contentPartnersControllerCybble = null;
        }

        if (contentConfidentialControllerCybble != null) {
            contentConfidentialControllerCybble.getChildren().clear();
            contentConfidentialControllerCybble = null;
        }

        // The folder boxes are emptied even if the unread panels had taken them out of their split
        // panes.
        if (vBoxForFolderInbox != null) {
            vBoxForFolderInbox.getChildren().clear();
            vBoxForFolderInbox = null;
        }

        if (vBoxForFolderOutbox != null) {
            vBoxForFolderOutbox.getChildren().clear();
            vBoxForFolderOutbox = null;
        }

        if (paneWebview != null) {
            paneWebview.getChildren().clear();
            paneWebview = null;
        }

        // The base class is torn down last, after this controller's own nodes and factories have
        // been released.
        super.onDestroy();
    }
}
