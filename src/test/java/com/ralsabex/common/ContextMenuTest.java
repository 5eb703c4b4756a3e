/*
 * Drives the running GED program through the round widget's right-click menu and checks what each
 * action does to the agent, the stored settings and the JavaFX stage. The menu helper waits for
 * the widget, right-clicks it and picks an item by its text, so the widget must be shown before
 * each step. The closing part iconifies the stage and then works on the menu items directly
 * through ActionMenuItemsManager on the FX thread, instead of going through the widget.
 */
package com.ralsabex.common;

import com.ralsabex.AppHarness;
import com.ralsabex.Main;
import com.ralsabex.core.ActionMenuItemsManager;
import com.ralsabex.core.Settings;
import com.ralsabex.models.Agent;

import javafx.scene.Node;
import javafx.scene.control.MenuItem;

import org.junit.jupiter.api.Test;

import static com.ralsabex.AppHarness.click;
import static com.ralsabex.AppHarness.fx;
import static com.ralsabex.AppHarness.robot;
import static com.ralsabex.AppHarness.waitFor;
import static com.ralsabex.AppHarness.waitForText;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The views' context menu pauses and resumes an agent's monitoring, switches always-on-top off and opens the connection settings. */
class ContextMenuTest {

    /**
     * Looks the widget up again on each call, waiting up to 30 s, and then waits up to 20 s for
     * the item. Items are matched by their shown text, so renaming a menu entry breaks this test.
     */
    static void menu(String item) throws Exception {
        Node widget = waitFor("roundWidget", 30);
        robot.rightClickOn(widget);
        robot.clickOn(waitForText(item, 20));
    }

    @Test
    void contextMenuActions() throws Exception {
        AppHarness.start("GED_APPLICATION", true);
        Agent agent = AppHarness.configureAliceAgent();
        // The menu steps below look for roundWidget, which the test expects to find once minimize
        // has been clicked.
        click("minimize");

        menu("Arrêter la surveillance");
        // Read straight after the click, so the pause has to take effect on the agent by the time
        // the menu click returns.
        assertFalse(agent.isActive());
        menu("Reprendre la surveillance");
        assertTrue(agent.isActive());

        menu("Désactiver : toujours au dessus des autres applications");
        // The default of true makes this fail if the key is missing, so the click must actually
        // store false.
        assertFalse(Settings.getInstance().getBoolean("ALWAYS_ON_TOP", true));
        // Stage state is read on the FX thread through fx, which returns the lambda's value.
        assertFalse(fx(() -> Main.getStage().isAlwaysOnTop()));

        menu("Paramètres de connexion");
        waitFor("settingSubmit", 30);

        // hidden, then the menu rebuilt (always on top switched on again): "Masquer" stays disabled
        fx(() -> {
            Main.getStage().setIconified(true);
            return null;
        });
        // Polls up to 100 times at 100 ms, about 10 s, until the iconified stage has disabled
        // "Masquer". It does not fail on timeout; the final assertion does.
        for (int i = 0; i < 100 && !fx(() -> item("Masquer").isDisable()); i++) {
            Thread.sleep(100);
        }
        fx(() -> {
            // Firing this item rebuilds the menu. The assertion then checks that the rebuilt
            // "Masquer" item is still disabled while the stage is hidden.
            item("Activer : toujours au dessus des autres applications").fire();
            return null;
        });
        assertTrue(fx(() -> item("Masquer").isDisable()));
    }

    /**
     * Searches the current item list on every call, so it sees items created by a rebuild.
     * orElseThrow throws NoSuchElementException when no item has exactly this text. The callers
     * run it on the FX thread.
     */
    private static MenuItem item(String text) {
        return ActionMenuItemsManager.getInstance().getMenuItemsFx().stream().filter(i -> text.equals(i.getText())).findFirst().orElseThrow();
    }
}
