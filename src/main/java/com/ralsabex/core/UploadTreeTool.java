package com.ralsabex.core;

import com.ralsabex.core.webservice.common.JsonParser;
import com.ralsabex.interfaces.INotification;
import com.ralsabex.interfaces.IObserver;
import com.ralsabex.interfaces.IRowsPerPage;
import com.ralsabex.models.Agent;
import com.ralsabex.models.FileUploadBundle;
import com.ralsabex.models.tree.abstracts.DocumentFactory;
import com.ralsabex.models.tree.common.Document;
import com.ralsabex.models.tree.common.DocumentLocale;
import com.ralsabex.models.tree.common.Folder;
import com.ralsabex.models.tree.common.FolderLocale;
import com.ralsabex.peer.MappingFileLocalToServerPeer;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javafx.scene.control.TreeItem;

import org.apache.commons.io.FilenameUtils;

/**
 *  UploadTreeTool
 *
 *  Tool for checking a local folder against a server side folder
 *  Then adjusting according to finding results and to user's choices
 */
public class UploadTreeTool  extends TreeTool implements IObserver, IRowsPerPage {

    /**
     * One tool per agent: getInstance creates it on first request and returns the same one
     * afterwards.
     */
    private static final  HashMap<Agent, UploadTreeTool> instances = new HashMap<>();

    private final HashSet<Notify> listNotification = new HashSet<>();
    private final HashSet<Folder> folderHasToBeDeleted;
    private final ConcurrentHashMap<Integer, Document> docNotFound;
    private final ConcurrentHashMap<DocumentLocale, Folder> docToCreate;
    private final ConcurrentHashMap<String, String> uploadedDocument;
    private final ConcurrentHashMap<Document, DocumentLocale> docToRename;
    private final ConcurrentHashMap<Document, DocumentLocale> docToMove;
    private final ConcurrentHashMap<Document, DocumentLocale> docToUpdate;
    private boolean isFolderDeletedLaunched = false;

    private UploadTreeTool(final Agent agent) {
        super(agent, TreeComparator.TYPE_ACTION.UPLOAD_TREE);
        this.register();

        folderHasToBeDeleted = new HashSet<>();
        docNotFound = new ConcurrentHashMap<>();
        docToCreate = new ConcurrentHashMap<>();
        uploadedDocument = new ConcurrentHashMap<>();
        docToRename = new ConcurrentHashMap<>();
        docToMove = new ConcurrentHashMap<>();
        docToUpdate = new ConcurrentHashMap<>();
    }

    public static UploadTreeTool getInstance(Agent agent) {
        if(instances.containsKey(agent))
            return instances.get(agent);
        else{
            instances.put(agent, new UploadTreeTool(agent));
            return instances.get(agent);
        }
    }

    @Override
    public synchronized void start(final int idGED, final String local){
        super.start(idGED, local);
        // Reset on every run so queued folder deletions are launched at most once per run.
        this.isFolderDeletedLaunched = false;
    }

    /**
     * check that is all the uploading or updating operation is complete then purge associated memory.
     */
    @Override
    public void purgeIfAllOperationComplete(){
        // Purging waits until the server tree is retrieved and until no upload, version update or
        // deletion is still pending.
        if (!this.finished
                && this.documentFactoryGed.isAllOperationComplete()
                && this.uploadedDocument.size() == 0
                && this.docToUpdate.size() == 0
                && this.docNotFound.size() == 0
                && this.arboRetreived) {
            // Folders are deleted last, only after their documents are settled; the FOLDER_DELETED
            // notifications bring this check back.
            if (this.folderHasToBeDeleted.size() == 0) {
                AppLogger.getInstance().log(this, "SynchronisationTool OVER: purging memory");
                this.purge();
                this.finished = true;
            }
            else if(!isFolderDeletedLaunched){
                // The flag is set before the requests so a notification arriving during
                // deleteAllFolder cannot launch them a second time.
                this.isFolderDeletedLaunched = true;
                deleteAllFolder();
            }
        }
    }

    // IObserver
    @Override
    public void setListNotificationInterests() {
        listNotification.addAll(new HashSet<>(
                Arrays.asList(
                        Notify.FOLDER_ADDED_TO_COLLECTION,
                        Notify.FOLDER_ALL_CHILDS_ADDED_TO_COLLECTION,
                        Notify.FOLDER_ALL_FOLDER_ADDED_TO_COLLECTION,

                        Notify.FOLDER_DELETED,

                        Notify.UPLOAD_FILES_SUCCESS,
                        Notify.UPLOAD_FILES_FAILED,
                        Notify.UPLOAD_VERSION_FILES_SUCCESS,

                        Notify.DOCUMENTS_UP_FOR_FOLDER,
                        Notify.DOCUMENTS_ADDED_FOR_FOLDER,
                        Notify.DOCUMENT_UPDATED,
                        Notify.MOVE_DOCUMENT_COMPLETE,
                        Notify.MOVE_DOCUMENT_FAILED,
                        Notify.RENAME_DOCUMENT_COMPLETE,
                        Notify.DELETE_DOCUMENT_COMPLETE
                )
        ));
    }

    private void deleteAllFolder() {
        for (Folder folder : this.folderHasToBeDeleted)
            prodFolderFactory.deleteFolderRequest(folder);
        // Clearing right after the requests lets the next completion check purge without waiting
        // for each FOLDER_DELETED.
        this.folderHasToBeDeleted.clear();
    }


    private void treatMissingDoc(){
        /**
         * Produce the deletion list that the server side must fulfill.
         * If a file to create is found on the server under the same database id, move it instead of deleting it!
         * However, since simultaneously other folders may be added in the same branch as the current one,
         * this routine can not push until the TreeBuilder has gathered everything
         */
        int nbCreated = 0;
        // A local file waiting for creation whose database id matches a server document marked for
        // deletion is moved to its new folder instead of being uploaded again.
        for (DocumentLocale doc : this.docToCreate.keySet()) {
            Document found = docNotFound.get(doc.getDBId());
            if (found != null) {
                // Removed from the delete list before the deletion loop below runs, so the moved
                // document is not deleted.
                docNotFound.remove(found.getId());
                docToMove.put(found, doc);
                documentFactoryGed.move(docToCreate.get(doc), found);
            } else {
                uploadDoc(doc, docToCreate.get(doc), null);  // push only files that have to be loaded on server
                nbCreated++;
            }
        }
        if(AppLogger.DEBUG) {
            AppLogger.getInstance().log(this, nbCreated + " new files put in UPLOAD_TREE waiting list");
            AppLogger.getInstance().log(this, this.docToMove.size() + " files put in MOVE waiting list");
            AppLogger.getInstance().log(this, this.docNotFound.size() + " files put in DELETE waiting list");
            AppLogger.getInstance().log(this, this.docToRename.size() + " files put in RENAME waiting list");
            AppLogger.getInstance().log(this, this.docToUpdate.size() + " files put in UPDATE waiting list");
        }

        // Deletions go out only after the move matching above, and only once the whole tree is
        // gathered.
        for (Document doc : this.docNotFound.values()) {
            doc.delete();
        }
        for (Map.Entry<Document, DocumentLocale> doc : this.docToUpdate.entrySet()) {
            updateDoc(doc.getKey(), doc.getValue());
        }
        for (Map.Entry<Document, DocumentLocale> doc : this.docToRename.entrySet()) {
            // The server name is set from the local name with its extension removed.
            this.documentFactoryGed.rename(FilenameUtils.removeExtension(doc.getValue().getName()), doc.getKey());
        }
        deleteAllFolder();

        // Emptied so a repeated FOLDER_ALL_FOLDER_ADDED_TO_COLLECTION does not upload the same
        // files twice.
        this.docToCreate.clear();
        this.folderHasToBeDeleted.clear();

        // Saves the server ids that compareDocuments attached to local documents.
        documentFactoryLocale.saveBDD();
        this.purgeIfAllOperationComplete();
    }

    // UPDATE FILE (new version if versioning is available, otherwise rename the old one)
    private void updateDoc(final Document doc, final DocumentLocale locale) {
        // Without versioning, "report.pdf" on the server is first renamed "report_old";
        // RENAME_DOCUMENT_COMPLETE then uploads the local file and passes the old id for deletion.
        if (!agent.hasModuleVersionning()) {
            this.documentFactoryGed.rename(FilenameUtils.removeExtension(doc.getName()) + "_old", doc);
        } else {
            doc.uploadNewVersion(locale.getFile().getAbsolutePath(), false);
        }
    }

    /**
     * id is null for a new file; otherwise it is sent as ON_UPLOAD_SUCCESS_DOCUMENT_ID_DELETE with
     * the upload.
     */
    private void uploadDoc(DocumentLocale locale, Folder folder,Integer id) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("folderId", folder.getId());
        if(id!=null)
            hashMap.put("ON_UPLOAD_SUCCESS_DOCUMENT_ID_DELETE", id);
        hashMap.put("copyAfterUpload", false);
        hashMap.put("pathOfLocalFile", locale.getFile().getAbsolutePath());

        // Keyed by absolute path, the value carried by UPLOAD_FILES_SUCCESS and used by
        // UPLOAD_FILES_FAILED; recorded before the upload starts so an early reply finds it.
        this.uploadedDocument.put(locale.getFile().getAbsolutePath(), locale.getMd5());
        final FileUploadBundle fileUploadBundle = FileUploadBundle.createFileUploadBundle(locale.getFile(), folder.getAgent());
        fileUploadBundle.uploadDirect(hashMap);
    }

    /**
     * Exact, case-sensitive match on the full name.
     */
    private Boolean isPresent(final List<Document> liste, final String name) {
        for (final Document doc : liste)
            if (doc.getName().equals(name))
                return true;
        return false;

    }

    /**
     * Check each document locate in local folder if it should be uploaded, renamed
     * The binary identity (MD5)
     *
     * @param folder server side folder with all its document already harvested
     */
    @Override
    protected void compareDocuments(final Folder folder, final List<Document> liste) {
        /**
         * For the upload the principle is a little upside down (inverse) compared to the download
         * If the document present on local side and not found by it's name on the server folder side,
         * we only need to look in the same folder to see if md5 is identical...
         */
        final FolderLocale folderLocale = this.localeFolderFactory.getFolderById(folder.getId());
        // With no local counterpart, every server document goes to the delete list and the folder
        // itself is queued for deletion.
        if (folderLocale == null) {
            for (final Document doc : liste){
                docNotFound.put(doc.getId(), doc);  /* put the doc in delete wait list */
            }
            this.folderHasToBeDeleted.add(folder);
            folder.setIsFolderRetreived();
            return;
        }
        for (final Document doc : liste) {
            DocumentLocale docLocale = folderLocale.getDocByName(doc.getName());
            if (docLocale == null) {
                // No name match: same content with the same extension is treated as a rename.
                docLocale = folderLocale.getDocByMd5(doc.getMd5());

                if (docLocale != null
                        && docLocale.getExtension().equals(doc.getExtension())) {
                    // file extension and MD5 are equal but name not...
                    // rename only if the name with locale extension in doesn't exist...
                    if (!isPresent(liste, docLocale.getName())) {
                        docToRename.put(doc, docLocale);
                        // Giving the local document its server id keeps the loop below from also
                        // uploading it.
                        documentFactoryLocale.setId(docLocale, doc.getId());
                    }
                    else
                        docNotFound.put(doc.getId(), doc);   // files to be deleted
                }
                else
                    docNotFound.put(doc.getId(), doc);   // files to be deleted

            }
            else {
                documentFactoryLocale.setId(docLocale, doc.getId());
                // Same name with different content means the server copy needs a new version.
                if (!docLocale.getMd5().equals(doc.getMd5()))
                    docToUpdate.put(doc, docLocale);  /* update this file */
            }
        }

        // If a file is present on  local file system but it's not tracked in database
        // (tracking number -1 in the database) then file must be uploaded on certain folder
        // (folder must have this file locale)
        for (final DocumentLocale locale : folderLocale.getAllDoc()) {
            // Only local files still at -1 after the matching above are created; containsKey keeps
            // a file from being queued twice.
            if (locale.getId() == -1 && !docToCreate.containsKey(locale))
                docToCreate.put(locale, folder);
        }
    }

    /**
     * Request the creation on the server of every local child folder that has no id yet
     *
     * @param parentFolder the server side parent folder
     */
    private void treatFolderChilds(final Folder parentFolder) {
        final FolderLocale folderLocale = this.localeFolderFactory.getFolderById(parentFolder.getId());
        // Set to true only when every child already had an id, so creation requests are sent again
        // on each pass until all ids are known.
        if (folderLocale != null && !folderLocale.getAllChildsFound()) {
            boolean isAllChildsIdFound = true;


            for (TreeItem<FolderLocale> temp : folderLocale.getChildren()) {
                FolderLocale folderLoc = (FolderLocale) temp;
                if (folderLoc.getId() == -1) {
                    isAllChildsIdFound = false;
                    prodFolderFactory.createNewFolderRequest(folderLoc.getName(), parentFolder);
                }
            }

            folderLocale.setAllChildsFound(isAllChildsIdFound);
        }
    }

    @Override
    public void handleNotification(INotification note) {

        // isRunning() also applies the one-day timeout, so a stale run stops reacting here.
        if (!this.isRunning())
            return;
        switch (note.getName()) {

            case FOLDER_ADDED_TO_COLLECTION: {
                // The server root is only set once start() has found it.
                if(prodFolderFactory.getRootFolder()==null)
                    break;
                final Folder folder = (Folder)note.getBody();
                final FolderLocale folderLocale = localeFolderFactory.getFromPath(Paths.get(TreeComparator.relativisePath(folder.getVirtualPath(), prodFolderFactory)));
                if(localeFolderFactory.getFolderById(folder.getId())==null) {
                    if (folderLocale != null && folderLocale.getId() != -1)                // that means the folder is present on server with an id different from the local one
                        this.folderHasToBeDeleted.add(folder);
                }
                if (!folder.getIsFolderRetreived()) {
                    // A local folder without an id takes the server id; every folder except the
                    // root is asked to populate its children.
                    if(folderLocale!=null && folderLocale.getId() == -1) {
                        if (folder != prodFolderFactory.getRootFolder())
                            Facade.getInstance().sendNotification(new Notification(Notify.FOLDER_MUST_BE_POPULATED, folder), prodFolderFactory);
                        folderLocale.setId(folder.getId());
                    }
                    // Only the first page is requested here; treatDocuments asks for the following
                    // ones.
                    documentFactoryGed.updateDocumentsListByPage(this, folder, 1, "ASYNC");
                }
                break;
            }
            case FOLDER_ALL_CHILDS_ADDED_TO_COLLECTION: {
                final Folder folder = (Folder)note.getBody();
                this.treatFolderChilds(folder);
                this.treatFolder(folder);
                break;
            }
            case FOLDER_ALL_FOLDER_ADDED_TO_COLLECTION:
                treatMissingDoc();
                break;

            case UPLOAD_VERSION_FILES_SUCCESS:
                if(note.getBody()!=null) {
                    final JsonParser jsonParser = (JsonParser) note.getBody();
                    // getInt returns null when the reply carries no id.
                    if(jsonParser.getInt("data", "id")!=null)
                        documentFactoryGed.update(DocumentFactory.getDocumentById(jsonParser.getInt("data", "id")));
                    this.purgeIfAllOperationComplete();
                }
            break;

            case UPLOAD_FILES_SUCCESS: {
                final String pathOfLocalFile = ((JsonParser) note.getBody()).getString("data", "pathOfLocalFile");
                final Integer id = ((JsonParser) note.getBody()).getInt("data", "id");
                final String hashMD5 = ((JsonParser) note.getBody()).getString("data", "hashMD5");

                // Unless all three fields are present, the path stays in uploadedDocument and
                // purging waits for it.
                if (pathOfLocalFile != null && id!=null && hashMD5!=null) {
                    this.uploadedDocument.remove(pathOfLocalFile); // the path is included in the notification
                    MappingFileLocalToServerPeer.getInstance().add(agent, typeAction.getValue(), pathOfLocalFile, id, hashMD5); // save for the browser
                }
                this.purgeIfAllOperationComplete();
                break;
            }
            case UPLOAD_FILES_FAILED:{

                 final Path path = (Path)note.getBody();
                 final DocumentLocale locale = documentFactoryLocale.getFromPath(path, localeFolderFactory);

                 if (locale != null) {
                     // A failed upload leaves whichever waiting list holds it, so the run can
                     // still complete.
                     if (uploadedDocument.containsKey(locale.getFile().getAbsolutePath())) {
                         this.uploadedDocument.remove(locale.getFile().getAbsolutePath());
                     } else if (docToUpdate.containsKey(DocumentFactory.getDocumentById(locale.getId()))) {
                         this.docToUpdate.remove(DocumentFactory.getDocumentById(locale.getId()));
                     }
                 }
                 this.purgeIfAllOperationComplete();
                 break;
            }
            case DOCUMENTS_UP_FOR_FOLDER:
            case DOCUMENTS_ADDED_FOR_FOLDER:  // these notifications are sent by documentFactory after documents strategy are asked
                final Folder folder = (Folder)note.getBody();
                // Pages arriving for a folder that has already been compared are ignored.
                if (!folder.getIsDocumentsRetreived())
                    treatDocuments(folder);
                break;

            case DOCUMENT_UPDATED:
                if(note.getBody()!=null) {
                    final Document doc = (Document) note.getBody();
                    // DOCUMENT_UPDATED follows the update() calls made after a completed move and
                    // after a new version upload.
                    if (docToMove.containsKey(doc)) {
                        DocumentLocale locale = docToMove.get(doc);
                        docToMove.remove(doc);
                        MappingFileLocalToServerPeer.getInstance().save(typeAction.getValue(), locale); // begin "save for the browser" after the moving of the file
                    } else if (docToUpdate.containsKey(doc)) {
                        final DocumentLocale locale = docToUpdate.get(doc);
                        docToUpdate.remove(doc);
                        MappingFileLocalToServerPeer.getInstance().save(typeAction.getValue(), locale);
                    }
                    this.purgeIfAllOperationComplete();
                }
                break;

            // The purge check is left to the DOCUMENT_UPDATED that this update() produces.
            case MOVE_DOCUMENT_COMPLETE:
                // refresh the moved document from the server
                if(note.getBody()!=null)
                    this.documentFactoryGed.update((Document) note.getBody());
                break;
            case MOVE_DOCUMENT_FAILED:
                if(note.getBody()!=null) {
                    final Document doc = (Document) note.getBody();
                    this.docToMove.remove(doc);
                }
                this.purgeIfAllOperationComplete();
                break;

            case RENAME_DOCUMENT_COMPLETE:
                if(note.getBody()!=null) {
                    final Document doc = (Document) note.getBody();
                    if (docToRename.containsKey(doc)) {
                        DocumentLocale local = docToRename.get(doc);
                        MappingFileLocalToServerPeer.getInstance().save(typeAction.getValue(), local);// mapping for the browser
                        this.docToRename.remove(doc);
                    } else if (docToUpdate.containsKey(doc)) {
                        DocumentLocale locale = documentFactoryLocale.getDocumentById(doc.getId());
                        if (locale != null) {
                            this.uploadDoc(locale, prodFolderFactory.getFolderById(doc.getFolderId()), doc.getId());
                        }
                        this.docToUpdate.remove(doc);
                        /* rename success now we push the file */
                    }
                    this.purgeIfAllOperationComplete();
                }
                break;

            case DELETE_DOCUMENT_COMPLETE:
                if(note.getBody()!=null) {
                    final Document doc = (Document) note.getBody();
                    if (docNotFound.containsKey(doc.getId()))
                        this.docNotFound.remove(doc.getId());
                    this.purgeIfAllOperationComplete();
                }
                break;

            case FOLDER_DELETED:
                if(note.getBody()!=null) {
                    final Folder tempFolder = (Folder) note.getBody();
                    if (this.folderHasToBeDeleted.contains(tempFolder))
                        this.folderHasToBeDeleted.remove(tempFolder);
                    this.purgeIfAllOperationComplete();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public HashSet<Notify> getListNotificationInterests() {
        return this.listNotification;
    }

    /**
     * Check if server side folder tree and file list has been collected, then notify that all folders
     * were added so the missing documents can be treated
     */
    @Override
    protected boolean isArboRetreived() {
        // Tree already complete: only the purge check is left to do.
        if (this.arboRetreived) {
            AppLogger.getInstance().log(this, "*********** FILL ALREADY OVER ");
            this.purgeIfAllOperationComplete();
            return true;
        } else if (prodFolderFactory.isFinished() && localeFolderFactory.getAllFolderFound()) {
            this.arboRetreived = true;
            AppLogger.getInstance().log(this, "*********** FILL OVER ************ ");
            Facade.getInstance().sendNotification(new Notification(Notify.FOLDER_ALL_FOLDER_ADDED_TO_COLLECTION), this);
            this.purgeIfAllOperationComplete();
            return true;
        }
        this.purgeIfAllOperationComplete();
        return false;
    }
}
