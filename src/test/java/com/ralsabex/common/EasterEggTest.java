/*
 * Opens the developer dialog with a mouse-and-keyboard gesture and checks that its log toggle and
 * a host preset write through to Settings at once. It then types the local server's URL back into
 * WS_HOST so the program still reaches that server afterwards.
 */
package com.ralsabex.common;

import com.ralsabex.AppHarness;
import com.ralsabex.Main;
import com.ralsabex.core.AppLogger;
import com.ralsabex.core.Settings;

import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

import static com.ralsabex.AppHarness.fx;
import static com.ralsabex.AppHarness.robot;
import static com.ralsabex.AppHarness.waitFor;
import static com.ralsabex.AppHarness.waitForText;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Alt+Ctrl+click on a view opens the developer dialog; its log toggle and host presets change the settings. */
class EasterEggTest {

    @Test
    void developerDialogChangesSettings() throws Exception {
        AppHarness.start("GED_APPLICATION", true);
        waitFor("configure", 60);
        Stage stage = Main.getStage();
        // Aims 30 px inside the stage's right edge at half its height, so the click lands on the
        // view.
        robot.moveTo(new Point2D(stage.getX() + stage.getWidth() - 30, stage.getY() + stage.getHeight() / 2));
        // The modifiers are released in reverse order, so neither stays held during later robot
        // input.
        robot.press(KeyCode.ALT, KeyCode.CONTROL).clickOn().release(KeyCode.CONTROL, KeyCode.ALT);

        Node logs = waitForText("Logs :", 20);
        fx(() -> {
            logs.getScene().getWindow().setX(0); // the dialog opens beside the view, partly off screen: moved into view
            return null;
        });
        // One click switches debug logging on in both places: the stored setting and the live
        // AppLogger.DEBUG flag.
        robot.clickOn(logs);
        assertTrue(Settings.getInstance().getBoolean("LOG_DEBUG_ENABLE", false));
        assertTrue(AppLogger.DEBUG);

        // Choosing this preset writes its API URL into WS_HOST right away.
        robot.clickOn(waitForText("docdemo prod", 20));
        assertEquals("https://www.docdemo.example/api", Settings.getInstance().getString("WS_HOST", ""));
        String host = "http://127.0.0.1:" + AppHarness.server.httpPort() + "/api";
        // The label's parent holds the label and, at index 1, its text field; any change to that
        // layout breaks the cast below.
        Node label = waitForText("WS_HOST", 20);
        fx(() -> {
            ((TextField) label.getParent().getChildrenUnmodifiable().get(1)).setText(host); // back to the stand-in server
            return null;
        });
        // No submit is clicked, so the value must be stored as soon as the field's text changes.
        assertEquals(host, Settings.getInstance().getString("WS_HOST", ""));
    }
}
