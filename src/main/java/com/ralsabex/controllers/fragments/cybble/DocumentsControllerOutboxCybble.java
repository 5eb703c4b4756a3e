/*
 * Outbox view of sent documents, choosing the ADM or the user outbox factory by session type at
 * construction. getTableView builds the recipient, sent-date and owner columns once, sorted by
 * sent date newest first. Breadcrumb navigation is off while the not-read outbox folder is
 * current.
 */
package com.ralsabex.controllers.fragments.cybble;

import com.ralsabex.controllers.components.tableView.DocumentTableView;
import com.ralsabex.controllers.fragments.abstracts.DocumentsControllerCybble;
import com.ralsabex.controllers.views.abstracts.ViewController;
import com.ralsabex.interfaces.IDocumentControllerOut;
import com.ralsabex.models.Agent;
import com.ralsabex.models.tree.abstracts.DocumentFactory;
import com.ralsabex.models.tree.cybble.DocumentFactories.DocumentFactoryOutboxADMCybble;
import com.ralsabex.models.tree.cybble.DocumentFactories.DocumentFactoryOutboxUserCybble;
import com.ralsabex.models.tree.cybble.Folders.FolderOutboxNotread;

import javafx.scene.Parent;
import javafx.scene.control.TableColumn;
import javafx.scene.layout.Pane;

public class DocumentsControllerOutboxCybble extends DocumentsControllerCybble implements IDocumentControllerOut {

    private DocumentFactory documentFactory;

    public DocumentsControllerOutboxCybble(ViewController viewController, Parent container, Agent agent) {
        super(viewController, container, agent);

        // Exact match on "ADM"; any other session type selects the user outbox factory.
        if(agent.getProfile().getSessionType().equals("ADM")){
            this.documentFactory = new DocumentFactoryOutboxADMCybble(agent);
        }else {
            this.documentFactory = new DocumentFactoryOutboxUserCybble(agent);
        }

    }

    @Override
    public DocumentFactory getDocumentFactory() {
        return this.documentFactory;
    }

    @Override
    protected boolean isBreadcrumbBarNavigationEnabled() {
        // Disabled only while the current folder is a FolderOutboxNotread or a subclass of it.
        return !(getCurrentFolder() instanceof FolderOutboxNotread);
    }

    @Override
    public DocumentTableView getTableView() {

        // Reuse only refreshes the placeholder, so the columns are added just once.
        if (tableView != null) {
            tableView.updatePlaceholder();
            return tableView;
        }

        tableView = new DocumentTableView(this);
        tableView.addColumn(DocumentTableView.TypeColumn.CHECKBOX_DOCUMENT);
        tableView.addColumn(DocumentTableView.TypeColumn.PREVIEW_CYBBLE);
        tableView.addColumn(DocumentTableView.TypeColumn.NAME);
        tableView.addColumn(DocumentTableView.TypeColumn.RECIPIENT);
        tableView.addColumn(DocumentTableView.TypeColumn.SENT);
        tableView.addColumn(DocumentTableView.TypeColumn.OWNER);
        tableView.addColumn(DocumentTableView.TypeColumn.SIZE);

        // Newest sent documents come first.
        tableView.setSortable(DocumentTableView.SortColumn.SENT, TableColumn.SortType.DESCENDING);

        fillNodeHeight((Pane) container, documentMainStackPane);
        return tableView;
    }

    @Override
    public void setListNotificationInterests() {

        // Base interests only; no outbox-specific notifications are added.
        super.setBaseListNotificationInterests();
    }

}
