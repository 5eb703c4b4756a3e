/*
 * Checks, without any UI, rules the program relies on: how single-instance socket messages are
 * parsed, the order in which Settings resolves a key, how the updater compares releases, and what
 * the tray start does for the running Java version. Every test shares one temporary user.home, set
 * before any test runs. settingsLookupOrder moves Facade and Settings into .rules, and other tests
 * in the same JVM may see that change.
 */
package com.ralsabex.common;

import com.ralsabex.Main;
import com.ralsabex.core.Facade;
import com.ralsabex.core.Settings;
import com.ralsabex.core.SocketMessage;
import com.ralsabex.core.Systray;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.prefs.Preferences;

import jupar.objects.Modes;
import jupar.objects.Release;
import jupar.parsers.ReleaseXMLParser;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The rules the common jobs rest on: the single-instance socket messages, the settings lookup order, the updater's version check, the tray's Java version check. */
class RulesTest {

    /**
     * Shared by every test and by offered, which writes its release files here.
     */
    static Path home;

    @BeforeAll
    static void home() throws Exception {
        home = Files.createTempDirectory("rules-home");
        // Set in @BeforeAll so it is already in place before any test reaches Settings or Facade.
        System.setProperty("user.home", home.toString());
    }

    @Test
    void socketMessagesParse() throws Exception {
        // Writing a LAUNCH message with an application name and parsing the output checks the
        // round trip ends as LAUNCH_CYBBLE_APPLICATION.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new SocketMessage(SocketMessage.TYPE.LAUNCH).write(out, "CYBBLE_APPLICATION");
        assertEquals(SocketMessage.TYPE.LAUNCH_CYBBLE_APPLICATION, new SocketMessage(out.toString()).getType());
        assertEquals(SocketMessage.TYPE.LAUNCH_GED_APPLICATION, new SocketMessage("LAUNCH`GED_APPLICATION").getType());
        assertEquals(SocketMessage.TYPE.LAUNCH_OUTLOOK_APPLICATION, new SocketMessage("LAUNCH`OUTLOOK_APPLICATION").getType());
        assertEquals(SocketMessage.TYPE.KILL, new SocketMessage("KILL").getType());
        // For SEND_FILE the body is everything after the backtick, kept as it is, JSON quotes
        // included.
        SocketMessage send = new SocketMessage("SEND_FILE`{\"filePath\":\"/tmp/a.pdf\"}");
        assertEquals(SocketMessage.TYPE.SEND_FILE, send.getType());
        assertEquals("{\"filePath\":\"/tmp/a.pdf\"}", send.getBody());
        assertEquals("x.Panels", new SocketMessage("CHANGE_VIEW`x.Panels").getBody());
        // getType returns null, not an exception, in three cases: LAUNCH without an application,
        // an unknown application name, and an unknown command.
        assertNull(new SocketMessage("LAUNCH").getType());
        assertNull(new SocketMessage("LAUNCH`WORD_APPLICATION").getType());
        assertNull(new SocketMessage("HELLO").getType());
    }

    @Test
    void settingsLookupOrder() throws Exception {
        Path dir = home.resolve(".rules");
        Files.createDirectories(dir);
        // config.cfg sets both keys, so it can be seen that the preference wins over the file for
        // ALWAYS_ON_TOP.
        Files.writeString(dir.resolve("config.cfg"), "LOCALE=en\nALWAYS_ON_TOP=true\n");
        // getWS later builds its host from this empty database file's name.
        Files.createFile(dir.resolve("acme.example.mv.db"));
        // Preference keys are the folder prefix, an underscore and the setting name.
        Preferences.userNodeForPackage(Main.class).putBoolean(".rules_ALWAYS_ON_TOP", false);
        // Both Facade and Settings are moved to .rules. Settings is relocated after its prefix is
        // set, so its lookups use .rules.
        Facade.getInstance().relocate(".rules");
        Settings.getInstance().setPrefixApplication(".rules");
        Settings.getInstance().relocate();

        assertFalse(Settings.getInstance().getBoolean("ALWAYS_ON_TOP", true), "user preferences first");
        assertEquals("en", Settings.getInstance().getString("LOCALE", "nl"), "then config.cfg");
        // PROXY_PORT is in neither the preferences nor config.cfg, so 3128 must come from
        // config.properties.
        assertEquals(3128, Settings.getInstance().getInteger("PROXY_PORT", 1), "then config.properties");
        assertEquals("dflt", Settings.getInstance().getString("NO_SUCH_KEY", "dflt"), "then the default");
        assertEquals("https://www.acme.example/api", Settings.getInstance().getWS(), "API host guessed from the database file");
        // Once WS_HOST is set, it replaces the host guessed from the file name.
        Settings.getInstance().setString("WS_HOST", "http://127.0.0.1:1/api");
        assertEquals("http://127.0.0.1:1/api", Settings.getInstance().getWS());
    }

    @Test
    void updaterVersionCheck() throws Exception {
        Release local = new Release();
        // The local release takes the program's version as its pkgver; the cases below pass only
        // if that version is 7.5.
        local.setpkgver(String.valueOf(Settings.getInstance().getVersion()));
        assertTrue(offered("7.6", "1").compareTo(local) > 0, "newer version offered");
        assertFalse(offered("7.5", "1").compareTo(local) > 0, "same version");
        assertFalse(offered("7.4", "3").compareTo(local) > 0, "older version");
        // With equal pkgver, the higher pkgrel is the newer release: 7.5-2 beats 7.5-1.
        assertTrue(offered("7.5", "2").compareTo(offered("7.5", "1")) > 0, "newer release of the same version");
        // A version of 0 makes any offered release newer, so even 7.5 is installed again.
        Settings.getInstance().setVersion(0d);
        local.setpkgver(String.valueOf(Settings.getInstance().getVersion()));
        assertTrue(offered("7.5", "1").compareTo(local) > 0, "forced update");
    }

    @Test
    void trayJavaVersionCheck() throws Exception {
        Method start = Systray.class.getDeclaredMethod("start"); // called at START_*_APPLICATION where the desktop has a tray
        start.setAccessible(true);
        // Invoked with no arguments on the singleton; the system property is then read to see how
        // the running Java version was handled.
        start.invoke(Systray.getInstance());
        // The message shows the running feature version, for example 17, so a failure names the
        // Java that was checked.
        assertEquals("false", System.getProperty("javax.swing.adjustPopupLocationToFit"), "Java " + Runtime.version().feature() + " has a tray");
    }

    private static Release offered(String pkgver, String pkgrel) throws Exception {
        // Each call writes a new temp file, so offered releases never overwrite one another.
        Path xml = Files.createTempFile(home, "latest", ".xml");
        Files.writeString(xml, "<update><release><pkgver>" + pkgver + "</pkgver><pkgrel>" + pkgrel + "</pkgrel></release></update>");
        // Modes.FILE makes the parser read the path as a local file, not as a URL.
        return new ReleaseXMLParser().parse(xml.toString(), Modes.FILE);
    }
}
