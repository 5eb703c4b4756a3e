/*
 * Shows an agent's partner records (Pt) in a paged JavaFX table, with a text filter, a form for
 * adding one partner, and import of partner lists by file chooser, drag and drop or paste. Loading
 * is driven by notifications: init() asks PtFactory for page 1, and the answer arrives as
 * PTS_LOADED, which onPtsLoaded uses to replace `data` and to rebuild or refresh the pagination.
 * createPage shows only the loaded rows whose page number matches the current page, or shows a
 * loader and requests that page if none are loaded. Imported files and text are not parsed here;
 * they are forwarded as PTS_INPUT_TEXT notifications. Idle ticks periodically post
 * PAGINATION_PTS_CHANGED, which this class handles itself by reloading from page 1.
 */
package com.ralsabex.controllers.fragments.cybble;

import com.ralsabex.controllers.components.tableView.DocumentTableView;
import com.ralsabex.controllers.components.ui.EtoolProgressBar;
import com.ralsabex.controllers.fragments.abstracts.FragmentController;
import com.ralsabex.controllers.views.abstracts.ViewController;
import com.ralsabex.core.AppLogger;
import com.ralsabex.core.DragEventStatusResolver;
import com.ralsabex.core.Facade;
import com.ralsabex.core.FileSelector;
import com.ralsabex.core.I18n;
import com.ralsabex.core.ImageViewCached;
import com.ralsabex.core.Notification;
import com.ralsabex.core.Notify;
import com.ralsabex.core.Settings;
import com.ralsabex.core.Util;
import com.ralsabex.core.exception.PartnerImportException;
import com.ralsabex.core.ui.IconFactory;
import com.ralsabex.core.ui.Pagination;
import com.ralsabex.core.uinotification.UINotification;
import com.ralsabex.core.uinotification.UINotificationLevel;
import com.ralsabex.interfaces.IDragEventInterceptor;
import com.ralsabex.interfaces.IFilterable;
import com.ralsabex.interfaces.IIdentifier;
import com.ralsabex.interfaces.INotification;
import com.ralsabex.interfaces.IRowsPerPage;
import com.ralsabex.models.Agent;
import com.ralsabex.models.Pt;
import com.ralsabex.models.PtCandidate;
import com.ralsabex.models.factories.PtCandidateFactory;
import com.ralsabex.models.factories.PtFactory;
import com.ralsabex.models.factories.identifiers.IdentifierFactory;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.css.PseudoClass;
import javafx.event.ActionEvent;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.input.Clipboard;
import javafx.scene.input.DragEvent;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.LineIterator;
import org.controlsfx.control.textfield.CustomTextField;
import org.controlsfx.glyphfont.FontAwesome;

/**
 * The IRowsPerPage contract is met by rowsPerPage(), which sizes both the fetch requests and the
 * page count.
 */
public class PtsControllerCybble extends FragmentController implements IDragEventInterceptor, IRowsPerPage {

    /**
     * Selects which PtFactory and PtCandidateFactory instance every load, save and import goes
     * through.
     */
    private final Agent agent;
    /**
     * Main
     */
    public ObservableList<IFilterable> data = FXCollections.synchronizedObservableList(FXCollections.observableArrayList());
    /**
     * Center area whose single child is swapped between the pagination, the loader image and the
     * import progress bar.
     */
    protected StackPane tableViewStackPane;
    /**
     * Drop target placed at the bottom of the border pane; its drag listeners accept files or
     * text.
     */
    VBox vBoxDragDrop = new VBox();
    CustomTextField filter = new CustomTextField();
    /**
     * filter
     */
    HBox hBoxFilter = new HBox();
    /**
     * table
     */
    DocumentTableView tableView;
    /**
     * Toggled on vBoxDragDrop while a supported drag hovers over it, and cleared on DRAG_EXITED.
     */
    private PseudoClass dragOverCssClass = PseudoClass.getPseudoClass("dragOver");
    /**
     * Created in newPartnerHbox and cleared on every PTS_LOADED, so onPtsLoaded depends on
     * initialize having built the top bar.
     */
    private TextField newEmail;
    private TextField newIdentifier;
    /**
     * Alerte pour les identifiants collisionnant
     */
    private HBox hBoxdualIdentifier;

    /**
     * pagination
     */
    private Pagination pagination;
    /**
     * Shown in place of the table while a missing page is being fetched.
     */
    private ImageView imageViewLoader = new ImageViewCached("graphics/loader.gif");
    /**
     * Settings key read by rowsPerPage() and also passed to the Pagination, so both use the same
     * page size.
     */
    private String PAGINATION_PER_PAGE_PTS = "PAGINATION_PER_PAGE_PTS";

    /**
     * Stores the agent and creates the pagination that onPtsLoaded, paginate and createPage all
     * reuse.
     */
    public PtsControllerCybble(ViewController viewController, Parent container, Agent agent) {

        super(viewController, container, "ptsCybble.fxml");
        this.agent = agent;
        pagination = new Pagination(this, PAGINATION_PER_PAGE_PTS);
    }

    /**
     * Base handling runs first, then the cases below react to the interests registered in
     * setListNotificationInterests.
     */
    @Override
    public void handleNotification(INotification note) {

        super.handleNotification(note);
        switch (note.getName()) {
            case APPLICATION_IDLE:
                // Reload period in idle ticks: 540 by default, or 60 if any loaded partner has
                // email status 2. The body is taken as a Long tick count, so with the default a
                // reload is queued at ticks 540, 1080 and so on.
                int countDelay = 9 * 60;
                for (IFilterable iFilterable : data) {
                    if (((Pt) iFilterable).getEmailStatus() == 2) {
                        countDelay = 60;
                    }
                }
                if (((Long) note.getBody()) % countDelay == 0) {

                    // The queued task posts PAGINATION_PTS_CHANGED, which this same method handles
                    // by calling init().
                    Facade.getInstance().enqueueIdleExecutionList(this, new Runnable() {
                        @Override
                        public void run() {
                            AppLogger.getInstance().log(this, "PtsControllerCybble Notify.APPLICATION_IDLE");
                            Facade.getInstance().sendNotification(new Notification(Notify.PAGINATION_PTS_CHANGED));
                        }
                    });
                }
                break;
            case PTS_IN_LOADING:
                if (tableViewStackPane != null) {
                }
                break;

            case PTS_LOADED:
                // The body must be an Object[] holding the Pt collection, the total count and the
                // page number, in that order.
                Object[] ptsObject = (Object[]) note.getBody();
                onPtsLoaded(ptsObject);
                break;
            // Both pagination notifications restart loading from page 1 through init().
            case PAGINATION_PTS_CHANGED:
            case PAGINATION_CHANGED:
                init();
                break;

            // Resets the table to the default sort (newest PT_ID first) while a save is running.
            case PTS_SAVE_IN_PROGRESS:
                tableView.setSortable(DocumentTableView.SortColumn.PT_ID, TableColumn.SortType.DESCENDING);
                break;
        }
    }

    /**
     * Resolves a load in one of two ways. If `data` was empty beforehand, which is always the case
     * right after init(), the pagination is rebuilt from the total count. Otherwise the load
     * answered a page request from createPage, so the page factory runs again for the current
     * index and now finds rows for it.
     */
    void onPtsLoaded(Object[] ptsObject) {

        Collection<Pt> collection = (Collection<Pt>) ptsObject[0];
        int total = (int) ptsObject[1];
        int page = (int) ptsObject[2];
        newIdentifier.setText("");
        newEmail.setText("");
        boolean dataEmpty = false;
        if (data.size() == 0) {
            dataEmpty = true;
        }
        data.setAll(collection);
        if (dataEmpty) {
            tableViewStackPane.getChildren().setAll(paginate(total));
        } else {
            // The return value is ignored: the call is made only so that createPage refills
            // tableView for the current page, and the pagination node then replaces the loader.
            pagination.getPageFactory().call(pagination.getCurrentPageIndex());
            tableViewStackPane.getChildren().setAll(pagination);
        }
        // The window title shows the total partner count, not only the rows of this page.
        Facade.getInstance().sendNotification(new Notification(Notify.CHANGE_TITLE_APPLICATION, I18n.getInstance().getString("Mes partenaires (%d)", total)));
        // The collision warning built in importHbox is shown only while PtFactory reports at least
        // one collision.
        if (PtFactory.getInstance(agent).getTvaCollisionsList().size() == 0) {
            hBoxdualIdentifier.setVisible(false);
        } else {
            hBoxdualIdentifier.setVisible(true);
        }
    }

    /**
     * Page count is ceil(max(total, 1) / rowsPerPage()): 250 partners at 100 per page give 3
     * pages, and 0 partners still give 1 page.
     */
    private Pagination paginate(int total) {

        final int numPages = (int) Math.ceil((double) Math.max(total, 1) / rowsPerPage());
        pagination.setPageCount(numPages);
        pagination.setPageFactory(this::createPage);
        return pagination;
    }

    /**
     * Called for each page shown. It serves the page from `data` when possible and otherwise
     * requests it. The presence check uses the pagination's current index, while the request uses
     * the pageIndex argument.
     */
    private TableView<IFilterable> createPage(int pageIndex) {

        // Clearing the filter fires its text listener, which removes every exclusion before the
        // page is filled.
        filter.setText("");
        boolean hasDocsForPage = false;
        // Any error during the scan is logged, and the page then counts as not loaded unless a
        // match was already found.
        try {
            for (IFilterable pt : data) {
                if (pt != null && ((Pt) pt).getPage() == pagination.getCurrentPageIndex() + 1) {
                    hasDocsForPage = true;
                    break;
                }
            }
        } catch (Throwable e) {
            AppLogger.getInstance().logThrowable(this, e);

        }
        // An empty `data` never triggers a fetch here; the else branch sets an empty list, so the
        // table placeholder shows.
        if ((hasDocsForPage == false) && data.size() != 0) {

            if (imageViewLoader == null) {
                imageViewLoader = new ImageViewCached("graphics/loader.gif");
            }
            // The loader stays in place until the resulting PTS_LOADED puts the pagination back.
            tableViewStackPane.getChildren().setAll(imageViewLoader);
            HashMap<String, Object> params = new HashMap<>();
            int page = pageIndex + 1;
            params.put("page", page);
            // Zero-based offset: page 3 at 100 rows per page gives start 200 and limit 100.
            params.put("start", (page * rowsPerPage()) - rowsPerPage());
            params.put("limit", rowsPerPage());
            // The server sort follows whichever column the table is currently sorted on.
            params.put("sort", tableView.getColumnSorted().getSortParameter(tableView));
            PtFactory.getInstance(agent).populate(false, params);
        } else {
            // Sets a new list copied from the matching rows, so later changes to `data` do not
            // reach the table until this runs again.
            tableView.setItems(FXCollections.observableArrayList(data.stream().filter(document -> ((Pt) document).getPage() == (pagination.getCurrentPageIndex() + 1)).collect(Collectors.<IFilterable>toList())));
            tableView.autoWidth();
            tableView.scrollTo(0);
        }
        // Every page returns the same tableView instance.
        return tableView;
    }

    /**
     * Order matters here: tableView must exist before init() reads its sort column, and
     * borderPaneTop must create the add-partner fields and the collision box before any PTS_LOADED
     * reaches onPtsLoaded.
     */
    @Override
    public void initialize() {

        super.initialize();

        tableView = new DocumentTableView(this);
        initializeTable();
        tableView.autoWidth();
        tableView.setPlaceholder(new Label(I18n.getInstance().getString("Vous n'avez pas encore enregistré de partenaire")));
        VBox partnersMain = (VBox) getChildByID("partnersMain");
        BorderPane partnersMainBorderPane = (BorderPane) getChildByID("partnersMainVbox");
        HBox notificationArea = (HBox) getChildByID("notificationArea");
        // The notification area is collapsed to zero height and taken out of layout.
        notificationArea.setMaxHeight(0);
        notificationArea.setManaged(false);

        tableViewStackPane = new StackPane();
        // Adds the style class "PtsControllerCybble".
        tableViewStackPane.getStyleClass().addAll(this.getClass().getSimpleName());
        fillNodeHeight((Pane) container, partnersMain);
        fillNodeHeight(partnersMain, partnersMainBorderPane);
        fillNodeHeight(partnersMainBorderPane, tableViewStackPane);
        fillNodeHeight(tableViewStackPane, pagination);
        partnersMainBorderPane.setCenter(tableViewStackPane);

        /**
         * DRAG AND DROP
         */
        vBoxDragDrop.getStyleClass().add("vBoxDragDropPartners");
        Label dragDrop = new Label(I18n.getInstance().getString("Importer un listing de partenaires ici, en glissant un fichier .csv"));
        dragDrop.getStyleClass().addAll("segoe", "bold");
        vBoxDragDrop.getChildren().add(dragDrop);

        // Each new drag starts with a reset resolver, so the drag is classified afresh.
        addDragEventListener(vBoxDragDrop, DragEvent.DRAG_ENTERED, event -> {
            DragEventStatusResolver.getInstance().resetStatus();
            event.consume();
        });

        addDragEventListener(vBoxDragDrop, DragEvent.DRAG_OVER, event -> {

            // Only file or text drags are accepted, as COPY; while one hovers, the drop area is
            // highlighted and the table is dimmed to half opacity. Any other kind is not accepted.
            switch (DragEventStatusResolver.getInstance().getStatus(event, this)) {

                case DragEventStatusResolver.FILES:
                case DragEventStatusResolver.STRING:
                    vBoxDragDrop.pseudoClassStateChanged(dragOverCssClass, true);
                    tableView.setOpacity(0.5);
                    event.acceptTransferModes(TransferMode.COPY);
                    break;
            }
            event.consume();
        });

        // Files are passed one by one to onFileRecept, and text is forwarded as PTS_INPUT_TEXT. A
        // FILES drop without content files, or a STRING drop without a string, is left without
        // setDropCompleted.
        addDragEventListener(vBoxDragDrop, DragEvent.DRAG_DROPPED, event -> {

            switch (DragEventStatusResolver.getInstance().getStatus(event, this)) {
                case DragEventStatusResolver.FILES:
                    DragEventStatusResolver.ListFiles listFiles = (DragEventStatusResolver.ListFiles) DragEventStatusResolver.getInstance().getDraggableObject();
                    if (listFiles != null && listFiles.contentFiles()) {
                        listFiles.getFiles().forEach(this::onFileRecept);
                        event.setDropCompleted(true);
                    }
                    break;
                case DragEventStatusResolver.STRING:
                    if (event.getDragboard().hasString()) {
                        Facade.getInstance().sendNotification(new Notification(Notify.PTS_INPUT_TEXT, event.getDragboard().getString()));
                        event.setDropCompleted(true);
                    }
                    break;
                default:
                    event.setDropCompleted(false);
                    break;
            }
            event.consume();
        });

        // Undoes the highlight and the dimming and resets the resolver, whether or not a drop
        // happened.
        addDragEventListener(vBoxDragDrop, DragEvent.DRAG_EXITED, event -> {
            vBoxDragDrop.pseudoClassStateChanged(dragOverCssClass, false);
            DragEventStatusResolver.getInstance().resetStatus();
            tableView.setOpacity(1);
        });

        /**
         * Key pressed (CTRL+V , CMD+V)
         */
        addKeyEventListener(this.container, KeyEvent.KEY_PRESSED, e -> {
            // Ctrl+V or Cmd+V anywhere in the container imports the clipboard. Targets that are
            // TextFields, including the filter, are skipped so that they paste text normally.
            if ((e.isControlDown() && e.getCode() == KeyCode.V) || (e.isMetaDown() && e.getCode() == KeyCode.V)) {
                if (!(e.getTarget() instanceof TextField)) {
                    onPasteEvent();
                }
            }
        });

        partnersMainBorderPane.setBottom(vBoxDragDrop);

        /**
         * Filter
         */
        hBoxFilter.setAlignment(Pos.BOTTOM_RIGHT);
        hBoxFilter.setMinHeight(40);
        hBoxFilter.setPadding(new Insets(5, 3, 5, 0));
        setupClearSearchField(filter);
        filter.setPromptText(I18n.getInstance().getString("Filtrer ..."));
        filter.getStyleClass().add("segoe");
        hBoxFilter.getChildren().add(filter);

        /**
         * Bordure du haut avec le filtre
         */
        partnersMainBorderPane.setTop(borderPaneTop());

        filterAddEventListener();

        /**
         * Texte saisi
         */
        addPropertyEventListener(filter.textProperty(), change -> {
            // Case-insensitive substring filter over each row's full text, limited to the loaded
            // `data` and then to the current page. For example, "dup" keeps a row whose text
            // contains "Dupont". An empty value clears every exclusion.
            String value = filter.getText().trim().toLowerCase();

            if (value.length() == 0) {
                for (IFilterable iFilterable : data) {
                    iFilterable.setExclude(false);
                }
                tableView.setItems(data.filtered(document -> ((Pt) document).getPage() == pagination.getCurrentPageIndex() + 1));

            } else {
                for (IFilterable iFilterable : data) {
                    iFilterable.setExclude(true);
                }
                for (IFilterable iFilterable : data) {
                    if (iFilterable.getFullText(true).toLowerCase().contains(value.toLowerCase())) {
                        iFilterable.setExclude(false);
                    }
                }
                // Unlike createPage, this sets a live filtered view of `data`.
                tableView.setItems((ObservableList<IFilterable>) data.filtered(document -> !document.isExclude() && ((Pt) document).getPage() == pagination.getCurrentPageIndex() + 1));
            }
            tableView.refresh();
        });
        /**
         * ************ Initialise hors filtre
         */
        init();
    }

    /**
     * Replacing `data` with a new empty list makes the next PTS_LOADED take the rebuild branch of
     * onPtsLoaded. The request asks for page 1 with start 0 and limit rowsPerPage(), and it
     * requires tableView to be non-null.
     */
    public void init() {

        data = FXCollections.synchronizedObservableList(FXCollections.observableArrayList());
        HashMap<String, Object> params = new HashMap<>();
        params.put("page", 1);
        params.put("start", 1 * rowsPerPage() - rowsPerPage());
        params.put("limit", rowsPerPage());
        params.put("sort", tableView.getColumnSorted().getSortParameter(tableView));
        PtFactory.getInstance(agent).populate(true, params);

    }

    /**
     * Import controls on the left, the filter on the right, and the add-partner form below them.
     */
    BorderPane borderPaneTop() {

        BorderPane borderPaneTop = new BorderPane();
        borderPaneTop.setLeft(importHbox());
        borderPaneTop.setRight(hBoxFilter);
        borderPaneTop.setBottom(newPartnerHbox());
        return borderPaneTop;
    }

    /**
     * Import box
     *
     * @return HBox
     */
    HBox importHbox() {

        // A mouse press opens the file chooser; a null or empty selection is ignored, and
        // otherwise each file goes to onFileRecept.
        HBox hboxTop = new HBox(6);
        hboxTop.setAlignment(Pos.CENTER);
        hboxTop.setFillHeight(true);
        hboxTop.setPadding(new Insets(3));
        Button importFile = new Button();

        importFile.setText(I18n.getInstance().getString("Importer..."));
        importFile.getStyleClass().addAll("inputbutton", "segoe", "buttonBackgroundColor", "hover", "buttonTextColor");
        addMouseEventListener(importFile, MouseEvent.MOUSE_PRESSED, event -> {
            List<File> targetFiles = new FileSelector().getFiles();
            if (targetFiles != null && targetFiles.size() > 0) {
                targetFiles.forEach(this::onFileRecept);
            }
        });
        /**
         * Alerte pour les identifiants collisionnant
         */
        hBoxdualIdentifier = new HBox();
        // Starts hidden; onPtsLoaded shows it when PtFactory reports TVA collisions.
        hBoxdualIdentifier.setAlignment(Pos.CENTER);
        hBoxdualIdentifier.setVisible(false);
        Button dualIdentifierCollisionButton = new Button(I18n.getInstance().getString("Agence(s) détectée(s)"));
        dualIdentifierCollisionButton.getStyleClass().addAll("inputbutton", "segoe", "buttonBackgroundColor", "hover", "buttonTextColor");
        dualIdentifierCollisionButton.setStyle("-fx-min-width: 250px;");
        dualIdentifierCollisionButton.setGraphic(IconFactory.geticon(FontAwesome.Glyph.WARNING, 22.0, "#FF2118"));
        // Switches the panel to "PANEL_TVA_COLLISION_PARTNERS" by notification.
        addMouseEventListener(dualIdentifierCollisionButton, MouseEvent.MOUSE_CLICKED, event -> {
            Facade.getInstance().sendNotification(new Notification(Notify.CYBBLE_PANEL_CHANGE, "PANEL_TVA_COLLISION_PARTNERS"));
        });

        hBoxdualIdentifier.getChildren().addAll(dualIdentifierCollisionButton);
        hboxTop.getChildren().addAll(importFile, hBoxdualIdentifier);

        return hboxTop;
    }

    /**
     * Adds no listener; it only sets both width limits to -1, JavaFX's USE_COMPUTED_SIZE, so the
     * filter takes its computed width.
     */
    void filterAddEventListener() {

        /**
         * Filter
         */
        filter.setMinWidth(-1);
        filter.setMaxWidth(-1);
    }

    /**
     * Builds the single-partner form: a fixed-width identifier field, an email field, and a
     * button.
     */
    HBox newPartnerHbox() {

        HBox newpartnerHbox = new HBox(6);
        newpartnerHbox.getStyleClass().add("partnerEmpty");
        newpartnerHbox.setFillHeight(true);
        newIdentifier = new TextField();
        newIdentifier.getStyleClass().addAll("textEditable", "segoe");
        newIdentifier.setPromptText(I18n.getInstance().getString("N° SIRET / TVA"));
        newIdentifier.setMaxWidth(145);
        newIdentifier.setMinWidth(145);
        newEmail = new TextField();
        newEmail.getStyleClass().addAll("textEditable", "segoe");
        newEmail.setPromptText(I18n.getInstance().getString("Email"));
        newEmail.setMaxWidth(193);
        newEmail.setMinWidth(193);

        /**
         * Listeners SIRET/EMAIL
         */
        addPropertyEventListener(newEmail.focusedProperty(), change -> {

            // Validation runs only when focus is lost. Formatting characters are stripped first,
            // an empty field counts as valid, and the contains check keeps errorField from being
            // added twice.
            if (!change.getNewValue()) {
                String value = Util.getInstance().removeFormattingCharacters(newEmail.getText());
                if (value.length() > 0 && !Util.getInstance().isValidEmailAddress(value)) {
                    if (!newEmail.getStyleClass().contains("errorField")) {
                        newEmail.setTooltip(Util.getInstance().tooltip(I18n.getInstance().getString("L'email n'est pas valide")));
                        newEmail.getStyleClass().add("errorField");
                    }
                } else {
                    newEmail.getStyleClass().remove("errorField");
                    newEmail.setTooltip(null);
                }
            }
        });
        addPropertyEventListener(newIdentifier.focusedProperty(), change -> {

            // Same focus-loss rule as for email, with validity meaning IdentifierFactory can parse
            // the stripped value.
            if (!change.getNewValue()) {
                String value = Util.getInstance().removeFormattingCharacters(newIdentifier.getText());
                if ((value.length() > 0) && (IdentifierFactory.getIdentifierFromString(value) == null)) {
                    if (!newIdentifier.getStyleClass().contains("errorField")) {
                        newIdentifier.setTooltip(Util.getInstance().tooltip(I18n.getInstance().getString("L'identifiant n'est pas valide")));
                        newIdentifier.getStyleClass().add("errorField");
                    }
                } else {
                    newIdentifier.setTooltip(null);
                    newIdentifier.getStyleClass().remove("errorField");
                }
            }

        });


        /**
         * Bouton
         */
        Button addPartner = new Button(I18n.getInstance().getString("Ajouter"));
        addPartner.getStyleClass().addAll("inputbutton", "segoe", "buttonBackgroundColor", "hover", "buttonTextColor");
        addPartner.setStyle("-fx-max-height: 28px;  -fx-padding: 0 22 0 22;");
        // Nothing happens unless both the identifier and the email are valid. The candidate is
        // converted to a Pt and saved with save(0), and PTS_IN_LOADING is sent first.
        addActionEventListener(addPartner, ActionEvent.ACTION, event -> {
            String email = Util.getInstance().removeFormattingCharacters(newEmail.getText());
            IIdentifier identifier = IdentifierFactory.getIdentifierFromString(newIdentifier.getText());
            if (identifier != null && Util.getInstance().isValidEmailAddress(email)) {
                PtCandidate ptCandidate = null;
                try {
                    ptCandidate = PtCandidateFactory.getInstance(agent).getPtCandidate(identifier, email);
                    Pt pt = PtCandidateFactory.getInstance(agent).convertToPt(ptCandidate);
                    if (pt != null) {
                        Facade.getInstance().sendNotification(new Notification(Notify.PTS_IN_LOADING));
                        pt.save(0);
                    }
                } catch (PartnerImportException e) {
                    // A PartnerImportException is shown as a system-tray error carrying the
                    // exception message.
                    Facade.getInstance().sendNotification(new Notification(Notify.SYSTRAY_NOTIFICATION, new UINotification(UINotificationLevel.ERROR, I18n.getInstance().getString("Erreur"), e.getMessage())));
                } finally {
                    // The temporary candidate is removed whenever it was created, whether
                    // conversion succeeded, returned null or threw.
                    if (ptCandidate != null) {
                        ptCandidate.remove();
                    }
                }
            }
        });
        /**
         * Ajout des éléments au layout
         */
        newpartnerHbox.getChildren().addAll(IconFactory.geticon(FontAwesome.Glyph.USER_PLUS, 22.0, "#FFFFFF"), newIdentifier, newEmail, addPartner);

        return newpartnerHbox;
    }

    void onPasteEvent() {

        // Called only for its side effect; the returned instance is discarded.
        PtCandidateFactory.getInstance(agent);
        Clipboard clipboard = Clipboard.getSystemClipboard();
        // A clipboard holding both files and text gets both imported.
        if (clipboard.hasFiles()) {
            clipboard.getFiles().forEach(this::onFileRecept);
        }
        if (clipboard.hasString() && (clipboard.getString() != null)) {
            // The progress bar replaces the table area until something else, such as onPtsLoaded,
            // replaces it.
            tableViewStackPane.getChildren().setAll(EtoolProgressBar.getInstance().getProgressBar());
            Facade.getInstance().sendNotification(new Notification(Notify.PTS_INPUT_TEXT, clipboard.getString()));
        }
    }

    /**
     * Converts one file into import text and forwards it as PTS_INPUT_TEXT.
     */
    void onFileRecept(File file) {

        PtCandidateFactory.getInstance(agent);
        // Any name containing ".xls", including ".xlsx", goes through Util's CSV conversion.
        if (file.getName().contains(".xls")) {
            Facade.getInstance().sendNotification(new Notification(Notify.PTS_INPUT_TEXT, Util.getInstance().xlsToCsv(file)));
        } else {
            try {
                // Read with the platform default charset. Blank and whitespace-only lines are
                // dropped, and each kept line ends with the platform line separator, so "a;b", "",
                // "c;d" become "a;b" and "c;d" on two lines.
                LineIterator lineIterator = FileUtils.lineIterator(file);
                StringBuilder incomingTxt = new StringBuilder();
                try {
                    while (lineIterator.hasNext()) {
                        String line = lineIterator.next();
                        if (line.trim().length() > 0) {
                            incomingTxt.append(line.concat(System.getProperty("line.separator")));
                        }
                    }
                } finally {
                    // Closes the iterator even if reading throws.
                    lineIterator.close();
                }
                // A file with no non-blank lines sends nothing.
                if (incomingTxt.length() > 0) {
                    Facade.getInstance().sendNotification(new Notification(Notify.PTS_INPUT_TEXT, incomingTxt.toString()));
                }
            } catch (IOException e) {
                // Read failures are only printed; no notification is sent.
                e.printStackTrace();
            }
        }
    }

    /**
     * Adds six columns in display order and sets the default sort of newest PT_ID first, the same
     * sort PTS_SAVE_IN_PROGRESS restores.
     */
    void initializeTable() {
        /**
         * Create columns for the tableView
         */
        tableView.addColumn(DocumentTableView.TypeColumn.PT_NAME_AND_ADDRESS);
        tableView.addColumn(DocumentTableView.TypeColumn.PT_IDENTIFIER);
        tableView.addColumn(DocumentTableView.TypeColumn.PT_EMAIL);
        tableView.addColumn(DocumentTableView.TypeColumn.PT_DIFFUSION);
        tableView.addColumn(DocumentTableView.TypeColumn.PT_STATUS);
        tableView.addColumn(DocumentTableView.TypeColumn.PT_REMOVE);
        /**
         * Default column order
         */
        tableView.setSortable(DocumentTableView.SortColumn.PT_ID, TableColumn.SortType.DESCENDING);
    }

    @Override
    public void onDestroy() {

        // Clears and drops the data, the table registration and the child nodes before the base
        // teardown runs.
        if (data != null) {
            data.clear();
        }
        data = null;
        if (tableView != null) {
            tableView.unregister();
        }
        tableView = null;

        if (tableViewStackPane != null) {
            tableViewStackPane.getChildren().clear();
            tableViewStackPane = null;
        }
        if (vBoxDragDrop != null) {
            vBoxDragDrop.getChildren().clear();
            vBoxDragDrop = null;
        }
        if (hBoxFilter != null) {
            hBoxFilter.getChildren().clear();
            hBoxFilter = null;
        }
        if (dragOverCssClass != null) {
            dragOverCssClass = null;
        }
        super.onDestroy();
    }

    /**
     * List Notification Interest
     */
    @Override
    public void setListNotificationInterests() {
        // Base interests plus the six notifications handled in handleNotification.
        super.setBaseListNotificationInterests();
        super.getListNotificationInterests().addAll(new HashSet<>(Arrays.asList(
                Notify.PTS_SAVE_IN_PROGRESS,
                Notify.PTS_LOADED,
                Notify.PTS_IN_LOADING,
                Notify.APPLICATION_IDLE,
                Notify.PAGINATION_CHANGED,
                Notify.PAGINATION_PTS_CHANGED
        )));
    }

    @Override
    public boolean isStatusEmpty() {
        // Always reports a non-empty status.
        return false;
    }

    @Override
    public int rowsPerPage() {
        // Read from settings on every call, defaulting to 100, so a changed setting applies to the
        // next request and the next page count.
        return Settings.getInstance().getInteger(PAGINATION_PER_PAGE_PTS, 100);
    }
}
