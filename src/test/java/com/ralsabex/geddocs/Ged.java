package com.ralsabex.geddocs;

import com.ralsabex.AppHarness;
import com.ralsabex.models.Agent;
import com.ralsabex.peer.AgentPeer;

import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Optional;

import javafx.scene.Node;
import javafx.scene.control.Control;
import javafx.scene.control.Labeled;
import javafx.scene.control.TableRow;
import javafx.scene.control.TreeItem;
import javafx.stage.Window;

import com.ralsabex.controllers.components.treeView.FolderTreeView;
import com.ralsabex.core.Settings;
import com.ralsabex.models.FileUploadBundle;
import com.ralsabex.models.tree.common.Document;
import com.ralsabex.models.tree.common.Folder;

import org.json.JSONObject;

import static com.ralsabex.AppHarness.click;
import static com.ralsabex.AppHarness.type;
import static com.ralsabex.AppHarness.waitFor;

/** Test helper of this package: gets Alice's agent registered through the UI, opens the document window. */
final class Ged {

    private Ged() {
    }

    /**
     * Starts the program (with these folders made in its config folder, as an installer would), logs in from "Configurer…"
     * and saves the agent configuration (AGENT): back on the home screen.
     */
    static Agent registerAgent(String... configSubDirs) throws Exception {
        AppHarness.start("GED_APPLICATION", true);
        for (String dir : configSubDirs) {
            // Made under the test home's .GED folder before the agent is configured, so the
            // program finds them from the start.
            new File(AppHarness.home.toFile(), ".GED/" + dir).mkdirs();
        }
        return AppHarness.configureAliceAgent();
    }

    static Agent agent() {
        // The first agent of the store; iterator().next() throws when none is registered.
        return AgentPeer.getInstance().getList().iterator().next();
    }

    /** Home → widget → document window (WidgedController), sized as a user would enlarge it. */
    static void openDocumentWindow() throws Exception {
        // Set before the clicks that open the window, so it opens at 1000 × 900.
        Settings.getInstance().setDouble("CUSTOM_SIZE_widthWidgedController", 1000d);
        Settings.getInstance().setDouble("CUSTOM_SIZE_heightWidgedController", 900d);
        click("minimize");
        click("widged");
        waitFor("gedTree", 30);
    }

    /** Opens the document session from the login zone of the documents pane. */
    static void openSession() throws Exception {
        waitFor("loginZonePane", 30);
        type("authPassword", "alice");
        click("authSubmit");
        waitFor("documentsPane", 30);
    }

    static Node clickText(String text) throws Exception {
        Node node = AppHarness.waitForText(text, 30);
        AppHarness.robot.clickOn(node);
        return node;
    }

    /** Opens a tree folder by its disclosure arrow (cells are recycled while the tree fills: checked after the click). */
    static void expand(String name) throws Exception {
        // Up to 5 tries, 500 ms apart. Success is judged by the folder's expanded state, not by
        // the click.
        for (int attempt = 0; attempt < 5; attempt++) {
            try {
                AppHarness.robot.clickOn(cell(name).lookup(".tree-disclosure-node"));
            } catch (RuntimeException recycled) {
                // the cell left the tree between its lookup and the click: tried again
            }
            Thread.sleep(500);
            Folder folder = folder(name);
            if (AppHarness.fx(folder::isExpanded)) {
                return;
            }
        }
        throw new AssertionError("could not open " + name);
    }

    /** The tree cell now showing this folder, once the tree has stopped changing (cells are recycled while it fills). */
    static Node cell(String name) throws Exception {
        FolderTreeView tree = tree();
        String before = "";
        // A snapshot is the text and screen position of every tree cell. It stops after 3 equal
        // snapshots in a row (about 0.9 s stable) or after 60 samples.
        for (int i = 0, same = 0; i < 60 && same < 3; i++) {
            String now = AppHarness.fx(() -> tree.lookupAll(".tree-cell").stream().map(c -> ((javafx.scene.control.TreeCell<?>) c).getText() + "@"
                    + c.localToScreen(0, 0)).reduce("", String::concat));
            // Any change resets the count, so only consecutive equal snapshots count as settled.
            same = now.equals(before) ? same + 1 : 0;
            before = now;
            Thread.sleep(300);
        }
        // Only a visible cell with a visible parent whose item is a Folder of this exact name; the
        // first such cell wins.
        return AppHarness.fx(() -> tree.lookupAll(".tree-cell").stream().filter(c -> c.isVisible() && c.getParent().isVisible()).filter(c -> {
            Object item = ((javafx.scene.control.TreeCell<?>) c).getItem();
            return item instanceof Folder && name.equals(((Folder) item).getName());
        }).findFirst().orElseThrow(() -> new AssertionError("no cell for " + name)));
    }

    /** Selects a tree folder by a click on it (checked: the tree may still be filling). */
    static void select(String name) throws Exception {
        FolderTreeView tree = tree();
        for (int attempt = 0; attempt < 5; attempt++) {
            AppHarness.robot.clickOn(cell(name));
            Thread.sleep(300);
            // A click can land on a cell that was recycled meanwhile, so the selection itself is
            // checked.
            if (AppHarness.fx(() -> tree.getSelectedItem() != null && name.equals(tree.getSelectedItem().getName()))) {
                return;
            }
        }
        throw new AssertionError("could not select " + name);
    }

    /** Clicks the icon with this tooltip (retried when its row is redrawn under the pointer). */
    static void clickTooltip(String tip) throws Exception {
        // 5 tries in all (attempts 0 to 4), 500 ms apart; the exception of the last try is
        // rethrown.
        for (int attempt = 0; ; attempt++) {
            try {
                AppHarness.robot.clickOn(byTooltip(tip));
                return;
            } catch (RuntimeException redrawn) {
                if (attempt == 4) {
                    throw redrawn;
                }
                Thread.sleep(500);
            }
        }
    }

    /** The shown control whose tooltip reads this (icons without text). */
    static Node byTooltip(String tip) throws Exception {
        // Polled every 200 ms for up to 30 s. Only visible controls whose tooltip text equals tip
        // exactly are matched, in every showing window.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            Optional<Node> found = AppHarness.fx(() -> Window.getWindows().stream().filter(Window::isShowing).filter(w -> w.getScene() != null)
                    .flatMap(w -> w.getScene().getRoot().lookupAll("*").stream())
                    .filter(n -> n instanceof Control && n.isVisible() && ((Control) n).getTooltip() != null && tip.equals(((Control) n).getTooltip().getText()))
                    .findFirst());
            if (found.isPresent()) {
                return found.get();
            }
            Thread.sleep(200);
        }
        throw new AssertionError("no control with tooltip " + tip);
    }

    /** The first shown node matching this CSS selector, in any window (popups included). */
    static Node shown(String selector) throws Exception {
        // No waiting: throws NoSuchElementException when no visible node matches yet.
        return AppHarness.fx(() -> Window.getWindows().stream().filter(Window::isShowing).filter(w -> w.getScene() != null)
                .flatMap(w -> w.getScene().getRoot().lookupAll(selector).stream()).filter(Node::isVisible).findFirst().orElseThrow());
    }

    static FolderTreeView tree() throws Exception {
        return waitFor("gedTree", 30, ".tree-view");
    }

    /** A folder of the shown tree, by name (expanded branches only). */
    static Folder folder(String name) throws Exception {
        FolderTreeView tree = tree();
        return AppHarness.fx(() -> find(tree.getRoot(), name));
    }

    private static Folder find(TreeItem<Folder> item, String name) {
        if (name.equals(item.getValue().getName())) {
            return item.getValue();
        }
        // Children of collapsed items are not searched, so a folder under a closed branch gives
        // null. The item itself is checked before its children.
        for (TreeItem<Folder> child : item.isExpanded() ? item.getChildren() : java.util.List.<TreeItem<Folder>>of()) {
            Folder found = find(child, name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Sends a new file to a GED folder through the program's upload path (FileUploadBundle → Uploader). */
    static void upload(String name, String text, int folderId) throws Exception {
        File file = new File(Files.createTempDirectory("up").toFile(), name);
        Files.writeString(file.toPath(), text);
        HashMap<String, Object> params = new HashMap<>();
        params.put("folderId", folderId);
        FileUploadBundle.createFileUploadBundle(file, agent()).uploadDirect(params);
    }

    /** GET on the stand-in GED API as the agent (e.g. "document/listInFolder?folderId=3"). */
    static JSONObject get(String route) throws Exception {
        // Adds the token with "&" when the route already has a query, else "?". "folder/7" gives
        // "folder/7?Auth-Token=…"; "document/listInFolder?folderId=3" gives
        // "…?folderId=3&Auth-Token=…".
        String url = "http://127.0.0.1:" + AppHarness.server.httpPort() + "/api/AGT/" + route + (route.contains("?") ? "&" : "?") + "Auth-Token=" + agent().getToken();
        // The body must be a JSON object; any other body throws, which a Check counts as "not
        // yet".
        return new JSONObject(HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(url)).build(), HttpResponse.BodyHandlers.ofString()).body());
    }

    /**
     * Drags these files from a window of another "application" (a source stage holding them) and drops them on the target,
     * looked up at each try: a drag the robot loses under Xvfb (no file reaches the agent's folders) is tried again.
     */
    static void dropFiles(java.util.concurrent.Callable<Node> target, File... files) throws Exception {
        Agent agent = agent();
        // At most 3 tries, each with a new source window. The lost-drop error of the third try is
        // rethrown.
        for (int attempt = 1; ; attempt++) {
            Node source = fileSource(files);
            // The target is looked up again on each try, because its node may have been replaced
            // since the last one.
            AppHarness.robot.drag(source).dropTo(target.call());
            // The source window of this try is hidden before checking; the next try builds a new
            // one.
            AppHarness.fx(() -> {
                source.getScene().getWindow().hide();
                return null;
            });
            try {
                until("the drop reached the agent's folders", 10, () -> java.util.Arrays.stream(files).allMatch(f -> java.util.stream.Stream
                        .of(agent.getMainDir(), agent.getCopyDir(), agent.getErrorDir()).anyMatch(d -> new File(d, f.getName()).exists())));
                return;
            } catch (AssertionError lost) {
                if (attempt == 3) {
                    throw lost;
                }
            }
        }
    }

    /** A small window of another "application" from which these files can be dragged. */
    static Node fileSource(File... files) throws Exception {
        return AppHarness.fx(() -> {
            javafx.scene.control.Label label = new javafx.scene.control.Label("fichiers");
            // Gives the robot a large enough area to press on and drag from.
            label.setMinSize(120, 60);
            label.setOnDragDetected(e -> {
                javafx.scene.input.ClipboardContent content = new javafx.scene.input.ClipboardContent();
                content.putFiles(java.util.List.of(files));
                // Only COPY is offered, so the drop takes the files as a copy.
                label.startDragAndDrop(javafx.scene.input.TransferMode.COPY).setContent(content);
                e.consume();
            });
            javafx.stage.Stage stage = new javafx.stage.Stage();
            stage.setScene(new javafx.scene.Scene(new javafx.scene.layout.StackPane(label), 140, 80));
            stage.setX(1100);
            stage.setY(20);
            stage.show();
            return label;
        });
    }

    /** The rows of the documents table that show their document's name (a row whose cells failed stays blank). */
    static long namedRows() throws Exception {
        Node table = waitFor("documentsPane", 30, ".table-view");
        // Rows without an item do not count, nor rows where no labelled node contains the
        // document's name.
        return AppHarness.fx(() -> table.lookupAll(".table-row-cell").stream().map(row -> (TableRow<?>) row).filter(row -> row.getItem() != null)
                .filter(row -> row.lookupAll("*").stream().anyMatch(n -> n instanceof Labeled && ((Labeled) n).getText() != null
                        && ((Labeled) n).getText().contains(((Document) row.getItem()).getName()))).count());
    }

    /** A condition checked while waiting; an exception counts as "not yet". */
    interface Check {
        boolean ok() throws Exception;
    }

    static void until(String what, int seconds, Check condition) throws Exception {
        if (!within(seconds, condition)) {
            throw new AssertionError("not within " + seconds + " s: " + what);
        }
    }

    /** Whether the condition holds within these seconds. */
    static boolean within(int seconds, Check condition) throws Exception {
        // The sum is done in long. The condition is checked once before the deadline is looked at,
        // so 0 seconds still gives one check. A 10 s wait makes about 50 checks, 200 ms apart.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!holds(condition)) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(200);
        }
        return true;
    }

    private static boolean holds(Check condition) {
        try {
            return condition.ok();
        } catch (Exception notYet) {
            return false;
        }
    }
}
