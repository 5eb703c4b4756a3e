/*
 * Drives one signed-in session of the started program through five ordered tests that share its
 * state. Each test begins on the screen the previous one left, so a test cannot run alone or in
 * another order. Steps press nodes by id or text through the harness robot. The helpers still,
 * until and find make each step wait for the UI to settle instead of sleeping for a fixed time.
 * Results are checked against the agent stored by AgentPeer, against files on disk and, through
 * archives, against the folder data the local test server returns over its HTTP API.
 */
package com.ralsabex.ged;

import com.ralsabex.AppHarness;
import com.ralsabex.core.ImageCache;
import com.ralsabex.core.ui.Indicator;
import com.ralsabex.core.ui.ToggleOnOff;
import com.ralsabex.models.Agent;
import com.ralsabex.peer.AgentPeer;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.control.Labeled;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.TransferMode;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import static com.ralsabex.AppHarness.fx;
import static com.ralsabex.AppHarness.robot;
import static com.ralsabex.AppHarness.type;
import static com.ralsabex.AppHarness.waitFor;
import static com.ralsabex.AppHarness.waitForText;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

/** One user's flow through the profile, the agent configuration, the home screen, the drop widget and the account choice. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class AgentFlowTest {

    @BeforeAll
    static void start() throws Exception {
        // Started once for the whole class, so all five tests act on the same windows and the same
        // stored agent.
        AppHarness.start("GED_APPLICATION", true);
    }

    @Test
    @Order(1)
    void showsBothProfilesAndLogsInWithTheChosenOne() throws Exception {
        loginBob();
        // Both profiles must be listed before one is chosen. The click on the second profile is
        // what picks the session profile.
        waitForText("Acme Conseil", 10);
        robot.clickOn(still(waitForText("Cabinet Durand", 10)));
        waitFor("saveButton", 30);
        // The configuration view shows the chosen profile's client name followed by the user's
        // last and first names.
        waitForText("Cabinet Durand Leroy Bob", 10);
    }

    @Test
    @Order(2)
    void refusesAFolderThatIsAFileThenRegistersTheAgent() throws Exception {
        // The error folder path is read from the form, so the test works with whatever folder the
        // program proposed. The folder is swapped for a plain file so that saving is refused, then
        // turned back into a directory before the real registration.
        TextField inputError = waitFor("inputError", 10);
        String error = fx(inputError::getText);
        Path errorDir = Paths.get(error);
        Files.delete(errorDir);
        Files.createFile(errorDir);
        click("saveButton");
        waitForText("Vous n'avez pas sélectionner de dossier", 30);
        robot.clickOn(still(waitForText("Fermer", 5)));
        Files.delete(errorDir);
        Files.createDirectory(errorDir);
        // After the view is closed, the login and the profile choice are repeated to reach the
        // configuration again.
        click("viewClose");
        loginBob();
        robot.clickOn(still(waitForText("Cabinet Durand", 30)));
        click("advancedWorkflows");
        Node follow = waitFor("toggleWorflow", 10);
        // The follow toggle is pressed only once it is enabled.
        until(() -> !follow.isDisabled());
        robot.clickOn(still(follow));
        Node workflows = waitFor("workFlowContainer", 30);
        // Switches on the first ToggleOnOff under the workflow list. until keeps retrying while
        // findFirst gives an empty Optional, that is, until the list has been filled.
        robot.clickOn(still(until(() -> workflows.lookupAll("*").stream().filter(n -> n instanceof ToggleOnOff).findFirst())));
        click("saveButton");
        waitFor("configure", 30);
        // Only the first agent from AgentPeer is checked, so the test expects exactly one
        // registered agent.
        Agent agent = AgentPeer.getInstance().getList().iterator().next();
        assertNotNull(agent.getToken());
        assertEquals(errorDir.toString(), agent.getErrorDir());
    }

    @Test
    @Order(3)
    void configureLeadsToTheAgentAndLanguageSwitchRebuildsHome() throws Exception {
        click("configure");
        waitForText("Cabinet Durand Leroy Bob", 30);
        click("viewClose");
        robot.moveTo(still(waitFor("selectedI18n", 30)));
        // The flag is loaded on the FX thread and compared by identity (==). It matches only when
        // ImageCache returns the same Image object that the language selector displays, and only a
        // visible flag is taken.
        Image en = fx(() -> new ImageCache("graphics/en.png").getImage());
        robot.clickOn(still(until(() -> find(n -> n instanceof ImageView && n.isVisible() && ((ImageView) n).getImage() == en))));
        waitForText("Quick drop", 30);
        waitForText("Configure...", 5);
    }

    @Test
    @Order(4)
    void countsWorkflowsFavoritesAFolderAndUploadsWhatIsDroppedOnIt() throws Exception {
        // Minimizing turns the window into the round widget. Its Indicator is expected to read 1,
        // the workflow switched on in the second test.
        click("minimize");
        waitFor("roundWidget", 30);
        until(() -> find(n -> n instanceof Indicator && "1".equals(((Labeled) n).getText()) && n.isVisible()));
        click("widged");
        waitFor("widgedMain", 30);
        // Choosing the folder in the widget, then favoris, makes that folder a favourite. The
        // favourite is shown later during the drag.
        robot.clickOn(still(waitForText("Archives", 30)));
        click("favoris");
        click("viewClose");
        Node round = waitFor("roundWidget", 30);
        Path dropped = Files.writeString(Files.createTempDirectory("drop").resolve("facture-drop.txt"), "dropped on the widget");
        // Builds a separate stage on the FX thread holding a label with a minimum size, which
        // gives the robot something to press. On drag detection the label puts the file on the
        // dragboard for a COPY transfer.
        Label source = fx(() -> {
            Label label = new Label("drag me");
            label.setMinSize(120, 60);
            label.setOnDragDetected(e -> {
                ClipboardContent content = new ClipboardContent();
                content.putFiles(List.of(dropped.toFile()));
                label.startDragAndDrop(TransferMode.COPY).setContent(content);
                e.consume();
            });
            Stage stage = new Stage();
            stage.setScene(new Scene(label));
            stage.setX(20);
            stage.setY(20);
            stage.show();
            return label;
        });
        // The robot presses on the label and, with the button held, hovers over the round widget.
        // The widget answers by showing the favourite folders.
        robot.drag(source, MouseButton.PRIMARY).moveTo(round);
        waitForText("Archives", 10);
        // With the button still held, the pointer goes onto the visible favourite bubble.
        robot.moveTo(still(until(() -> find(n -> n.getStyleClass().contains("deposeWidgetFavorite") && n.isVisible()))));
        Thread.sleep(500); // the drop target answers the drag over asynchronously, as it does for a user
        // The small extra move sends one more drag-over to the bubble before the button is
        // released.
        robot.moveBy(2, 2).sleep(500).release(MouseButton.PRIMARY);
        // Hiding the source stage means later find calls and clicks see only the program's
        // windows.
        fx(() -> { source.getScene().getWindow().hide(); return null; });
        Agent agent = AgentPeer.getInstance().getList().iterator().next();
        // Waits up to 90 seconds for the file to appear in the agent's copy folder. After that the
        // server must count one document in the folder.
        until(() -> Files.exists(Paths.get(agent.getCopyDir(), "facture-drop.txt")), 90);
        assertEquals(1, archives().getInt("nbDocs"));
    }

    @Test
    @Order(5)
    void listsTheAccountsAndNewLeadsToLogin() throws Exception {
        // Adds a second account: open the account section, press newButton and log in with that
        // account.
        click("deposeWidget");
        click("configure");
        click("advancedAccount");
        click("newButton");
        type("authLogin", "alice@acme.example");
        type("authPassword", "alice");
        click("authSubmit");
        click("saveButton");
        click("configure");
        // With two accounts the list shows both. Choosing the second must switch the view to that
        // account's profile.
        waitForText("Leroy Bob", 30);
        robot.clickOn(still(waitForText("Martin Alice", 10)));
        waitForText("Acme Conseil Martin Alice", 30);
        click("viewClose");
        click("configure");
        // A second press on newButton must lead back to the login form.
        click("newButton");
        waitFor("authLogin", 30);
    }

    /** Clicks the node with this id once its window has stopped moving and resizing (views change the stage's size). */
    private static void click(String id) throws Exception {
        robot.clickOn(still(waitFor(id, 30)));
    }

    /**
     * Returns the node once two reads of its screen bounds, 300 ms apart, are equal. The first
     * read is compared with null and so never matches, and a null reading never matches either.
     * Example: bounds at x=100, then x=140, then x=140 pass on the third read.
     */
    private static Node still(Node node) throws Exception {
        // A one-slot array lets the lambda keep the previous reading from one call to the next.
        Object[] last = {null};
        until(() -> {
            Object now = fx(() -> node.localToScreen(node.getBoundsInLocal()));
            boolean same = now != null && now.equals(last[0]);
            last[0] = now;
            return same;
        });
        return node;
    }

    /**
     * Opens the login from configure and signs in with the account that has two profiles.
     */
    private static void loginBob() throws Exception {
        click("configure");
        type("authLogin", "bob@acme.example");
        type("authPassword", "bob");
        click("authSubmit");
    }

    /**
     * Scans the scene graph of every showing window on the FX thread. Returns the first matching
     * node, or null, which until treats as not ready yet.
     */
    private static Node find(Predicate<Node> test) throws Exception {
        return fx(() -> Window.getWindows().stream().filter(w -> w.isShowing() && w.getScene() != null)
                .flatMap(w -> w.getScene().getRoot().lookupAll("*").stream()).filter(test).findFirst().orElse(null));
    }

    /** Waits for a value that is neither null, false nor an empty Optional. */
    @SuppressWarnings("unchecked")
    private static <T> T until(Callable<?> value, int... seconds) throws Exception {
        // The optional argument is the limit in seconds and defaults to 30. For example,
        // until(check, 90) polls every 300 ms for up to 90,000 ms.
        long end = System.currentTimeMillis() + (seconds.length > 0 ? seconds[0] : 30) * 1000L;
        while (System.currentTimeMillis() < end) {
            Object v = value.call();
            if (v instanceof Optional) {
                v = ((Optional<?>) v).orElse(null);
            }
            // Any other value, such as a Node or Boolean.TRUE, ends the wait and is returned cast
            // to the caller's type.
            if (v != null && !Boolean.FALSE.equals(v)) {
                return (T) v;
            }
            Thread.sleep(300);
        }
        throw new AssertionError("condition not met in time");
    }

    /** The stand-in server's view of Bob's "Archives" folder (Cabinet Durand). */
    private static JSONObject archives() throws Exception {
        // Signs in over the API with the same account plus the profile's clientId and status, then
        // takes data.authToken from the answer. Sends that token as Auth-Token to list the
        // children of folder 0, and returns the entry named Archives or fails with the whole list.
        HttpClient http = HttpClient.newHttpClient();
        String api = "http://127.0.0.1:" + AppHarness.server.httpPort() + "/api/USR/";
        String token = new JSONObject(http.send(HttpRequest.newBuilder(URI.create(api + "auth"))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString("login=bob@acme.example&password=bob&clientId=4&status=3")).build(),
                HttpResponse.BodyHandlers.ofString()).body()).getJSONObject("data").getString("authToken");
        JSONArray folders = new JSONObject(http.send(HttpRequest.newBuilder(URI.create(api + "folder/0/listChildrenByRight"))
                .header("Auth-Token", token).build(), HttpResponse.BodyHandlers.ofString()).body()).getJSONArray("data");
        for (int i = 0; i < folders.length(); i++) {
            if (folders.getJSONObject(i).getString("name").equals("Archives")) {
                return folders.getJSONObject(i);
            }
        }
        throw new AssertionError("no Archives folder: " + folders);
    }
}
