package com.ralsabex.cybbleshare;

import javafx.scene.Node;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import static com.ralsabex.AppHarness.robot;
import static com.ralsabex.cybbleshare.Share.awaitRequest;
import static com.ralsabex.cybbleshare.Share.find;
import static com.ralsabex.cybbleshare.Share.label;

/** An administrator drags a received letter onto a colleague of his company, then onto one of his agencies. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class RedistributeTest {

    /**
     * The first shown preview cell is the letter that gets dragged.
     */
    private static Node letter() throws Exception {
        return find(Node.class, n -> n.getStyleClass().contains("previewCell"), 30);
    }

    @Test
    @Order(1)
    void redistributesToColleague() throws Exception {
        Share.openPanels("bob@acme.example", "bob", "Acme Conseil");
        robot.clickOn(Share.find(javafx.scene.control.Label.class, l -> "Courrier reçu".equals(l.getText()), 30));
        // the first drag only fetches the letter ("Téléchargement en cours"), as it tells the user: drag again once it is here
        Share.drag(letter(), label("Martin Alice", 30));
        // Further drags follow 2 s apart, up to the fourth in all; the first one that sends
        // "shareOut" ends the loop.
        for (int drag = 2; ; drag++) {
            Thread.sleep(2000);
            Share.drag(letter(), label("Martin Alice", 30));
            try {
                awaitRequest(10, "moduleCybbleDocument/shareOut/");
                break;
            } catch (AssertionError stillFetching) {
                if (drag == 4) {
                    throw stillFetching;
                }
            }
        }
        // Matched by prefix, so the rest of the notice text does not matter.
        label("Document redistribu", 20);
    }

    @Test
    @Order(2)
    void sendsToAgency() throws Exception {
        robot.clickOn(find(javafx.scene.text.Text.class, t -> "Mes agences".equals(t.getText()), 10));
        Thread.sleep(2000); // the panes of the accordion swap places (a 0.5 s fade) and the letters list reloads
        Share.drag(letter(), label("Acme Lyon", 20));
        awaitRequest(60, "/document/send/direct/toCompany/2");
        awaitRequest(20, "uploaded");
    }
}
