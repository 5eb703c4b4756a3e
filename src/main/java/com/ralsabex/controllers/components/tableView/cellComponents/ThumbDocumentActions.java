/*
 * Builds the narrow vertical strip of document actions shown beside a table row: delete or
 * restore, print, download, preview and sign. Each instance is cached by
 * TableViewComponentsManager per id and reused. update clears the strip and re-adds only the icons
 * that the document, its agent's modules and the owning controller allow. Icons and their click
 * handlers are created once on first use and kept. The handlers read the document field, so they
 * act on whichever document the last update supplied.
 */
package com.ralsabex.controllers.components.tableView.cellComponents;

import com.ralsabex.controllers.fragments.abstracts.DocumentsController;
import com.ralsabex.controllers.fragments.cybble.DocumentsControllerInboxCybble;
import com.ralsabex.core.AppLogger;
import com.ralsabex.core.Behavior;
import com.ralsabex.core.Facade;
import com.ralsabex.core.I18n;
import com.ralsabex.core.ImageViewCached;
import com.ralsabex.core.Notification;
import com.ralsabex.core.Notify;
import com.ralsabex.core.Settings;
import com.ralsabex.core.Util;
import com.ralsabex.core.WorkFlowPostSignStatus;
import com.ralsabex.core.ui.IconFactory;
import com.ralsabex.interfaces.ITableViewComponentSingle;
import com.ralsabex.models.tree.common.Document;
import com.ralsabex.models.tree.common.WorkFlowPostSignDocument;

import java.net.URISyntaxException;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.VBox;

import org.controlsfx.glyphfont.FontAwesome;
import org.controlsfx.glyphfont.Glyph;

public class ThumbDocumentActions extends VBox implements ITableViewComponentSingle {

    /**
     * Built lazily once per instance and reused across updates.
     */
    private Glyph print;
    private Glyph download;
    private Glyph preview;
    private Glyph trash;
    private Glyph undelete;

    private Label signLabel;
    /**
     * Set by update; each icon's click handler is registered on the controller that was current
     * when that icon was first built.
     */
    private DocumentsController documentsController;

    private Document document;

    private boolean isGarbaged = false;


    ThumbDocumentActions() {

        setSpacing(6);
        setPadding(new Insets(0, 3, 0, 3));
        setStyle("-fx-background-color: #2c55a2");
        setMaxWidth(25);
        setMinWidth(25);
        setAlignment(Pos.CENTER);
        // Stays hidden until update supplies a document.
        setVisible(false);
    }

    public static ThumbDocumentActions getInstance(final TableView tableView, final Integer id) {
        return (ThumbDocumentActions) TableViewComponentsManager.getInstance(tableView).getTableViewComponent(ThumbDocumentActions.class, id);
    }

    @Override
    public void setGarbaged() {
        this.isGarbaged = true;
    }

    @Override
    public boolean isGarbaged() {
        return isGarbaged;
    }

    /**
     * Hides the strip but keeps its children and the stored document.
     */
    public void remove() {
        this.setVisible(false);
    }

    /**
     * Must run before any getXAction call, since those read documentsController and document.
     */
    public void update(final DocumentsController documentsController,
                       final Document document) {

        this.documentsController = documentsController;
        this.document = document;
        setVisible(true);

        // Clearing first lets each update rebuild the action set for the new document from the
        // cached icons.
        getChildren().clear();
        // Delete and restore appear only when the agent has the trash-writer module.
        if (document.getAgent().hasModuleTrashWriter()) {
            if (!document.isTrashed()) {
                // An untrashed document gets delete if it is not a post-sign workflow document, or
                // if its workflow status is finished.
                if (!(document instanceof WorkFlowPostSignDocument) ||
                    document.getWorkFlowPostSignStatus().equals(WorkFlowPostSignStatus.STATUS.STATUS_FINISH)) {
                    getChildren().add(this.getDeleteAction());
                }
            } else if (document.isRestorable()) {
                getChildren().add(this.getUndeleteAction());
            }
        }

        getChildren().add(this.getPrintAction());
        getChildren().add(this.getDownloadAction());
        // Preview is hidden for confidential documents unless they are also post-sign.
        if (!document.getBehavior().hasBehavior(Behavior.BehaviorValue.CONFIDENTIALLY) || document.getBehavior().hasBehavior(Behavior.BehaviorValue.POST_SIGN)) {
            getChildren().add(this.getPreviewAction());
        }

        // Sign requires all five: the agent's sign module, the inbox controller, a confidential
        // document, not post-sign, and not already signed by the current user.
        if (document.getAgent().hasModuleSign() &&
            documentsController instanceof DocumentsControllerInboxCybble &&
            !document.getBehavior().hasBehavior(Behavior.BehaviorValue.POST_SIGN) &&
            document.getBehavior().hasBehavior(Behavior.BehaviorValue.CONFIDENTIALLY) &&
            !document.getBehavior().hasBehavior(Behavior.BehaviorValue.SIGNED_BY_ME)) {

            getChildren().add(this.getSignAction());
        }


    }

    private Glyph getPrintAction() {
        if (print == null) {
            print = IconFactory.geticon(FontAwesome.Glyph.PRINT, 20.0, "#FFFFFF");
            print.setPickOnBounds(true);

            // Printer availability is checked only when the icon is first built; without a default
            // print service the icon is dimmed and gets no click handler.
            if (Util.getInstance().getDefaultPrintService() != null) {
                print.setTooltip(Util.getInstance().tooltip(I18n.getInstance().getString("Imprimer sur %s", Util.getInstance().getDefaultPrintService().getName())));
                print.getStyleClass().add("hover");

                // Prints one copy of whichever document the field holds at click time.
                documentsController.addMouseEventListener(print.getTooltip().getText(), print, MouseEvent.MOUSE_PRESSED, event -> document.print(1));
            } else {
                print.setOpacity(0.5);
                print.setTooltip(Util.getInstance().tooltip(I18n.getInstance().getString("Vous n'avez pas d'imprimante configurée")));
            }
        }
        return print;
    }

    private Glyph getDownloadAction() {
        if (download == null) {
            download = IconFactory.geticon(FontAwesome.Glyph.DOWNLOAD, 20.0, "#FFFFFF");
            download.setTooltip(Util.getInstance().tooltip(I18n.getInstance().getString("Télécharger")));
            download.setPickOnBounds(true);
            download.getStyleClass().add("hover");

            documentsController.addMouseEventListener(download.getTooltip().getText(), download, MouseEvent.MOUSE_PRESSED, event -> document.saveFile(Document.REGULAR_FILE));
        }
        return download;
    }


    private Glyph getPreviewAction() {
        if (preview == null) {
            preview = IconFactory.geticon(FontAwesome.Glyph.SEARCH_PLUS, 20.0, "#FFFFFF");
            preview.setTooltip(Util.getInstance().tooltip(I18n.getInstance().getString("Agrandir")));
            preview.setPickOnBounds(true);
            preview.getStyleClass().add("hover");

            // Sends a preview-show notification carrying the current document, passed along with
            // the owning controller.
            documentsController.addMouseEventListener(preview.getTooltip().getText(), preview, MouseEvent.MOUSE_PRESSED, event -> Facade.getInstance().sendNotification(new Notification(Notify.DOCUMENT_PREVIEW_STATE_SWITCH, document, Notify.TYPE.DOCUMENT_PREVIEW_SHOW), documentsController));
        }
        return preview;
    }

    private Glyph getDeleteAction() {
        if (trash == null) {
            trash = IconFactory.geticon(FontAwesome.Glyph.TRASH, 20.0, "#FFFFFF");
            trash.setTooltip(Util.getInstance().tooltip(I18n.getInstance().getString("Supprimer")));
            trash.setPickOnBounds(true);
            trash.getStyleClass().add("hover");

            documentsController.addMouseEventListener(trash.getTooltip().getText(), trash, MouseEvent.MOUSE_PRESSED, event -> document.delete());
        }

        return trash;
    }

    private Glyph getUndeleteAction() {
        if (undelete == null) {
            undelete = IconFactory.geticon(FontAwesome.Glyph.REFRESH, 20.0, "#FFFFFF");
            undelete.setTooltip(Util.getInstance().tooltip(I18n.getInstance().getString("Restaurer")));
            undelete.setPickOnBounds(true);
            undelete.getStyleClass().add("hover");

            documentsController.addMouseEventListener(undelete.getTooltip().getText(), undelete, MouseEvent.MOUSE_PRESSED, event -> document.undelete());
        }

        return undelete;
    }


    private Label getSignAction() {
        if (signLabel == null) {
            signLabel = new Label();
            signLabel.setTooltip(Util.getInstance().tooltip(I18n.getInstance().getString("Parapher")));
            signLabel.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
            signLabel.setPickOnBounds(true);
            signLabel.getStyleClass().setAll("hover");

            documentsController.addMouseEventListener(signLabel.getTooltip().getText(), signLabel, MouseEvent.MOUSE_PRESSED, event -> {
                try {
                    // The page address comes from the web-service setting with its "/api" part
                    // replaced by the signature page path, followed by the document id and the
                    // agent's token as query values.
                    String url = Settings.getInstance().getWS()
                            .replace("/api", "/templates/base/Module/Cybble/signature.html?id=")
                            .concat(String.valueOf(document.getId()))
                            .concat("&token=")
                            .concat(document.getAgent().getToken());
                    Util.getInstance().openUrl(url);

                } catch (URISyntaxException e) {
                    // A malformed address is logged and no page is opened.
                    AppLogger.getInstance().logException(this, e);
                }
            });

            ImageViewCached imageViewCachedSign = new ImageViewCached("graphics/sign.png");
            signLabel.setGraphic(imageViewCachedSign);
        }
        return signLabel;
    }


}
