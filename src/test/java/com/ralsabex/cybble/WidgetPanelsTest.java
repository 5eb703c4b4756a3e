package com.ralsabex.cybble;

import com.ralsabex.AppHarness;
import com.ralsabex.core.ui.ToggleOnOffBootstrap;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javafx.scene.Node;
import javafx.scene.control.Label;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import static com.ralsabex.AppHarness.click;
import static com.ralsabex.AppHarness.fx;
import static com.ralsabex.AppHarness.robot;
import static com.ralsabex.AppHarness.waitFor;
import static com.ralsabex.AppHarness.waitForText;
import static com.ralsabex.cybble.Cyb.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Carol (Bâti Ouest, one administrator profile): sign-in, the widget opens the panels, menu and live counters, agent configuration. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class WidgetPanelsTest {

    /**
     * Menu button whose counter graphic these tests read.
     */
    private static final String UNREAD = "Courrier reçu non lu";

    @BeforeAll
    static void start() throws Exception {
        AppHarness.start("CYBBLE_APPLICATION", true);
    }

    /** The counter shown on the menu button of this text ("" when none). */
    private static String counter(String button) throws Exception {
        Label label = find(Label.class, l -> button.equals(l.getText()), 30);
        // Read on the FX thread. The counter is a Label set as the graphic of the button's label;
        // no graphic, or another kind, counts as "".
        return fx(() -> label.getGraphic() instanceof Label ? ((Label) label.getGraphic()).getText() : "");
    }

    private static void waitCounter(String button, String value) throws Exception {
        // Polls every 300 ms for up to 30 s. The message reads the counter again, so it can differ
        // from the value just checked.
        for (long end = System.currentTimeMillis() + 30000; !value.equals(counter(button)); Thread.sleep(300)) {
            assertTrue(System.currentTimeMillis() < end, button + " never showed " + value + " (shows \"" + counter(button) + "\")");
        }
    }

    /** An invalid email is refused before any call, a wrong password gets the server's message, right credentials the widget. */
    @Test
    @Order(1)
    void signIn() throws Exception {
        // An address without a domain suffix must fail the local check: the message and the error
        // style on the login field are both expected.
        Cyb.signIn("carol@bati", "carol");
        waitForText("Requis : l'email renseigné lors de l'inscription", 10);
        Node login = waitFor("authLogin", 1);
        assertTrue(fx(() -> login.getStyleClass().contains("errorField")));
        Cyb.signIn("carol@bati.example", "faux");
        waitForText("Identifiant ou mot de passe incorrect", 20);
        Cyb.signIn("carol@bati.example", "carol");
        Cyb.mainButton();
    }

    /** A radial item opens the panels window; the menu switches panels; counters come live and follow a new mail. */
    @Test
    @Order(2)
    void panelsWithLiveCounters() throws Exception {
        robot.clickOn(Cyb.mainButton());
        Cyb.clickItem("PANEL_INBOX_NOTREAD");
        waitFor("cybblePanelscontent", 30);
        // Taken before the mail below is sent, so the counter must go from "" to "1".
        assertEquals("", counter(UNREAD));
        robot.clickOn(waitForText("Boîte d'envoi", 10));
        waitForText("Courrier envoyé non lu", 10);
        waitForText("Envoyé le", 30);
        // Sent as another company's ADM session over HTTP, the recipient found by the SIRET in the
        // PDF text.
        Cyb.send(Cyb.session("bob@acme.example", "bob", "ADM", "&clientId=1&status=2"), "ADM",
                Cyb.pdf("Avis de livraison", "Acme Conseil", "Destinataire : Bati Ouest SIRET 73282932000017"));
        robot.clickOn(waitForText("Boîte de réception", 10));
        // Back on the inbox before waiting, where the unread counter is shown.
        waitCounter(UNREAD, "1");
    }

    /**
     * NodeJSConnector takes the counters addressed to its own uid (login-company-status) and ignores those for another. Every
     * text the counter shows is kept: the program's own counters request (once a minute) soon puts back the real count.
     */
    @Test
    @Order(3)
    void countersOnlyForOwnUid() throws Exception {
        Label button = find(Label.class, l -> UNREAD.equals(l.getText()), 30);
        // The listener runs on the FX thread and the test thread reads the list, so it must be a
        // concurrent list. Every text is kept, so a value soon replaced by the regular refresh
        // still counts.
        List<String> shown = new CopyOnWriteArrayList<>();
        fx(() -> {
            ((Label) button.getGraphic()).textProperty().addListener((o, was, now) -> shown.add(now));
            return null;
        });
        Map<String, Object> counters = Map.of("document", Map.of("notRead", 58));
        // Same login and company as the signed-in uid but a different last field, so it must be
        // ignored.
        AppHarness.server.broadcast("counters", Map.of("to", "carol@bati.example-3-3", "counters", counters));
        // A fixed pause: an ignored message gives no event to wait on.
        Thread.sleep(2000);
        assertFalse(shown.contains("58"));
        // This uid matches the session, so 58 must show.
        AppHarness.server.broadcast("counters", Map.of("to", "carol@bati.example-3-2", "counters", counters));
        for (long end = System.currentTimeMillis() + 30000; !shown.contains("58"); Thread.sleep(300)) {
            assertTrue(System.currentTimeMillis() < end, UNREAD + " never showed 58 (showed " + shown + ")");
        }
    }

    /** Settings > Configuration agent; a toggle saved is kept for the next opening. */
    @Test
    @Order(4)
    void agentConfiguration() throws Exception {
        robot.clickOn(waitForText("Paramètres", 10));
        robot.clickOn(waitForText("Configuration agent", 10));
        // Opens the advanced section, where the verbose toggle is.
        click("advancedVerbose");
        ToggleOnOffBootstrap verbose = click("toggleVerbose");
        // After one click the toggle must read off.
        assertFalse(fx(verbose::isSelected));
        click("saveButton");
        waitForText("Votre configuration a été sauvegardée", 20);
        // Saving brings back the panels content before the form is reopened.
        waitFor("cybblePanelscontent", 30);
        robot.clickOn(waitForText("Configuration agent", 10));
        // A fresh form read from the saved configuration; it must still be off.
        ToggleOnOffBootstrap reopened = waitFor("toggleVerbose", 20);
        assertFalse(fx(reopened::isSelected));
    }
}
