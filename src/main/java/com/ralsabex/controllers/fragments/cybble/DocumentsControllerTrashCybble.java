/*
 * Sets up the trash list, backed by a DocumentFactoryTrashCybble for the agent, and implements
 * both the in and out controller interfaces. The breadcrumb always shows the folder for the
 * agent's trash root id, whatever folder is passed in, and navigation through the bar is disabled.
 * getTableView builds the table once, with PATH, DATE_DELETE and UNDELETE columns. Later calls
 * reuse it after resetting the placeholder.
 */
package com.ralsabex.controllers.fragments.cybble;

import com.ralsabex.controllers.components.tableView.DocumentTableView;
import com.ralsabex.controllers.fragments.abstracts.DocumentsControllerCybble;
import com.ralsabex.controllers.views.abstracts.ViewController;
import com.ralsabex.core.Facade;
import com.ralsabex.core.I18n;
import com.ralsabex.core.Observable;
import com.ralsabex.interfaces.IDocumentControllerIn;
import com.ralsabex.interfaces.IDocumentControllerOut;
import com.ralsabex.models.Agent;
import com.ralsabex.models.tree.abstracts.DocumentFactory;
import com.ralsabex.models.tree.common.Folder;
import com.ralsabex.models.tree.cybble.DocumentFactories.DocumentFactoryTrashCybble;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;

import javafx.scene.Parent;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TreeItem;
import javafx.scene.layout.Pane;

import org.controlsfx.control.BreadCrumbBar;

public class DocumentsControllerTrashCybble extends DocumentsControllerCybble
		implements IDocumentControllerOut, IDocumentControllerIn {

	private DocumentFactory documentFactory;

	public DocumentsControllerTrashCybble(ViewController viewController, Parent container, Agent agent) {
		super(viewController, container, agent);
		documentFactory = new DocumentFactoryTrashCybble(agent);
	}

	@Override
	protected boolean isBreadcrumbBarNavigationEnabled() {
		return false;
	}

	@Override
	protected Iterator<Folder> breadcrumbGetAllowedParentForDisplay(Folder _folder) {
		// The set gets a single folder, the one the current folder's factory returns for
		// getRootTrash, so the descending iterator yields only that folder. The _folder argument
		// is ignored, and getCurrentFolder() must be non-null.
		final LinkedHashSet<Folder> parents = new LinkedHashSet<Folder>();
		parents.add(getCurrentFolder().getFolderFactory().getFolderById(agent.getRootTrash()));
		LinkedList<Folder> list = new LinkedList<Folder>(parents);
		return list.descendingIterator();
	}

	@Override
	protected void breadcrumbPopulate(Folder _folder) {
		// The update runs on the JavaFX application thread, where scene-graph controls like the
		// breadcrumb bar must be changed. Each iterated folder overwrites the selection, leaving
		// the trash root selected.
		Facade.getInstance().execute(() -> {
			Iterator<Folder> itr = breadcrumbGetAllowedParentForDisplay(_folder);
			while (itr.hasNext()) {
				Folder next = itr.next();
				final TreeItem<Folder> leaf = BreadCrumbBar.buildTreeModel(next);
				this.breadcrumbBar.setSelectedCrumb(leaf);
			}
		}, Observable.THREAD_TYPE.FX_APPLICATION_THREAD);
	}

	public DocumentFactory getDocumentFactory() {
		return documentFactory;
	}

	@Override
	public DocumentTableView getTableView() {
		// Existing tables keep their columns and the DATE_DELETE descending sort; only a new
		// placeholder label is set before the same instance is returned.
		if (tableView != null) {
			tableView.setPlaceholder(new Label(I18n.getInstance().getString("Vous n'avez pas de courrier supprimé")));
			return tableView;
		}
		tableView = new DocumentTableView(this);
		tableView.setPlaceholder(new Label(I18n.getInstance().getString("Vous n'avez pas de courrier supprimé")));
		tableView.addColumn(DocumentTableView.TypeColumn.CHECKBOX_DOCUMENT);
		tableView.addColumn(DocumentTableView.TypeColumn.PREVIEW_CYBBLE);
		tableView.addColumn(DocumentTableView.TypeColumn.NAME);
		tableView.addColumn(DocumentTableView.TypeColumn.PATH);
		tableView.addColumn(DocumentTableView.TypeColumn.DATE_DELETE);
		tableView.addColumn(DocumentTableView.TypeColumn.UNDELETE);
		tableView.setSortable(DocumentTableView.SortColumn.DATE_DELETE, TableColumn.SortType.DESCENDING);
		// Runs only when the table is first built; a container that is not a Pane makes the cast
		// throw ClassCastException.
		fillNodeHeight((Pane) container, documentMainStackPane);
		return tableView;
	}

	@Override
	public void setListNotificationInterests() {
		super.setBaseListNotificationInterests();
	}
}
