/*
 * Checks mailbox model rules inside the program signed in as dave, a USR profile. The rules are
 * how the document factories build list requests and split pages, which folders count as year
 * folders, and how a post-sign workflow's status changes once dave signs. The setup opens the
 * panels to get dave's agent and takes a token that the tests use for direct server calls. The
 * factory test watches the factories' successful answers to record the URLs they requested. A
 * Pager observer receives the "documents up" notices and supplies the page size.
 */
package com.ralsabex.cybblemail;

import com.ralsabex.AppHarness;
import com.ralsabex.controllers.fragments.cybble.DocumentsControllerOutboxCybble;
import com.ralsabex.core.Notify;
import com.ralsabex.core.WorkFlowPostSignStatus;
import com.ralsabex.core.webservice.abstracts.Route;
import com.ralsabex.core.webservice.common.JsonParser;
import com.ralsabex.core.webservice.common.WebServiceResponse;
import com.ralsabex.interfaces.INotification;
import com.ralsabex.interfaces.IObserver;
import com.ralsabex.interfaces.IRowsPerPage;
import com.ralsabex.models.Agent;
import com.ralsabex.models.tree.abstracts.DocumentFactory;
import com.ralsabex.models.tree.common.Document;
import com.ralsabex.models.tree.common.Folder;
import com.ralsabex.models.tree.common.WorkFlowPostSignDocument;
import com.ralsabex.models.tree.cybble.DocumentFactories.DocumentFactoryOutboxADMCybble;
import com.ralsabex.models.tree.cybble.DocumentFactories.DocumentFactoryOutboxUserCybble;
import com.ralsabex.models.tree.cybble.Folders.FolderOutboxNotread;
import com.ralsabex.models.tree.cybble.WorkFlowPostSignToSignDocumentFactory;
import com.ralsabex.peer.AgentPeer;

import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Rules under the mailbox jobs, with the agent of a signed-in user (dave, USR): document factory paging, filter and route by session type; post-sign status. */
class CybbleRulesTest {

    /**
     * The first agent in the peer list after dave's sign-in; it is shared by every test.
     */
    private static Agent dave;
    /**
     * Token for direct server calls made through Mail, separate from the agent's own session.
     */
    private static String token;

    @BeforeAll
    static void signIn() throws Exception {
        Mail.openPanels("dave@bati.example", "dave", null);
        dave = AgentPeer.getInstance().getList().iterator().next();
        token = Mail.agent("USR", "dave@bati.example", "dave", "");
    }

    @Test
    void factoriesPageFilterAndRouteBySessionType() throws Exception {
        for (int i = 1; i <= 3; i++) {
            // Three documents with a page size of 2 give a page 1 of two documents and a page 2 of
            // one.
            Mail.send(token, "Page P" + i, "Bati Ouest - page " + i, "Destinataire : Acme Conseil SIRET 55210055400013");
        }
        Folder outbox = new Folder(null, Paths.get(String.valueOf(dave.getRootOutboxAll())), "", "Courrier envoyé", dave);
        List<String> urls = new CopyOnWriteArrayList<>();
        // The subclass records the URL of each answered document-list request before normal
        // handling; webServiceGetDocuments is the factory's own map of list routes.
        DocumentFactory user = new DocumentFactoryOutboxUserCybble(dave) {
            @Override
            public void handleNotification(INotification note) {
                record(note, webServiceGetDocuments, urls);
                super.handleNotification(note);
            }
        };
        // A controller built for dave chooses the user factory, which matches his USR session
        // type.
        assertTrue(AppHarness.fx(() -> new DocumentsControllerOutboxCybble(null, null, dave).getDocumentFactory()) instanceof DocumentFactoryOutboxUserCybble);
        Pager pager = new Pager();
        // Registering makes the Pager receive the folder notices that await() waits on, and gives
        // the factories its page size.
        pager.register();
        user.updateDocumentsListByPage(pager, outbox, 2, "SYNC");
        pager.await(outbox);
        String url = urls.get(0);
        assertTrue(url.contains("/module/cybble/sent/folder/" + dave.getRootOutboxAll() + "/document/list"), url);
        // With limit 2, page 2 starts at 2, which is (2 - 1) × 2. The filter excludes trashed
        // documents.
        assertTrue(url.contains("page=2") && url.contains("start=2") && url.contains("limit=2") && url.contains("\"property\":\"trashed\",\"value\":0"), url);
        // nbDocs holds the folder total, 3, not the size of the page.
        assertEquals(3, outbox.getNbDocs());
        List<Document> page2 = user.getSortedDocumentsList(outbox);
        assertEquals(1, page2.size());
        // The listing goes newest first (the admin check below gets P3, P2 on page 1), so the
        // oldest, P1, is alone on page 2.
        assertEquals("Page P1.pdf", page2.get(0).getName());

        // The unread folder with id -1 is served by its own notRead route, not the folder's
        // document list.
        Folder notRead = new FolderOutboxNotread(null, Paths.get("-1"), "Non lus", dave);
        user.updateDocumentsListByPage(pager, notRead, 1, "SYNC");
        pager.await(notRead);
        assertTrue(urls.get(1).contains("/module/cybble/documents/sent/notRead"), urls.get(1));
        assertEquals(3, notRead.getNbDocs());

        // The admin factory gets the same recording hook, so its URL lands at index 2.
        DocumentFactory admin = new DocumentFactoryOutboxADMCybble(dave) {
            @Override
            public void handleNotification(INotification note) {
                record(note, webServiceGetDocuments, urls);
                super.handleNotification(note);
            }
        };
        admin.updateDocumentsListByPage(pager, outbox, 1, "SYNC");
        pager.await(outbox);
        // For the same folder the admin factory uses the listInFolder route instead of the
        // sent-folder list.
        assertTrue(urls.get(2).contains("/module/cybble/document/" + dave.getRootOutboxAll() + "/listInFolder"), urls.get(2));
        assertEquals(List.of("Page P3.pdf", "Page P2.pdf"), admin.getSortedDocumentsList(outbox).stream().map(Document::getName).toList());
    }

    /** The mailboxes open on their latest year folder: a folder named after a year is one. */
    @Test
    void yearFolder() {
        assertTrue(new Folder(null, Paths.get("1"), "", "2024", dave).isAYearDirectory());
        assertFalse(new Folder(null, Paths.get("2"), "", "Acme Conseil", dave).isAYearDirectory());
    }

    /** Notes the url and parameters of a document list answered. */
    private static void record(INotification note, Map<Route, ?> lists, List<String> urls) {
        // Only successful answers are recorded; a failed request adds no URL.
        if (note.getName() == Notify.WS_SUCCESS) {
            Route route = ((WebServiceResponse) note.getBody()).getWebService().getRoute();
            // Answers for routes outside the given map, such as those of other jobs, are ignored.
            if (lists.containsKey(route)) {
                urls.add(route.getUrl() + route.getParameters());
            }
        }
    }

    @Test
    void postSignStatusRules() throws Exception {
        // Takes the first workflow in which dave's signature is the next one needed.
        JSONObject workflow = Mail.call("GET", "/postsign/workflows/mySignatoryIsTheNextNeeded", token, null).getJSONArray("data").getJSONObject(0);
        WorkFlowPostSignDocument toSign = new WorkFlowPostSignDocument(new WorkFlowPostSignToSignDocumentFactory(dave), dave, new JsonParser(workflow), 1);
        assertEquals("Avenant chantier Rennes.pdf", toSign.getName());
        assertTrue(toSign.getWorkFlowPostSignStatus().equals(WorkFlowPostSignStatus.STATUS.STATUS_READY));
        assertFalse(toSign.isSignedByMe());
        // Two signatories; only the second is next, and the line below shows that it is dave.
        assertEquals(Arrays.asList(false, true), toSign.getSignatoriesList().stream().map(s -> s.isNextSignatory()).toList());
        assertTrue(toSign.getSignatoriesList().stream().filter(s -> s.isNextSignatory()).allMatch(s -> s.equals(dave)));

        // Signs as dave by posting to the sign page with the workflow id and token.
        Mail.call("POST", "/templates/base/Module/Cybble/postSign.html?workflowId=" + workflow.getInt("id") + "&token=" + token, null, "");
        // After signing, the workflow is fetched again from the list of workflows that need dave's
        // signature but are not his.
        JSONObject signed = Mail.call("GET", "/postsign/workflows/notMine/mySignatoryIsRequired", token, null).getJSONArray("data").getJSONObject(0);
        toSign.update(new JsonParser(signed), 1);
        assertTrue(toSign.isSignedByMe());
        assertTrue(toSign.getWorkFlowPostSignStatus().equals(WorkFlowPostSignStatus.STATUS.STATUS_ENDED));
        // Once the workflow has ended, no signatory is marked as next.
        assertTrue(toSign.getSignatoriesList().stream().noneMatch(s -> s.isNextSignatory()));
        assertEquals("Signé", toSign.getWorkFlowPostSignStatus().getStatusLabel());
        // Status labels come from the numeric code: 3 is "signed and sent" and 0 is "in
        // preparation".
        assertEquals("Signé et envoyé", new WorkFlowPostSignStatus(3).getStatusLabel());
        assertEquals("En cours de préparation", new WorkFlowPostSignStatus(0).getStatusLabel());
        // Comparing with a null STATUS gives false.
        assertFalse(new WorkFlowPostSignStatus(0).equals((WorkFlowPostSignStatus.STATUS) null));
    }

    /** Receives the factory's "documents up" notices, with a page size of 2. */
    private static final class Pager implements IObserver, IRowsPerPage {
        /**
         * Both notices count as done, whether documents were replaced or added.
         */
        private final HashSet<Notify> interests = new HashSet<>(List.of(Notify.DOCUMENTS_UP_FOR_FOLDER, Notify.DOCUMENTS_ADDED_FOR_FOLDER));
        /**
         * Holds the folder bodies of the notices received so far.
         */
        private final List<Object> done = new CopyOnWriteArrayList<>();

        @Override
        public int rowsPerPage() {
            // This size yields the limit=2 and start=2 seen in the recorded URLs.
            return 2;
        }

        @Override
        public void handleNotification(INotification note) {
            done.add(note.getBody());
        }

        @Override
        public void setListNotificationInterests() {
        }

        @Override
        public HashSet<Notify> getListNotificationInterests() {
            return interests;
        }

        void await(Folder folder) throws InterruptedException {
            // Polls up to 100 times at 100 ms (10 s). remove() uses up one notice, so the next
            // await on the same folder waits for a new one. On timeout it returns quietly, and the
            // assertions that follow fail instead.
            for (int i = 0; i < 100 && !done.remove(folder); i++) {
                Thread.sleep(100);
            }
        }
    }
}
