/*
 * Abstract JavaFX fragment that lists the documents of the current folder in a paginated table,
 * with a breadcrumb trail and a text filter above it, and can switch to a large-thumbnail preview
 * of one document. Control is driven by notifications sent through Facade: FOLDER_SELECTED sets
 * currentFolder and asks the document factory for one page, and DOCUMENTS_UP_FOR_FOLDER or
 * DOCUMENTS_ADDED_FOR_FOLDER then copy the factory's sorted list into data and rebuild the table
 * or the shown page. All views read the shared data list, in which each Document carries its own
 * 1-based page number, and select rows by comparing it with the pagination's 0-based index plus
 * one. Subclasses supply the document factory, the table view, the session check, the state
 * switching and the breadcrumb layout. initialize must have run before notifications arrive,
 * because it looks up the panes that every view change writes to.
 */
package com.ralsabex.controllers.fragments.abstracts;

import com.ralsabex.controllers.components.tableView.DocumentTableView;
import com.ralsabex.controllers.views.abstracts.ViewController;
import com.ralsabex.core.AppLogger;
import com.ralsabex.core.ApplicationInstanceManager;
import com.ralsabex.core.Facade;
import com.ralsabex.core.I18n;
import com.ralsabex.core.ImageViewCached;
import com.ralsabex.core.Notification;
import com.ralsabex.core.Notify;
import com.ralsabex.core.Observable;
import com.ralsabex.core.Util;
import com.ralsabex.core.ui.IconFactory;
import com.ralsabex.core.ui.Pagination;
import com.ralsabex.core.webservice.common.JsonParser;
import com.ralsabex.interfaces.IFilterable;
import com.ralsabex.interfaces.INotification;
import com.ralsabex.interfaces.IRowsPerPage;
import com.ralsabex.models.Agent;
import com.ralsabex.models.tree.abstracts.DocumentFactory;
import com.ralsabex.models.tree.common.Document;
import com.ralsabex.models.tree.common.Folder;

import org.controlsfx.control.BreadCrumbBar;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.stream.Collectors;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TreeItem;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import org.controlsfx.control.BreadCrumbBar;
import org.controlsfx.control.textfield.CustomTextField;
import org.controlsfx.glyphfont.FontAwesome;
import org.controlsfx.glyphfont.Glyph;

/**
 * Implements IRowsPerPage so that paginate can divide the folder's document count by
 * rowsPerPage(), and hands itself to Pagination in the constructor.
 */
public abstract class DocumentsController extends FragmentController implements IRowsPerPage {
    protected static Agent previousAgent = null;
    /**
     * Static glyphs for crumbs of folders flagged by isAnUsersDirectory or isACieDirectory, used
     * only when the application type is CYBBLE_APPLICATION; the two "Open" glyphs mark the
     * selected crumb and the other two mark the rest, and one node per glyph is shared by every
     * instance.
     */
    private static Glyph cieOpenImg = IconFactory.geticon(FontAwesome.Glyph.UNIVERSITY, 15d, "#2c55a2");
    private static Glyph userOpenImg = IconFactory.geticon(FontAwesome.Glyph.USER, 16d, "#2c55a2");
    private static Glyph userImg = IconFactory.geticon(FontAwesome.Glyph.USER, 16d, "#676868");
    private static Glyph cieImg = IconFactory.geticon(FontAwesome.Glyph.UNIVERSITY, 15d, "#676868");
    /**
     * State codes passed to the subclass's changeState; previousState is compared with
     * STATE_PREVIEW when a folder is selected again and when a downloaded thumbnail arrives.
     */
    protected final int STATE_TABLEVIEW = 0;
    protected final int STATE_PREVIEW = 1;
	protected final int STATE_LOGIN = 2;
    protected BreadCrumbBar<Folder> breadcrumbBar = new BreadCrumbBar<Folder>();
    protected Agent agent;
    /**
     * Holds the documents of the current folder for every page loaded so far, not only the page on
     * screen; the table, the filter and the page lookups each narrow it by Document.getPage(), and
     * the filter marks entries through setExclude.
     */
    protected ObservableList<IFilterable> data = FXCollections.synchronizedObservableList(FXCollections.<IFilterable>observableArrayList());
    protected DocumentTableView tableView;
    protected StackPane documentMainStackPane;
    protected BorderPane documentsPane;
    protected BorderPane previewPane;
    protected int previousState = 0;
    /**
     * getClass() returns the runtime subclass even in a field initializer, so each concrete
     * controller gets its own key: a subclass named FooController gets
     * "PPPAGE_DOCS_FooController". The key is passed to Pagination in the constructor.
     */
    protected String PAGINATION_PER_PAGE_DOCUMENTS = "PPPAGE_DOCS_"+getClass().getSimpleName();
    protected CustomTextField filter = new CustomTextField();
    protected BorderPane borderPaneBreadcrumbBarAndFilter;
    protected Folder currentFolder;
    private ScrollPane scrollPane = new ScrollPane();
    private ImageView imageViewLoader = new ImageViewCached("graphics/loader.gif");
    /**
     * Set by getPreview; lets a DOWNLOAD_LARGE_THUMB_COMPLETE for some other document be ignored
     * while a preview is open.
     */
    private Document documentInPreview;
    private Pagination pagination;

    /**
     * Field initializers run after the super constructor returns, so PAGINATION_PER_PAGE_DOCUMENTS
     * is already set when Pagination is built on the last line. The -2 offsets are written to the
     * shared static glyphs on each construction; the value stays the same every time.
     */
    protected DocumentsController(ViewController viewController, String fxmlFragment, Parent container, Agent agent) {
        super(viewController, container, fxmlFragment);
        this.agent = agent;
        borderPaneBreadcrumbBarAndFilter = new BorderPane();
        borderPaneBreadcrumbBarAndFilter.getStyleClass().add("borderPaneBreadcrumbBarAndFilter");
        BorderPane.setAlignment(breadcrumbBar, Pos.CENTER_LEFT);
        BorderPane.setAlignment(filter, Pos.CENTER_RIGHT);
        borderPaneBreadcrumbBarAndFilter.setPadding(new Insets(0,10, 0,5));
        userImg.setTranslateY(-2);
        cieImg.setTranslateY(-2);
        cieOpenImg.setTranslateY(-2);
        userOpenImg.setTranslateY(-2);
        pagination = new Pagination(this, PAGINATION_PER_PAGE_DOCUMENTS);
    }

    /**
     * Called after every navigation and when the preview closes; the subclass fills breadcrumbBar
     * for the given folder, typically through breadcrumbPopulate.
     */
    protected abstract void breadcrumbTrailInit(Folder _folder);

    /**
     * Overriding this to return false turns a crumb click into a tree-selection refresh of the
     * current folder, and makes breadcrumbTrailUpdate do nothing.
     */
    protected boolean isBreadcrumbBarNavigationEnabled() {
        return true;
    }

    public Folder getCurrentFolder() {
        return currentFolder;
    }

    /**
     * folder must not be null, since its name is logged before it is stored; the only caller
     * checks this first.
     */
    private void setCurrentFolder(Folder folder) {
        AppLogger.getInstance().log(this, "setCurrentFolder " + folder.getName());
        currentFolder = folder;
    }

    public abstract DocumentFactory getDocumentFactory();

    /**
     * Return an iterator over the parent folders of the given folder,
     * in reverse order of the list given by the folder factory.
     *
     * @return Iterator of parent folders, empty if there is no current folder factory
     */
    protected Iterator<Folder> breadcrumbGetAllowedParentForDisplay(Folder _folder) {
        // The folder factory is taken from the current folder, not from _folder. If
        // getFolderParentRecursive returns [A, B, C], the iterator yields C, then B, then A.
        if (getCurrentFolder() != null && getCurrentFolder().getFolderFactory() != null) {
            LinkedList<Folder> list = new LinkedList<Folder>(getCurrentFolder().getFolderFactory().getFolderParentRecursive(_folder));
            return list.descendingIterator();
        }
        return new LinkedList<Folder>().descendingIterator();
    }

    /**
     * Lets subclasses set up their own crumb factory.
     */
    protected abstract void setSpecificCrumbFactory();

    /**
     * Builds one button per crumb, labelled with the folder's usual name. Crumbs with no folder,
     * or with a folder that has no name, fall back to the current folder. The selected crumb gets
     * the folderOpen image and the others get folderClose, except for user and flagged directories
     * in the CYBBLE_APPLICATION type, which use the glyphs.
     */
    protected void setCrumbFactory(String folderOpen, String folderClose) {
        breadcrumbBar.setCrumbFactory(param -> {
            Folder folder;
            if(param != null && param.getValue() != null && param.getValue().getName() != null) {
                folder = param.getValue();
            } else {
                folder = getCurrentFolder();
            }
            Button breadcrumbButton = new BreadCrumbBar.BreadCrumbButton(folder.getUsualName());
            breadcrumbButton.getStyleClass().add("segoe");
            // The selected crumb is the last TreeItem set by breadcrumbPopulate, so only the
            // deepest folder of the trail shows the open icon.
            if (breadcrumbBar.getSelectedCrumb().equals(param)) {
                if (ApplicationInstanceManager.getApplicationType().equals(ApplicationInstanceManager.TYPE.CYBBLE_APPLICATION)) {
                    if (folder.isAnUsersDirectory()) {
                        breadcrumbButton.setGraphic(userOpenImg);
                    } else if (folder.isACieDirectory()) {
                        breadcrumbButton.setGraphic(cieOpenImg);
                    } else {
                        breadcrumbButton.setGraphic(new ImageViewCached(folderOpen));
                    }
                } else {
                    breadcrumbButton.setGraphic(new ImageViewCached(folderOpen));
                }
            } else {
                if (ApplicationInstanceManager.getApplicationType().equals(ApplicationInstanceManager.TYPE.CYBBLE_APPLICATION)) {
                    if (folder.isAnUsersDirectory()) {
                        breadcrumbButton.setGraphic(userImg);
                    } else if (folder.isACieDirectory()) {
                        breadcrumbButton.setGraphic(cieImg);
                    } else {
                        breadcrumbButton.setGraphic(new ImageViewCached(folderClose));
                    }
                } else {
                    breadcrumbButton.setGraphic(new ImageViewCached(folderClose));
                }
            }

            addMouseEventListener(breadcrumbButton, MouseEvent.MOUSE_CLICKED, event -> {

                // With navigation disabled, the click only asks the folder factory to re-select
                // the current folder in the tree; the trail and view are still rebuilt below.
                if(!isBreadcrumbBarNavigationEnabled()) {
                    Facade.getInstance().sendNotification(new Notification(Notify.FOLDER_TREEVIEW_SELECTION_REFRESH, getCurrentFolder()), getCurrentFolder().getFolderFactory());
                } else {
                    // Identity comparison: a click on another folder selects it and moves the tree
                    // selection to it, while a click on the current folder asks the folder factory
                    // to invalidate its cache and update.
                    if (folder != getCurrentFolder()) {
                        Facade.getInstance().sendNotification(new Notification(Notify.FOLDER_SELECTED, folder), this);
                        Facade.getInstance().sendNotification(new Notification(Notify.FOLDER_TREEVIEW_SELECTION_REFRESH, folder), getCurrentFolder().getFolderFactory());
                    } else {
                        Facade.getInstance().sendNotification(new Notification(Notify.FOLDER_INVALIDE_CACHE_AND_UPDATE), getCurrentFolder().getFolderFactory());
                    }
                }
                // Rebuilds the trail from the clicked folder, puts the bar and filter back, and
                // reloads the table from the factory's list for whatever getCurrentFolder()
                // returns at this point.
                breadcrumbTrailInit(folder);
                insertBreadcrumbBarAndFilter();
                initView();

            });
            breadcrumbButton.getStyleClass().add("hover");
            return breadcrumbButton;
        });
    }

    /**
     * Runs on the FX thread and builds a single chain of TreeItems, each child added under the
     * crumb selected just before it, so that the last one added ends up selected. With ancestors
     * C, B from the iterator, the trail becomes C > B > _folder.
     */
    protected void breadcrumbPopulate(Folder _folder) {
        Facade.getInstance().execute(() -> {
            Iterator<Folder> itr = breadcrumbGetAllowedParentForDisplay(_folder);
            int i = 0;
            while(itr.hasNext()) {
                Folder next = itr.next();
                if(i == 0) {
                    TreeItem<Folder> leaf = BreadCrumbBar.buildTreeModel(next);
                    breadcrumbBar.setSelectedCrumb(leaf);
                } else {
                    TreeItem<Folder> leaf = new TreeItem<>(next);
                    breadcrumbBar.getSelectedCrumb().getChildren().add(leaf);
                    breadcrumbBar.setSelectedCrumb(leaf);
                }
                i++;
            }
            // With zero ancestors, or only one, the chain is replaced by a model built from
            // _folder alone, so the trail holds just that folder: a single ancestor is not shown.
            if(i <= 1) {
                TreeItem<Folder> leaf = BreadCrumbBar.buildTreeModel(_folder);
                breadcrumbBar.setSelectedCrumb(leaf);
            } else {
                TreeItem<Folder> leaf = new TreeItem<>(_folder);
                breadcrumbBar.getSelectedCrumb().getChildren().add(leaf);
                breadcrumbBar.setSelectedCrumb(leaf);
            }
        }, Observable.THREAD_TYPE.FX_APPLICATION_THREAD);
    }

    /**
     * Updates the breadcrumb trail for the folder with the given id.
     * <p>
     * If the folder is not yet known by the folder factory, the tree is built
     * from that id first; if it still can't be found, the current folder is shown.
     *
     * @param folderId the id of the folder selected
     */
    public void breadcrumbTrailUpdate(int folderId) {
        // Nothing happens when there is no current folder or when navigation is disabled.
        if (getCurrentFolder() != null && isBreadcrumbBarNavigationEnabled() ) {
            Folder _folder = getCurrentFolder().getFolderFactory().getFolderById(folderId);
            if (_folder != null) {

                /* Si le _folder n'est pas null alors on peut updater la piste */
                breadcrumbTrailInit(_folder);
            } else if (getCurrentFolder() != null && getCurrentFolder().getFolderFactory() != null) {
                /* on build une nouvelle arborescence à partir du folderId pour renseigner le cache. */
                getCurrentFolder().getFolderFactory().buildByFolderId(folderId);

                /* on va désormais retrouver et afficher le bon objet Folder selon le folderId */
                _folder = getCurrentFolder().getFolderFactory().getFolderById(folderId);

                // After buildByFolderId has filled the cache, a second lookup that still fails
                // falls back to the current folder's trail rather than leaving the old one.
                if (_folder != null) {
                    breadcrumbTrailInit(_folder);
                } else {
                    /* si toujours pas de folder on affiche le dossier courant par défaut */
                    breadcrumbTrailInit(getCurrentFolder());
                }
            }
        }
    }

    public abstract DocumentTableView getTableView();

    public Agent getAgent() {
        return agent;
    }

    /**
     * Records the document as the one in preview and wraps its large thumbnail in a centred VBox.
     * The width is bound to the preview pane only when a large thumbnail is cached. Pressing the
     * image sends the same HIDE switch as the close icon, which brings the table back.
     */
    private VBox getPreview(Document document) {
        documentInPreview = document;
        VBox vBox = new VBox(5);
        vBox.setAlignment(Pos.CENTER);
        vBox.setFillWidth(true);
        ImageView imageview = new ImageViewCached(document.getThumbLargeResource());
        if(document.hasThumbLargeCache()) {
            imageview.setFitWidth(previewPane.getBoundsInParent().getWidth());
            imageview.fitWidthProperty().bind(previewPane.widthProperty());
        }
        imageview.getStyleClass().add("hover");
        addMouseEventListener(imageview, MouseEvent.MOUSE_PRESSED, event ->
                Facade.getInstance().sendNotification(new Notification(Notify.DOCUMENT_PREVIEW_STATE_SWITCH, document, Notify.TYPE.DOCUMENT_PREVIEW_HIDE), this));

        vBox.getChildren().add(imageview);
        return vBox;
    }

    private void tableRefresh() {
    }

    public void handleNotification(INotification note) {
        super.handleNotification(note);
        switch (note.getName()) {
            // Each finished document operation reloads the current folder at the page now shown,
            // through the one-argument onFolderSelected. All three reload tasks in this method are
            // scheduled under this controller's hashCode and the key "ON_FOLDER_SELECTED".
            case PRINT_DOCUMENT_COMPLETE:
            case DELETE_DOCUMENT_COMPLETE:
            case UNDELETE_DOCUMENT_COMPLETE:
            case MOVE_DOCUMENT_COMPLETE:
            case SEND_TO_PRINT_DOCUMENT_COMPLETE:
            case DOCUMENT_MARQUED_TO_PRINT_COMPLETE:
            case DOCUMENT_DOWNLOADED_TO_PRINT_COMPLETE:
                Facade.getInstance().scheduleDelayableOnFXThread(this.hashCode(), "ON_FOLDER_SELECTED", () -> {
                    if(getCurrentFolder() != null) {
                        onFolderSelected(getCurrentFolder());
                    }
                }, 1);
                break;
            case UPLOAD_FILES_SUCCESS:
            case UPLOAD_VERSION_FILES_SUCCESS:
                // Upload bodies are JSON; data.folderId names the folder that received the files.
                // When it is present, only a matching current folder is reloaded; when it is
                // absent, the current folder is reloaded regardless.
                Integer folderId = ((JsonParser)note.getBody()).getInt("data", "folderId");
                if(folderId != null) {
                    Facade.getInstance().scheduleDelayableOnFXThread(this.hashCode(), "ON_FOLDER_SELECTED", () -> {
                        if(getCurrentFolder() != null && folderId.equals(getCurrentFolder().getId())) {
                            onFolderSelected(getCurrentFolder());
                        }
                    }, 1);
                } else {
                    Facade.getInstance().scheduleDelayableOnFXThread(this.hashCode(), "ON_FOLDER_SELECTED", () -> {
                        if(getCurrentFolder() != null) {
                            onFolderSelected(getCurrentFolder());
                        }
                    }, 1);
                }
                break;

            case FOLDER_SELECTED:
                AppLogger.getInstance().log(this, "FOLDER_SELECTED");
                // Reference comparison with the folder in the notification. Selecting the current
                // folder again closes the preview if one is open, or else reloads the current
                // page; selecting another folder always starts at page 1.
                if(getCurrentFolder() == note.getBody()) {
                    if(previousState == STATE_PREVIEW) {
                        Facade.getInstance().sendNotification(new Notification(Notify.DOCUMENT_PREVIEW_STATE_SWITCH, null, Notify.TYPE.DOCUMENT_PREVIEW_HIDE), this);
                    } else {
                        onFolderSelected((Folder) note.getBody());
                    }
                } else {
                    onFolderSelected((Folder) note.getBody(), 1);
                }
                break;

            // Only notifications for the folder shown here, the same object, rebuild the view, and
            // initView is run on the FX thread.
            case DOCUMENTS_UP_FOR_FOLDER:
                if(getCurrentFolder() == note.getBody()) {
                    Facade.getInstance().execute(this::initView, Observable.THREAD_TYPE.FX_APPLICATION_THREAD);
                }
                break;

            // Refreshes data from the factory and clears any filter exclusions, then checks
            // whether some document belongs to the page on screen. Pagination index 0 matches
            // Document page 1. A non-Document entry throws ClassCastException inside the try,
            // which is logged and leaves hasDocsForPage false.
            case DOCUMENTS_ADDED_FOR_FOLDER:
                if(getCurrentFolder() == note.getBody()) {
                    data.setAll(getDocumentFactory().getSortedDocumentsList(getCurrentFolder()));
                    for (IFilterable doc : data) {
                        doc.setExclude(false);
                    }
                    boolean hasDocsForPage = false;
                    try {
                        for (IFilterable e : data) {
                            if (e != null && ((Document) e).getPage() == pagination.getCurrentPageIndex()+1) {
                                hasDocsForPage = true;
                                break;
                            }
                        }
                    } catch (java.lang.Throwable th) {
                        AppLogger.getInstance().logThrowable(this, th);
                    }
                    if (hasDocsForPage) {
                        // The page factory's return value is not used: createPage fills the
                        // existing tableView in place, and setting the pagination as the centre
                        // replaces the loader image that createPage may have shown.
                        pagination.getPageFactory().call(pagination.getCurrentPageIndex());
                        tableRefresh();
                        documentsPane.setCenter(pagination);
                    }
                }
                break;

            case DOWNLOAD_LARGE_THUMB_COMPLETE:
            case DOCUMENT_PREVIEW_STATE_SWITCH:

                // Without a valid session, both the preview and the thumbnail download switch to
                // the login state instead.
                if(!hasValidSessionProfile()) {
                    changeState(STATE_LOGIN);
                    break;
                }

                Document document = (Document) note.getBody();

                // A downloaded thumbnail is only shown if it belongs to the document currently in preview
                if(note.getName() != Notify.DOWNLOAD_LARGE_THUMB_COMPLETE || documentInPreview == null || (previousState == STATE_PREVIEW && document.equals(documentInPreview))) {
                    Notify.TYPE state = (Notify.TYPE) note.getType();
                    // HIDE rebuilds the trail for the current folder, reinserts the bar and
                    // filter, and returns to the table.
                    if (state == Notify.TYPE.DOCUMENT_PREVIEW_HIDE) {

                        Facade.getInstance().execute(() -> {
                            breadcrumbTrailInit(getCurrentFolder());
                            insertBreadcrumbBarAndFilter();
                            changeState(STATE_TABLEVIEW);
                        }, Observable.THREAD_TYPE.FX_APPLICATION_THREAD);

                    } else {
                        Facade.getInstance().execute(() -> {

                            // Only an explicit switch changes the state; a finished thumbnail
                            // download rebuilds the preview content in place so the full image
                            // replaces the earlier one.
                            if (note.getName() == Notify.DOCUMENT_PREVIEW_STATE_SWITCH) {
                                changeState(STATE_PREVIEW);
                            }

                            Glyph download = IconFactory.geticon(FontAwesome.Glyph.DOWNLOAD, 22d, "#74A697");
                            download.setPadding(new Insets(0, 7, 0, 0));
                            Glyph closePreview = IconFactory.geticon(FontAwesome.Glyph.CLOSE, 22d, "#74A697");
                            closePreview.setPadding(new Insets(0, 4, 0, 0));
                            HBox hBox = new HBox(0);
                            hBox.setAlignment(Pos.CENTER_LEFT);
                            download.setTooltip(Util.getInstance().tooltip(I18n.getInstance().getString("Télécharger")));
                            download.setPickOnBounds(true);
                            download.getStyleClass().add("hover");
                            addMouseEventListener(download, MouseEvent.MOUSE_PRESSED, event ->
                                    document.saveFile(Document.REGULAR_FILE));
                            closePreview.setTooltip(Util.getInstance().tooltip(I18n.getInstance().getString("Réduire")));
                            closePreview.setPickOnBounds(true);
                            closePreview.getStyleClass().add("hover");
                            addMouseEventListener(closePreview, MouseEvent.MOUSE_PRESSED, event ->
                                    Facade.getInstance().sendNotification(new Notification(Notify.DOCUMENT_PREVIEW_STATE_SWITCH, document, Notify.TYPE.DOCUMENT_PREVIEW_HIDE), this));
                            // Points the trail at the document's own folder, found by id, which
                            // can differ from currentFolder.
                            breadcrumbTrailUpdate(document.getFolderId());

                            // Adding breadcrumbBar to this scroll pane moves it out of its earlier
                            // JavaFX parent, which is why the HIDE branch calls
                            // insertBreadcrumbBarAndFilter. The pane hides its scroll bars and
                            // grows to fill the row, keeping the download and close icons at the
                            // right.
                            ScrollPane scrollPane2 = new ScrollPane();
                            scrollPane2.setPadding(new Insets(0, 10, 0, 5));
                            scrollPane2.setContent(breadcrumbBar);
                            scrollPane2.setFitToWidth(true);
                            scrollPane2.setFitToHeight(true);
                            scrollPane2.setHbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);
                            scrollPane2.setVbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);
                            HBox.setHgrow(scrollPane2, Priority.ALWAYS);

                            hBox.getChildren().setAll(scrollPane2, download, closePreview);

                            VBox vBoxTop = new VBox(0);
                            Label label = new Label(document.getName());
                            label.getStyleClass().addAll("filAriane", "segoe");

                            vBoxTop.getChildren().addAll(hBox, label);

                            // The preview pane gets the toolbar and the document name on top, and
                            // the shared scrollPane in the centre with a newly built preview as
                            // its content.
                            previewPane.setTop(vBoxTop);
                            scrollPane.setFitToHeight(true);
                            scrollPane.setFitToWidth(true);

                            previewPane.setCenter(scrollPane);
                            scrollPane.setContent(getPreview(document));
                        }, Observable.THREAD_TYPE.FX_APPLICATION_THREAD);
                    }
                }
                break;

            // A new search returns to the first page.
            case SEARCH_START:
                resetPagination();
                break;

            // On a change of page or page size, the factory is asked to update the list for the
            // current folder.
            case PAGINATION_CHANGED:
                getDocumentFactory().updateDocumentsList(this, getCurrentFolder());
                break;
        }
    }

    /**
     * Page count is ceil(max(total, 1) / rowsPerPage()). With 45 documents and 20 rows per page it
     * gives ceil(2.25) = 3; with 0 documents it still gives 1 page.
     */
    private Pagination paginate(int total) {
        // Update the number of pages of the Pagination control.
        pagination.setPageCount((int) Math.ceil(Math.max(total,1) / (double) rowsPerPage()));

        // Set the pageFactory property of the Pagination control to create a table for each page.
        pagination.setPageFactory(this::createPage);

        return pagination;
    }

    /**
     * Clearing the filter first fires its text listener, which clears every exclusion. Rows are
     * chosen by the pagination's current index, while the load request uses pageIndex + 1.
     */
    protected DocumentTableView createPage(int pageIndex) {
        filter.setText("");
        int page = pageIndex + 1;
        boolean hasDocsForPage = false;
        try {
            for (IFilterable e : data) {
                if (e != null && ((Document) e).getPage() == pagination.getCurrentPageIndex()+1) {
                    hasDocsForPage = true;
                    break;
                }
            }
        } catch (java.lang.Throwable th) {
            AppLogger.getInstance().logThrowable(this, th);
        }
        // When documents are loaded but none belongs to the page asked for, a loader image is
        // shown and the page is requested asynchronously; DOCUMENTS_ADDED_FOR_FOLDER later puts
        // the table back. Example: with only page 1 loaded, moving to index 1 finds no page-2
        // document and requests page 2. An empty data list skips the request and shows an empty
        // table.
        if (!hasDocsForPage && data.size() != 0) {
            if (imageViewLoader == null)
                imageViewLoader = new ImageViewCached("graphics/loader.gif");
            documentsPane.setCenter(imageViewLoader);
            getDocumentFactory().updateDocumentsListByPage(this, getCurrentFolder(), page, "ASYNC");
        } else {
            // The table gets a new list of this page's documents, so later edits to data do not
            // show until the page is rebuilt.
            tableView.setItems(FXCollections.observableArrayList(data.stream()
                    .filter(document -> ((Document) document).getPage() == pagination.getCurrentPageIndex() + 1)
                    .collect(Collectors.toList())));
            tableView.autoWidth();
            tableView.scrollTo(0);
        }
        return tableView;
    }

    /**
     * Checked before every load or view change; a false result sends the subclass to STATE_LOGIN.
     */
    protected abstract boolean hasValidSessionProfile();
    protected abstract void changeState(int state);

    /**
     * Resets the table state, copies the factory's sorted list for the current folder into data
     * with no exclusions, rebuilds the trail and bar, and sizes the pagination from getNbDocs(),
     * the folder's document count, not from the documents loaded so far.
     */
    private void initView() {
        if (!hasValidSessionProfile()) {
            changeState(STATE_LOGIN);
            return;
        }
        changeState(STATE_TABLEVIEW);
        data.setAll(getDocumentFactory().getSortedDocumentsList(getCurrentFolder()));
        for (IFilterable doc : data) {
            doc.setExclude(false);
        }
        breadcrumbTrailInit(getCurrentFolder());
        insertBreadcrumbBarAndFilter();
        documentsPane.setCenter(paginate(getCurrentFolder().getNbDocs()));
    }

    protected abstract void insertBreadcrumbBarAndFilter();

    /**
     * The three panes are looked up here by their FXML ids; handlers that call setCenter or setTop
     * on them need initialize to have run.
     */
    public void initialize() {
        super.initialize();

        documentMainStackPane = (StackPane) getChildByID("documentMainStackPane");
        documentsPane = (BorderPane) getChildByID("documentsPane");
        previewPane = (BorderPane) getChildByID("previewPane");

        setupClearSearchField(filter);
        filter.setPromptText(I18n.getInstance().getString("Filtrer ..."));
        filter.setStyle("-fx-padding: 6px;" );
        filter.getStyleClass().add("segoe");
        filter.setMinWidth(240);
        filter.setMaxWidth(240);
        // An empty filter includes every document; otherwise all are excluded, then any whose full
        // text contains the lowercased input is included again. Either way the table shows a live
        // filtered view of data, limited to the current page. Typing "Inv" matches a document
        // whose full text holds "invoice".
        addPropertyEventListener(filter.textProperty(), change -> {
            String value = filter.getText().trim().toLowerCase();
            if(value.length() == 0) {
                for (IFilterable doc : data) {
                    doc.setExclude(false);
                }
                getTableView().setItems(data.filtered(a -> ((Document) a).getPage() == pagination.getCurrentPageIndex() + 1));
            } else {
                for (IFilterable doc : data) {
                    doc.setExclude(true);
                }
                for (IFilterable doc : data) {
                    if(doc.getFullText(true).toLowerCase().contains(value.toLowerCase())) {
                        doc.setExclude(false);
                    }
                }
                getTableView().setItems(data.filtered(a -> !a.isExclude() && ((Document) a).getPage() == pagination.getCurrentPageIndex() + 1));
            }
            getTableView().refresh();
        });
    }

    /**
     * Adds to the parent's interests the names that the switch in handleNotification handles.
     */
    protected void setBaseListNotificationInterests() {
        super.setBaseListNotificationInterests();
        super.getListNotificationInterests().addAll(new HashSet<Notify>(Arrays.asList(
                Notify.FOLDER_SELECTED, Notify.DOWNLOAD_LARGE_THUMB_COMPLETE, Notify.UPLOAD_FILES_SUCCESS, Notify.UPLOAD_VERSION_FILES_SUCCESS, Notify.PRINT_DOCUMENT_COMPLETE,
                Notify.DOCUMENTS_UP_FOR_FOLDER, Notify.DOCUMENTS_ADDED_FOR_FOLDER, Notify.MOVE_DOCUMENT_COMPLETE, Notify.SEND_TO_PRINT_DOCUMENT_COMPLETE,
                Notify.DOCUMENT_MARQUED_TO_PRINT_COMPLETE, Notify.DOCUMENT_DOWNLOADED_TO_PRINT_COMPLETE,
                Notify.DELETE_DOCUMENT_COMPLETE, Notify.UNDELETE_DOCUMENT_COMPLETE, Notify.DOCUMENT_PREVIEW_STATE_SWITCH, Notify.PAGINATION_CHANGED,
                Notify.SEARCH_START
        )));
    }

    /**
     * Unregisters and purges the table, clears and drops the panes, destroys the document factory
     * and empties data before the parent's cleanup. getDocumentFactory is called after tableView
     * and the panes are nulled, so a subclass's override must not depend on them.
     */
    public void onDestroy() {
        if(tableView != null) {
            tableView.unregister();
            tableView.purge();
            tableView = null;
        }
        breadcrumbBar = null;
        if(previewPane != null) {
            previewPane.getChildren().clear();
            previewPane = null;
        }
        if(documentMainStackPane != null) {
            documentMainStackPane.getChildren().clear();
            documentMainStackPane = null;
        }
        if(documentsPane != null) {
            documentsPane.getChildren().clear();
            documentsPane = null;
        }
        if(borderPaneBreadcrumbBarAndFilter != null) {
            borderPaneBreadcrumbBarAndFilter.getChildren().clear();
            borderPaneBreadcrumbBarAndFilter = null;
        }
        if(scrollPane != null) {
            scrollPane.setContent(null);
            scrollPane = null;
        }
        if(getDocumentFactory() != null) {
            getDocumentFactory().onDestroy();
        }
        data.clear();
        data = null;
        super.onDestroy();
    }

    private void onFolderSelected(Folder folder, int page) {
        onFolderSelected(folder, page, "ASYNC");
    }

    /**
     * Sets the folder as current, switches to the table, shows the busy cursor and asks the
     * factory for the given page, passing the sync mode through. Nothing is requested when the
     * folder or the factory is null.
     */
    private void onFolderSelected(Folder folder, int page, String sync) {
        if(hasValidSessionProfile()) {
            if(folder != null && getDocumentFactory() != null) {

                setCurrentFolder(folder);

                AppLogger.getInstance().log(this, "onFolderSelected " + folder.getName());

                changeState(STATE_TABLEVIEW);

                AppLogger.getInstance().log(this, folder.getName() + " selected");

                Facade.getInstance().sendNotification(new Notification(Notify.SET_CURSOR_BUSY));

                getDocumentFactory().updateDocumentsListByPage(this, folder, page, sync);

            }
        } else {
            changeState(STATE_LOGIN);
        }
    }

    /**
     * Index 0 is Document page 1; the table is also scrolled back to its first row.
     */
    public void resetPagination () {
        pagination.setCurrentPageIndex(0);
        if(tableView != null) {
            tableView.scrollTo(0);
        }
    }

    /**
     * Reloads the folder at the page now shown, such as page 3 for index 2, or page 1 when there
     * is no pagination.
     */
    private void onFolderSelected(Folder folder) {
        int page = 1;
        if(pagination != null) {
            page = pagination.getCurrentPageIndex() + 1;
        }
        onFolderSelected(folder, page);
    }

}
