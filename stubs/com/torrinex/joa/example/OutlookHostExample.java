// Stand-in for Microsoft Outlook hosting the add-in (it can't run here): registers and starts the agent's add-in (WidgedAddin)
// in Outlook-add-in mode, hands it an Application whose explorer has a selection of mail items, then calls its ribbon callbacks.
package com.torrinex.joa.example;

import com.ralsabex.Main;
import com.ralsabex.controllers.outlook.WidgedAddin;
import com.ralsabex.core.Settings;
import com.ralsabex.peer.AgentPeer;
import com.torrinex.com.Dispatch;
import com.torrinex.joa.AddinApplication;
import com.torrinex.mslib.office.IRibbonControl;
import com.torrinex.mslib.outlook.Application;
import com.torrinex.mslib.outlook.AppointmentItem;
import com.torrinex.mslib.outlook.Attachment;
import com.torrinex.mslib.outlook.AttachmentSelection;
import com.torrinex.mslib.outlook.Attachments;
import com.torrinex.mslib.outlook.Explorer;
import com.torrinex.mslib.outlook.MailItem;
import com.torrinex.mslib.outlook.Selection;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import javafx.application.Platform;
import javafx.stage.Stage;
import javafx.stage.Window;

/** Run with the home folder of a configured GED agent (README): one Outlook session, stopped with Ctrl+C. */
public final class OutlookHostExample {

    public static void main(String[] args) throws Exception {
        // Outlook set-up: the add-in registration (the agent does it itself on Windows only) and the Outlook agent choice
        AddinApplication.getInstance().main(new String[]{"/RegisterServer", "user"});
        Explorer explorer = new Explorer();
        Application outlook = new Application();
        outlook._setMethod("ActiveExplorer", a -> explorer);
        // CreateItem ignores its item-type argument and always gives an AppointmentItem whose Save
        // only logs, unlike Outlook, where the argument picks the kind of item and Save stores it.
        outlook._setMethod("CreateItem", a -> {
            AppointmentItem item = new AppointmentItem();
            item._setMethod("Save", x -> log("appointment saved: " + item._getProperty("Subject") + ", " + item._getProperty("Start")));
            return item;
        });
        new Thread(() -> Main.main(new String[]{"-outlookaddin"}), "agent").start();
        AddinApplication.getInstance()._connectHost(outlook);
        while (AddinApplication.getInstance()._getAddins().isEmpty()) Thread.sleep(200);
        for (int i = 0; AgentPeer.getInstance().getList().isEmpty(); i++) {
            if (i == 50) throw new IllegalStateException("no GED agent in this home folder: configure one first (README)");
            Thread.sleep(200);
        }
        Settings.getInstance().setStringByApiHostName(Settings.OUTLOOK_AGENT, AgentPeer.getInstance().getList().iterator().next().serialize());
        WidgedAddin addin = (WidgedAddin) AddinApplication.getInstance()._getAddins().get(0);

        addin.onJoaTaskPaneLoad(explorer, true);
        while (!paneShown()) Thread.sleep(200);
        MailItem minutes = mail("Compte rendu réunion", "Réunion du lundi : budget validé.", null);
        MailItem quote = mail("Devis chantier Nantes", null, "<html><body><p class=\"MsoNormal\">Ci-joint le devis.</p><img src=\"cid:logo.png\"></body></html>", "devis.pdf", "logo.png");
        MailItem planning = mail("Planning", "Voir le planning joint.", null, "planning.txt");
        IRibbonControl control = Dispatch._create(IRibbonControl.class);
        ((Dispatch) control)._setProperty("Context", selection(explorer, minutes));
        addin.onSaveMail(control);
        ((Dispatch) control)._setProperty("Context", selection(explorer, quote));
        addin.onSaveMailAndAttachement(control);
        AttachmentSelection attachments = new AttachmentSelection();
        collection(attachments, List.of(planning.getAttachments().Item(1)));
        ((Dispatch) control)._setProperty("Context", attachments);
        addin.onSaveAttachements(control);
        addin.onJoaTaskPaneClickedButton(explorer, true);
    }

    private static boolean paneShown() throws Exception {
        CompletableFuture<Boolean> shown = new CompletableFuture<>();
        Platform.runLater(() -> shown.complete(Window.getWindows().stream()
                .anyMatch(w -> w instanceof Stage && w.isShowing() && Settings.getInstance().getGedName().equals(((Stage) w).getTitle()))));
        return shown.get();
    }

    private static MailItem mail(String subject, String body, String html, String... attachments) {
        MailItem mail = new MailItem();
        mail._setProperty("Subject", subject);
        mail._setProperty("Body", body);
        mail._setProperty("HTMLBody", html);
        // SaveAs ignores any format argument and writes a plain text with the subject and body,
        // unlike Outlook's MailItem.SaveAs, which writes the mail in the requested format such as
        // .msg.
        mail._setMethod("SaveAs", a -> write((String) a[0], "Subject: " + subject + "\r\n\r\n" + (html != null ? html : body)));
        List<Attachment> files = new java.util.ArrayList<>();
        for (String name : attachments) {
            Dispatch file = (Dispatch) Dispatch._create(Attachment.class);
            file._setProperty("DisplayName", name);
            file._setProperty("FileName", name);
            // SaveAsFile writes a fixed label, not file content, unlike Outlook, where it saves
            // the attachment's own data.
            file._setMethod("SaveAsFile", a -> write((String) a[0], name + " (" + subject + ")"));
            files.add((Attachment) file);
        }
        Dispatch list = (Dispatch) Dispatch._create(Attachments.class);
        collection(list, files);
        mail._setProperty("Attachments", list);
        return mail;
    }

    private static Selection selection(Explorer explorer, Object... items) {
        Dispatch selection = (Dispatch) Dispatch._create(Selection.class);
        collection(selection, List.of(items));
        explorer._setProperty("Selection", selection);
        return (Selection) selection;
    }

    private static void collection(Dispatch collection, List<?> items) {
        collection._setProperty("Count", items.size());
        collection._setMethod("Item", a -> items.get((Integer) a[0] - 1));
    }

    private static Object write(String path, String content) {
        try {
            Files.write(Paths.get(path), content.getBytes(StandardCharsets.UTF_8));
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        return log("saved " + path);
    }

    private static Object log(String line) {
        System.out.println("Outlook: " + line);
        return null;
    }
}
