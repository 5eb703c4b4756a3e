/*
 * Drives the document window end to end with batch linking switched on. After login and session
 * opening, the linking icon is toggled and checked through its swapped tooltip, and the Contrats
 * folder is selected. Two text files are then dropped together on the documents pane. Success is
 * judged twice: the server API must report that the order file is associated with exactly the
 * delivery file, and the pane must show link labels. Both helpers turn any error into false or 0,
 * so Ged.until reads a failure as "not yet" and keeps polling.
 */
package com.ralsabex.geddocs;

import com.ralsabex.AppHarness;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.junit.jupiter.api.Test;

import static com.ralsabex.AppHarness.fx;
import static com.ralsabex.AppHarness.waitFor;
import static com.ralsabex.AppHarness.waitForText;

/** With linkage switched on, files dropped together on the documents pane are uploaded and linked (LINKAGE_CREATE), and listed as linked. */
class LinkTest {

    @Test
    void linksFilesDroppedTogether() throws Exception {
        Ged.registerAgent();
        Ged.openDocumentWindow();
        Ged.openSession();
        // The click flips the icon; the next line waits up to 30 s for the same icon to show the
        // opposite tooltip, and it throws if the switch never took effect.
        Ged.clickTooltip("Les fichiers déposés en lot ne seront pas associés");
        Ged.byTooltip("Les fichiers déposés en lot seront associés");
        Ged.select("Contrats");
        // Waits for a document already in Contrats, so the pane lists that folder before anything
        // is dropped on it.
        waitForText("Contrat de maintenance", 30);
        File dir = Files.createTempDirectory("bureau").toFile();
        File order = new File(dir, "bon-commande.txt");
        File delivery = new File(dir, "bon-livraison.txt");
        Files.writeString(order.toPath(), "Bon de commande 12");
        Files.writeString(delivery.toPath(), "Bon de livraison 12");
        // The target is a Callable so that each drop attempt looks up the pane afresh if it was
        // redrawn.
        Ged.dropFiles(() -> waitFor("documentsPane", 5), order, delivery);

        int contrats = Ged.folder("Contrats").getId();
        // The generous 120 s allows for two uploads followed by the link step.
        Ged.until("both uploaded and linked", 120, () -> linked(contrats));
        Ged.until("links listed", 30, () -> links() >= 2);
    }

    private static boolean linked(int folderId) {
        try {
            JSONArray docs = Ged.get("document/listInFolder?folderId=" + folderId).getJSONArray("data");
            for (int i = 0; i < docs.length(); i++) {
                // A match by bare name: "bon-commande.txt" is expected to be listed as
                // "bon-commande".
                if (docs.getJSONObject(i).getString("name").equals("bon-commande")) {
                    JSONArray links = Ged.get("module/fileAssociation.document/listOfAssociatedDocuments?documentId=" + docs.getJSONObject(i).getInt("id")).getJSONArray("data");
                    // Decides on the first match: true only for exactly one association, and that
                    // one named "bon-livraison"; an unlinked document gives false and the check is
                    // retried.
                    return links.length() == 1 && links.getJSONObject(0).getString("name").equals("bon-livraison");
                }
            }
        } catch (Exception e) {
            // not yet
        }
        return false;
    }

    private static int links() {
        try {
            // Waits only 5 s; any failure is reported as 0 links.
            javafx.scene.Node pane = waitFor("documentsPane", 5);
            return fx(() -> pane.lookupAll(".linkageLabelItem").size());
        } catch (Exception e) {
            return 0;
        }
    }
}
