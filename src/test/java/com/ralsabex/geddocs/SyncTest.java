/*
 * Tests folder sync and backup through the configuration dialog and the server API. It builds a
 * local tree with note.txt and Devis/devis-7.txt. It sets up the sync target (Factures/2025) and
 * the backup source (Contrats) by picking folders in the tree, then saves. A manual sync must
 * upload both files, and a second run after note.txt is edited must change its server MD5. A
 * manual backup must write the Contrats PDF into the backup folder. Last, the document window must
 * list one named row for Contrats.
 */
package com.ralsabex.geddocs;

import com.ralsabex.AppHarness;
import com.ralsabex.core.DownloadTreeTool;
import com.ralsabex.core.UploadTreeTool;
import com.ralsabex.models.Agent;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.junit.jupiter.api.Test;

import static com.ralsabex.AppHarness.click;
import static com.ralsabex.AppHarness.type;
import static com.ralsabex.AppHarness.waitFor;

/**
 * A local folder tree is mirrored to a GED folder chosen in GEDFolderSelectionController (new files uploaded,
 * a changed file versioned on the next run) and a GED folder is backed up to a local folder, both by "Démarrage manuel".
 */
class SyncTest {

    @Test
    void mirrorsAndBacksUp() throws Exception {
        Agent agent = Ged.registerAgent();
        File local = Files.createTempDirectory("a-envoyer").toFile();
        File backup = Files.createTempDirectory("sauvegarde").toFile();
        File note = new File(local, "note.txt");
        Files.writeString(note.toPath(), "Note de service");
        new File(local, "Devis").mkdir();
        Files.writeString(new File(local, "Devis/devis-7.txt").toPath(), "Devis 7");

        click("configure");
        Ged.clickText("Synchronisation de dossier");
        // Turns sync on, types the local path, then opens the folder chooser, where Factures is
        // expanded so its 2025 child can be selected.
        click("toggleActivationSync");
        type("inputSyncDir", local.getAbsolutePath());
        click("buttonSyncDirGED");
        Ged.expand("Factures");
        Ged.select("2025");
        click("confirmButton");
        click("toggleActivationBackup");
        type("inputBackupDir", backup.getAbsolutePath());
        click("buttonBackupDirGED");
        Ged.select("Contrats");
        click("confirmButton");
        // Saving returns to the home screen, which is detected by the "minimize" control
        // appearing.
        click("saveButton");
        waitFor("minimize", 30);

        click("configure");
        Ged.clickText("Synchronisation de dossier");
        click("startSyncButton");
        // The target id is read from the saved configuration, not from the API.
        int target = agent.getConfiguration().getSyncDirGEDId();
        // The quotes inside the search string match an exact name value, not a name that merely
        // contains "note".
        Ged.until("note uploaded", 60, () -> names("document/listInFolder?folderId=" + target).contains("\"note\""));
        // The sub-folder file is checked through an index search under the target, because it is
        // not directly in the target folder.
        Ged.until("sub-folder mirrored", 60, () -> names("document/listByIndex?search=Devis%207&parentId=" + target).contains("\"devis-7\""));
        // The hash is taken once the note is listed, to compare with the versioned hash after the
        // second run.
        String before = md5Of("note", target);
        // The first run must end before the file is edited, so that the change is picked up by the
        // second run.
        Ged.until("first run over", 60, () -> !UploadTreeTool.getInstance(agent).isRunning());
        Files.writeString(note.toPath(), "Note de service, version 2");
        click("startSyncButton");
        Ged.until("changed file versioned", 60, () -> !before.equals(md5Of("note", target)));
        Ged.until("second run over", 60, () -> !UploadTreeTool.getInstance(agent).isRunning());

        // Scrolls the dialog 20 steps down from the sync button so the backup start button can be
        // reached.
        AppHarness.robot.moveTo((javafx.scene.Node) waitFor("startSyncButton", 5)).scroll(20, javafx.geometry.VerticalDirection.DOWN);
        click("startBackupButton");
        Ged.until("GED folder backed up", 60, () -> new File(backup, "Contrat de maintenance.pdf").exists());
        Ged.until("backup over", 60, () -> !DownloadTreeTool.getInstance(agent).isRunning());

        // the backed-up folder, seen by the backup's purged document factory, lists its documents in the document window
        click("saveButton");
        Ged.openDocumentWindow();
        Ged.openSession();
        Ged.select("Contrats");
        // Exactly one row must show its document's name; a row with blank cells does not count.
        Ged.until("backed-up folder listed", 30, () -> Ged.namedRows() == 1);
    }

    /**
     * Returns the raw JSON text, or "" on any error, so callers searching it read a failure as
     * "not yet".
     */
    private static String names(String route) {
        try {
            return Ged.get(route).getJSONArray("data").toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Returns the hash of the first document with this name, or "" until one is listed.
     */
    private static String md5Of(String name, int folderId) {
        try {
            JSONArray docs = Ged.get("document/listInFolder?folderId=" + folderId).getJSONArray("data");
            for (int i = 0; i < docs.length(); i++) {
                if (docs.getJSONObject(i).getString("name").equals(name)) {
                    return docs.getJSONObject(i).getString("hashMD5");
                }
            }
        } catch (Exception e) {
            // not yet
        }
        return "";
    }
}
