/*
 * Immutable pair of a document id and a date string; save() hands the object to the
 * AppointementPeer singleton.
 */
package com.ralsabex.models;

import com.ralsabex.peer.AppointementPeer;

public class Appointement {
    final private String date;
    final private int documentId;
    public Appointement(int documentId, String date){
        this.documentId = documentId;
        this.date = date;
    }

    public String getDate() {
        return date;
    }

    public int getDocumentId() {
        return documentId;
    }

    public void save(){
        AppointementPeer.getInstance().save(this);
    }
}
