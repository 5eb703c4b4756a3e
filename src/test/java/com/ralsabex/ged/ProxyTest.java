/*
 * Opens the connection settings from the login view's context menu and turns on a manual proxy
 * with credentials. While the proxy port has no listener, the check must be refused. A
 * RecordingProxy relaying to the test server then provides the port, and the check must succeed.
 * One recorded request head must be the hello request in absolute form carrying a Basic
 * Proxy-Authorization header for the typed user and password.
 */
package com.ralsabex.ged;

import com.ralsabex.AppHarness;

import java.net.ServerSocket;
import javafx.scene.Node;
import java.util.Base64;

import org.junit.jupiter.api.Test;

import static com.ralsabex.AppHarness.click;
import static com.ralsabex.AppHarness.robot;
import static com.ralsabex.AppHarness.type;
import static com.ralsabex.AppHarness.waitFor;
import static com.ralsabex.AppHarness.waitForText;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Connection settings → proxy; a dead proxy is refused, then the HELLO check passes through the right one with its credentials. */
class ProxyTest {

    @Test
    void checksHostThroughManualProxy() throws Exception {
        AppHarness.start("GED_APPLICATION", true);
        click("configure");
        robot.rightClickOn((Node) waitFor("identification", 30));
        robot.clickOn(waitForText("Paramètres de connexion", 10));
        click("proxyParameter");
        click("toggleProxy");
        int dead;
        // Port 0 yields a free port, closed at once so that connecting to it fails.
        try (ServerSocket free = new ServerSocket(0)) {
            dead = free.getLocalPort();
        }
        type("proxyhost", "127.0.0.1");
        type("proxyport", String.valueOf(dead));
        type("user", "puser");
        type("pass", "ppass");
        click("settingSubmit");
        waitForText("Vérifiez vos paramètres de connexion", 30);
        // try-with-resources closes the proxy's server socket at the end, which stops its accept
        // loop.
        try (RecordingProxy proxy = new RecordingProxy(AppHarness.server.httpPort())) {
            type("proxyport", String.valueOf(proxy.port()));
            click("settingSubmit");
            waitForText("Connexion réussie", 30);
            waitFor("configure", 30);
            String hello = "GET http://127.0.0.1:" + AppHarness.server.httpPort() + "/api/hello";
            // Basic credentials are user:password encoded in Base64.
            String auth = "Proxy-Authorization: Basic " + Base64.getEncoder().encodeToString("puser:ppass".getBytes());
            assertTrue(proxy.heads.stream().anyMatch(h -> h.startsWith(hello) && h.contains(auth)), proxy.heads.toString());
        }
    }
}
