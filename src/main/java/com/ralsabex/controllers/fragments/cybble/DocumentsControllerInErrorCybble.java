/*
 * Shows documents in error in a table, choosing the document source by the agent's session type:
 * "ADM" sessions get the administrative in-error factory and all others the user one. getTableView
 * builds the table once, and later calls only refresh the placeholder. Notification interests are
 * the base set only.
 */
package com.ralsabex.controllers.fragments.cybble;

import com.ralsabex.controllers.components.tableView.DocumentTableView;
import com.ralsabex.controllers.fragments.abstracts.DocumentsControllerCybble;
import com.ralsabex.controllers.views.abstracts.ViewController;
import com.ralsabex.core.I18n;
import com.ralsabex.interfaces.IDocumentControllerOut;
import com.ralsabex.models.Agent;
import com.ralsabex.models.tree.abstracts.DocumentFactory;
import com.ralsabex.models.tree.cybble.DocumentFactories.DocumentFactoryInErrorADMCybble;
import com.ralsabex.models.tree.cybble.DocumentFactories.DocumentFactoryInErrorUserCybble;

import javafx.scene.Parent;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.layout.Pane;

public class DocumentsControllerInErrorCybble extends DocumentsControllerCybble implements IDocumentControllerOut {

    private DocumentFactory documentFactory;
    public DocumentsControllerInErrorCybble(ViewController viewController, Parent container, Agent agent) {
        super(viewController, container, agent);


        // The check is an exact, case-sensitive match on "ADM"; any other session type selects the
        // user factory.
        if(agent.getProfile().getSessionType().equals("ADM")){
            this.documentFactory = new DocumentFactoryInErrorADMCybble(agent);
        }else {
            this.documentFactory = new DocumentFactoryInErrorUserCybble(agent);
        }

    }

    @Override
    public DocumentFactory getDocumentFactory() {
        return this.documentFactory;
    }

    @Override
    public DocumentTableView getTableView() {

        // On reuse only a new placeholder label is set; the columns and sorting stay as first
        // built.
        if (tableView != null) {
            tableView.setPlaceholder(new Label(I18n.getInstance().getString("Vous n'avez pas de courrier à contrôler")));
            return tableView;
        }

        // First call builds the columns in display order, with error reason and error actions
        // between owner and size, then sorts by date newest first.
        tableView = new DocumentTableView(this);
        tableView.setPlaceholder(new Label(I18n.getInstance().getString("Vous n'avez pas de courrier à contrôler")));
        tableView.addColumn(DocumentTableView.TypeColumn.CHECKBOX_DOCUMENT);
        tableView.addColumn(DocumentTableView.TypeColumn.PREVIEW_CYBBLE);
        tableView.addColumn(DocumentTableView.TypeColumn.NAME);
        tableView.addColumn(DocumentTableView.TypeColumn.DATE);
        tableView.addColumn(DocumentTableView.TypeColumn.OWNER);
        tableView.addColumn(DocumentTableView.TypeColumn.ERROR_REASON);


        tableView.addColumn(DocumentTableView.TypeColumn.ERROR_ACTIONS);

        tableView.addColumn(DocumentTableView.TypeColumn.SIZE);

        tableView.setSortable(DocumentTableView.SortColumn.DATE, TableColumn.SortType.DESCENDING);
        // Stretches the document stack pane to the container height, once, when the table is first
        // built.
        fillNodeHeight((Pane) container, documentMainStackPane);

        return tableView;


    }


    @Override
    public void setListNotificationInterests() {
        // No notifications are added beyond the base set.
        super.setBaseListNotificationInterests();
    }


}
