/*
 * Supplies tree cells for Folder items that keep each Folder model's selected flag in step with
 * the cell's selection and toggle the model's expanded flag on click. Each cell attaches its
 * listeners through the controller the first time it shows a real item. A per-cell flag stops
 * reuse of the cell from adding them again. A selection change then schedules a redraw on the FX
 * thread, and openCondition shows the open image while the model is selected.
 */
package com.ralsabex.controllers.components.treeView.cellFactories.cybble;

import com.ralsabex.controllers.abstracts.BaseController;
import com.ralsabex.controllers.components.treeView.cellFactories.common.AbstractFolderCellFactory;
import com.ralsabex.core.Facade;
import com.ralsabex.core.Notification;
import com.ralsabex.core.Notify;
import com.ralsabex.core.Observable;
import com.ralsabex.models.tree.common.Folder;

import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.StackPane;

public class FolderCellFactory extends AbstractFolderCellFactory
{
    private static final String folderImg = "graphics/cybble-folder.png";
    private static final String folderOpenImg = "graphics/cybble-folder-open.png";

    private BaseController controller;

    public FolderCellFactory(BaseController controller)
    {
        super();
        this.controller = controller;
    }

    protected String getFolderImg()
    {
        return folderImg;
    }

    protected String getFolderOpenImg()
    {
        return folderOpenImg;
    }

    @Override
    public TreeCell<Folder> call(TreeView<Folder> param)
    {
        // Every call builds a fresh cell, and all cells share the controller passed to the
        // factory.
        return new FolderCell();
    }

    private class FolderCell extends AbstractFolderCellFactory.FolderCell
    {
        private boolean initialized = false;

        private FolderCell()
        {
            super();
        }

        @Override
        protected void updateItem(Folder item, boolean empty)
        {
            // Listeners are registered once per cell, and only when it first holds a non-empty
            // item, so a cell created empty waits until it is filled.
            if (!initialized && !empty && item != null)
            {
                initialized = true;

                controller.addMouseEventListener(this, MouseEvent.MOUSE_CLICKED, event -> {

                    if (getTreeItem() != null)
                    {
                        Facade.getInstance().
                                sendNotification(new Notification(Notify.DOCUMENT_PREVIEW_STATE_SWITCH,null, Notify.TYPE.DOCUMENT_PREVIEW_HIDE));
                        // A click whose target is a StackPane still hides the preview but leaves
                        // the expanded flag unchanged.
                        if (!(event.getTarget() instanceof StackPane))
                            getTreeItem().getValue().setExpanded(!getTreeItem().getValue().isExpanded());
                    }
                });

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

                        // The redraw runs later on the FX thread and re-checks the item, because
                        // the cell may be emptied or reused before then.
                        Facade.getInstance().execute(() -> {
                            if (getTreeItem() != null && getTreeItem().getValue() != null)
                            {
                                updateItem(getTreeItem().getValue(), false);
                            }
                        }, Observable.THREAD_TYPE.FX_APPLICATION_THREAD);

                    }
                });
            }

            super.updateItem(item, empty);
        }

        @Override
        protected boolean openCondition()
        {
            // Selection of the model, not expansion of the TreeItem, decides when the open image
            // is used here.
            return getTreeItem() != null && getTreeItem().getValue().isSelected();
        }
    }
}
