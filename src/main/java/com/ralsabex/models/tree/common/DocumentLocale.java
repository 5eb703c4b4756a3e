/*
 * Represents one local file. The constructor streams the file into an MD5 hex digest, then asks
 * the mapping table for a stored id, by MD5 for upload trees and by document otherwise. A missing
 * mapping marks the file as changed. id is the server id given by the factory's setId, dBId is the
 * id the mapping table holds, and saveInDB writes a row only when the two differ.
 */
package com.ralsabex.models.tree.common;

import com.ralsabex.core.AppLogger;
import com.ralsabex.core.TreeComparator;
import com.ralsabex.models.Agent;
import com.ralsabex.peer.MappingFileLocalToServerPeer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Path;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.FilenameUtils;

public class DocumentLocale {

    private final DocumentFactoryLocale documentFactoryLocale;
    
    private FolderLocale parentFolder;

    private final TreeComparator.TYPE_ACTION typeAction;

    /**
     * Agent
     */
    private final Agent agent;

    /**
     * Etat du document
     */
    private Boolean documentChanged;

    /**
     * Données du document
     */
    private String md5;
    private String name;
    private String extension;
    private File file;

    /**
     * -1 until DocumentFactoryLocale.setId assigns a server id.
     */
    private int id;
    private int dBId;
    private boolean haveToRename;

    public DocumentLocale(DocumentFactoryLocale factory, Agent agent, TreeComparator.TYPE_ACTION type, Path path, FolderLocale parent) {

        this.documentFactoryLocale = factory;
        this.parentFolder = parent;

        this.agent = agent;

        this.typeAction = type;

        this.file = new File(path.toUri());
        this.name = this.file.getName();
        this.extension = FilenameUtils.getExtension(this.name);

        this.id = -1;
        this.documentChanged = null;
        this.haveToRename = false;

        FileInputStream fis;

        try {
            fis = new FileInputStream(this.file);
            // Reads the whole file; the stream is closed only when hashing succeeds.
            this.md5 = DigestUtils.md5Hex(fis);
            fis.close();

        } catch (IOException e) {
            // On a read error the digest becomes a fixed marker, so getMd5 never returns null and
            // the factory groups all such files under one MD5 key.
            this.md5 = "Not found";
            AppLogger.getInstance().log(this, e.getMessage());
        }

        Integer i = -1;

        // Upload trees match on content, so the same bytes under another name can still find their
        // id.
        if (type == TreeComparator.TYPE_ACTION.UPLOAD_TREE) {
            this.dBId = MappingFileLocalToServerPeer.getInstance().getIdFromDocumentWithMd5(this.typeAction.getValue(), this);
        } else {
            this.dBId = MappingFileLocalToServerPeer.getInstance().getIdFromDocument(this.typeAction.getValue(), this);
        }

        // -1 means no mapping row matched, so the file counts as changed and locate is asked for
        // an id instead.
        if (this.dBId == -1) { //si document non trouvé
            if (documentChanged == null) {
                documentChanged = true;
            }
            this.dBId = MappingFileLocalToServerPeer.getInstance().locate(this.typeAction.getValue(), this);

        } else {
            if (documentChanged == null) {
                documentChanged = false;
            }
        }
    }

    /**
     * Computed from the file each time, not from the field set in the constructor.
     */
    public String getExtension() {
        String extension;
        extension = FilenameUtils.getExtension(this.file.getName());
        return extension;
    }

    public int getId() {
        return this.id;
    }

    void setId(int id) {
        this.id = id;
    }

    public int getDBId() {
        return this.dBId;
    }

    public String getName() {
        return this.name;
    }

    /**
     * getter md5
     *
     * @return
     */
    public String getMd5() {

        return this.md5;
    }

    /**
     * getter fichier
     *
     * @return
     */
    public File getFile() {
        return this.file;
    }

    /**
     *
     * @return agent
     */
    public Agent getAgent() {
        return this.agent;
    }

    public void saveInDB() {
        //Saving document in mapping table
        if (dBId != id) {
            this.save();
            dBId = id;
        }
    }

    private void save() {
        MappingFileLocalToServerPeer.getInstance().save(this.typeAction.getValue(), this);
    }

    public void delete() {
        MappingFileLocalToServerPeer.getInstance().delete(this.agent, this.typeAction.getValue(), this.getId());
    }

    /**
     * The constructor always sets documentChanged to true or false, so unboxing here does not meet
     * null.
     */
    public boolean isChanged() {
        return documentChanged;
    }

    public void setChanged(boolean changed) {
        this.documentChanged = changed;
    }
}
