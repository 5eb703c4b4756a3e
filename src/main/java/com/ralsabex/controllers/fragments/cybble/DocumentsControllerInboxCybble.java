/*
 * Inbox view of received documents: a fixed inbox factory supplies them, and getTableView builds
 * the table once with sender and reception columns, sorted by read state. Breadcrumb navigation is
 * off while the not-read folder is current. It also listens for DOWNLOAD_DOCUMENT_COMPLETE and
 * passes qualifying downloaded documents to the factory's update.
 */
package com.ralsabex.controllers.fragments.cybble;

import com.ralsabex.controllers.components.tableView.DocumentTableView;
import com.ralsabex.controllers.fragments.abstracts.DocumentsControllerCybble;
import com.ralsabex.controllers.views.abstracts.ViewController;
import com.ralsabex.core.Notify;
import com.ralsabex.interfaces.IDocumentControllerIn;
import com.ralsabex.interfaces.INotification;
import com.ralsabex.models.Agent;
import com.ralsabex.models.tree.abstracts.DocumentFactory;
import com.ralsabex.models.tree.common.Document;
import com.ralsabex.models.tree.cybble.DocumentFactories.DocumentFactoryInboxCybble;
import com.ralsabex.models.tree.cybble.Folders.FolderInboxNotread;

import java.util.Collections;
import java.util.HashSet;

import javafx.scene.Parent;
import javafx.scene.control.TableColumn;
import javafx.scene.layout.Pane;

public class DocumentsControllerInboxCybble extends DocumentsControllerCybble implements IDocumentControllerIn {

    private DocumentFactory documentFactory;

    public DocumentsControllerInboxCybble(ViewController viewController, Parent container, Agent agent) {
        super(viewController, container, agent);
        this.documentFactory = new DocumentFactoryInboxCybble(agent);
    }

    @Override
    public DocumentFactory getDocumentFactory() {
        return this.documentFactory;
    }

    @Override
    protected boolean isBreadcrumbBarNavigationEnabled() {
        // Navigation is disabled only while the current folder is a FolderInboxNotread or a
        // subclass of it.
        return !(getCurrentFolder() instanceof FolderInboxNotread);
    }

    @Override
    public DocumentTableView getTableView() {

        // On reuse updatePlaceholder is called instead of setting a fixed placeholder label.
        if (tableView != null) {
            tableView.updatePlaceholder();
            return tableView;
        }

        tableView = new DocumentTableView(this);
        tableView.addColumn(DocumentTableView.TypeColumn.CHECKBOX_DOCUMENT);
        tableView.addColumn(DocumentTableView.TypeColumn.PREVIEW_CYBBLE);
        tableView.addColumn(DocumentTableView.TypeColumn.NAME);
        tableView.addColumn(DocumentTableView.TypeColumn.SENDER);
        tableView.addColumn(DocumentTableView.TypeColumn.RECEPT);
        tableView.addColumn(DocumentTableView.TypeColumn.SIZE_WITH_CUT);

        // Sorts by the READ column, descending.
        tableView.setSortable(DocumentTableView.SortColumn.READ, TableColumn.SortType.DESCENDING);

        fillNodeHeight((Pane) container, documentMainStackPane);
        return tableView;
    }


    @Override
    public void setListNotificationInterests() {
        super.setBaseListNotificationInterests();
        // Adds download completion to the base interests; handleNotification acts on it.
        this.getListNotificationInterests().addAll(new HashSet<>(Collections.singletonList(
                Notify.DOWNLOAD_DOCUMENT_COMPLETE
        )));
    }

    @Override
    public void handleNotification(INotification note) {

        // Base handling runs first for every notification.
        super.handleNotification(note);

        switch (note.getName()) {

            case DOWNLOAD_DOCUMENT_COMPLETE:

                // The body is cast to Document, so this case expects a Document body.
                Document document = (Document) note.getBody();

                // only Cybble documents (type 11) still outside the trash
                if (document.isTrashed() == false && document.getType() == Document.TYPE_RECEIVED_DOCUMENT) {
                    // Trashed documents and documents of any other type are ignored.
                    getDocumentFactory().update(document);
                }
                break;
            default:
                break;
        }

    }

}
