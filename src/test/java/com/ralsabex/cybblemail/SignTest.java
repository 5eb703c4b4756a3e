package com.ralsabex.cybblemail;

import com.ralsabex.AppHarness;

import org.junit.jupiter.api.Test;

/** The letter waiting for the user's signature is listed to sign; once signed (on the signature page) it leaves that list and shows among the signed letters received, none sent. */
class SignTest {

    @Test
    void listsSignatures() throws Exception {
        Mail.openPanels("alice@acme.example", "alice", null);
        Mail.menu("Signature");
        Mail.counted("Courrier à signer");
        Mail.inRow("Contrat cadre 2025", "Signer");
        Mail.inRow("Contrat cadre 2025", "En attente de signature");
        String alice = Mail.agent("USR", "alice@acme.example", "alice", "");
        // The letter signed is in the first workflow where Alice's signatory is the next one
        // needed.
        int workflow = Mail.call("GET", "/postsign/workflows/mySignatoryIsTheNextNeeded", alice, null).getJSONArray("data").getJSONObject(0).getInt("id");
        // Signing goes through the signature page itself, with Alice's token in the query string
        // and no agent passed.
        Mail.call("POST", "/templates/base/Module/Cybble/postSign.html?workflowId=" + workflow + "&token=" + alice, null, "");
        Mail.gone("Contrat cadre 2025", 30);
        Mail.menu("Courrier signé reçu");
        // After signing, the letter shows under "Courrier signé reçu" with the status "En
        // attente".
        Mail.inRow("Martin Alice", "En attente");
        Mail.menu("Courrier signé envoyé");
        AppHarness.waitForText("Vous n'avez pas envoyé de courrier signé", 30);
    }
}
