/*
 * Renders one table cell that shows how a document was delivered and whether each delivery channel
 * has finished. The cell is a vertical stack of rows, and each row holds a status icon and a date
 * label. update() rebuilds the stack from the Document's flags on every call. It reuses icon,
 * container and label nodes that are created lazily and cached in fields, so a recycled cell does
 * not build them again. Each icon and label gets a mouse-press listener through the
 * DocumentsController when it is first created, and that listener reads the document field only
 * when clicked.
 */
package com.ralsabex.controllers.components.tableView.cellComponents;

import com.ralsabex.controllers.fragments.abstracts.DocumentsController;
import com.ralsabex.core.I18n;
import com.ralsabex.core.ImageViewCached;
import com.ralsabex.core.Util;
import com.ralsabex.core.ui.IconFactory;
import com.ralsabex.interfaces.IDocumentControllerOut;
import com.ralsabex.interfaces.ITableViewComponentSingle;
import com.ralsabex.models.tree.common.Document;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.TableView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

import org.controlsfx.glyphfont.FontAwesome;
import org.controlsfx.glyphfont.Glyph;

/**
 * Holds four groups of cached nodes, for the isSendByCybble, email, print and postal rows. Each
 * group has one row HBox, a pair of done/not-done icons with a container HBox for each icon, and a
 * CellText label. The listener lambdas read the current document, so a press opens the document
 * from the latest update(), not the one that was set when the node was built.
 */
public class CellRecept extends VBox implements ITableViewComponentSingle {

    /**
     * Row for the isSendByCybble channel. The two ImageViewCached icons differ only in their image
     * file; one is used when the document has been read and the other when it has not.
     */
    private HBox sendByCybbleHbox;
    private ImageViewCached sendByCybbleReadGlyph;
    private ImageViewCached sendByCybbleUnReadGlyph;
    private CellText sendByCybbleLabel;
    private HBox sendBycybbleReadGlyphContainer;
    private HBox sendBycybbleUnReadGlyphContainer;

    private HBox sendByEMailHbox;
    private Glyph sendByEMailReadGlyph;
    private Glyph sendByEMailUnReadGlyph;
    private CellText sendByEmailLabel;
    private HBox sendByEmailReadGlyphContainer;
    private HBox sendByEmailUnReadGlyphContainer;

    private HBox sendByPrintHbox;
    private Glyph sendByPrintPrintedGlyph;
    private Glyph sendByPrintUnPrintedGlyph;
    private CellText sendByPrintLabel;
    private HBox sendByPrintPrintedGlyphContainer;
    private HBox sendByPrintUnPrintedGlyphContainer;

    /**
     * The postal group also has VBox wrappers that stack the processed or unprocessed icon above
     * the lreText label when document.isLRE() is true, and each wrapper sits in its own
     * fixed-width HBox container.
     */
    private HBox sendByPostalHbox;
    private ImageViewCached sendByPostalProcessedGlyph;
    private ImageViewCached sendByPostalUnProcessedGlyph;
    private HBox sendByPostalProcessedGlyphContainer;
    private HBox sendByPostalUnProcessedGlyphContainer;
    private VBox sendByPostalLREProcessedGlyph;
    private VBox sendByPostalLREUnProcessedGlyph;
    private CellText sendByPostalLabel;
    private CellText lreText;
    private HBox sendByPostalLREProcessedGlyphContainer;
    private HBox sendByPostalLREUnProcessedGlyphContainer;
    
    /**
     * One-way flag for ITableViewComponentSingle; nothing in this class clears it once
     * setGarbaged() has set it.
     */
    private boolean isGarbaged = false;

    /**
     * Both fields are replaced on every update(). The getters below need documentsController to
     * register listeners, so none of them may run before the first update().
     */
    private DocumentsController documentsController;
    private Document document;

    /**
     * Package-private, so outside callers obtain cells through getInstance(). The rows are spaced
     * 2 px apart, and the 18 px left padding indents the whole stack inside the column.
     */
    CellRecept() {
        super(2);
        getStyleClass().add("textCell");
        setPadding(new Insets(0, 0, 0, 18));
        setAlignment(Pos.CENTER_LEFT);

    }

    /**
     * Hands the lookup to the TableViewComponentsManager tied to this table, keyed by this class
     * and the given id. The cast assumes the manager returns a CellRecept for the CellRecept.class
     * key.
     */
    public static CellRecept getInstance(TableView tableView, Integer id) {
        return (CellRecept) TableViewComponentsManager.getInstance(tableView).getTableViewComponent(CellRecept.class, id);
    }

    /**
     * Each of the icon containers below has a minimum width of 45 px and centres its icon. This
     * reserves the same leading space in every row, so labels after narrow icons still start at
     * that offset.
     */
    private HBox getSendBycybbleReadGlyphContainer() {
        if (sendBycybbleReadGlyphContainer == null) {
            sendBycybbleReadGlyphContainer = new HBox();
            sendBycybbleReadGlyphContainer.setMinWidth(45);
            sendBycybbleReadGlyphContainer.setAlignment(Pos.CENTER);
        }
        return sendBycybbleReadGlyphContainer;
    }

    private HBox getSendBycybbleUnReadGlyphContainer() {
        if (sendBycybbleUnReadGlyphContainer == null) {
            sendBycybbleUnReadGlyphContainer = new HBox();
            sendBycybbleUnReadGlyphContainer.setMinWidth(45);
            sendBycybbleUnReadGlyphContainer.setAlignment(Pos.CENTER);
        }
        return sendBycybbleUnReadGlyphContainer;
    }

    private HBox getSendByEmailReadGlyphContainer() {
        if (sendByEmailReadGlyphContainer == null) {
            sendByEmailReadGlyphContainer = new HBox();
            sendByEmailReadGlyphContainer.setMinWidth(45);
            sendByEmailReadGlyphContainer.setAlignment(Pos.CENTER);
        }
        return sendByEmailReadGlyphContainer;
    }

    private HBox getSendByEmailUnReadGlyphContainer() {
        if (sendByEmailUnReadGlyphContainer == null) {
            sendByEmailUnReadGlyphContainer = new HBox();
            sendByEmailUnReadGlyphContainer.setMinWidth(45);
            sendByEmailUnReadGlyphContainer.setAlignment(Pos.CENTER);
        }
        return sendByEmailUnReadGlyphContainer;
    }

    private HBox getSendByPrintPrintedGlyphContainer() {
        if (sendByPrintPrintedGlyphContainer == null) {
            sendByPrintPrintedGlyphContainer = new HBox();
            sendByPrintPrintedGlyphContainer.setMinWidth(45);
            sendByPrintPrintedGlyphContainer.setAlignment(Pos.CENTER);
        }
        return sendByPrintPrintedGlyphContainer;
    }

    private HBox getSendByPrintUnPrintedGlyphContainer() {
        if (sendByPrintUnPrintedGlyphContainer == null) {
            sendByPrintUnPrintedGlyphContainer = new HBox();
            sendByPrintUnPrintedGlyphContainer.setMinWidth(45);
            sendByPrintUnPrintedGlyphContainer.setAlignment(Pos.CENTER);
        }
        return sendByPrintUnPrintedGlyphContainer;
    }

    private HBox getSendByPostalProcessedGlyphContainer() {
        if (sendByPostalProcessedGlyphContainer == null) {
            sendByPostalProcessedGlyphContainer = new HBox();
            sendByPostalProcessedGlyphContainer.setMinWidth(45);
            sendByPostalProcessedGlyphContainer.setAlignment(Pos.CENTER);
        }
        return sendByPostalProcessedGlyphContainer;
    }

    private HBox getSendByPostalUnProcessedGlyphContainer() {
        if (sendByPostalUnProcessedGlyphContainer == null) {
            sendByPostalUnProcessedGlyphContainer = new HBox();
            sendByPostalUnProcessedGlyphContainer.setMinWidth(45);
            sendByPostalUnProcessedGlyphContainer.setAlignment(Pos.CENTER);
        }
        return sendByPostalUnProcessedGlyphContainer;
    }

    /**
     * Same 45 px container as the others, but it wraps the VBox that stacks the postal icon above
     * the lreText label.
     */
    private HBox getSendByPostalLREProcessedGlyphContainer() {
        if (sendByPostalLREProcessedGlyphContainer == null) {
            sendByPostalLREProcessedGlyphContainer = new HBox();
            sendByPostalLREProcessedGlyphContainer.setMinWidth(45);
            sendByPostalLREProcessedGlyphContainer.setAlignment(Pos.CENTER);
        }
        return sendByPostalLREProcessedGlyphContainer;
    }

    private HBox getSendByPostalLREUnProcessedGlyphContainer() {
        if (sendByPostalLREUnProcessedGlyphContainer == null) {
            sendByPostalLREUnProcessedGlyphContainer = new HBox();
            sendByPostalLREUnProcessedGlyphContainer.setMinWidth(45);
            sendByPostalLREUnProcessedGlyphContainer.setAlignment(Pos.CENTER);
        }
        return sendByPostalLREUnProcessedGlyphContainer;
    }

    /**
     * Row boxes use zero spacing, so the label sits right against the 45 px icon container.
     * update() clears this box before refilling it, which keeps reused cells from piling up
     * children.
     */
    private HBox getSendByCybbleHbox() {
        if (sendByCybbleHbox == null) {
            sendByCybbleHbox = new HBox(0);
            sendByCybbleHbox.setAlignment(Pos.CENTER_LEFT);
        }
        return sendByCybbleHbox;
    }

    /**
     * Builds the icon and its listener on the first call only; later calls just return the cached
     * container. The getter returns the container rather than the icon, so callers always add the
     * fixed-width wrapper to a row.
     */
    private HBox getSendByCybbleReadGlyph() {
        if (sendByCybbleReadGlyph == null) {
            sendByCybbleReadGlyph = new ImageViewCached("graphics/cybble_setup24.png");
            documentsController.addMouseEventListener(sendByCybbleReadGlyph, MouseEvent.MOUSE_PRESSED, (event) -> document.open(Document.REGULAR_FILE));
            getSendBycybbleReadGlyphContainer().getChildren().setAll(sendByCybbleReadGlyph);
        }
        return getSendBycybbleReadGlyphContainer();
    }

    private HBox getSendByCybbleUnReadGlyph() {
        if (sendByCybbleUnReadGlyph == null) {
            sendByCybbleUnReadGlyph = new ImageViewCached("graphics/cybble_setup24_disabled.png");
            documentsController.addMouseEventListener(sendByCybbleUnReadGlyph, MouseEvent.MOUSE_PRESSED, (event) -> document.open(Document.REGULAR_FILE));
            getSendBycybbleUnReadGlyphContainer().getChildren().setAll(sendByCybbleUnReadGlyph);
        }
        return getSendBycybbleUnReadGlyphContainer();
    }

    /**
     * CellText comes from the same table's component pool. The listener is added only once, when
     * the label is created; update() changes only its text and style.
     */
    private CellText getSendByCybbleLabel(TableView tableView) {
        if (sendByCybbleLabel == null) {
            sendByCybbleLabel = CellText.getInstance(tableView);
            documentsController.addMouseEventListener(sendByCybbleLabel, MouseEvent.MOUSE_PRESSED, (event) -> document.open(Document.REGULAR_FILE));
        }
        return sendByCybbleLabel;
    }

    private HBox getSendByEMailHbox() {
        if (sendByEMailHbox == null) {
            sendByEMailHbox = new HBox(0);
            sendByEMailHbox.setAlignment(Pos.CENTER_LEFT);
        }
        return sendByEMailHbox;
    }

    /**
     * The email icons use the same FontAwesome glyph at 21 px, with one colour for read and
     * another for unread. Both show the same localized tooltip.
     */
    private HBox getSendByEMailReadGlyph() {
        if (sendByEMailReadGlyph == null) {
            sendByEMailReadGlyph = IconFactory.geticon(FontAwesome.Glyph.AT, 21d, "#3D9811");
            sendByEMailReadGlyph.setTooltip(Util.getInstance().tooltip(I18n.getInstance().getString("Envoyé par email")));

            documentsController.addMouseEventListener(sendByEMailReadGlyph, MouseEvent.MOUSE_PRESSED, (event) -> document.open(Document.REGULAR_FILE));
            getSendByEmailReadGlyphContainer().getChildren().setAll(sendByEMailReadGlyph);
        }
        return getSendByEmailReadGlyphContainer();
    }

    private HBox getSendByEMailUnReadGlyph() {
        if (sendByEMailUnReadGlyph == null) {
            sendByEMailUnReadGlyph = IconFactory.geticon(FontAwesome.Glyph.AT, 21d, "#DE790D");
            sendByEMailUnReadGlyph.setTooltip(Util.getInstance().tooltip(I18n.getInstance().getString("Envoyé par email")));

            documentsController.addMouseEventListener(sendByEMailUnReadGlyph, MouseEvent.MOUSE_PRESSED, (event) -> document.open(Document.REGULAR_FILE));

            getSendByEmailUnReadGlyphContainer().getChildren().setAll(sendByEMailUnReadGlyph);
        }
        return getSendByEmailUnReadGlyphContainer();
    }

    private CellText getSendByEmailLabel(TableView tableView) {
        if (sendByEmailLabel == null) {
            sendByEmailLabel = CellText.getInstance(tableView);
            documentsController.addMouseEventListener(sendByEmailLabel, MouseEvent.MOUSE_PRESSED, (event) -> document.open(Document.REGULAR_FILE));

        }
        return sendByEmailLabel;
    }

    private HBox getSendByPrintHbox() {
        if (sendByPrintHbox == null) {
            sendByPrintHbox = new HBox(0);
            sendByPrintHbox.setAlignment(Pos.CENTER_LEFT);
        }
        return sendByPrintHbox;
    }

    /**
     * The printed and unprinted icons share the glyph and size but differ in colour and in tooltip
     * key, so hovering tells the user whether printing is done or only requested.
     */
    private HBox getSendByPrintPrintedGlyph() {
        if (sendByPrintPrintedGlyph == null) {
            sendByPrintPrintedGlyph = IconFactory.geticon(FontAwesome.Glyph.PRINT, 21d, "#3D9811");
            sendByPrintPrintedGlyph.setTooltip(Util.getInstance().tooltip(I18n.getInstance().getString("Impression réalisée")));

            documentsController.addMouseEventListener(sendByPrintPrintedGlyph, MouseEvent.MOUSE_PRESSED, (event) -> document.open(Document.REGULAR_FILE));

            getSendByPrintPrintedGlyphContainer().getChildren().setAll(sendByPrintPrintedGlyph);
        }
        return getSendByPrintPrintedGlyphContainer();
    }

    private HBox getSendByPrintUnPrintedGlyph() {
        if (sendByPrintUnPrintedGlyph == null) {
            sendByPrintUnPrintedGlyph = IconFactory.geticon(FontAwesome.Glyph.PRINT, 21d, "#DE790D");
            sendByPrintUnPrintedGlyph.setTooltip(Util.getInstance().tooltip(I18n.getInstance().getString("Dépos\u00e9 pour impression")));
            documentsController.addMouseEventListener(sendByPrintUnPrintedGlyph, MouseEvent.MOUSE_PRESSED, (event) -> document.open(Document.REGULAR_FILE));
            getSendByPrintUnPrintedGlyphContainer().getChildren().setAll(sendByPrintUnPrintedGlyph);
        }
        return getSendByPrintUnPrintedGlyphContainer();
    }

    private CellText getSendByPrintLabel(TableView tableView) {
        if (sendByPrintLabel == null) {
            sendByPrintLabel = CellText.getInstance(tableView);
            documentsController.addMouseEventListener(sendByPrintLabel, MouseEvent.MOUSE_PRESSED, (event) -> document.open(Document.REGULAR_FILE));
        }
        return sendByPrintLabel;
    }

    private HBox getSendByPostalHbox() {
        if (sendByPostalHbox == null) {
            sendByPostalHbox = new HBox(0);
            sendByPostalHbox.setAlignment(Pos.CENTER_LEFT);
        }
        return sendByPostalHbox;
    }

    /**
     * Postal icons are image files, unlike the email and print glyphs. The processed and
     * unprocessed variants use different images but the same listener.
     */
    private HBox getSendByPostalProcessedGlyph() {
        if (sendByPostalProcessedGlyph == null) {
            sendByPostalProcessedGlyph = new ImageViewCached("graphics/brand.png");
            documentsController.addMouseEventListener(sendByPostalProcessedGlyph, MouseEvent.MOUSE_PRESSED, (event) -> document.open(Document.REGULAR_FILE));
            getSendByPostalProcessedGlyphContainer().getChildren().setAll(sendByPostalProcessedGlyph);
        }
        return getSendByPostalProcessedGlyphContainer();
    }

    private HBox getSendByPostalUnProcessedGlyph() {
        if (sendByPostalUnProcessedGlyph == null) {
            sendByPostalUnProcessedGlyph = new ImageViewCached("graphics/brand_unactive.png");
            documentsController.addMouseEventListener(sendByPostalUnProcessedGlyph, MouseEvent.MOUSE_PRESSED, (event) -> document.open(Document.REGULAR_FILE));
            getSendByPostalUnProcessedGlyphContainer().getChildren().setAll(sendByPostalUnProcessedGlyph);
        }
        return getSendByPostalUnProcessedGlyphContainer();
    }

    /**
     * The VBox is created once, but its children are set on every call.
     * getSendByPostalProcessedGlyph() returns the same container HBox used in the non-LRE row, and
     * a JavaFX node can have only one parent at a time, so it must be re-attached here whenever
     * this stacked form is shown.
     */
    private HBox getSendByPostalLREProcessedGlyph(TableView tableView) {
        if (sendByPostalLREProcessedGlyph == null) {
            sendByPostalLREProcessedGlyph = new VBox();
            sendByPostalLREProcessedGlyph.setAlignment(Pos.CENTER);
            getSendByPostalLREProcessedGlyphContainer().getChildren().setAll(sendByPostalLREProcessedGlyph);
        }
        // Order matters: icon on top, lreText below. setAll also moves lreText out of whichever
        // postal wrapper held it before.
        sendByPostalLREProcessedGlyph.getChildren().setAll(getSendByPostalProcessedGlyph(), getLreText(tableView));
        return getSendByPostalLREProcessedGlyphContainer();
    }

    /**
     * Mirror of the processed variant for documents not yet processed. It shares the same single
     * lreText node, which is re-parented into this VBox on each call.
     */
    private HBox getSendByPostalLREUnProcessedGlyph(TableView tableView) {
        if (sendByPostalLREUnProcessedGlyph == null) {
            sendByPostalLREUnProcessedGlyph = new VBox();
            sendByPostalLREUnProcessedGlyph.setAlignment(Pos.CENTER);
            getSendByPostalLREUnProcessedGlyphContainer().getChildren().setAll(sendByPostalLREUnProcessedGlyph);
        }
        sendByPostalLREUnProcessedGlyph.getChildren().setAll(getSendByPostalUnProcessedGlyph(), getLreText(tableView));
        return getSendByPostalLREUnProcessedGlyphContainer();
    }

    private CellText getSendByPostalLabel(TableView tableView) {
        if (sendByPostalLabel == null) {
            sendByPostalLabel = CellText.getInstance(tableView);
            documentsController.addMouseEventListener(sendByPostalLabel, MouseEvent.MOUSE_PRESSED, (event) -> document.open(Document.REGULAR_FILE));
        }
        return sendByPostalLabel;
    }

    /**
     * One label is shared by both stacked postal icons. Its text and styles are set once, at
     * creation, because the key and styles never change between rows.
     */
    private CellText getLreText(TableView tableView) {
        if (lreText == null) {
            lreText = CellText.getInstance(tableView);
            // Passes the localized text followed by four style classes, giving a small, bold
            // italic caption under the postal icon.
            lreText.update(documentsController, I18n.getInstance().getString("LREL"), "italic", "bold", "itemTextSmallSmallest", "textColor");
            documentsController.addMouseEventListener(lreText, MouseEvent.MOUSE_PRESSED, (event) -> document.open(Document.REGULAR_FILE));
        }
        return lreText;
    }

    /**
     * Only sets the flag; the node's children and listeners stay as they are.
     */
    @Override
    public void setGarbaged() {
        isGarbaged = true;
    }

    @Override
    public boolean isGarbaged() {
        return isGarbaged;
    }

    /**
     * Rebuilds the whole cell for one document. It stores the controller and document first,
     * because lazily created nodes register listeners through documentsController and their
     * lambdas read document. Then it resets the style and the children, and adds one row per
     * applicable channel. A single call can add up to three rows: postal, email and print when
     * isSendByCybble() is false, or the isSendByCybble row plus print when it is true.
     */
    public void update(TableView tableView, DocumentsController documentsController, Document document) {
        this.documentsController = documentsController;
        this.document = document;
        // The style is removed before the conditions are tested again, so a recycled cell does not
        // keep the bold look from the previous row. It is added for a sent document nobody has
        // read, and for a received document read by neither email nor the isReadByCybble path.
        getStyleClass().remove("semibold");
        if (document.getType() == Document.TYPE_SEND_DOCUMENT && !document.isRead()){
            getStyleClass().add("semibold");
        }
        if (document.getType() == Document.TYPE_RECEIVED_DOCUMENT && !document.isReadByEmail() && !document.isReadByCybble()){
            getStyleClass().add("semibold");
        }

        // The cell and all four row boxes are emptied before any addAll. Without this, a reused
        // row box would keep the previous icon and label, and the addAll calls would fail on
        // duplicate children.
        getChildren().clear();
        getSendByCybbleHbox().getChildren().clear();
        getSendByEMailHbox().getChildren().clear();
        getSendByPrintHbox().getChildren().clear();
        getSendByPostalHbox().getChildren().clear();

        // Set labels
        if (document.isSendByCybble()) {
            // Which branch runs depends on the type of controller, not only on the document's
            // flags. With an IDocumentControllerOut the wording is "sent"; with any other
            // controller it is "received", and the email row may be used instead.
            if (documentsController instanceof IDocumentControllerOut) {
                // Unread on both paths shows the unread icon and only the send date.
                if (!document.isReadByEmail() && !document.isReadByCybble()) {
                    getSendByCybbleLabel(tableView).update(documentsController, I18n.getInstance().getString("Non lu, envoyé le %s", document.getSendDate()), "hyperlink");
                    getSendByCybbleHbox().getChildren().addAll(getSendByCybbleUnReadGlyph(), getSendByCybbleLabel(tableView));
                    getChildren().add(getSendByCybbleHbox());
                } else {
                    // Read branch. If the document went through neither print nor postal
                    // processing, the generic getReadDate() is shown. Otherwise a path-specific
                    // read date is chosen, checking isReadByCybble before email. Example: with
                    // read by email false, read by isReadByCybble true and processed by print
                    // true, the first test fails, the next is reached, and getReadDateCybble()
                    // fills the first %s.
                    if (!document.isProcessedByPrint() && !document.isProcessedByMaileva()) {
                        getSendByCybbleLabel(tableView).update(documentsController, I18n.getInstance().getString("Lu le %s, envoyé le %s", document.getReadDate(), document.getSendDate()), "hyperlink");
                    } else if (document.isReadByCybble()) {
                        getSendByCybbleLabel(tableView).update(documentsController, I18n.getInstance().getString("Lu le %s, envoyé le %s", document.getReadDateCybble(), document.getSendDate()), "hyperlink");
                    } else if (document.isReadByEmail()) {
                        getSendByCybbleLabel(tableView).update(documentsController, I18n.getInstance().getString("Lu le %s, envoyé le %s", document.getReadDateEmail(), document.getSendDate()), "hyperlink");
                    }
                    // Whichever label text was chosen above, this row always gets the read icon.
                    // The label is fetched again here, but it is the same cached node that was
                    // just updated.
                    getSendByCybbleHbox().getChildren().addAll(getSendByCybbleReadGlyph(), getSendByCybbleLabel(tableView));
                    getChildren().add(getSendByCybbleHbox());
                }
            } else {
                // A read via isReadByCybble takes priority. Otherwise a read via email switches to
                // the email row and its icon, and if neither is true the isSendByCybble row is
                // shown with the unread icon.
                if (document.isReadByCybble()) {
                    getSendByCybbleLabel(tableView).update(documentsController, I18n.getInstance().getString("Lu le %s, reçu le %s", document.getReadDateCybble(), document.getSendDate()), "hyperlink");
                    getSendByCybbleHbox().getChildren().addAll(getSendByCybbleReadGlyph(), getSendByCybbleLabel(tableView));
                    getChildren().add(getSendByCybbleHbox());
                } else if (document.isReadByEmail()) {
                    getSendByEmailLabel(tableView).update(documentsController, I18n.getInstance().getString("Lu le %s, envoyé le %s", document.getReadDateEmail(), document.getSendDate()), "hyperlink");
                    getSendByEMailHbox().getChildren().addAll(getSendByEMailReadGlyph(), getSendByEmailLabel(tableView));
                    getChildren().add(getSendByEMailHbox());

                } else {
                    getSendByCybbleLabel(tableView).update(documentsController, I18n.getInstance().getString("Non lu, reçu le %s", document.getSendDate()), "hyperlink");
                    getSendByCybbleHbox().getChildren().addAll(getSendByCybbleUnReadGlyph(), getSendByCybbleLabel(tableView));
                    getChildren().add(getSendByCybbleHbox());
                }
            }
        } else {
            // Postal and email are not exclusive here, so a document can get both rows, with
            // postal always placed above email.
            if (document.isSendByPostal()) {
                if (document.isProcessedByMaileva()) {
                    getSendByPostalLabel(tableView).update(documentsController, I18n.getInstance().getString("Déposé le %s, traité le %s", document.getSendDate(), document.getProcessedDateMaileva()), "hyperlink");
                    // The isLRE() choice only swaps the plain icon container for the stacked
                    // icon-plus-caption container; the label text depends only on the processing
                    // state.
                    if (!document.isLRE()) {
                        getSendByPostalHbox().getChildren().addAll(getSendByPostalProcessedGlyph(), getSendByPostalLabel(tableView));
                    } else {
                        getSendByPostalHbox().getChildren().addAll(getSendByPostalLREProcessedGlyph(tableView), getSendByPostalLabel(tableView));
                    }
                } else {
                    getSendByPostalLabel(tableView).update(documentsController, I18n.getInstance().getString("En cours de traitement, déposé le %s", document.getSendDate()), "hyperlink");
                    if (!document.isLRE()) {
                        getSendByPostalHbox().getChildren().addAll(getSendByPostalUnProcessedGlyph(), getSendByPostalLabel(tableView));
                    } else {
                        getSendByPostalHbox().getChildren().addAll(getSendByPostalLREUnProcessedGlyph(tableView), getSendByPostalLabel(tableView));
                    }
                }
                getChildren().add(getSendByPostalHbox());
            }

            // The email row picks its icon and text from isReadByEmail(). Unread shows only the
            // send date, and read shows the email read date and then the send date.
            if (document.isSendByEmail()) {
                if (document.isReadByEmail()) {
                    getSendByEmailLabel(tableView).update(documentsController, I18n.getInstance().getString("Lu le %s, envoyé le %s", document.getReadDateEmail(), document.getSendDate()), "hyperlink");
                    getSendByEMailHbox().getChildren().addAll(getSendByEMailReadGlyph(), getSendByEmailLabel(tableView));
                } else {
                    getSendByEmailLabel(tableView).update(documentsController, I18n.getInstance().getString("Non lu, envoyé le %s", document.getSendDate()), "hyperlink");
                    getSendByEMailHbox().getChildren().addAll(getSendByEMailUnReadGlyph(), getSendByEmailLabel(tableView));
                }

                getChildren().add(getSendByEMailHbox());
            }
        }
        // The print row is checked outside the channel branches, so it can appear after an
        // isSendByCybble row as well as after postal and email rows, but only for
        // TYPE_SEND_DOCUMENT.
        if (document.getType() == Document.TYPE_SEND_DOCUMENT && document.isSendByPrint()) {

            // Printed shows the send date and the print processing date. Otherwise the label shows
            // only the send date, with the unprinted icon.
            if (document.isProcessedByPrint()) {
                getSendByPrintLabel(tableView).update(documentsController, I18n.getInstance().getString("Déposé le %s, imprimé le %s", document.getSendDate(), document.getProcessedDatePrint()), "hyperlink");
                getSendByPrintHbox().getChildren().addAll(getSendByPrintPrintedGlyph(), getSendByPrintLabel(tableView));
            } else {
                getSendByPrintLabel(tableView).update(documentsController, I18n.getInstance().getString("A imprimer, déposé le %s", document.getSendDate()), "hyperlink");
                getSendByPrintHbox().getChildren().addAll(getSendByPrintUnPrintedGlyph(), getSendByPrintLabel(tableView));
            }

            getChildren().add(getSendByPrintHbox());
        }
    }

    /**
     * Dims the whole cell, including every row and its icons, to 0.2 opacity while processing, and
     * restores full opacity after. Layout and listeners are left untouched.
     */
    public void setProgressing(boolean isProcessing) {
        setOpacity(isProcessing ? 0.2 : 1);
    }
}
