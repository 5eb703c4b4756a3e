package com.ralsabex.core;

import com.ralsabex.interfaces.IGarbageAllowable;
import com.ralsabex.interfaces.IObserver;
import com.ralsabex.interfaces.IRowsPerPage;
import com.ralsabex.models.Agent;
import com.ralsabex.models.tree.common.Document;
import com.ralsabex.models.tree.common.DocumentFactoryLocale;
import com.ralsabex.models.tree.common.Folder;
import com.ralsabex.models.tree.common.FolderFactoryLocale;
import com.ralsabex.models.tree.ged.DocumentFactoryGed;
import com.ralsabex.models.tree.synchro.FolderFactory;

import java.util.Date;
import java.util.List;

/**
 * Tool for checking a local folder against a server side folder
 * classes extending this class should override purgeIfAllOperationComplete(), compareDocuments().
 */
public abstract class TreeTool implements IObserver, IRowsPerPage, IGarbageAllowable {
    final Agent agent;
    final TreeComparator.TYPE_ACTION typeAction;
    FolderFactory prodFolderFactory;
    FolderFactoryLocale localeFolderFactory;
    DocumentFactoryGed documentFactoryGed;
    DocumentFactoryLocale documentFactoryLocale;
    boolean arboRetreived;
    boolean finished;
    private boolean isGarbaged = false;

    TreeTool(Agent agent, TreeComparator.TYPE_ACTION type) {
        this.agent = agent;
        // Both flags start true so an unstarted tool counts as not running and its notifications
        // are ignored until start() clears them.
        this.arboRetreived = true;
        this.finished = true;
        this.typeAction = type;
    }

    @Override
    public int rowsPerPage() {
        // Page size for the server document requests; treatDocuments derives the next page number
        // from it.
        return 500;
    }

    @Override
    public void setGarbaged(){
        isGarbaged = true;
    }

    @Override
    public boolean isGarbaged(){
        return isGarbaged;
    }

    /**
     * Every run builds fresh factories, so nothing collected by an earlier run is reused.
     */
    public synchronized void start(final int idGED, final String local) {
        AppLogger.getInstance().log(this, typeAction.name() + " START ");
        this.register(); // a finished run purged (unregistered) the tool
        this.arboRetreived = false;
        this.agent.getConfiguration().setLastStarted(typeAction);
        this.prodFolderFactory = new FolderFactory(agent, this);
        this.documentFactoryLocale = new DocumentFactoryLocale(agent, typeAction);
        this.localeFolderFactory = new FolderFactoryLocale(agent, this.documentFactoryLocale);
        this.documentFactoryGed = new DocumentFactoryGed(agent);
        this.localeFolderFactory.setRootFolder(local);

        prodFolderFactory.buildByFolderId(idGED);                           // Building of server tree (if not build already)
        // Only an existing server root clears finished; without it isRunning() stays false and the
        // run does nothing.
        if (prodFolderFactory.getFolderById(idGED) != null) {                    // if the root folder exist on server
            this.finished=false;
            prodFolderFactory.setRootFolder(prodFolderFactory.getFolderById(idGED));
        }
        // otherwise the tool stays finished
    }
    public abstract void purgeIfAllOperationComplete() ;

    public boolean isRunning() {
        // sometimes with certain type (scheduled) all the operation will not be over and can't call the purgeIfOperation...
        // so make work an internal timeout of one day
        if (!this.finished && new Date().getTime() - agent.getConfiguration().getLastStarted(this.typeAction).getTime() > 86400000L) {
            // Purge first, then mark finished, so a run that stalled for more than a day still
            // releases its collected state.
            purge();
            this.finished = true;
        }
        return !this.finished;
    }

    protected abstract void compareDocuments(final Folder folder, final List<Document> liste);

    /**
     * DocumentFactoryGed produces the list of documents associated to the folder under consideration.
     * When all documents are collected, compareDocuments() is called, otherwise the next page is requested.
     *
     * @param folder a server side folder
     */
    synchronized void treatDocuments(final Folder folder) {
        final List<Document> liste = documentFactoryGed.getAllSortedDocumentsList(folder);
        // A folder is complete when the collected count equals its announced number of documents.
        // Otherwise the next page is asked for; with integer division, 1000 or 1200 collected
        // documents both request page 3.
        if (liste.size() == folder.getNbDocs()) {
            compareDocuments(folder, liste);
            // Compare first, then mark the folder, then check the whole tree, so the tree check
            // sees this folder as done.
            folder.setIsDocumentsRetreived();
            this.isArboRetreived();
        }
        else
            documentFactoryGed.updateDocumentsListByPage(this, folder, (int) Math.floor(liste.size() / rowsPerPage()) + 1, "ASYNC");
    }

    /**
     * Marks the given server side folder as retrieved and checks whether the whole tree has been collected
     * once all its documents are known.
     *
     * @param folder a server side folder
     */
    synchronized void treatFolder(final Folder folder) {
        final List<Document> liste = this.documentFactoryGed.getAllSortedDocumentsList(folder);
        // The folder is marked whatever its document count, but the tree check only runs once its
        // documents are all known.
        folder.setIsFolderRetreived();
        if (liste.size() == folder.getNbDocs()) {
            this.isArboRetreived();
        }
    }

    /**
     * Check if server side folder tree and file list has been collected
     */
    protected abstract boolean isArboRetreived();
}
