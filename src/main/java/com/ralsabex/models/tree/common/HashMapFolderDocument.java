/*
 * Indexes documents both per folder and per document id. The id index points at the same
 * insertion-ordered map that the folder owns, so a lookup by id first finds the folder's map and
 * then the document inside it. put fills both indexes, removeDocumentById removes from both
 * through that shared map, and clear purges every document before emptying the indexes. The
 * garbaged flag is only ever set and read here, never reset.
 */
package com.ralsabex.models.tree.common;

import com.ralsabex.interfaces.IGarbageAllowable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

public class HashMapFolderDocument implements IGarbageAllowable{
    private final ConcurrentHashMap<Folder, LinkedHashMap<Integer, Document>> documentsListByFolder;
    /**
     * Values are the folder maps themselves, not copies, so a change made through either index is
     * seen by the other.
     */
    private final ConcurrentHashMap<Integer, LinkedHashMap<Integer, Document>> documentsListById;
    private boolean isGarbaged;

    public HashMapFolderDocument() {
        this.isGarbaged = false;
        documentsListByFolder = new ConcurrentHashMap<>();
        documentsListById = new ConcurrentHashMap<>();
    }

    public Document put(Document document, Folder folder){
        if (document == null || folder == null || document.getId() == null) return null;
        // If the id is already stored in this folder, the instance kept there is returned and the
        // argument is dropped. An id stored under a different folder is added here as well, and
        // the id index is repointed to this folder's map.
        if (containsFolder(folder) && isDocumentIdInFolder(folder, document.getId())
                && getDocumentById(document.getId()) != null) {
            return documentsListById.get(document.getId()).get(document.getId());
        }
        LinkedHashMap<Integer, Document> hash;
        if (!documentsListByFolder.containsKey(folder)) {
            hash = new LinkedHashMap<>();
            documentsListByFolder.put(folder, hash);
        } else {
            hash = documentsListByFolder.get(folder);
        }

        hash.put(document.getId(), document);
        documentsListById.put(document.getId(), hash);
        return document;
    }

    public Folder getFolderById(int id) {
        // Linear scan over all registered folders that returns the first match in the map's
        // unspecified iteration order.
        for (Folder folder : documentsListByFolder.keySet()) {
            if (folder.getId().intValue() == id) {
                return folder;
            }
        }
        return null;
    }

    public boolean containsDocumentId(int id) {
        return documentsListById.containsKey(id);
    }

    public boolean containsFolder(Folder folder) {
        return documentsListByFolder.containsKey(folder);
    }

    /**
     * Returns a list of the Folder's non-null Documents.
     * @param folder Folder containing documents
     * @return Documents list
     */
    public List<Document> getDocumentsListFromFolder(Folder folder) {
        // The folder must have been registered through put; for an unknown folder, get returns
        // null and the stream call throws.
        return documentsListByFolder.get(folder).values().stream()
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
    }

    /**
     * Check if a document is already present in a folder.
     * @param folder Folder to check if document is already present
     * @param id Id document
     * @return TRUE if document is present, FALSE if not
     */
    private boolean isDocumentIdInFolder(Folder folder, int id) {
        return containsFolder(folder) && documentsListByFolder.get(folder).containsKey(id);
    }

    public void clearFolder(Folder folder) {
        if (containsFolder(folder)) {
            // Only the folder's map is emptied. The id index still holds those ids, so
            // containsDocumentId stays true while getDocumentById returns null for them.
            documentsListByFolder.get(folder).clear();
        }
    }

    /**
     *  This method will purge all documents and empty the hashMap
     */
    public void clear() {
        for (LinkedHashMap<Integer, Document> hash : documentsListByFolder.values()) {
            for (Document doc: hash.values()) {
                if (doc != null) {
                    doc.purge();
                    doc = null;
                }
            }
        }
        // Both indexes are cleared only after the purge loop, because that loop reaches the
        // documents through the folder index.
        documentsListById.clear();
        documentsListByFolder.clear();
    }

    public Document getDocumentById(int id) {
        if (documentsListById.get(id) == null) return null;
        // Two-level lookup: the id picks the folder map, and the same id then picks the document
        // inside it.
        if (documentsListById.get(id).get(id) == null) return null;
        return documentsListById.get(id).get(id);
    }

    public List<Document> getDocumentsList() {
        List<Document> list = new ArrayList<>();
        for (LinkedHashMap<Integer, Document> hash : documentsListByFolder.values()) {
            // Folders come in ConcurrentHashMap order and documents within each folder in
            // insertion order. Null entries are kept, unlike in getDocumentsListFromFolder.
            list.addAll(new ArrayList<>(hash.values()));
        }
        return list;
    }

    public void removeDocumentById(int id) {
        if (containsDocumentId(id)) {
            LinkedHashMap<Integer, Document> hash = documentsListById.get(id);
            documentsListById.remove(id);
            // Removing the id from the shared map also removes the document from its folder's
            // list.
            hash.remove(id);
        }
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
