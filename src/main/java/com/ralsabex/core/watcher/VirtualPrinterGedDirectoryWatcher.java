/*
 * Watches the shared virtual_print directory under the config directory. Once a file there has
 * settled, it logs the move, records an analytics event and moves the file into the main directory
 * where files are dropped for upload. init watches the directory only when AgentPeer supplies a
 * virtual print agent, and that agent is handed to the reader thread.
 */
package com.ralsabex.core.watcher;

import com.ralsabex.core.AppLogger;
import com.ralsabex.core.Facade;
import com.ralsabex.core.Notification;
import com.ralsabex.core.Notify;
import com.ralsabex.core.Observable;
import com.ralsabex.core.analytics.AnalyticsTracker;
import com.ralsabex.core.exception.NullAgentPointerException;
import com.ralsabex.core.watcher.abstracts.BaseVirtualPrinterDirectoryWatcher;
import com.ralsabex.models.Agent;
import com.ralsabex.models.FileUploadBundle;
import com.ralsabex.peer.AgentPeer;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchService;

public class VirtualPrinterGedDirectoryWatcher extends BaseVirtualPrinterDirectoryWatcher {

    private static final VirtualPrinterGedDirectoryWatcher INSTANCE = new VirtualPrinterGedDirectoryWatcher();

    private File virtualPrintDirectory;

    private VirtualPrinterGedDirectoryWatcher() {
    }

    @Override
    public File getVirtualPrintDirectory() {
        // Same lazily cached <config dir>/virtual_print path as the Cybble watcher.
        if (this.virtualPrintDirectory == null) {
            this.virtualPrintDirectory = new File(Facade.getInstance().getConfigDirPath(), "virtual_print");
        }
        return virtualPrintDirectory;
    }

    public static BaseVirtualPrinterDirectoryWatcher getInstance() {
        return INSTANCE;
    }


    @Override
    protected Agent getAgentPrinter() throws NullAgentPointerException {
        // Delegates entirely to AgentPeer; if that throws NullAgentPointerException, init sets up
        // no watch.
        return AgentPeer.getInstance().getVirtualPrintAgent();
    }

    @Override
    protected void onFileReady(FileUploadBundle fileUploadBundle) {
        // TODO : notifier l'ui ?
        AppLogger.getInstance().log(this, "Move to main dir  " + fileUploadBundle.getFile().getPath());

        // notif analytics
        Facade.getInstance().sendNotification(new Notification(Notify.ANALYTICS_TRACKING, new AnalyticsTracker("INCOMING_VIRTUALPRINT_GED_PDF_FILE", fileUploadBundle.getName())));

        // déplace le fichier vers le dossier de dépot des fichiers pour upload
        fileUploadBundle.moveToMainDir();

    }


    @Override
    protected void init() {

        super.init();

        try {
            // With no virtual print agent the exception skips all setup and the directory stays
            // unwatched.
            Agent agent = this.getAgentPrinter();

            Path toWatch = Paths.get(this.getVirtualPrintDirectory().getAbsolutePath());

            try {

                WatchService watchService = toWatch.getFileSystem().newWatchService();

                this.watchServices.add(watchService);

                // The reader is started before the directory is registered and carries the agent
                // for every event it reads; any failure in this block is only logged.
                Facade.getInstance().execute(new MyWatchQueueReader(this, watchService, agent), Observable.THREAD_TYPE.NEW_THREAD);

                toWatch.register(watchService, StandardWatchEventKinds.ENTRY_CREATE);

            } catch (Throwable e) {

                AppLogger.getInstance().logThrowable(this, e);

            }
        } catch (NullAgentPointerException ignored) {
        }


    }

}
