/*
 * Serves as the base controller for windowed views: it keeps the FXML paths, window defaults,
 * child fragment controllers and a context menu. initialize(Parent) runs onCreate, stores the
 * container and loads the view FXML into content; load failures are logged, not thrown.
 * Notifications refresh the context menu items and the fullscreen icon. setDraggable turns mouse
 * press, drag and release into MOVE_APPLICATION notifications, and sends an optional click
 * notification only when no drag happened. onDestroy destroys every fragment and nulls the context
 * menu.
 */
package com.ralsabex.controllers.views.abstracts;

import com.ralsabex.Main;
import com.ralsabex.controllers.abstracts.BaseController;
import com.ralsabex.controllers.fragments.abstracts.FragmentController;
import com.ralsabex.core.ActionMenuItemsManager;
import com.ralsabex.core.AppLogger;
import com.ralsabex.core.Facade;
import com.ralsabex.core.Notification;
import com.ralsabex.core.Notify;
import com.ralsabex.core.Settings;
import com.ralsabex.core.Util;
import com.ralsabex.core.ui.IconFactory;
import com.ralsabex.interfaces.IGarbageAllowable;
import com.ralsabex.interfaces.INotification;

import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.Labeled;
import javafx.scene.input.ContextMenuEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Modality;
import javafx.stage.Screen;
import javafx.stage.StageStyle;

import org.controlsfx.glyphfont.FontAwesome;

public abstract class ViewController extends BaseController implements Initializable, IGarbageAllowable {

    /**
     * Backed by a ConcurrentHashMap, so onDestroy can iterate while fragments add or remove
     * themselves without ConcurrentModificationException.
     */
    private final Set<FragmentController> fragments = Collections.newSetFromMap(new ConcurrentHashMap<FragmentController, Boolean>());
    /**
     * Set by the drag handler and cleared on primary release or mouse exit; while set, release
     * sends no click notification.
     */
    public boolean isDragDetect = false;
    /**
     * While true, drags do not move the window; a primary release resets it.
     */
    protected boolean isResizeDetect = false;
    private ContextMenu contextMenu = new ContextMenu();
    /**
     * Defaults to the name from Settings.getGedName unless getTitle is overridden.
     */
    private String title = Settings.getInstance().getGedName();

    /**
     * Default 402 by 300, returned by both the current and initial size getters.
     */
    private double WINDOW_WIDTH = 402;
    private double WINDOW_HEIGHT = 300;
    private String fxmlLayout;
    private String fxmlView;
    /**
     * Scene position of the last primary press, subtracted from screen coordinates while dragging.
     */
    private double xOffset = 0;
    private double yOffset = 0;
    private double initX = -1, initY = -1;
    private Labeled fullScreenButton;
    private boolean isGarbaged = false;


    protected ViewController(String fxmlLayout, String fxmlView) {

        // Example: "main.fxml" is stored as "layouts/main.fxml", and the view likewise gets
        // "views/".
        this.fxmlLayout = "layouts/" + fxmlLayout;
        this.fxmlView = "views/" + fxmlView;

    }

    @Override
    public void setGarbaged() {
        isGarbaged = true;
    }

    @Override
    public boolean isGarbaged() {
        return isGarbaged;
    }

    public Modality getModality() {
        return Modality.NONE;
    }

    public Set<FragmentController> getFragments() {
        return fragments;
    }

    public void addFragment(FragmentController fragmentController) {

        // The set already ignores duplicates; the check keeps add from being called for an
        // existing fragment.
        if (!fragments.contains(fragmentController)) {
            fragments.add(fragmentController);
        }
    }

    public boolean isAlwaysOnTop() {
        return false;
    }

    public boolean isFullScreenable() {
        return false;
    }

    public String getFxmlLayout() {
        return fxmlLayout;
    }

    public Double getHeight() {
        return WINDOW_HEIGHT;
    }

    public Double getInitialHeight() {
        return WINDOW_HEIGHT;
    }

    public boolean isResizable() {
        return false;
    }

    public StageStyle getStageStyle() {
        return StageStyle.DECORATED;
    }

    public String getTitle() {
        return this.title;
    }

    public Double getWidth() {
        return WINDOW_WIDTH;
    }

    public Double getInitialWidth() {
        return WINDOW_WIDTH;
    }

    @Override
    public void handleNotification(INotification note) {
        switch (note.getName()) {
            case ACTION_MENU_ITEM_UPDATED:
                contextMenuUpdate();
                break;
            case FULLSCREEN_APPLICATION_SWITCH:

                // Only undecorated stages with a fullscreen button and a container update the
                // icon.
                if (getStageStyle() != StageStyle.DECORATED && fullScreenButton != null && getContainer() != null) {

                    Screen screen = Util.getInstance().getCurrentScreen(getContainer());
                    // A stage exactly as wide as the current screen's visual bounds (e.g. 1920 of
                    // 1920) shows the compress icon; any other width shows expand.
                    fullScreenButton.setGraphic(
                            (Main.getStage().getWidth() == screen.getVisualBounds().getWidth()) ?
                                    IconFactory.geticon(FontAwesome.Glyph.COMPRESS, 18d, "#FFFFFF") :
                                    IconFactory.geticon(FontAwesome.Glyph.EXPAND, 18d, "#FFFFFF")

                    );


                }


                break;

        }

    }

    @Override
    public void initialize(URL fxmlFileLocation, ResourceBundle resources) {

    }

    public void initialize(Parent parent) {
        // onCreate runs before the container is assigned and before content loads.
        onCreate();
        container = parent;

        try {
            // Main.loader is a shared static field, replaced on every view load.
            Main.loader = new FXMLLoader(Main.getResource(fxmlView));
            setContent(Main.loader.load());
        } catch (Throwable e) {
            AppLogger.getInstance().logThrowable(this, e);
        }
    }

    protected void setBaseListNotificationInterests() {
        // Subclasses call this first, then add their own interests to the same list.
        listNotification.addAll(new HashSet<Notify>(
                Arrays.asList(
                        Notify.ACTION_MENU_ITEM_UPDATED,
                        Notify.VIEW_LOADED,
                        Notify.FULLSCREEN_APPLICATION_SWITCH
                )
        ));

    }

    private void contextMenuUpdate() {
        // contextMenu is null after onDestroy, so the update is skipped then.
        if (contextMenu != null) {
            contextMenu.getItems().setAll(ActionMenuItemsManager.getInstance().getMenuItemsFx());
        }
    }

    @Override
    public void onDestroy() {
        // Each fragment is logged by class name and destroyed before the set is cleared.
        for (FragmentController fragmentController : fragments) {
            AppLogger.getInstance().log(this, "onDestroy " + fragmentController.getClass().getSimpleName());
            fragmentController.onDestroy();
        }
        fragments.clear();
        // After this the context-menu listener would hit a null menu, so it must not fire after
        // destroy.
        contextMenu = null;
        super.onDestroy();
    }

    public void removeFragment(FragmentController fragmentController) {
        if (fragments.contains(fragmentController)) {
            fragments.remove(fragmentController);
        }
    }

    protected void setDraggable(Node node, Notification onclickNotification) {
        addMouseEventListener(
                node,
                MouseEvent.MOUSE_RELEASED,

                (mouseEvent) -> {

                    // Only the primary button counts. A click notification is sent only if no drag
                    // occurred since the press, then the drag flag resets for the next gesture.
                    if (mouseEvent.getButton().equals(MouseButton.PRIMARY)) {

                        isResizeDetect = false;
                        if (onclickNotification != null && !isDragDetect) {
                            Facade.getInstance().sendNotification(onclickNotification);
                        }

                        isDragDetect = false;
                    }


                }
        );

        // Leaving the node cancels drag detection, so a later release there counts as a click
        // again.
        addMouseEventListener(
                node,
                MouseEvent.MOUSE_EXITED,

                (mouseEvent) -> isDragDetect = false
        );


        addMouseEventListener(
                node,
                MouseEvent.MOUSE_PRESSED,

                (mouseEvent) -> {
                    if (mouseEvent.getButton().equals(MouseButton.PRIMARY)) {
                        // Captured on press so dragging keeps the pointer's grip point on the
                        // window.
                        xOffset = mouseEvent.getSceneX();
                        yOffset = mouseEvent.getSceneY();
                    }

                }
        );

        addMouseEventListener(
                node,
                MouseEvent.MOUSE_DRAGGED,

                (mouseEvent) -> {
                    if (!isResizeDetect) {
                        isDragDetect = true;
                        // New window origin = screen pointer minus press offset, e.g. pressed at
                        // scene (50,20) and dragged to screen (600,400) gives (550,380).
                        Facade.getInstance().sendNotification(new Notification(
                                        Notify.MOVE_APPLICATION,
                                        new Double[]{mouseEvent.getScreenX() - xOffset, mouseEvent.getScreenY() - yOffset}
                                )
                        );
                    }

                }
        );

    }

    //region HELPERS UI
    protected void setClosable(INotification note) {
        // The close label is optional; without it the method does nothing.
        Label viewClose = (Label) getChildByID("viewClose");
        if (viewClose != null) {
            viewClose.setGraphic(
                    IconFactory.geticon(
                            FontAwesome.Glyph.ARROW_CIRCLE_LEFT,
                            28.0,
                            Settings.getInstance().getString("PRIMARY_COLOR_PICTO", "#FFFFFF")
                    )
            );

            addMouseEventListener(
                    viewClose,
                    MouseEvent.MOUSE_CLICKED,
                    (event) -> {
                        // Sends the caller's notification as is, on each click.
                        Facade.getInstance().sendNotification(note);

                    }
            );

        }


    }

    protected void setContextMenu() {

        // Fills the items once before the menu is first shown; later changes come through
        // ACTION_MENU_ITEM_UPDATED.
        contextMenuUpdate();

        addContextEventListener(
                this.container,
                ContextMenuEvent.CONTEXT_MENU_REQUESTED,
                (event) -> {
                    // Shows the menu at the pointer, and consumes the event so it does not
                    // propagate further.
                    contextMenu.show(this.container, event.getScreenX(), event.getScreenY());
                    event.consume();
                }
        );

    }

    //endregion

}
