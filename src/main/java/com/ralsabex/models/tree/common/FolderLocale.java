/*
 * Represents a local folder as a JavaFX tree node whose value is the node itself, so a TreeView
 * works with the folder object directly. Documents added to it are indexed twice, by file name and
 * by MD5 hash, and addDoc, removeDoc and clearDoc keep both indexes in step. The id starts at -1,
 * and setId also reports the new id to the owning factory. A per-folder flag records whether child
 * ids are known, and getAllSubFolderChildsFound combines that flag over the whole subtree.
 */
package com.ralsabex.models.tree.common;

import com.ralsabex.models.Agent;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import javafx.scene.control.TreeItem;

/**
 * Class to put in the javafx TreeView object
 * 
 * This folder contains the local documents
 * 
 */
public class FolderLocale extends TreeItem<FolderLocale> {
    private String name;
    private int id;
    private boolean leaf = false;
    private final Path path;
    private FolderLocale parent = null;
    private final Agent agent;
    /**
     * Set from outside through setAllChildsFound; getAllSubFolderChildsFound reads it for this
     * node and for every descendant.
     */
    private boolean isAllChildsIdFound = false;
    private final FolderFactoryLocale folderFactoryLocale;
    // key is file name
    private HashMap<String, DocumentLocale> listDoc;
    /**
     * Several documents may share a hash, so each hash maps to a list; getDocByMd5 only answers
     * when that list holds exactly one entry.
     */
    private HashMap<String, ArrayList<DocumentLocale>> listMd5;

    public FolderLocale(FolderFactoryLocale folderFactory, Path path, Agent agent) {
        folderFactoryLocale = folderFactory;
        this.name = path.getFileName().toString();
        this.path = path;
        this.agent = agent;
        this.id = -1;
        listDoc = new HashMap<>();
        listMd5 = new HashMap<>();
        // Making the item its own value means a default tree cell shows the value's toString,
        // which is the local path.
        this.setValue(this);
    }

    public DocumentLocale getDocByName(String name) {
        return listDoc.get(name);
    }

    public Collection<DocumentLocale> getAllDoc() {
        return listDoc.values();
    }

    public boolean addDoc(DocumentLocale doc) {
        // Duplicates are detected by document value, not by name. A new document whose name is
        // already used replaces the name entry, while the hash index keeps both documents.
        if (!listDoc.containsValue(doc)) {
            listDoc.put(doc.getName(), doc);
            if (listMd5.containsKey(doc.getMd5())) {
                listMd5.get(doc.getMd5()).add(doc);
            } else {
                ArrayList<DocumentLocale> array = new ArrayList<>();
                array.add(doc);
                listMd5.put(doc.getMd5(), array);
            }
            return true;
        }
        return false;
    }

    public boolean removeDoc(DocumentLocale doc) {
        if (listDoc.containsValue(doc)) {
            // The two-argument remove drops the entry only if the name still maps to this
            // document. The hash list may be left empty; getDocByMd5 then returns null because its
            // size is 0, not 1.
            listDoc.remove(doc.getName(), doc);
            ArrayList<DocumentLocale> sameMd5 = listMd5.get(doc.getMd5());
            if (sameMd5 != null) {
                sameMd5.remove(doc);
            }
            return true;
        }
        return false;
    }

    public void clearDoc() {
        listDoc.clear();
        listMd5.clear();
    }

    public int getId() {
        return this.id;
    }

    public void setId(int value) {
        this.id = value;
        // The field is set first, then the factory's id registry is updated with the same value so
        // both agree.
        this.folderFactoryLocale.setId(this, value);
    }

    public boolean getAllChildsFound() {
        return this.isAllChildsIdFound;
    }

    public void setAllChildsFound(boolean isFound) {
        this.isAllChildsIdFound = isFound;
    }

    /**
     * @return TRUE if all children folders IDs are found. FALSE if ID is NOT FOUND
     * for at least one folder
     */
    boolean getAllSubFolderChildsFound() {
        if (!this.isAllChildsIdFound) {
            return false;
        }
        for (TreeItem<FolderLocale> temp: this.getChildren()) {
            // Every child is cast to FolderLocale, so only FolderLocale nodes may be children
            // here. The recursion stops at the first folder in the subtree whose flag is false.
            if (!((FolderLocale) temp).getAllSubFolderChildsFound()) {
                return false;
            }
        }
        return true;
    }

    public String getName() {
        return this.name;
    }

    public String getLocalPath() {
        return this.path.toString();
    }

    @Override
    public String toString() {
        return this.getLocalPath();
    }

    public void setParent(FolderLocale parent) {
        this.parent = parent;
    }

    @Override
    public boolean isLeaf() {
        return this.leaf;
    }

    void setLeaf(boolean value) {
        if (value == leaf) {
            return;// cas inchange
        }
        this.leaf = value;
    }

    /**
     *
     * @param md5 hash of the unknown file
     * @return DocumentLocale corresponding to the known file, null if the hash
     * is unknown or the hash corresponds to more than one file
     */
    public DocumentLocale getDocByMd5(String md5) {
        if (this.listMd5.containsKey(md5) && this.listMd5.get(md5).size() == 1) {
            return this.listMd5.get(md5).get(0);
        }
        return null;
    }

}
