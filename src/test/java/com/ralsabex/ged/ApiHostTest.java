/*
 * Starts the program with no API host set and checks the host form. An address where nothing
 * listens must be refused with a connection message. The test server's address must be accepted,
 * and Settings must then hold it with /api appended.
 */
package com.ralsabex.ged;

import com.ralsabex.AppHarness;
import com.ralsabex.core.Settings;

import java.net.ServerSocket;

import org.junit.jupiter.api.Test;

import static com.ralsabex.AppHarness.click;
import static com.ralsabex.AppHarness.robot;
import static com.ralsabex.AppHarness.type;
import static com.ralsabex.AppHarness.waitFor;
import static com.ralsabex.AppHarness.waitForText;
import static org.junit.jupiter.api.Assertions.assertEquals;

/** The first start asks for the API host; an unreachable one is refused, a reachable one is stored and the program goes on. */
class ApiHostTest {

    @Test
    void storesReachableHost() throws Exception {
        AppHarness.start("GED_APPLICATION", false);
        int dead;
        // Binding port 0 grabs a free port. Closing the socket at once leaves nothing listening on
        // it.
        try (ServerSocket free = new ServerSocket(0)) {
            dead = free.getLocalPort();
        }
        type("host", "http://127.0.0.1:" + dead);
        click("settingSubmit");
        waitForText("Vérifiez votre connexion", 30);
        String host = "http://127.0.0.1:" + AppHarness.server.httpPort();
        type("host", host);
        click("settingSubmit");
        waitForText("Vous devez redémarrer l'agent", 30);
        // The restart prompt is dismissed with its cancel button before the home screen is
        // awaited.
        robot.clickOn(waitForText("Annuler", 5));
        waitFor("configure", 30);
        assertEquals(host + "/api", Settings.getInstance().getWS());
    }
}
