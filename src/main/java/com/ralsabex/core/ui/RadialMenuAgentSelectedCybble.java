package com.ralsabex.core.ui;

import com.ralsabex.controllers.components.ui.RadialMenuAgentsListCybble;
import com.ralsabex.controllers.views.abstracts.ViewController;
import com.ralsabex.controllers.views.cybble.PanelsController;
import com.ralsabex.core.AppLogger;
import com.ralsabex.core.DragEventStatusResolver;
import com.ralsabex.core.Facade;
import com.ralsabex.core.I18n;
import com.ralsabex.core.ImageViewCached;
import com.ralsabex.core.Notification;
import com.ralsabex.core.Notify;
import com.ralsabex.core.Observable;
import com.ralsabex.core.SpecialsFolder;
import com.ralsabex.core.Util;
import com.ralsabex.core.nodejs.NodeJSCounters;
import com.ralsabex.core.uinotification.UINotification;
import com.ralsabex.core.uinotification.UINotificationLevel;
import com.ralsabex.interfaces.IDragEventInterceptor;
import com.ralsabex.interfaces.IGarbageAllowable;
import com.ralsabex.interfaces.INotification;
import com.ralsabex.interfaces.IObserver;
import com.ralsabex.models.Agent;
import com.ralsabex.models.FileUploadBundle;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.function.Consumer;

import javafx.animation.ScaleTransition;
import javafx.scene.Node;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.input.DragEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.util.Duration;

import jfxtras.labs.scene.control.radialmenu.RadialMenuItem;

import org.controlsfx.glyphfont.FontAwesome;
import org.controlsfx.glyphfont.Glyph;

/**
 *
 *
 * Always at +x;-y radialMenu initial config
 *
 *
 *
 */
@SuppressWarnings("squid:S1192")
public class RadialMenuAgentSelectedCybble implements IDragEventInterceptor, IObserver, IGarbageAllowable {

    public RadialMenuAgentSelectedCybble(RadialMenuAgentsListCybble radialMenuAgentsListCybble, ViewController controller, Agent agent) {
        this.agent = agent;
        this.controller = controller;
        this.radialMenuAgentsListCybble = radialMenuAgentsListCybble;
        baseRadialMenu = createRadialMenu();
        addEventListener();

        Label inboxNotReadLabel = new Label();
        inboxNotReadLabel.setVisible(false);

        Label outboxNotReadLabel = new Label();
        outboxNotReadLabel.setVisible(false);

        Label inerrorLabel = new Label();
        inerrorLabel.setVisible(false);

        this.register();

        if (this.agent.hasModuleNotePaper()) {
            this.agent.requestNotePaper();
        }

        // Cet appel timeré sert à déclencher une notification d'appel NODE_NOTIFICATION_SEND_FOR_COUNTERS
        Facade.getInstance().scheduleDelayableOnNewThread(this.hashCode(), "NODE_NOTIFICATION_SEND_FOR_COUNTERS", () -> Facade.getInstance().sendNotification(new Notification(Notify.NODE_NOTIFICATION_SEND_FOR_COUNTERS)), 4);

    }

    @Override
    public void setGarbaged() {
        isGarbaged = true;
    }

    @Override
    public boolean isGarbaged() {
        return isGarbaged;
    }

    @Override
    public boolean isStatusEmpty() {
        return false;
    }

    @Override
    public void unregister() {

        if (dragOverTransition != null) {
            dragOverTransition.stop();
        }

        if (dropFilesTransition != null) {
            dropFilesTransition.stop();
        }

        if (indicator != null) {
            indicator.onDestroy();
        }

        if (notePaperDragZone != null) {
            notePaperDragZone.unregister();
            notePaperDragZone.purge();
        }

        Facade.getInstance().delObservateur(this);
    }

    @Override
    public void handleNotification(INotification note) {
        switch (note.getName()) {

            case NODE_NOTIFICATION_RECEIVED:
                switch (note.getType()) {

                    case NODE_NOTIFICATION_COUNTERS:
                        NodeJSCounters nodeJSCounters = (NodeJSCounters) note.getBody();
                        if (!nodeJSCounters.isForAgent(agent)) {
                            return;
                        }

                        if (this.indicator != null && nodeJSCounters.isForAgent(agent)) {
                            this.indicator.setValue(nodeJSCounters.getSum());
                        }

                        int maxLine = Math.max((((this.agent.getProfile().getSessionType().toString() + " ") + this.agent.getProfile().getClientName())).length(), this.agent.getProfile().getName().length());
                        StringBuilder separator = new StringBuilder();
                        for (int i = 0; i < maxLine; i++) {
                            separator.append("-");
                        }

                        mainButtonToolTipText = ((this.agent.getProfile().getSessionType().toString() + " ") + this.agent.getProfile().getClientName()) + "\n"
                                + this.agent.getProfile().getName() + "\n"
                                + separator.toString() + "\n"
                                + nodeJSCounters.getMessage();

                        if (this.agent.hasModuleInbox() && this.radialMenuItemInbox != null) {
                            int notRead = nodeJSCounters.getNotRead();
                            if (this.inboxNotReadCounter != notRead) {
                                if (notRead > 0) {
                                    if (!this.radialMenuItemInbox.getStyleClass().contains("enhanced")) {
                                        this.radialMenuItemInbox.getStyleClass().add("enhanced");
                                    }
                                    inboxNotReadToolTipText = SpecialsFolder.TYPE.INBOX_ALL.getName() + " (" + String.valueOf(notRead) + ")";
                                } else {
                                    this.radialMenuItemInbox.getStyleClass().remove("enhanced");
                                    inboxNotReadToolTipText = SpecialsFolder.TYPE.INBOX_ALL.getName();
                                }
                                this.inboxNotReadCounter = notRead;
                            }
                        }

                        if (this.agent.hasModuleOutbox() && this.radialMenuItemOutbox != null) {
                            int sentnotRead = nodeJSCounters.getSentNotRead();
                            if (this.outboxNotReadCounter != sentnotRead) {
                                if (sentnotRead > 0) {
                                    if (!this.radialMenuItemOutbox.getStyleClass().contains("enhanced")) {
                                        this.radialMenuItemOutbox.getStyleClass().add("enhanced");
                                    }
                                    outboxNotReadToolTipText = SpecialsFolder.TYPE.OUTBOX_NOTREAD.getName() + " (" + String.valueOf(sentnotRead) + ")";
                                } else {
                                    this.radialMenuItemOutbox.getStyleClass().remove("enhanced");
                                    outboxNotReadToolTipText = SpecialsFolder.TYPE.OUTBOX_ALL.getName();
                                }
                                this.outboxNotReadCounter = sentnotRead;
                            }
                        }

                        if (this.agent.hasModuleInError() && this.radialMenuItemInerror != null) {
                            int inerror = nodeJSCounters.getInError();
                            if (inerror != this.inErrorCounter) {

                                if (inerror > 0) {
                                    if (!this.radialMenuItemInerror.getStyleClass().contains("enhanced")) {
                                        this.radialMenuItemInerror.getStyleClass().add("enhanced");
                                    }
                                    inerrorToolTipText = SpecialsFolder.TYPE.DELIVERY_FAILURE.getName() + " (" + String.valueOf(inerror) + ")";
                                } else {
                                    this.radialMenuItemInerror.getStyleClass().remove("enhanced");
                                    inerrorToolTipText = SpecialsFolder.TYPE.DELIVERY_FAILURE.getName();

                                }
                                this.inErrorCounter = inerror;
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;

            case DOWNLOAD_NOTEPAPER_COMPLETE:
                if (baseRadialMenu != null && baseRadialMenu.isShowing()) {
                    baseRadialMenu.hideRadialMenu();
                }
                break;

            case UPLOAD_FILES_PROCESSING:
                int count = (int) note.getBody();
                if (count < 1) {
                    Facade.getInstance().execute(() -> {
                        deunhance();
                        resetRadialMenu();
                    }, Observable.THREAD_TYPE.FX_APPLICATION_THREAD);
                }
                break;

            case UPDATE_AGENTS:
                Facade.getInstance().execute(this::resetRadialMenu, Observable.THREAD_TYPE.FX_APPLICATION_THREAD);
                break;

            case CYBBLE_CIRCULAR_MENU_VISIBILITY_CHANGED:
                if (indicator != null) {
                    if ((boolean) note.getBody()) { // hiding
                        indicator.setStyle(" -fx-opacity: 0.0;");
                    } else { // Showing
                        indicator.setStyle(" -fx-opacity: 1;");
                    }
                }
                break;

            case FILE_DROPPED:
                dragFilesAnimate();
                Facade.getInstance().scheduleDelayableOnFXThread(this.hashCode(), "STOP_ANIMATION", this::deunhance, 2);
                break;

            case FILE_DRAGGED_ON_NOTEPAPER:
                if (dragOverTransition != null) {
                    dragOverTransition.stop();
                }
                break;

            case FILE_DRAGGED_EXITED_ON_NOTEPAPER:
                Facade.getInstance().sendNotification(new Notification(Notify.CYBBLE_CIRCULAR_MENU_ON_DRAG_ENTERED));
                unhance();
                break;

            case NOTEPAPER_EXIST:
                Agent _agent = (Agent) note.getBody();
                Facade.getInstance().execute(() -> {
                    if (agent != null && _agent != null && radialMenu != null) {
                        if (radialMenuItemNotepaper == null && agent.equals(_agent)) {
                            radialMenuItemNotepaper = new RadialMenuItem(90.0d, "Notepaper", IconFactory.geticon(FontAwesome.Glyph.PASTE, 27d, "#868686"));
                            radialMenuItemNotepaper.getStyleClass().addAll("radialMenuItem", PanelsCybbleButton.TYPE.settings.name());
                            radialMenu.addMenuItem(radialMenuItemNotepaper);
                            ViewTooltip notePaperToolTip = ViewTooltip.getInstance(radialMenuItemNotepaper);
                            controller.addMouseEventListener(radialMenuItemNotepaper, MouseEvent.MOUSE_ENTERED_TARGET, (event) -> {
                                notePaperToolTip.setText((I18n.getInstance().getString("Ajouter mon fond de page au document")));
                                notePaperToolTip.show(event);
                            });

                            controller.addMouseEventListener(radialMenuItemNotepaper, MouseEvent.MOUSE_EXITED_TARGET, (event) -> {
                                notePaperToolTip.hide();
                            });
                            notePaperDragZone = new NotePaperDragZone(controller, agent);
                            pane.getChildren().add(notePaperDragZone);
                            controller.addMouseEventListener(radialMenuItemNotepaper, MouseEvent.MOUSE_CLICKED, handler);
                        }
                    }

                }, Observable.THREAD_TYPE.FX_APPLICATION_THREAD);

                break;
        }
    }

    @Override
    public void setListNotificationInterests() {
        this.listNotification.addAll(new HashSet<>(Arrays.asList(Notify.NODE_NOTIFICATION_RECEIVED,
                Notify.UPDATE_AGENTS,
                Notify.UPLOAD_FILES_PROCESSING,
                Notify.CYBBLE_CIRCULAR_MENU_VISIBILITY_CHANGED,
                Notify.NOTEPAPER_EXIST,
                Notify.DOWNLOAD_NOTEPAPER_COMPLETE,
                Notify.FILE_DROPPED,
                Notify.FILE_DRAGGED_ON_NOTEPAPER,
                Notify.FILE_DRAGGED_EXITED_ON_NOTEPAPER)));
    }

    @Override
    public HashSet<Notify> getListNotificationInterests() {
        return this.listNotification;
    }

    private final HashSet<Notify> listNotification = new HashSet<>();

    private Pane pane;
    private final BaseRadialMenu baseRadialMenu;
    private final String writeSimple = I18n.getInstance().getString("Créer un courrier");
    private final ViewController controller;
    private Pane dropZone;
    private Consumer<MouseEvent> handler;
    private final Agent agent;
    private NotePaperDragZone notePaperDragZone;
    private BaseRadialMenu radialMenu;
    private RadialMenuItem radialMenuItemNotepaper;
    private RadialMenuAgentsListCybble radialMenuAgentsListCybble;
    private Label mainButton;
    private final ImageViewCached mainButtonGraphic = new ImageViewCached("graphics/cybble_setup64.png");
    private final ImageViewCached mainButtonGraphicUploadDone = new ImageViewCached("graphics/upload_done.png");
    private ScaleTransition dropFilesTransition;
    private int inboxNotReadCounter = 0;
    private int outboxNotReadCounter = 0;
    private int inErrorCounter = 0;

    private FlashTransition dragOverTransition;

    /**
     * Indicator
     */
    private Indicator indicator = new Indicator();

    /**
     * Radial inner Items
     */
    private RadialMenuItem radialMenuItemInbox;
    private RadialMenuItem radialMenuItemOutbox;
    private RadialMenuItem radialMenuItemInerror;
    private boolean isGarbaged = false;
    private ViewTooltip mainButtonToolTip;
    private String mainButtonToolTipText = "";
    private ViewTooltip inboxNotReadToolTip;
    private String inboxNotReadToolTipText = SpecialsFolder.TYPE.INBOX_NOTREAD.getName();
    private RadialMenuItem radialMenuItemWrite;
    private ViewTooltip outboxNotReadToolTip;
    private String outboxNotReadToolTipText = SpecialsFolder.TYPE.OUTBOX_ALL.getName();
    private ViewTooltip inerrorToolTip;
    private String inerrorToolTipText = SpecialsFolder.TYPE.DELIVERY_FAILURE.getName();

    /**
     * DROPPABLE BEHAVIOR
     */
    private void unhance() {

        dropZone.setVisible(true);
        if (baseRadialMenu.isShowing()) {
            baseRadialMenu.hideRadialMenu();
        }
        if (dragOverTransition != null) {
            dragOverTransition.playFromStart();
        }

    }

    private void deunhance() {
        if (dropZone != null) {
            dropZone.setVisible(false);
        }
        if (dragOverTransition != null) {
            dragOverTransition.stop();
        }

        baseRadialMenu.setOpacity(1.0d);
        baseRadialMenu.setScaleX(1.0d);
        baseRadialMenu.setScaleY(1.0d);
    }

    private void resetRadialMenu() {
        if (mainButton != null) {
            if (agent.isActive()) {
                mainButton.setOpacity(1.0d);
            } else {
                mainButton.setOpacity(0.5d);
            }
            mainButton.setGraphic(mainButtonGraphic);
            mainButton.setLayoutX(-32d);
            mainButton.setLayoutY(-36d);
        }
    }

    private void onDragEnded() {
        if (mainButton != null) {
            mainButton.getGraphic().setScaleX(1.0d);
            mainButton.getGraphic().setScaleY(1.0d);
            mainButton.setGraphic(mainButtonGraphicUploadDone);
            Facade.getInstance().scheduleOnFXThread(this::resetRadialMenu, 2);
        }
    }

    private BaseRadialMenu createRadialMenu() {
        mainButton = new Label();
        mainButtonToolTip = ViewTooltip.getInstance(mainButton);

        radialMenu = new BaseRadialMenu(Color.web("#f1f1f1"), Color.web("#3c3c3c"), mainButton);
        this.resetRadialMenu();

        controller.addMouseEventListener(mainButton, MouseEvent.MOUSE_ENTERED_TARGET, (event) -> {
            mainButtonToolTip.setText((mainButtonToolTipText));
            mainButtonToolTip.show(event);
        });

        controller.addMouseEventListener(mainButton, MouseEvent.MOUSE_EXITED_TARGET, (event) -> {
            mainButtonToolTip.hide();
        });

        mainButton.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);

        dropFilesTransition = new ScaleTransition(Duration.millis(800));
        dropFilesTransition.setNode(mainButton.getGraphic());
        dropFilesTransition.setToX(0.4d);
        dropFilesTransition.setToY(0.4d);
        dropFilesTransition.setCycleCount(1);
        dropFilesTransition.setAutoReverse(true);
        dropFilesTransition.setOnFinished((event) -> {
            onDragEnded();
        });

        handler = event -> {

            if (event.getSource() == radialMenuItemWrite) {
                boolean isErrored = !Util.getInstance().openDocx();

                if (isErrored) {
                    Facade.getInstance().sendNotification(
                            new Notification(Notify.SYSTRAY_NOTIFICATION,
                                    new UINotification(UINotificationLevel.ERROR,
                                            I18n.getInstance().getString("Erreur"),
                                            I18n.getInstance().getString("Une erreur est survenue lors de l'ouverture du docx"))));
                }
            } else if (event.getSource() == radialMenuItemNotepaper && notePaperDragZone != null) {
                notePaperDragZone.setVisible(!notePaperDragZone.isVisible());
            } else {
                PanelsController panelsController = new PanelsController(agent);
                panelsController.setBundle(((RadialMenuItem) event.getSource()).getText());
                Facade.getInstance().sendNotification(new Notification(Notify.CHANGE_VIEW, panelsController));
            }
        };
        double itemSize = getItemSize();

        if (agent.hasModuleSettings()) {
            Glyph config = IconFactory.geticon(FontAwesome.Glyph.GEAR, 24d, "#B5B5B5");
            RadialMenuItem radialMenuItemSetting = new RadialMenuItem(itemSize, "PANEL_DASHBOARD", config);

            controller.addMouseEventListener(radialMenuItemSetting, MouseEvent.MOUSE_CLICKED, handler);

            radialMenuItemSetting.getStyleClass().addAll("radialMenuItem", PanelsCybbleButton.TYPE.settings.name());

            radialMenu.addMenuItem(radialMenuItemSetting);
            config.setMouseTransparent(true);
            ViewTooltip configToolTip = ViewTooltip.getInstance(config);
            controller.addMouseEventListener(radialMenuItemSetting, MouseEvent.MOUSE_ENTERED_TARGET, (event) -> {
                configToolTip.setText((I18n.getInstance().getString("Paramètres")));
                configToolTip.show(event);
            });

            controller.addMouseEventListener(radialMenuItemSetting, MouseEvent.MOUSE_EXITED_TARGET, (event) -> {
                configToolTip.hide();
            });
        }

        if (agent.hasModuleWrite()) {

            Glyph write = IconFactory.geticon(FontAwesome.Glyph.PENCIL_SQUARE_ALT, 28d, "#868686");
            radialMenuItemWrite = new RadialMenuItem(itemSize, writeSimple, write);
            controller.addMouseEventListener(radialMenuItemWrite, MouseEvent.MOUSE_CLICKED, handler);

            radialMenuItemWrite.getStyleClass().addAll("radialMenuItem", PanelsCybbleButton.TYPE.write.name());

            radialMenu.addMenuItem(radialMenuItemWrite);
            write.setMouseTransparent(true);
            ViewTooltip writeToolTip = ViewTooltip.getInstance(write);
            controller.addMouseEventListener(radialMenuItemWrite, MouseEvent.MOUSE_ENTERED_TARGET, (event) -> {
                writeToolTip.setText(writeSimple);
                writeToolTip.show(event);
            });

            controller.addMouseEventListener(radialMenuItemWrite, MouseEvent.MOUSE_EXITED_TARGET, (event) -> {
                writeToolTip.hide();
            });
        }

        if (agent.hasModuleConfidential()) {
            Glyph confidential = IconFactory.geticon(FontAwesome.Glyph.USER, 26d, "#E53822");
            RadialMenuItem radialMenuItemConfidential = new RadialMenuItem(itemSize, "PANEL_CONFIDENTIAL", confidential);
            controller.addMouseEventListener(radialMenuItemConfidential, MouseEvent.MOUSE_CLICKED, handler);

            radialMenuItemConfidential.getStyleClass().addAll("radialMenuItem", PanelsCybbleButton.TYPE.confidential.name());

            radialMenu.addMenuItem(radialMenuItemConfidential);
            confidential.setMouseTransparent(true);
            ViewTooltip confidentialToolTip = ViewTooltip.getInstance(confidential);
            controller.addMouseEventListener(radialMenuItemConfidential, MouseEvent.MOUSE_ENTERED_TARGET, (event) -> {
                confidentialToolTip.setText((I18n.getInstance().getString("Envoyer un courrier nominatif")));
                confidentialToolTip.show(event);
            });

            controller.addMouseEventListener(radialMenuItemConfidential, MouseEvent.MOUSE_EXITED_TARGET, (event) -> {
                confidentialToolTip.hide();
            });
        }

        if (agent.hasModuleInError()) {
            radialMenuItemInerror = new RadialMenuItem(itemSize, "PANEL_DELIVERY_FAILURE", IconFactory.geticon(FontAwesome.Glyph.EXCLAMATION_TRIANGLE, 27d, "#868686"));
            controller.addMouseEventListener(radialMenuItemInerror, MouseEvent.MOUSE_CLICKED, handler);

            radialMenuItemInerror.getStyleClass().addAll("radialMenuItem", PanelsCybbleButton.TYPE.inError.name());
            radialMenu.addMenuItem(radialMenuItemInerror);
            radialMenuItemInerror.getGraphic().setMouseTransparent(true);
            inerrorToolTip = ViewTooltip.getInstance(radialMenuItemInerror);
            inerrorToolTip.setText(SpecialsFolder.TYPE.DELIVERY_FAILURE.getName());
            controller.addMouseEventListener(radialMenuItemInerror, MouseEvent.MOUSE_ENTERED_TARGET, (event) -> {
                inerrorToolTip.setText(inerrorToolTipText);
                inerrorToolTip.show(event);
            });

            controller.addMouseEventListener(radialMenuItemInerror, MouseEvent.MOUSE_EXITED_TARGET, (event) -> {
                inerrorToolTip.hide();
            });
        }

        if (agent.hasModuleOutbox()) {
            radialMenuItemOutbox = new RadialMenuItem(itemSize, "PANEL_OUTBOX_NOTREAD", IconFactory.geticon(FontAwesome.Glyph.SEND, 24d, "#3492C4"));
            controller.addMouseEventListener(radialMenuItemOutbox, MouseEvent.MOUSE_CLICKED, handler);

            radialMenuItemOutbox.getStyleClass().addAll("radialMenuItem", PanelsCybbleButton.TYPE.outboxAll.name());
            radialMenu.addMenuItem(radialMenuItemOutbox);
            radialMenuItemOutbox.getGraphic().setMouseTransparent(true);
            outboxNotReadToolTip = ViewTooltip.getInstance(radialMenuItemOutbox);
            controller.addMouseEventListener(radialMenuItemOutbox, MouseEvent.MOUSE_ENTERED_TARGET, (event) -> {
                if (radialMenuItemOutbox.getGraphic() != null) {

                    outboxNotReadToolTip.setText(outboxNotReadToolTipText);
                    outboxNotReadToolTip.show(event);
                }
            });

            controller.addMouseEventListener(radialMenuItemOutbox, MouseEvent.MOUSE_EXITED_TARGET, (event) -> {
                outboxNotReadToolTip.hide();
            });
        }

        if (agent.hasModuleInbox()) {
            radialMenuItemInbox = new RadialMenuItem(itemSize, "PANEL_INBOX_NOTREAD", IconFactory.geticon(FontAwesome.Glyph.ENVELOPE, 27d, "#868686"));
            controller.addMouseEventListener(radialMenuItemInbox, MouseEvent.MOUSE_CLICKED, handler);

            radialMenuItemInbox.getStyleClass().addAll("radialMenuItem", PanelsCybbleButton.TYPE.inboxAll.name());
            radialMenu.addMenuItem(radialMenuItemInbox);
            radialMenuItemInbox.getGraphic().setMouseTransparent(true);
            inboxNotReadToolTip = ViewTooltip.getInstance(radialMenuItemInbox);
            controller.addMouseEventListener(radialMenuItemInbox, MouseEvent.MOUSE_ENTERED_TARGET, (event) -> {
                inboxNotReadToolTip.setText(inboxNotReadToolTipText);
                inboxNotReadToolTip.show(event);
            });

            controller.addMouseEventListener(radialMenuItemInbox, MouseEvent.MOUSE_EXITED_TARGET, (event) -> {
                inboxNotReadToolTip.hide();
            });
        }

        radialMenu.setCache(true);

        try {
            dragOverTransition = new FlashTransition(radialMenu, controller);
        } catch (Throwable e) {
            // Ignored: the menu works without the flash effect
        }

        return radialMenu;
    }

    private double getItemSize() {
        int itemCount = 0;
        if (agent.hasModuleSettings()) {
            itemCount++;
        }
        if (agent.hasModuleWrite()) {
            itemCount++;
        }
        if (agent.hasModuleConfidential()) {
            itemCount++;
        }
        if (agent.hasModuleOutbox()) {
            itemCount++;
        }
        if (agent.hasModuleInbox()) {
            itemCount++;
        }
        if (agent.hasModuleInError()) {
            itemCount++;
        }
        return 270d / itemCount;
    }

    private void addEventListener() {
        controller.addDragEventListener(controller.getRoot(), DragEvent.DRAG_ENTERED, (event) -> {
            DragEventStatusResolver.getInstance().resetStatus();
            switch (DragEventStatusResolver.getInstance().getStatus(event, this)) {
                case DragEventStatusResolver.FILES:
                    Facade.getInstance().sendNotification(new Notification(Notify.CYBBLE_CIRCULAR_MENU_ON_DRAG_ENTERED));
                    unhance();
                    break;
            }

            event.consume();
        });

        controller.addDragEventListener(controller.getRoot(), DragEvent.DRAG_OVER, (event) -> {

            switch (DragEventStatusResolver.getInstance().getStatus(event, this)) {
                case DragEventStatusResolver.FILES:
                    event.acceptTransferModes(TransferMode.COPY);
                    break;
            }
            event.consume();
        });

        controller.addDragEventListener(controller.getRoot(), DragEvent.DRAG_DROPPED, (event) -> {

            switch (DragEventStatusResolver.getInstance().getStatus(event, this)) {

                case DragEventStatusResolver.FILES:
                    DragEventStatusResolver.ListFiles listFiles = (DragEventStatusResolver.ListFiles) DragEventStatusResolver.getInstance().getDraggableObject();
                    if (listFiles == null || !listFiles.contentFiles()) {
                        event.setDropCompleted(false);
                    } else {
                        processFile(listFiles);
                        event.setDropCompleted(true);
                    }
                    break;

                default:
                    deunhance();
                    event.setDropCompleted(false);
                    break;

            }
            event.consume();
        });

        controller.addDragEventListener(controller.getRoot(), DragEvent.DRAG_EXITED, (event) -> {
            DragEventStatusResolver.getInstance().resetStatus();
            Facade.getInstance().sendNotification(new Notification(Notify.CYBBLE_CIRCULAR_MENU_ON_DRAG_EXITED));
            deunhance();
            event.consume();

        });

        controller.addMouseEventListener(controller.getRoot(), MouseEvent.MOUSE_EXITED, (event) -> {
            deunhance();
            event.consume();
        });

        controller.addMouseEventListener(controller.getRoot(), MouseEvent.MOUSE_CLICKED, (event) -> {
            if (event.getButton().equals(MouseButton.PRIMARY)) {
                if (event.getClickCount() == 2) {
                    PanelsController panelsController = new PanelsController(agent);
                    panelsController.setBundle("PANEL_INBOX_NOTREAD");
                    Notification notification = new Notification(Notify.CHANGE_VIEW, panelsController);
                    Facade.getInstance().sendNotification(notification);

                } else {
                    boolean visible = baseRadialMenu.isShowing();
                    try {
                        if (visible) {
                            baseRadialMenu.hideRadialMenu();
                            Facade.getInstance().sendNotification(
                                    new Notification(Notify.CYBBLE_CIRCULAR_MENU_VISIBILITY_CHANGED, false));
                        } else {
                            baseRadialMenu.showRadialMenu();
                            Facade.getInstance().sendNotification(
                                    new Notification(Notify.CYBBLE_CIRCULAR_MENU_VISIBILITY_CHANGED, true));
                        }
                    } catch (Throwable e) {
                        AppLogger.getInstance().logThrowable(this, e);
                    }

                }
            }
            event.consume();
        });

    }

    private void processFile(DragEventStatusResolver.ListFiles listFiles) {
        dragFilesAnimate();
        // Stockage des fichiers avant envoi
        for (File file : listFiles.getFiles()) {
            FileUploadBundle fileUploadBundle = FileUploadBundle.createFileUploadBundle(file, agent);
            fileUploadBundle.copyToMainDir();
        }
    }

    private void dragFilesAnimate() {
        resetRadialMenu();
        dropFilesTransition.jumpTo(Duration.millis(0));
        dropFilesTransition.play();
    }

    public void show() {
        if (!baseRadialMenu.isShowing()) {
            baseRadialMenu.showRadialMenu();
            Facade.getInstance().sendNotification(new Notification(Notify.CYBBLE_CIRCULAR_MENU_VISIBILITY_CHANGED, true));
        }

    }

    public Node get() {

        if (pane == null) {

            pane = new Pane();

            Pane internalPane = new Pane();

            dropZone = new Pane();
            dropZone.getStyleClass().setAll("dropZoneRadialMenu");
            radialMenuAgentsListCybble.getChildren().add(0, dropZone);
            dropZone.setVisible(false);

            baseRadialMenu.setManaged(false);
            internalPane.getChildren().add(baseRadialMenu);

            indicator.getStyleClass().addAll("indicator", "segoe");
            indicator.setVisible(false);
            indicator.setMouseTransparent(true);
            indicator.setTranslateX(16d);
            indicator.setTranslateY(-32d);
            internalPane.getChildren().add(indicator);

            baseRadialMenu.showRadialMenu();
            baseRadialMenu.hideRadialMenu();

            pane.getChildren().add(internalPane);
        }

        return pane;
    }
}
