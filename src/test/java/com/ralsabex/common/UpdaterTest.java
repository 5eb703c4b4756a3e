package com.ralsabex.common;

import com.ralsabex.Main;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;
import java.util.prefs.Preferences;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import standin.StandInServer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The installed program, offered a newer version by the updater host, opens the updater view, downloads the listed files,
 * carries out update.xml in its install folder and restarts. Run in another JVM: the update ends the program.
 */
class UpdaterTest {

    @Test
    void newerVersionIsInstalled() throws Exception {
        Path home = Files.createTempDirectory("updater-home");
        // The child gets the same home through Program.start, so it reads the preferences written
        // here.
        System.setProperty("user.home", home.toString());
        Path seed = Paths.get("stubs/standin/seed.json");
        StandInServer server = StandInServer.start(0, 0, seed);
        // httpPort() gives the port the server actually listens on.
        String base = "http://127.0.0.1:" + server.httpPort();
        Preferences prefs = Preferences.userNodeForPackage(Main.class);
        // All three hosts point at the local server; the keys carry the .GED folder prefix.
        prefs.put(".GED_WS_HOST", base + "/api");
        prefs.put(".GED_UPDATER_HOST", base);
        prefs.put(".GED_ERROR_REPORT_HOST", base);
        prefs.putBoolean(".GED_LOG_DEBUG_ENABLE", true);
        // Flushed so the child JVM finds the values when it starts.
        prefs.flush();
        // a folder name with a space, as "Program Files": the launcher's path stays one argument of the restart
        Path install = Files.createDirectories(home.resolve("install folder"));
        Path launcher = install.resolve("agent");
        // The launcher only leaves a file named restarted, showing the program ran it to restart.
        Files.writeString(launcher, "#!/bin/sh\ntouch '" + install.resolve("restarted") + "'\n");
        assertTrue(launcher.toFile().setExecutable(true));

        // Working folder and install folder are the same, so update.xml and tmp are handled in it.
        Process program = Program.start(home, install, "-Djpackage.app-path=" + launcher);
        assertTrue(program.waitFor(90, TimeUnit.SECONDS), "the program ends after the update");
        assertEquals(0, program.exitValue());
        // The downloaded changelog must equal the text the seed gives for it.
        String changelog = new JSONObject(Files.readString(seed)).getJSONObject("updater").getJSONObject("files").getString("CHANGELOG-7.6.txt");
        assertEquals(changelog, Files.readString(install.resolve("CHANGELOG-7.6.txt")));
        // The tmp download folder is removed after the update.
        assertFalse(Files.exists(install.resolve("tmp")));
        assertTrue(Files.readString(home.resolve(".GED/log.log")).contains("UpdaterController"), "updater view opened");
        // The launcher may finish after the program exits, so its file is awaited for up to 5 s.
        for (int i = 0; i < 50 && !Files.exists(install.resolve("restarted")); i++) {
            Thread.sleep(100);
        }
        assertTrue(Files.exists(install.resolve("restarted")), "restarted");
        server.stop();
    }
}
