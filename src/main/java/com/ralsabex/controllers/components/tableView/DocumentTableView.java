/*
 * Builds a JavaFX table of IFilterable rows whose columns are chosen at runtime through addColumn.
 * Each TypeColumn case creates one column with a header label and a cell factory tied to the
 * owning controller. The table keeps its own sort state: clicks on the headers of sortable
 * document columns flip the direction, record a SortColumn and send PAGINATION_CHANGED, and
 * SortColumn.getSortParameter turns that state into a JSON-style sort string. autoWidth, called
 * once after the columns exist, shares spare width among the resizable columns and redoes it when
 * the table width changes or APPLICATION_RESIZED arrives. Notifications also swap the header
 * checkbox icon, and unregister tears down columns, items and the observer link.
 */
package com.ralsabex.controllers.components.tableView;

import com.ralsabex.controllers.abstracts.BaseController;
import com.ralsabex.controllers.components.tableView.cellFactories.common.DocumentCheckboxCellFactory;
import com.ralsabex.controllers.components.tableView.cellFactories.common.DocumentDateCellFactory;
import com.ralsabex.controllers.components.tableView.cellFactories.common.DocumentErrorCellFactory;
import com.ralsabex.controllers.components.tableView.cellFactories.common.DocumentNameCellFactory;
import com.ralsabex.controllers.components.tableView.cellFactories.common.DocumentPathCellFactory;
import com.ralsabex.controllers.components.tableView.cellFactories.common.DocumentSizeCellFactory;
import com.ralsabex.controllers.components.tableView.cellFactories.cybble.document.DocumentErrorActionsCellFactory;
import com.ralsabex.controllers.components.tableView.cellFactories.cybble.document.DocumentOwnerCellFactory;
import com.ralsabex.controllers.components.tableView.cellFactories.cybble.document.DocumentPreviewCellCybbleFactory;
import com.ralsabex.controllers.components.tableView.cellFactories.cybble.document.DocumentReceptCellFactory;
import com.ralsabex.controllers.components.tableView.cellFactories.cybble.document.DocumentRecipientSenderCellFactory;
import com.ralsabex.controllers.components.tableView.cellFactories.cybble.document.DocumentSizeCellWithCutFactory;
import com.ralsabex.controllers.components.tableView.cellFactories.cybble.document.DocumentUndeleteActionsCellFactory;
import com.ralsabex.controllers.components.tableView.cellFactories.cybble.document.DocumentValidSendCellFactory;
import com.ralsabex.controllers.components.tableView.cellFactories.cybble.postSign.PostSignActionsCellFactory;
import com.ralsabex.controllers.components.tableView.cellFactories.cybble.postSign.PostSignSignatoriesCellFactory;
import com.ralsabex.controllers.components.tableView.cellFactories.cybble.postSign.PostSignStatusCellFactory;
import com.ralsabex.controllers.components.tableView.cellFactories.cybble.pt.PtAddressCellFactory;
import com.ralsabex.controllers.components.tableView.cellFactories.cybble.pt.PtDiffusionCellFactory;
import com.ralsabex.controllers.components.tableView.cellFactories.cybble.pt.PtEmailCellFactory;
import com.ralsabex.controllers.components.tableView.cellFactories.cybble.pt.PtNameAndAddressCellFactory;
import com.ralsabex.controllers.components.tableView.cellFactories.cybble.pt.PtNameExpandableCellFactory;
import com.ralsabex.controllers.components.tableView.cellFactories.cybble.pt.PtRemovePtCellFactory;
import com.ralsabex.controllers.components.tableView.cellFactories.cybble.pt.PtSiretCellFactory;
import com.ralsabex.controllers.components.tableView.cellFactories.cybble.pt.PtStatusCellFactory;
import com.ralsabex.controllers.components.tableView.cellFactories.ged.DocumentPreviewAssociationCellFactory;
import com.ralsabex.controllers.fragments.abstracts.DocumentsController;
import com.ralsabex.controllers.fragments.cybble.PtsControllerCybble;
import com.ralsabex.controllers.views.cybble.TvaCollisionsController;
import com.ralsabex.core.AppLogger;
import com.ralsabex.core.Facade;
import com.ralsabex.core.I18n;
import com.ralsabex.core.Notification;
import com.ralsabex.core.Notify;
import com.ralsabex.core.Observable;
import com.ralsabex.core.Util;
import com.ralsabex.core.ui.IconFactory;
import com.ralsabex.interfaces.IFilterable;
import com.ralsabex.interfaces.IGarbageAllowable;
import com.ralsabex.interfaces.INotification;
import com.ralsabex.interfaces.IObserver;
import com.ralsabex.models.tree.common.Document;
import com.sun.javafx.scene.control.behavior.CellBehaviorBase;

import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicLong;

import javafx.collections.FXCollections;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;

import org.controlsfx.glyphfont.FontAwesome;
import org.controlsfx.glyphfont.Glyph;

/**
 * Three constructors serve three controller kinds, but only the DocumentsController one sets
 * documentsController. Column types that read documentsController (both previews, NAME, PATH,
 * SENT, RECEPT, SENDER, RECIPIENT) and updatePlaceholder therefore need that constructor; SENDER
 * and RECIPIENT also call getCurrentFolder() on it directly.
 */
public class DocumentTableView extends TableView<IFilterable> implements IObserver, IGarbageAllowable {

    /**
     * These three strings are the expected bodies of
     * DOCUMENT_SELECTED_PROPERTY_CHANGE_FOR_TABLEVIEW, and handleNotification maps each one to a
     * header glyph.
     */
    public static final String ALL_SELECTED_IN_TABLEVIEW = "ALL_SELECTED_IN_TABLEVIEW";
    public static final String ALL_UNSELECTED_IN_TABLEVIEW = "ALL_UNSELECTED_IN_TABLEVIEW";
    public static final String PARTIAL_SELECTED_IN_TABLEVIEW = "PARTIAL_SELECTED_IN_TABLEVIEW";
    /**
     * Filled by setListNotificationInterests and returned as-is by getListNotificationInterests.
     * Being a HashSet, it keeps one entry per Notify value even when it is filled again.
     */
    protected final HashSet<Notify> listNotification = new HashSet<>();
    /**
     * The three glyphs are created once per table and swapped in and out of the checkbox column
     * header, so the click listeners attached in addColumn stay with whichever icon is currently
     * shown.
     */
    Glyph allChecked = IconFactory.geticon(FontAwesome.Glyph.CHECK_SQUARE_ALT, 20.0, "#2c55a2");
    Glyph allUnChecked = IconFactory.geticon(FontAwesome.Glyph.SQUARE_ALT, 20.0, "#2c55a2");
    Glyph partialChecked = IconFactory.geticon(FontAwesome.Glyph.MINUS_SQUARE_ALT, 20.0, "#2c55a2");
    /**
     * Counter of resizable columns, rebuilt from zero on every customResize pass and used there as
     * the divisor for sharing spare width. It is a field rather than a local because the forEach
     * lambda increments it.
     */
    private Integer resizable = 0;
    /**
     * Current sort direction and column. They default to ascending by NAME, can be reset through
     * setSortable, are changed by header clicks, and are read by SortColumn.getSortParameter.
     */
    private TableColumn.SortType sort = TableColumn.SortType.ASCENDING;
    private SortColumn columnsorted = SortColumn.NAME;
    /**
     * Receives every listener registration and every notification sent by this table, whichever
     * constructor was used.
     */
    private BaseController fragmentController;
    /**
     * Stays null unless the DocumentsController constructor was used.
     */
    private DocumentsController documentsController;
    private TableColumn<IFilterable, Integer> columnCheckbox;
    private TableColumn<IFilterable, Integer> columnPreviewAssociation; //GED
    private TableColumn<IFilterable, Integer> columnPreviewCybble; //CYBBLE
    private TableColumn<IFilterable, Integer> columnRequestSending;
    private TableColumn<IFilterable, Integer> postSignActions;
    private TableColumn<IFilterable, Integer> postSignStatus;
    private TableColumn<IFilterable, Integer> signatories;
    private TableColumn<IFilterable, Integer> columnDate;
    private TableColumn<IFilterable, Integer> columnDateDelete;
    private TableColumn<IFilterable, Integer> postSignName;
    private TableColumn<IFilterable, Integer> columnName;
    private TableColumn<IFilterable, Integer> columnPath;
    private TableColumn<IFilterable, Integer> columnSent;
    private TableColumn<IFilterable, Integer> columnSize;
    private TableColumn<IFilterable, Integer> columnSizeWithCut;
    private TableColumn<IFilterable, Integer> columnRead;
    private TableColumn<IFilterable, Integer> columnErrorReason;
    private TableColumn<IFilterable, Integer> columnErrorAction;
    private TableColumn<IFilterable, Integer> columnUndelete;
    private TableColumn<IFilterable, Integer> columnSender;
    private TableColumn<IFilterable, Integer> columnRecipient;
    private TableColumn<IFilterable, Integer> columnOwner;
    private TableColumn<IFilterable, Integer> ptSiret;
    private TableColumn<IFilterable, Integer> ptEmail;
    private TableColumn<IFilterable, Integer> ptNameAndAddress;
    private TableColumn<IFilterable, Integer> ptNameExpandable;
    private TableColumn<IFilterable, Integer> ptAddress;
    private TableColumn<IFilterable, Integer> ptStatus;
    private TableColumn<IFilterable, Integer> ptDiffusion;
    private TableColumn<IFilterable, Integer> ptRemove;
    private DocumentCheckboxCellFactory documentCheckboxCellFactory;
    /* Preview */
    private DocumentPreviewCellCybbleFactory documentPreviewCellCybbleFactory;
    private DocumentPreviewAssociationCellFactory documentPreviewAssociationCellFactory;
    /*common*/
    private DocumentDateCellFactory documentDateCellFactory;
    private DocumentErrorCellFactory documentErrorCellFactory;
    private DocumentPathCellFactory documentPathCellFactory;
    private DocumentNameCellFactory documentNameCellFactory;
    private DocumentSizeCellFactory documentSizeCellFactory;
    private DocumentSizeCellWithCutFactory documentSizeCellWithCutFactory;
    /*CYBBLE*/
    private DocumentUndeleteActionsCellFactory documentUndeleteActionsCellFactory;
    private DocumentReceptCellFactory documentReceptCellFactory;
    private DocumentErrorActionsCellFactory documentErrorActionsCellFactory;
    private DocumentRecipientSenderCellFactory documentRecipientSenderCellFactory;
    private DocumentOwnerCellFactory documentOwnerCellFactory;
    private DocumentValidSendCellFactory documentValidSendCellFactory;
    /* POSTSIGN_*/
    private PostSignSignatoriesCellFactory postSignSignatoriesCellFactory;
    private PostSignActionsCellFactory postSignActionsCellFactory;
    private PostSignStatusCellFactory postSignStatusCellFactory;
    /*PT*/
    private PtNameExpandableCellFactory ptNameExpandableCellFactory;
    private PtAddressCellFactory ptAddressCellFactory;
    private PtStatusCellFactory ptStatusCellFactory;
    private PtNameAndAddressCellFactory ptNameAndAddressCellFactory;
    private PtSiretCellFactory ptSiretCellFactory;

    private PtEmailCellFactory ptMailEditableCellFactory;
    private PtDiffusionCellFactory ptDiffusionCellFactory;
    private PtRemovePtCellFactory ptRemovePtCellFactory;

    /**
     * Set by the first autoWidth call so that later calls return early and do not register
     * listeners or the observer twice.
     */
    private boolean initialized = false;
    /**
     * Only recorded by setGarbaged and reported by isGarbaged; nothing else in this class reads
     * it.
     */
    private boolean isGarbaged = false;

    /**
     * Besides styling, this constructor sets a resize policy whose callback just returns true and
     * changes no column widths, so widths stay as the columns define them until customResize takes
     * over.
     */
    public DocumentTableView(final DocumentsController documentsController) {
        this.documentsController = documentsController;
        this.fragmentController = documentsController;
        getStyleClass().addAll("tableViewfileContainer", "segoe");
        setStyle("-fx-border-style: dashed");
        this.setColumnResizePolicy(param -> true);
        updatePlaceholder();
        // Keeps the breadcrumb in step with the selection, but only while the current folder is a
        // fake folder, where rows can come from different real folders.
        fragmentController.addPropertyEventListener(this.getSelectionModel().selectedItemProperty(), propertyChangeEvent -> {
            if (documentsController.getCurrentFolder().isFakeFolder()) {
                // The new value is cast to Document, so in a fake folder every selectable row must
                // be a Document. The breadcrumb update runs on a new thread, off the listener's
                // thread.
                if (propertyChangeEvent.getNewValue() != null) {
                    Facade.getInstance().execute(() -> {
                        documentsController.breadcrumbTrailUpdate(((Document) propertyChangeEvent.getNewValue()).getFolderId());
                    }, Observable.THREAD_TYPE.NEW_THREAD);
                } else {
                    // With no selection, the breadcrumb falls back to the fake folder's own id.
                    Facade.getInstance().execute(() -> documentsController.breadcrumbTrailUpdate(documentsController.getCurrentFolder().getId()), Observable.THREAD_TYPE.NEW_THREAD);
                }
            }
        });
    }

    /**
     * Partner tables leave documentsController null and call neither updatePlaceholder nor the
     * selection listener; their columns are the PT_* types that only use fragmentController.
     */
    public DocumentTableView(final PtsControllerCybble ptsControllerCybble) {
        this.fragmentController = ptsControllerCybble;
        getStyleClass().addAll("tableViewfileContainer", "segoe");
        setStyle("-fx-border-style: dashed");
        this.setColumnResizePolicy(param -> true);
    }

    public DocumentTableView(final TvaCollisionsController tvaCollisionsController) {
        this.fragmentController = tvaCollisionsController;
        getStyleClass().addAll("tableViewfileContainer", "segoe");
        setStyle("-fx-border-style: dashed");
        this.setColumnResizePolicy(param -> true);
    }

    @Override
    public void setGarbaged() {
        isGarbaged = true;
    }

    @Override
    public boolean isGarbaged() {
        return isGarbaged;
    }

    /**
     * The placeholder text is built from the current folder's usual name, and the work is handed
     * to Facade with THREAD_TYPE.FX_APPLICATION_THREAD because it changes a scene-graph node.
     */
    public void updatePlaceholder() {
        Facade.getInstance().execute(() -> {
            // Without a documents controller or a current folder the placeholder is left
            // unchanged, so the partner and TVA tables keep whatever placeholder they had.
            if (documentsController != null && documentsController.getCurrentFolder() != null) {
                setPlaceholder(new Label(I18n.getInstance().getString("Le dossier %s est vide", documentsController.getCurrentFolder().getUsualName())));
            }
        }, Observable.THREAD_TYPE.FX_APPLICATION_THREAD);
    }

    /**
     * Call after the columns have been added, since customResize only sizes the columns present at
     * the time it runs.
     */
    public void autoWidth() {
        // A second call only logs "STILL INITIALIZED" and returns, so the resize listener and
        // observer registration are installed exactly once.
        if (initialized) {
            AppLogger.getInstance().log(this, "STILL INITIALIZED");
            return;
        }
        initialized = true;
        // The resize runs twice, once right away and once scheduled through scheduleOnFXThread
        // with 1, so it can run again after the first pass has applied its widths.
        Facade.getInstance().execute(this::customResize, Observable.THREAD_TYPE.FX_APPLICATION_THREAD);
        Facade.getInstance().scheduleOnFXThread(this::customResize, 1);
        // register() is called once, inside the guard.
        this.register();
        // Each width change schedules customResize under a key made of this table's hashCode and
        // "CUSTOM_RESIZE", so all width changes of one table go to the same scheduled entry.
        fragmentController.addPropertyEventListener(widthProperty(), propertyChangeEvent -> Facade.getInstance().scheduleDelayableOnFXThread(this.hashCode(), "CUSTOM_RESIZE", this::customResize, 1));
    }

    /**
     * Shares the table's spare width equally among resizable columns and leaves fixed columns at
     * their width. Example: table width 1000, a fixed 40 column and resizable columns of 200 and
     * 160 give total 400 and resizable 2. Each resizable column gets (1000 - 16*2 - 400) / 2 = 284
     * more, so 484 and 444, and the three sum to 968, which leaves 16 per resizable column.
     */
    private void customResize() {
        // The no-op policy is set first so the table does not redistribute widths itself while the
        // preferred widths below are being changed.
        setColumnResizePolicy(param -> true);
        resizable = 0;
        final AtomicLong total = new AtomicLong();
        final AtomicLong width = new AtomicLong();
        // Sums the current width of every column into total, and counts the resizable ones in
        // resizable.
        getColumns().forEach(col -> {
            total.addAndGet((long) col.getWidth());
            if (col.isResizable()) {
                resizable++;
                width.addAndGet((long) col.getWidth());
            }
        });
        // Widths change only when the controller's container is a Pane; otherwise the pass still
        // sets the unconstrained policy at the end.
        if (fragmentController != null && fragmentController.getContainer() != null && fragmentController.getContainer() instanceof Pane) {
            // The available width is the table's own width, then the container Pane's width if the
            // table has not been laid out yet (width 0), and 800 if both are 0.
            final double maxWidth = getWidth() != 0.0 ? getWidth() : (((Pane) fragmentController.getContainer()).getWidth() != 0.0 ? ((Pane) fragmentController.getContainer()).getWidth() : 800);
            getColumns().forEach(col -> {
                if (col.isResizable()) {
                    // Every resizable column gets the same extra amount on top of its current
                    // width, which can be negative when the columns are wider than the table;
                    // fixed columns such as the checkbox or the PT columns marked not resizable
                    // keep their width.
                    col.setPrefWidth(col.getWidth() + (maxWidth - (16 * resizable) - (total.get())) / resizable);
                }
                // The 50 minimum is applied to every column, fixed or not, and stops a negative
                // share from shrinking a column below it.
                col.setMinWidth(50);
            });
        }
        // After sizing, the table switches to the standard unconstrained policy, under which
        // dragging a column edge changes only that column.
        Facade.getInstance().execute(() -> setColumnResizePolicy(TableView.UNCONSTRAINED_RESIZE_POLICY), Observable.THREAD_TYPE.FX_APPLICATION_THREAD);
    }

    /**
     * Puts a styled Label in the header in place of plain text. Sortable columns then get their
     * sorting here instead of from the table.
     */
    private void setHeaderColumnDocument(final TableColumn tableColumn, final String title) {
        final Label label = new Label(title);
        label.getStyleClass().setAll("segoe");
        tableColumn.setGraphic(label);
        // addColumn calls setSortable(true) before this method, and that order matters: a column
        // made sortable afterwards would keep the built-in sort and get no click handler.
        if (tableColumn.isSortable()) {
            // Built-in sorting is turned off so the table does not reorder rows itself; the click
            // handler below only records the sort choice and notifies the controller.
            tableColumn.setSortable(false);
            label.getStyleClass().addAll("hover");
            label.setTooltip(Util.getInstance().tooltip("Ordonner"));
            fragmentController.addMouseEventListener(label, MouseEvent.MOUSE_CLICKED, mouseEvent -> {
                // The direction flips on every click, whatever column was clicked before, so
                // clicking a new column sorts it in the opposite direction to the last one.
                if (sort.equals(TableColumn.SortType.ASCENDING)) {
                    sort = TableColumn.SortType.DESCENDING;
                } else {
                    sort = TableColumn.SortType.ASCENDING;
                }
                // The clicked column is matched by identity against the stored fields. A sortable
                // column with no match keeps the previous columnsorted but still flips the
                // direction.
                if (tableColumn == columnName) columnsorted = SortColumn.NAME;
                if (tableColumn == postSignName) columnsorted = SortColumn.POSTSIGN_NAME;
                if (tableColumn == columnDate) columnsorted = SortColumn.DATE;
                if (tableColumn == columnDateDelete) columnsorted = SortColumn.DATE_DELETE;
                if (tableColumn == columnSize) columnsorted = SortColumn.SIZE;
                // The size-with-cut column records SIZE, and both map to "file.size" in
                // getSortParameter.
                if (tableColumn == columnSizeWithCut) columnsorted = SortColumn.SIZE;
                if (tableColumn == columnRead) columnsorted = SortColumn.READ;
                if (tableColumn == columnErrorReason) columnsorted = SortColumn.ERROR_REASON;
                if (tableColumn == columnOwner) columnsorted = SortColumn.OWNER;
                if (tableColumn == columnSender) columnsorted = SortColumn.SENDER;
                if (tableColumn == columnRecipient) columnsorted = SortColumn.RECIPIENT;
                if (tableColumn == columnSent) columnsorted = SortColumn.SENT;
                if (tableColumn == ptSiret) {
                    columnsorted = SortColumn.PT_PRECISION;
                }
                if (tableColumn == ptNameAndAddress) {
                    columnsorted = SortColumn.PT_NAME;
                }
                // The sort change is sent as PAGINATION_CHANGED to the fragment controller, and
                // the event is consumed so the header does not handle the click any further.
                Facade.getInstance().sendNotification(new Notification(Notify.PAGINATION_CHANGED), fragmentController);
                mouseEvent.consume();
            });
        }
    }

    /**
     * Partner headers get the same label and, when sortable, the hover style and tooltip, but
     * neither a click handler nor a change to the column's sortable flag.
     */
    private void setHeaderColumnPartner(final TableColumn tableColumn, final String title) {
        final Label label = new Label(title);
        label.getStyleClass().setAll("segoe");
        tableColumn.setGraphic(label);
        if (tableColumn.isSortable()) {
            label.getStyleClass().addAll("hover");
            label.setTooltip(Util.getInstance().tooltip("Ordonner"));
        }
    }

    /**
     * Appends one column for the given type, so columns appear in call order. Calling it twice
     * with one type adds a second column and replaces the stored field and factory. Types with no
     * case, such as STORAGE, add nothing.
     */
    public void addColumn(final TypeColumn typeColumn) {
        switch (typeColumn) {
            // The checkbox header shows one of three glyphs instead of a title, and
            // handleNotification later swaps it.
            case CHECKBOX_DOCUMENT:
                columnCheckbox = new FilterableTableColumn<>();
                columnCheckbox.setSortable(false);
                // The hover style is added to all three glyphs now, because any of them can become
                // the header graphic.
                allChecked.getStyleClass().addAll("hover");
                allUnChecked.getStyleClass().addAll("hover");
                partialChecked.getStyleClass().addAll("hover");
                columnCheckbox.setGraphic(allUnChecked);
                // Clicking the unchecked glyph asks for all rows to be selected (body true).
                fragmentController.addMouseEventListener(allUnChecked, MouseEvent.MOUSE_CLICKED, event -> Facade.getInstance().sendNotification(new Notification(Notify.CHECKBOX_SELECTION_CHANGE, true), fragmentController));
                // The checked and partial glyphs both send false, so clicking while some or all
                // rows are checked asks for none to be checked.
                fragmentController.addMouseEventListener(allChecked, MouseEvent.MOUSE_CLICKED, event -> Facade.getInstance().sendNotification(new Notification(Notify.CHECKBOX_SELECTION_CHANGE, false), fragmentController));
                fragmentController.addMouseEventListener(partialChecked, MouseEvent.MOUSE_CLICKED, event -> Facade.getInstance().sendNotification(new Notification(Notify.CHECKBOX_SELECTION_CHANGE, false), fragmentController));
                // Every column uses the row's getChangedProperty as its cell value, so all columns
                // share one value and differ only by their cell factory.
                columnCheckbox.setCellValueFactory(cellData -> cellData.getValue().getChangedProperty());
                documentCheckboxCellFactory = new DocumentCheckboxCellFactory(fragmentController);
                columnCheckbox.setCellFactory(documentCheckboxCellFactory);
                // Fixed width keeps this column out of customResize's share of spare width.
                columnCheckbox.setResizable(false);
                getColumns().add(columnCheckbox);
                break;
            // Preview and name-related factories get documentsController, not fragmentController,
            // so these types need the DocumentsController constructor.
            case PREVIEW_GED:
                columnPreviewAssociation = new FilterableTableColumn<>();
                columnPreviewAssociation.setSortable(false);
                setHeaderColumnDocument(columnPreviewAssociation, I18n.getInstance().getString("Aperçu"));
                columnPreviewAssociation.setCellValueFactory(cellData -> cellData.getValue().getChangedProperty());
                documentPreviewAssociationCellFactory = new DocumentPreviewAssociationCellFactory(documentsController);
                columnPreviewAssociation.setCellFactory(documentPreviewAssociationCellFactory);
                columnPreviewAssociation.setResizable(false);
                // Columns marked not resizable set a preferred width here, which customResize then
                // leaves as it is.
                columnPreviewAssociation.setPrefWidth(120);
                getColumns().add(columnPreviewAssociation);
                break;
            case PREVIEW_CYBBLE:
                columnPreviewCybble = new FilterableTableColumn<>();
                columnPreviewCybble.setSortable(false);
                setHeaderColumnDocument(columnPreviewCybble, I18n.getInstance().getString("Aperçu"));
                columnPreviewCybble.setCellValueFactory(cellData -> cellData.getValue().getChangedProperty());
                documentPreviewCellCybbleFactory = new DocumentPreviewCellCybbleFactory(documentsController);
                columnPreviewCybble.setCellFactory(documentPreviewCellCybbleFactory);
                columnPreviewCybble.setResizable(false);
                columnPreviewCybble.setPrefWidth(120);
                getColumns().add(columnPreviewCybble);
                break;
            // Columns marked sortable here become click-sortable through setHeaderColumnDocument,
            // which turns off their built-in sort right after this.
            case DATE:
                columnDate = new FilterableTableColumn<>();
                columnDate.setSortable(true);
                setHeaderColumnDocument(columnDate, I18n.getInstance().getString("Déposé le"));
                columnDate.setCellValueFactory(cellData -> cellData.getValue().getChangedProperty());
                documentDateCellFactory = new DocumentDateCellFactory(fragmentController);
                columnDate.setCellFactory(documentDateCellFactory);
                getColumns().add(columnDate);
                break;
            // Reuses DocumentDateCellFactory and the documentDateCellFactory field, so when both
            // date columns exist the field refers to the factory made last.
            case DATE_DELETE:
                columnDateDelete = new FilterableTableColumn<>();
                columnDateDelete.setSortable(true);
                setHeaderColumnDocument(columnDateDelete, I18n.getInstance().getString("Supprimé le"));
                columnDateDelete.setCellValueFactory(cellData -> cellData.getValue().getChangedProperty());
                documentDateCellFactory = new DocumentDateCellFactory(fragmentController);
                columnDateDelete.setCellFactory(documentDateCellFactory);
                getColumns().add(columnDateDelete);
                break;
            case UNDELETE:
                columnUndelete = new FilterableTableColumn<>();
                columnUndelete.setSortable(false);
                setHeaderColumnDocument(columnUndelete, I18n.getInstance().getString("Restaurer"));
                columnUndelete.setCellValueFactory(cellData -> cellData.getValue().getChangedProperty());
                documentUndeleteActionsCellFactory = new DocumentUndeleteActionsCellFactory(fragmentController);
                columnUndelete.setCellFactory(documentUndeleteActionsCellFactory);
                getColumns().add(columnUndelete);
                break;
            // POSTSIGN_NAME builds the same column as NAME and stores it in columnName, so its
            // header clicks record SortColumn.NAME.
            case POSTSIGN_NAME:
            case NAME:
                columnName = new FilterableTableColumn<>();
                columnName.setSortable(true);
                setHeaderColumnDocument(columnName, I18n.getInstance().getString("Nom"));
                columnName.setCellValueFactory(cellData -> cellData.getValue().getChangedProperty());
                documentNameCellFactory = new DocumentNameCellFactory(documentsController);
                columnName.setCellFactory(documentNameCellFactory);
                getColumns().add(columnName);
                break;
            case PATH:
                columnPath = new FilterableTableColumn<>();
                columnPath.setSortable(false);
                setHeaderColumnDocument(columnPath, I18n.getInstance().getString("Emplacement d'origine"));
                columnPath.setCellValueFactory(cellData -> cellData.getValue().getChangedProperty());
                documentPathCellFactory = new DocumentPathCellFactory(documentsController);
                columnPath.setCellFactory(documentPathCellFactory);
                getColumns().add(columnPath);
                break;
            case SIZE:
                columnSize = new FilterableTableColumn<>();
                columnSize.setSortable(true);
                setHeaderColumnDocument(columnSize, I18n.getInstance().getString("Taille"));
                columnSize.setCellValueFactory(cellData -> cellData.getValue().getChangedProperty());
                documentSizeCellFactory = new DocumentSizeCellFactory(fragmentController);
                columnSize.setCellFactory(documentSizeCellFactory);
                getColumns().add(columnSize);
                break;
            case SIZE_WITH_CUT:
                columnSizeWithCut = new FilterableTableColumn<>();
                columnSizeWithCut.setSortable(true);
                setHeaderColumnDocument(columnSizeWithCut, I18n.getInstance().getString("Taille"));
                columnSizeWithCut.setCellValueFactory(cellData -> cellData.getValue().getChangedProperty());
                documentSizeCellWithCutFactory = new DocumentSizeCellWithCutFactory(fragmentController);
                columnSizeWithCut.setCellFactory(documentSizeCellWithCutFactory);
                getColumns().add(columnSizeWithCut);
                break;
            case SENT:
                columnSent = new FilterableTableColumn<>();
                columnSent.setSortable(true);
                setHeaderColumnDocument(columnSent, I18n.getInstance().getString("Envoyé le"));
                columnSent.setCellValueFactory(cellData -> cellData.getValue().getChangedProperty());
                documentReceptCellFactory = new DocumentReceptCellFactory(documentsController);
                columnSent.setCellFactory(documentReceptCellFactory);
                getColumns().add(columnSent);
                break;
            case RECEPT:
                columnRead = new FilterableTableColumn<>();
                columnRead.setSortable(true);
                setHeaderColumnDocument(columnRead, I18n.getInstance().getString("Reçu le"));
                columnRead.setCellValueFactory(cellData -> cellData.getValue().getChangedProperty());
                documentReceptCellFactory = new DocumentReceptCellFactory(documentsController);
                columnRead.setCellFactory(documentReceptCellFactory);
                getColumns().add(columnRead);
                break;
            case ERROR_REASON:
                columnErrorReason = new FilterableTableColumn<>();
                columnErrorReason.setSortable(true);
                setHeaderColumnDocument(columnErrorReason, I18n.getInstance().getString("Raison"));
                columnErrorReason.setCellValueFactory(cellData -> cellData.getValue().getChangedProperty());
                documentErrorCellFactory = new DocumentErrorCellFactory(fragmentController);
                columnErrorReason.setCellFactory(documentErrorCellFactory);
                getColumns().add(columnErrorReason);
                break;
            case ERROR_ACTIONS:
                columnErrorAction = new FilterableTableColumn<>();
                columnErrorAction.setSortable(false);
                setHeaderColumnDocument(columnErrorAction, I18n.getInstance().getString("Actions"));
                columnErrorAction.setCellValueFactory(cellData -> cellData.getValue().getChangedProperty());
                documentErrorActionsCellFactory = new DocumentErrorActionsCellFactory(fragmentController);
                columnErrorAction.setCellFactory(documentErrorActionsCellFactory);
                getColumns().add(columnErrorAction);
                break;
            case OWNER:
                columnOwner = new FilterableTableColumn<>();
                columnOwner.setSortable(true);
                setHeaderColumnDocument(columnOwner, I18n.getInstance().getString("Envoyé par"));
                columnOwner.setCellValueFactory(cellData -> cellData.getValue().getChangedProperty());
                documentOwnerCellFactory = new DocumentOwnerCellFactory(fragmentController);
                columnOwner.setCellFactory(documentOwnerCellFactory);
                getColumns().add(columnOwner);
                break;
            case SENDER:
                columnSender = new FilterableTableColumn<>();
                columnSender.setSortable(true);
                setHeaderColumnDocument(columnSender, I18n.getInstance().getString("Expéditeur"));
                columnSender.setCellValueFactory(cellData -> cellData.getValue().getChangedProperty());
                // The sender and recipient factories also take the current folder's folder
                // factory, which is read at the time the column is added.
                documentRecipientSenderCellFactory = new DocumentRecipientSenderCellFactory(fragmentController, documentsController.getCurrentFolder().getFolderFactory());
                columnSender.setCellFactory(documentRecipientSenderCellFactory);
                getColumns().add(columnSender);
                break;
            case RECIPIENT:
                columnRecipient = new FilterableTableColumn<>();
                columnRecipient.setSortable(true);
                setHeaderColumnDocument(columnRecipient, I18n.getInstance().getString("Destinataire"));
                columnRecipient.setCellValueFactory(cellData -> cellData.getValue().getChangedProperty());
                documentRecipientSenderCellFactory = new DocumentRecipientSenderCellFactory(fragmentController, documentsController.getCurrentFolder().getFolderFactory());
                columnRecipient.setCellFactory(documentRecipientSenderCellFactory);
                getColumns().add(columnRecipient);
                break;
            case REQUEST_SENDING:
                columnRequestSending = new FilterableTableColumn<>();
                columnRequestSending.setSortable(false);
                setHeaderColumnDocument(columnRequestSending, I18n.getInstance().getString("Valider l'envoi"));
                columnRequestSending.setCellValueFactory(cellData -> cellData.getValue().getChangedProperty());
                documentValidSendCellFactory = new DocumentValidSendCellFactory(fragmentController);
                columnRequestSending.setCellFactory(documentValidSendCellFactory);
                getColumns().add(columnRequestSending);
                break;
            case POSTSIGN_SIGNATORIES:
                signatories = new FilterableTableColumn<>();
                signatories.setSortable(false);
                setHeaderColumnDocument(signatories, I18n.getInstance().getString("Signataires"));
                signatories.setCellValueFactory(cellData -> cellData.getValue().getChangedProperty());
                postSignSignatoriesCellFactory = new PostSignSignatoriesCellFactory(fragmentController);
                signatories.setCellFactory(postSignSignatoriesCellFactory);
                getColumns().add(signatories);
                break;
            case POSTSIGN_ACTIONS:
                postSignActions = new FilterableTableColumn<>();
                postSignActions.setSortable(false);
                setHeaderColumnDocument(postSignActions, I18n.getInstance().getString("Actions"));
                postSignActions.setCellValueFactory(cellData -> cellData.getValue().getChangedProperty());
                postSignActionsCellFactory = new PostSignActionsCellFactory(fragmentController);
                postSignActions.setCellFactory(postSignActionsCellFactory);
                getColumns().add(postSignActions);
                break;
            case POSTSIGN_STATUS:
                postSignStatus = new FilterableTableColumn<>();
                postSignStatus.setSortable(false);
                setHeaderColumnDocument(postSignStatus, I18n.getInstance().getString("Statut"));
                postSignStatus.setCellValueFactory(cellData -> cellData.getValue().getChangedProperty());
                postSignStatusCellFactory = new PostSignStatusCellFactory(fragmentController);
                postSignStatus.setCellFactory(postSignStatusCellFactory);
                getColumns().add(postSignStatus);
                break;
            // This is a sortable column built with the document header, so its clicks record
            // PT_PRECISION; it is also fixed at 215.
            case PT_IDENTIFIER:
                ptSiret = new FilterableTableColumn<>();
                ptSiret.setSortable(true);
                setHeaderColumnDocument(ptSiret, I18n.getInstance().getString("N° SIRET / TVA"));
                ptSiret.setCellValueFactory(cellData -> cellData.getValue().getChangedProperty());
                ptSiretCellFactory = new PtSiretCellFactory(fragmentController);
                ptSiret.setCellFactory(ptSiretCellFactory);
                ptSiret.setResizable(false);
                ptSiret.setPrefWidth(215);
                getColumns().add(ptSiret);
                break;
            // Partner columns built with setHeaderColumnPartner are all set not sortable here, so
            // their headers get only the label.
            case PT_EMAIL:
                ptEmail = new FilterableTableColumn<>();
                ptEmail.setSortable(false);
                setHeaderColumnPartner(ptEmail, I18n.getInstance().getString("Email"));
                ptEmail.setCellValueFactory(cellData -> cellData.getValue().getChangedProperty());
                ptMailEditableCellFactory = new PtEmailCellFactory(fragmentController);
                ptEmail.setCellFactory(ptMailEditableCellFactory);
                ptEmail.setResizable(true);
                ptEmail.setPrefWidth(230);
                getColumns().add(ptEmail);
                break;
            case PT_STATUS:
                ptStatus = new FilterableTableColumn<>();
                ptStatus.setSortable(false);
                setHeaderColumnPartner(ptStatus, I18n.getInstance().getString("Statuts"));
                ptStatus.setCellValueFactory(cellData -> cellData.getValue().getChangedProperty());
                ptStatusCellFactory = new PtStatusCellFactory();
                ptStatus.setCellFactory(ptStatusCellFactory);
                ptStatus.setResizable(false);
                ptStatus.setPrefWidth(145);
                getColumns().add(ptStatus);
                break;
            case PT_NAME_EXPANDABLE:
                ptNameExpandable = new FilterableTableColumn<>();
                ptNameExpandable.setSortable(false);
                setHeaderColumnPartner(ptNameExpandable, I18n.getInstance().getString("Nom"));
                ptNameExpandable.setCellValueFactory(cellData -> cellData.getValue().getChangedProperty());
                ptNameExpandableCellFactory = new PtNameExpandableCellFactory(fragmentController);
                ptNameExpandable.setCellFactory(ptNameExpandableCellFactory);
                ptNameExpandable.setResizable(true);
                ptNameExpandable.setPrefWidth(255);
                getColumns().add(ptNameExpandable);
                break;
            case PT_ADDRESS:
                ptAddress = new FilterableTableColumn<>();
                ptAddress.setSortable(false);
                setHeaderColumnPartner(ptAddress, I18n.getInstance().getString("Adresse"));
                ptAddress.setCellValueFactory(cellData -> cellData.getValue().getChangedProperty());
                ptAddressCellFactory = new PtAddressCellFactory(fragmentController);
                ptAddress.setCellFactory(ptAddressCellFactory);
                ptAddress.setResizable(true);
                ptAddress.setPrefWidth(255);
                getColumns().add(ptAddress);
                break;
            case PT_NAME_AND_ADDRESS:
                ptNameAndAddress = new FilterableTableColumn<>();
                ptNameAndAddress.setSortable(true);
                setHeaderColumnDocument(ptNameAndAddress, I18n.getInstance().getString("Nom"));
                ptNameAndAddress.setCellValueFactory(cellData -> cellData.getValue().getChangedProperty());
                ptNameAndAddressCellFactory = new PtNameAndAddressCellFactory(fragmentController);
                ptNameAndAddress.setCellFactory(ptNameAndAddressCellFactory);
                ptNameAndAddress.setResizable(true);
                ptNameAndAddress.setPrefWidth(255);
                getColumns().add(ptNameAndAddress);
                break;
            case PT_DIFFUSION:
                ptDiffusion = new FilterableTableColumn<>();
                ptDiffusion.setSortable(false);
                setHeaderColumnPartner(ptDiffusion, I18n.getInstance().getString("Type d'envoi"));
                ptDiffusion.setCellValueFactory(cellData -> cellData.getValue().getChangedProperty());
                ptDiffusionCellFactory = new PtDiffusionCellFactory(fragmentController);
                ptDiffusion.setCellFactory(ptDiffusionCellFactory);
                ptDiffusion.setResizable(false);
                ptDiffusion.setPrefWidth(210);
                getColumns().add(ptDiffusion);
                break;
            case PT_REMOVE:
                ptRemove = new FilterableTableColumn<>();
                ptRemove.setSortable(false);
                setHeaderColumnPartner(ptRemove, I18n.getInstance().getString("Actions"));
                ptRemove.setCellValueFactory(cellData -> cellData.getValue().getChangedProperty());
                ptRemovePtCellFactory = new PtRemovePtCellFactory(fragmentController);
                ptRemove.setCellFactory(ptRemovePtCellFactory);
                ptRemove.setResizable(false);
                ptRemove.setPrefWidth(145);
                getColumns().add(ptRemove);
                break;
            default:
                break;
        }
    }

    /**
     * Detaches the table so it can be dropped. Cell factories are cleared before the columns are
     * removed so that the old columns no longer point to them, and a new empty list replaces the
     * items.
     */
    @Override
    public void unregister() {
        // Focus and the selection anchor stored by the JavaFX cell behaviour are cleared first,
        // while the selection model still exists.
        getFocusModel().focus(null);
        CellBehaviorBase.removeAnchor(this);
        setOnMouseClicked(null);
        setSelectionModel(null);
        // The raw TableColumn type is used so setCellFactory(null) compiles for columns of any
        // value type.
        for (TableColumn tableColumn : getColumns()) {
            tableColumn.setCellFactory(null);
        }
        getColumns().clear();
        setItems(FXCollections.observableArrayList());
        // Removal from the parent assumes a Pane; any Throwable, such as a ClassCastException for
        // other parents, is swallowed so the observer removal below still runs.
        if (getParent() != null) {
            try {
                ((Pane) getParent()).getChildren().remove(this);
            } catch (Throwable ignore) {
                // raised if parent is not normal pane
            }
        }
        // The observer is removed last, so no notification can reach handleNotification after this
        // point.
        Facade.getInstance().delObservateur(this);
    }

    /**
     * Sets the sort state without sending a notification. defaultSort must not be null, because
     * getSortParameter switches on it.
     */
    public void setSortable(SortColumn defaultColumnsorted, TableColumn.SortType defaultSort) {
        this.columnsorted = defaultColumnsorted;
        this.sort = defaultSort;
    }

    @Override
    public void setListNotificationInterests() {
        // APPLICATION_RESIZED triggers a resize and
        // DOCUMENT_SELECTED_PROPERTY_CHANGE_FOR_TABLEVIEW updates the header checkbox; adding them
        // to the HashSet again leaves it unchanged.
        listNotification.addAll(new HashSet<>(Arrays.asList(
                Notify.APPLICATION_RESIZED,
                Notify.DOCUMENT_SELECTED_PROPERTY_CHANGE_FOR_TABLEVIEW)));
    }

    @Override
    public void handleNotification(final INotification note) {
        switch (note.getName()) {
            case APPLICATION_RESIZED:
                // Unlike width changes, this resize runs right away on the thread that delivers
                // the notification, without scheduling.
                customResize();
                break;
            // Ignored when no checkbox column was added, so tables without one can still receive
            // this notification.
            case DOCUMENT_SELECTED_PROPERTY_CHANGE_FOR_TABLEVIEW:
                if (columnCheckbox != null) {
                    // The body must be a non-null String; a null body makes the string switch
                    // throw NullPointerException, and other types fail the cast.
                    String state = (String) note.getBody();
                    switch (state) {
                        case ALL_SELECTED_IN_TABLEVIEW:
                            columnCheckbox.setGraphic(allChecked);
                            break;
                        case ALL_UNSELECTED_IN_TABLEVIEW:
                            columnCheckbox.setGraphic(allUnChecked);
                            break;
                        case PARTIAL_SELECTED_IN_TABLEVIEW:
                            columnCheckbox.setGraphic(partialChecked);
                            break;
                        // An unknown state string leaves the current header glyph unchanged.
                        default:
                            break;
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public HashSet<Notify> getListNotificationInterests() {
        return listNotification;
    }

    public TableColumn.SortType getSort() {
        return sort;
    }

    public SortColumn getColumnSorted() {
        return columnsorted;
    }

    /**
     * Names the field the server-side sort uses. Several constants share a property: the date-like
     * ones all sort by id.
     */
    public enum SortColumn {
        NAME, POSTSIGN_NAME, DATE, DATE_DELETE, SIZE, SIZE_WITH_CUT, READ, SENDER, RECIPIENT, OWNER, SENT, REQUEST_SENDING, ERROR_REASON, PT_ID, PT_PRECISION, PT_NAME;

        /**
         * Builds a one-element JSON-like array from the table's direction and this constant.
         * Example: NAME ascending gives [{"property":"name", "direction":"ASC"}], with a space
         * after the comma because the direction text starts with one.
         */
        public String getSortParameter(final DocumentTableView documentTableView) {
            String s = "";
            String property = "";
            String direction = "";
            // The direction string stays empty only if getSort() is neither value, and a null sort
            // throws NullPointerException here.
            switch (documentTableView.getSort()) {
                case ASCENDING:
                    direction = " \"direction\":\"ASC\"";
                    break;
                case DESCENDING:
                    direction = " \"direction\":\"DESC\"";
                    break;
            }
            // The switch runs on name(), so each case label must spell a constant exactly; every
            // current SortColumn constant has a case, so property is never left empty for them.
            switch (name()) {
                case "NAME_AND_ASSOCIATION":
                case "POSTSIGN_NAME":
                case "NAME":
                    property = "\"property\":\"name\"";
                    break;
                case "REQUEST_SENDING":
                case "DATE_DELETE":
                case "ERROR_REASON":
                case "SENT":
                case "DATE":
                case "READ":
                    property = "\"property\":\"id\"";
                    break;
                case "SIZE_WITH_CUT":
                case "SIZE":
                    property = "\"property\":\"file.size\"";
                    break;
                case "SENDER":
                case "RECIPIENT":
                    property = "\"property\":\"folder.name\"";
                    break;
                case "OWNER":
                    property = "\"property\":\"user.id\"";
                    break;
                case "PT_NAME":
                    property = "\"property\":\"Partner.name\"";
                    break;
                case "PT_ID":
                    property = "\"property\":\"Partner.id\"";
                    break;
                case "PT_PRECISION":
                    property = "\"property\":\"Partner.precision\"";
                    break;
            }
            // s starts empty, so the result is just "[{" + property + "," + direction + "}]".
            return s.concat("[{").concat(property).concat(",").concat(direction).concat("}]");
        }
    }

    /**
     * Lists every column kind addColumn accepts. The order here does not set column order; the
     * order of addColumn calls does.
     */
    public enum TypeColumn {
        CHECKBOX_DOCUMENT, UNDELETE, PREVIEW_GED, PREVIEW_CYBBLE, NAME, PATH, POSTSIGN_NAME, DATE, DATE_DELETE, SIZE, SIZE_WITH_CUT, OWNER, RECEPT, SENDER, RECIPIENT, SENT, REQUEST_SENDING, ERROR_REASON, ERROR_ACTIONS, STORAGE, PT_IDENTIFIER, PT_EMAIL, PT_STATUS, PT_NAME_AND_ADDRESS, PT_NAME_EXPANDABLE, PT_ADDRESS, PT_DIFFUSION, PT_REMOVE, POSTSIGN_SIGNATORIES, POSTSIGN_ACTIONS, POSTSIGN_STATUS
    }
}
