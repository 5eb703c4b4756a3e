/*
 * Renders a document's name cell as a vertical stack of rows: a clickable name, optional signature
 * rows, a share summary and links to associated documents. Instances come from
 * TableViewComponentsManager, keyed by table and id. Each row label is built lazily on first use
 * and reused by later update calls. update must run before any click handler fires, because the
 * handlers read the documentsController and document fields that update sets. Each update rebuilds
 * the children list, so a reused cell shows only the rows the current document needs.
 */
package com.ralsabex.controllers.components.tableView.cellComponents;

import com.ralsabex.controllers.fragments.abstracts.DocumentsController;
import com.ralsabex.core.ApplicationInstanceManager;
import com.ralsabex.core.Behavior;
import com.ralsabex.core.Facade;
import com.ralsabex.core.I18n;
import com.ralsabex.core.ImageViewCached;
import com.ralsabex.core.Notification;
import com.ralsabex.core.Notify;
import com.ralsabex.core.Util;
import com.ralsabex.core.ui.IconFactory;
import com.ralsabex.interfaces.ITableViewComponentSingle;
import com.ralsabex.models.UserCybbleSharedOut;
import com.ralsabex.models.tree.common.Document;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import javafx.geometry.Pos;
import javafx.scene.control.TableView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.VBox;

import org.controlsfx.glyphfont.FontAwesome;

@SuppressWarnings("unchecked")
public class CellName extends VBox implements ITableViewComponentSingle {

    /**
     * Set by setGarbaged; nothing in this class resets it to false.
     */
    private boolean isGarbaged = false;
    /**
     * Row labels are built lazily by the matching getLabel methods and kept for the life of the
     * cell; each is null until first needed.
     */
    private CellText labelName;
    private CellText labelSigned;
    private CellText labelSignedOut;
    private CellText labelSignedIn;
    private CellText labelSignedByMe;
    private CellText labelShared;
    /**
     * Link labels for associated documents, cached by getAssociatedList and rebuilt only when the
     * reference count differs from the cached label count.
     */
    private List<CellText> associatedDocumentList;

    /**
     * Set by update and read by the click lambdas when they fire, so a handler registered once
     * acts on whichever document the cell currently shows.
     */
    private DocumentsController documentsController;
    private Document document;

    /**
     * Instance only by getInstance() method
     */
    CellName() {
        // Zero spacing stacks the rows tightly; with fill width off, each row keeps its preferred
        // width instead of stretching to the column.
        super(0);
        getStyleClass().add("textCell");
        setFillWidth(false);
        setAlignment(Pos.CENTER_LEFT);
    }

    /**
     * Get Instance by nodeId and create if not exists
     */
    public static CellName getInstance(TableView tableView, Integer id) {
        // The cast relies on the manager returning an instance of the class passed to it.
        return (CellName) TableViewComponentsManager.getInstance(tableView).getTableViewComponent(CellName.class, id);
    }

    @Override
    public void setGarbaged() {
        this.isGarbaged = true;
    }

    @Override
    public boolean isGarbaged() {
        return this.isGarbaged;
    }

    private CellText getLabelName(TableView tableView) {
        // The press listener is registered only when the label is first built. Its lambda reads
        // the document field at press time, so it opens the regular file of the current row.
        if (this.labelName == null) {
            this.labelName = CellText.getInstance(tableView);
            documentsController.addMouseEventListener(this.labelName, MouseEvent.MOUSE_PRESSED,
                    event -> document.open(Document.REGULAR_FILE));
        }
        return this.labelName;
    }

    private CellText getLabelSigned(TableView tableView) {
        if (this.labelSigned == null) {
            this.labelSigned = CellText.getInstance(tableView);
            // The caption is fixed when the label is built; update only refreshes the tooltip with
            // the document name.
            this.labelSigned.update(this.documentsController, I18n.getInstance().getString("Version signée"), "italic");
            this.labelSigned.setGraphic(new ImageViewCached("graphics/signed.png"));
        }
        return this.labelSigned;
    }

    private CellText getLabelSignedOut(TableView tableView) {
        if (this.labelSignedOut == null) {
            this.labelSignedOut = CellText.getInstance(tableView);
            this.labelSignedOut.update(this.documentsController, I18n.getInstance().getString("Version envoyée paraphée"), "linkageLabelItem", "hyperlink");
            this.labelSignedOut.setGraphic(new ImageViewCached("graphics/signed.png"));
            // The sent and received signed rows both open Document.SIGNED_FILE and differ only in
            // caption.
            documentsController.addMouseEventListener(this.labelSignedOut, MouseEvent.MOUSE_PRESSED, event -> this.document.open(Document.SIGNED_FILE));
        }
        return this.labelSignedOut;
    }

    private CellText getLabelSignedIn(TableView tableView) {
        if (this.labelSignedIn == null) {
            this.labelSignedIn = CellText.getInstance(tableView);
            this.labelSignedIn.update(this.documentsController, I18n.getInstance().getString("Version reçue paraphée"), "linkageLabelItem", "hyperlink");
            this.labelSignedIn.setGraphic(new ImageViewCached("graphics/signed.png"));
            documentsController.addMouseEventListener(this.labelSignedIn, MouseEvent.MOUSE_PRESSED, event -> this.document.open(Document.SIGNED_FILE));
        }
        return this.labelSignedIn;
    }

    private CellText getLabelSignedByMe(TableView tableView) {
        if (this.labelSignedByMe == null) {
            this.labelSignedByMe = CellText.getInstance(tableView);
            this.labelSignedByMe.update(this.documentsController, I18n.getInstance().getString("Version renvoyée paraphée"), "linkageLabelItem", "hyperlink");
            this.labelSignedByMe.setGraphic(new ImageViewCached("graphics/signed.png"));
            // This row opens the SIGNED_BY_ME variant rather than SIGNED_FILE.
            documentsController.addMouseEventListener(this.labelSignedByMe
                    , MouseEvent.MOUSE_PRESSED
                    , event -> this.document.open(Document.SIGNED_BY_ME)
            );
        }
        return this.labelSignedByMe;
    }

    private CellText getLabelShared(TableView tableView) {
        if (this.labelShared == null) {
            this.labelShared = CellText.getInstance(tableView);
            // Only the icon is set here; update writes the text and tooltip because they depend on
            // the current share list.
            this.labelShared.setGraphic(IconFactory.geticon(FontAwesome.Glyph.SHARE_ALT, 14.0, "#656565"));
        }
        return this.labelShared;
    }

    private List<CellText> getAssociatedList(TableView tableView, List<WeakReference<Document>> associatedList) {

        // Take 3 references, one of them cleared: only 2 labels are built and cached. The next
        // call then compares 3 with 2 and rebuilds again. When the counts match, the earlier
        // labels are returned as they are.
        if (this.associatedDocumentList == null || associatedList.size() != this.associatedDocumentList.size()) {
            this.associatedDocumentList = new ArrayList<>();
            if (associatedList.size() > 0) {
                for (WeakReference<Document> document : associatedList) {
                    // The referent may already have been collected; such entries produce no label.
                    final Document associatedDocument = document.get();
                    if (associatedDocument != null) {
                        final CellText labelLinkage = CellText.getInstance(tableView);
                        labelLinkage.update(this.documentsController, associatedDocument.getName(), "linkageLabelItem", "hyperlink");
                        labelLinkage.setGraphic(new ImageViewCached("graphics/linked.png"));
                        // When the application type is not CYBBLE_APPLICATION, a press sends a
                        // DOCUMENT_PREVIEW_STATE_SWITCH notification with DOCUMENT_PREVIEW_SHOW
                        // for this associated document through the Facade, with the controller
                        // passed along.
                        if (!ApplicationInstanceManager.getApplicationType().equals(ApplicationInstanceManager.TYPE.CYBBLE_APPLICATION)) {
                            documentsController.addMouseEventListener(labelLinkage, MouseEvent.MOUSE_PRESSED, event -> Facade.getInstance().sendNotification(new Notification(Notify.DOCUMENT_PREVIEW_STATE_SWITCH, associatedDocument, Notify.TYPE.DOCUMENT_PREVIEW_SHOW), documentsController));
                        } else {
                            // Under CYBBLE_APPLICATION the extension decides, compared in lower
                            // case: "PDF" or "pdf" opens the file, and any other extension saves
                            // it instead. The lambdas capture the local associatedDocument, not
                            // the document field.
                            if (associatedDocument.getExtension().toLowerCase().equals("pdf")) {
                                documentsController.addMouseEventListener(labelLinkage, MouseEvent.MOUSE_PRESSED, event -> associatedDocument.open(Document.REGULAR_FILE));
                            } else {
                                documentsController.addMouseEventListener(labelLinkage, MouseEvent.MOUSE_PRESSED, event -> associatedDocument.saveFile(Document.REGULAR_FILE));
                            }
                        }
                        this.associatedDocumentList.add(labelLinkage);
                    }
                }
            }
        }

        return this.associatedDocumentList;
    }

    public void update(TableView tableView, DocumentsController documentsController, Document document) {

        this.documentsController = documentsController;
        this.document = document;

        // setAll discards every row left from the previous document and keeps only the name label;
        // the optional rows below are then appended in display order.
        this.getChildren().setAll(getLabelName(tableView));

        this.getLabelName(tableView).update(this.documentsController, document.getName(), "hyperlink");

        // Unread documents => semibold
        this.getStyleClass().remove("semibold");
        if ((document.getType() == Document.TYPE_SEND_DOCUMENT && !document.isRead()) || (document.getType() == Document.TYPE_RECEIVED_DOCUMENT && !document.isReadByEmail() && !document.isReadByCybble())) {
            this.getStyleClass().add("semibold");
        }

        // Signed
        if (document.getBehavior().hasBehavior(Behavior.BehaviorValue.POST_SIGN)) {
            // POST_SIGN takes precedence: when present, only the plain signed row is added, and
            // the SIGNED and SIGNED_BY_ME checks are skipped.
            this.getLabelSigned(tableView).setTooltip(Util.getInstance().tooltip(I18n.getInstance().getString("Version signée")+": "+document.getName()));
            this.getChildren().add(this.getLabelSigned(tableView));
        } else {
            if (document.getBehavior().hasBehavior(Behavior.BehaviorValue.SIGNED)) {
                // Any type other than TYPE_SEND_DOCUMENT gets the received caption.
                if (document.getType() == Document.TYPE_SEND_DOCUMENT) {
                    this.getLabelSignedOut(tableView).setTooltip(Util.getInstance().tooltip(I18n.getInstance().getString("Version envoyée paraphée") + " : " + document.getName()));
                    this.getChildren().add(this.getLabelSignedOut(tableView));
                } else {
                    this.getLabelSignedIn(tableView).setTooltip(Util.getInstance().tooltip(I18n.getInstance().getString("Version reçue paraphée")+": "+document.getName()));
                    this.getChildren().add(this.getLabelSignedIn(tableView));
                }
            }
            // This row can appear together with the sent or received signed row, but only for
            // received documents.
            if (document.getType() == Document.TYPE_RECEIVED_DOCUMENT && document.getBehavior().hasBehavior(Behavior.BehaviorValue.SIGNED_BY_ME)) {
                this.getLabelSignedByMe(tableView).setTooltip(Util.getInstance().tooltip(I18n.getInstance().getString("Version renvoyée paraphée")+": "+document.getName()));
                this.getChildren().add(this.getLabelSignedByMe(tableView));
            }
        }

        // share outs
        if (document.getSharedOutsList().size() > 0) {
            // With one recipient, the text shows the name and the tooltip adds the shared date.
            // With more, the text shows a count and the tooltip appends each recipient after a
            // comma; recipients A and B give the count text followed by ", A, B".
            if (document.getSharedOutsList().size() == 1) {
                UserCybbleSharedOut userCybbleSharedOut = document.getSharedOutsList().iterator().next();
                this.getLabelShared(tableView).update(this.documentsController, I18n.getInstance().getString("Document redistribué à %s", userCybbleSharedOut.toString()), "italic");
                this.getLabelShared(tableView).setTooltip(Util.getInstance().tooltip(I18n.getInstance().getString("Document redistribué à %s\nle %s", userCybbleSharedOut.toString(), userCybbleSharedOut.getSharedDate())));
            } else {
                String text = I18n.getInstance().getString("Document redistribué à %d utilisateurs", document.getSharedOutsList().size());
                this.getLabelShared(tableView).update(this.documentsController, text, "italic");
                String toolTipText = text;
                for (UserCybbleSharedOut userCybbleSharedOut : document.getSharedOutsList()) {
                    toolTipText = toolTipText.concat(", ").concat(userCybbleSharedOut.toString());
                }
                this.getLabelShared(tableView).setTooltip(Util.getInstance().tooltip(toolTipText));
            }
            this.getChildren().add(getLabelShared(tableView));
        }

        // Associated document
        if (document.getAgent().hasModuleFileAssociation() && (!ApplicationInstanceManager.getApplicationType().equals(ApplicationInstanceManager.TYPE.CYBBLE_APPLICATION) || document.isLRE())) {
            // Reached only when the agent has module file association and either the application
            // type is not CYBBLE_APPLICATION or the document is LRE. "ASYNC" is passed as is to
            // getAssociatedDocumentList.
            List<WeakReference<Document>> associatedList = document.getAssociatedDocumentList("ASYNC");
            if (associatedList.size() > 0) {
                this.getChildren().addAll(getAssociatedList(tableView, associatedList));
            }
        }
    }

    public void setProgressing(boolean isProcessing){
        // Dims the cell to 20% opacity while processing and restores full opacity afterwards.
        this.setOpacity(isProcessing ? 0.2 : 1);
    }
}
