package com.ralsabex.cybbleshare;

import com.ralsabex.AppHarness;
import com.ralsabex.core.Notify;
import com.ralsabex.core.webservice.abstracts.Route;
import com.ralsabex.interfaces.INotification;
import com.ralsabex.interfaces.IWebService;
import com.ralsabex.interfaces.IObserver;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import javafx.scene.Node;

import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.KeyCode;
import javafx.scene.input.MouseButton;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.StackPane;
import javafx.stage.Stage;
import javafx.stage.Window;

import static com.ralsabex.AppHarness.fx;
import static com.ralsabex.AppHarness.robot;
import static com.ralsabex.AppHarness.type;
import static com.ralsabex.AppHarness.waitFor;

/** Steps shared by the sharing tests: sign in to the Cybble flavour, open the panels window, find nodes, watch requests. */
final class Share {

    /** Urls (with parameters) of the requests the program sends (NETWORK_CHECK), and "uploaded" + the answer of each upload. */
    static final List<String> requests = new CopyOnWriteArrayList<>();

    private Share() {
    }

    /** @param profile the text of the profile to pick, for a user with several, or null */
    static void openPanels(String login, String password, String profile) throws Exception {
        start();
        signIn(login, password, profile);
    }

    static void start() throws Exception {
        AppHarness.start("CYBBLE_APPLICATION", true);
        // Entries are never removed here; a test that wants only fresh requests clears the list
        // itself.
        watchRequests();
    }

    static void signIn(String login, String password, String profile) throws Exception {
        type("authLogin", login);
        type("authPassword", password);
        AppHarness.click("authSubmit");
        if (profile != null) {
            robot.clickOn(AppHarness.waitForText(profile, 30));
        }
        // The radial menu marks the end of sign-in. 1.5 s later it is found again and clicked
        // twice before the panels content shows.
        find(Node.class, n -> n instanceof jfxtras.labs.scene.control.radialmenu.RadialMenu, 60);
        Thread.sleep(1500);
        robot.moveTo((Node) find(Node.class, n -> n instanceof jfxtras.labs.scene.control.radialmenu.RadialMenu, 10)).clickOn(MouseButton.PRIMARY).clickOn(MouseButton.PRIMARY);
        waitFor("cybblePanelscontent", 60);
    }

    /** Opens "Mes partenaires" the way the program offers it: Alt+Ctrl+press in the window, then the button of that dialog. */
    static void openPartners() throws Exception {
        // Control and Alt stay held through the press and release of the primary button.
        robot.moveTo((Node) waitFor("cybblePanelscontentButtons", 30)).press(KeyCode.CONTROL, KeyCode.ALT).press(MouseButton.PRIMARY)
                .release(MouseButton.PRIMARY).release(KeyCode.ALT, KeyCode.CONTROL);
        Button button = find(Button.class, b -> "Mes partenaires".equals(b.getText()), 20);
        fx(() -> {
            button.getScene().getWindow().setX(100);
            button.getScene().getWindow().setY(100);
            return null;
        });
        robot.clickOn(button);
        fx(() -> {
            ((Stage) button.getScene().getWindow()).close();
            return null;
        });
        waitFor("partnersMain", 30);
    }

    /** Waits for a node of this type, shown (it and its parents visible) in a showing window, that matches. */
    @SuppressWarnings("unchecked")
    static <T extends Node> T find(Class<T> type, Predicate<T> test, int seconds) throws Exception {
        // The deadline is seconds × 1000 ms; with 0 the loop never runs and the error is thrown at
        // once.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            // Nodes are looked up on the FX thread, over every showing window that has a scene;
            // the first match in window order wins.
            Optional<Node> found = fx(() -> Window.getWindows().stream().filter(w -> w.isShowing() && w.getScene() != null)
                    .flatMap(w -> w.getScene().getRoot().lookupAll("*").stream())
                    .filter(n -> type.isInstance(n) && shown(n) && test.test((T) n)).findFirst());
            if (found.isPresent()) {
                // The cast holds because type.isInstance was checked in the filter.
                return (T) found.get();
            }
            Thread.sleep(200);
        }
        throw new AssertionError("no " + type.getSimpleName() + " as expected within " + seconds + " s");
    }

    /** a shown label whose text starts with this */
    static Label label(String text, int seconds) throws Exception {
        return find(Label.class, l -> l.getText() != null && l.getText().startsWith(text), seconds);
    }

    private static boolean shown(Node n) {
        // Only the visible flags up the parent chain count; opacity and being scrolled out of view
        // are not checked.
        for (Node p = n; p != null; p = p.getParent()) {
            if (!p.isVisible()) {
                return false;
            }
        }
        return true;
    }

    /** Waits until a request (or upload answer) containing this is seen. */
    static String awaitRequest(int seconds, String... parts) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            // The first entry holding every part wins, earlier entries included; with no parts,
            // any entry matches.
            Optional<String> found = requests.stream().filter(r -> Arrays.stream(parts).allMatch(r::contains)).findFirst();
            if (found.isPresent()) {
                return found.get();
            }
            Thread.sleep(200);
        }
        throw new AssertionError("no request " + Arrays.toString(parts) + " within " + seconds + " s; seen " + requests);
    }

    private static void watchRequests() {
        new IObserver() {
            // Declared above the initializer block, so the set already exists when register() runs
            // during construction.
            private final HashSet<Notify> interests = new HashSet<>();

            {
                register();
            }

            @Override
            public void handleNotification(INotification note) {
                // An upload answer is kept as "uploaded " plus its body. Any other web service
                // notified is kept as its url, a space and its parameters, so tests can match
                // either.
                if (note.getName() == Notify.UPLOAD_FILES_SUCCESS) {
                    requests.add("uploaded " + note.getBody());
                } else if (note.getBody() instanceof IWebService) {
                    Route route = ((IWebService) note.getBody()).getRoute();
                    requests.add(route.getUrl() + " " + route.getParameters());
                }
            }

            @Override
            public void setListNotificationInterests() {
                interests.add(Notify.NETWORK_CHECK);
                interests.add(Notify.UPLOAD_FILES_SUCCESS);
            }

            @Override
            public HashSet<Notify> getListNotificationInterests() {
                return interests;
            }
        };
    }

    /** Clicks the node once no other window (a notification popup) lies over it, as a user waits for the popup to go. */
    static void click(Node node) throws Exception {
        // At most 300 checks, 200 ms apart (60 s); the click happens even if a window still covers
        // the node.
        for (int i = 0; i < 300; i++) {
            boolean covered = fx(() -> {
                javafx.geometry.Bounds b = node.localToScreen(node.getBoundsInLocal());
                // A window covers the node when the node's centre lies strictly inside that
                // window's bounds; the node's own window never counts.
                return Window.getWindows().stream().anyMatch(w -> w.isShowing() && w != node.getScene().getWindow()
                        && w.getX() < b.getCenterX() && b.getCenterX() < w.getX() + w.getWidth()
                        && w.getY() < b.getCenterY() && b.getCenterY() < w.getY() + w.getHeight());
            });
            if (!covered) {
                break;
            }
            Thread.sleep(200);
        }
        robot.clickOn(node);
    }

    /** Writes a one-page PDF letter holding this line in the test's home folder. */
    static File pdf(String name, String line) throws Exception {
        // An existing file of that name is overwritten.
        File file = new File(AppHarness.home.toFile(), name);
        Files.write(file.toPath(), AppHarness.pdf(line));
        return file;
    }

    /** Drags the source node onto the target slowly, as a hand does (the platform's drag and drop needs the moves). */
    static void drag(Node source, Node target) throws Exception {
        javafx.geometry.Point2D from = robot.point(source).query(), to = robot.point(target).query();
        robot.moveTo(from).press(MouseButton.PRIMARY);
        // 30 steps of 40 ms each, about 1.2 s in all; step i lands i/30 of the way, so step 15 is
        // halfway.
        for (int i = 1; i <= 30; i++) {
            robot.moveTo(new javafx.geometry.Point2D(from.getX() + (to.getX() - from.getX()) * i / 30, from.getY() + (to.getY() - from.getY()) * i / 30));
            Thread.sleep(40);
        }
        // A last 2 px move past the target's centre, then 0.5 s over it before the release.
        robot.moveBy(2, 2);
        Thread.sleep(500);
        robot.release(MouseButton.PRIMARY);
    }

    /** Drags a file from a small window standing in for the desktop's file manager onto the target node. */
    static void dragFile(File file, Node target) throws Exception {
        Label source = fx(() -> {
            Label label = new Label(file.getName());
            label.setOnDragDetected(e -> {
                ClipboardContent content = new ClipboardContent();
                content.putFiles(List.of(file));
                // The drag carries the file as a COPY, the way a file manager offers it.
                label.startDragAndDrop(TransferMode.COPY).setContent(content);
                e.consume();
            });
            Stage stage = new Stage();
            stage.setScene(new Scene(new StackPane(label), 160, 60));
            stage.setX(1100);
            stage.setY(20);
            stage.show();
            return label;
        });
        // Gives the new window 0.5 s to show before the drag reads the label's position.
        Thread.sleep(500);
        drag(source, target);
        fx(() -> {
            // The source window is hidden once the drop is done.
            source.getScene().getWindow().hide();
            return null;
        });
    }
}
