/*
 * Edits the folders and documents of a session opened through the Ged helpers. Actions are drags
 * in the tree and a toolbar button, and each change is checked against the server through Ged.get.
 * The steps build on each other: Contrats is moved under Factures, Avenants is created under
 * Factures, then the document shown in Contrats is dragged onto Avenants.
 */
package com.ralsabex.geddocs;

import com.ralsabex.AppHarness;

import javafx.scene.Node;

import org.junit.jupiter.api.Test;

import static com.ralsabex.AppHarness.click;
import static com.ralsabex.AppHarness.type;
import static com.ralsabex.AppHarness.waitForText;

/** A sub-folder is created (FOLDER_CREATE), a folder dragged onto another is moved (FOLDER_MOVE), a document dragged onto a folder is moved (DOCUMENT_MOVE). */
class FolderEditTest {

    @Test
    void createsAndMoves() throws Exception {
        Ged.registerAgent();
        Ged.openDocumentWindow();
        Ged.openSession();
        int contrats = Ged.folder("Contrats").getId();
        int factures = Ged.folder("Factures").getId();
        Ged.select("Contrats");
        AppHarness.robot.drag(Ged.cell("Contrats")).dropTo(Ged.cell("Factures"));
        // parent returns -1 when the request fails, so the polling simply goes on.
        Ged.until("folder moved", 30, () -> parent(contrats) == factures);

        Ged.select("Factures");
        Ged.clickTooltip("Créer un sous dossier au dossier sélectionné");
        type("newFolder", "Avenants");
        click("newFolderSave");
        Ged.cell("Avenants");
        int avenants = Ged.folder("Avenants").getId();
        Ged.until("created under Factures", 5, () -> parent(avenants) == factures);

        Ged.select("Contrats");
        waitForText("Contrat de maintenance", 30);
        Node avenantsCell = Ged.cell("Avenants");
        Thread.sleep(1000); // the thumbnail row is redrawn once its picture is there
        AppHarness.robot.drag(Ged.shown(".previewCell")).dropTo(avenantsCell);
        // The server must then count one document in Avenants. The table, still showing Contrats,
        // must become empty.
        Ged.until("document moved", 30, () -> Ged.get("document/listInFolder?folderId=" + avenants).getInt("total") == 1);
        javafx.scene.control.TableView<?> table = AppHarness.waitFor("documentsPane", 5, ".table-view");
        Ged.until("list refreshed", 30, () -> AppHarness.fx(() -> table.getItems().isEmpty()));
    }

    private static int parent(int folderId) {
        try {
            return Ged.get("folder/" + folderId).getJSONObject("data").getInt("parentId");
        } catch (Exception e) {
            return -1;
        }
    }
}
