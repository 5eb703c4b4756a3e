/*
 * Shows a folder tree and, optionally, a documents pane inside one split pane, and reacts to
 * Facade notifications. initialize builds the split pane with the tree pane, creates both fragment
 * controllers and may ask itself to open the documents pane. handleNotification then opens,
 * reorients or closes that pane, and keeps orientation, open state and window size in Settings.
 * The size getters clamp stored sizes between the 600 initial size and the maxima from Util.
 * onDestroy releases both controllers' factories before the base teardown.
 */
package com.ralsabex.controllers.views.ged;

import com.ralsabex.Main;
import com.ralsabex.controllers.fragments.ged.DocumentsControllerGed;
import com.ralsabex.controllers.fragments.ged.FoldersControllerGED;
import com.ralsabex.controllers.views.abstracts.ViewController;
import com.ralsabex.core.Facade;
import com.ralsabex.core.I18n;
import com.ralsabex.core.Notification;
import com.ralsabex.core.Notify;
import com.ralsabex.core.Settings;
import com.ralsabex.core.Util;
import com.ralsabex.core.ui.IconFactory;
import com.ralsabex.core.ui.SplitPaneFolderDocument;
import com.ralsabex.interfaces.INotification;
import com.ralsabex.models.Agent;

import java.util.Arrays;
import java.util.HashSet;

import javafx.event.ActionEvent;
import javafx.geometry.Orientation;
import javafx.scene.Parent;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SplitPane;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.VBox;

import org.controlsfx.glyphfont.FontAwesome;

/**
 * <p>
 * It controls the folders and documents of the GED tree
 * through SplitPaneFolderDocument.
 * </p>
 */
public class WidgedController extends ViewController {
    
    private String title = I18n.getInstance().getString("Widged");
    private Agent agent;
    /**
     * Keys are built from the runtime simple class name, giving for example
     * "CUSTOM_SIZE_heightWidgedController", so a subclass would store its own sizes.
     */
    private String keyHeight = "CUSTOM_SIZE_" + "height" + this.getClass().getSimpleName();
    private String keyWidth = "CUSTOM_SIZE_" + "width" + this.getClass().getSimpleName();
    /**
     * Read once at construction and never rewritten here, so the open and flip steps always start
     * from this value even after Settings changes.
     */
    private int orientation = Settings.getInstance().getInteger("CUSTOM_WIDGED_ORIENTATION",
            Orientation.HORIZONTAL.ordinal());
    
    /**
     * Created with the controller so the documents controller can fill it and the switch steps can
     * add and remove the same node from the split pane.
     */
    private VBox filesContent = new VBox();
    private BorderPane widgedMain;
    private SplitPaneFolderDocument splitPaneFolderDocument;
    
    private FoldersControllerGED foldersControllerGED;
    private DocumentsControllerGed documentsController;
    /**
     * Set to 2 right after the documents pane opens and to 0 otherwise; it decides whether the
     * next switch flips the orientation or closes the pane.
     */
    private int switchIterator = 0;
    
    
    public WidgedController(Agent agent) {
        super("widgedLayout.fxml", "widged.fxml");
        this.agent = agent;
    }
    
    @Override
    public String getTitle() {
        return title;
    }
    
    @Override
    public Double getHeight() {
        // A stored value is raised to at least 600 and then capped by the screen limit; stored 450
        // gives 600, and stored 900 with a maximum of 800 gives 800. A missing key falls back to
        // 600.
        return Math.min(Math.max(Settings.getInstance().getDouble(keyHeight, getInitialHeight()), getInitialHeight()),
                Util.getInstance().getMaxHeight());
    }
    
    @Override
    public Double getInitialHeight() {
        return 600d;
    }
    
    @Override
    public Double getWidth() {
        // Same clamping as the height, using the width key and the maximum width.
        return Math.min(Math.max(Settings.getInstance().getDouble(keyWidth, getInitialWidth()), getInitialWidth()),
                Util.getInstance().getMaxWidth());
    }
    
    @Override
    public Double getInitialWidth() {
        return 600d;
    }
    
    @Override
    public void handleNotification(INotification note) {
        super.handleNotification(note);
        switch (note.getName()) {
            case SPLITPANE_DOCUMENTS_OPEN:
                // Only asks for a switch while the split pane holds just the tree, so a repeated
                // open never flips or closes an already open pane.
                if (splitPaneFolderDocument.getItems().size() < 2) {
                    Facade.getInstance().sendNotification(new Notification(Notify.SPLITPANE_DOCUMENTS_SWITCH), this);
                }
                break;
            case SPLITPANE_DOCUMENTS_SWITCH:
                if (splitPaneFolderDocument.getItems().size() < 2) {
                    // The files pane becomes item 1 because the tree pane was added first in
                    // initialize.
                    splitPaneFolderDocument.add(filesContent);
                    Facade.getInstance().sendNotification(new Notification(Notify.CHANGE_FRAGMENT, documentsController));
                    // Opens with the construction-time orientation; with HORIZONTAL the cycle is
                    // open horizontal, then flip to vertical, then close, then reopen horizontal.
                    splitPaneFolderDocument.setOrientation((orientation == Orientation.HORIZONTAL.ordinal()) ? Orientation.HORIZONTAL : Orientation.VERTICAL);
                    Settings.getInstance().setInteger("CUSTOM_WIDGED_ORIENTATION", splitPaneFolderDocument.getOrientation().ordinal());
                    switchIterator = 2;
                    // Asks for the folder tree selection to be refreshed once the documents pane
                    // is shown.
                    Facade.getInstance().sendNotification(new Notification(Notify.FOLDER_TREEVIEW_SELECTION_REFRESH), foldersControllerGED);
                    Settings.getInstance().setBoolean("GEDTREE_CONTROLLER_SPLITPANE_FILECONTROLER_OPEN", true);
                } else if (switchIterator == 2) {
                    switchIterator = 0;
                    // Uses the opposite of the construction-time orientation, not the current one,
                    // and writes it back so the choice survives a restart.
                    splitPaneFolderDocument.setOrientation((orientation == Orientation.HORIZONTAL.ordinal()) ? Orientation.VERTICAL : Orientation.HORIZONTAL);
                    Settings.getInstance().setInteger("CUSTOM_WIDGED_ORIENTATION", splitPaneFolderDocument.getOrientation().ordinal());
                } else {
                    switchIterator = 0;
                    // Index 1 is the files pane added by the opening step; the tree pane at index
                    // 0 stays.
                    splitPaneFolderDocument.getItems().remove(1);
                    Settings.getInstance().setBoolean("GEDTREE_CONTROLLER_SPLITPANE_FILECONTROLER_OPEN", false);
                }
                break;
            case VIEW_LOADED:
                fillNodeWidth(widgedMain);
                fillNodeHeight(widgedMain);
                break;
            case APPLICATION_RESIZED:
                // Stores the scene size, never below the 600 initial size, so getHeight and
                // getWidth reopen the view at its last size.
                Settings.getInstance().setDouble(keyHeight, Math.max(Main.getScene().heightProperty().doubleValue(), getInitialHeight()));
                Settings.getInstance().setDouble(keyWidth, Math.max(Main.getScene().widthProperty().doubleValue(), getInitialWidth()));
                break;
        }
    }
    
    @Override
    public boolean isFullScreenable() {
        return false;
    }
    
    @Override
    public void initialize(Parent pv) {
        super.initialize(pv);
        
        // Without an agent nothing is built and the main view is requested, which leaves the split
        // pane and both fragment controllers null.
        if (agent != null) {
            widgedMain = (BorderPane) getChildByID("widgedMain");
            splitPaneFolderDocument = new SplitPaneFolderDocument(this);
            widgedMain.setCenter(splitPaneFolderDocument);
            
            VBox gedTreeContent = new VBox();
            gedTreeContent.setFillWidth(true);
            SplitPane.setResizableWithParent(gedTreeContent, true);
            // Added first so the tree pane sits at index 0, which the removal in the switch step
            // relies on.
            splitPaneFolderDocument.add(gedTreeContent);
            
            SplitPane.setResizableWithParent(filesContent, true);
            filesContent.setFillWidth(true);
            
            // Built before the folders controller because that controller takes it as an argument.
            documentsController = new DocumentsControllerGed(this, filesContent, agent);
            foldersControllerGED = new FoldersControllerGED(this, documentsController, gedTreeContent, agent);

            Facade.getInstance().sendNotification(new Notification(Notify.CHANGE_FRAGMENT, foldersControllerGED));
            
            
            // When the setting has never been stored, its default of true opens the documents pane
            // for agents with the module.
            if (agent.hasModuleWidged() && Settings.getInstance().getBoolean("GEDTREE_CONTROLLER_SPLITPANE_FILECONTROLER_OPEN", true)) {
                Facade.getInstance().sendNotification(new Notification(Notify.SPLITPANE_DOCUMENTS_OPEN), this);
            }
            
            Label viewClose = (Label) getChildByID("viewClose");
            viewClose.setGraphic(IconFactory.geticon(FontAwesome.Glyph.ARROW_CIRCLE_O_LEFT, 28d, "#FFFFFF"));
            addMouseEventListener(viewClose, MouseEvent.MOUSE_RELEASED, (mouseEvent) -> {
                
                // Ignores a mouse release that ends a drag or a resize of the view.
                if (!isDragDetect && !isResizeDetect) {
                    // The two-choice menu only appears for agents with the module and a valid
                    // session profile; otherwise the release returns straight to the widget view.
                    if (agent.hasModuleWidged() && agent.hasValidSessionProfile()) {
                        ContextMenu contextMenu = new ContextMenu();
                        MenuItem exit = new MenuItem(I18n.getInstance().getString("Retour"));
                        exit.getStyleClass().add("segoe");
                        MenuItem exitAndLogout = new MenuItem("Déconnexion et retour");
                        exitAndLogout.getStyleClass().add("segoe");
                        contextMenu.getItems().addAll(exit, exitAndLogout);
                        addActionEventListener(exit, ActionEvent.ACTION, (actionEvent) -> {
                            Facade.getInstance().sendNotification(new Notification(Notify.CHANGE_VIEW, new WidgetController()));
                        });
                        addActionEventListener(exitAndLogout, ActionEvent.ACTION, (actionEvent) -> {
                            // Resets the session profile before the view change.
                            agent.resetSessionProfile();
                            Facade.getInstance().sendNotification(new Notification(Notify.CHANGE_VIEW, new WidgetController()));
                        });
                        
                        viewClose.setContextMenu(contextMenu);
                        contextMenu.show(viewClose, mouseEvent.getScreenX(), mouseEvent.getScreenY());
                    } else {
                        Facade.getInstance().sendNotification(new Notification(Notify.CHANGE_VIEW, new WidgetController()));
                    }
                }
            });
            
            /*
             make the widged view draggable
             */
            setDraggable(widgedMain, null);
            // Uses the clamped height so the view opens at its stored size within the allowed
            // range.
            widgedMain.setPrefHeight(getHeight());
        } else {
            Facade.getInstance().sendNotification(new Notification(Notify.CHANGE_VIEW_GOTO_MAIN));
        }
    }
    
    @Override
    public void setListNotificationInterests() {
        super.setBaseListNotificationInterests();
        // Adds the four notifications handled in handleNotification to the base interests.
        super.getListNotificationInterests().addAll(new HashSet<>(Arrays.asList(Notify.APPLICATION_RESIZED, Notify.SPLITPANE_DOCUMENTS_SWITCH, Notify.SPLITPANE_DOCUMENTS_OPEN, Notify.VIEW_LOADED)));
    }
    
    @Override
    public boolean isResizable() {
        return true;
    }
    
    @Override
    public void onDestroy() {
        // The null checks cover a controller whose initialize had no agent and so never created
        // these controllers.
        if (foldersControllerGED != null && foldersControllerGED.getFolderFactory() != null) {
            foldersControllerGED.getFolderFactory().onDestroy();
        }
        
        if (documentsController != null && documentsController.getDocumentFactory() != null) {
            documentsController.getDocumentFactory().onDestroy();
        }
        
        super.onDestroy();
    }
}
