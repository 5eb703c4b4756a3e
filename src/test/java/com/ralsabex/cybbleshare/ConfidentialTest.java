/*
 * Drives the sharing window: opens "Courrier nominatif", picks the partner, then a named person of
 * it, and checks the recipient line. It then drags a generated PDF onto the drop zone and waits
 * for the confidential request and its upload answer.
 */
package com.ralsabex.cybbleshare;

import javafx.scene.Node;
import javafx.scene.control.RadioButton;

import org.junit.jupiter.api.Test;

import static com.ralsabex.AppHarness.robot;
import static com.ralsabex.cybbleshare.Share.awaitRequest;
import static com.ralsabex.cybbleshare.Share.find;
import static com.ralsabex.cybbleshare.Share.label;

/** A user picks a registered partner, then a named person of it, and drops a letter for that person only. */
class ConfidentialTest {

    @Test
    void sendsToNamedPerson() throws Exception {
        Share.openPanels("alice@acme.example", "alice", null);
        robot.clickOn(label("Courrier nominatif", 30));
        Node partnerLabel = label("Bâti Ouest", 30);
        // The partner's radio button is matched as the one sharing a parent with the label showing
        // the partner's name.
        robot.clickOn(find(RadioButton.class, r -> r.getParent() == partnerLabel.getParent(), 5));
        robot.clickOn(find(RadioButton.class, r -> r.getText().startsWith("Bernard Carol"), 20));
        label("À : Bernard Carol, Bâti Ouest", 10);
        Share.dragFile(Share.pdf("lettre.pdf", "Lettre confidentielle pour Carol"), find(Node.class, n -> "dropZone".equals(n.getId()), 5));
        awaitRequest(60, "/document/3/21/confidential");
        awaitRequest(20, "uploaded");
    }
}
