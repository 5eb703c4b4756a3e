/*
 * Watches the virtual print directory under the config directory for the agent that has the
 * virtual print module and an active Cybble link, and routes each settled file according to the
 * workflows it last received. The workflow set arrives through a
 * VIRTUAL_PRINT_CONFIGURATION_LOADED notification, which setListNotificationInterests subscribes
 * to and handleNotification stores. When zero or one workflow is known, the file is moved to the
 * main directory with routing hints. When the set is unknown or holds several workflows, a
 * configuration request is raised for the file and sent to the UI.
 */
package com.ralsabex.core.watcher;

import com.ralsabex.core.AppLogger;
import com.ralsabex.core.Facade;
import com.ralsabex.core.I18n;
import com.ralsabex.core.Notification;
import com.ralsabex.core.Notify;
import com.ralsabex.core.Observable;
import com.ralsabex.core.VirtualPrintWorflowManager;
import com.ralsabex.core.analytics.AnalyticsTracker;
import com.ralsabex.core.exception.NullAgentPointerException;
import com.ralsabex.core.uinotification.UINotification;
import com.ralsabex.core.uinotification.UINotificationLevel;
import com.ralsabex.core.watcher.abstracts.BaseVirtualPrinterDirectoryWatcher;
import com.ralsabex.interfaces.INotification;
import com.ralsabex.models.Agent;
import com.ralsabex.models.FileUploadBundle;
import com.ralsabex.models.PrintUploadBundle;
import com.ralsabex.peer.AgentPeer;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchService;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;

/**
 * Service qui permet de detecter si un fichier est ajouter dans un dossier et cela de maniere automatique.
 */
public class VirtualPrinterCybbleDirectoryWatcher extends BaseVirtualPrinterDirectoryWatcher {


    private static final VirtualPrinterCybbleDirectoryWatcher INSTANCE = new VirtualPrinterCybbleDirectoryWatcher();
    /**
     * Null until the configuration notification arrives; onFileReady handles null the same way as
     * two or more workflows.
     */
    private LinkedHashSet<VirtualPrintWorflowManager.VirtualPrintWorkflow> virtualPrintWorkflows;
    private File virtualPrintDirectory;


    /**
     * Constructeur
     */
    private VirtualPrinterCybbleDirectoryWatcher() {
        super();
    }


    @Override
    public File getVirtualPrintDirectory() {
        // Resolved lazily to <config dir>/virtual_print and cached; the GED watcher resolves the
        // same path.
        if (this.virtualPrintDirectory == null) {
            this.virtualPrintDirectory = new File(Facade.getInstance().getConfigDirPath(), "virtual_print");
        }
        return virtualPrintDirectory;
    }

    /**
     * Recuperer l'instance du service
     *
     * @return BaseVirtualPrinterDirectoryWatcher
     */
    public static BaseVirtualPrinterDirectoryWatcher getInstance() {
        return INSTANCE;
    }


    @Override
    protected Agent getAgentPrinter() throws NullAgentPointerException {
        // The first agent in the list's iteration order that has the virtual print module and an
        // active Cybble agent is used. With none, the exception tells callers there is no printer
        // agent.
        for (Agent agent : AgentPeer.getInstance().getList()) {
            if (agent.hasModuleVirtualPrint() && AgentPeer.getInstance().isCybbleAgentActive(agent)) {
                return agent;
            }
        }
        throw new NullAgentPointerException();
    }

    @Override
    protected void onFileReady(FileUploadBundle fileUploadBundle) {

        // notif analytics
        Facade.getInstance().sendNotification(new Notification(Notify.ANALYTICS_TRACKING, new AnalyticsTracker("INCOMING_VIRTUALPRINT_CYBBLE_PDF_FILE", fileUploadBundle.getName())));

        // si il y a aucun workflow vide le virtualprint
        // s'il y a plus d'un workflow on demande la configuration
        if (virtualPrintWorkflows != null && virtualPrintWorkflows.size() < 2) {

            // This branch handles a known set of zero workflows or exactly one workflow.
            String title = I18n.getInstance().getString("Nouveau document détecté");
            // The client and profile names of the agent are appended only when more than one agent
            // exists, so the user can tell which agent received the document.
            if (AgentPeer.getInstance().count() > 1) {
                title = title.concat(" (" + fileUploadBundle.getAgent().getProfile().getClientName() + " " + fileUploadBundle.getAgent().getProfile().getName() + ")");
            }

            Facade.getInstance().sendNotification(new Notification(Notify.SYSTRAY_NOTIFICATION, new UINotification(UINotificationLevel.INFO, title, I18n.getInstance().getString("Le document %s est en cours de configuration", fileUploadBundle.getName()))));

            HashMap<String, Object> hashMap = new HashMap<>();

            // With one workflow, its id and an overriding route go with the file. With none, the
            // file is marked as coming from an empty virtual print. The two checks exclude each
            // other, so exactly one of them applies.
            if (virtualPrintWorkflows.size() != 0) {
                VirtualPrintWorflowManager.VirtualPrintWorkflow virtualPrintWorkflow = virtualPrintWorkflows.iterator().next();
                hashMap.put("virtualPrintWorFlowId", virtualPrintWorkflow.getId());
                hashMap.put("overridedRoute", "CYBBLE_POST_FILE_WITH_VIRTUAL_PRINT_WORKFLOW");
            }

            if (virtualPrintWorkflows.size() == 0) {
                hashMap.put("from", "emptyVirtualPrint");
            }

            // If the move into the main directory fails, the file goes to the error directory
            // instead.
            if (!fileUploadBundle.moveToMainDir(hashMap)) {
                fileUploadBundle.moveToErrorDir();
            }

        }
        // sinon on demande la configuration
        else {

            // Reached when the workflow set is still null or holds two or more workflows.
            PrintUploadBundle printUploadBundle = PrintUploadBundle.getPrintUploadBundle(fileUploadBundle);

            String title = I18n.getInstance().getString("Nouveau document détecté");
            if (AgentPeer.getInstance().count() > 1) {
                title = title.concat(" (" + fileUploadBundle.getAgent().getProfile().getClientName() + " " + fileUploadBundle.getAgent().getProfile().getName() + ")");
            }

            // Only a print bundle not yet flagged as a configuration request is attached, flagged
            // and announced. A bundle that is already flagged gets no further notifications.
            if (!printUploadBundle.isConfigurationRequest()) {

                fileUploadBundle.setPrintUploadBundle(printUploadBundle);

                printUploadBundle.setConfigurationRequest(true);

                Facade.getInstance().sendNotification(new Notification(Notify.SYSTRAY_NOTIFICATION, new UINotification(UINotificationLevel.INFO, title, I18n.getInstance().getString("Le document %s est en attente de configuration", fileUploadBundle.getName()))));
                Facade.getInstance().sendNotification(new Notification(Notify.FILE_ON_VIRTUALPRINTCYBBLE, printUploadBundle));

            }
        }

    }


    @Override
    protected void expectSizeSteadyLoop(File writeFilePath) {
        try {
            Agent agentPrinter = this.getAgentPrinter();
            VirtualPrintWorflowManager virtualPrintWorflowManager = agentPrinter.getVirtualPrintWorflowManager();
            // Asks the manager for its workflows before the wait and ignores the returned value.
            // When there is no printer agent this step is skipped and the wait still runs.
            virtualPrintWorflowManager.getVirtualPrintWorkFlows();
        } catch (NullAgentPointerException ignored) {
        }

        super.expectSizeSteadyLoop(writeFilePath);
    }

    /**
     * Handle notification
     *
     * @param note INotification
     */
    @SuppressWarnings("unchecked")
    @Override
    public void handleNotification(INotification note) {

        // The base handling runs first; only the configuration message is handled here.
        super.handleNotification(note);

        switch (note.getName()) {
            case VIRTUAL_PRINT_CONFIGURATION_LOADED:
                // Unchecked cast of the body to the workflow set, which replaces whatever set was
                // stored before.
                this.virtualPrintWorkflows = (LinkedHashSet<VirtualPrintWorflowManager.VirtualPrintWorkflow>) note.getBody();
                break;
            default:
                break;
        }

    }

    /**
     * Initialisation du service, surveillance du repertoire d'impression virtuelle
     */
    @Override
    protected void init() {

        super.init();

        try {
            // Without a printer agent the exception skips the whole setup, so no directory is
            // watched.
            Agent agent = this.getAgentPrinter();

            Path toWatch = Paths.get(this.getVirtualPrintDirectory().getAbsolutePath());

            try {

                WatchService watchService = toWatch.getFileSystem().newWatchService();

                this.watchServices.add(watchService);

                // The reader is started before the directory is registered, and it carries the
                // printer agent for every event it reads.
                Facade.getInstance().execute(new MyWatchQueueReader(this, watchService, agent), Observable.THREAD_TYPE.NEW_THREAD);

                toWatch.register(watchService, StandardWatchEventKinds.ENTRY_CREATE);

            } catch (Throwable e) {

                AppLogger.getInstance().logThrowable(this, e);

            }
        } catch (NullAgentPointerException ignored) {
        }


    }


    @Override
    public void setListNotificationInterests() {
        super.setListNotificationInterests();
        // Adds the configuration message to the base interests so that handleNotification receives
        // it.
        super.getListNotificationInterests().addAll(new HashSet<Notify>(Collections.singletonList(Notify.VIRTUAL_PRINT_CONFIGURATION_LOADED)));
    }

}
