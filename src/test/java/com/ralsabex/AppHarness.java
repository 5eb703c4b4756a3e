package com.ralsabex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;
import java.util.prefs.Preferences;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.Labeled;
import javafx.scene.control.TextInputControl;
import javafx.scene.text.Text;
import javafx.stage.Window;

import com.ralsabex.models.Agent;
import com.ralsabex.peer.AgentPeer;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.testfx.api.FxRobot;
import org.testfx.util.WaitForAsyncUtils;

import standin.StandInServer;

/**
 * Test helper: starts com.ralsabex.Main as the README does (one start per JVM: surefire forks a JVM per test class),
 * in a throw-away home folder (config folder and user preferences), against the stand-in server started in-process.
 */
public final class AppHarness {

    public static StandInServer server;
    public static Path home;
    public static final FxRobot robot = new FxRobot();

    private AppHarness() {
    }

    /** @param withHost false leaves WS_HOST unset, as on a first start */
    public static void start(String agentType, boolean withHost, String... args) throws Exception {
        // the program logs the exceptions of its FX-thread handlers and goes on: the tests judge the jobs' outcomes
        WaitForAsyncUtils.autoCheckException = false;
        // A fresh home folder for each start, so no config or lock from an earlier run is found.
        home = Files.createTempDirectory("agent-home");
        // Set before Main starts so the program builds its config folder under this home.
        System.setProperty("user.home", home.toString());
        // the single-instance port in socket.lock: one the system has free now, not a random one that another process's closing connection
        // may still hold (a relocated folder is left for the program to make: SettingsTest checks it)
        if (Arrays.stream(args).noneMatch(arg -> arg.startsWith("-relocate="))) {
            // The config folder name depends on the flavour: .RESOPOST for CYBBLE_APPLICATION,
            // .GED otherwise.
            Path configDir = Files.createDirectories(home.resolve(agentType.equals("CYBBLE_APPLICATION") ? ".RESOPOST" : ".GED"));
            Files.writeString(configDir.resolve("socket.lock"), String.valueOf(freePort()));
        }
        int httpPort = freePort();
        int socketIoPort = freePort();
        String base = "http://127.0.0.1:" + httpPort;
        Preferences prefs = Preferences.userNodeForPackage(Main.class);
        // Preference keys carry the same flavour prefix as the config folder.
        String prefix = agentType.equals("CYBBLE_APPLICATION") ? ".RESOPOST_" : ".GED_";
        prefs.put("UNSET_AGENT_TYPE", agentType);
        prefs.put(prefix + "AGENT_TYPE", agentType);
        if (withHost) {
            prefs.put(prefix + "WS_HOST", base + "/api");
        }
        prefs.put(prefix + "CYBBLE_HOST", base + "/");
        prefs.put(prefix + "CYBBLE_AUTH_APPLICATION_HOST", base + "/auth/");
        prefs.put(prefix + "NODEJS_HOST", "http://127.0.0.1:" + socketIoPort);
        prefs.put(prefix + "UPDATER_HOST", base);
        prefs.put(prefix + "ERROR_REPORT_HOST", base);
        // Written out before Main starts reading them.
        prefs.flush();
        Thread main = new Thread(() -> Main.main(args), "app-main");
        // A daemon thread, so it does not keep the test JVM alive.
        main.setDaemon(true);
        main.start();
        // the server comes up once Main has its arguments: both share the JVM's logging, whose first use needs them
        while (true) {
            try {
                // Platform.runLater throws IllegalStateException until the FX toolkit is started,
                // so this loops until it is up.
                fx(() -> true);
                break;
            } catch (IllegalStateException notStarted) {
                Thread.sleep(100);
            }
        }
        server = StandInServer.start(httpPort, socketIoPort, Paths.get("stubs/standin/seed.json"));
    }

    /** Below the system's ephemeral ports (32768 up), so no connection of the program, nor one connecting to itself while the stand-in
     *  is not yet up, can take it first; one after the other, so the three differ. */
    private static int nextPort = ThreadLocalRandom.current().nextInt(20000, 31000);

    /**
     * Binds the port only to test it. It is released when the socket closes and handed back for
     * the program or server to use.
     */
    private static int freePort() {
        while (true) {
            // The increment happens before binding, so a taken port is skipped and successive
            // calls return different ports.
            try (ServerSocket socket = new ServerSocket(nextPort++)) {
                return socket.getLocalPort();
            } catch (IOException taken) {
                // try the next one
            }
        }
    }

    /** Runs on the FX thread and waits for the result. */
    public static <T> T fx(Callable<T> task) throws Exception {
        CompletableFuture<T> result = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                // Catches Throwable so any failure on the FX thread reaches the caller instead of
                // leaving it waiting.
                result.complete(task.call());
            } catch (Throwable t) {
                result.completeExceptionally(t);
            }
        });
        // Gives up with a TimeoutException after 20 s.
        return result.get(20, TimeUnit.SECONDS);
    }

    /** Waits until a showing window holds a visible node with this id. */
    @SuppressWarnings("unchecked")
    public static <T extends Node> T waitFor(String id, int seconds) throws Exception {
        // The long multiplication keeps large waits from overflowing int.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            Optional<Node> found = Optional.empty();
            try {
                found = fx(() -> Window.getWindows().stream().filter(Window::isShowing)
                        .map(w -> w.getScene() == null ? null : w.getScene().getRoot().lookup("#" + id))
                        .filter(n -> n != null && n.isVisible()).findFirst());
            } catch (IllegalStateException notStarted) {
                // the toolkit is not up yet
            }
            if (found.isPresent()) {
                // The cast is unchecked: a node of another type fails only where the caller uses
                // it.
                return (T) found.get();
            }
            Thread.sleep(200);
        }
        throw new AssertionError("no node #" + id + " shown within " + seconds + " s");
    }

    /** The node that this selector finds in the shown node with this id, looked up on the FX thread (a lookup elsewhere
     *  can meet a relayout). */
    @SuppressWarnings("unchecked")
    public static <T extends Node> T waitFor(String id, int seconds, String selector) throws Exception {
        Node shown = waitFor(id, seconds);
        // Can return null when the selector matches nothing.
        return (T) fx(() -> shown.lookup(selector));
    }

    /** Clicks the shown node with this id, as a user would. */
    public static <T extends Node> T click(String id) throws Exception {
        T node = waitFor(id, 30);
        robot.clickOn(node);
        return node;
    }

    /** Types into the shown text field with this id (the field gets the text as if typed). */
    public static void type(String id, String text) throws Exception {
        TextInputControl field = waitFor(id, 30);
        fx(() -> {
            field.requestFocus();
            // Replaces the whole text at once; no key events are sent.
            field.setText(text);
            return null;
        });
    }

    /** Waits until a showing window holds a visible Labeled or text node whose text contains this. */
    public static Node waitForText(String text, int seconds) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            // Unlike waitFor, this does not wait for the toolkit, so an IllegalStateException
            // reaches the caller if FX is not up.
            Optional<Node> found = fx(() -> Window.getWindows().stream().filter(Window::isShowing)
                    .filter(w -> w.getScene() != null)
                    .flatMap(w -> w.getScene().getRoot().lookupAll("*").stream())
                    .filter(n -> n.isVisible() && (n instanceof Labeled && String.valueOf(((Labeled) n).getText()).contains(text)
                            || n instanceof Text && String.valueOf(((Text) n).getText()).contains(text)))
                    .findFirst());
            if (found.isPresent()) {
                return found.get();
            }
            Thread.sleep(200);
        }
        throw new AssertionError("no text \"" + text + "\" shown within " + seconds + " s");
    }

    /** GED flavour, on the home screen: logs in as Alice from "Configurer…" and saves the agent; returns her agent once back home. */
    public static Agent configureAliceAgent() throws Exception {
        click("configure");
        type("authLogin", "alice@acme.example");
        type("authPassword", "alice");
        click("authSubmit");
        click("saveButton");
        waitFor("minimize", 30);
        // Takes the first agent; an empty list throws NoSuchElementException.
        return AgentPeer.getInstance().getList().iterator().next();
    }

    /** A one-page PDF letter holding these lines (font embedded, as printers do), whose text the stand-in server reads. */
    public static byte[] pdf(String... lines) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (PDDocument document = new PDDocument()) {
            PDPage page = new PDPage();
            document.addPage(page);
            try (PDPageContentStream text = new PDPageContentStream(document, page)) {
                text.beginText();
                // Loaded from the font bundled in PDFBox and embedded in the document, so the text
                // can be read back.
                text.setFont(PDType0Font.load(document, PDDocument.class.getResourceAsStream("/org/apache/pdfbox/resources/ttf/LiberationSans-Regular.ttf")), 12);
                // PDF coordinates start at the bottom-left. Each line goes 16 points lower, so the
                // third line sits at y 668.
                text.newLineAtOffset(50, 700);
                for (String line : lines) {
                    text.showText(line);
                    text.newLineAtOffset(0, -16);
                }
                text.endText();
            }
            // Saved only after the content stream is closed, so the page content is complete.
            document.save(out);
        }
        return out.toByteArray();
    }
}
