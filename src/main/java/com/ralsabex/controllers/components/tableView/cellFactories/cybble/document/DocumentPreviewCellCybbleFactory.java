/*
 * Builds the thumbnail cells for Document rows: a clickable, draggable preview with optional
 * overlays, next to a ThumbDocumentActions panel that is filled while the pointer is over the
 * cell. updateItem rebuilds the whole graphic from the row's Document on every call and registers
 * every mouse and action handler through the DocumentsController. While a document is processing,
 * the preview is dimmed and shows a progress bar instead of the thumbnail. A release opens the
 * regular file, and a drag offers that file as a copy once it is cached. The modified-version
 * badge opens a menu that either saves or restores the latest version.
 */
package com.ralsabex.controllers.components.tableView.cellFactories.cybble.document;

import com.ralsabex.controllers.components.tableView.cellComponents.ThumbDocumentActions;
import com.ralsabex.controllers.components.ui.EtoolProgressBar;
import com.ralsabex.controllers.fragments.abstracts.DocumentsController;
import com.ralsabex.core.AppLogger;
import com.ralsabex.core.Behavior;
import com.ralsabex.core.Facade;
import com.ralsabex.core.I18n;
import com.ralsabex.core.ImageViewCached;
import com.ralsabex.core.Notification;
import com.ralsabex.core.Notify;
import com.ralsabex.core.Util;
import com.ralsabex.core.ui.IconFactory;
import com.ralsabex.core.uinotification.UINotification;
import com.ralsabex.core.uinotification.UINotificationLevel;
import com.ralsabex.interfaces.IFilterable;
import com.ralsabex.interfaces.IGarbageAllowable;
import com.ralsabex.models.tree.common.Document;

import java.io.File;
import java.util.ArrayList;

import javafx.event.ActionEvent;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.image.ImageView;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.util.Callback;

import org.controlsfx.glyphfont.FontAwesome;
import org.controlsfx.glyphfont.Glyph;

public class DocumentPreviewCellCybbleFactory
            implements Callback<TableColumn<IFilterable, Integer>,
            TableCell<IFilterable, Integer>>, IGarbageAllowable {


    private boolean isGarbaged = false;
    /**
     * All handlers of every cell are registered through this controller, and it is handed to the
     * thumb actions panel on hover.
     */
    private DocumentsController documentsController;

    public DocumentPreviewCellCybbleFactory(DocumentsController documentsController){
        this.documentsController = documentsController;
    }

    @Override
    public void setGarbaged(){
        isGarbaged = true;
    }
    @Override
    public boolean isGarbaged(){
        return isGarbaged;
    }

    @Override
    public TableCell<IFilterable, Integer> call(TableColumn<IFilterable, Integer> param) {
        return new PreviewCellCybble();
    }    

    private class PreviewCellCybble extends TableCell<IFilterable, Integer> implements IGarbageAllowable {

        private boolean isGarbaged = false;
        @Override
        public void setGarbaged(){
            isGarbaged = true;
        }
        @Override
        public boolean isGarbaged(){
            return isGarbaged;
        }
        @Override
        protected void updateItem(Integer item, boolean empty) {
            super.updateItem(item, empty);
    
            // Empty rows, null values and rows without an item clear text and graphic, so a
            // recycled cell keeps nothing of its previous document.
            if (empty || item == null || getTableRow() == null || getTableRow().getItem()==null) {
                setText(null);
                setGraphic(null);
            } else {
                final Document document = (Document)getTableRow().getItem();

                // Created before the processing check because the drag handler also uses its image
                // as the drag view.
                ImageView imageview = new ImageViewCached(document.getThumbSmallResource());
                imageview.getStyleClass().add("hover");

                StackPane contenImg = new StackPane();               
                
                contenImg.setId(String.valueOf(document.getId()));
                
                if(document.isProcessing()==false){
                    contenImg.setAlignment(Pos.CENTER);
                    // Without a cached small thumbnail only the previewCell style applies; with
                    // one, previewCellImg is added before it.
                    if(!document.hasThumbSmallCache()){
                        contenImg.getStyleClass().setAll("previewCell");
                    }else{
                        contenImg.getStyleClass().setAll("previewCellImg","previewCell");
                    }

                    contenImg.getChildren().add(imageview);

                    // Confidential documents get a second image stacked over the thumbnail in the
                    // same StackPane.
                    if(document.getBehavior().hasBehavior(Behavior.BehaviorValue.CONFIDENTIALLY)){
                        ImageView imageviewOverlayConfidential = new ImageViewCached("graphics/default_confidential.png");
                        imageviewOverlayConfidential.getStyleClass().add("hover");
                        contenImg.getChildren().add(imageviewOverlayConfidential);

                    }
                    // The badge needs both the agent's auto-update module and a document that is
                    // not the last version; if either is missing, no badge is shown.
                    if(document.getAgent().hasModuleAutoUpdateDocument() && !document.isLastVersion()){

                        Glyph modified = IconFactory.geticon(
                                FontAwesome.Glyph.EXCLAMATION_CIRCLE,
                                18d, 
                                "#FFFFFF",
                                FontAwesome.Glyph.FLOPPY_ALT,
                                36d,
                                "#EDC87E");

                        modified.setTooltip(Util.getInstance().tooltip(I18n.getInstance().getString("Document modifié")));

                        // Each press builds a fresh ContextMenu, so no menu state carries over
                        // between presses.
                        documentsController.addMouseEventListener(modified, MouseEvent.MOUSE_PRESSED, event->{
                            ContextMenu contextMenu = new ContextMenu();
                            MenuItem overrideWithSameName = new MenuItem(I18n.getInstance().getString("Mettre à jour la version en ligne"));

                            documentsController.addActionEventListener(overrideWithSameName, ActionEvent.ACTION, (event1) -> {
                                document.saveLastVersion();
                            });

                            MenuItem revert = new MenuItem(I18n.getInstance().getString("Supprimer ma version"));

                            documentsController.addActionEventListener(revert,ActionEvent.ACTION, (event1) -> {
                                document.restaureLastVersion();
                            });

                            contextMenu.getItems().add(overrideWithSameName);                            
                            contextMenu.getItems().add(revert);
                            // getGraphic() returns the HBox set further down. That assignment has
                            // already run by the time the badge can be pressed, so the menu
                            // anchors to this cell's content at the pointer's screen position.
                            contextMenu.show(getGraphic(), event.getScreenX(), event.getScreenY());
                        });

                        contenImg.getChildren().add(modified);
                    }
                }else{
                    // setAll replaces any children, so a processing document shows only the
                    // progress bar at 20 percent opacity, without the thumbnail or overlays.
                    contenImg.setOpacity(0.2);
                    contenImg.getChildren().setAll(EtoolProgressBar.getInstance().getProgressBar());
                }

                // Registered outside the processing branch, so even a processing document opens
                // its regular file on release.
                documentsController.addMouseEventListener(contenImg,MouseEvent.MOUSE_RELEASED, (event)->{
                    document.open(Document.REGULAR_FILE);
                });

                documentsController.addMouseEventListener(contenImg,MouseEvent.DRAG_DETECTED, (e) -> {
                    ClipboardContent filesToCopyClipboard = new ClipboardContent();
                    // The COPY drag starts before the cache check, so a drag is begun even when no
                    // files end up on the dragboard.
                    Dragboard db = contenImg.startDragAndDrop(TransferMode.COPY);
                    
                    // A file that is not yet cached triggers a systray notice and a download
                    // requested in ASYNC mode.
                    if (document.hasCacheFile(Document.REGULAR_FILE) == false) {                    	
                    	Facade.getInstance().sendNotification(
                    			new Notification(Notify.SYSTRAY_NOTIFICATION, 
                    					new UINotification(
                    							UINotificationLevel.INFO, 
                    							I18n.getInstance().getString("Patientez..."), 
                    							I18n.getInstance().getString("Téléchargement en cours"))));
                    	
                        document.downloadFile(Document.REGULAR_FILE, "ASYNC");
                    }

                    // Checked again after the download request; if the file is still not cached at
                    // this point, no content is set and the drag carries no files.
                    if (document.hasCacheFile(Document.REGULAR_FILE)) {
                        // The double-brace initializer builds a one-element list that holds the
                        // document's local file.
                        filesToCopyClipboard.putFiles(new ArrayList<File>() {
                            {
                                add(document.getFile());
                            }
                        });

                        try {                            
                            // The thumbnail becomes the drag image only when a small thumbnail is
                            // cached. Any Throwable raised while setting it is logged, so the file
                            // content is still put on the dragboard.
                            if(document.hasThumbSmallCache()){
                                db.setDragView(imageview.getImage());
                            }                            
                        } catch (Throwable e2) {
                            AppLogger.getInstance().logThrowable(this, e2);
                        }
                        
                        db.setContent(filesToCopyClipboard);
                    }
                    // Consumed so that parent nodes do not handle this drag gesture again.
                    e.consume();
                } );

                HBox hbox = new HBox(0);
                // Picking on bounds makes gaps between the children count as inside the HBox for
                // the enter and exit handlers below.
                hbox.setPickOnBounds(true);
                hbox.setAlignment(Pos.CENTER);
                // Obtained for this table view and document id, and placed to the right of the
                // preview.
                ThumbDocumentActions thumbDocumentActions = ThumbDocumentActions.getInstance(getTableView(), document.getId());
                hbox.getChildren().setAll(contenImg,thumbDocumentActions);
                setGraphic(hbox);

                // Entering fills the actions panel for this document and exiting clears it, so the
                // actions appear only on hover.
                documentsController.addMouseEventListener(hbox,MouseEvent.MOUSE_ENTERED, (event)->{
                    thumbDocumentActions.update(documentsController,document);
                });

                documentsController.addMouseEventListener(hbox,MouseEvent.MOUSE_EXITED, (event)->{
                    thumbDocumentActions.remove();
                });        
            }
        }
    }
}
