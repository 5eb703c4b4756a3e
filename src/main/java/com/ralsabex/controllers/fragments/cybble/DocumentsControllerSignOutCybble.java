/*
 * Sets up the list of signed documents the agent has sent, backed by a
 * WorkFlowPostSignOutDocumentFactory built from the same agent as the inherited controller. The
 * breadcrumb always shows the folder found for the agent's sign-out root id, whatever folder is
 * passed in, and bar navigation is off. getTableView creates the table with its seven columns and
 * DATE sort once. Later calls return that same table with a new placeholder.
 */
package com.ralsabex.controllers.fragments.cybble;

import com.ralsabex.controllers.components.tableView.DocumentTableView;
import com.ralsabex.controllers.fragments.abstracts.DocumentsControllerCybble;
import com.ralsabex.controllers.views.abstracts.ViewController;
import com.ralsabex.core.Facade;
import com.ralsabex.core.I18n;
import com.ralsabex.core.Observable;
import com.ralsabex.interfaces.IDocumentControllerOut;
import com.ralsabex.models.Agent;
import com.ralsabex.models.tree.abstracts.DocumentFactory;
import com.ralsabex.models.tree.common.Folder;
import com.ralsabex.models.tree.cybble.WorkFlowPostSignOutDocumentFactory;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;

import javafx.scene.Parent;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TreeItem;
import javafx.scene.layout.Pane;

import org.controlsfx.control.BreadCrumbBar;

public class DocumentsControllerSignOutCybble extends DocumentsControllerCybble implements IDocumentControllerOut {

	private DocumentFactory documentFactory;

	public DocumentsControllerSignOutCybble(ViewController viewController, Parent container, Agent agent) {
		super(viewController, container, agent);
		documentFactory = new WorkFlowPostSignOutDocumentFactory(agent);
	}

	public DocumentFactory getDocumentFactory() {
		return documentFactory;
	}

	@Override
	protected Iterator<Folder> breadcrumbGetAllowedParentForDisplay(Folder _folder) {
		// The set receives a single folder, the one looked up by getRootSignOut through the
		// current folder's factory, so the descending iterator yields just that folder. The
		// _folder argument plays no part, and getCurrentFolder() must not be null.
		final LinkedHashSet<Folder> parents = new LinkedHashSet<Folder>();
		parents.add(getCurrentFolder().getFolderFactory().getFolderById(agent.getRootSignOut()));
		LinkedList<Folder> list = new LinkedList<Folder>(parents);
		return list.descendingIterator();
	}

	@Override
	protected boolean isBreadcrumbBarNavigationEnabled() {
		return false;
	}

	@Override
	protected void breadcrumbPopulate(Folder _folder) {
		// Queued onto the JavaFX application thread, since the breadcrumb bar may only be changed
		// there. Every folder from the iterator replaces the selected crumb; with one folder, the
		// sign-out root ends up selected.
		Facade.getInstance().execute(() -> {
			Iterator<Folder> itr = breadcrumbGetAllowedParentForDisplay(_folder);
			while (itr.hasNext()) {
				Folder next = itr.next();
				final TreeItem<Folder> leaf = BreadCrumbBar.buildTreeModel(next);
				this.breadcrumbBar.setSelectedCrumb(leaf);
			}
		}, Observable.THREAD_TYPE.FX_APPLICATION_THREAD);
	}

	@Override
	public DocumentTableView getTableView() {
		// When the table already exists, only its placeholder label is replaced and the columns
		// and sort are left as first configured.
		if (tableView != null) {
			tableView.setPlaceholder(new Label(I18n.getInstance().getString("Vous n'avez pas envoyé de courrier signé")));
			return tableView;
		}
		tableView = new DocumentTableView(this);
		tableView.setPlaceholder(new Label(I18n.getInstance().getString("Vous n'avez pas envoyé de courrier signé")));
		tableView.addColumn(DocumentTableView.TypeColumn.PREVIEW_CYBBLE);
		tableView.addColumn(DocumentTableView.TypeColumn.POSTSIGN_NAME);
		tableView.addColumn(DocumentTableView.TypeColumn.POSTSIGN_SIGNATORIES);
		tableView.addColumn(DocumentTableView.TypeColumn.SENDER);
		tableView.addColumn(DocumentTableView.TypeColumn.DATE);
		tableView.addColumn(DocumentTableView.TypeColumn.POSTSIGN_ACTIONS);
		tableView.addColumn(DocumentTableView.TypeColumn.POSTSIGN_STATUS);
		tableView.setSortable(DocumentTableView.SortColumn.DATE, TableColumn.SortType.DESCENDING);
		// Runs only on the first call; the cast throws ClassCastException unless the container
		// passed to the constructor is a Pane.
		fillNodeHeight((Pane) container, documentMainStackPane);
		return tableView;
	}

	@Override
	public void setListNotificationInterests() {
		super.setBaseListNotificationInterests();
	}
}
