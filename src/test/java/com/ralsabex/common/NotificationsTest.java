package com.ralsabex.common;

import com.mashape.unirest.http.Unirest;
import com.ralsabex.AppHarness;
import com.ralsabex.models.Agent;
import com.ralsabex.peer.AgentPeer;
import com.ralsabex.peer.NotificationHistoryPeer;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import static com.ralsabex.AppHarness.click;
import static com.ralsabex.AppHarness.type;
import static com.ralsabex.AppHarness.waitFor;
import static com.ralsabex.AppHarness.waitForText;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Cybble flavour: a banner in the view's notificationArea for a login that is not an e-mail; an error reported through
 * AGENT_LOG for a wrong password; after sign-in, a mail sent to the company pops up and is stored in the H2 history.
 */
class NotificationsTest {

    @Test
    void bannerReportPopupAndHistory() throws Exception {
        AppHarness.start("CYBBLE_APPLICATION", true);
        // Not an e-mail address, so the banner asking for the sign-up e-mail is expected.
        type("authLogin", "emma");
        type("authPassword", "emma");
        click("authSubmit");
        waitForText("Requis : l'email renseigné lors de l'inscription", 30);

        // From here on the program runs as installed; the launcher file has to exist.
        Path launcher = Files.createFile(AppHarness.home.resolve("agent"));
        System.setProperty("jpackage.app-path", launcher.toString()); // as an installed program: errors are reported
        type("authLogin", "emma@acme.example");
        type("authPassword", "wrong");
        click("authSubmit");
        // Polls up to 15 s (75 × 200 ms) for any AGENT_LOG report, then checks that one names the
        // bad password.
        for (int i = 0; i < 75 && AppHarness.server.reports().stream().noneMatch(r -> r.contains("AGENT_LOG")); i++) {
            Thread.sleep(200);
        }
        assertTrue(AppHarness.server.reports().stream().anyMatch(r -> r.contains("AGENT_LOG") && r.contains("Bad Login or password")));

        // The same e-mail with the right password signs in.
        type("authPassword", "emma");
        click("authSubmit");
        waitFor("subPaneCybble", 60);
        String base = "http://127.0.0.1:" + AppHarness.server.httpPort();
        // Carol signs in on the API as a user of another company and gets an agent token to send
        // the mail with.
        String user = Unirest.post(base + "/api/ADM/auth").field("login", "carol@bati.example").field("password", "carol")
                .asJson().getBody().getObject().getJSONObject("data").getString("authToken");
        String agent = Unirest.post(base + "/api/ADM/agent").header("Auth-Token", user)
                .asJson().getBody().getObject().getJSONObject("data").getString("token");
        boolean shown = false;
        for (int i = 1; !shown && i <= 12; i++) { // until the program's socket.io session is up (at worst on its once-a-minute check)
            // A new file name each round, so each popup title is distinct and an earlier send
            // cannot satisfy a later wait.
            Path mail = Files.writeString(AppHarness.home.resolve("Devis " + i + ".txt"), "Devis");
            Unirest.post(base + "/document/send/direct/toCompany/2").header("Auth-Token", agent).field("file", mail.toFile()).asString();
            try {
                // 6 s per try; 12 tries cover about 72 s in all.
                shown = waitForText("De Bâti Ouest : Devis " + i, 6) != null;
            } catch (AssertionError notYet) {
                // sent before the session was up
            }
        }
        assertTrue(shown, "popup shown");
        Agent emma = AgentPeer.getInstance().getCybbleAgentActive();
        // The mail must also be kept in the notification history of the active Cybble agent.
        assertTrue(NotificationHistoryPeer.getInstance().getList(emma, 10).stream().anyMatch(n -> n.getTitle().equals("Nouveau courrier")));
    }
}
