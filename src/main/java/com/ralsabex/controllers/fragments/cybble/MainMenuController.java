/*
 * Builds the side navigation menu for one agent. It adds buttons to the containMenu box, a group
 * at a time, only where the agent's module flags allow, and stores every button in a map under a
 * fixed name. Most clicks broadcast CYBBLE_PANEL_CHANGE through the Facade with a panel name. The
 * others open a browser address built from settings and the agent's token, switch to another view,
 * or disconnect. The panel-change note comes back into handleNotification, and enableTopMenu then
 * clears every highlight and marks the buttons for that panel. Counter and shared-status notes
 * update badges and labels and show or hide the virtual-print and to-send buttons, so the map is
 * the state that initialization, notification handling and highlighting all share.
 */
package com.ralsabex.controllers.fragments.cybble;

import com.ralsabex.controllers.fragments.abstracts.FragmentController;
import com.ralsabex.controllers.views.abstracts.DeposeController;
import com.ralsabex.controllers.views.abstracts.ViewController;
import com.ralsabex.core.AppLogger;
import com.ralsabex.core.Facade;
import com.ralsabex.core.I18n;
import com.ralsabex.core.Notification;
import com.ralsabex.core.Notify;
import com.ralsabex.core.Settings;
import com.ralsabex.core.SpecialsFolder;
import com.ralsabex.core.Util;
import com.ralsabex.core.nodejs.NodeJSCounters;
import com.ralsabex.core.ui.IconFactory;
import com.ralsabex.core.ui.PanelsCybbleButton;
import com.ralsabex.core.uinotification.UINotification;
import com.ralsabex.core.uinotification.UINotificationLevel;
import com.ralsabex.interfaces.INotification;
import com.ralsabex.models.Agent;

import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import javafx.geometry.Insets;
import javafx.scene.Parent;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.VBox;

import org.controlsfx.glyphfont.FontAwesome;

/**
 * Menu fragment controller whose buttons exist only after initialize has run. Until then the map
 * is empty, and the null-checked lookups in handleNotification change nothing.
 */
public class MainMenuController extends FragmentController {

    /**
     * Agent whose module flags decide which buttons are built. Its token and profile feed the
     * addresses and views opened on click. It is set once in the constructor and never replaced.
     */
    private final Agent agent;
    /**
     * Buttons keyed by fixed names such as inboxButton. A key is present only if its module flag
     * was on during initialize. handleNotification and enableTopMenu look buttons up by these same
     * strings, so renaming a key means renaming it in all three places.
     */
    private HashMap<String, PanelsCybbleButton> buttons = new HashMap<>();

    /**
     * Panel name highlighted once initialize has built the buttons. Null skips that first
     * highlight.
     */
    private String defaultPanel;

    /**
     * Keeps the agent and the initial panel and passes the fragment's layout name to the base
     * class. No buttons are built here; that waits for initialize.
     */
    public MainMenuController(ViewController viewController, Parent container, Agent agent, String panel) {
        super(viewController, container, "mainMenu.fxml");
        this.agent = agent;
        defaultPanel = panel;
    }

    /**
     * Runs the module blocks in a fixed sequence. Each block creates its buttons, wires a click
     * handler to each one, and appends only top-level buttons to containMenu. Sub-buttons are
     * attached to their header button instead of the box, so the box order follows the order of
     * the blocks.
     */
    @Override
    public void initialize() {
        super.initialize();

        // The cast throws ClassCastException if the child named containMenu is not a VBox. Every
        // top-level button below is appended to this box.
        VBox containMenu = (VBox) getChild("containMenu");

        /** INBOX */
        if (agent.hasModuleInbox()) {
            // Inbox group: an icon header plus two icon-less sub-buttons, not-read and all, that
            // share this one parent.
            buttons.put("inboxButton",
                new PanelsCybbleButton(
                    this,
                    IconFactory.geticon(FontAwesome.Glyph.ENVELOPE, (double)14, "#FFFFFF"),
                    SpecialsFolder.TYPE.INBOX.getName(),
                    PanelsCybbleButton.TYPE.inbox
                )
            );
            // Clicking the header selects the not-read panel, the same panel its not-read
            // sub-button selects. For PANEL_INBOX_NOTREAD, enableTopMenu therefore highlights
            // inboxButton and inboxNotReadButton together.
            addMouseEventListener(buttons.get("inboxButton"), MouseEvent.MOUSE_CLICKED, event -> {
                Facade.getInstance().sendNotification(new Notification(Notify.CYBBLE_PANEL_CHANGE, "PANEL_INBOX_NOTREAD"));
            });

            buttons.put("inboxAllButton",
                new PanelsCybbleButton(
                    this,
                    null,
                    SpecialsFolder.TYPE.INBOX_ALL.getName(),
                    PanelsCybbleButton.TYPE.inboxAll
                )
            );
            // The all sub-button selects PANEL_INBOX_ALL, which highlights the header together
            // with this sub-button.
            addMouseEventListener(buttons.get("inboxAllButton"), MouseEvent.MOUSE_CLICKED, event -> {
                Facade.getInstance().sendNotification(new Notification(Notify.CYBBLE_PANEL_CHANGE, "PANEL_INBOX_ALL"));
            });

            buttons.put("inboxNotReadButton",
                new PanelsCybbleButton(
                    this,
                    null,
                    SpecialsFolder.TYPE.INBOX_NOTREAD.getName(),
                    PanelsCybbleButton.TYPE.inboxNotRead
                )
            );
            addMouseEventListener(buttons.get("inboxNotReadButton"), MouseEvent.MOUSE_CLICKED, event -> {
                Facade.getInstance().sendNotification(new Notification(Notify.CYBBLE_PANEL_CHANGE, "PANEL_INBOX_NOTREAD"));
            });
            // Only the header goes into the box. The sub-buttons are then attached not-read first,
            // then all, which is the reverse of the order they were created in.
            containMenu.getChildren().add(buttons.get("inboxButton"));
            buttons.get("inboxButton").addSubPanelsCybbleButton(buttons.get("inboxNotReadButton"));
            buttons.get("inboxButton").addSubPanelsCybbleButton(buttons.get("inboxAllButton"));
        }

        /** OUTBOX */
        if (agent.hasModuleOutbox()) {

            // The outbox group mirrors the inbox group, and its header also defaults to the
            // not-read panel.
            buttons.put("outboxButton",
                new PanelsCybbleButton(
                    this,
                    IconFactory.geticon(FontAwesome.Glyph.SEND, (double)14, "#FFFFFF"),
                    SpecialsFolder.TYPE.OUTBOX.getName(),
                    PanelsCybbleButton.TYPE.outbox
                )
            );
            addMouseEventListener(buttons.get("outboxButton"), MouseEvent.MOUSE_CLICKED, event -> {
                Facade.getInstance().sendNotification(new Notification(Notify.CYBBLE_PANEL_CHANGE, "PANEL_OUTBOX_NOTREAD"));
            });

            buttons.put("outboxAllButton",
                new PanelsCybbleButton(
                    this,
                    null,
                    SpecialsFolder.TYPE.OUTBOX_ALL.getName(),
                    PanelsCybbleButton.TYPE.outboxAll
                )
            );
            // PANEL_OUTBOX_ALL highlights outboxButton with outboxAllButton.
            addMouseEventListener(buttons.get("outboxAllButton"), MouseEvent.MOUSE_CLICKED, event -> {
                Facade.getInstance().sendNotification(new Notification(Notify.CYBBLE_PANEL_CHANGE, "PANEL_OUTBOX_ALL"));
            });

            buttons.put("outboxNotReadButton",
                new PanelsCybbleButton(
                    this,
                    null,
                    SpecialsFolder.TYPE.OUTBOX_NOTREAD.getName(),
                    PanelsCybbleButton.TYPE.outboxNotRead
                )
            );
            addMouseEventListener(buttons.get("outboxNotReadButton"), MouseEvent.MOUSE_CLICKED, event -> {
                Facade.getInstance().sendNotification(new Notification(Notify.CYBBLE_PANEL_CHANGE, "PANEL_OUTBOX_NOTREAD"));
            });
            // As with the inbox, the not-read sub-button is attached before the all sub-button.
            containMenu.getChildren().add(buttons.get("outboxButton"));
            buttons.get("outboxButton").addSubPanelsCybbleButton(buttons.get("outboxNotReadButton"));
            buttons.get("outboxButton").addSubPanelsCybbleButton(buttons.get("outboxAllButton"));
        }

        /** Postal */
        if (agent.hasModulePostal()) {
            // Postal passes a translated Label with custom padding instead of plain text, and has
            // no sub-buttons.
            Label postalButtonLabel = new Label(I18n.getInstance().getString("Envoi postal"));
            postalButtonLabel.setPadding(new Insets(0,-47,0,35));
            buttons.put(
                "postalButton",
                new PanelsCybbleButton(
                    this,
                    null,
                    postalButtonLabel,
                    PanelsCybbleButton.TYPE.postal
                )
            );
            // The postal click opens a browser page and does not broadcast a panel change.
            addMouseEventListener(buttons.get("postalButton"), MouseEvent.MOUSE_CLICKED, event -> {
                try {
                    // The host setting CYBBLE_AUTH_APPLICATION_HOST is rewritten by replacing
                    // every occurrence of auth with frontend, then the postal path is appended. A
                    // host value ending in auth/ thus becomes one ending in frontend/postal. The
                    // agent's token is added as the token query parameter.
                    String url = Settings.getInstance().getString("CYBBLE_AUTH_APPLICATION_HOST", "").replace("auth", "frontend").concat("postal");
                    Util.getInstance().openUrl(url.concat("?token=").concat(agent.getToken()));
                } catch (URISyntaxException e) {
                    AppLogger.getInstance().logException(this, e);
                }
            });
            containMenu.getChildren().add(buttons.get("postalButton"));
        }

        /** CONFIDENTIAL */
        if (agent.hasModuleConfidential()) {

            // Confidential mail is a single icon button that switches straight to its own panel.
            buttons.put("confidentialButton",
                new PanelsCybbleButton(
                    this,
                    IconFactory.geticon(FontAwesome.Glyph.USER, (double)14, "#FFFFFF"),
                    I18n.getInstance().getString("Courrier nominatif"),
                    PanelsCybbleButton.TYPE.confidential
                )
            );
            addMouseEventListener(buttons.get("confidentialButton"), MouseEvent.MOUSE_CLICKED, event -> {
                Facade.getInstance().sendNotification(new Notification(Notify.CYBBLE_PANEL_CHANGE, "PANEL_CONFIDENTIAL"));
            });

            containMenu.getChildren().add(buttons.get("confidentialButton"));
        }

        /** POSTSIGN */
        if (agent.hasModulePostSign()) {

            // Signature group: a Label header with custom padding plus four sub-buttons.
            Label postSignButtonLabel = new Label(I18n.getInstance().getString("Signature"));
            postSignButtonLabel.setPadding(new Insets(0,-40,0,35));
            buttons.put(
                "postSignButton",
                new PanelsCybbleButton(
                    this,
                    null,
                    postSignButtonLabel,
                    PanelsCybbleButton.TYPE.postSign
                )
            );
            // The header click selects the to-sign panel, the same one as its to-sign sub-button,
            // so both are highlighted together.
            addMouseEventListener(buttons.get("postSignButton"), MouseEvent.MOUSE_CLICKED, event -> {
                Facade.getInstance().sendNotification(new Notification(Notify.CYBBLE_PANEL_CHANGE, "PANEL_POSTSIGN_TO_SIGN"));
            });

            buttons.put("postSignButtonToSign",
                new PanelsCybbleButton(
                    this,
                    null,
                    SpecialsFolder.TYPE.SIGN_TO_SIGN.getName(),
                    PanelsCybbleButton.TYPE.postSignToSign
                )
            );
            addMouseEventListener(buttons.get("postSignButtonToSign"), MouseEvent.MOUSE_CLICKED, event -> {
                Facade.getInstance().sendNotification(new Notification(Notify.CYBBLE_PANEL_CHANGE, "PANEL_POSTSIGN_TO_SIGN"));
            });

            // The new-signature sub-button opens a page instead of changing panel. It never
            // appears in enableTopMenu's cases, so it is never highlighted.
            buttons.put("postSignButtonNew",
                new PanelsCybbleButton(
                    this,
                    null,
                    I18n.getInstance().getString("Nouveau"),
                    PanelsCybbleButton.TYPE.postSignNew
                )
            );
            addMouseEventListener(buttons.get("postSignButtonNew"), MouseEvent.MOUSE_CLICKED, event -> {
                try {
                    // Built from the web-service base by replacing every /api segment with the
                    // postSign page path, then appending the agent's token as the token query
                    // parameter.
                    String url = Settings.getInstance().getWS().replace("/api", "/templates/base/Module/Cybble/postSign.html").concat("?token=").concat(agent.getToken());
                    Util.getInstance().openUrl(url);
                } catch (URISyntaxException e) {
                    AppLogger.getInstance().logException(this, e);
                }
            });

            buttons.put("postSignButtonIn",
                new PanelsCybbleButton(
                    this,
                    null,
                    SpecialsFolder.TYPE.SIGN_IN.getName(),
                    PanelsCybbleButton.TYPE.postSignIn
                )
            );
            // The in and out sub-buttons each select their own panel, which enableTopMenu pairs
            // with the signature header.
            addMouseEventListener(buttons.get("postSignButtonIn"), MouseEvent.MOUSE_CLICKED, event -> {
                Facade.getInstance().sendNotification(new Notification(Notify.CYBBLE_PANEL_CHANGE, "PANEL_POSTSIGN_IN"));
            });

            buttons.put("postSignButtonOut",
                new PanelsCybbleButton(
                    this,
                    null,
                    SpecialsFolder.TYPE.SIGN_OUT.getName(),
                    PanelsCybbleButton.TYPE.postSignOut
                )
            );
            addMouseEventListener(buttons.get("postSignButtonOut"), MouseEvent.MOUSE_CLICKED, event -> {
                Facade.getInstance().sendNotification(new Notification(Notify.CYBBLE_PANEL_CHANGE, "PANEL_POSTSIGN_OUT"));
            });

            // Sub-buttons are attached in the order new, to-sign, in, out, which differs from the
            // order they were created in.
            containMenu.getChildren().add(buttons.get("postSignButton"));
            buttons.get("postSignButton").addSubPanelsCybbleButton(buttons.get("postSignButtonNew"));
            buttons.get("postSignButton").addSubPanelsCybbleButton(buttons.get("postSignButtonToSign"));
            buttons.get("postSignButton").addSubPanelsCybbleButton(buttons.get("postSignButtonIn"));
            buttons.get("postSignButton").addSubPanelsCybbleButton(buttons.get("postSignButtonOut"));
        }

        /** WRITE */
        if (agent.hasModuleWrite()) {

            // The write button has no panel. Its click only asks Util to open a document.
            buttons.put("writeButton",
                new PanelsCybbleButton(
                    this,
                    IconFactory.geticon(FontAwesome.Glyph.PENCIL_SQUARE_ALT, (double)14, "#FFFFFF"),
                    I18n.getInstance().getString("Créer un courrier"),
                    PanelsCybbleButton.TYPE.write
                )
            );
            addMouseEventListener(buttons.get("writeButton"), MouseEvent.MOUSE_CLICKED, event -> {

                // openDocx signals failure by returning false. In that case an error-level tray
                // notification with a translated title and message is broadcast, and no panel
                // change follows.
                if (!Util.getInstance().openDocx()) {
                    Facade.getInstance().sendNotification(
                        new Notification(
                            Notify.SYSTRAY_NOTIFICATION,  new UINotification(
                            UINotificationLevel.ERROR,
                            I18n.getInstance().getString("Erreur"),
                            I18n.getInstance().getString("Une erreur est survenue lors de l'ouverture du docx")
                        )
                        )
                    );
                }
            });

            containMenu.getChildren().add(buttons.get("writeButton"));
        }

        /** PRINT */
        if (agent.hasModulePrint()) {

            // Print button; its badge is later set from the to-print counter.
            buttons.put("printButton",
                new PanelsCybbleButton(
                    this,
                    IconFactory.geticon(FontAwesome.Glyph.PRINT, (double)14, "#FFFFFF"),
                    SpecialsFolder.TYPE.PRINT.getName(),
                    PanelsCybbleButton.TYPE.print
                )
            );
            addMouseEventListener(buttons.get("printButton"), MouseEvent.MOUSE_CLICKED, event -> {
                Facade.getInstance().sendNotification(new Notification(Notify.CYBBLE_PANEL_CHANGE, "PANEL_PRINT"));
            });

            containMenu.getChildren().add(buttons.get("printButton"));
        }

        /** VIRTUAL_PRINT */
        if (agent.hasModuleVirtualPrint()) {

            // The virtual-print button stays hidden until counters report waiting items or its
            // panel is selected.
            buttons.put("virtualPrintModelButton",
                new PanelsCybbleButton(
                    this,
                    IconFactory.geticon(FontAwesome.Glyph.PRINT, (double)14, "#FFFFFF"),
                    I18n.getInstance().getString("Choisir le modèle"),
                    PanelsCybbleButton.TYPE.virtualPrint
                )
            );
            // Hidden until the counters report waiting virtual prints
            buttons.get("virtualPrintModelButton").setVisible(false);
            // Setting managed to false together with invisible takes the button out of the VBox
            // layout, so it leaves no empty gap.
            buttons.get("virtualPrintModelButton").setManaged(false);
            addMouseEventListener(buttons.get("virtualPrintModelButton"), MouseEvent.MOUSE_CLICKED, event -> {
                Facade.getInstance().sendNotification(new Notification(Notify.CYBBLE_PANEL_CHANGE, "PANEL_VIRTUAL_PRINT"));
            });

            containMenu.getChildren().add(buttons.get("virtualPrintModelButton"));
        }

        /** IN ERROR */
        if (agent.hasModuleInError()) {

            // Delivery-failure button; its badge is fed by the in-error counter and its panel is
            // PANEL_DELIVERY_FAILURE.
            buttons.put("inErrorButton",
                new PanelsCybbleButton(
                    this,
                    IconFactory.geticon(FontAwesome.Glyph.EXCLAMATION_TRIANGLE, (double)14, "#FFFFFF"),
                    SpecialsFolder.TYPE.DELIVERY_FAILURE.getName(),
                    PanelsCybbleButton.TYPE.inError
                )
            );
            addMouseEventListener(buttons.get("inErrorButton"), MouseEvent.MOUSE_CLICKED, event -> {
                Facade.getInstance().sendNotification(new Notification(Notify.CYBBLE_PANEL_CHANGE, "PANEL_DELIVERY_FAILURE"));
            });

            containMenu.getChildren().add(buttons.get("inErrorButton"));
        }

        /** TO_SEND */
        if (agent.hasModuleToSend()) {

            // To-send button. The shared-user notifications toggle whether it is shown, and the
            // to-send counter sets its badge.
            buttons.put("toSendButton",
                new PanelsCybbleButton(
                    this,
                    IconFactory.geticon(FontAwesome.Glyph.SEND_ALT, (double)14, "#FFFFFF"),
                    SpecialsFolder.TYPE.TO_SEND.getName(),
                    PanelsCybbleButton.TYPE.toSend
                )
            );
            addMouseEventListener(buttons.get("toSendButton"), MouseEvent.MOUSE_CLICKED, event -> {
                Facade.getInstance().sendNotification(new Notification(Notify.CYBBLE_PANEL_CHANGE, "PANEL_TO_SEND"));
            });

            containMenu.getChildren().add(buttons.get("toSendButton"));
        }

        /** SHARED */
        if (agent.hasModuleShared()) {

            // Shared button; no counter or visibility update touches it after creation.
            buttons.put("sharedButton",
                new PanelsCybbleButton(
                    this,
                    IconFactory.geticon(FontAwesome.Glyph.SHARE_SQUARE, (double)14, "#FFFFFF"),
                    SpecialsFolder.TYPE.SHARED.getName(),
                    PanelsCybbleButton.TYPE.shared
                )
            );
            addMouseEventListener(buttons.get("sharedButton"), MouseEvent.MOUSE_CLICKED, event -> {
                Facade.getInstance().sendNotification(new Notification(Notify.CYBBLE_PANEL_CHANGE, "PANEL_SHARED"));
            });

            containMenu.getChildren().add(buttons.get("sharedButton"));
        }

        /** Settings */
        if (agent.hasModuleSettings()) {

            /** Settings */
            buttons.put("settingsButton",
                new PanelsCybbleButton(
                    this,
                    IconFactory.geticon(FontAwesome.Glyph.COGS, (double)14, "#FFFFFF"),
                    I18n.getInstance().getString("Paramètres"),
                    PanelsCybbleButton.TYPE.settings
                )
            );
            // The settings header opens the dashboard panel, the same panel as the dashboard
            // sub-button. enableTopMenu highlights the header and, when it exists, that
            // sub-button.
            addMouseEventListener(buttons.get("settingsButton"), MouseEvent.MOUSE_CLICKED, event -> {
                Facade.getInstance().sendNotification(new Notification(Notify.CYBBLE_PANEL_CHANGE, "PANEL_DASHBOARD"));
            });

            // The header goes into the box before its sub-buttons exist. Each optional sub-button
            // below has its own flag, while tutorials and help are attached whenever settings is
            // enabled.
            containMenu.getChildren().add(buttons.get("settingsButton"));

            /** Compte */
            if (agent.hasModuleAccount()) {

                // Dashboard sub-button, created under the account flag and given the same account
                // type as the account button further down.
                buttons.put("dashBoardButton", new PanelsCybbleButton(
                    this,
                    null,
                    I18n.getInstance().getString("Tableau de bord"),
                    PanelsCybbleButton.TYPE.account
                ));
                addMouseEventListener(buttons.get("dashBoardButton"), MouseEvent.MOUSE_CLICKED, event -> {
                    Facade.getInstance().sendNotification(new Notification(Notify.CYBBLE_PANEL_CHANGE, "PANEL_DASHBOARD"));
                });
                buttons.get("settingsButton").addSubPanelsCybbleButton(buttons.get("dashBoardButton"));
            }

            /** Partenaires */
            if (agent.hasModulePartners()) {

                // Partners sub-button; its label is replaced with a counted version when
                // PTS_LOADED arrives.
                buttons.put("partnersButton", new PanelsCybbleButton(
                    this,
                    null,
                    I18n.getInstance().getString("Mes partenaires"),
                    PanelsCybbleButton.TYPE.partners
                ));
                addMouseEventListener(buttons.get("partnersButton"), MouseEvent.MOUSE_CLICKED, event -> {
                    try {
                        // Same host rewrite as postal, with the partner index path and the token
                        // parameter.
                        String url = Settings.getInstance().getString("CYBBLE_AUTH_APPLICATION_HOST", "").replace("auth", "frontend").concat("partner/index");
                        Util.getInstance().openUrl(url.concat("?token=").concat(agent.getToken()));
                    } catch (URISyntaxException e) {
                        AppLogger.getInstance().logException(this, e);
                    }
                });
                buttons.get("settingsButton").addSubPanelsCybbleButton(buttons.get("partnersButton"));
            }

            /** Corbeille */
            if (agent.hasModuleTrashReader()) {

                // Trash sub-button, gated by the trash-reader flag and highlighted under
                // PANEL_TRASH together with the settings header.
                buttons.put("trashButton", new PanelsCybbleButton(
                    this,
                    null,
                    SpecialsFolder.TYPE.TRASH.getName(),
                    PanelsCybbleButton.TYPE.trash
                ));
                addMouseEventListener(buttons.get("trashButton"), MouseEvent.MOUSE_CLICKED, event -> {
                    Facade.getInstance().sendNotification(new Notification(Notify.CYBBLE_PANEL_CHANGE, "PANEL_TRASH"));
                });
                buttons.get("settingsButton").addSubPanelsCybbleButton(buttons.get("trashButton"));
            }

            /** Word plugin download */
            if (agent.hasModuleWrite()) {

                // The add-in download link reuses the write flag, so it appears only when both
                // settings and write are enabled. It opens a fixed external page without the
                // token.
                buttons.put("wordPluginDownloadButton", new PanelsCybbleButton(
                    this,
                    null,
                    I18n.getInstance().getString("Addin Word"),
                    PanelsCybbleButton.TYPE.help
                ));
                addMouseEventListener(buttons.get("wordPluginDownloadButton"), MouseEvent.MOUSE_CLICKED, event -> {
                    try {
                        String url = "https://office.mailservice.example/download/word/plugin";
                        Util.getInstance().openUrl(url);
                    } catch (URISyntaxException e) {
                        AppLogger.getInstance().logException(this, e);
                    }
                });
                buttons.get("settingsButton").addSubPanelsCybbleButton(buttons.get("wordPluginDownloadButton"));
            }

            /** AdminCompany */
            if (agent.hasModuleAccount()) {

                // Account sub-button, under the same account flag as the dashboard button.
                buttons.put("accountButton", new PanelsCybbleButton(
                    this,
                    null,
                    I18n.getInstance().getString("Mon compte"),
                    PanelsCybbleButton.TYPE.account
                ));
                addMouseEventListener(buttons.get("accountButton"), MouseEvent.MOUSE_CLICKED, event -> {
                    try {
                        String url;
                        // Session type USR selects the userCompany home path, and every other
                        // session type selects adminCompany home. Both use the same host rewrite
                        // and token parameter.
                        if (agent.getProfile().getSessionType().equals("USR")) {
                            url = Settings.getInstance().getString("CYBBLE_AUTH_APPLICATION_HOST", "").replace("auth", "frontend").concat("userCompany/home");
                        } else {
                            url = Settings.getInstance().getString("CYBBLE_AUTH_APPLICATION_HOST", "").replace("auth", "frontend").concat("adminCompany/home");
                        }
                        Util.getInstance().openUrl(url.concat("?token=").concat(agent.getToken()));
                    } catch (URISyntaxException e) {
                        AppLogger.getInstance().logException(this, e);
                    }
                });
                buttons.get("settingsButton").addSubPanelsCybbleButton(buttons.get("accountButton"));
            }

            if (agent.hasModuleCybbleAdvancedSetting()) {
                buttons.put("advancedSettingsButton",
                    new PanelsCybbleButton(
                        this,
                        null,
                        I18n.getInstance().getString("Configuration agent"),
                        PanelsCybbleButton.TYPE.advancedSettings
                    )
                );
                addMouseEventListener(buttons.get("advancedSettingsButton"), MouseEvent.MOUSE_CLICKED, event -> {
                    // The fully qualified name is needed because the imported DeposeController is
                    // the abstract type with the same simple name. The concrete cybble controller
                    // is built from the agent's profile and passed in CHANGE_VIEW, which swaps the
                    // whole view rather than a panel.
                    DeposeController deposeController = new com.ralsabex.controllers.views.cybble.DeposeController(agent.getProfile());
                    Facade.getInstance().sendNotification(new Notification(Notify.CHANGE_VIEW, deposeController));
                });
                buttons.get("settingsButton").addSubPanelsCybbleButton(buttons.get("advancedSettingsButton"));
            }

            /** Help */
            buttons.put("tutoButton", new PanelsCybbleButton(
                this,
                null,
                I18n.getInstance().getString("Tutoriels"),
                PanelsCybbleButton.TYPE.help
            ));
            // Tutorial and help links open fixed pages without a token, and are added whenever
            // settings is enabled.
            addMouseEventListener(buttons.get("tutoButton"), MouseEvent.MOUSE_CLICKED, event -> {
                try {
                    String url = "http://www.mailservice.example/fr/tutoriel/";
                    Util.getInstance().openUrl(url);
                } catch (URISyntaxException e) {
                    AppLogger.getInstance().logException(this, e);
                }
            });
            buttons.get("settingsButton").addSubPanelsCybbleButton(buttons.get("tutoButton"));

            /** Help */
            buttons.put("helpButton", new PanelsCybbleButton(
                this,
                null,
                I18n.getInstance().getString("Aide"),
                PanelsCybbleButton.TYPE.help
            ));
            addMouseEventListener(buttons.get("helpButton"), MouseEvent.MOUSE_CLICKED, event -> {
                try {
                    String url = "http://www.mailservice.example/aide/";
                    Util.getInstance().openUrl(url);
                } catch (URISyntaxException e) {
                    AppLogger.getInstance().logException(this, e);
                }
            });
            buttons.get("settingsButton").addSubPanelsCybbleButton(buttons.get("helpButton"));
        }

        /** Disconnect */
        if (agent.hasModuleDisconnect()) {
            // The disconnect icon is grey, unlike the white icons of the other top-level buttons.
            buttons.put("disconnectButton",
                new PanelsCybbleButton(
                    this,
                    IconFactory.geticon(FontAwesome.Glyph.POWER_OFF, (double)14, "#B5B5B5"),
                    I18n.getInstance().getString("Se déconnecter"),
                    PanelsCybbleButton.TYPE.disconnect
                )
            );
            addMouseEventListener(buttons.get("disconnectButton"), MouseEvent.MOUSE_CLICKED, event -> {
                // The agent is deleted first, then CHANGE_VIEW_GOTO_MAIN is sent with no body.
                agent.delete();
                Facade.getInstance().sendNotification(new Notification(Notify.CHANGE_VIEW_GOTO_MAIN));
            });
            containMenu.getChildren().add(buttons.get("disconnectButton"));
        }

        // The first highlight runs here, after every button except pay-post is in the map, so this
        // pass neither clears nor marks the pay-post button.
        if (defaultPanel != null) {
            enableTopMenu(defaultPanel);
        }

        /** PAYPOST */
        if (agent.hasModulePayPost()) {
            // The pay-post label starts empty. Its text is filled only when a counters note for
            // this agent carries a non-empty pay-post value.
            Label paypostButtonLabel = new Label();
            paypostButtonLabel.setPadding(new Insets(0,-40,0,35));
            buttons.put(
                "payPostButton",
                new PanelsCybbleButton(
                    this,
                    null,
                    paypostButtonLabel,
                    PanelsCybbleButton.TYPE.paysPost
                )
            );
            addMouseEventListener(buttons.get("payPostButton"), MouseEvent.MOUSE_CLICKED, event -> {
                try {
                    // Same host rewrite again, with the payPost counter path and the token
                    // parameter.
                    String url = Settings.getInstance().getString("CYBBLE_AUTH_APPLICATION_HOST", "").replace("auth", "frontend").concat("payPost/counter/show");
                    Util.getInstance().openUrl(url.concat("?token=").concat(agent.getToken()));
                } catch (URISyntaxException e) {
                    AppLogger.getInstance().logException(this, e);
                }
            });
            // Pay-post is appended last, below disconnect when that module is also on.
            containMenu.getChildren().add(buttons.get("payPostButton"));
        }
    }

    /**
     * Runs the base handler first, then reacts to the names registered in
     * setListNotificationInterests. Any other name matches no case and changes nothing here.
     */
    @Override
    public void handleNotification(INotification note) {
        super.handleNotification(note);
        switch(note.getName()) {
            case USER_SHARED_EXIST:
                // The key exists only if the to-send module is on. Visible and managed are set
                // together so the layout gains or drops the button's space.
                if (buttons.get("toSendButton") != null) {
                    buttons.get("toSendButton").setVisible(true);
                    buttons.get("toSendButton").setManaged(true);
                }
                break;
            case USER_SHARED_EMPTY:
                if (buttons.get("toSendButton") != null) {
                    buttons.get("toSendButton").setVisible(false);
                    buttons.get("toSendButton").setManaged(false);
                }
                break;
            case PTS_LOADED:
                // The body is read as an Object array whose index 1 holds the partner count. The
                // int cast unboxes it and throws ClassCastException if it is not an Integer. A
                // count of 12 is passed as the format argument for the %d in the translated
                // partners label.
                Object[] ptsObject = (Object[])note.getBody();
                int ptsSize = (int)ptsObject[1];
                if (buttons.get("partnersButton") != null) {
                    buttons.get("partnersButton").setText(I18n.getInstance().getString("Mes partenaires (%d)", ptsSize));
                }
                break;
            case NODE_NOTIFICATION_RECEIVED:
                // Only the counters type of node notification is handled; other types leave the
                // menu untouched.
                switch (note.getType()) {
                    case NODE_NOTIFICATION_COUNTERS:

                        NodeJSCounters nodeJSCounters = (NodeJSCounters)note.getBody();
                        // Counters addressed to another agent are ignored, so a badge always
                        // reflects this controller's agent.
                        if (nodeJSCounters.isForAgent(agent) && buttons != null) {
                            // A pay-post value of 5 sets the text to 5 followed by the translated
                            // Payposts word. An empty value keeps the previous text.
                            if (buttons.get("payPostButton") != null && nodeJSCounters.getPaypost().length() != 0) {
                                buttons.get("payPostButton").setText(nodeJSCounters.getPaypost() + " " + I18n.getInstance().getString("Payposts"));
                            }

                            if (buttons.get("inErrorButton") != null) {
                                updateCounter(buttons.get("inErrorButton"), nodeJSCounters.getInError());
                            }
                            if (buttons.get("toSendButton") != null) {
                                updateCounter(buttons.get("toSendButton"), nodeJSCounters.getToSend());
                            }
                            // The inbox header and its not-read sub-button show the same not-read
                            // count.
                            if (buttons.get("inboxButton") != null) {
                                updateCounter(buttons.get("inboxButton"), nodeJSCounters.getNotRead());
                            }
                            if (buttons.get("inboxNotReadButton") != null) {
                                updateCounter(buttons.get("inboxNotReadButton"), nodeJSCounters.getNotRead());
                            }
                            // The outbox feeds the sent-not-read count to the not-read sub-button
                            // only. The header and the all sub-button get no badge.
                            if (buttons.get("outboxNotReadButton") != null) {
                                updateCounter(buttons.get("outboxNotReadButton"), nodeJSCounters.getSentNotRead());
                            }
                            if (buttons.get("printButton") != null) {
                                updateCounter(buttons.get("printButton"), nodeJSCounters.getToPrint());
                            }
                            if (buttons.get("virtualPrintModelButton") != null) {
                                // A waiting count of 0 hides the button and removes it from
                                // layout, while 3 shows it. The counter is updated in both cases,
                                // so a hidden button holds 0.
                                if (nodeJSCounters.getWaitingVirtualPrint() == 0) {
                                    buttons.get("virtualPrintModelButton").setVisible(false);
                                    buttons.get("virtualPrintModelButton").setManaged(false);
                                } else {
                                    buttons.get("virtualPrintModelButton").setVisible(true);
                                    buttons.get("virtualPrintModelButton").setManaged(true);
                                }
                                updateCounter(buttons.get("virtualPrintModelButton"), nodeJSCounters.getWaitingVirtualPrint());
                            }

                            // The signature header and its to-sign sub-button share the to-sign
                            // count.
                            if (buttons.get("postSignButton") != null) {
                                updateCounter(buttons.get("postSignButton"), nodeJSCounters.getPostSignToSign());
                            }
                            if (buttons.get("postSignButtonToSign") != null) {
                                updateCounter(buttons.get("postSignButtonToSign"), nodeJSCounters.getPostSignToSign());
                            }
                        }
                        break;
                }
                break;
            case CYBBLE_PANEL_CHANGE:
                // The body is the panel name string chosen by whoever sent the change, including
                // this class's own click handlers.
                enableTopMenu((String)note.getBody());
                break;
        }
    }

    /**
     * Clears the highlight on every button in the map, then marks the header and sub-button for
     * the given panel. For PANEL_POSTSIGN_IN that is postSignButton with postSignButtonIn. A name
     * with no case, such as the pay-post or write actions, leaves every button cleared.
     */
    private void enableTopMenu(String panel) {
        for (PanelsCybbleButton panelsCybbleButton : buttons.values()) {
            panelsCybbleButton.deUnhance();
        }
        // Apart from dashBoardButton, each case calls unhance directly on the looked-up button, so
        // the keys a case names must be present in the map when that panel name arrives.
        switch (panel) {
            case "PANEL_INBOX_ALL":
                buttons.get("inboxButton").unhance();
                buttons.get("inboxAllButton").unhance();
                break;
            case "PANEL_INBOX_NOTREAD":
                buttons.get("inboxButton").unhance();
                buttons.get("inboxNotReadButton").unhance();
                break;
            case "PANEL_OUTBOX_ALL":
                buttons.get("outboxButton").unhance();
                buttons.get("outboxAllButton").unhance();
                break;
            case "PANEL_OUTBOX_NOTREAD":
                buttons.get("outboxButton").unhance();
                buttons.get("outboxNotReadButton").unhance();
                break;
            case "PANEL_TO_SEND":
                buttons.get("toSendButton").unhance();
                break;
            case "PANEL_DELIVERY_FAILURE":
                buttons.get("inErrorButton").unhance();
                break;
            case "PANEL_SHARED":
                buttons.get("sharedButton").unhance();
                break;
            case "PANEL_PRINT":
                buttons.get("printButton").unhance();
                break;
            case "PANEL_VIRTUAL_PRINT":
                // Selecting this panel forces the virtual-print button visible and back into
                // layout, even if the last counters had hidden it.
                buttons.get("virtualPrintModelButton").setVisible(true);
                buttons.get("virtualPrintModelButton").setManaged(true);
                buttons.get("virtualPrintModelButton").unhance();
                break;
            case "PANEL_CONFIDENTIAL":
                buttons.get("confidentialButton").unhance();
                break;
            case "PANEL_POSTSIGN_TO_SIGN":
                buttons.get("postSignButton").unhance();
                buttons.get("postSignButtonToSign").unhance();
                break;
            case "PANEL_POSTSIGN_IN":
                buttons.get("postSignButton").unhance();
                buttons.get("postSignButtonIn").unhance();
                break;
            case "PANEL_POSTSIGN_OUT":
                buttons.get("postSignButton").unhance();
                buttons.get("postSignButtonOut").unhance();
                break;
            case "PANEL_DASHBOARD":
                buttons.get("settingsButton").unhance();
                // The dashboard sub-button exists only with the account flag, so it is checked
                // before use.
                if (buttons.get("dashBoardButton") != null) {
                    buttons.get("dashBoardButton").unhance();
                }
                break;
            case "PANEL_POSTAL":
                buttons.get("postalButton").unhance();
                break;
            // Both partner panel names fall through to the same pair: the settings header and the
            // partners sub-button.
            case "PANEL_TVA_COLLISION_PARTNERS":
            case "PANEL_PARTNERS":
                buttons.get("settingsButton").unhance();
                buttons.get("partnersButton").unhance();
                break;
            case "PANEL_TRASH":
                buttons.get("settingsButton").unhance();
                buttons.get("trashButton").unhance();
                break;
        }
    }

    /**
     * Starts from the base set of interests, then adds the five names that handleNotification has
     * cases for. The HashSet wrapping drops any duplicate before the set is added.
     */
    @Override
    public void setListNotificationInterests() {
        super.setBaseListNotificationInterests();

        super.getListNotificationInterests().addAll(new HashSet<>(Arrays.asList(
            Notify.USER_SHARED_EXIST,
            Notify.USER_SHARED_EMPTY,
            Notify.PTS_LOADED,
            Notify.NODE_NOTIFICATION_RECEIVED,
            Notify.CYBBLE_PANEL_CHANGE
        )));
    }

    /**
     * Sets the badge number on the button, and does nothing when given null.
     */
    private void updateCounter(PanelsCybbleButton button, int value) {
        if (button != null) {
            button.setCounter(value);
        }
    }

    /**
     * Empties the button map before the base teardown, dropping this controller's references to
     * its menu buttons.
     */
    @Override
    public void onDestroy() {
        buttons.clear();
        super.onDestroy();
    }
}
