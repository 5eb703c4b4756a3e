/*
 * Signs in the UI as one user and sends a letter over HTTP as another, with only a SIRET in its
 * text. It checks the reasons shown in the control list, then deletes a row and looks for it in
 * the trash list.
 */
package com.ralsabex.cybblemail;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertTrue;

/** Letters the server could not route show with their reason; one is deleted from the list (to the trash). */
class InErrorTest {

    @Test
    void listsAndDeletesMailInError() throws Exception {
        Mail.openPanels("carol@bati.example", "carol", null);
        String dave = Mail.agent("USR", "dave@bati.example", "dave", "");
        Mail.send(dave, "Lettre E10", "Bati Ouest", "SIRET 73282932000017");
        Mail.menu("Courrier à contrôler");
        Mail.inRow("Lettre E10", "Seul votre identifiant a été détecté");
        Mail.inRow("Courrier sans destinataire", "Aucun destinataire n'a été détecté");
        Mail.inRow("Courrier sans destinataire", "Contrôler");
        Mail.clickInRow("Courrier sans destinataire", "Supprimer");
        Mail.gone("Courrier sans destinataire", 30);
        assertTrue(Mail.call("GET", "/api/AGT/module/trash/list", dave, null).toString().contains("Courrier sans destinataire"));
    }
}
