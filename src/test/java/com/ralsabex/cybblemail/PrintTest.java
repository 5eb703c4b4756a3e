/*
 * Moves a sent letter to the print list through the UI, marks it printed, and checks that it
 * leaves that list and shows as deposited among sent mail.
 */
package com.ralsabex.cybblemail;

import org.junit.jupiter.api.Test;

/** A sent letter placed in "Courrier à imprimer" shows there, and once marked printed leaves it. */
class PrintTest {

    @Test
    void printsSentMail() throws Exception {
        Mail.openPanels("carol@bati.example", "carol", null);
        Mail.menu("Boîte d'envoi");
        Mail.settled("Courrier envoyé non lu");
        Mail.menu("Courrier envoyé");
        // The settled call above waited for the counter reload, which would otherwise drop this
        // selection.
        Mail.clickInRow("Devis toiture", null);
        Mail.press("Placer dans \"Courrier à imprimer\" (1)");
        Mail.settled("Courrier à imprimer");
        Mail.menu("Courrier à imprimer");
        Mail.clickInRow("Devis toiture", null);
        Mail.press("Marquer comme imprimé (1)");
        Mail.gone("Devis toiture", 30);
        Mail.menu("Boîte d'envoi");
        Mail.menu("Courrier envoyé");
        Mail.inRow("Devis toiture", "Déposé le ");
    }
}
