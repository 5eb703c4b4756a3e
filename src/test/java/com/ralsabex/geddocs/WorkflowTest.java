/*
 * Turns on the following of one workflow through the agent's configuration screens and checks with
 * WorkflowPeer that the choice is stored for this agent. It then saves, minimizes to the widget,
 * waits for the text 2 and asserts that the agent reports isWorkflow().
 */
package com.ralsabex.geddocs;

import com.ralsabex.AppHarness;
import com.ralsabex.core.ui.ToggleOnOff;
import com.ralsabex.models.Agent;
import com.ralsabex.models.Workflow;
import com.ralsabex.peer.WorkflowPeer;

import org.junit.jupiter.api.Test;

import static com.ralsabex.AppHarness.click;
import static com.ralsabex.AppHarness.fx;
import static com.ralsabex.AppHarness.waitFor;
import static com.ralsabex.AppHarness.waitForText;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** In the agent configuration the followed workflows are chosen (stored in H2); the widget then shows their active-process counter. */
class WorkflowTest {

    @Test
    void followsAWorkflow() throws Exception {
        Agent agent = Ged.registerAgent();
        click("configure");
        Ged.clickText("Workflows");
        click("toggleWorflow");
        waitForText("Validation des factures", 30);
        javafx.scene.Node container = waitFor("containerWorkflows", 5);
        // The lookup runs on the FX thread through fx and takes the first ToggleOnOff among the
        // list's toggle buttons; orElseThrow fails the test when none is shown.
        AppHarness.robot.clickOn(fx(() -> container.lookupAll(".toggle-button").stream().filter(n -> n instanceof ToggleOnOff).findFirst().orElseThrow()));
        Ged.until("workflow stored", 10, () -> WorkflowPeer.getInstance().exist(agent, new Workflow(agent, 1, "Validation des factures")));
        click("saveButton");
        click("minimize");
        waitFor("deposeWidget", 30);
        waitForText("2", 30);
        assertTrue(agent.isWorkflow());
    }
}
