package com.ralsabex.cybbleshare;

import com.ralsabex.AppHarness;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.input.KeyCode;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.StackPane;
import javafx.stage.Stage;
import javafx.stage.Window;

import static com.ralsabex.AppHarness.click;
import static com.ralsabex.AppHarness.fx;
import static com.ralsabex.AppHarness.robot;
import static com.ralsabex.AppHarness.type;
import static com.ralsabex.AppHarness.waitFor;

/** Steps shared by the sharing tests: sign in to the Cybble flavour and open the panels window from the radial widget. */
final class Share {

    private Share() {
    }

    /** @param profile the text of the profile to pick, for a user with several, or null */
    static void openPanels(String login, String password, String profile) throws Exception {
        AppHarness.start("CYBBLE_APPLICATION", true);
        type("authLogin", login);
        type("authPassword", password);
        click("authSubmit");
        if (profile != null) {
            robot.clickOn(AppHarness.waitForText(profile, 30));
        }
        StackPane widget = null;
        for (int i = 0; i < 300 && widget == null; i++) {
            Thread.sleep(200);
            StackPane pane = waitFor("subPaneCybble", 60);
            widget = fx(() -> pane.getScene() != null && pane.getScene().lookup("#authLogin") == null && !pane.getChildren().isEmpty()) ? pane : null;
        }
        Thread.sleep(1500);
        robot.moveTo((Node) widget).clickOn(MouseButton.PRIMARY).clickOn(MouseButton.PRIMARY);
        waitFor("cybblePanelscontent", 60);
    }

    /** Opens "Mes partenaires" the way the program offers it: Alt+Ctrl+press in the window, then the button of that dialog. */
    static void openPartners() throws Exception {
        robot.moveTo((Node) waitFor("cybblePanelscontentButtons", 30)).press(KeyCode.CONTROL, KeyCode.ALT).press(MouseButton.PRIMARY)
                .release(MouseButton.PRIMARY).release(KeyCode.ALT, KeyCode.CONTROL);
        Button partners = null;
        for (int i = 0; i < 100 && partners == null; i++) {
            Thread.sleep(200);
            partners = fx(() -> (Button) Window.getWindows().stream().filter(w -> w.isShowing() && w.getScene() != null)
                    .flatMap(w -> w.getScene().getRoot().lookupAll(".button").stream())
                    .filter(n -> n instanceof Button && "Mes partenaires".equals(((Button) n).getText())).findFirst().orElse(null));
        }
        Button button = partners;
        fx(() -> {
            Window dialog = button.getScene().getWindow();
            dialog.setX(100);
            dialog.setY(100);
            return null;
        });
        robot.clickOn(partners);
        fx(() -> {
            ((Stage) button.getScene().getWindow()).close();
            return null;
        });
        waitFor("partnersMain", 30);
    }
}
