package com.ralsabex.cybbleshare;

import com.ralsabex.AppHarness;
import javafx.scene.Node;
import javafx.scene.control.TextField;
import javafx.stage.Window;
import org.junit.jupiter.api.Test;

import static com.ralsabex.AppHarness.fx;
import static com.ralsabex.AppHarness.robot;

class ExploreTest {
    static TextField field(String prompt) throws Exception {
        return fx(() -> (TextField) Window.getWindows().stream().filter(Window::isShowing).flatMap(w -> w.getScene().getRoot().lookupAll(".text-field").stream())
                .filter(n -> prompt.equals(((TextField) n).getPromptText())).findFirst().orElse(null));
    }
    static void st(String what) throws Exception {
        Thread.sleep(500);
        Runtime.getRuntime().exec(new String[]{"sh", "-c", "import -window root '/tmp/cyb3/step-" + what + ".png'"}).waitFor();
    }
    static void windows() throws Exception {
        System.out.println("WINDOWS " + fx(() -> Window.getWindows().stream().map(w -> w.getClass().getSimpleName() + " " + (w instanceof javafx.stage.Stage ? ((javafx.stage.Stage) w).getTitle() : "") + " showing=" + w.isShowing()).toList()));
    }
    @Test
    void explore() throws Exception {
        Share.openPanels("alice@acme.example", "alice", null);
        com.ralsabex.core.AppLogger.DEBUG = true; System.out.println("HOME " + AppHarness.home);
        Share.openPartners();
        Thread.sleep(2000);
        Node pm = AppHarness.waitFor("partnersMainVbox", 1);
        fx(() -> { javafx.scene.input.ClipboardContent c = new javafx.scene.input.ClipboardContent();
            c.putString("SIRET;Email\n552 100 554 00021;lyon@acme.example;print\n12345678901234;x@y.example\n41234567000019,devis@imprimerie-martin.example"); return javafx.scene.input.Clipboard.getSystemClipboard().setContent(c); });
        robot.clickOn((Node) pm.lookup(".table-view")).press(javafx.scene.input.KeyCode.CONTROL, javafx.scene.input.KeyCode.V).release(javafx.scene.input.KeyCode.V, javafx.scene.input.KeyCode.CONTROL);
        for (int i = 0; i < 6; i++) st("paste " + i);
        windows();
        robot.clickOn(AppHarness.waitForText("Oui", 10));
        Thread.sleep(3000);
        st("after oui");
        windows();
    }
}
