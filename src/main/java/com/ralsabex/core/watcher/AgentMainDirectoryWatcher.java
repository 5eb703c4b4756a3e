/*
 * Watches the main directory of each active agent for new files and uploads each one once its size
 * has stopped changing and the network is up. Through the hooks of BaseDirectoryWatcher, init
 * starts one reader thread per agent directory. checkDirectories rescans every agent directory and
 * reports the pending file count, and checkDirectory then checkfile take each file through the
 * network check, the size wait and the upload or failure path. The timing hooks turn the Settings
 * values into the delays and loop counts the base class uses.
 */
package com.ralsabex.core.watcher;

import com.ralsabex.core.AppLogger;
import com.ralsabex.core.Facade;
import com.ralsabex.core.Notification;
import com.ralsabex.core.Notify;
import com.ralsabex.core.Observable;
import com.ralsabex.core.Settings;
import com.ralsabex.core.exception.ApiHostException;
import com.ralsabex.core.network.NetWorkObserver;
import com.ralsabex.core.watcher.abstracts.BaseDirectoryWatcher;
import com.ralsabex.models.Agent;
import com.ralsabex.models.FileUploadBundle;
import com.ralsabex.peer.AgentPeer;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchService;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;

/**
 * Service qui permet de detecter si un fichier est ajouter dans un dossier et cela de maniere automatique.
 */
public class AgentMainDirectoryWatcher extends BaseDirectoryWatcher {


    /**
     * The singleton is built in the static initializer, so the instance fields below read Settings
     * once, when the class first loads, and keep those values for the life of the process.
     */
    private final static AgentMainDirectoryWatcher INSTANCE = new AgentMainDirectoryWatcher();
    /**
     * The default of 800 is doubled, giving 1600 ms between two size checks.
     */
    private final int UPLOAD_FILE_SIZE_DELAY = Settings.getInstance().getInteger("UPLOAD_FILE_SIZE_DELAY", 800) * 2;
    private final int UPLOAD_FILE_MAX_TIME_DELAY = Settings.getInstance().getInteger("UPLOAD_FILE_MAX_TIME_DELAY", 2);
    /**
     * The default of 6 is doubled, giving 12 checks before a file size counts as stable.
     */
    private final int UPLOAD_FILE_SIZE_VALIDATION_LOOP = Settings.getInstance().getInteger("UPLOAD_FILE_SIZE_VALIDATION_LOOP", 6) * 2;

    /**
     * Constructeur
     */
    private AgentMainDirectoryWatcher() {
        super();
        AppLogger.getInstance().log(this, "construct");
    }

    /**
     * Recuperer l'instance du service
     *
     * @return AgentMainDirectoryWatcher
     */
    public static AgentMainDirectoryWatcher getInstance() {
        return INSTANCE;
    }

    @Override
    protected int getDelayInMillisecondBetweenEachSizeControlLoop() {
        return UPLOAD_FILE_SIZE_DELAY;
    }

    @Override
    protected int getDelayInSecondBetweenEachSizeControlLoop() {
        // Integer division: 1600 ms gives 1 second, and any delay below 1000 ms gives 0.
        return UPLOAD_FILE_SIZE_DELAY / 1000;
    }

    /**
     * calculer la durée max avant vérification de la non modification d'un fichier
     *
     * @return int
     */
    @Override
    protected int getMaxWaitingBeforeContinue() {
        // Multiplies the configured minutes by the number of loops per minute; with the defaults,
        // 2 * (60 / 1) = 120. Math.max treats a 0-second delay as 1 second so the division never
        // divides by zero.
        return UPLOAD_FILE_MAX_TIME_DELAY * (60 / Math.max(1, this.getDelayInSecondBetweenEachSizeControlLoop()));
    }

    @Override
    protected int getCountLoopBeforeValidate() {
        return UPLOAD_FILE_SIZE_VALIDATION_LOOP;
    }

    /**
     * Initialisation du service, surveillance du repertoire principal de chaque agent actif
     */
    @Override
    protected void init() {

        // The base setup runs first, before the per-agent watch services are added to
        // watchServices.
        super.init();

        // listAgent

        Set<Agent> listAgents = AgentPeer.getInstance().getList();

        // browse agent

        for (Agent agent : listAgents) {

            // Inactive agents get no watch service and so no reader thread.
            if (!agent.isActive()) {
                continue;
            }

            Path toWatch = Paths.get(agent.getMainDir());

            if (toWatch == null) {
                continue;
            }

            try {

                WatchService watchService = toWatch.getFileSystem().newWatchService();

                this.watchServices.add(watchService);

                // The reader thread is started on the new service before the directory is
                // registered, and it gets this agent so the events it reads are tied to it.
                Facade.getInstance().execute(new MyWatchQueueReader(this, watchService, agent), Observable.THREAD_TYPE.NEW_THREAD);

                toWatch.register(watchService, StandardWatchEventKinds.ENTRY_CREATE);

            } catch (Throwable e) {

                // A failure for one agent is only logged, so the loop goes on to the remaining
                // agents.
                AppLogger.getInstance().logThrowable(this, e);

            }

        }

    }

    /**
     * Verification des repertoires
     */
    @Override
    protected void checkDirectories() {

        Set<Agent> listAgents = AgentPeer.getInstance().getList();

        boolean hasFilesToProcess;
        // Running total across every agent; it is sent in the notification below even when it is
        // 0.
        int count = 0;

        for (Agent agent : listAgents) {

            if (new File(agent.getMainDir()).isDirectory()) {

                Collection<File> files = this.getFilesInDirectory(new File(agent.getMainDir()));

                hasFilesToProcess = false;

                // Counts the files one by one, and a non-empty collection also marks this agent
                // for a check. With two agents holding 3 and 0 files, count ends at 3 and only the
                // first agent is checked.
                for (File ignored : files) {
                    hasFilesToProcess = true;
                    count++;
                }

                if (hasFilesToProcess) {

                    this.checkDirectory(agent);

                }

            }
        }

        Facade.getInstance().sendNotification(new Notification(Notify.UPLOAD_FILES_PROCESSING, count));
    }


    /**
     * Verification d'un repertoire
     *
     * @param agent Agent
     */
    @Override
    protected synchronized void checkDirectory(Agent agent) {

        if (!this.checkBaseCommon(agent)) {
            return;
        }

        try {
            // When the network is not enabled, or its status cannot be read, the pass is dropped
            // and a count of 0 is published so listeners see no work in progress.
            if (!NetWorkObserver.getInstance().getNetworkStatus().equals(NetWorkObserver.ENABLE)) {
                AppLogger.getInstance().log(this, "checkdir canceled by Network status");
                Facade.getInstance().sendNotification(new Notification(Notify.UPLOAD_FILES_PROCESSING, 0));
                return;
            }
        } catch (ApiHostException e) {
            AppLogger.getInstance().logException(this, e);
            Facade.getInstance().sendNotification(new Notification(Notify.UPLOAD_FILES_PROCESSING, 0));
            return;
        }

        AppLogger.getInstance().log(this, "checkdir " + agent.getMainDir());

        this.loopFileOnDirectory(new File(agent.getMainDir()), agent, Notify.UPLOAD_FILES_PROCESSING);

    }


    /**
     * Verification d'un fichier
     *
     * @param _file File
     * @param agent Agent
     */
    @Override
    protected synchronized void checkfile(File _file, Agent agent) {

        // Same network gate as checkDirectory, but here it returns quietly without moving or
        // uploading the file.
        if (!this.checkBaseFileCommon(_file, agent)) {
            return;
        }

        try {
            if (!NetWorkObserver.getInstance().getNetworkStatus().equals(NetWorkObserver.ENABLE)) {
                return;
            }
        } catch (ApiHostException e) {
            AppLogger.getInstance().logException(this, e);
            return;
        }

        /*
         * Attendre que la taille du fichier soit stable pour s assurer qu il n est plus en
         * upload
         */
        this.expectSizeSteadyLoop(_file);

        // The bundle is built only after the size has settled, and it decides whether the file is
        // uploadable; a file that is not uploadable goes to onFailed.
        FileUploadBundle fileUploadBundle = FileUploadBundle.createFileUploadBundle(_file, agent);

        if (fileUploadBundle.isUploadable()) {
            this.onFileReady(fileUploadBundle);
        } else {
            this.onFailed(fileUploadBundle);
        }


    }


    /**
     * For agent directories a ready file is uploaded directly, whereas the virtual printer
     * watchers move it on instead.
     */
    @Override
    protected void onFileReady(FileUploadBundle fileUploadBundle) {
        fileUploadBundle.upload();
    }

    @Override
    protected Collection<File> getDirectories() {
        // Lists the main directory of every agent, inactive agents included, because no isActive
        // filter is applied here as it is in init.
        Collection<File> collection = new ArrayList<>();
        Set<Agent> listAgents = AgentPeer.getInstance().getList();
        for (Agent agent : listAgents) {
            collection.add(new File(agent.getMainDir()));
        }
        return collection;
    }

}
