/*
 * Turns a hidden pane into a drop target that shows the agent's note-paper image and uploads files
 * dropped on it. Drag listeners ask the shared DragEventStatusResolver singleton whether the drag
 * carries files, and accept only copies of files. Each dropped file goes to FileUploadBundle with
 * a route override. A FlashTransition runs while files hover and stops on drop, exit or finished
 * uploads. As a Facade observer the pane reloads its image on download and hides itself on
 * circular-menu notifications.
 */
package com.ralsabex.core.ui;

import com.ralsabex.controllers.abstracts.BaseController;
import com.ralsabex.core.DragEventStatusResolver;
import com.ralsabex.core.Facade;
import com.ralsabex.core.ImageViewCached;
import com.ralsabex.core.Notification;
import com.ralsabex.core.Notify;
import com.ralsabex.core.Observable;
import com.ralsabex.interfaces.IDragEventInterceptor;
import com.ralsabex.interfaces.IGarbageAllowable;
import com.ralsabex.interfaces.INotification;
import com.ralsabex.interfaces.IObserver;
import com.ralsabex.models.Agent;
import com.ralsabex.models.FileUploadBundle;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import javafx.scene.input.DragEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.Pane;

public class NotePaperDragZone extends Pane implements IDragEventInterceptor, IObserver, IGarbageAllowable {
    private final HashSet<Notify> listNotification = new HashSet<>();
    private final Agent agent;
    private final BaseController controller;
    private boolean isGarbaged = false;
    /**
     * Created only when the agent has a note-paper file, so it stays null otherwise and every use
     * checks for null.
     */
    private FlashTransition dragOverTransition;
    
    public NotePaperDragZone(BaseController controller, Agent agent) {
        // Installed before setVisible(false) so that change already clears the managed flag; a
        // hidden zone then takes no layout space, and showing it restores it.
        controller.addPropertyEventListener(visibleProperty(), change -> setManaged(visibleProperty().getValue()));
        setVisible(false);
        // agent and controller must be set before initialize(), which reads both.
        this.agent = agent;
        this.controller = controller;
        this.initialize();
        addEventListener();
        register();
    }

    @Override
    public void unregister() {
        // Stops a running flash before leaving the Facade, so no animation is left playing once
        // notifications stop.
        if (dragOverTransition != null)
            dragOverTransition.stop();
        Facade.getInstance().delObservateur(this);
    }

    private void addEventListener() {
        controller.addDragEventListener(this, DragEvent.DRAG_ENTERED, event -> {
            // The resolver is a shared singleton, so any status left from an earlier drag is
            // cleared before this drag is classified.
            DragEventStatusResolver.getInstance().resetStatus();
            switch (DragEventStatusResolver.getInstance().getStatus(event, this)) {
                // status 3: the dragged content is a list of files
                case DragEventStatusResolver.FILES:
                    Facade.getInstance().sendNotification(new Notification(Notify.FILE_DRAGGED_ON_NOTEPAPER));
                    // unhance() restarts the flash from the beginning and does nothing when no
                    // note paper is loaded.
                    this.unhance();
                    break;
                default:
                    // DO NOTHING
            }
            event.consume();
        });
        controller.addDragEventListener(this, DragEvent.DRAG_OVER, event -> {
            switch (DragEventStatusResolver.getInstance().getStatus(event, this)) {
                case DragEventStatusResolver.FILES:
                    // Accepting COPY only for file lists means JavaFX delivers DRAG_DROPPED here
                    // only for those; other content shows as not droppable.
                    event.acceptTransferModes(TransferMode.COPY);
                    break;
                default:
                    // DO NOTHING
            }
            event.consume();
        });
        controller.addDragEventListener(this, DragEvent.DRAG_DROPPED, event -> {
            switch (DragEventStatusResolver.getInstance().getStatus(event, this)) {
                case DragEventStatusResolver.FILES:
                    // Reads the object the resolver stored while classifying this event, which is
                    // expected to be a ListFiles when the status is FILES.
                    DragEventStatusResolver.ListFiles listFiles = (DragEventStatusResolver.ListFiles) DragEventStatusResolver
                            .getInstance().getDraggableObject();
                    // The drop is reported complete only when there is a list holding files; every
                    // other case reports failure to the drag source.
                    if (listFiles != null && listFiles.contentFiles()) {
                        processFile(listFiles);
                        event.setDropCompleted(true);
                    } else {
                        event.setDropCompleted(false);
                    }
                    break;
                default:
                    event.setDropCompleted(false);
            }
            // The flash stops whatever the outcome of the drop.
            this.deunhance();
            event.consume();
        });
        controller.addDragEventListener(this, DragEvent.DRAG_EXITED, event -> {
            // Unlike entry, which notifies only for files, exit clears the resolver and sends the
            // exit notification whatever the drag carried.
            DragEventStatusResolver.getInstance().resetStatus();
            Facade.getInstance().sendNotification(new Notification(Notify.FILE_DRAGGED_EXITED_ON_NOTEPAPER));
            this.deunhance();
            event.consume();
        });
        // Leaving with the mouse also stops the flash.
        controller.addMouseEventListener(this, MouseEvent.MOUSE_EXITED, event -> {
            this.deunhance();
            event.consume();
        });
    }

    /**
     * Each file gets its own upload bundle and its own options map, whose overridedRoute entry is
     * handed to copyToMainDir. FILE_DROPPED is sent once after the whole list, not once per file.
     */
    private void processFile(DragEventStatusResolver.ListFiles listFiles) {
        for (File file : listFiles.getFiles()) {
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("overridedRoute", "CYBBLE_POST_FILE_WITH_NOTEPAPER");
            FileUploadBundle fileUploadBundle = FileUploadBundle.createFileUploadBundle(file, agent);
            fileUploadBundle.copyToMainDir(hashMap);
        }
        Facade.getInstance().sendNotification(new Notification(Notify.FILE_DROPPED));
    }

    private void unhance() {
        if (this.dragOverTransition != null)
            this.dragOverTransition.playFromStart();
    }

    private void deunhance() {
        if (this.dragOverTransition != null)
            this.dragOverTransition.stop();
    }

    /**
     * Properties
     **/
    @Override
    public void setGarbaged() {
        // Set once and never cleared in this class.
        isGarbaged = true;
    }

    @Override
    public boolean isGarbaged() {
        return this.isGarbaged;
    }

    /**
     * Specific methods
     **/
    private void initialize() {
        // Without a note-paper file the pane keeps no children, style or transition. This runs
        // again on DOWNLOAD_NOTEPAPER_COMPLETE, and setAll then replaces the shown image instead
        // of adding a second one.
        if (agent.hasNotePaperFile()) {
            ImageViewCached imageViewCached = new ImageViewCached(agent.getNotePaperFile().toURI().toString());
            imageViewCached.setFitHeight(110);
            this.setStyle("-fx-border-color:#2c55a2;" +
                    "-fx-border-width: 2px;" +
                    "-fx-border-style: dashed;" +
                    "-fx-background-color:#FFFFFF");
            this.getChildren().setAll(imageViewCached);
            this.dragOverTransition = new FlashTransition(this, controller);
        }
    }

    @Override
    public void handleNotification(INotification note) {
        switch (note.getName()) {
            case DOWNLOAD_NOTEPAPER_COMPLETE:
                initialize();
                break;
            case CYBBLE_CIRCULAR_MENU_ON_DRAG_EXITED:
                setVisible(false);
                break;
            case CYBBLE_CIRCULAR_MENU_VISIBILITY_CHANGED:
                setVisible(false);
                break;
            case UPLOAD_FILES_PROCESSING:
                // The body carries the number of uploads still processing. At 0 or below the flash
                // is stopped, and the stop runs on the FX application thread through the Facade
                // because it touches the animation.
                int count = (int) note.getBody();
                if (count < 1)
                    Facade.getInstance().execute(this::deunhance, Observable.THREAD_TYPE.FX_APPLICATION_THREAD);
                break;
        }
    }

    @Override
    public void setListNotificationInterests() {
        // These four names are exactly the ones handleNotification acts on.
        listNotification.addAll(new HashSet<>(Arrays.asList(
                Notify.DOWNLOAD_NOTEPAPER_COMPLETE, Notify.CYBBLE_CIRCULAR_MENU_VISIBILITY_CHANGED,
                Notify.CYBBLE_CIRCULAR_MENU_ON_DRAG_EXITED, Notify.UPLOAD_FILES_PROCESSING)));
    }

    @Override
    public HashSet<Notify> getListNotificationInterests() {
        // Returns the live set, not a copy.
        return listNotification;
    }

    @Override
    public boolean isStatusEmpty() {
        return false;
    }
}
