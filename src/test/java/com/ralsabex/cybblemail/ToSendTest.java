/*
 * Signs in as an administrator of Acme Conseil and has alice's agent send one more letter. In
 * "Courrier à envoyer" it validates one letter and refuses the other, then checks that only the
 * validated one reached carol's unread list.
 */
package com.ralsabex.cybblemail;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** The administrator validates one letter waiting to be sent (it reaches its recipient) and refuses another (it does not). */
class ToSendTest {

    @Test
    void approvesSending() throws Exception {
        Mail.openPanels("bob@acme.example", "bob", "Acme Conseil");
        Mail.send(Mail.agent("USR", "alice@acme.example", "alice", ""), "Relance R9", "Relance R9", "Destinataire : Bati Ouest SIRET 73282932000017");
        Mail.menu("Courrier à envoyer");
        Mail.clickInRow("Relance paiement", "Valider l'envoi");
        Mail.gone("Relance paiement", 30);
        Mail.clickInRow("Relance R9", "Refuser l'envoi");
        Mail.gone("Relance R9", 30);
        // Carol's unread list is turned into one string, so contains finds each subject anywhere
        // in the answer.
        String inbox = Mail.call("GET", "/api/AGT/module/cybble/documents/notRead", Mail.agent("ADM", "carol@bati.example", "carol", ""), null).toString();
        assertEquals(true, inbox.contains("Relance paiement"));
        assertEquals(false, inbox.contains("Relance R9"));
    }
}
