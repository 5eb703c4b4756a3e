package com.ralsabex.cybblemail;

import org.junit.jupiter.api.Test;

/** With the shared module, the administrator finds a received letter he redistributed to a colleague under "Courrier redistribué". */
class SharedTest {

    @Test
    void listsRedistributedMail() throws Exception {
        // "MODULE_SHARED" turns on the shared module that brings the "Courrier redistribué" menu.
        Mail.openPanels("carol@bati.example", "carol", null, "MODULE_SHARED");
        String carol = Mail.agent("ADM", "carol@bati.example", "carol", "");
        // Takes the first letter that a search for "commande" returns at the top level
        // (parentId=0).
        int id = Mail.call("GET", "/api/AGT/module/cybble/document/searchByIndex?search=commande&parentId=0", carol, null).getJSONArray("data").getJSONObject(0).getInt("id");
        Mail.call("PATCH", "/api/AGT/module/cybble/moduleCybbleDocument/shareOut/" + id + "/22", carol, null);
        Mail.menu("Courrier redistribué");
        Mail.inRow("Bon de commande 77", "Document redistribué à Moreau Dave");
    }
}
