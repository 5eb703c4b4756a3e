package com.ralsabex.cybblemail;

import org.junit.jupiter.api.Test;

import static com.ralsabex.AppHarness.waitForText;
import static org.junit.jupiter.api.Assertions.assertEquals;

/** Mail sent by another company shows in the unread inbox; opening it marks it read there and on the server; it stays in the whole inbox. */
class InboxTest {

    @Test
    void readsReceivedMail() throws Exception {
        Mail.openPanels("carol@bati.example", "carol", null);
        String bob = Mail.agent("ADM", "bob@acme.example", "bob", "&clientId=1&status=2");
        Mail.send(bob, "Facture B7", "Acme Conseil - facture B7", "Destinataire : Bati Ouest SIRET 73282932000017");
        // Clicking the unread mark opens the letter.
        Mail.clickInRow("Facture B7", "Non lu, reçu le");
        Mail.inRow("Facture B7", "Lu le ");
        String carol = Mail.agent("ADM", "carol@bati.example", "carol", "");
        // Checked with the recipient's own agent token: nothing may stay unread on the server.
        assertEquals(0, Mail.call("GET", "/api/AGT/module/cybble/documents/notRead", carol, null).getInt("total"));
        Mail.menu("Courrier reçu");
        // Waits for a row that must already exist, so the list has loaded before the lookup.
        waitForText("Bon de commande 77", 30);
        Mail.row("Facture B7");
    }
}
