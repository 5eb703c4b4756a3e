package com.ralsabex.cybblemail;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/** User view: a letter sent by a user shows unread in his outbox, then read once the recipient opened it. */
class OutboxTest {

    @Test
    void tracksSentMail() throws Exception {
        Mail.openPanels("dave@bati.example", "dave", null);
        Mail.send(Mail.agent("USR", "dave@bati.example", "dave", ""), "Devis D8", "Bati Ouest - devis D8", "Destinataire : Acme Conseil SIRET 55210055400013");
        Mail.menu("Boîte d'envoi");
        Mail.inRow("Devis D8", "Non lu, envoyé le");
        // The recipient's list is read through the API with her own agent token, not through the
        // window.
        String alice = Mail.agent("USR", "alice@acme.example", "alice", "");
        // Alice downloads each unread letter named "Devis D8"; that download is what must turn the
        // sender's row to "Lu le ".
        for (Object o : Mail.call("GET", "/api/AGT/module/cybble/documents/notRead", alice, null).getJSONArray("data")) {
            if (((JSONObject) o).getString("name").equals("Devis D8")) {
                Mail.call("GET", "/document/" + ((JSONObject) o).getInt("id") + "/download", alice, null);
            }
        }
        Mail.menu("Courrier envoyé");
        Mail.inRow("Devis D8", "Lu le ");
    }
}
