/*
 * Signs in to the GED program with a wrong password and checks that the error reaches both the
 * local log file and the server's list of received reports.
 */
package com.ralsabex.common;

import com.ralsabex.AppHarness;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import static com.ralsabex.AppHarness.click;
import static com.ralsabex.AppHarness.type;
import static com.ralsabex.AppHarness.waitFor;
import static com.ralsabex.AppHarness.waitForText;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** GED flavour: an error is written to log.log in the config folder and, when installed, reported to the error-report host. */
class ErrorReportTest {

    @Test
    void errorIsLoggedAndReported() throws Exception {
        AppHarness.start("GED_APPLICATION", true);
        waitFor("configure", 60);
        // The empty launcher file is created and the property set before the failing sign-in, so
        // both are already in place when the error happens.
        Path launcher = Files.createFile(AppHarness.home.resolve("agent"));
        System.setProperty("jpackage.app-path", launcher.toString()); // as an installed program: errors are reported
        click("configure");
        type("authLogin", "alice@acme.example");
        type("authPassword", "wrong");
        click("authSubmit");
        waitForText("Identifiant ou mot de passe incorrect", 30);

        long end = System.currentTimeMillis() + 15_000;
        // Polls every 200 ms for up to 15 s for a report that names both logAgent and the server's
        // message. On timeout the assertion message prints every report received.
        while (AppHarness.server.reports().stream().noneMatch(r -> r.contains("logAgent") && r.contains("Bad Login or password"))) {
            assertTrue(System.currentTimeMillis() < end, "error report received: " + AppHarness.server.reports());
            Thread.sleep(200);
        }
        // Read only after the report has arrived, which gives the log time to be written; .GED is
        // the GED flavour's config folder under the test home.
        assertTrue(Files.readString(AppHarness.home.resolve(".GED/log.log")).contains("ERROR"));
    }
}
