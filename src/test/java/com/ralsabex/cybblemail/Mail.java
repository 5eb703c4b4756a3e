package com.ralsabex.cybblemail;

import com.ralsabex.AppHarness;
import com.ralsabex.Main;
import com.ralsabex.core.ui.PanelsCybbleButton;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.function.Predicate;
import java.util.prefs.Preferences;
import java.util.stream.Stream;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Labeled;
import javafx.scene.control.TableRow;
import javafx.scene.input.MouseButton;
import javafx.stage.Window;

import org.json.JSONObject;

import static com.ralsabex.AppHarness.click;
import static com.ralsabex.AppHarness.fx;
import static com.ralsabex.AppHarness.type;
import static com.ralsabex.AppHarness.waitFor;


/** Test steps of the mailbox tests: sign in, open the panels window from the radial widget, act on rows; mail from other users goes through the stand-in's HTTP API. */
final class Mail {

    /**
     * One client for all calls.
     */
    private static final HttpClient HTTP = HttpClient.newHttpClient();

    private Mail() {
    }

    /** Signs in (picking the account labelled {@code profile} when the user has several) and double-clicks the radial widget; {@code settings} are set true first. */
    static void openPanels(String login, String password, String profile, String... settings) throws Exception {
        AppHarness.start("CYBBLE_APPLICATION", true);
        for (String key : settings) {
            // Set before sign-in, under the ".RESOPOST_" key prefix.
            Preferences.userNodeForPackage(Main.class).putBoolean(".RESOPOST_" + key, true);
        }
        type("authLogin", login);
        type("authPassword", password);
        click("authSubmit");
        if (profile != null) {
            clickOn(() -> AppHarness.waitForText(profile, 30));
        }
        waitFor("subPaneCybble", 60);
        Thread.sleep(1500);
        // Found again after the pause, in case the node was replaced meanwhile.
        clickOn(() -> waitFor("subPaneCybble", 30));
        // A second click where the pointer already is: with the click above it makes the
        // double-click.
        AppHarness.robot.clickOn(MouseButton.PRIMARY);
        waitFor("cybblePanelscontent", 60);
    }

    /** Clicks the entry of the panels menu whose text is exactly this. */
    static void menu(String text) throws Exception {
        // Only inside the menu container, so the same text in a row is not clicked.
        clickOn(() -> find(n -> n instanceof Labeled && text.equals(((Labeled) n).getText()) && under(n, "cybblePanelscontentButtons"), text));
    }

    /** Waits until the panels menu entry shows its live counter (counters come by socket.io). */
    static void counted(String entry) throws Exception {
        // A menu button holding the entry's label and a visible label made only of digits.
        find(n -> n instanceof PanelsCybbleButton && n.lookupAll("*").stream().anyMatch(c -> c instanceof Labeled && entry.equals(((Labeled) c).getText()))
                && n.lookupAll("*").stream().anyMatch(c -> c instanceof Labeled && c.isVisible() && String.valueOf(((Labeled) c).getText()).matches("\\d+")), "counter of " + entry);
    }

    /** Waits until the lists are reloaded on the live counters (the entry shows its counter), so that a row checked stays checked. */
    static void settled(String entry) throws Exception {
        counted(entry);
        // A fixed pause for the reload triggered by the counters to finish.
        Thread.sleep(2000);
    }

    /** Clicks the shown button whose text starts with this. */
    static void press(String text) throws Exception {
        // String.valueOf turns a null text into "null" instead of throwing.
        clickOn(() -> find(n -> n instanceof Button && String.valueOf(((Button) n).getText()).startsWith(text), text));
    }

    private static boolean under(Node n, String id) {
        // Starts at the node itself, so the container also matches.
        for (Node p = n; p != null; p = p.getParent()) {
            if (id.equals(p.getId())) {
                return true;
            }
        }
        return false;
    }

    /** A shown table row holding a text containing {@code text}. */
    private static Predicate<Node> rowOf(String text) {
        // Rows with no item are skipped, so an empty row left in place never matches.
        return n -> n instanceof TableRow && ((TableRow<?>) n).getItem() != null
                && n.lookupAll("*").stream().anyMatch(c -> c instanceof Labeled && String.valueOf(((Labeled) c).getText()).contains(text));
    }

    static Node row(String text) throws Exception {
        return find(rowOf(text), "row " + text);
    }

    /** Waits for, in the row of {@code text}, the button or label whose text starts with {@code label} (the row's check box when null). */
    static Node inRow(String text, String label) throws Exception {
        Predicate<Node> target = n -> n.isVisible() && (label == null ? n instanceof CheckBox
                : n instanceof Labeled && String.valueOf(((Labeled) n).getText()).startsWith(label));
        Predicate<Node> row = rowOf(text);
        // found in one look at the screen: the row may be recycled between two
        return find(target.and(n -> Stream.iterate(n, p -> p != null, Node::getParent).anyMatch(row)), (label == null ? "check box" : label) + " in row " + text);
    }

    static void clickInRow(String text, String label) throws Exception {
        clickOn(() -> inRow(text, label));
    }

    /** Clicks the node found, finding it again when the list was redrawn under the pointer meanwhile. */
    static void clickOn(Callable<Node> node) throws Exception {
        // Up to 11 tries, 300 ms apart. Only RuntimeException is retried; the AssertionError of a
        // find timing out passes straight through.
        for (int i = 0; ; i++) {
            try {
                AppHarness.robot.clickOn(node.call());
                return;
            } catch (RuntimeException redrawn) {
                if (i == 10) {
                    throw redrawn;
                }
                Thread.sleep(300);
            }
        }
    }

    /** Waits until no shown row holds this text. */
    static void gone(String text, int seconds) throws Exception {
        // Multiplied as long, so a large number of seconds cannot overflow int.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            if (first(rowOf(text)).isEmpty()) {
                return;
            }
            Thread.sleep(200);
        }
        throw new AssertionError("\"" + text + "\" still shown after " + seconds + " s");
    }

    static Node find(Predicate<Node> test, String what) throws Exception {
        // A fixed 30 s limit, polled every 200 ms; the failure names what was looked for.
        long end = System.currentTimeMillis() + 30_000;
        while (System.currentTimeMillis() < end) {
            Optional<Node> found = first(test);
            if (found.isPresent()) {
                return found.get();
            }
            Thread.sleep(200);
        }
        throw new AssertionError("nothing shown for " + what);
    }

    private static Optional<Node> first(Predicate<Node> test) throws Exception {
        // Runs on the FX thread. Only showing windows with a scene are searched, and only visible
        // nodes still in a scene.
        return fx(() -> Window.getWindows().stream().filter(Window::isShowing).filter(w -> w.getScene() != null)
                .flatMap(w -> w.getScene().getRoot().lookupAll("*").stream())
                .filter(n -> n.isVisible() && n.getScene() != null && test.test(n)).findFirst());
    }

    // ------------------------------------------------------------------ the stand-in server, as another user's agent

    /** The agent token of that user ({@code extra} e.g. "&clientId=1&status=2" for a user with several profiles). */
    static String agent(String sessionType, String login, String password, String extra) throws Exception {
        String token = call("POST", "/api/" + sessionType + "/auth", null, "login=" + login + "&password=" + password + extra).getJSONObject("data").getString("authToken");
        // Swaps the session token for an agent token; only the agent token is returned.
        return call("POST", "/api/" + sessionType + "/agent", token, "type=3&friendlyName=test").getJSONObject("data").getString("token");
    }

    static JSONObject call(String method, String path, String token, String form) throws Exception {
        HttpRequest.Builder b = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + AppHarness.server.httpPort() + path))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .method(method, form == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(form));
        if (token != null) {
            b.header("Auth-Token", token);
        }
        String body = HTTP.send(b.build(), HttpResponse.BodyHandlers.ofString()).body();
        // A body not starting with "{" gives an empty object, so a later getJSONObject on it
        // throws.
        return body.startsWith("{") ? new JSONObject(body) : new JSONObject();
    }

    /** Sends, as that agent, a one-page PDF holding these lines (the server finds the recipient in them); returns the sent document's id. */
    static int send(String token, String name, String... lines) throws Exception {
        // A nanoTime-based boundary, so it is unlikely to occur in the PDF bytes.
        String boundary = "b" + System.nanoTime();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + name + ".pdf\"\r\nContent-Type: application/pdf\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        body.write(AppHarness.pdf(lines));
        body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        HttpRequest request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + AppHarness.server.httpPort() + "/document/send"))
                .header("Content-Type", "multipart/form-data; boundary=" + boundary).header("Auth-Token", token)
                .POST(HttpRequest.BodyPublishers.ofByteArray(body.toByteArray())).build();
        // The sent document's id is read from data.id of the answer.
        return new JSONObject(HTTP.send(request, HttpResponse.BodyHandlers.ofString()).body()).getJSONObject("data").getInt("id");
    }
}
