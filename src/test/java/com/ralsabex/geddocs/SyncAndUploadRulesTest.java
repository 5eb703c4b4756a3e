/*
 * Checks, against a single program start shared by the class, the rules behind uploading and
 * folder synchronisation. The @BeforeAll step registers the agent and walks the API from folder 0
 * to store the id of Factures/2025 in a static field. The tests then work on that shared agent:
 * its settings, its active flag and its sync configuration. Under the order annotation only the
 * schedule test carries @Order(1), so it runs before the unannotated tests. It drives
 * TreeComparator by injecting idle notifications. Helpers build upload bundles from temporary
 * files and index server listings by document name.
 */
package com.ralsabex.geddocs;

import com.ralsabex.core.Facade;
import com.ralsabex.core.Notification;
import com.ralsabex.core.Notify;
import com.ralsabex.core.Settings;
import com.ralsabex.core.TreeComparator;
import com.ralsabex.core.UploadTreeTool;
import com.ralsabex.interfaces.INotification;
import com.ralsabex.interfaces.IObserver;
import com.ralsabex.models.Agent;
import com.ralsabex.models.AgentConfiguration;
import com.ralsabex.models.FileUploadBundle;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

/** The rules the upload and synchronisation jobs rest on, on a registered agent (one program start for the class). */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SyncAndUploadRulesTest {

    /**
     * Shared by every test, so any change to its state carries over to the tests that follow.
     */
    private static Agent agent;
    /**
     * Id of Factures/2025 on the server; it stays 0 if either name is missing from the listings.
     */
    private static int target;

    @BeforeAll
    static void register() throws Exception {
        agent = Ged.registerAgent();
        // Folder 0 serves as the root whose children are listed; the nested loop then looks one
        // level down inside Factures.
        for (Object o : Ged.get("folder/0/listChildrenByRight").getJSONArray("data")) {
            if (((JSONObject) o).getString("name").equals("Factures")) {
                for (Object c : Ged.get("folder/" + ((JSONObject) o).getInt("id") + "/listChildrenByRight").getJSONArray("data")) {
                    if (((JSONObject) c).getString("name").equals("2025")) {
                        target = ((JSONObject) c).getInt("id");
                    }
                }
            }
        }
    }

    /** FileUploadBundle: only a non-empty, visible, closed file of an allowed type, of an active agent, is taken. */
    @Test
    void uploadEligibility() throws Exception {
        File dir = Files.createTempDirectory("depot").toFile();
        assertTrue(bundle(dir, "lettre.txt", "Lettre").isUploadable());
        assertFalse(bundle(dir, "vide.txt", "").isProcessable());
        assertFalse(bundle(dir, "outil.exe", "MZ").isProcessable());
        FileUploadBundle hidden = bundle(dir, ".brouillon.txt", "Brouillon");
        assertFalse(hidden.isProcessable());
        // Turning the setting on makes the same hidden file acceptable, and it is set back to
        // false at once so later tests see the default.
        Settings.getInstance().setBoolean("UPLOAD_HIDDEN_FILE", true);
        assertTrue(hidden.isProcessable());
        Settings.getInstance().setBoolean("UPLOAD_HIDDEN_FILE", false);
        File sub = new File(dir, "classeur.txt");
        // A directory whose name ends in an allowed extension must still be refused.
        sub.mkdir();
        assertFalse(FileUploadBundle.createFileUploadBundle(sub, agent).isProcessable());
        // The same kind of file is refused while the agent is inactive; the agent is reactivated
        // afterwards for the other tests.
        agent.setActive(false);
        assertFalse(bundle(dir, "pause.txt", "Pause").isProcessable());
        agent.setActive(true);
    }

    /** TreeComparator: the sync starts once a day, after its time; not before that time, not twice the same day. */
    @Test
    @Order(1) // before any other run of the tool today
    void treeComparatorSchedule() throws Exception {
        Calendar now = Calendar.getInstance();
        int minuteOfDay = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        // The test is skipped, not failed, near midnight. For example, at 23:58 minuteOfDay is
        // 1438, equal to the bound, so it is skipped: the 23:59 schedule must still lie ahead and
        // the day must not change during the test. Minute 0 is excluded because the second phase
        // schedules 00:00 and needs the current time to be past it.
        assumeTrue(minuteOfDay > 0 && minuteOfDay < 23 * 60 + 58, "too close to midnight");
        AgentConfiguration conf = agent.getConfiguration();
        conf.setSyncDirGED(target, "2025");
        conf.setSyncDirLocal(Files.createTempDirectory("planifie").toString());
        conf.setSyncDirEnabled(true);
        conf.setSyncDirHours(23);
        conf.setSyncDirMinutes(59);
        // The last-start value before any run; every later check compares against it.
        Date never = conf.getSyncLastStarted();
        // A 23:59 schedule is still in the future, so this tick must not start the sync.
        idle();
        assertEquals(never, conf.getSyncLastStarted(), "started before its time");

        // Moving the schedule to 00:00 puts it in the past, so the next tick should start the sync
        // and change the timestamp.
        conf.setSyncDirHours(0);
        conf.setSyncDirMinutes(0);
        idle();
        Ged.until("started after its time", 20, () -> !conf.getSyncLastStarted().equals(never));
        // The run must be over before the third tick, so that the timestamp compared next comes
        // from a finished run.
        Ged.until("run over", 30, () -> !UploadTreeTool.getInstance(agent).isRunning());
        Date today = conf.getSyncLastStarted();
        // A further tick on the same day, with the time already passed, must leave the timestamp
        // unchanged.
        idle();
        assertEquals(today, conf.getSyncLastStarted(), "started twice the same day");
    }

    /**
     * UploadTreeTool against the server folder: an unchanged file is kept, a file renamed locally is renamed online,
     * a changed one gets a new version, a new one is uploaded, one gone locally is removed online.
     */
    @Test
    void treeToolComparison() throws Exception {
        // The JSON is converted to maps to find the Contrats id; the id is cast to Integer as the
        // JSON library returns it.
        int folder = Ged.get("folder/0/listChildrenByRight").getJSONArray("data").toList().stream().map(o -> (Map<?, ?>) o)
                .filter(f -> f.get("name").equals("Contrats")).map(f -> (Integer) f.get("id")).findFirst().orElseThrow();
        Ged.upload("garde.txt", "Garde", folder);
        Ged.upload("ancien.txt", "Ancien", folder);
        Ged.upload("avant.txt", "Renommé", folder);
        Ged.upload("modifie.txt", "Version 1", folder);
        // Four uploads plus the one document the folder already holds make the expected total of
        // five.
        Ged.until("server folder ready", 30, () -> docs(folder).size() == 5);
        Map<String, JSONObject> before = docs(folder);
        File local = Files.createTempDirectory("miroir").toFile();
        // The local side holds "garde" unchanged and "avant"'s content under the new name "apres".
        // It holds "modifie" with new content and a new "nouveau". "ancien" is absent, and a file
        // takes an existing document's name with other content.
        Files.writeString(new File(local, "garde.txt").toPath(), "Garde");
        Files.writeString(new File(local, "apres.txt").toPath(), "Renommé");
        Files.writeString(new File(local, "modifie.txt").toPath(), "Version 2");
        Files.writeString(new File(local, "nouveau.txt").toPath(), "Nouveau");
        Files.writeString(new File(local, "Contrat de maintenance.pdf").toPath(), "pas le même");
        // Started directly rather than through the UI; completion is detected by polling
        // isRunning.
        UploadTreeTool.getInstance(agent).start(folder, local.getAbsolutePath());
        Ged.until("comparison applied", 60, () -> !UploadTreeTool.getInstance(agent).isRunning());

        Map<String, JSONObject> after = docs(folder);
        assertEquals(before.get("garde").getInt("id"), after.get("garde").getInt("id"));
        assertEquals(before.get("garde").getString("hashMD5"), after.get("garde").getString("hashMD5"));
        // A rename is recognised when the server id moves from "avant" to "apres".
        assertEquals(before.get("avant").getInt("id"), after.get("apres").getInt("id"));
        // A new version keeps the document id but must change the MD5.
        assertEquals(before.get("modifie").getInt("id"), after.get("modifie").getInt("id"));
        assertFalse(before.get("modifie").getString("hashMD5").equals(after.get("modifie").getString("hashMD5")));
        assertTrue(after.containsKey("nouveau"));
        assertFalse(after.containsKey("ancien"));
        assertFalse(after.containsKey("avant"));
    }

    /**
     * Keyed by document name, so two documents with the same name keep only the last one listed.
     */
    private static Map<String, JSONObject> docs(int folderId) throws Exception {
        Map<String, JSONObject> byName = new HashMap<>();
        JSONArray data = Ged.get("document/listInFolder?folderId=" + folderId).getJSONArray("data");
        for (int i = 0; i < data.length(); i++) {
            byName.put(data.getJSONObject(i).getString("name"), data.getJSONObject(i));
        }
        return byName;
    }

    /** The idle tick (every 900th) on which TreeComparator checks the schedule; returns once the program has run that check. */
    private static void idle() throws Exception {
        // Sends an idle notification with count 900 straight to this agent's TreeComparator, the
        // tick on which it checks its schedule.
        Facade.getInstance().sendNotification(new Notification(Notify.APPLICATION_IDLE, 900L), TreeComparator.getInstance(agent));
        CountDownLatch checked = new CountDownLatch(1);
        // A do-nothing observer that serves only as the owner of the marker task queued below.
        IObserver after = new IObserver() {
            @Override
            public void handleNotification(INotification note) {
            }

            @Override
            public void setListNotificationInterests() {
            }

            @Override
            public HashSet<Notify> getListNotificationInterests() {
                return new HashSet<>();
            }
        };
        // Because idle tasks run in order, the latch only counts down after the schedule check
        // queued ahead of it.
        Facade.getInstance().enqueueIdleExecutionList(after, checked::countDown); // idle tasks run in order, one per idle second
        // Fails the test if no idle second comes within 90 s.
        assertTrue(checked.await(90, TimeUnit.SECONDS), "the program never went idle");
        Thread.sleep(500);
    }

    /**
     * Writes the text first, so an empty string yields an empty file, which is how "vide.txt" is
     * built.
     */
    private static FileUploadBundle bundle(File dir, String name, String text) throws Exception {
        File file = new File(dir, name);
        Files.writeString(file.toPath(), text);
        return FileUploadBundle.createFileUploadBundle(file, agent);
    }
}
