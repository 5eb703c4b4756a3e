/*
 * Runs one add-in session inside the test JVM: the agent starts in add-in mode, the add-in
 * framework registers WidgedAddin and connects it to a scripted Outlook Application, and the tests
 * then call the add-in directly. The static fields carry state between steps: explorer is the
 * active explorer given to the add-in, appointments collects every AppointmentItem whose Save
 * runs, and saved records the file names that SaveAs and SaveAsFile handlers write. The tests run
 * in their @Order: the alarm check first, then the mail save, which also opens the task pane.
 * Server-side results are read over the HTTP API with the test user's login.
 */
package com.ralsabex.outlook;

import com.ralsabex.AppHarness;
import com.ralsabex.controllers.outlook.WidgedAddin;
import com.ralsabex.core.Facade;
import com.ralsabex.core.Notification;
import com.ralsabex.core.Notify;
import com.ralsabex.core.Settings;
import com.ralsabex.core.SocketMessage;
import com.ralsabex.core.socket.MessageEmitter;
import com.ralsabex.interfaces.INotification;
import com.ralsabex.interfaces.IObserver;
import com.ralsabex.peer.AgentPeer;
import com.torrinex.com.Dispatch;
import com.torrinex.joa.AddinApplication;
import com.torrinex.mslib.office.IRibbonControl;
import com.torrinex.mslib.outlook.Application;
import com.torrinex.mslib.outlook.AppointmentItem;
import com.torrinex.mslib.outlook.Attachment;
import com.torrinex.mslib.outlook.Attachments;
import com.torrinex.mslib.outlook.Explorer;
import com.torrinex.mslib.outlook.MailItem;
import com.torrinex.mslib.outlook.Selection;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.stream.IntStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import static com.ralsabex.AppHarness.type;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** One Outlook session: Outlook starts the agent with -outlookaddin and loads WidgedAddin (save mails, appointments). */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class OutlookAddinTest {

    static final Explorer explorer = new Explorer();
    static final List<AppointmentItem> appointments = new CopyOnWriteArrayList<>();
    static final List<String> saved = new CopyOnWriteArrayList<>();
    static WidgedAddin addin;

    @BeforeAll
    static void outlookLoadsTheAddin() throws Exception {
        AppHarness.start("GED_APPLICATION", true, "-outlookaddin");
        // Only records the @DeclAddin classes in the user preferences; add-ins start once main has
        // been called with no arguments and a host has been connected, in either order.
        AddinApplication.getInstance().main(new String[]{"/RegisterServer", "user"});
        // the user opens the GED agent too: the second launch hands over to the running instance, and the agent is set up
        String port = Files.readString(AppHarness.home.resolve(".GED/socket.lock")).trim();
        new MessageEmitter(Integer.parseInt(port)).emit(SocketMessage.TYPE.LAUNCH, "GED_APPLICATION");
        // the Outlook agent choice, stored by AgentPeer.save on Windows only
        Settings.getInstance().setStringByApiHostName(Settings.OUTLOOK_AGENT, AppHarness.configureAliceAgent().serialize());
        Application outlook = new Application();
        outlook._setMethod("ActiveExplorer", a -> explorer);
        // The item-type argument is ignored: every CreateItem call gives an AppointmentItem, and
        // its Save adds it to appointments, so the list size counts saved appointments.
        outlook._setMethod("CreateItem", a -> {
            AppointmentItem item = new AppointmentItem();
            item._setMethod("Save", x -> appointments.add(item));
            return item;
        });
        // Hands in the Outlook whose ActiveExplorer is the shared explorer; the loop below polls
        // for up to 30 s until the started add-in can be read through Globals.
        AddinApplication.getInstance()._connectHost(outlook);
        until(() -> Globals.getThisAddin() != null, 30);
        addin = Globals.getThisAddin();
    }

    @Test
    @Order(1)
    void createsOneAppointmentPerNewAlarm() throws Exception {
        // the 240th idle tick; its check runs once the agent is idle (30 s without activity)
        Facade.getInstance().sendNotification(new Notification(Notify.APPLICATION_IDLE, 240L));
        until(() -> appointments.size() == 1, 90);
        assertEquals("Alarme GED Facture 2024-001", appointments.get(0)._getProperty("Subject"));
        // A later tick must not add a second appointment for the same alarm: afterIdleChecks waits
        // for the queued check, the sleep leaves time for the answer, and the count must still be
        // 1.
        Facade.getInstance().sendNotification(new Notification(Notify.APPLICATION_IDLE, 480L));
        afterIdleChecks();
        Thread.sleep(3000); // the alarm list answer
        assertEquals(1, appointments.size());
    }

    @Test
    @Order(2)
    void savesTheSelectedMailAndItsAttachmentIntoTheGed() throws Exception {
        // Waiting for the text Contrats makes sure the pane has loaded before the save is
        // triggered.
        addin.onJoaTaskPaneLoad(explorer, true);
        AppHarness.waitForText("Contrats", 30);
        MailItem mail = new MailItem();
        mail._setProperty("Subject", "Devis chantier");
        // The body refers to logo.png through a cid: link, which marks that attachment as an
        // inline image.
        mail._setProperty("HTMLBody", "<html><body><p class=\"x\">Ci-joint.</p><img src=\"cid:logo.png\"></body></html>");
        mail._setMethod("SaveAs", a -> write(a[0]));
        mail._setProperty("Attachments", collection(List.of(attachment("devis.pdf"), attachment("logo.png")), Attachments.class));
        // The ribbon control's Context is a Selection holding only this mail, as a right-click on
        // one mail would give.
        IRibbonControl control = Dispatch._create(IRibbonControl.class);
        ((Dispatch) control)._setProperty("Context", collection(List.of(mail), Selection.class));
        addin.onSaveMailAndAttachement(control);

        // Order matters: the mail is written as a .msg first and devis.pdf after it, since write
        // appends to saved at each call.
        assertEquals(List.of("Devis chantier.msg", "devis.pdf"), saved); // the inline image stays out
        // Polls the server for up to 120 s until the saved mail document has exactly one linked
        // document, listed under its name without extension.
        until(() -> associated("Devis chantier").equals(List.of("devis")), 120);
    }

    /** Waits until the idle runnables queued so far (the alarm check) have run. */
    private static void afterIdleChecks() throws Exception {
        // The observer has no notification interests and does nothing; only the runnable matters,
        // and done.get throws a TimeoutException after 90 s, which fails the test.
        CompletableFuture<Boolean> done = new CompletableFuture<>();
        Facade.getInstance().enqueueIdleExecutionList(new IObserver() {
            public void handleNotification(INotification note) { }
            public void setListNotificationInterests() { }
            public HashSet<Notify> getListNotificationInterests() { return new HashSet<>(); }
        }, () -> done.complete(true));
        done.get(90, TimeUnit.SECONDS);
    }

    private static Attachment attachment(String name) {
        // DisplayName is the name the add-in sees and compares with the cid: links; SaveAsFile
        // writes the file and records its name.
        Attachment file = Dispatch._create(Attachment.class);
        ((Dispatch) file)._setProperty("DisplayName", name);
        ((Dispatch) file)._setMethod("SaveAsFile", a -> write(a[0]));
        return file;
    }

    private static <T> T collection(List<?> items, Class<T> type) {
        // Count is the list size and Item maps Outlook's 1-based index to the list, so Item(1)
        // gives items.get(0); an index out of range throws IndexOutOfBoundsException.
        T collection = Dispatch._create(type);
        ((Dispatch) collection)._setProperty("Count", items.size());
        ((Dispatch) collection)._setMethod("Item", a -> items.get((Integer) a[0] - 1));
        return collection;
    }

    /** Outlook writes a mail or attachment where the add-in asks. */
    private static Object write(Object path) {
        try {
            // The name is recorded before the write, so saved keeps call order even when writing
            // fails; the Path from writeString is the handler's result.
            saved.add(Paths.get((String) path).getFileName().toString());
            return Files.writeString(Paths.get((String) path), "content of " + path);
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** Names of the documents linked on the server to Alice's document of this name at the GED root. */
    private static List<String> associated(String name) {
        // Takes the first document at the root (folder 0) whose name matches exactly and lists its
        // associations; with no match the result is empty, so the caller's until keeps polling.
        JSONArray docs = get("document/listInFolder?folderId=0");
        for (int i = 0; i < docs.length(); i++) {
            if (docs.getJSONObject(i).getString("name").equals(name)) {
                JSONArray links = get("module/fileAssociation.document/listOfAssociatedDocuments?documentId=" + docs.getJSONObject(i).getInt("id"));
                return IntStream.range(0, links.length()).mapToObj(j -> links.getJSONObject(j).getString("name")).toList();
            }
        }
        return List.of();
    }

    private static JSONArray get(String path) {
        try {
            // Each call logs in anew with a new client and sends the returned data.authToken as
            // the Auth-Token header.
            HttpClient http = HttpClient.newHttpClient();
            String api = "http://127.0.0.1:" + AppHarness.server.httpPort() + "/api/USR/";
            String auth = http.send(HttpRequest.newBuilder(URI.create(api + "auth")).header("Content-Type", "application/x-www-form-urlencoded")
                    .POST(HttpRequest.BodyPublishers.ofString("login=alice%40acme.example&password=alice")).build(), HttpResponse.BodyHandlers.ofString()).body();
            String token = new JSONObject(auth).getJSONObject("data").getString("authToken");
            String body = http.send(HttpRequest.newBuilder(URI.create(api + path)).header("Auth-Token", token).build(), HttpResponse.BodyHandlers.ofString()).body();
            return new JSONObject(body).getJSONArray("data");
        } catch (Exception e) {
            // Any failure, an HTTP or JSON error included, becomes an IllegalStateException, which
            // is not caught by until and so ends the wait at once.
            throw new IllegalStateException(e);
        }
    }

    private static void until(BooleanSupplier condition, int seconds) throws InterruptedException {
        // The condition is checked before each sleep, so a true condition passes at once;
        // otherwise it is polled every 300 ms and the assertion fails once the deadline has
        // passed.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, "not within " + seconds + " s");
            Thread.sleep(300);
        }
    }
}
