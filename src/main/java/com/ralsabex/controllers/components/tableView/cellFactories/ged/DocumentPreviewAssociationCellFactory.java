/*
 * Renders a table column's cells as document thumbnails that work as a drag source and as drop
 * targets, and shows a hover bar of actions for each document. The factory hands the table a fresh
 * inner cell per call, and every cell holds a reference to the shared DocumentsController. On each
 * updateItem the cell reads the Document from its table row, rebuilds its whole node tree and
 * registers its handlers through the controller. Drops are sorted by the singleton
 * DragEventStatusResolver: it is reset when a drag enters or leaves the cell and queried when
 * something is dropped on one of two overlay badges. Dropping on the link badge associates
 * documents or files with this document, and dropping on the history badge replaces this
 * document's regular file with a new version.
 */
package com.ralsabex.controllers.components.tableView.cellFactories.ged;

import com.ralsabex.controllers.components.ui.EtoolProgressBar;
import com.ralsabex.controllers.fragments.abstracts.DocumentsController;
import com.ralsabex.core.AppLogger;
import com.ralsabex.core.DragEventStatusResolver;
import com.ralsabex.core.Facade;
import com.ralsabex.core.I18n;
import com.ralsabex.core.ImageViewCached;
import com.ralsabex.core.Notification;
import com.ralsabex.core.Notify;
import com.ralsabex.core.Observable;
import com.ralsabex.core.Util;
import com.ralsabex.core.ui.IconFactory;
import com.ralsabex.core.uinotification.UINotification;
import com.ralsabex.core.uinotification.UINotificationLevel;
import com.ralsabex.interfaces.IDragEventInterceptor;
import com.ralsabex.interfaces.IFilterable;
import com.ralsabex.interfaces.IGarbageAllowable;
import com.ralsabex.models.DocumentAssociation;
import com.ralsabex.models.FileUploadBundle;
import com.ralsabex.models.tree.common.Document;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javafx.event.ActionEvent;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.image.ImageView;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.util.Callback;

import org.apache.commons.io.FilenameUtils;
import org.controlsfx.glyphfont.FontAwesome;
import org.controlsfx.glyphfont.Glyph;

/**
 * Builds the cells of a column typed with IFilterable rows and Integer values, though each cell
 * reads its data from the row's Document rather than from the Integer item.
 */
public class DocumentPreviewAssociationCellFactory implements Callback<TableColumn<IFilterable, Integer>, TableCell<IFilterable, Integer>>, IGarbageAllowable {

    /**
     * Every cell registers its event handlers through this controller and sends the preview
     * notification to it.
     */
    private DocumentsController documentsController;
    /**
     * Only setGarbaged changes this flag, and nothing in this class reads it beyond isGarbaged.
     */
    private boolean isGarbaged = false;

    public DocumentPreviewAssociationCellFactory(DocumentsController documentsController) {
        this.documentsController = documentsController;
    }

    @Override
    public void setGarbaged() {
        this.isGarbaged = true;
    }

    @Override
    public boolean isGarbaged() {
        return this.isGarbaged;
    }

    @Override
    public TableCell<IFilterable, Integer> call(TableColumn<IFilterable, Integer> param) {
        // Each call returns a new, unshared cell, so the document and pane fields below belong to
        // one cell only and are not shared across rows.
        return new PreviewCellAssociation();
    }


    /**
     * Takes part in drag handling by passing itself to DragEventStatusResolver.getStatus as the
     * interceptor. It also implements the garbage flag, separately from the factory's own flag.
     */
    private class PreviewCellAssociation extends TableCell<IFilterable, Integer> implements IDragEventInterceptor, IGarbageAllowable {

        /**
         * This flag is the cell's own and is independent of the factory's flag of the same name.
         */
        private boolean isGarbaged = false;

        @Override
        public void setGarbaged() {
            this.isGarbaged = true;
        }

        @Override
        public boolean isGarbaged() {
            return this.isGarbaged;
        }

        /**
         * The constructor creates this placeholder, and updateItem replaces it with a new, styled
         * VBox, so handlers always reach the current pane through the field.
         */
        private VBox versionPane = new VBox();
        /**
         * Holds the round link badge that receives association drops. updateItem replaces it on
         * every update, as it does versionPane.
         */
        private VBox imageLinkPane = new VBox();
        /**
         * Set from the table row on each non-empty update. The lambdas registered below read this
         * field when they run, so they act on the document the cell currently shows.
         */
        private Document document;
        /**
         * Holds the offset second thumbnail, which exists only when the regular file is cached. It
         * stays null until then, and the drag handlers check for null before they scale it.
         */
        private ImageView imageviewDrag = null;

        @Override
        protected void updateItem(Integer item, boolean empty) {
            super.updateItem(item, empty);
            // Reused cells must drop their old graphic when they become empty or have no row item.
            // Without this they would still show another document's thumbnail and keep its
            // handlers.
            if (empty || item == null || getTableRow() == null || getTableRow().getItem() == null) {
                setText(null);
                setGraphic(null);
                return;
            }

            // The cast assumes every row item in this table is a Document. Any other IFilterable
            // row would throw a ClassCastException here.
            this.document = (Document) this.getTableRow().getItem();
            VBox vBox = new VBox(0);
            // Shows the small thumbnail. The DRAG_DETECTED handler reuses it as the drag image,
            // and the drag handlers shrink and restore it.
            ImageView imageview = new ImageViewCached(document.getThumbSmallResource());

            Glyph download = IconFactory.geticon(FontAwesome.Glyph.DOWNLOAD, 18.0, "#74A697");
            Glyph preview = IconFactory.geticon(FontAwesome.Glyph.SEARCH_PLUS, 18.0, "#74A697");
            Glyph drag = IconFactory.geticon(FontAwesome.Glyph.SHARE, 18.0, "#74A697");

            // When no regular file is cached, the export glyph is dimmed to half opacity and given
            // a tooltip asking the user to enable export.
            if (!this.document.hasCacheFile(Document.REGULAR_FILE)) {
                drag.setTooltip(Util.getInstance().tooltip(I18n.getInstance().getString("Activer l'exportation")));
                drag.setOpacity(0.5);
                drag.getStyleClass().add("hover");
            }

            // Pressing the export glyph downloads the regular file only if it is not cached yet.
            // Once it is cached, the press does nothing.
            documentsController.addMouseEventListener(drag, MouseEvent.MOUSE_PRESSED, (event)->{
                if(!this.document.hasCacheFile(Document.REGULAR_FILE)) {
                    this.document.downloadFile(Document.REGULAR_FILE, "ASYNC");
                }
            });

            StackPane contenImg = new StackPane();
            contenImg.setId(String.valueOf(document.getId()));
            // While the document is processing, the thumbnail and badges are not built. The stack
            // shows only the shared progress bar at 0.2 opacity.
            if(!document.isProcessing()) {
                contenImg.setAlignment(Pos.CENTER);
                // The extra previewCellImg class is added only when a small thumbnail is cached,
                // so an empty preview keeps just the base previewCell style.
                if(!document.hasThumbSmallCache()){
                    contenImg.getStyleClass().setAll("previewCell");
                }else {
                    contenImg.getStyleClass().setAll("previewCellImg", "previewCell");
                }
                contenImg.getChildren().add(imageview);
                // With the regular file cached, a copy of the thumbnail is stacked over the
                // original at a 3-pixel offset, and the original is dimmed to 0.7. Pressing the
                // copy asks for the drag-and-drop overlay, passing the document and the screen
                // point of the copy's (1, 1) corner.
                if(this.document.hasCacheFile(Document.REGULAR_FILE)) {
                    imageview.setOpacity(0.7);
                    StackPane contenImgDrag = new StackPane();
                    imageviewDrag = new ImageViewCached(document.getThumbSmallResource());

                    contenImgDrag.setTranslateX(3);
                    contenImgDrag.setTranslateY(3);
                    contenImgDrag.setAlignment(Pos.CENTER);
                    contenImgDrag.getStyleClass().setAll("previewCellImgDragEnable");
                    contenImgDrag.getChildren().setAll(imageviewDrag);
                    contenImg.getChildren().add(contenImgDrag);

                    documentsController.addMouseEventListener(contenImgDrag, MouseEvent.MOUSE_PRESSED, (event) -> {
                        Facade.getInstance().sendNotification(
                                new Notification(Notify.DISPLAY_DRAG_AND_DROP_OVERLAY, new Object[]{document, Util.getInstance().getScreenCoordinate(contenImgDrag, 1, 1)})
                        );
                        // Consuming the press stops it from bubbling past this overlay to its
                        // ancestor nodes.
                        event.consume();
                    });
                }

                // The pencil badge appears only when the agent has the auto-update module and the
                // document is not its last version. Its menu either pushes the local version
                // online through saveLastVersion or discards it through restaureLastVersion.
                if(document.getAgent().hasModuleAutoUpdateDocument() && !document.isLastVersion()) {
                    Glyph modified = IconFactory.geticon(FontAwesome.Glyph.PENCIL, 36.0, "#87AEA1");
                    modified.setTooltip(Util.getInstance().tooltip(I18n.getInstance().getString("Document modifié")));
                    documentsController.addMouseEventListener(modified, MouseEvent.MOUSE_PRESSED, (event) -> {
                        ContextMenu contextMenu = new ContextMenu();
                        MenuItem overrideWithSameName = new MenuItem(I18n.getInstance().getString("Mettre à jour la version en ligne"));
                        documentsController.addActionEventListener(overrideWithSameName, ActionEvent.ACTION, (event1) -> document.saveLastVersion());

                        MenuItem revert = new MenuItem(I18n.getInstance().getString("Supprimer ma version"));
                        documentsController.addActionEventListener(revert, ActionEvent.ACTION, (event1) -> document.restaureLastVersion());

                        contextMenu.getItems().add(overrideWithSameName);
                        contextMenu.getItems().add(revert);
                        // The menu is anchored to the cell's current graphic, which is the vBox
                        // set at the end of updateItem, and opens at the screen position of the
                        // press.
                        contextMenu.show(getGraphic(), event.getScreenX(), event.getScreenY());
                    });

                    contenImg.getChildren().add(modified);
                }
                // Resets opacity to 1 because a reused cell may still carry the 0.2 set by an
                // earlier processing state.
                contenImg.setOpacity(1);
            }else{
                contenImg.setOpacity(0.2);
                contenImg.getChildren().setAll(EtoolProgressBar.getInstance().getProgressBar());
            }

            // Dragging starts on vBox but the gesture is owned by contenImg. The dragboard carries
            // only a text hint telling the user to use the export button, not the file itself.
            documentsController.addMouseEventListener(vBox, MouseEvent.DRAG_DETECTED, e -> {
                Dragboard db = contenImg.startDragAndDrop(TransferMode.ANY);
                AppLogger.getInstance().log(this, "document.hasThumbSmallCache() "+document.hasThumbSmallCache());
                // A failure while setting the drag image is logged and ignored, so the drag still
                // starts and its content is still set below.
                try{
                    if (document.hasThumbSmallCache()) {
                        db.setDragView(imageview.getImage());
                    }
                }catch (Throwable r){
                    AppLogger.getInstance().logThrowable(this, r);
                }
                ClipboardContent content = new ClipboardContent();
                content.putString(I18n.getInstance().getString("Pour utiliser ce document sur votre ordinateur, utilisez le bouton Exporter"));
                db.setContent(content);
                e.consume();
            });

            // Rebuilt on every update and not added to contenImg until a drag enters or passes
            // over the cell. The translation of (-15, -25) moves it up and left of centre,
            // opposite the version badge.
            this.imageLinkPane = new VBox();
            this.imageLinkPane.setAlignment(Pos.CENTER);
            this.imageLinkPane.setFillWidth(false);
            this.imageLinkPane.setTranslateX(-15);
            this.imageLinkPane.setTranslateY(-25);
            this.imageLinkPane.getStyleClass().add("roundWidgetDocument");
            this.imageLinkPane.setStyle("-fx-background-color: #87AEA1;");
            this.imageLinkPane.getChildren().setAll(IconFactory.geticon(FontAwesome.Glyph.LINK, 29.0, "#FFFFFF"));

            // The version badge is translated by (18, 30), down and right, so the two badges do
            // not overlap over the shrunken thumbnail.
            this.versionPane = new VBox();
            this.versionPane.setAlignment(Pos.CENTER);
            this.versionPane.setFillWidth(false);
            this.versionPane.setTranslateX(18);
            this.versionPane.setTranslateY(30);
            this.versionPane.getStyleClass().add("roundWidgetDocument");
            this.versionPane.setStyle("-fx-background-color: #87AEA1;");
            this.versionPane.getChildren().setAll(IconFactory.geticon(FontAwesome.Glyph.HISTORY, 30.0, "#FFFFFF"));

            //handle on mouse enter event
            documentsController.addMouseEventListener(
                    imageLinkPane,
                    MouseEvent.MOUSE_ENTERED,
                    (event) -> {
                        // Entering the link badge highlights it and clears the highlight from the
                        // version badge, so at most one badge is highlighted at a time.
                        if (!this.imageLinkPane.getStyleClass().contains("unhanced")) {
                            this.imageLinkPane.getStyleClass().add("unhanced");
                        }
                        this.versionPane.getStyleClass().remove("unhanced");
                        event.consume();
                    }
            );

            //handle on mouse exited event
            documentsController.addMouseEventListener(
                    imageLinkPane,
                    MouseEvent.MOUSE_EXITED,
                    (event) -> Facade.getInstance().execute(
                            () -> this.imageLinkPane.getStyleClass().remove("unhanced"),
                            Observable.THREAD_TYPE.FX_APPLICATION_THREAD
                    )
            );


            // A drag entering the link badge gives it the same highlight as a mouse hover, so the
            // user can tell which badge will receive the drop.
            documentsController.addDragEventListener(
                    imageLinkPane,
                    DragEvent.DRAG_ENTERED,
                    (event) -> {
                        if (!this.imageLinkPane.getStyleClass().contains("unhanced")) {
                            this.imageLinkPane.getStyleClass().add("unhanced");
                        }
                        this.versionPane.getStyleClass().remove("unhanced");
                        event.consume();
                    }
            );


            // Drag exit clears the highlight on the FX application thread, in the same way as the
            // mouse-exit handler above.
            documentsController.addDragEventListener(
                    imageLinkPane,
                    DragEvent.DRAG_EXITED,
                    (event) -> Facade.getInstance().execute(
                            () -> this.imageLinkPane.getStyleClass().remove("unhanced"),
                            Observable.THREAD_TYPE.FX_APPLICATION_THREAD
                    )
            );


            documentsController.addDragEventListener(
                    imageLinkPane,
                    DragEvent.DRAG_DROPPED,
                    (event) -> {
                        // getStatus must run before getDraggableObject. The resolver keeps the
                        // dragged object as shared state, and the type of that object depends on
                        // the returned status.
                        int status = DragEventStatusResolver.getInstance().getStatus(event, this);
                        switch (status){
                            case DragEventStatusResolver.DOCUMENT:
                                Document _document = (Document)DragEventStatusResolver.getInstance().getDraggableObject();
                                // The association ids go target first and dragged second. For
                                // example, dropping document 42 onto the cell showing document 7
                                // sends [7, 42].
                                Integer[] idList = new Integer[2];
                                idList[0] = document.getId();
                                idList[1] = _document.getId();
                                // The association is made with the target document's agent, not
                                // the dragged document's agent.
                                DocumentAssociation.getInstance().associate(idList, this.document.getAgent());
                                Facade.getInstance()
                                        .sendNotification(
                                                new Notification(Notify.FOLDER_MUST_BE_ANIMATED, document.getFolderId())
                                        );
                                event.setDropCompleted(true);
                                break;
                            case DragEventStatusResolver.IGNORE:
                                event.setDropCompleted(false);
                                break;
                            case DragEventStatusResolver.FILES:
                                DragEventStatusResolver.ListFiles listFiles = (DragEventStatusResolver.ListFiles) DragEventStatusResolver.getInstance().getDraggableObject();
                                // When the list is null or holds no files, nothing is uploaded,
                                // but the drop is still marked complete below.
                                if(listFiles != null && listFiles.contentFiles()) {
                                    Facade.getInstance()
                                            .sendNotification(
                                                    new Notification(Notify.FOLDER_MUST_BE_ANIMATED, this.document.getFolderId())
                                            );

                                   // The counter only tells the first file apart from the rest.
                                   // The first file becomes the master upload bundle, and the map
                                   // keeps its MD5 under the key association for all later copies.
                                   int count = 0;
                                    FileUploadBundle master = null;
                                    HashMap<String, Object> hashMap = new HashMap<>();
                                    hashMap.put("folderId", this.document.getFolderId());
                                    // Trace for files x, y and z: x is bundled and stored with
                                    // folderId and its own MD5 and then opens the association.
                                    // Next, y and z are copied with the same map and added to x.
                                    for(File file: listFiles.getFiles()) {
                                        // the first file becomes the master of the association
                                        if(count == 0){
                                            master = FileUploadBundle.createFileUploadBundle(file, this.document.getAgent());
                                            hashMap.put("association", master.getMd5());
                                            master.copyToMainDir(hashMap);
                                            // The association is opened before any other file is
                                            // added, because each later addFiles call needs this
                                            // master.
                                            DocumentAssociation.getInstance().createFileAssociation(master);
                                        }else {
                                            FileUploadBundle fileUploadBundle = FileUploadBundle.createFileUploadBundle(file, this.document.getAgent());
                                            fileUploadBundle.copyToMainDir(hashMap);
                                            DocumentAssociation.getInstance().addFiles(master, fileUploadBundle);
                                        }
                                        count +=1;
                                    }
                                    // After the loop, the document shown in this cell joins the
                                    // association. Its cached regular file is bundled and added to
                                    // the master with the document's id.
                                    DocumentAssociation.getInstance().addFiles(
                                            master,
                                            FileUploadBundle.createFileUploadBundle(this.document.getCacheFile(Document.REGULAR_FILE, false), this.document.getAgent()),
                                            this.document.getId()
                                    );
                                }
                                // The FILES branch marks the drop complete whether or not any file
                                // was uploaded.
                                event.setDropCompleted(true);
                                break;
                        }
                        event.consume();
                    }
            );

            // Mouse hover over the version badge mirrors the link badge: it highlights this badge
            // and clears the highlight on the other.
            documentsController.addMouseEventListener(
                    versionPane,
                    MouseEvent.MOUSE_ENTERED,
                    (event) -> {
                        if (!this.versionPane.getStyleClass().contains("unhanced")) {
                            this.versionPane.getStyleClass().add("unhanced");
                        }
                        this.imageLinkPane.getStyleClass().remove("unhanced");
                        event.consume();
                    }
            );

            documentsController.addMouseEventListener(
                    versionPane,
                    MouseEvent.MOUSE_EXITED,
                    (event) -> Facade.getInstance().execute(
                            () -> this.versionPane.getStyleClass().remove("unhanced"),
                            Observable.THREAD_TYPE.FX_APPLICATION_THREAD
                    )
            );


            // A drag entering the version badge highlights it and removes the highlight from the
            // link badge, matching the mouse-hover behaviour.
            documentsController.addDragEventListener(
                    versionPane,
                    DragEvent.DRAG_ENTERED,
                    (event) -> {
                        if (!this.versionPane.getStyleClass().contains("unhanced")) {
                            this.versionPane.getStyleClass().add("unhanced");
                        }
                        this.imageLinkPane.getStyleClass().remove("unhanced");
                        event.consume();
                    }
            );


            documentsController.addDragEventListener(
                    versionPane,
                    DragEvent.DRAG_EXITED,
                    (event) -> Facade.getInstance().execute(
                            () -> this.versionPane.getStyleClass().remove("unhanced"),
                            Observable.THREAD_TYPE.FX_APPLICATION_THREAD
                    )
            );


            documentsController.addDragEventListener(
                    versionPane,
                    DragEvent.DRAG_DROPPED,
                    (event) -> {
                        // This log line calls getStatus once, and the line below calls it again to
                        // get the value the switch uses.
                        AppLogger.getInstance().log(this, "versionPane DragEvent.DRAG_DROPPED"+
                                DragEventStatusResolver.getInstance().getStatus(event, this));
                        int status = DragEventStatusResolver.getInstance().getStatus(event, this);
                        switch (status){
                            case DragEventStatusResolver.DOCUMENT:
                                Document _document = (Document)DragEventStatusResolver.getInstance().getDraggableObject();
                                Integer[] idList = new Integer[2];
                                idList[0] = document.getId();
                                idList[1] = _document.getId();
                                // If the dragged document's regular file is not cached, the user
                                // is told to wait and a download is started.
                                if (!_document.hasCacheFile(Document.REGULAR_FILE)) {
                                    Facade.getInstance()
                                            .sendNotification(
                                                    new Notification(
                                                            Notify.SYSTRAY_NOTIFICATION,
                                                            new UINotification(
                                                                    UINotificationLevel.INFO,
                                                                    I18n.getInstance().getString("Patientez..."),
                                                                    I18n.getInstance().getString("Téléchargement en cours")
                                                    ))
                                            );
                                    _document.downloadFile(Document.REGULAR_FILE, "ASYNC");
                                }
                                // The check runs again right after the download call. If the file
                                // is still not cached at that point, this drop replaces nothing,
                                // yet the drop is still marked complete.
                                if (_document.hasCacheFile(Document.REGULAR_FILE)) {
                                    Facade.getInstance()
                                            .sendNotification(
                                                    new Notification(Notify.FOLDER_MUST_BE_ANIMATED, document.getFolderId())
                                            );
                                    // The dragged document's regular file becomes the new content
                                    // of this document and is saved as its last version.
                                    this.document.replaceRegularFile(_document.getRegularFile());
                                    this.document.saveLastVersion();
                                }
                                event.setDropCompleted(true);
                                break;
                            case DragEventStatusResolver.IGNORE:
                                event.setDropCompleted(false);
                                break;
                            case DragEventStatusResolver.FILES:
                                DragEventStatusResolver.ListFiles listFiles = (DragEventStatusResolver.ListFiles) DragEventStatusResolver.getInstance().getDraggableObject();
                                if(listFiles != null && listFiles.contentFiles()) {
                                    AppLogger.getInstance().log(this, "versionPane DragEvent.DRAG_DROPPED FILES");
                                    List<File> availableFiles = new ArrayList<>();
                                    // With several files, the file whose name equals the document
                                    // name wins. If none matches and the document is a msg, the
                                    // first file with a msg extension is taken instead.
                                    if(listFiles.getFiles().size() > 1) {
                                        for(File file: listFiles.getFiles()){
                                            if(file.getName().equals(this.document.getName())){
                                                availableFiles.add(file);
                                                break;
                                            }
                                        }

                                        // Trace: dropping a.pdf and note.msg on mail.msg finds no
                                        // name match, so the fallback picks note.msg. Dropping
                                        // a.pdf and b.pdf on c.pdf picks nothing.
                                        if(
                                                availableFiles.size() == 0 &&
                                                        this.document.getExtension().equals("msg")
                                                ){
                                            for(File file: listFiles.getFiles()) {
                                                if(FilenameUtils.getExtension(file.getName()).equals("msg")){
                                                    availableFiles.add(file);
                                                    break;
                                                }
                                            }
                                        }
                                    }else{
                                        // A single dropped file is taken whatever its name or
                                        // extension is.
                                        availableFiles.add(listFiles.getFiles().iterator().next());
                                    }
                                    AppLogger.getInstance().log(this, "versionPane DragEvent.DRAG_DROPPED FILES availableFiles.size()"+availableFiles.size());
                                    // A replacement happens only when exactly one file was chosen.
                                    // The break leaves the switch straight after the save.
                                    if(availableFiles.size() == 1) {
                                        Facade.getInstance()
                                                .sendNotification(
                                                        new Notification(Notify.FOLDER_MUST_BE_ANIMATED, document.getFolderId())
                                                );
                                        this.document.replaceRegularFile(availableFiles.get(0));
                                        this.document.saveLastVersion();
                                        break;
                                    }else if(listFiles.getFiles().size() > 1) {
                                        Facade.getInstance()
                                                .sendNotification(
                                                        new Notification(Notify.SYSTRAY_NOTIFICATION,new UINotification(UINotificationLevel.INFO, I18n.getInstance().getString("Sélection multiple..."), I18n.getInstance().getString("La mise à jour requiert un seul fichier")))
                                                );
                                    }
                                }
                                event.setDropCompleted(true);
                                break;
                        }
                        event.consume();
                    }
            );
            // The action bar is spaced 6 pixels apart with a 5-pixel top padding, and it starts
            // hidden until the pointer enters the cell.
            vBox.setAlignment(Pos.CENTER);
            HBox hBox = new HBox(6);
            hBox.setAlignment(Pos.CENTER);
            hBox.setPadding(new Insets(5,0,0,0));
            download.setTooltip(Util.getInstance().tooltip(I18n.getInstance().getString("Télécharger")));
            download.setPickOnBounds(true);
            download.getStyleClass().add("hover");
            // Download saves the regular file through the document. Preview notifies the
            // controller to show the document preview.
            documentsController.addMouseEventListener(download, MouseEvent.MOUSE_PRESSED, (event)->document.saveFile(Document.REGULAR_FILE));
            preview.setTooltip(Util.getInstance().tooltip(I18n.getInstance().getString("Agrandir")));
            preview.setPickOnBounds(true);
            preview.getStyleClass().add("hover");
            documentsController.addMouseEventListener(preview, MouseEvent.MOUSE_PRESSED, (event)->{
                Facade.getInstance()
                        .sendNotification(
                                new Notification(Notify.DOCUMENT_PREVIEW_STATE_SWITCH, this.document, Notify.TYPE.DOCUMENT_PREVIEW_SHOW),
                                documentsController
                        );
            });
            hBox.setVisible(false);
            // The export glyph appears in the bar only when the regular file is not cached,
            // because a cached file already has the draggable thumbnail copy.
            if(document.hasCacheFile(Document.REGULAR_FILE)) {
                hBox.getChildren().setAll(download, preview);
            }else{
                hBox.getChildren().setAll(download, preview, drag);
            }
            vBox.getChildren().setAll(contenImg, hBox);
            // The bar's visibility follows the pointer: it is shown on enter and hidden on exit.
            documentsController.addMouseEventListener(vBox, MouseEvent.MOUSE_ENTERED, (event)->{
                hBox.setVisible(true);
            });


            documentsController.addMouseEventListener(vBox, MouseEvent.MOUSE_EXITED, (event)->{
                hBox.setVisible(false);
            });

            //handle on dragover event
            documentsController.addDragEventListener(
                    vBox,
                    DragEvent.DRAG_OVER,
                    (event) -> {
                        // While a drag passes over the cell, it accepts any transfer mode and
                        // shows the badges, then shrinks both thumbnails to 30 percent scale and
                        // opacity so the badges stand out.
                        AppLogger.getInstance().log(this, "DRAG_OVER vBox");
                        event.acceptTransferModes(TransferMode.ANY);
                        // The link badge appears only when the agent has the file association
                        // module. The version badge appears for every document.
                        if(document.getAgent().hasModuleFileAssociation()) {
                            if (!contenImg.getChildren().contains(imageLinkPane)) {
                                contenImg.getChildren().add(imageLinkPane);
                            }
                            // DRAG_EXITED hides the badges, so visibility is set back to true here
                            // on each DRAG_OVER event.
                            this.imageLinkPane.setVisible(true);
                        }
                        if (!contenImg.getChildren().contains(versionPane)) {
                            contenImg.getChildren().add(versionPane);
                        }
                        this.versionPane.setVisible(true);
                        imageview.setOpacity(.3);
                        imageview.setScaleX(.3);
                        imageview.setScaleY(.3);
                        if(imageviewDrag != null) {
                            imageviewDrag.setOpacity(.3);
                            imageviewDrag.setScaleX(.3);
                            imageviewDrag.setScaleY(.3);
                        }

                        event.consume();
                    }
            );

            documentsController.addDragEventListener(
                    vBox,
                    DragEvent.DRAG_ENTERED,
                    (event) -> {
                        AppLogger.getInstance().log(this, "DRAG_ENTERED ");
                        event.acceptTransferModes(TransferMode.ANY);
                        // Entering the cell clears any state the resolver kept from an earlier
                        // drop target before this cell's drops are resolved.
                        DragEventStatusResolver.getInstance().resetStatus();
                        if(document.getAgent().hasModuleFileAssociation()) {
                            if (!contenImg.getChildren().contains(imageLinkPane)) {
                                contenImg.getChildren().add(imageLinkPane);
                            }
                        }
                        // The contains checks stop the same badge node from being added twice on
                        // repeated enter or over events. Adding it twice would throw an exception
                        // in JavaFX.
                        if (!contenImg.getChildren().contains(versionPane)) {
                            contenImg.getChildren().add(versionPane);
                        }
                        imageview.setOpacity(.3);
                        imageview.setScaleX(.3);
                        imageview.setScaleY(.3);

                        if(imageviewDrag != null) {
                            imageviewDrag.setOpacity(.3);
                            imageviewDrag.setScaleX(.3);
                            imageviewDrag.setScaleY(.3);
                        }
                        event.consume();
                    }
            );

            documentsController.addDragEventListener(
                    vBox,
                    DragEvent.DRAG_EXITED,
                    (event)-> {
                        // On exit, the resolver is reset and the badges are hidden but left in the
                        // stack, while both thumbnails return to full scale and opacity.
                        DragEventStatusResolver.getInstance().resetStatus();
                        Facade.getInstance().execute(
                                () -> {
                                    if (contenImg.getChildren().contains(imageLinkPane)) {
                                        this.imageLinkPane.setVisible(false);
                                    }
                                    if (contenImg.getChildren().contains(versionPane)) {
                                        this.versionPane.setVisible(false);
                                    }
                                },
                                Observable.THREAD_TYPE.FX_APPLICATION_THREAD
                        );
                        imageview.setOpacity(1);
                        imageview.setScaleX(1);
                        imageview.setScaleY(1);
                        if(imageviewDrag != null) {
                            imageviewDrag.setOpacity(1);
                            imageviewDrag.setScaleX(1);
                            imageviewDrag.setScaleY(1);
                        }
                        event.consume();
                    }
            );

            // The vBox becomes the cell graphic, and it is also the node the modified-document
            // menu is anchored to.
            setGraphic(vBox);

        }

        /**
         * Picks the new file version with the same rules as the FILES branch of the version drop
         * handler. The file with a matching name wins, a msg file is the fallback for msg
         * documents, and a single file is always taken. It replaces and saves the regular file
         * only when exactly one file is chosen.
         */
        private void onVersionFileDropped(DragEventStatusResolver.ListFiles listFiles){
            if(listFiles != null && listFiles.contentFiles()) {
                AppLogger.getInstance().log(this, "versionPane DragEvent.DRAG_DROPPED FILES");
                List<File> availableFiles = new ArrayList<>();
                if(listFiles.getFiles().size() > 1) {
                    for(File file: listFiles.getFiles()){
                        if(file.getName().equals(this.document.getName())){
                            availableFiles.add(file);
                            break;
                        }
                    }

                    if(
                            availableFiles.size() == 0 &&
                                    this.document.getExtension().equals("msg")
                            ){
                        for(File file: listFiles.getFiles()) {
                            if(FilenameUtils.getExtension(file.getName()).equals("msg")){
                                availableFiles.add(file);
                                break;
                            }
                        }
                    }
                }else{
                    availableFiles.add(listFiles.getFiles().iterator().next());
                }
                AppLogger.getInstance().log(this, "versionPane DragEvent.DRAG_DROPPED FILES availableFiles.size()"+availableFiles.size());
                if(availableFiles.size() == 1) {
                    Facade.getInstance()
                            .sendNotification(
                                    new Notification(Notify.FOLDER_MUST_BE_ANIMATED, this.document.getFolderId())
                            );
                    this.document.replaceRegularFile(availableFiles.get(0));
                    this.document.saveLastVersion();
                }else if(listFiles.getFiles().size() > 1) {
                    Facade.getInstance()
                            .sendNotification(
                                    new Notification(Notify.SYSTRAY_NOTIFICATION,new UINotification(UINotificationLevel.INFO, I18n.getInstance().getString("Sélection multiple..."), I18n.getInstance().getString("La mise à jour requiert un seul fichier")))
                            );
                }
            }
        }

        /**
         * The cell always reports a non-empty status to the drag resolver, whatever it is showing.
         */
        @Override
        public boolean isStatusEmpty() {
            return false;
        }
    }

}
