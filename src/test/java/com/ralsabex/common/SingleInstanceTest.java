/*
 * Starts the GED program, checks that its single-instance listener survives an unknown command,
 * and hides its stage. It then launches a second copy in another JVM with the same home and
 * expects that copy to exit with code 0 and the first program's stage to show again.
 */
package com.ralsabex.common;

import com.ralsabex.AppHarness;
import com.ralsabex.Main;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import static com.ralsabex.AppHarness.fx;
import static com.ralsabex.AppHarness.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** A second launch finds the running program on the port of socket.lock, hands over and exits; the first shows itself. */
class SingleInstanceTest {

    @Test
    void secondLaunchHandsOverAndExits() throws Exception {
        AppHarness.start("GED_APPLICATION", true);
        waitFor("configure", 60);
        // socket.lock holds only the listening port as text; trim drops any trailing newline
        // before parsing.
        int port = Integer.parseInt(Files.readString(AppHarness.home.resolve(".GED/socket.lock")).trim());
        try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), port); OutputStream out = socket.getOutputStream()) {
            out.write("HELLO".getBytes()); // an unknown command: ignored, the program keeps listening
        }
        // The stage is hidden first, so it can only show again through the second launch's
        // hand-over.
        fx(() -> {
            Main.getStage().hide();
            return null;
        });

        // Uses the same home as the first program, so the second copy finds the same socket.lock.
        Process second = Program.start(AppHarness.home, AppHarness.home);
        assertTrue(second.waitFor(60, TimeUnit.SECONDS), "the second launch exits");
        // Exit code 0 means the second launch ended normally after handing over, not through an
        // error.
        assertEquals(0, second.exitValue());
        long end = System.currentTimeMillis() + 10_000;
        // Polls every 200 ms for up to 10 s; the check after the loop supplies the failure
        // message.
        while (!fx(() -> Main.getStage().isShowing()) && System.currentTimeMillis() < end) {
            Thread.sleep(200);
        }
        assertTrue(fx(() -> Main.getStage().isShowing()), "the running program shows itself");
    }
}
