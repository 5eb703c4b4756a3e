/*
 * Opens the panels as carol and clicks "Paramètres". It waits for a web view whose page text names
 * her, then checks that the page address ends in the dashboard path with noLayout.
 */
package com.ralsabex.cybbleshare;

import javafx.scene.web.WebView;

import org.junit.jupiter.api.Test;

import static com.ralsabex.AppHarness.fx;
import static com.ralsabex.AppHarness.robot;
import static com.ralsabex.cybbleshare.Share.find;
import static com.ralsabex.cybbleshare.Share.label;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** "Paramètres" shows the account's dashboard of the web front-end in the window, signed in with the agent's token. */
class DashboardTest {

    @Test
    void showsDashboard() throws Exception {
        Share.openPanels("carol@bati.example", "carol", null);
        robot.clickOn(label("Paramètres", 30));
        // Location and document are tested first so the script only runs on a loaded page; her
        // name in the body shows the sign-in took effect.
        WebView web = find(WebView.class, w -> w.getEngine().getLocation() != null && w.getEngine().getDocument() != null
                && String.valueOf(w.getEngine().executeScript("document.body.innerText")).contains("Carol Bernard"), 30);
        assertTrue(fx(() -> web.getEngine().getLocation()).endsWith("/frontend/adminCompany/home?noLayout"));
    }
}
