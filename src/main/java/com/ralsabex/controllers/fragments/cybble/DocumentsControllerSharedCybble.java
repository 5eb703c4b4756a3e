/*
 * Sets up the shared-documents list, with a DocumentFactorySharedCybble created for the agent
 * alongside the inherited controller state. getTableView builds one table on its first call and
 * reuses it afterwards. Breadcrumb behaviour and notification interests come unchanged from
 * DocumentsControllerCybble.
 */
package com.ralsabex.controllers.fragments.cybble;

import com.ralsabex.controllers.components.tableView.DocumentTableView;
import com.ralsabex.controllers.fragments.abstracts.DocumentsControllerCybble;
import com.ralsabex.controllers.views.abstracts.ViewController;
import com.ralsabex.interfaces.IDocumentControllerIn;
import com.ralsabex.models.Agent;
import com.ralsabex.models.tree.abstracts.DocumentFactory;
import com.ralsabex.models.tree.cybble.DocumentFactories.DocumentFactorySharedCybble;

import javafx.scene.Parent;
import javafx.scene.control.TableColumn;
import javafx.scene.layout.Pane;

public class DocumentsControllerSharedCybble extends DocumentsControllerCybble implements IDocumentControllerIn {

	private DocumentFactory documentFactory;

	public DocumentsControllerSharedCybble(ViewController viewController, Parent container, Agent agent) {
		super(viewController, container, agent);
		documentFactory = new DocumentFactorySharedCybble(agent);
	}

	public DocumentFactory getDocumentFactory() {
		return documentFactory;
	}

	@Override
	public DocumentTableView getTableView() {
		if (tableView != null) {
			// A reused table only has its placeholder refreshed through the table itself. Columns
			// and the sort order are set once, on the first call, in the order added below.
			tableView.updatePlaceholder();
			return tableView;
		}
		tableView = new DocumentTableView(this);
		tableView.addColumn(DocumentTableView.TypeColumn.CHECKBOX_DOCUMENT);
		tableView.addColumn(DocumentTableView.TypeColumn.PREVIEW_CYBBLE);
		tableView.addColumn(DocumentTableView.TypeColumn.NAME);
		tableView.addColumn(DocumentTableView.TypeColumn.RECEPT);
		tableView.addColumn(DocumentTableView.TypeColumn.SIZE);
		tableView.setSortable(DocumentTableView.SortColumn.READ, TableColumn.SortType.DESCENDING);
		// The container must be a Pane or the cast throws ClassCastException; this height fitting
		// runs only when the table is first built.
		fillNodeHeight((Pane) container, documentMainStackPane);
		return tableView;
	}

	@Override
	public void setListNotificationInterests() {
		super.setBaseListNotificationInterests();
	}
}
