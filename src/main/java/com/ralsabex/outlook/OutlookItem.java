package com.ralsabex.outlook;

import com.torrinex.com.Dispatch;
import com.torrinex.com.IDispatch;
import com.torrinex.mslib.outlook.DocumentItem;

/**
 * Elément Outlook quelconque de la sélection (mail, rendez-vous, rapport...) : tous exposent Subject (DISPID 55)
 */
public class OutlookItem {

    private final IDispatch item;

    public OutlookItem(IDispatch item) {
        this.item = item;
    }

    /**
     * @return le sujet de l'élément, "" s'il n'en a pas
     */
    public String getSubject() {
        // A null item and a null subject both give "".
        String subject = item != null ? Dispatch.as(item, DocumentItem.class).getSubject() : null;
        return subject != null ? subject : "";
    }
}
