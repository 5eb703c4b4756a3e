/*
 * Classifies the current JavaFX drag gesture as one of five integer codes and remembers the object
 * being dragged, in one process-wide instance. getStatus checks these sources in order: the
 * interceptor's empty state, a preview cell source, a folder cell source, files on the dragboard,
 * then a string on the dragboard. The first match is cached in status, so repeated drag-over
 * events return it without recomputing. Callers must call resetStatus between gestures, or the
 * next gesture gets the old code and object. getDraggableObject returns whatever the last
 * computation found.
 */
package com.ralsabex.core;

import com.ralsabex.controllers.components.treeView.cellFactories.common.AbstractFolderCellFactory;
import com.ralsabex.interfaces.IDragEventInterceptor;
import com.ralsabex.interfaces.IDraggable;
import com.ralsabex.models.tree.abstracts.DocumentFactory;
import com.ralsabex.models.tree.common.Document;
import com.ralsabex.models.tree.common.Folder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.input.DragEvent;

public class DragEventStatusResolver {

    /**
     * Result codes of getStatus, one per kind of content it recognises; IGNORE is also returned
     * when nothing matches or an error is caught.
     */
    public static final int IGNORE = 0;
    public static final int DOCUMENT = 1;
    public static final int FOLDER = 2;
    public static final int FILES = 3;
    public static final int STRING = 4;

    private static final DragEventStatusResolver INSTANCE = new DragEventStatusResolver();
    /**
     * Null means "not computed yet"; being an Integer lets null stay distinct from IGNORE (0).
     */
    private Integer status = null;
    /**
     * Object behind the last classification; it is null for IGNORE and STRING.
     */
    private IDraggable iDraggable;

    private DragEventStatusResolver() {

    }

    public static DragEventStatusResolver getInstance() {
        return INSTANCE;
    }

    /**
     * Clears both the cached code and the object so the next getStatus call classifies afresh.
     */
    public void resetStatus() {
        status = null;
        iDraggable = null;
    }

    public IDraggable getDraggableObject() {
        return iDraggable;
    }

    /**
     * Returns the cached code if there is one; otherwise it classifies the event and caches
     * DOCUMENT, FOLDER, FILES, STRING or the interceptor's IGNORE. The two other IGNORE exits
     * leave status null, so they are recomputed on the next call.
     */
    public int getStatus(final DragEvent event, final IDragEventInterceptor dragEventInterceptor) {
        if (status != null) {
            AppLogger.getInstance().log(this, "status != null return " + status);
            return status;
        }
        AppLogger.getInstance().log(this, "calcul status");

        try {
            // An empty interceptor wins over everything else, and this IGNORE is cached until
            // reset.
            if (dragEventInterceptor.isStatusEmpty()) {
                AppLogger.getInstance().log(this, "isStatusEmpty");
                iDraggable = null;
                status = IGNORE;
                return status;
            }

            if (event.getGestureSource() != null) {

                // Preview cells carry the document id as their node id. A non-numeric id is logged
                // and the later checks still run.
                if (event.getGestureSource() instanceof Node && ((Node) event.getGestureSource()).getStyleClass().contains("previewCell")) {
                    try {
                        final Document document = DocumentFactory.getDocumentById(Integer.parseInt(((Node) event.getGestureSource()).getId()));
                        if (document != null) {
                            AppLogger.getInstance().log(this, "document");
                            iDraggable = document;
                            status = DOCUMENT;
                            return status;
                        }
                    } catch (NumberFormatException e) {
                        AppLogger.getInstance().logException(this, e);
                    }
                }

                // The folder is looked up by the id string on the dragboard, through the factory
                // of the cell's current item. A non-numeric string throws and ends in the outer
                // catch as IGNORE.
                if (event.getGestureSource() instanceof AbstractFolderCellFactory.FolderCell && event.getGestureSource() instanceof AbstractFolderCellFactory.FolderCell && ((AbstractFolderCellFactory.FolderCell) event.getGestureSource()).getItem() != null) {
                    // the dragged folder is the one put on the dragboard: the source cell may show another one since (recycled on scroll)
                    final Folder folder = ((Folder) ((AbstractFolderCellFactory.FolderCell) event.getGestureSource()).getItem()).getFolderFactory().getFolderById(Integer.valueOf(event.getDragboard().getString()));
                    if (folder != null) {
                        AppLogger.getInstance().log(this, "folder");
                        iDraggable = folder;
                        status = FOLDER;
                        return status;
                    }
                }
            }

            if (event.getDragboard().hasFiles()) {
                final List<File> _files = event.getDragboard().getFiles();

                File firstFile = null;
                try {
                    AppLogger.getInstance().log(this, " event.getDragboard().getFiles().size " + event.getDragboard().getFiles().size());
                    // get(0) on an empty list throws; the error is swallowed so firstFile stays
                    // null.
                    firstFile = _files.get(0);
                } catch (Throwable e) {
                }
                // This IGNORE is not cached, so the next event retries the classification.
                if (firstFile == null) {
                    iDraggable = null;
                    return IGNORE;
                }
                // If the first file maps to a known document, the whole drag counts as that one
                // document and the remaining files are not looked at.
                final Document document = DocumentFactory.getDocumentByFile(firstFile);
                if (document != null) {
                    AppLogger.getInstance().log(this, "document");
                    iDraggable = document;
                    status = DOCUMENT;
                    return status;
                }

                final List<File> files = new ArrayList<>();
                for (File file : _files) {

                    // Example: a missing /a/b/c/x.msg is retried as /a/x.msg. A file found in
                    // neither place is skipped, so the list can end up empty.
                    if (!file.exists()) {
                        // retry with the same name two levels up
                        file = new File(file.getParentFile().getParentFile(), file.getName());

                        if (!file.exists()) {
                            AppLogger.getInstance().log(this, "!file.exists() " + file.getAbsolutePath() + " parent " + file.getParentFile().getParentFile().getAbsolutePath());
                            continue;
                        }
                    }

                    files.add(file);

                    // With EXPLODE_MSG on (the default), each file's extracted attachments are
                    // added right after the file itself.
                    if (Settings.getInstance().getBoolean("EXPLODE_MSG", true)) {
                        files.addAll(Util.getInstance().getMsgAttachement(file));
                    }

                }
                // FILES is cached even when no file survived; callers can use
                // ListFiles.contentFiles to detect that case.
                iDraggable = new ListFiles().setFiles(files);
                AppLogger.getInstance().log(this, "files");
                status = FILES;
                return FILES;
            }
            // Plain text is recognised, but no object is kept for it.
            if (event.getDragboard().hasString()) {

                AppLogger.getInstance().log(this, "string");
                iDraggable = null;
                status = STRING;
                return STRING;
            }

            AppLogger.getInstance().log(this, "IGNORE 1");
            iDraggable = null;
            return IGNORE;

        } catch (Throwable e) { // sécurité d'erreur

            // Any error clears the cache, so the next event classifies again rather than staying
            // at IGNORE.
            AppLogger.getInstance().logThrowable(this, e);
            AppLogger.getInstance().log(this, "IGNORE 2");
            iDraggable = null;
            status = null;
            return IGNORE;

        }
    }

    /**
     * The inner class is non-static and setFiles is private, so only the resolver fills it.
     */
    public class ListFiles implements IDraggable {

        private List<File> files;

        public List<File> getFiles() {
            return files;
        }

        private ListFiles setFiles(final List<File> files) {
            this.files = files;
            return this;
        }

        public boolean contentFiles() {
            // True only when at least one existing file (or attachment) was collected.
            return files != null && files.size() > 0;
        }

    }
}
