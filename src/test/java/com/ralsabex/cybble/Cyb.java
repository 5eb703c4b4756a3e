package com.ralsabex.cybble;

import com.ralsabex.AppHarness;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.TransferMode;
import javafx.stage.Stage;
import javafx.stage.Window;

import jfxtras.labs.scene.control.radialmenu.RadialMenuItem;

import org.json.JSONObject;

import static com.ralsabex.AppHarness.click;
import static com.ralsabex.AppHarness.fx;
import static com.ralsabex.AppHarness.robot;
import static com.ralsabex.AppHarness.type;

/** Steps and look-ups shared by the Cybble tests: sign-in, the radial widget's nodes (they have no ids), a drag of files from
 *  another window, and the stand-in server's API seen as another user would. */
final class Cyb {

    /**
     * One client shared by every call; an HttpClient can be reused across requests and threads.
     */
    private static final HttpClient HTTP = HttpClient.newHttpClient();

    private Cyb() {
    }

    static void signIn(String login, String password) throws Exception {
        type("authLogin", login);
        type("authPassword", password);
        click("authSubmit");
    }

    /** Waits for a shown, visible node of this type that passes the test. */
    static <T extends Node> T find(Class<T> type, Predicate<T> test, int seconds) throws Exception {
        // Polls every 200 ms across all showing windows until the deadline, then fails with the
        // type and wait.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            // lookupAll("*") walks every node of each scene on the FX thread; the first match in
            // window order wins.
            Optional<T> found = fx(() -> Window.getWindows().stream().filter(Window::isShowing).filter(w -> w.getScene() != null)
                    .flatMap(w -> w.getScene().getRoot().lookupAll("*").stream())
                    .filter(n -> type.isInstance(n) && n.isVisible() && test.test(type.cast(n))).map(type::cast).findFirst());
            if (found.isPresent()) {
                return found.get();
            }
            Thread.sleep(200);
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown within " + seconds + " s");
    }

    /** The radial widget's main button (the centre of the radial menu of the selected account), once the widget is settled. */
    static Label mainButton() throws Exception {
        Label button = null;
        // Looks again every 1.5 s until two looks in a row return the same Label, so a rebuilt
        // widget is never clicked through a stale node.
        for (Label last = null; button == null || button != last; Thread.sleep(1500)) {
            last = button;
            // The main button is a Label in a Group that sits directly inside a BaseRadialMenu.
            button = find(Label.class, l -> l.getParent() instanceof Group && l.getParent().getParent() instanceof com.ralsabex.core.ui.BaseRadialMenu, 60);
        }
        return button;
    }

    /** A radial menu item by its text (panel name or account); clicked on its graphic, drawn in the middle of its arc. */
    static void clickItem(String text) throws Exception {
        // Items with opacity 0 are skipped: they are in the tree but cannot be seen.
        RadialMenuItem item = find(RadialMenuItem.class, i -> text.equals(i.getText()) && i.getOpacity() > 0, 30);
        robot.clickOn(item.getGraphic());
    }

    /** Drags these files from another window onto the target, as from a file manager. */
    static void dragFiles(Node target, File... files) throws Exception {
        Label source = fx(() -> {
            Label l = new Label("fichiers");
            // Large enough for the robot to press and start a drag inside it.
            l.setMinSize(120, 60);
            l.setOnDragDetected(e -> {
                // COPY, as a file manager offers for dropped files.
                Dragboard board = l.startDragAndDrop(TransferMode.COPY);
                ClipboardContent content = new ClipboardContent();
                content.putFiles(List.of(files));
                board.setContent(content);
                // Consumed so no other handler starts a drag of its own.
                e.consume();
            });
            Stage stage = new Stage();
            stage.setScene(new Scene(new Group(l)));
            // A fixed spot near the screen's top left corner.
            stage.setX(10);
            stage.setY(10);
            stage.show();
            return l;
        });
        // Gives the new window time to show before the robot uses it.
        Thread.sleep(500);
        // The first 30 px move starts the drag gesture; the last 2 px move gives the target a
        // drag-over before the drop.
        robot.drag(source).moveBy(30, 30).moveTo(target).moveBy(2, 2).drop();
        fx(() -> {
            // The source window is closed so later look-ups no longer find its nodes.
            source.getScene().getWindow().hide();
            return null;
        });
    }

    static File pdf(String name, String... lines) throws Exception {
        // Each file gets its own temp folder, so equal names never clash.
        File file = new File(Files.createTempDirectory("cyb").toFile(), name + ".pdf");
        Files.write(file.toPath(), AppHarness.pdf(lines));
        return file;
    }

    /** Waits until the document of this name is in the list the server gives at this path, and returns it. */
    static JSONObject document(String token, String path, String name, int seconds) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            // The list is fetched again on each round, every 500 ms, and matched on the exact
            // name.
            for (Object d : get(token, path).getJSONArray("data")) {
                if (name.equals(((JSONObject) d).optString("name"))) {
                    return (JSONObject) d;
                }
            }
            Thread.sleep(500);
        }
        throw new AssertionError("no document \"" + name + "\" in " + path + " within " + seconds + " s");
    }

    // ---------------------------------------------------------------- the stand-in server, as another client would see it
    static String base() {
        // The port is read from the server on each call.
        return "http://127.0.0.1:" + AppHarness.server.httpPort();
    }

    /** Signs a user in on the API (profile: "" for a single profile, else "&clientId=..&status=..") and returns the session token. */
    static String session(String login, String password, String status, String profile) throws Exception {
        // Only the login is URL-encoded; the password and profile are sent as given, so they must
        // already be form-safe.
        return call(HttpRequest.newBuilder(URI.create(base() + "/api/" + status + "/auth")).header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString("login=" + URLEncoder.encode(login, StandardCharsets.UTF_8) + "&password=" + password + profile)))
                .getJSONObject("data").getString("authToken");
    }

    static JSONObject get(String token, String path) throws Exception {
        return call(HttpRequest.newBuilder(URI.create(base() + path)).header("Auth-Token", token).GET());
    }

    /** Sends a file as the user of this session would from its own agent; the server finds the recipient in the text. */
    static void send(String token, String status, File file) throws Exception {
        // A new agent of type 3 is registered for each send; its token, not the session token,
        // authorizes the upload.
        String agent = call(HttpRequest.newBuilder(URI.create(base() + "/api/" + status + "/agent")).header("Auth-Token", token)
                .header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString("type=3")))
                .getJSONObject("data").getString("token");
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // Hand-built multipart body with boundary b: one file part, then the closing --b--.
        body.writeBytes(("--b\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        body.writeBytes(Files.readAllBytes(file.toPath()));
        body.writeBytes("\r\n--b--\r\n".getBytes(StandardCharsets.UTF_8));
        call(HttpRequest.newBuilder(URI.create(base() + "/document/send")).header("Auth-Token", agent).header("Content-Type", "multipart/form-data; boundary=b")
                .POST(HttpRequest.BodyPublishers.ofByteArray(body.toByteArray())));
    }

    private static JSONObject call(HttpRequest.Builder request) throws Exception {
        // Every response body is parsed as a JSON object, so a reply that is not one throws.
        return new JSONObject(HTTP.send(request.build(), HttpResponse.BodyHandlers.ofString()).body());
    }
}
