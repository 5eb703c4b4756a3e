/*
 * Indexes the local documents of one agent for one tree action type. newDoc filters files by
 * extension, builds a DocumentLocale, drops empty files, and registers the rest in the MD5 index
 * and in their parent folder. setId later links a document to a server id in two maps kept in
 * step. saveBDD rewrites this agent's mapping table for the action type from every document that
 * received an id.
 */
package com.ralsabex.models.tree.common;

import com.ralsabex.core.I18n;
import com.ralsabex.core.TreeComparator;
import com.ralsabex.core.Util;
import com.ralsabex.core.exception.ApplicationException;
import com.ralsabex.interfaces.IGarbageAllowable;
import com.ralsabex.models.Agent;
import com.ralsabex.peer.MappingFileLocalToServerPeer;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.io.FilenameUtils;

public class DocumentFactoryLocale implements IGarbageAllowable {

     
    private final TreeComparator.TYPE_ACTION typeAction;

    /**
     * Agent
     */
    private final Agent agent;

    /**
     * Liste des documents
     */
    private final ConcurrentHashMap<DocumentLocale, Integer> documents;
    /**
     * Reverse of documents, filled only by setId.
     */
    private final ConcurrentHashMap<Integer, DocumentLocale> documentsById;

    /**
     * MD5 Documents
     */
    private HashMap<String, ArrayList<DocumentLocale>> documentsMD5;

    /**
     * Gère la destruction de l'objet
     */
    private boolean isGarbaged;

    public DocumentFactoryLocale(Agent agent, TreeComparator.TYPE_ACTION type) {

        this.documents = new ConcurrentHashMap<>();
        this.documentsById = new ConcurrentHashMap<>();
        this.documentsMD5 = new HashMap<>();
        this.agent = agent;
        this.isGarbaged = false;
        this.typeAction = type;
    }
    
    /**
     * Groups documents with identical content; a second file with the same hash is appended to the
     * existing list.
     */
    private void addDocumentMD5(DocumentLocale doc, String md5) {

        if (this.documentsMD5.containsKey(md5)) {
            ArrayList<DocumentLocale> documentIds = this.documentsMD5.get(md5);
            documentIds.add(doc);
        } else {
            ArrayList<DocumentLocale> documentIds = new ArrayList<>();
            documentIds.add(doc);
            this.documentsMD5.put(md5, documentIds);
        }

    }

    public void clear() {
        this.documents.clear();
        this.documentsById.clear();
        this.documentsMD5.clear();
    }

    /**
     * Creation d'un nouveau document
     *
     * @param path
     * @param parent
     * @return
     * @throws ApplicationException
     */
    DocumentLocale newDoc(Path path, FolderLocale parent) throws ApplicationException {

        DocumentLocale doc = null;
        
        // The extension is lower-cased first, so "PDF" and "pdf" get the same answer.
        if (Util.getInstance().isExtensionAllowed(FilenameUtils.getExtension(path.getFileName().toString()).toLowerCase())) {
            doc = new DocumentLocale(this, this.agent, typeAction, path, parent);
        } else {
            // Thrown before any DocumentLocale is built, so rejected files are never read or
            // looked up.
            throw new ApplicationException(I18n.getInstance().getString("Ce type de fichier n'est pas autorisé"));
        }
        // A zero-length file returns null and is neither indexed nor added to its parent, although
        // its constructor has already hashed it and queried the mapping table.
        if (doc.getFile().length() != 0) {
            this.addDocumentMD5(doc, doc.getMd5());
            parent.addDoc(doc);
        } else{
            return null;
        }
        return doc;
    }

    /**
     * Finds the FolderLocale of the file's parent directory, then the document by file name in
     * that folder; a directory or an unknown parent gives null.
     */
    public DocumentLocale getFromPath(Path path, FolderFactoryLocale folderFactory) {
        File file = new File(path.toString());
        
        if (!file.isDirectory()){
            FolderLocale folderLocale = folderFactory.getFromAbsolutePath(Paths.get(file.getAbsoluteFile().getParent()));
            if (folderLocale != null) {
                return folderLocale.getDocByName(file.getName());
            }
        }
        
        return null;
    }
    /**
     * Updates both maps and the document itself so lookups by object and by id agree.
     */
    public void setId(DocumentLocale doc, int id) {
        this.documents.put(doc, id);
        this.documentsById.put(id, doc);
        doc.setId(id);
    }

    /**
     * getter document
     *
     * @param id
     * @return
     */
    public DocumentLocale getDocumentById(int id) {
        return this.documentsById.get(id);
    }

    public void saveBDD() {
        ArrayList<DocumentLocale> docCollection = new ArrayList<>();
        
        // Mise à jour/création de la table locale du mapping Id Serveur et Id Local d'un document

        // On supprime tous les mappings de cet agent de cette table.
        MappingFileLocalToServerPeer.getInstance().clear(this.agent, this.typeAction.getValue());

        for(DocumentLocale doc : this.documents.keySet()) {
            // -1 is DocumentLocale's starting id, so documents never given a server id are left
            // out of the saved mapping.
            if (doc.getId() != -1) {
                docCollection.add(doc);
            }
        }
        // Saves the whole filtered collection in one call, after the clear above removed the old
        // rows.
        MappingFileLocalToServerPeer.getInstance().save(this.typeAction.getValue(),docCollection);
    }

    @Override
    public void setGarbaged() {
        this.isGarbaged = true;
    }

    @Override
    public boolean isGarbaged() {
        return this.isGarbaged;
    }

    
}
