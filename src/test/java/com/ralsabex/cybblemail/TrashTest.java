package com.ralsabex.cybblemail;

import org.junit.jupiter.api.Test;

/** A deleted letter is listed in "Courrier supprimé" and restored from there to the inbox. */
class TrashTest {

    @Test
    void restoresFromTrash() throws Exception {
        Mail.openPanels("alice@acme.example", "alice", null);
        Mail.settled("Courrier reçu non lu");
        Mail.clickInRow("Devis toiture", null);
        Mail.press("Supprimer (1)");
        Mail.gone("Devis toiture", 30);
        // "Courrier supprimé" is reached through "Paramètres".
        Mail.menu("Paramètres");
        Mail.menu("Courrier supprimé");
        // The row shows the folder the letter was deleted from, which is where "Restaurer" puts it
        // back.
        Mail.inRow("Devis toiture", "Courrier reçu/Bâti Ouest");
        Mail.clickInRow("Devis toiture", "Restaurer");
        Mail.gone("Devis toiture", 30);
        Mail.menu("Boîte de réception");
        Mail.menu("Courrier reçu");
        Mail.row("Devis toiture");
    }
}
