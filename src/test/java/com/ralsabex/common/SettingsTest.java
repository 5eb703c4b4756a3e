package com.ralsabex.common;

import com.ralsabex.AppHarness;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import static com.ralsabex.AppHarness.click;
import static com.ralsabex.AppHarness.robot;
import static com.ralsabex.AppHarness.type;
import static com.ralsabex.AppHarness.waitFor;
import static com.ralsabex.AppHarness.waitForText;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** -relocate=DIR puts the config folder (config.cfg from config.properties, socket.lock, log) in ~/DIR; a setting made in the program is stored on disk under that folder's name. */
class SettingsTest {

    @Test
    void relocatedConfigFolderAndStoredSetting() throws Exception {
        System.setProperty("java.util.prefs.syncInterval", "1"); // the JDK writes the user preferences to disk every second
        AppHarness.start("GED_APPLICATION", false, "-relocate=.other");
        // With this start the settings view shows first, not the home screen.
        waitFor("settingSubmit", 60);
        Path dir = AppHarness.home.resolve(".other");
        String cfg = Files.readString(dir.resolve("config.cfg"));
        // The copy keeps AUTO_UPDATE but has no line starting with VERSION.
        assertTrue(cfg.contains("AUTO_UPDATE=true") && !cfg.contains("\nVERSION"), cfg);
        assertTrue(Files.exists(dir.resolve("socket.lock")) && Files.exists(dir.resolve("log.log")) && Files.isDirectory(dir.resolve("thumbs")));
        // Nothing may be written to the default .GED folder.
        assertFalse(Files.exists(AppHarness.home.resolve(".GED")));

        String host = "http://127.0.0.1:" + AppHarness.server.httpPort();
        type("host", host);
        click("settingSubmit");
        // Cancelling the restart prompt leaves the program running, back on its home screen.
        robot.clickOn(waitForText("Annuler", 30)); // restart later
        waitFor("configure", 30);
        // The JDK's file store for user preferences in the test home, under the node of Main's
        // package.
        Path prefs = AppHarness.home.resolve(".java/.userPrefs/com/ralsabex/prefs.xml");
        // Stored with the folder-name prefix, and with /api added to the typed host.
        String entry = "key=\".other_WS_HOST\" value=\"" + host + "/api\"";
        // Polls up to 10 s (50 × 200 ms), since the preferences reach disk only on the next sync.
        for (int i = 0; i < 50 && !Files.readString(prefs).contains(entry); i++) {
            Thread.sleep(200);
        }
        assertTrue(Files.readString(prefs).contains(entry), Files.readString(prefs));
    }
}
