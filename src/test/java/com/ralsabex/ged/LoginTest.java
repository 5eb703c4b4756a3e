package com.ralsabex.ged;

import com.ralsabex.AppHarness;

import javafx.scene.Node;

import org.junit.jupiter.api.Test;

import static com.ralsabex.AppHarness.click;
import static com.ralsabex.AppHarness.type;
import static com.ralsabex.AppHarness.waitFor;
import static com.ralsabex.AppHarness.waitForText;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** From the home screen, "Configurer…" with no agent leads to the login; an empty password is refused, a wrong one shows
 * the server's message, right credentials lead to the agent configuration. */
class LoginTest {

    @Test
    void logsInToAgentConfiguration() throws Exception {
        AppHarness.start("GED_APPLICATION", true);
        click("configure");
        type("authLogin", "alice@acme.example");
        // Submitting with no password marks the password field with errorField.
        click("authSubmit");
        Node password = waitFor("authPassword", 5);
        assertTrue(AppHarness.fx(() -> password.getStyleClass().contains("errorField")));
        type("authPassword", "wrong");
        click("authSubmit");
        // A wrong password shows the server's own description as the message.
        waitForText("Identifiant ou mot de passe incorrect", 30);
        type("authPassword", "alice");
        click("authSubmit");
        // saveButton appears only on the agent configuration view.
        waitFor("saveButton", 30);
    }
}
