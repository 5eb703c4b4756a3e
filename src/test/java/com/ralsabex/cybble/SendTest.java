/*
 * Drives the application through its UI robot to send documents, then checks delivery over the
 * server's HTTP API with the Cyb helpers. The three tests run in @Order sequence on one
 * application started and signed in once by signIn, so they share its window and session. The
 * socket test also reads the port that the running application wrote to its home directory.
 */
package com.ralsabex.cybble;

import com.ralsabex.AppHarness;
import com.ralsabex.core.ui.NotePaperDragZone;

import java.io.File;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import static com.ralsabex.AppHarness.robot;
import static com.ralsabex.AppHarness.waitForText;
import static com.ralsabex.cybble.Cyb.document;
import static com.ralsabex.cybble.Cyb.dragFiles;
import static com.ralsabex.cybble.Cyb.pdf;
import static com.ralsabex.cybble.Cyb.session;
import static org.junit.jupiter.api.Assertions.assertEquals;

/** Bob (Acme, administrator) sends mail from the radial widget; Bâti Ouest (SIRET in the text) receives it. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SendTest {

    /**
     * Unread-documents list of an ADM session, where the drop tests look for the letter on the
     * recipient's side.
     */
    private static final String INBOX = "/api/ADM/module/cybble/documents/notRead";

    @BeforeAll
    static void signIn() throws Exception {
        AppHarness.start("CYBBLE_APPLICATION", true);
        Cyb.signIn("bob@acme.example", "bob");
        // Waits up to 30 for the company entry and clicks it, which picks that profile before any
        // test uses the widget.
        robot.clickOn(waitForText("Acme Conseil", 30));
    }

    /** Files dropped on the widget are uploaded (CYBBLE_POST_FILE) and reach the recipient's inbox. */
    @Test
    @Order(1)
    void dropOnWidget() throws Exception {
        // The server takes the recipient from the SIRET line in the PDF text.
        dragFiles(Cyb.mainButton(), pdf("Commande parpaings", "Acme Conseil", "Destinataire : Bati Ouest SIRET 73282932000017"));
        document(session("carol@bati.example", "carol", "ADM", ""), INBOX, "Commande parpaings", 90);
    }

    /** Maileva variant: a file handed over the local socket (Word add-in, scanner) is prepared for a postal send. */
    @Test
    @Order(2)
    void mailevaFromSocket() throws Exception {
        File letter = pdf("Lettre", "M. Dupont, 3 rue des Fleurs, 33000 Bordeaux");
        // The running application writes its local socket port to this lock file, and trim drops a
        // trailing newline before parsing.
        int port = Integer.parseInt(Files.readString(AppHarness.home.resolve(".RESOPOST/socket.lock")).trim());
        try (Socket socket = new Socket("127.0.0.1", port)) {
            // Sends one newline-ended message: the command name, a backtick, then JSON naming the
            // file and its document name.
            socket.getOutputStream().write(("SEND_FILE_TO_MAILEVA`" + new JSONObject().put("filePath", letter.getPath()).put("documentName", "Lettre postale")
                    + "\n").getBytes(StandardCharsets.UTF_8));
            // Blocks until the application answers or closes, so the message is taken before the
            // socket closes and the folder is checked.
            socket.getInputStream().read();
        }
        String bob = session("bob@acme.example", "bob", "ADM", "&clientId=1&status=2");
        int toSend = -1;
        // Keeps the id of the last special folder of type 4; if none matches, toSend stays -1 and
        // goes into the URL below as is.
        for (Object special : Cyb.get(bob, "/api/ADM/module/cybble/folder/specials").getJSONArray("data")) {
            if (((JSONObject) special).getInt("type") == 4) {
                toSend = ((JSONObject) special).getJSONObject("folder").getInt("id");
            }
        }
        document(bob, "/api/ADM/module/cybble/document/" + toSend + "/listInFolder", "Lettre postale", 30);
    }

    /** The Notepaper item shows the letterhead zone; files dropped there are sent with the company's letterhead. */
    @Test
    @Order(3)
    void sendOnLetterhead() throws Exception {
        robot.clickOn(Cyb.mainButton());
        Cyb.clickItem("Notepaper");
        dragFiles(Cyb.find(NotePaperDragZone.class, z -> true, 30), pdf("Courrier entete", "Destinataire : Bati Ouest SIRET 73282932000017"));
        JSONObject received = document(session("carol@bati.example", "carol", "ADM", ""), INBOX, "Courrier entete", 90);
        // behavior is read as bit flags: masking with 32 keeps only that bit, so 33 gives 32 and
        // passes, while 1 gives 0 and fails.
        assertEquals(32, received.getJSONArray("receivedDocuments").getJSONObject(0).getInt("behavior") & 32);
    }
}
