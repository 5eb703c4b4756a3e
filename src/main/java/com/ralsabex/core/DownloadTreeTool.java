/*
 * Mirrors one agent's remote document tree onto the local disk, with one instance per agent. It
 * reacts to notifications as folders and document lists arrive: it creates or links local folders,
 * requests document pages, then compares each remote document with its local copy. docToCreate
 * holds downloads in flight and docToDelete holds remote deletions in flight. Completion and error
 * notifications drain these, and purgeIfAllOperationComplete frees memory once, after the tree is
 * fully retrieved, all factory operations are done and both collections are empty. After that,
 * every notification is ignored.
 */
package com.ralsabex.core;

import com.ralsabex.interfaces.INotification;
import com.ralsabex.interfaces.IObserver;
import com.ralsabex.interfaces.IRowsPerPage;
import com.ralsabex.models.Agent;
import com.ralsabex.models.tree.common.Document;
import com.ralsabex.models.tree.common.DocumentLocale;
import com.ralsabex.models.tree.common.Folder;
import com.ralsabex.models.tree.common.FolderLocale;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.io.FilenameUtils;

/**
 * DownloadTreeTool.
 */
public class DownloadTreeTool extends TreeTool implements IObserver, IRowsPerPage {
    /**
     * Instances are created lazily on first request and kept for the life of the class, keyed by
     * Agent equality.
     */
    private static final HashMap<Agent, DownloadTreeTool> instances = new HashMap<>();
    private final HashSet<Notify> listNotification = new HashSet<>();
    /**
     * documents à supprimer.
     */
    private final HashSet<Document> docToDelete;
    /**
     * documents en cours de téléchargement et leur chemin local.
     */
    private final ConcurrentHashMap<Document, String> docToCreate;

    /**
     * Registers for notifications as soon as it is built.
     */
    private DownloadTreeTool(Agent agent) {
        super(agent, TreeComparator.TYPE_ACTION.DOWNLOAD_TREE);
        register();
        docToDelete = new HashSet<>();
        docToCreate = new ConcurrentHashMap<>();
    }

    /**
     * Retourne l'instance associée à l'agent.
     *
     * @param agent : agent
     * @return DownloadTreeTool
     */
    public static DownloadTreeTool getInstance(Agent agent) {
        if (instances.containsKey(agent)) {
            return instances.get(agent);
        } else {
            instances.put(agent, new DownloadTreeTool(agent));
            return instances.get(agent);
        }
    }

    @Override
    public void purgeIfAllOperationComplete(){
        // All five conditions must hold, and the finished latch makes the purge run at most once.
        if(! finished && documentFactoryGed.isAllOperationComplete() && docToCreate. size() == 0 && docToDelete. size() == 0 && arboRetreived){
            finished = true;
            AppLogger.getInstance().log(this, "BackupTool OVER: purging memory");
            purge();
        }
    }

    @Override
    public boolean isRunning(){
        return ! finished;
    }

    @Override
    public void setListNotificationInterests() {
        listNotification.addAll(new HashSet<>(Arrays.asList(
                Notify.FOLDER_ADDED_TO_COLLECTION,
                Notify.FOLDER_ALL_CHILDS_ADDED_TO_COLLECTION,
                Notify.FOLDER_ALL_FOLDER_ADDED_TO_COLLECTION,
                Notify.DOCUMENTS_UP_FOR_FOLDER,
                Notify.DOCUMENTS_ADDED_FOR_FOLDER,
                Notify.DOWNLOAD_DOCUMENT_COMPLETE,
                Notify.DOWNLOAD_DOCUMENT_ERROR,
                Notify.DELETE_DOCUMENT_COMPLETE)));
    }

    /**
     * Traite un document distant face à sa copie locale : une copie locale modifiée
     * est archivée dans "_history" avant de retélécharger la version distante.
     *
     * @param docLocal : docLocal
     * @param doc      : doc
     */
    private void treatFoundDoc(DocumentLocale docLocal, Document doc){
        // Enters this branch when a local copy exists that is either changed or identical to the
        // remote by MD5. A missing local copy, or an unchanged one whose MD5 differs, takes the
        // plain download branch below.
        if (docLocal != null && (docLocal.isChanged() || docLocal.getMd5().equals(doc.getMd5()))) {
            // A locally edited file that also differs from the remote is moved aside before the
            // remote version replaces it, so local edits survive.
            if(docLocal.isChanged() && !docLocal.getMd5().equals(doc.getMd5())) {
                String path = localeFolderFactory.getPathDocument(doc, prodFolderFactory.getFolderById(doc.getFolderId()));
                Path chemin = Paths.get(path);
                String destination = chemin.getParent() + File.separator + "_history" + File.separator;
                try {
                    Date date = new Date();
                    // hh is a 12-hour clock. For example, "report.pdf" becomes
                    // "_history/report_<timestamp>.pdf"; a name without an extension ends in a
                    // dot.
                    SimpleDateFormat formater = new SimpleDateFormat("_dd-MM-yy-hh-mm-ss.");
                    Files.createDirectories(Paths.get(destination));
                    Files.move(chemin, Paths.get(destination + FilenameUtils.removeExtension(chemin.getFileName().toString())
                            + formater.format(date) + FilenameUtils.getExtension(chemin.getFileName().toString())));
                    doc.downloadFile(path);
                    // The local path is recorded so the completion handler can lock and save the
                    // file.
                    docToCreate.put(doc, path);
                } catch (IOException e) {
                    AppLogger.getInstance().logException(this, e);
                }
            } else if (agent.getConfiguration().isBackupDeleteAfter()) {
                doc.delete();
                docToDelete.add(doc);
            }

        }else{
            String path = localeFolderFactory.getPathDocument(doc, prodFolderFactory.getFolderById(doc.getFolderId()));
            doc.downloadFile(path);
            docToCreate.put(doc, path);
        }
    }

    @Override
    protected void compareDocuments(Folder folder, List<Document> liste) {
        DocumentLocale docLocale;
        FolderLocale folderLocale = localeFolderFactory.getFolderById(folder.getId());
        // Without a local folder for this id, the whole document list is skipped.
        if (folderLocale == null) {
            return;
        }
        for (Document doc: liste) {
            docLocale = folderLocale.getDocByName(doc.getName());
            treatFoundDoc(docLocale, doc);
        }
    }

    @Override
    public void handleNotification(INotification note) {
        // Once finished, late notifications do nothing.
        if(!isRunning()){
            return;
        }
        FolderLocale folderLocale;
        Folder folder;
        Document doc;
        switch (note.getName()) {
            case FOLDER_ADDED_TO_COLLECTION:
                folder = (Folder) note.getBody();
                // The local folder is located by the folder's virtual path made relative to the
                // production tree.
                folderLocale = localeFolderFactory.getFromPath(Paths.get(TreeComparator.relativisePath(folder.getVirtualPath(), prodFolderFactory)));
                // A folder not yet retrieved is populated remotely, created or linked locally by
                // id, and its first document page is requested asynchronously.
                if (!folder.getIsFolderRetreived()) {
                    Facade.getInstance().sendNotification(new Notification(Notify.FOLDER_MUST_BE_POPULATED, folder), prodFolderFactory);
                    if (folderLocale == null) {
                        localeFolderFactory.create(folder);
                    } else {
                        folderLocale.setId(folder.getId());
                    }
                    documentFactoryGed.updateDocumentsListByPage(this, folder,1,"ASYNC");
                }
                break;
            case FOLDER_ALL_CHILDS_ADDED_TO_COLLECTION:
                folder = (Folder) note.getBody();
                treatFolder(folder);

                break;
            case FOLDER_ALL_FOLDER_ADDED_TO_COLLECTION:
                purgeIfAllOperationComplete();
                break;
            case DOCUMENTS_UP_FOR_FOLDER:
            case DOCUMENTS_ADDED_FOR_FOLDER:
                folder = (Folder) note.getBody();
                // Document lists for a folder are handled only while its documents are not yet
                // marked retrieved.
                if (!folder.getIsDocumentsRetreived()) {
                    treatDocuments(folder);
                }
                break;
            case DELETE_DOCUMENT_COMPLETE:
                doc = (Document) note.getBody();
                if(docToDelete.contains(doc)) {
                    docToDelete.remove(doc);
                }
                purgeIfAllOperationComplete();
                break;
            case DOWNLOAD_DOCUMENT_COMPLETE:
                doc = (Document) note.getBody();
                if(docToCreate.containsKey(doc)) {
                    File file  = new File(docToCreate.get(doc));
                    // The downloaded file is made read-only and saved, then removed from pending
                    // before the completion check so the empty map can be seen.
                    file.setWritable(false);
                    doc.save(typeAction);
                    docToCreate.remove(doc);
                    if (agent.getConfiguration().isBackupDeleteAfter()) {
                        doc.delete();
                        docToDelete.add(doc);
                    }
                    purgeIfAllOperationComplete();
                }
                break;
            // A failed download is dropped from pending so it does not block completion.
            case DOWNLOAD_DOCUMENT_ERROR:
                doc = (Document) note.getBody();
                if(docToCreate.containsKey(doc)) {
                    docToCreate.remove(doc);
                }
                purgeIfAllOperationComplete();
                break;
        }
    }

    @Override
    protected boolean isArboRetreived(){
        // Latches true once the production tree is finished, and only that first time announces
        // it, which in turn triggers a completion check.
        if(arboRetreived){
            return true;
        } else if (prodFolderFactory.isFinished()){
            arboRetreived = true;
            Facade.getInstance().sendNotification(new Notification(Notify.FOLDER_ALL_FOLDER_ADDED_TO_COLLECTION), this);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public HashSet<Notify> getListNotificationInterests() {
        return listNotification;
    }
}
