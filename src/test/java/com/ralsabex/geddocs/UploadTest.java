package com.ralsabex.geddocs;

import com.ralsabex.models.Agent;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import static com.ralsabex.AppHarness.waitForText;

/**
 * A file dropped on a tree folder goes through the agent's main folder, is uploaded into that folder (POST_FILE),
 * moved to the copy folder and listed; a file with a refused extension placed in the main folder goes to the error folder.
 */
class UploadTest {

    @Test
    void uploadsDroppedFilesAndRefusesBadExtensions() throws Exception {
        Agent agent = Ged.registerAgent();
        Ged.openDocumentWindow();
        Ged.openSession();
        // The id is looked up once the session is open and is used to list the folder on the
        // server.
        int factures = Ged.folder("Factures").getId();
        File dropped = new File(Files.createTempDirectory("bureau").toFile(), "releve-mars.txt");
        Files.writeString(dropped.toPath(), "Relevé de mars");
        // The file is dropped on the Factures tree node once that node is shown.
        Ged.dropFiles(() -> waitForText("Factures", 30), dropped);
        // This is written straight into the main folder, without a drop, so the extension check
        // alone decides where it goes.
        Files.writeString(new File(agent.getMainDir(), "outil.exe").toPath(), "MZ");

        Ged.until("uploaded into Factures", 90, () -> names(factures).contains("\"releve-mars\""));
        // Both conditions must hold: the file is in the copy folder and gone from the main folder,
        // which means it was moved, not copied.
        Ged.until("moved to the copy folder", 10, () -> new File(agent.getCopyDir(), "releve-mars.txt").exists()
                && !new File(agent.getMainDir(), "releve-mars.txt").exists());
        Ged.until("refused file in the error folder", 90, () -> new File(agent.getErrorDir(), "outil.exe").exists());
        Ged.select("Factures");
        waitForText("releve-mars.txt", 30);
    }

    /**
     * This gives "" on any failure, so the wait keeps polling.
     */
    private static String names(int folderId) {
        try {
            return Ged.get("document/listInFolder?folderId=" + folderId).getJSONArray("data").toString();
        } catch (Exception e) {
            return "";
        }
    }
}
