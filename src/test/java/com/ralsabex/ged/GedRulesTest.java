/*
 * Checks rules inside the started GED program, using its singletons: the API host resolver, the
 * web service answer envelope and the profile chosen at login. The resolver keeps scheme, host and
 * port, adds /api, and refuses malformed hosts. After a refusal it gives no URL at all until a
 * valid update. Both resolver tests end by pointing it back at the harness server, because the
 * singleton is shared with the other tests. Answer envelopes either give a JSON parser on success
 * or throw a WebServiceException carrying a message and a kind.
 */
package com.ralsabex.ged;

import com.mashape.unirest.http.JsonNode;
import com.ralsabex.AppHarness;
import com.ralsabex.core.Notify;
import com.ralsabex.core.exception.ApiHostException;
import com.ralsabex.core.exception.WebServiceException;
import com.ralsabex.core.webservice.WebServiceFactory;
import com.ralsabex.core.webservice.abstracts.Route;
import com.ralsabex.core.webservice.abstracts.WebService;
import com.ralsabex.core.webservice.common.Routing;
import com.ralsabex.core.webservice.common.JsonParser;
import com.ralsabex.core.webservice.common.WebServiceResponse;
import com.ralsabex.core.webservice.ged.HostApiResolver;
import com.ralsabex.interfaces.INotifiable;
import com.ralsabex.interfaces.INotification;
import com.ralsabex.interfaces.IWebService;
import com.ralsabex.models.Profile;
import com.ralsabex.models.User;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static com.ralsabex.core.exception.WebServiceException.Exception.*;
import static org.junit.jupiter.api.Assertions.*;

/** Rules the first GED jobs rest on: API host validation, the web service answer envelope, the profile chosen at login
 * (run inside the started program, whose singletons they use). */
class GedRulesTest {

    @BeforeAll
    static void start() throws Exception {
        // Waits up to 60 s for the node with id configure, so the tests only start once the
        // program is up.
        AppHarness.start("GED_APPLICATION", true);
        AppHarness.waitFor("configure", 60);
    }

    @Test
    void hostValidation() throws Exception {
        HostApiResolver resolver = HostApiResolver.getInstance();
        resolver.update("http://127.0.0.1:8585");
        // /api is added to the scheme, host and port.
        assertEquals("http://127.0.0.1:8585/api", resolver.getApiUrl());
        resolver.update("https://GED-Acme.fr/ignored/path");
        // The path is dropped and the host's letter case is kept.
        assertEquals("https://GED-Acme.fr/api", resolver.getApiUrl());
        // Refused cases: empty, no scheme, localhost, an octet above 255, a space, and an empty
        // label.
        for (String refused : new String[]{"", "ged.acme.fr", "http://localhost:8585", "http://999.1.1.1", "http://ged acme.fr", "http://ged..fr"}) {
            assertThrows(ApiHostException.class, () -> resolver.update(refused), refused);
            // After a refused update getApiUrl throws too, so the earlier valid URL is not kept.
            assertThrows(ApiHostException.class, resolver::getApiUrl, refused);
        }
        // Points the shared resolver back at the test server for later tests.
        resolver.update("http://127.0.0.1:" + AppHarness.server.httpPort());
    }

    /** A request made while the API host is not valid fails to its caller instead of staying unanswered. */
    @Test
    void requestWithoutValidHost() throws Exception {
        HostApiResolver resolver = HostApiResolver.getInstance();
        // Leaves the resolver with no valid host while the web service is created.
        assertThrows(ApiHostException.class, () -> resolver.update(""));
        List<Notify> answers = new CopyOnWriteArrayList<>();
        INotifiable caller = new INotifiable() {
            private final HashSet<Notify> interests = new HashSet<>(Set.of(Notify.WS_SUCCESS, Notify.WS_FAIL));

            public void handleNotification(INotification note) { answers.add(note.getName()); }
            public void setListNotificationInterests() { }
            public HashSet<Notify> getListNotificationInterests() { return interests; }
        };
        WebService hello = WebServiceFactory.getInstance().getWebService(caller, Routing.getRoute(Routing.HELLO));
        // The host is valid again before send, yet the test still expects a failure, because the
        // service was made while the host was invalid.
        resolver.update("http://127.0.0.1:" + AppHarness.server.httpPort());
        hello.send(WebService.GET, WebService.SYNC);
        // Waits up to 50 × 200 ms (10 s) for either notification.
        for (int i = 0; i < 50 && answers.isEmpty(); i++) {
            Thread.sleep(200);
        }
        // null stands for no answer at all, so a request left unanswered fails here.
        assertEquals(Notify.WS_FAIL, answers.isEmpty() ? null : answers.get(0));
    }

    @Test
    void answerEnvelope() throws Exception {
        // With success true, the parser reads from the whole body, hence the path data, k.
        assertEquals("v", new WebServiceResponse(WS, new JsonNode("{\"success\":true,\"data\":{\"k\":\"v\"}}")).getJsonParser().getString("data", "k"));
        fails("{\"success\":false,\"error\":{\"code\":401,\"description\":\"Identifiant ou mot de passe incorrect\"}}", "Identifiant ou mot de passe incorrect", UNDEFINED);
        // A top-level description takes precedence over error.description.
        fails("{\"success\":false,\"error\":{\"code\":400,\"description\":\"a\"},\"description\":\"b\"}", "b", UNDEFINED);
        fails("{\"success\":false,\"error\":{\"description\":\"Unknown Agent\"}}", null, UNKNOW_AGENT);
        fails("{\"success\":false,\"error\":{\"description\":\"Not logged in\"}}", null, NOT_LOGGED_IN);
        fails("{\"success\":false,\"error\":{\"code\":404,\"description\":\"Document not found\"}}", null, ERROR_404);
        // Without an error object, the message falls back to "Error undefined".
        fails("{\"success\":false}", "Error undefined", UNDEFINED);
        // A problem-detail body without success joins title and detail with a newline, and status
        // 403 gives FORBIDDEN.
        fails("{\"title\":\"Forbidden\",\"detail\":\"No right\",\"status\":403}", "Forbidden\nNo right", FORBIDDEN);
        // Without a title only the detail is kept; status 500 gives INTERNAL_SERVER_ERROR.
        fails("{\"detail\":\"Gone away\",\"status\":500}", "Gone away", INTERNAL_SERVER_ERROR);
    }

    @Test
    void profileChoice() {
        // Durand comes first with status 3 (USR) and Acme second with status 2 (ADM); both users
        // below share this list.
        String profiles = "\"login\":\"bob@acme.example\",\"lastName\":\"Leroy\",\"firstName\":\"Bob\",\"profiles\":["
                + "{\"userId\":12,\"clientId\":4,\"status\":3,\"client\":{\"name\":\"Cabinet Durand\"}},"
                + "{\"userId\":12,\"clientId\":1,\"status\":2,\"client\":{\"name\":\"Acme Conseil\"}}]";
        User toChoose = new User();
        toChoose.update(new JsonParser("{\"data\":{\"logged\":false,\"duration\":3600,\"sessionData\":{" + profiles + "}}}"));
        assertNull(toChoose.getProfileActive());
        List<String> listed = new ArrayList<>();
        toChoose.getProfiles().forEach(p -> listed.add(p.getSessionPath() + " " + p.getClientName()));
        // They are listed Acme first, although Durand comes first in the JSON, so the profile set
        // orders them itself.
        assertEquals(List.of("ADM Acme Conseil", "USR Cabinet Durand"), listed);

        User chosen = new User();
        chosen.update(new JsonParser("{\"data\":{\"logged\":true,\"authToken\":\"tok\",\"sessionData\":{" + profiles
                + ",\"profileActive\":{\"userId\":12,\"clientId\":4,\"status\":3,\"client\":{\"name\":\"Cabinet Durand\",\"site\":{\"title\":\"GED Durand\"}}}}}}"));
        Profile active = chosen.getProfileActive();
        // serialize gives userId-clientId-status, and the profile's name is the client name
        // followed by last and first name.
        assertEquals("12-4-3 USR Cabinet Durand Leroy Bob tok", active.serialize() + " " + active.getSessionPath() + " "
                + active.getClientName() + " " + active.getName() + " " + active.getToken());
    }

    private static void fails(String json, String message, WebServiceException.Exception kind) {
        // message null skips the message check; the kind is always compared.
        WebServiceException e = assertThrows(WebServiceException.class, () -> new WebServiceResponse(WS, new JsonNode(json)), json);
        if (message != null) {
            assertEquals(message, e.getMessage(), json);
        }
        assertEquals(kind, e.getException(), json);
    }

    /**
     * A minimal web service for building responses: no route, and status 200.
     */
    private static final IWebService WS = new IWebService() {
        public Route getRoute() { return null; }
        public StringBuilder getUrlWithParams() { return new StringBuilder("test"); }
        public int getHttpStatusCode() { return 200; }
    };
}
