/*
 * Drives the running application through its UI as Bob, who holds two profiles, and checks profile
 * choice, account switching and account disconnection. The tests run in the order set by @Order,
 * and each one starts from the screen and agents that the previous one left. The AgentPeer
 * singleton is the shared state that most assertions read. Test 1 picks Acme, test 2 switches to
 * Durand, test 3 returns to Acme and disconnects Durand, and test 5 signs Durand back in from the
 * profile chooser. Test 4 only checks SessionType and User parsing on plain JSON.
 */
package com.ralsabex.cybble;

import com.ralsabex.AppHarness;
import com.ralsabex.controllers.views.common.ProfileSelectionController;
import com.ralsabex.core.Facade;
import com.ralsabex.core.Notification;
import com.ralsabex.core.Notify;
import com.ralsabex.core.analytics.AnalyticsTracker;
import com.ralsabex.core.webservice.common.JsonParser;
import com.ralsabex.interfaces.INotification;
import com.ralsabex.interfaces.IObserver;
import com.ralsabex.models.Agent;
import com.ralsabex.models.Profile;
import com.ralsabex.models.SessionType;
import com.ralsabex.models.User;
import com.ralsabex.peer.AgentPeer;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javafx.scene.control.ChoiceBox;
import javafx.scene.control.ProgressIndicator;

import jfxtras.labs.scene.control.radialmenu.RadialMenuItem;

import org.json.JSONObject;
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
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Bob (administrator at Acme, user at Cabinet Durand): profile choice, account switch in the status bar, accounts on the widget. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class AccountsTest {

    /**
     * Each label is role, then client, then name, as shown on screen. Test 3 uses them as radial
     * menu texts, and test 2 uses DURAND as the analytics label it expects.
     */
    private static final String ACME = "Administrateur Acme Conseil Leroy Bob", DURAND = "Utilisateur Cabinet Durand Leroy Bob";

    @BeforeAll
    static void start() throws Exception {
        // One start serves every test in the class, since later tests rely on the screens and
        // agents that earlier ones left.
        AppHarness.start("CYBBLE_APPLICATION", true);
    }

    /** Both profiles are offered; the chosen one gets its agent and the widget. */
    @Test
    @Order(1)
    void chooseProfile() throws Exception {
        Cyb.signIn("bob@acme.example", "bob");
        // Waiting for the Durand entry first confirms that both profiles are listed before Acme is
        // clicked.
        waitForText("Cabinet Durand Leroy Bob", 30);
        robot.clickOn(waitForText("Acme Conseil Leroy Bob", 5));
        robot.doubleClickOn(Cyb.mainButton());
        waitFor("cybblePanelscontent", 30);
        // Acme's client id is 1; Durand's is 4, as test 5 checks.
        assertEquals(1, AgentPeer.getInstance().getCybbleAgentActive().getProfile().getClientId());
    }

    /** Choosing the other account in the status bar goes through the loader to that account's panels, once however often the
     *  profile list was updated. */
    @Test
    @Order(2)
    void switchAccount() throws Exception {
        // This relies on test 1 having left the panels open, since the status bar control only
        // shows there.
        waitForText("Changer de compte", 30);
        List<String> requests = new CopyOnWriteArrayList<>();
        // Collects the label of each CHANGE_PROFILE_REQUEST tracking event. Its only interest is
        // ANALYTICS_TRACKING, so every body it receives is cast to AnalyticsTracker.
        IObserver tracker = new IObserver() {
            private final HashSet<Notify> interests = new HashSet<>(Set.of(Notify.ANALYTICS_TRACKING));

            @Override
            public void handleNotification(INotification note) {
                if (((AnalyticsTracker) note.getBody()).getAction().equals(AnalyticsTracker.CHANGE_PROFILE_REQUEST)) {
                    requests.add(((AnalyticsTracker) note.getBody()).getLabel());
                }
            }

            @Override
            public void setListNotificationInterests() {
            }

            @Override
            public HashSet<Notify> getListNotificationInterests() {
                return interests;
            }
        };
        // The tracker is registered before the extra list update, so any request that the update
        // itself caused would also be counted.
        tracker.register();
        // A further AGENT_PROFILES_LIST_UPDATED is sent on the FX thread to refresh the profile
        // list once more, which the final assertion must survive with a single request.
        fx(() -> {
            Facade.getInstance().sendNotification(new Notification(Notify.AGENT_PROFILES_LIST_UPDATED));
            return null;
        });
        // The status bar selector is told apart from other choice boxes by holding Profile items.
        robot.clickOn(find(ChoiceBox.class, c -> c.getItems().stream().anyMatch(Profile.class::isInstance), 30));
        robot.clickOn(waitForText(DURAND, 10));
        // The loader counts as shown when a progress indicator sits in a scene that has no panels
        // content.
        find(ProgressIndicator.class, p -> p.getScene().lookup("#cybblePanelscontent") == null, 10);
        waitFor("cybblePanelscontent", 30);
        waitForText("Courrier nominatif", 30);
        waitForText(DURAND, 10);
        // Cabinet Durand has no Cybble folders: the mailbox retries them for 10 s, then says so
        waitForText("Une erreur est survenue pendant la connexion", 30);
        // The 2 s pause lets any late duplicate request reach the tracker before it is removed.
        Thread.sleep(2000);
        tracker.unregister();
        // Exactly one switch request, labelled with the Durand profile.
        assertEquals(List.of(DURAND), requests);
    }

    /** Back on the widget both accounts are shown; one is picked, the other disconnected. */
    @Test
    @Order(3)
    void pickAndDisconnectAccount() throws Exception {
        click("cybblePanelsMainLogo");
        Cyb.clickItem(ACME);
        // Polls every 200 ms until the active agent's client is Acme (1); the assertion fails the
        // test once the 20 s deadline passes.
        for (long end = System.currentTimeMillis() + 20000; AgentPeer.getInstance().getCybbleAgentActive().getProfile().getClientId() != 1; Thread.sleep(200)) {
            assertTrue(System.currentTimeMillis() < end, "Acme never became the active account");
        }
        // Right-clicking the item's graphic, not the item, opens the account's context menu.
        RadialMenuItem durand = find(RadialMenuItem.class, i -> DURAND.equals(i.getText()), 20);
        robot.rightClickOn(durand.getGraphic());
        robot.clickOn(waitForText("Se déconnecter du compte " + DURAND, 10));
        Cyb.mainButton();
        // After the disconnect only the Acme agent remains.
        assertEquals(1, AgentPeer.getInstance().count());
    }

    /** The profile status rule: 2 administrator, 6 viewer, anything else user; the active profile only when the server says logged. */
    @Test
    @Order(4)
    void profileStatusRule() throws Exception {
        // getSessionPath gives the code and toString gives the French role label.
        assertEquals("ADM Administrateur", new SessionType(2).getSessionPath() + " " + new SessionType(2));
        assertEquals("VWR Consultant", new SessionType(6).getSessionPath() + " " + new SessionType(6));
        assertEquals("USR Utilisateur", new SessionType(3).getSessionPath() + " " + new SessionType(3));
        // Status 5 is neither 2 nor 6, so it falls into the user rule.
        assertEquals("USR", new SessionType(5).getSessionPath());
        // The constructor from a path maps back to the numeric status.
        assertEquals(6, new SessionType("VWR").getType());
        JSONObject profile = new JSONObject("{userId:12,clientId:4,status:6,client:{name:'Cabinet Durand',site:{title:'GED'}}}");
        JSONObject data = new JSONObject().put("logged", false).put("authToken", "t").put("sessionData", new JSONObject()
                .put("login", "bob@acme.example").put("lastName", "Leroy").put("firstName", "Bob").put("profiles", new org.json.JSONArray().put(profile)));
        User user = new User();
        user.update(new JsonParser(new JSONObject().put("data", data)));
        // While logged is false, no active profile is set, even though the profile list is filled.
        assertNull(user.getProfileActive());
        assertEquals("VWR", user.getProfiles().first().getSessionType().getSessionPath());
        // The same data object is changed in place: logged becomes true and profileActive is
        // added, then it is parsed again.
        data.put("logged", true).getJSONObject("sessionData").put("profileActive", profile);
        user.update(new JsonParser(new JSONObject().put("data", data)));
        // The active profile keeps client 4 and the viewer path from status 6.
        assertEquals("4-VWR", user.getProfileActive().getClientId() + "-" + user.getProfileActive().getSessionType().getSessionPath());
    }

    /** The profile choice opened for a signed-in account lists that account's profiles; the one picked is signed in through the account. */
    @Test
    @Order(5)
    void chooseProfileOfAccount() throws Exception {
        // After test 3 the active agent is Acme's.
        Agent acme = AgentPeer.getInstance().getCybbleAgentActive();
        fx(() -> {
            // The chooser is bundled with the Acme agent and shown through CHANGE_VIEW on the FX
            // thread.
            ProfileSelectionController choice = new ProfileSelectionController();
            choice.setBundle(acme);
            Facade.getInstance().sendNotification(new Notification(Notify.CHANGE_VIEW, choice));
            return null;
        });
        robot.clickOn(waitForText("Cabinet Durand Leroy Bob", 30));
        // Polls every 200 ms for up to 20 s until picking Durand creates a second agent.
        for (long end = System.currentTimeMillis() + 20000; AgentPeer.getInstance().count() != 2; Thread.sleep(200)) {
            assertTrue(System.currentTimeMillis() < end, "no agent made for the profile picked");
        }
        Cyb.mainButton();
        // The new agent belongs to client 4, Cabinet Durand.
        assertTrue(AgentPeer.getInstance().getList().stream().anyMatch(a -> a.getClientId() == 4));
    }
}
