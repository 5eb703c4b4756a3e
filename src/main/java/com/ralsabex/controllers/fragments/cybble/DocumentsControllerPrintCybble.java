/*
 * Sets up the document list for the print folder. The constructor pairs the inherited controller
 * state with a DocumentFactoryPrintCybble built for the same agent. The breadcrumb is pinned to
 * the agent's print root, whatever folder is being shown. getTableView builds a single table on
 * its first call and reuses it after that. Besides the base notification interests, it also
 * registers WS_FAIL, WS_SUCCESS and DOCUMENTS_UP_FOR_FOLDER.
 */
package com.ralsabex.controllers.fragments.cybble;

import com.ralsabex.controllers.components.tableView.DocumentTableView;
import com.ralsabex.controllers.fragments.abstracts.DocumentsControllerCybble;
import com.ralsabex.controllers.views.abstracts.ViewController;
import com.ralsabex.core.Facade;
import com.ralsabex.core.I18n;
import com.ralsabex.core.Notify;
import com.ralsabex.core.Observable;
import com.ralsabex.interfaces.IDocumentControllerOut;
import com.ralsabex.models.Agent;
import com.ralsabex.models.tree.abstracts.DocumentFactory;
import com.ralsabex.models.tree.common.Folder;
import com.ralsabex.models.tree.cybble.DocumentFactories.DocumentFactoryPrintCybble;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;

import javafx.scene.Parent;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TreeItem;
import javafx.scene.layout.Pane;

import org.controlsfx.control.BreadCrumbBar;

public class DocumentsControllerPrintCybble extends DocumentsControllerCybble implements IDocumentControllerOut {

	private DocumentFactory documentFactory;

	public DocumentsControllerPrintCybble(ViewController viewController, Parent container, Agent agent) {
		super(viewController, container, agent);
		// The factory is created after super returns, so it uses the same agent the inherited
		// fields received, and nothing here replaces it later.
		documentFactory = new DocumentFactoryPrintCybble(agent);
	}

	public DocumentFactory getDocumentFactory() {
		return documentFactory;
	}

	@Override
	protected Iterator<Folder> breadcrumbGetAllowedParentForDisplay(Folder _folder) {
		// The set only ever holds one folder: the one the current folder's factory returns for
		// getRootToPrint. The _folder argument is never read, so every folder gets the same
		// breadcrumb, and reverse iteration over one element yields that same folder.
		// getCurrentFolder() is dereferenced, so it must be set before this runs.
		final LinkedHashSet<Folder> parents = new LinkedHashSet<Folder>();
		parents.add(getCurrentFolder().getFolderFactory().getFolderById(agent.getRootToPrint()));
		LinkedList<Folder> list = new LinkedList<Folder>(parents);
		return list.descendingIterator();
	}

	@Override
	protected void breadcrumbPopulate(Folder _folder) {
		// The crumb update is queued onto the JavaFX application thread, because the breadcrumb
		// bar is a scene-graph control. Each folder from the iterator replaces the previous
		// selection, so the last one wins, and here that is the print root.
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
	protected boolean isBreadcrumbBarNavigationEnabled() {
		// Always false; with the single-root breadcrumb above, the bar can only ever show the
		// print root.
		return false;
	}

	@Override
	public DocumentTableView getTableView() {
		// Later calls keep the existing table and its columns and only set a fresh placeholder
		// label. The first call adds seven columns in the order they are added and sorts on SENT,
		// newest first.
		if (tableView != null) {
			tableView.setPlaceholder(new Label(I18n.getInstance().getString("Vous n'avez pas de courrier à imprimer")));
			return tableView;
		}
		tableView = new DocumentTableView(this);
		tableView.setPlaceholder(new Label(I18n.getInstance().getString("Vous n'avez pas de courrier à imprimer")));
		tableView.addColumn(DocumentTableView.TypeColumn.CHECKBOX_DOCUMENT);
		tableView.addColumn(DocumentTableView.TypeColumn.PREVIEW_CYBBLE);
		tableView.addColumn(DocumentTableView.TypeColumn.NAME);
		tableView.addColumn(DocumentTableView.TypeColumn.RECIPIENT);
		tableView.addColumn(DocumentTableView.TypeColumn.SENT);
		tableView.addColumn(DocumentTableView.TypeColumn.OWNER);
		tableView.addColumn(DocumentTableView.TypeColumn.SIZE);
		tableView.setSortable(DocumentTableView.SortColumn.SENT, TableColumn.SortType.DESCENDING);
		// The cast requires the container given to the constructor to be a Pane; any other Parent
		// throws ClassCastException on the first call.
		fillNodeHeight((Pane) container, documentMainStackPane);
		return tableView;
	}

	@Override
	public void setListNotificationInterests() {
		super.setBaseListNotificationInterests();
		// Base interests are registered first, then the three extra notifications are added to the
		// same collection; wrapping them in a HashSet drops any duplicates within the array.
		super.getListNotificationInterests().addAll(
				new HashSet<Notify>(Arrays.asList(new Notify[] { 
						Notify.WS_FAIL,
						Notify.WS_SUCCESS,
						Notify.DOCUMENTS_UP_FOR_FOLDER 
		})));
	}
}
