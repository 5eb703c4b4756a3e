package com.ralsabex.geddocs;

import com.ralsabex.AppHarness;
import com.ralsabex.core.Util;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import org.junit.jupiter.api.Test;

import static com.ralsabex.AppHarness.waitForText;

/**
 * "Activer l'exportation" downloads the document into the cache; editing the cached copy offers
 * "Mettre à jour la version en ligne" (new version via documentRevision) or "Supprimer ma version" (cached copy restored).
 */
class OpenVersionTest {

    @Test
    void exportsEditsAndVersions() throws Exception {
        Ged.registerAgent();
        Ged.openDocumentWindow();
        Ged.openSession();
        Ged.expand("Factures");
        Ged.select("2024");
        File docs = new File(AppHarness.home.toFile(), ".GED/docs");
        File cached = export(docs);
        // The cached name is id_md5.ext, so "12_<32 hex digits>.pdf" gives id 12.
        int id = Integer.parseInt(cached.getName().split("_")[0]);

        edit(cached, "\n% annotation\n");
        Ged.clickTooltip("Document modifié");
        Ged.clickText("Mettre à jour la version en ligne");
        // Once the edited copy is sent as a new version, the server's md5 equals the local one.
        Ged.until("new version online", 30, () -> Util.getInstance().getMd5(cached).equals(serverMd5(id)));
        // After the refresh, the cached file named after the former version's md5 is gone.
        Ged.until("list refreshed: the copy of the former version dropped", 30, () -> !cached.exists());

        // The new version has a new md5, so its cached copy gets a new name.
        File second = export(docs);
        edit(second, "\n% brouillon\n");
        Ged.clickTooltip("Document modifié");
        Ged.clickText("Supprimer ma version");
        // The edit is undone when the file is back and its md5 matches the server's again.
        Ged.until("cached copy restored", 30, () -> second.exists() && Util.getInstance().getMd5(second).equals(serverMd5(id)));
    }

    /** Exports the shown document into the cache (the row may be redrawn under the pointer while the list refreshes: retried). */
    private static File export(File docs) throws Exception {
        // Stops as soon as a copy matching the online version exists, after at most 5 tries.
        // Redraw errors and timed-out waits are swallowed and retried after 500 ms.
        for (int attempt = 0; attempt < 5 && cachedOnline(docs) == null; attempt++) {
            try {
                AppHarness.robot.moveTo(waitForText("Facture 2024-001", 30));
                Ged.clickTooltip("Activer l'exportation");
                Ged.until("cached copy of the online version", 10, () -> cachedOnline(docs) != null);
            } catch (RuntimeException | AssertionError redrawn) {
                Thread.sleep(500);
            }
        }
        // Still none after the tries: fails with a NullPointerException carrying this message.
        return java.util.Objects.requireNonNull(cachedOnline(docs), "no cached copy of the online version");
    }

    /** The cached copy (named id_md5.ext) whose content is the online version. */
    private static File cachedOnline(File docs) {
        for (File f : docs.listFiles()) {
            // An edited copy no longer matches the server's md5, so only an unedited copy of the
            // online version is returned.
            if (f.getName().matches("\\d+_[0-9a-f]{32}\\.\\w+") && Util.getInstance().getMd5(f).equals(serverMd5(Integer.parseInt(f.getName().split("_")[0])))) {
                return f;
            }
        }
        return null;
    }

    private static void edit(File file, String text) throws Exception {
        // Appended, so the original content stays and only the md5 changes.
        Files.writeString(file.toPath(), text, StandardOpenOption.APPEND);
    }

    private static String serverMd5(int id) {
        try {
            return Ged.get("document/" + id).getJSONObject("data").getString("hashMD5");
        } catch (Exception e) {
            // Empty on any failure to read the document.
            return "";
        }
    }
}
