/*
 * Provides an Outlook add-in that saves the mails and attachments selected in the explorer as
 * files in the agent's main directory, and hosts a JavaFX task pane that shows a folder tree with
 * a switchable documents view. Ribbon callbacks read the selection from the control's context,
 * name each file from a sanitized subject or display name, and use COM's 1-based indexes. The
 * static agent is shared by the add-in and its inner task pane. It is only assigned when the pane
 * builds its scene, so the save paths and file associations depend on createScene having run
 * first. The pane talks to the rest of the application only through Facade notifications, both
 * sending them and reacting to them in handleNotification.
 */
package com.ralsabex.controllers.outlook;

import com.ralsabex.Main;
import com.ralsabex.controllers.fragments.ged.DocumentsControllerGed;
import com.ralsabex.controllers.fragments.ged.FoldersControllerGED;
import com.ralsabex.core.AppLogger;
import com.ralsabex.core.Facade;
import com.ralsabex.core.Notification;
import com.ralsabex.core.Notify;
import com.ralsabex.core.Settings;
import com.ralsabex.core.Util;
import com.ralsabex.core.exception.NullAgentPointerException;
import com.ralsabex.core.ui.SplitPaneFolderDocument;
import com.ralsabex.interfaces.INotification;
import com.ralsabex.interfaces.IObserver;
import com.ralsabex.models.Agent;
import com.ralsabex.models.DocumentAssociation;
import com.ralsabex.models.EukConf;
import com.ralsabex.models.FileUploadBundle;
import com.ralsabex.models.tree.common.Folder;
import com.ralsabex.outlook.Globals;
import com.ralsabex.outlook.OutlookItem;
import com.ralsabex.peer.AgentPeer;
import com.torrinex.com.BackgTask;
import com.torrinex.com.CoClass;
import com.torrinex.com.ComException;
import com.torrinex.com.Dispatch;
import com.torrinex.com.IDispatch;
import com.torrinex.joa.DeclAddin;
import com.torrinex.joa.LoadBehavior;
import com.torrinex.joa.OfficeApplication;
import com.torrinex.joa.fx.TaskPaneFX;
import com.torrinex.joa.outlook.OutlookAddin;
import com.torrinex.mslib.office.IRibbonControl;
import com.torrinex.mslib.outlook.Application;
import com.torrinex.mslib.outlook.Attachment;
import com.torrinex.mslib.outlook.AttachmentSelection;
import com.torrinex.mslib.outlook.Explorer;
import com.torrinex.mslib.outlook.MailItem;
import com.torrinex.mslib.outlook.OlSaveAsType;
import com.torrinex.mslib.outlook.Selection;
import com.torrinex.mslib.outlook._AttachmentSelection;
import com.torrinex.mslib.outlook._Explorer;
import com.torrinex.mslib.outlook.impl.AttachmentImpl;

import java.io.File;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.geometry.Orientation;
import javafx.scene.Scene;
import javafx.scene.control.SplitPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.StackPane;

import org.apache.commons.io.FilenameUtils;

/**
 * ComVisible class WidgedAddin
 *
 */
@CoClass(progId = "WidgedAddin.Class", guid = "{707df79a-b6f8-43cb-8a6a-b962d4b74f98}")
@DeclAddin(application = OfficeApplication.Outlook, loadBehavior = LoadBehavior.LoadOnStart, friendlyName = "GED", description = "GED")
public class WidgedAddin extends OutlookAddin {
    
     /**
      * Shared by the add-in methods and ExplorerTaskPane. Its only assignment is in createScene,
      * so getPathSave and the file-association checks throw NullPointerException if they are
      * called before the task pane scene exists.
      */
     private static Agent agent;
     /**
     * The ExplorerTaskPane show documents in folders
     */
    private final ExplorerTaskPane taskPane = new ExplorerTaskPane();
    
    /**
     * Constructor
     */
    public WidgedAddin() {  
        // By the time this runs, the taskPane field initializer has already constructed
        // ExplorerTaskPane, and that pane registered itself. This means the pane exists before the
        // add-in is published through Globals.
        Globals.setThisAddin(this);
    }

    /**
     * Get attachement path
     *
     * @return String the path
     */
    private static String getPathSave() {
        // Appends the platform separator so callers can concatenate a bare file name; for example,
        // a main dir of C:\ged gives C:\ged\ and then C:\ged\report.pdf. It is evaluated on every
        // call, so a change to the agent's main dir applies immediately.
        return agent.getMainDir()
                .concat(File.separator);
    }

    /**
     * MyTab_GetVisible
     *
     * @param context
     * @return
     */
    public boolean MyTab_GetVisible(IRibbonControl context) {
        IDispatch dispObj = context.getContext();
        // The tab is shown only when the ribbon's context is an explorer window; any other context
        // type returns false and hides it.
        return dispObj.is(Explorer.class);
    }

    /**
     * Get Explorer
     *
     * @return _Explorer the current explorer
     */
    public _Explorer getExplorer() {
        // Resolved on each call, so the result follows whichever explorer is active at that moment
        // instead of one captured earlier.
        return getApplication().ActiveExplorer();
    }

    /**
     * Shows the task pane
     *
     * @param context the Ribbon context
     * @param pressed whether the ribbon is pressed
     */
    public void onJoaTaskPaneClickedButton(Dispatch context, boolean pressed) {
        try {
            // Reuses the pane's window when it already exists. Otherwise it creates the window
            // asynchronously, parented to the active explorer and titled with the GED name from
            // Settings. The pane becomes visible only in the success callback.
            BackgTask.run(()->{
                 if (this.taskPane.hasWindow()) {
                this.taskPane.setVisible(true);
                }else{
                     Object parentWindow = ((Application) getApplication()).ActiveExplorer();
                // The callback's taskPane parameter shadows the field, so the body uses
                // this.taskPane explicitly. A failure is passed in as ex and logged rather than
                // thrown.
                createTaskPaneWindowAsync(taskPane, Settings.getInstance().getGedName(), parentWindow, (taskPane, ex) -> {
                    if (null == ex) {
                    this.taskPane.setVisible(true);
                    }
                    if (ex != null) {
                        AppLogger.getInstance().logThrowable(this, ex);
                    }
                });
                }
            });
           
        } catch (Exception e) {
            // Logs any exception that reaches this method while the background task is being
            // scheduled; the pane is not shown in that case.
            AppLogger.getInstance().log(this, "onJoaTaskPaneClickedButton exception");
            AppLogger.getInstance().logException(this, e);
        }
    }

    /**
     * Show the task Pane
     *
     * @param context the Ribbon context
     * @param pressed whether the ribbon is pressed
     */
    public void onJoaTaskPaneLoad(Dispatch context, boolean pressed) {
         // Performs the same show-or-create sequence as onJoaTaskPaneClickedButton, but without
         // the surrounding try/catch.
         BackgTask.run(()->{
            if (this.taskPane.hasWindow()) {
                this.taskPane.setVisible(true);
            }else{
                 Object parentWindow = ((Application) getApplication()).ActiveExplorer();
                createTaskPaneWindowAsync(taskPane, Settings.getInstance().getGedName(), parentWindow, (taskPane, ex) -> {
                    if (null == ex) {
                        this.taskPane.setVisible(true);
                    }
                    if (ex != null) {
                        AppLogger.getInstance().logThrowable(this, ex);
                    }
                });
            }
         });
    }

    /**
     * onSaveAttachements
     *
     * @param context Context
     */
    public void onSaveAttachements(IRibbonControl context) {
        // A null context means there is nothing to save, so the method logs and returns without
        // touching the file system.
        IDispatch dispObj = context.getContext();
        if (dispObj == null) {
            AppLogger.getInstance().log(this, "onSaveAttachements context null ");
            return;
        }
        if (dispObj.is(AttachmentSelection.class)) {           
            ArrayList<String> attachementNames = new ArrayList<>();
            AttachmentSelection attachSel = dispObj.as(AttachmentSelection.class);
            int n = attachSel.getCount();
            // Attachment collections are 1-based, so i runs from 1 to getCount() inclusive, and i
            // is also the number used to disambiguate duplicate names.
            for (int i = 1; i <= n; i++) {
                Attachment attach = attachSel.Item(i);

                String attachementName = Util.getInstance().sanitizeFilename(attach.getDisplayName());
                // A duplicate is checked only against names produced in this call. The clashing
                // name gets a "(i)" prefix; for example, two report.pdf files at positions 1 and 2
                // become report.pdf and (2)report.pdf.
                if (attachementNames.contains(attachementName)) {
                    attachementName = "(" + String.valueOf(i) + ")" + attachementName;
                }
                attachementNames.add(attachementName);
                attach.SaveAsFile(getPathSave() + attachementName);
                AppLogger.getInstance().log(this, "Alone save Attachement " + getPathSave() + attachementName);
            }
        } else {
            AppLogger.getInstance().log(this, "onSaveAttachements context.is(AttachmentSelection.class) false ");
        }
    }

    /**
     * onSaveMail
     *
     * @param context Context
     */
    public void onSaveMail(IRibbonControl context) {
        // A missing context is logged and ignored; the same guard opens each ribbon save handler.
        IDispatch dispObj = context.getContext();
        if (dispObj == null) {
            AppLogger.getInstance().log(this, "onSaveMail context null ");
            return;
        }
        if (dispObj.is(Selection.class)) {
            Selection selection = dispObj.as(Selection.class);
            ArrayList<String> names = new ArrayList<>();
            // Items that are not MailItem, such as meetings or contacts, are skipped without any
            // log entry.
            for (int i = 1; i <= selection.getCount(); i++) {
                OutlookItem olItem = new OutlookItem(selection.Item(i));
                IDispatch dispObj2 = selection.Item(i);
                if (dispObj2 != null && dispObj2.is(MailItem.class)) {
                    MailItem oMail = dispObj2.as(MailItem.class);
                    String name = Util.getInstance().sanitizeFilename(olItem.getSubject());
                    // An empty sanitized subject falls back to the sanitized "Sans titre", so no
                    // file is ever named just .msg.
                    if (name.equals("")) {
                        name = Util.getInstance().sanitizeFilename("Sans titre");
                    }
                    // Here a duplicate gets an "(i)" suffix before the extension rather than a
                    // prefix; for example, two mails titled Invoice at positions 1 and 3 give
                    // Invoice.msg and Invoice(3).msg.
                    if (names.contains(name)) {
                        name = name + "(" + String.valueOf(i) + ")";
                    }
                    names.add(name);
                    oMail.SaveAs((getPathSave() + name + ".msg"), OlSaveAsType.olMSG);
                    AppLogger.getInstance().log(this, "save Mail " + getPathSave() + name + ".msg");

                }

            }

        } else {
            AppLogger.getInstance().log(this, "onSaveMail context.is(Selection.class) false ");
        }
    }

    /**
     * onSaveMailAndAttachement
     *
     * @param context Context
     */
    public void onSaveMailAndAttachement(IRibbonControl context) {
        // Saves each selected mail exactly as onSaveMail does. It then saves only the attachments
        // that do not appear referenced from the body and, when the agent has the file-association
        // module, links those files to the saved .msg.
        IDispatch dispObj = context.getContext();
        if (dispObj == null) {
            AppLogger.getInstance().log(this, "onSaveMailAndAttachement context null ");
            return;
        }
        if (dispObj.is(Selection.class)) {
            Selection selection = dispObj.as(Selection.class);
            ArrayList<String> names = new ArrayList<>();
            for (int i = 1; i <= selection.getCount(); i++) {
                OutlookItem olItem = new OutlookItem(selection.Item(i));
                IDispatch dispObj2 = selection.Item(i);
                if (dispObj2 != null && dispObj2.is(MailItem.class)) {
                    MailItem oMail = dispObj2.as(MailItem.class);
                    String mailName = Util.getInstance().sanitizeFilename(olItem.getSubject());
                    if (mailName.equals("")) {
                        mailName = Util.getInstance().sanitizeFilename("Sans titre");
                    }
                    if (names.contains(mailName)) {
                        mailName = mailName + "(" + String.valueOf(i) + ")";
                    }
                    names.add(mailName);
                    oMail.SaveAs((getPathSave() + mailName + ".msg"), OlSaveAsType.olMSG);
                    AppLogger.getInstance().log(this, "save Mail " + getPathSave() + mailName + ".msg");
                    String body = "";
                    try {
                         // Prefers the RTF body, which is decoded from bytes using the platform
                         // default charset, then the HTML body, then the plain text body, and
                         // finally an empty string. The chosen text is scanned below for embedded
                         // attachments.
                         body = (oMail.getRTFBody() != null) ? new String((byte[]) oMail.getRTFBody()) : (oMail.getHTMLBody() != null) ? oMail.getHTMLBody() : (oMail.getBody() != null) ? oMail.getBody() : "";
                         AppLogger.getInstance().log(this, "save Mail body " + body);
                    } catch (Exception e) {
                        try{
                        AppLogger.getInstance().logException(this, e);
                            body = oMail.getHTMLBody();
                        }catch(Exception e2){
                            AppLogger.getInstance().logException(this, e2);
                        }
                    }
                  
                    int n = oMail.getAttachments().getCount();
                    AppLogger.getInstance().log(this, "Attachment count  " + n);
                    if(n>0){
                    // Collects the attachments that pass the body check. A HashSet has no defined
                    // iteration order, so attachments are saved and numbered in set order, not
                    // attachment-index order.
                    HashSet<Attachment> validAttachment = new HashSet<>();
                   // Each match spans from a "<" up to a src attribute. Group 1 is the text after
                   // "<" and group 2 is the quoted src value; group 0 is the whole match.
                   Pattern pattern = Pattern.compile("<([^\"']+)[^>]+src=[\"|']([^\"']+)[\"|']", Pattern.CASE_INSENSITIVE);
                    for(int j = 1;j<=n;j++){
                             Attachment attachment = oMail.getAttachments().Item(j);
                        // A fresh matcher per attachment restarts the scan at the start of the
                        // body, so every attachment is tested against every src reference.
                        Matcher m = pattern.matcher(body);
                        int mIdx = 0;
                        boolean valid = true;
                        // Scanning stops after the first match that names this attachment, but the
                        // inner loop still finishes logging the rest of that match's groups.
                        while (m.find() && valid) {
                            for (int groupIdx = 0; groupIdx < m.groupCount() + 1; groupIdx++) {
                                // An attachment is treated as embedded when any group contains its
                                // display name without extension. This is a plain substring test;
                                // for example, image001.png is ignored if the body contains <img
                                // src="image001.png">.
                                if (m.group(groupIdx).contains(FilenameUtils.getBaseName(attachment.getDisplayName()))) {
                                    AppLogger.getInstance().log(this, "ignored file attachment (body)" + attachment.getDisplayName());
                                    valid = false;
                                }
                                AppLogger.getInstance().log(this, "[" + mIdx + "][" + groupIdx + "] = " + m.group(groupIdx));
                            }
                            ++mIdx;
                        }
                        if (valid) {
                            validAttachment.add(attachment);
                        }
                    }
                    AppLogger.getInstance().log(this, "validAttachment count  " + validAttachment.size());
                    // The bundle and association work happen only if at least one attachment
                    // survives, so a mail with only inline images gets no association data.
                    if(validAttachment.size()>0){
                       // The bundle is built from the .msg already written by SaveAs above, so
                       // that file must exist at this point.
                       FileUploadBundle msgFileUploadBundle =  FileUploadBundle.createFileUploadBundle( new File(getPathSave()+ mailName + ".msg"), agent);
                        HashMap<String,Object> hashMap = new HashMap<>();
                        if(agent.hasModuleFileAssociation()){
                            // The .msg bundle's MD5 is the shared association key. The same map is
                            // written to the .msg's EukConf here and to each attachment's EukConf
                            // in the loop below, so all of them carry the same key.
                            hashMap.put("association", msgFileUploadBundle.getMd5());
                            DocumentAssociation.getInstance().createFileAssociation(msgFileUploadBundle);
                            //Write eukconf file
                            EukConf.get(agent, Paths.get(getPathSave()+ mailName + ".msg"), "TYPE_FILEUPLOAD_BUNDLE").write(hashMap);
                        }
                    // Attachment names are deduplicated separately from mail names, using j, which
                    // counts only the attachments that passed the body check.
                    ArrayList<String> attachementNames = new ArrayList<>();
                    int j = 1;
                    // The first attachment that throws ends the loop. Files saved before it stay
                    // on disk, and later attachments are neither saved nor associated.
                    try{
                    for(Attachment attach : validAttachment){
                        AppLogger.getInstance().log(this, "loop in Mail save Attachement " + getPathSave());
                        String attachementName = Util.getInstance().sanitizeFilename(attach.getDisplayName());
                        if (attachementNames.contains(attachementName)) {
                            attachementName = "(" + String.valueOf(j) + ")" + attachementName;
                        }
                        attachementNames.add(attachementName);
                        AppLogger.getInstance().log(this, "in Mail save Attachement " + getPathSave() + attachementName);
                        attach.SaveAsFile(getPathSave() + attachementName);
                        if(agent.hasModuleFileAssociation()){
                            // Each saved attachment becomes its own bundle, which is added to the
                            // .msg bundle so the association groups the mail with its files.
                            DocumentAssociation.getInstance().addFiles(msgFileUploadBundle, FileUploadBundle.createFileUploadBundle( new File(getPathSave()+ attachementName), agent));
                            //Write eukconf in attachement file
                            EukConf.get(agent, Paths.get(getPathSave()+ attachementName), "TYPE_FILEUPLOAD_BUNDLE").write(hashMap);
                        }
                        j++;
                    }
                    }catch(Exception e){
                        AppLogger.getInstance().log(this, "Exception in attachment ");
                        AppLogger.getInstance().logException(this, e);
                    }
                    }
                }
                }

            }

        } else {
            AppLogger.getInstance().log(this, "onSaveMailAndAttachement context.is(Selection.class) false ");
        }
    }

    
     /**
     * saveFromSelection
     *
     * @param folder the selected folder
     */
    public void saveFromSelection(Folder folder) {
        // Works from the active explorer's current selection rather than a ribbon context, and
        // names the .msg files with the same subject, fallback and "(i)" suffix rules as
        // onSaveMail.
        Selection selection = getApplication().ActiveExplorer().getSelection();
        ArrayList<String> names = new ArrayList<>();
        for (int i = 1; i <= selection.getCount(); i++) {
            OutlookItem olItem = new OutlookItem(selection.Item(i));
            IDispatch dispObj = selection.Item(i);
            if (dispObj != null) {
                if (dispObj.is(MailItem.class)) {
                    MailItem oMail = dispObj.as(MailItem.class);
                    String name = Util.getInstance().sanitizeFilename(olItem.getSubject());
                    if (name.equals("")) {
                        name = Util.getInstance().sanitizeFilename("Sans titre");
                    }
                    if (names.contains(name)) {
                        name = name + "(" + String.valueOf(i) + ")";
                    }
                    names.add(name);
                    AppLogger.getInstance().log(this, "saveFromSelection " + getPathSave() + name + ".msg");
                        File file = new File(getPathSave() + name + ".msg");
                        // The EukConf entry carrying the target folder id is written before
                        // SaveAs, so it is already in place when the .msg file appears in the main
                        // dir.
                        EukConf eukConf = EukConf.get(agent, file.toPath(), "TYPE_FILEUPLOAD_BUNDLE");
                        HashMap<String,Object> hashMap = new HashMap<>();
                        hashMap.put("folderId", folder.getId());
                        eukConf.write(hashMap);    
                    oMail.SaveAs((getPathSave() + name + ".msg"), OlSaveAsType.olMSG);
                }else{
                 // Logs the Java class name of the COM wrapper for items that are not mails; they
                 // are not saved.
                 AppLogger.getInstance().log(this, "Fail class = "+dispObj.getClass().getSimpleName());
                }

            }

        }
    }
    
    
    
    /**
     * Returns temporary copies of the current selection. Selected attachments take priority and
     * are returned on their own; selected mails are used only when no attachment is selected; and
     * the list is empty when neither applies.
     */
    public List<File> getFilesFromSelection() {
        List<File> files = new ArrayList<>();
        AppLogger.getInstance().log(this, "getFilesFromSelection -------------- ");
        Selection selection = getApplication().ActiveExplorer().getSelection();
        // The attachment selection is read from the active explorer directly, independently of the
        // item selection fetched just above.
        _AttachmentSelection attachmentSelection = getApplication().ActiveExplorer().getAttachmentSelection();
        AppLogger.getInstance().log(this, " attachmentSelection.getCount() -------------- "+attachmentSelection.getCount());
        for (int i = 1; i <= attachmentSelection.getCount(); i++) {
            AppLogger.getInstance().log(this, attachmentSelection.Item(i).toString());
                    // Each selected attachment is cast to AttachmentImpl. It is named from its
                    // file name rather than its display name, sanitized, and saved into a temp
                    // file created by Util.
                    AttachmentImpl attachment = (AttachmentImpl) attachmentSelection.Item(i);
                    File tmp = Util.getInstance().createTempFile(Util.getInstance().sanitizeFilename(attachment.getFileName()));
                    attachment.SaveAsFile(tmp.getAbsolutePath());
                    files.add(tmp);
                    AppLogger.getInstance().log(this, "ATTACHEMENT + " + attachment.getFileName());
                    }
       // Any saved attachment short-circuits the method, so the mail selection is never exported
       // when attachments are selected.
       if(files.size()>0){
           AppLogger.getInstance().log(this, " files.size() > 0 -------------- "+files.size());
           return files;
       }
       
        ArrayList<String> names = new ArrayList<>();
         AppLogger.getInstance().log(this, " selection.getCount() -------------- "+selection.getCount());
        for (int i = 1; i <= selection.getCount(); i++) {
            OutlookItem olItem = new OutlookItem(selection.Item(i));
            IDispatch dispObj = selection.Item(i);
            if (dispObj != null) {
                if (dispObj.is(MailItem.class)) {
                    MailItem oMail = dispObj.as(MailItem.class);
                    String name = Util.getInstance().sanitizeFilename(olItem.getSubject());
                    if (name.equals("")) {
                        name = Util.getInstance().sanitizeFilename("Sans titre");
                    }
                    // Duplicate subjects use the same "(i)" suffix rule as the other save methods,
                    // but the .msg goes to a temp file instead of the agent's main dir.
                    if (names.contains(name)) {
                        name = name + "(" + String.valueOf(i) + ")";
                    }
                    names.add(name);
                        File tmp = Util.getInstance().createTempFile(name+".msg");
                        oMail.SaveAs((tmp.getAbsolutePath()), OlSaveAsType.olMSG);
                        files.add(tmp);
                }else{
                 AppLogger.getInstance().log(this, "Fail class = "+dispObj.getClass().getSimpleName());
                }

            }

        }

        // Files are returned in selection order; only MailItem entries contribute, and non-mail
        // items are logged and skipped.
        return files;
    }

    /**
     * The ExplorerTaskPane show documents in folders
     */
    class ExplorerTaskPane extends TaskPaneFX implements IObserver {

        /**
         * The list containing the need to be notified notification
         */
        protected final HashSet<Notify> listNotification = new HashSet<>();

        /**
         * The main pane
         */
        private final BorderPane root = new BorderPane();

        /**
         * The Gedtree view stackpane
         */
        private final StackPane gedTree = new StackPane();
        
        /**
         * Read once when the pane is constructed, stored as an ordinal and defaulting to
         * HORIZONTAL. Any other stored value maps to VERTICAL. SWITCH rewrites the setting, but
         * this field never changes, so a reopened documents view always starts in the orientation
         * read at startup.
         */
        private final int orientation = Settings.getInstance().getInteger("CUSTOM_WIDGED_ORIENTATION", Orientation.HORIZONTAL.ordinal());
       
        /**
         * The fileView stackpane
         */
        private StackPane fileView = new StackPane();

        /**
         * The current visibility of the stage. Used when drag and drop files are
         * detected
         */
        private boolean previousVisibility = true;

        /**
         * The controller of the documents view part
         */
        private DocumentsControllerGed documentController;

        /**
         * The controller of the Gedtree view part
         */
        private FoldersControllerGED foldersControllerGED;
        
         /**
         * Splitpane containing gedtree and file views
         */
        private final SplitPaneFolderDocument splitPaneFolderDocument = new SplitPaneFolderDocument(foldersControllerGED);
        
        /**
         * Switch state of the documents pane
         */
        private int switchIterator = 0;

        /**
         * constructor of ExplorerTaskPane
         */
        public ExplorerTaskPane() {
            // The pane is registered while it is being constructed, before createScene has
            // assigned the agent and controllers. handleNotification therefore null-checks them.
            register();
        }

        /**
         * get the listNotification
         *
         * @return HashSet the list
         */
        @Override
        public HashSet<Notify> getListNotificationInterests() {
            // Returns the live set, so anything added to it later is seen by the caller.
            return listNotification;
        }

        /**
         * createScene
         *
         * @return Scene The scene
         * @throws ComException
         */
        @Override
        public Scene createScene() throws ComException {

            // The split pane holds only the tree at first; the file view becomes its second item
            // later, when SPLITPANE_DOCUMENTS_SWITCH opens it.
            root.setCenter(splitPaneFolderDocument);
            Scene scene = new Scene(root);
            Main.setCssForApplication(scene);
            
            try {
                // This is where the shared static agent is set. The documents controller is built
                // first because the folders controller receives it, and the tree pane is added as
                // item 0 so the file view can later occupy index 1.
                agent = AgentPeer.getInstance().getOutlookAgent();
            documentController = new DocumentsControllerGed(null, fileView, agent);
            foldersControllerGED = new FoldersControllerGED( null, documentController, gedTree, agent);
            splitPaneFolderDocument.add(gedTree);
            Facade.getInstance().sendNotification(new Notification(Notify.CHANGE_FRAGMENT,foldersControllerGED));
                //check first if i have module widged
                if(agent.hasModuleWidged() && Settings.getInstance().getBoolean("GEDTREE_CONTROLLER_SPLITPANE_FILECONTROLER_OPEN", true)){
                    // Opens the documents view at startup only when the agent has the widged
                    // module and the saved open-state setting, true by default, says it was left
                    // open.
                    Facade.getInstance().sendNotification(new Notification(Notify.SPLITPANE_DOCUMENTS_OPEN),this);
                }
            }catch (NullPointerException | NullAgentPointerException exception) {
               // A missing agent sends EXIT_OUTLOOK_APPLICATION, which makes this pane destroy its
               // factories and unregister. The scene is still returned.
               Facade.getInstance().sendNotification(new Notification(Notify.EXIT_OUTLOOK_APPLICATION));
            }
             // SCENE_CREATED is sent whether or not the agent lookup succeeded.
             Facade.getInstance().sendNotification(new Notification(Notify.SCENE_CREATED));
            return scene;
        }
        
        @Override
        protected void finalize() throws Throwable{
            // Sends the exit notification when the pane is finalized by the garbage collector,
            // whose timing the JVM does not guarantee.
            super.finalize();
               Facade.getInstance().sendNotification(new Notification(Notify.EXIT_OUTLOOK_APPLICATION));
        }

        /**
         * handleNotification
         *
         * @param note the Notification to handle
         */
        @Override
        public void handleNotification(INotification note) {
            switch (note.getName()) {
                 // Destroys the folder and document factories only if createScene got far enough
                 // to build them, then unregisters so the pane receives no further notifications.
                 case EXIT_OUTLOOK_APPLICATION:
                       if(foldersControllerGED  != null && foldersControllerGED.getFolderFactory() != null)
                    foldersControllerGED.getFolderFactory().onDestroy();
                     if(documentController != null && documentController.getDocumentFactory() != null)
                    documentController.getDocumentFactory().onDestroy();
                     unregister();
                break;
                case MODULES_CHANGED:
                    // Checks the agent for null because this notification can arrive before
                    // createScene sets it. It reuses the startup rule, and OPEN ignores an already
                    // open view, so repeated notifications do not toggle the pane.
                    if(agent != null && (agent.hasModuleWidged() && Settings.getInstance().getBoolean("GEDTREE_CONTROLLER_SPLITPANE_FILECONTROLER_OPEN", true))){
                    Facade.getInstance().sendNotification(new Notification(Notify.SPLITPANE_DOCUMENTS_OPEN), this);
                    }
                    break;
                case DISPLAY_DRAG_AND_DROP_OVERLAY:
                    // Remembers the pane's visibility before hiding it during drag and drop, so
                    // HIDE can restore it. If HIDE arrives without a preceding DISPLAY, the pane
                    // becomes visible through the default true.
                    previousVisibility = WidgedAddin.this.taskPane.isVisible();
                    WidgedAddin.this.taskPane.setVisible(false);
                    break;
                case HIDE_DRAG_AND_DROP_OVERLAY:
                    WidgedAddin.this.taskPane.setVisible(previousVisibility);
                    break;
                /*
                 * The following case makes it possible to hide the fileDocuments, switch the display direction. 
                 * There are three states: closed, horizontal and vertical.
                 */
                case SPLITPANE_DOCUMENTS_OPEN:
                    // With fewer than two items, the file view is absent, so OPEN is turned into a
                    // SWITCH that can only open it. An already open view is left unchanged.
                    if(splitPaneFolderDocument.getItems().size() < 2){
                        Facade.getInstance().sendNotification(new Notification(Notify.SPLITPANE_DOCUMENTS_SWITCH),this);
                    }
                    break;
                case SPLITPANE_DOCUMENTS_SWITCH: 
                    // SWITCH cycles through three states: closed, open in the startup orientation,
                    // then the opposite orientation, then closed again. For example, with a
                    // horizontal startup it goes closed, horizontal, vertical, closed, horizontal.
                    if(splitPaneFolderDocument.getItems().size() < 2){
                        //ON OUVRE
                        SplitPane.setResizableWithParent(fileView, Boolean.TRUE);
                        splitPaneFolderDocument.add(fileView);
                        Facade.getInstance().sendNotification(new Notification(Notify.CHANGE_FRAGMENT, documentController));
                        splitPaneFolderDocument.setOrientation(orientation == Orientation.HORIZONTAL.ordinal() ? Orientation.HORIZONTAL : Orientation.VERTICAL);
                        Settings.getInstance().setInteger("CUSTOM_WIDGED_ORIENTATION", splitPaneFolderDocument.getOrientation().ordinal());
                        // Marking state 2 makes the next SWITCH flip the orientation instead of
                        // closing the view.
                        switchIterator = 2;
                        // Refreshes the tree selection now that the file view is attached, so the
                        // newly shown documents view follows the selected folder.
                        Facade.getInstance().sendNotification(new Notification(Notify.FOLDER_TREEVIEW_SELECTION_REFRESH), foldersControllerGED);
                        Settings.getInstance().setBoolean("GEDTREE_CONTROLLER_SPLITPANE_FILECONTROLER_OPEN", true);
                    }else if(switchIterator == 2){
                        switchIterator = 0;
                       // Flips relative to the startup orientation rather than the current one,
                       // and saves the result so it becomes the startup orientation next time.
                       splitPaneFolderDocument.setOrientation(orientation == Orientation.HORIZONTAL.ordinal() ? Orientation.VERTICAL : Orientation.HORIZONTAL);
                        Settings.getInstance().setInteger("CUSTOM_WIDGED_ORIENTATION", splitPaneFolderDocument.getOrientation().ordinal());
                    }else{
                    //FERMETURE
                        switchIterator = 0;
                        // Index 1 is always the file view, because the tree was added first in
                        // createScene. The closed state is saved so the view stays closed at the
                        // next startup.
                        splitPaneFolderDocument.getItems().remove(1);
                        Settings.getInstance().setBoolean("GEDTREE_CONTROLLER_SPLITPANE_FILECONTROLER_OPEN", false);
                    }                                  
                // The SWITCH case has no break and falls through to default, which only breaks.
                default:
                    break;
            }
        }

        /**
         * setListNotificationInterests
         */
        @Override
        public void setListNotificationInterests() {
            // Lists the six notification names that match the cases in handleNotification one for
            // one. Using addAll on a set means repeated calls add no duplicates.
            listNotification.addAll(new HashSet<>(Arrays.asList(
                    Notify.DISPLAY_DRAG_AND_DROP_OVERLAY,
                    Notify.HIDE_DRAG_AND_DROP_OVERLAY,
                    Notify.EXIT_OUTLOOK_APPLICATION,
                    Notify.SPLITPANE_DOCUMENTS_SWITCH,
                    Notify.SPLITPANE_DOCUMENTS_OPEN,
                    Notify.MODULES_CHANGED
                    )));
        }

    }
}
