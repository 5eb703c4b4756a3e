/*
 * Supplies tree cells for Folder items that act as drag-and-drop targets and sources, on top of
 * the shared folder cell behaviour. The constructor of each cell registers click, drag and
 * drag-detect handlers through the controller. The first time the cell shows a real item, it adds
 * a second click handler and a selection listener. Drag handlers ask the shared
 * DragEventStatusResolver to classify the gesture, then change the graphic and CSS state, accept a
 * transfer mode, or on drop move a document or folder or upload external files into this folder.
 * After an upload, the Folder's animated flag, which updateItem reads on every redraw, makes the
 * cell blink its icon with a fade transition.
 */
package com.ralsabex.controllers.components.treeView.cellFactories.ged;

import com.ralsabex.controllers.abstracts.BaseController;
import com.ralsabex.controllers.components.treeView.cellFactories.common.AbstractFolderCellFactory;
import com.ralsabex.core.AppLogger;
import com.ralsabex.core.DragEventStatusResolver;
import com.ralsabex.core.Facade;
import com.ralsabex.core.ImageViewCached;
import com.ralsabex.core.Notification;
import com.ralsabex.core.Notify;
import com.ralsabex.core.Observable;
import com.ralsabex.interfaces.IDragEventInterceptor;
import com.ralsabex.models.DocumentAssociation;
import com.ralsabex.models.FileUploadBundle;
import com.ralsabex.models.tree.common.Document;
import com.ralsabex.models.tree.common.Folder;

import java.io.File;
import java.util.HashMap;

import javafx.animation.Animation;
import javafx.animation.FadeTransition;
import javafx.css.PseudoClass;
import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeView;
import javafx.scene.image.ImageView;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.StackPane;
import javafx.util.Duration;

public class FolderCellFactory extends AbstractFolderCellFactory
{

    /**
     * Image paths for a drag of external files, a drag of a document or folder, and the upload
     * animation; each cell wraps them in its own cached image views.
     */
    private String folderDragImg = "graphics/folder-drag.png";
    private String folderMoveInImg = "graphics/folder-movein.png";
    private String folderAnimated = "graphics/icon.png";

    private BaseController controller;

    public FolderCellFactory(BaseController controller)
    {
        super();
        this.controller = controller;
    }

    protected String getFolderImg()
    {
        return "graphics/folder.png";
    }

    protected String getFolderOpenImg()
    {
        return "graphics/folder-open.png";
    }


    @Override
    public TreeCell<Folder> call(TreeView<Folder> param)
    {
        return new FolderCell();
    }

    private class FolderCell extends AbstractFolderCellFactory.FolderCell implements IDragEventInterceptor
    {
        /**
         * Turned on while a droppable drag hovers the cell so stylesheets can highlight it, and
         * turned off on drag exit.
         */
        private PseudoClass dragOverCssClass = PseudoClass.getPseudoClass("dragOver");
        private ImageView folderDragView = new ImageViewCached(folderDragImg);
        private ImageView folderMoveInView = new ImageViewCached(folderMoveInImg);
        private ImageView folderAnimatedView = new ImageViewCached(folderAnimated);
        /**
         * Gives updateItem a status to query before any animation has run; startAnimation replaces
         * it with a configured transition.
         */
        private FadeTransition fadeTransition = new FadeTransition();
        private boolean initialized = false;

        private FolderCell()
        {
            super();

            controller.addMouseEventListener(this, MouseEvent.MOUSE_CLICKED, event -> {
                if (getTreeItem() != null)
                {
                    // Clicking a fake folder also opens the documents split pane, and every click
                    // on a cell with an item hides the preview.
                    if ( getTreeItem().getValue() != null && getTreeItem().getValue().isFakeFolder())
                    {
                        Facade.getInstance().sendNotification(new Notification(Notify.SPLITPANE_DOCUMENTS_OPEN));
                    }

                    Facade.getInstance()
                            .sendNotification(new Notification(Notify.DOCUMENT_PREVIEW_STATE_SWITCH, null, Notify.TYPE.DOCUMENT_PREVIEW_HIDE));
                }
            });

            // Drag status: 0 = nothing droppable, 1 = one document, 2 = one folder, 3 = external files
            controller.addDragEventListener(this, DragEvent.DRAG_ENTERED, event -> {
                // The status is reset before classifying so a value left from an earlier gesture
                // is not reused; an ignored drag leaves the graphic and pseudo-class as they were.
                DragEventStatusResolver.getInstance().resetStatus();
                switch (DragEventStatusResolver.getInstance().getStatus(event, this)) {

                    case DragEventStatusResolver.DOCUMENT:
                    case DragEventStatusResolver.FOLDER: {
                        pseudoClassStateChanged(dragOverCssClass, true);
                        setGraphic(folderMoveInView);
                        break;
                    }
                    case DragEventStatusResolver.FILES:{
                        pseudoClassStateChanged(dragOverCssClass, true);
                        setGraphic(folderDragView);
                        break;
                    }

                }
                event.consume();
            });

            controller.addDragEventListener(this, DragEvent.DRAG_OVER, event -> {
                switch (DragEventStatusResolver.getInstance().getStatus(event, this)) {

                    case DragEventStatusResolver.IGNORE: {
                        // Even an ignored drag accepts COPY while hovering; the drop handler then
                        // reports it with setDropCompleted(false).
                        event.acceptTransferModes(TransferMode.COPY);
                        break;
                    }
                    case DragEventStatusResolver.DOCUMENT: {
                        event.acceptTransferModes(TransferMode.MOVE);
                        break;
                    }
                    case DragEventStatusResolver.FOLDER: {
                        event.acceptTransferModes(TransferMode.MOVE);
                        break;
                    }
                    case DragEventStatusResolver.FILES: {
                        event.acceptTransferModes(TransferMode.COPY);
                        break;
                    }

                }
                event.consume();
            });

            controller.addDragEventListener(this, DragEvent.DRAG_DROPPED, event -> {
                // The cast relies on the cell's TreeItem being a Folder itself, and that folder is
                // the destination in every branch below.
                Folder folder = (Folder) getTreeItem();
                switch (DragEventStatusResolver.getInstance().getStatus(event, this)) {

                    case DragEventStatusResolver.IGNORE: {
                        event.setDropCompleted(false);
                        break;
                    }
                    case DragEventStatusResolver.DOCUMENT: {
                        // The dragged object comes from the resolver after classification; a null
                        // object means nothing to move, so the drop is reported as not completed.
                        Document document = (Document) DragEventStatusResolver.getInstance().getDraggableObject();
                        if(document != null) {
                            document.moveTo(folder);
                            event.setDropCompleted(true);
                        }
                        else {
                            event.setDropCompleted(false);
                        }

                        break;
                    }
                    case DragEventStatusResolver.FOLDER: {
                        Folder folderToMove = (Folder) DragEventStatusResolver.getInstance().getDraggableObject();
                        if(folderToMove != null) {
                            // The move is requested through the dragged folder's own factory, with
                            // this cell's folder as the destination.
                            folderToMove.getFolderFactory().moveFolderRequest(folderToMove, folder);
                            event.setDropCompleted(true);
                        }
                        else
                            event.setDropCompleted(false);
                        break;
                    }
                    case DragEventStatusResolver.FILES: {
                        DragEventStatusResolver.ListFiles listFiles = (DragEventStatusResolver.ListFiles) DragEventStatusResolver.getInstance().getDraggableObject();
                        if (listFiles != null && listFiles.contentFiles()) {
                            HashMap<String,Object> params = new HashMap<>();
                            // Every upload below shares this one map, so a key added for one file
                            // is also passed to the files after it.
                            params.put("folderId",folder.getId());

                            int totalFiles = listFiles.getFiles().size();
                            FileUploadBundle master;
                            // Files are uploaded one by one, with no association, unless the
                            // target's factory is a linkage and at least two files were dropped.
                            // For example, two files into a non-linkage folder give two separate
                            // uploads, and a single file into a linkage folder also takes this
                            // branch.
                            if((getTreeItem() != null &&((Folder)getTreeItem()).getFolderFactory().isLinkage() == false) || totalFiles < 2)
                            {
                                for (File file : listFiles.getFiles())
                                {
                                    FileUploadBundle fileUploadBundle = FileUploadBundle.createFileUploadBundle(file, folder.getAgent());
                                    fileUploadBundle.copyToMainDir(params);
                                }
                            }
                            else
                            {
                                // In the linkage branch, the first file becomes the master and its
                                // MD5 is stored under "association" before the master is copied.
                                // Each later file is copied with that key and then added to the
                                // master's association. With three files, file one creates the
                                // association and files two and three join it.
                                int i =0;
                                master = null;
                                for (File file : listFiles.getFiles())
                                {
                                    if(i==0)
                                    {
                                        master = FileUploadBundle.createFileUploadBundle(file,folder.getAgent());
                                        params.put("association",master.getMd5());
                                        master.copyToMainDir(params);
                                        DocumentAssociation.getInstance().createFileAssociation(master);
                                    }
                                    else
                                    {
                                        FileUploadBundle fileUploadBundle = FileUploadBundle.createFileUploadBundle(file,folder.getAgent());
                                        fileUploadBundle.copyToMainDir(params);
                                        DocumentAssociation.getInstance().addFiles(master,fileUploadBundle);
                                    }
                                    i++;
                                }
                            }

                            // Blinks this folder's icon on the FX thread to signal the upload.
                            Facade.getInstance().execute(this::animate, Observable.THREAD_TYPE.FX_APPLICATION_THREAD);

                        }
                        // In the file case the drop is reported as completed even when the list
                        // was null or held no files.
                        event.setDropCompleted(true);
                        break;
                    }

                }
                event.consume();
            });

            controller.addDragEventListener(this, DragEvent.DRAG_EXITED, event -> {
                // Leaving the cell clears the resolver status and the highlight, then redraws
                // through updateItem to remove the drag image set on entry.
                DragEventStatusResolver.getInstance().resetStatus();
                pseudoClassStateChanged(dragOverCssClass,false);
                if(getTreeItem() != null)
                    updateItem((Folder)getTreeItem(), false);
                event.consume();
            });

            controller.addMouseEventListener(this, MouseEvent.DRAG_DETECTED, event -> {
                Folder folder = (Folder) getTreeItem();

                if (folder != null)
                {
                    // Dragging starts only from a cell with an item; the payload is the folder id
                    // as a string, shown with the inherited folderView image.
                    Dragboard db = startDragAndDrop(TransferMode.ANY);
                    db.setDragView(folderView.getImage());

                    ClipboardContent content = new ClipboardContent();
                    content.putString(String.valueOf(folder.getId()));
                    db.setContent(content);
                }
                event.consume();
            });
        }

        @Override
        protected boolean openCondition()
        {
            // The open image follows TreeItem expansion, and only for folders that have children.
            return getTreeItem() != null && !getTreeItem().isLeaf() && getTreeItem().isExpanded();
        }

        @Override
        public boolean isStatusEmpty()
        {
            // Returns true for a cell without an item or holding a fake folder; the resolver
            // receives this cell as the interceptor in getStatus.
            return getTreeItem() == null || (getTreeItem() instanceof Folder && ((Folder)getTreeItem()).isFakeFolder());
        }

        private void animate()
        {
            ((Folder)getTreeItem()).setAnimated(true);
            updateItem((Folder)getTreeItem(), false);
            startAnimation();
        }

        private void startAnimation()
        {
            try
            {
                // A new transition fades whatever graphic the cell holds at this moment. With 12
                // cycles of 500 ms and auto-reverse it runs 6 seconds, going from 1.0 to 0.0 and
                // back six times and ending fully opaque.
                fadeTransition = new FadeTransition
                        (Duration.millis(500), this.getGraphic());
                fadeTransition.setFromValue(1.0);
                fadeTransition.setToValue(0.0);
                fadeTransition.setCycleCount(12);
                fadeTransition.setAutoReverse(true);

                // Each new transition gets its own status listener. On STOPPED it restores
                // opacity, clears the animated flag and redraws with the normal icon; any other
                // status change toggles the enhanced style class.
                controller.addPropertyEventListener(fadeTransition.statusProperty(), evt -> {
                    Animation.Status status = (Animation.Status) evt.getNewValue();

                    if (status == Animation.Status.STOPPED)
                    {
                        this.setOpacity(1);
                        ((Folder)getTreeItem()).setAnimated(false);
                        updateItem((Folder)getTreeItem(), false);
                    } else
                    {
                        if (!this.getStyleClass().contains("enhanced"))
                            this.getStyleClass().add("enhanced");
                        else
                            this.getStyleClass().remove("enhanced");
                    }
                });

                fadeTransition.play();
            } catch (Throwable t)
            {
                // Any failure while building or starting the transition is logged and not
                // rethrown.
                AppLogger.getInstance().logThrowable(this, t);
            }
        }

        @Override
        protected void updateItem(Folder item, boolean empty)
        {
            super.updateItem(item, empty);
            // Every redraw resets the shared resolver status, so classification starts over on the
            // next drag event.
            DragEventStatusResolver.getInstance().resetStatus();

            if (!initialized && !empty && item != null)
            {
                initialized = true;

                // This handler is added on top of the constructor's click handler, so a click runs
                // both. This one hides the preview and toggles the model's expanded flag unless
                // the target is a StackPane.
                controller.addMouseEventListener(this, MouseEvent.MOUSE_CLICKED, event -> {

                    if (getTreeItem() != null)
                    {
                        Facade.getInstance().
                                sendNotification(new Notification(Notify.DOCUMENT_PREVIEW_STATE_SWITCH,null, Notify.TYPE.DOCUMENT_PREVIEW_HIDE));
                        if (!(event.getTarget() instanceof StackPane))
                            getTreeItem().getValue().setExpanded(!getTreeItem().getValue().isExpanded());
                    }
                });

                // Copies the cell's selection into the Folder model, then redraws on the FX thread
                // after re-checking the item, because the cell may have been reused in between.
                controller.addPropertyEventListener(selectedProperty(), event -> {
                    boolean isSet = (boolean) event.getNewValue();
                    if (getTreeItem() != null && getTreeItem().getValue() != null)
                    {
                        if (isSet)
                        {
                            getTreeItem().getValue().setSelected(true);
                        } else
                        {
                            getTreeItem().getValue().setSelected(false);
                        }

                        Facade.getInstance().execute(() -> {
                            if (getTreeItem() != null && getTreeItem().getValue() != null)
                            {
                                updateItem(getTreeItem().getValue(), false);
                            }
                        }, Observable.THREAD_TYPE.FX_APPLICATION_THREAD);

                    }
                });
            }

            // While the model is flagged as animated, each redraw shows the animated icon and
            // flips the enhanced style class.
            if (!empty && item != null && getTreeItem() != null && item.isAnimated())
            {
                // A transition starts only if none is running. The redraw scheduled on the FX
                // thread with argument 1 then finds it running, so it only swaps the icon and
                // toggles the class.
                if (!fadeTransition.statusProperty().get().equals(Animation.Status.RUNNING))
                {
                    startAnimation();
                    Facade.getInstance().scheduleOnFXThread(() -> updateItem((Folder)getTreeItem(), false),1);
                }

                setGraphic(folderAnimatedView);
                if (!this.getStyleClass().contains("enhanced"))
                    this.getStyleClass().add("enhanced");
                else
                    this.getStyleClass().remove("enhanced");
            }
        }

    }
}
