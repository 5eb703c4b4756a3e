/*
 * A single-selection tree of folders that, unless the application type is CYBBLE_APPLICATION,
 * scrolls itself while a drag hovers near its top or bottom edge. Each drag-over event computes a
 * pixel offset and hands it to a daemon thread, which posts a scroll step to the FX application
 * thread every 15 ms until a drag exit, drop or done event stops it. Listener methods turn branch
 * expansion and selection changes into Facade notifications for a given observer. onDestroy
 * detaches the expansion handler, stops any scrolling and clears the cell factory, children,
 * selection model and root.
 */
package com.ralsabex.controllers.components.treeView;

import com.ralsabex.controllers.abstracts.BaseController;
import com.ralsabex.core.ApplicationInstanceManager;
import com.ralsabex.core.Facade;
import com.ralsabex.core.Notification;
import com.ralsabex.core.Notify;
import com.ralsabex.core.Observable;
import com.ralsabex.interfaces.IGarbageAllowable;
import com.ralsabex.interfaces.IObserver;
import com.ralsabex.models.tree.common.Folder;
import com.ralsabex.models.tree.common.FolderFactory;
import javafx.scene.control.skin.VirtualFlow;

import java.util.Iterator;

import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.input.DragEvent;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.Region;

public class FolderTreeView extends TreeView<Folder> implements IGarbageAllowable {

	/**
	 * Null while no autoscroll runs; created lazily by autoscroll and dropped by
	 * stopAutoScrollIfNeeded, so entering a hot band again after a stop starts a new thread.
	 */
	private ScrollThread scrollThread;
	private boolean isGarbaged=false;
	/**
	 * Kept so onDestroy can remove the very same handler instance from the root.
	 */
	private EventHandler<TreeItem.TreeModificationEvent<Folder>> branchExpandedHandler = null;

	public FolderTreeView() {
		
		getSelectionModel().setSelectionMode(SelectionMode.SINGLE);  
		if (!ApplicationInstanceManager.getApplicationType().equals(ApplicationInstanceManager.TYPE.CYBBLE_APPLICATION)) {			
			addEventFilter(DragEvent.DRAG_OVER, event->autoscrollIfNeeded((DragEvent) event));
			addEventFilter(DragEvent.DRAG_EXITED, event->stopAutoScrollIfNeeded());
			addEventFilter(DragEvent.DRAG_DROPPED, event->stopAutoScrollIfNeeded());
			addEventFilter(DragEvent.DRAG_DONE, event->stopAutoScrollIfNeeded());
			getSelectionModel().select(0);
		}
		
	}
		
	@Override
	public void setGarbaged() {  isGarbaged=true;  }
	
	@Override
	public boolean isGarbaged() {  return isGarbaged;  }
	
	// méthode qui va servir de listener pour la détection de 'branch expanded' (répertoire déplié)
	// lorsqu'un répertoire est déplié, on envoie une notification qui demande la population du répertoire
	public void addListenerBranchExpanded(IObserver iObserver) {
		branchExpandedHandler = event -> Facade.getInstance().sendNotification(new Notification(Notify.FOLDER_MUST_BE_POPULATED, event.getSource()), iObserver);
		// The root must already be set when this is called; expansion events fired by nested items
		// travel up to the root, so one handler covers the whole tree.
		getRoot().addEventHandler(TreeItem.branchExpandedEvent(), branchExpandedHandler);
	}
	
	public void addListenerSelectionChangeCybble(BaseController baseController, FolderFactory folderFactory, IObserver iObserver) {
		baseController.addPropertyEventListener(this.getSelectionModel().selectedItemProperty(), s -> {
			TreeItem<Folder> oldValue = (TreeItem<Folder>) s.getOldValue();
			TreeItem<Folder> newValue = (TreeItem<Folder>) s.getNewValue();
			// si l'ancienne valeur de l'arbre n'est pas nulle et que la nouvelle est nulle, on notifie la sélection du premier dossier
			if (oldValue != null && (newValue == null || oldValue.getValue().getId().equals(newValue.getValue().getId()))) {
				if (newValue == null && folderFactory.getFirstFolder() != null) {
					Facade.getInstance().sendNotification(new Notification(Notify.FOLDER_SELECTED, folderFactory.getFirstFolder()), iObserver);
				}
			} else {
				// Reached also when both values are null, in which case getSelectedItem selects
				// the first row before the folder is checked against the factory.
				if (folderFactory.hasFolder(getSelectedItem())) {
					Facade.getInstance().sendNotification(new Notification(Notify.FOLDER_SELECTED, getSelectedItem()), iObserver);
				}
			}
		});
	}

	private void autoscroll(double yOffset) {
		// Repeated drag-over events reuse the running thread and only update its offset.
		if (scrollThread == null) {
			scrollThread = new ScrollThread();
			scrollThread.start();
		}
		scrollThread.setDelta(yOffset);
	}
	// fonction qui va s'occuper d'effectuer l'autoscroll si necessaire
	private void autoscrollIfNeeded(DragEvent evt) {
		// Accepting during DRAG_OVER keeps a drop possible anywhere over the tree.
		evt.acceptTransferModes(TransferMode.ANY);
		double yOffset = 0;
		double proximity = 40;
		Region hotRegion = getClippedContainer();
		// A zero-width clipped container falls back to the tree itself; if that also has no width,
		// scrolling stops.
		if (hotRegion!=null && hotRegion.getBoundsInLocal().getWidth()<1) {
			hotRegion = this;
			if (hotRegion.getBoundsInLocal().getWidth()<1) {
				stopAutoScrollIfNeeded();
				return;
			}
		}
		double delta = yOffset;
		if (hotRegion != null) 	delta = evt.getSceneY() - hotRegion.localToScene(0, 0).getY();
		// Example with the 40 px band: pointer 10 px below the top gives delta 10 and yOffset -30,
		// scrolling up 30 px per tick.
		if (delta < proximity) 	yOffset = -(proximity - delta);
		
		if (hotRegion != null) 	delta = hotRegion.localToScene(0, 0).getY() + hotRegion.getHeight() - evt.getSceneY();
		// Checked second, so in a region shorter than 80 px where both bands overlap the downward
		// offset wins; 5 px above the bottom gives +35.
		if (delta < proximity) 	yOffset = proximity - delta;
		
		if (yOffset != 0) {
			autoscroll(yOffset);
		} else {
			stopAutoScrollIfNeeded();
		}
	}
	// cette fonction va récupérer le node clipped-container sous le treeview
	private Region getClippedContainer() {
		// Depends on the skin being built, since lookup finds the VirtualFlow node by its type
		// selector.
		Iterator<Node> iter = getVirtualFlow().getChildrenUnmodifiable().iterator();
		while (iter.hasNext()) {
			Node child = iter.next();
			if (child.getStyleClass().contains("clipped-container")) {
				return (Region) child;
			}
		}
		return null;
	}
	
	/**
	 * Not a pure getter: with nothing selected it selects the first row; returns null after
	 * onDestroy removed the selection model or when the tree is empty.
	 */
	public Folder getSelectedItem() {
		if(this.getSelectionModel()==null)
			return null;
		TreeItem<Folder> selectedTreeItem = this.getSelectionModel().getSelectedItem();
		if (selectedTreeItem==null) {
			this.getSelectionModel().selectFirst();
			selectedTreeItem = this.getSelectionModel().getSelectedItem();
		}
		return selectedTreeItem!=null?selectedTreeItem.getValue():null;
	}
	private VirtualFlow<?> getVirtualFlow() {
		return (VirtualFlow<?>) this.lookup("VirtualFlow");
	}
	private void stopAutoScrollIfNeeded() {
		if (scrollThread != null) {
			scrollThread.stopRunning();
			scrollThread = null;
		}
	}

	public void onDestroy() {
		// Must run before setRoot(null) below, because removal goes through getRoot().
		if (branchExpandedHandler!=null) {
			getRoot().removeEventHandler(TreeItem.branchExpandedEvent(), branchExpandedHandler);
		}
		branchExpandedHandler = null;
		if (scrollThread!=null) {
			scrollThread.stopRunning();
			scrollThread = null;
		}
		setCellFactory(null);
		getChildren().clear();
		setSelectionModel(null);
		setRoot(null);
		purge();
	}
	// thread qui assure le scrolling en cas de besoin
	private class ScrollThread extends Thread {

		private boolean running;
		private double yOffset; // number of pixels to scroll

		ScrollThread() {
			super("Autoscrolling List View");
			running = true;
			setDaemon(true);
		}
		@Override public void run() {
			// pause initiale avant de commencer le défilement
			Facade.getInstance().sleep(300);
			while (running) {
				// scrollPixels touches the scene graph, so each step is queued to the FX thread
				// rather than run here.
				Facade.getInstance().execute(this::scrollY, Observable.THREAD_TYPE.FX_APPLICATION_THREAD);
				Facade.getInstance().sleep(15);
			}
		}
		private void scrollY() {
			VirtualFlow<?> flow = getVirtualFlow();
			flow.scrollPixels(yOffset);
		}
		void setDelta(double yOffset) {
			this.yOffset = yOffset;
		}
		void stopRunning() {
			running = false;
		}
	}
}
