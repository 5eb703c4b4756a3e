package com.ralsabex.cybblemail;

import com.ralsabex.AppHarness;
import com.ralsabex.core.Util;


import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Control;

import org.junit.jupiter.api.Test;

import static com.ralsabex.AppHarness.robot;
import static com.ralsabex.AppHarness.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;

/** On the letters of a list: preview one, select two (print greyed without a printer), delete one. Downloads go through the native save dialog: checked by hand. */
class ActionsTest {

    @Test
    void actsOnDocuments() throws Exception {
        // No profile picker for this account.
        Mail.openPanels("carol@bati.example", "carol", null);
        int offer = Mail.send(Mail.agent("ADM", "carol@bati.example", "carol", ""), "Offre bardage", "Bati Ouest - offre bardage", "Destinataire : Acme Conseil SIRET 55210055400013");
        Mail.menu("Boîte d'envoi");
        // Waits for the counters and the list reload they cause, so the rows checked later are not
        // unchecked by it.
        Mail.settled("Courrier envoyé non lu");
        Mail.menu("Courrier envoyé");
        // This row is not sent by the test; it must already be in the list.
        Mail.row("Devis toiture");
        action(offer, "Agrandir");
        robot.clickOn(AppHarness.<Node>waitFor("previewPane", 30, ".image-view"));
        Node print = select("Imprimer (2)", "Devis toiture", "Offre bardage");
        // The greyed state is checked only when no default printer exists; with one, opacity is
        // not asserted.
        if (Util.getInstance().getDefaultPrintService() == null) {
            assertEquals(0.5, print.getOpacity());
        }
        Mail.press("Tout désélectionner");
        action(offer, "Supprimer");
        Mail.gone("Offre bardage", 30);
    }

    /** Checks these rows until the selection shows this button: a reload of the list on new counters meanwhile drops the selection but leaves the boxes checked. */
    private static Node select(String button, String... rows) throws Exception {
        // At most three rounds; on the third miss the failure is rethrown.
        for (int i = 0; ; i++) {
            for (String row : rows) {
                Mail.clickInRow(row, null);
            }
            try {
                return Mail.find(n -> n instanceof Button && button.equals(((Button) n).getText()), button);
            } catch (AssertionError dropped) {
                if (i == 2) {
                    throw dropped;
                }
            }
            // Clears the boxes still checked, so the next round's clicks check them rather than
            // uncheck them.
            for (String row : rows) {
                if (((CheckBox) Mail.inRow(row, null)).isSelected()) {
                    Mail.clickInRow(row, null);
                }
            }
        }
    }

    /** Hovers the thumbnail of the document and clicks its action with this tooltip. */
    private static void action(int document, String tooltip) throws Exception {
        // The thumbnail's node id is the document id as text.
        robot.moveTo(Mail.find(n -> String.valueOf(document).equals(n.getId()), "thumbnail " + document));
        // Looked up again on each retry, in case the list was redrawn after the hover.
        Mail.clickOn(() -> Mail.find(n -> n instanceof Control && ((Control) n).getTooltip() != null && tooltip.equals(((Control) n).getTooltip().getText()), tooltip));
    }
}
