/*
 * Base observer that turns application timer, agent-update and exit notifications into scans of
 * watched directories, and hands each qualifying file to subclass hooks. The first timer tick
 * (after clearing the Windows hidden attribute) and every UPDATE_AGENTS notification call init,
 * which closes the registered watch services and schedules checkDirectories. Later ticks rescan on
 * the configured period. Subclasses list files through loopFileOnDirectory, filter them with
 * checkBaseCommon and checkBaseFileCommon, and wait in expectSizeSteadyLoop before calling
 * onFileReady. The exit notification sets a shared flag that stops both the scans and the queue
 * readers.
 */
package com.ralsabex.core.watcher.abstracts;

import com.ralsabex.core.AppLogger;
import com.ralsabex.core.Facade;
import com.ralsabex.core.I18n;
import com.ralsabex.core.Notification;
import com.ralsabex.core.Notify;
import com.ralsabex.core.Observable;
import com.ralsabex.core.Settings;
import com.ralsabex.core.Util;
import com.ralsabex.core.watcher.AgentMainDirectoryWatcher;
import com.ralsabex.interfaces.INotification;
import com.ralsabex.interfaces.IObserver;
import com.ralsabex.models.Agent;
import com.ralsabex.models.FileUploadBundle;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.apache.commons.io.FileUtils;

public abstract class BaseDirectoryWatcher implements IObserver {

    /**
     * Watch services registered by subclasses; init closes and forgets all of them, which also
     * ends any MyWatchQueueReader blocked on one.
     */
    protected final List<WatchService> watchServices = Collections.synchronizedList(new ArrayList<>());
    private final HashSet<Notify> listNotification = new HashSet<>();
    /**
     * True until the first TIMER_APPLICATION notification, which does one-time setup instead of a
     * periodic check.
     */
    private boolean firstloop = true;
    /**
     * Set by EXIT_APPLICATION_REQUEST and never cleared; read by checkBaseCommon and by every
     * queue reader loop.
     */
    private boolean ending = false;
    /**
     * Guard against overlapping passes of loopFileOnDirectory on this watcher.
     */
    private boolean processing = false;

    /**
     * Timing values for expectSizeSteadyLoop: the sleep between size samples, the same delay in
     * seconds, the cap on samples, and how many equal samples confirm that a file is complete.
     */
    protected abstract int getDelayInMillisecondBetweenEachSizeControlLoop();
    protected abstract int getDelayInSecondBetweenEachSizeControlLoop();
    protected abstract int getMaxWaitingBeforeContinue();
    protected abstract int getCountLoopBeforeValidate();

    /**
     * Rebuilds watching from scratch: each service is closed (a failure is logged and the rest
     * still close), the list is emptied, and checkDirectories is scheduled on a new thread with 20
     * as the delay.
     */
    protected void init(){
        AppLogger.getInstance().log(this, "update");
        for(WatchService watchService : this.watchServices){
            try {
                watchService.close();
            }catch (Throwable e){
                AppLogger.getInstance().logThrowable(this,e);
            }
        }
        this.watchServices.clear();
        Facade.getInstance().scheduleOnNewThread(this::checkDirectories, 20L);
    }

    protected abstract Collection<File> getDirectories();

    protected abstract void checkDirectories();
    protected abstract void checkDirectory(Agent agent);
    protected abstract void checkfile(File _file,Agent agent);

    protected abstract void onFileReady(FileUploadBundle fileUploadBundle);

    /**
     * Rejects files that are empty, hidden while UPLOAD_HIDDEN_FILE is off (the default), or
     * recognised by the bundle as EUK files; in that last case the temporary bundle is destroyed
     * before returning false.
     */
    protected boolean checkBaseFileCommon(File _file, Agent agent){
        if( _file.length() == 0 ){
            return false;
        }
        if( _file.isHidden() && !Settings.getInstance().getBoolean("UPLOAD_HIDDEN_FILE",false) ){
            return false;
        }
        FileUploadBundle fileUploadBundle = FileUploadBundle.createFileUploadBundle(_file,agent);
        if(fileUploadBundle.isEukFile()){
            fileUploadBundle.onDestroy();
            return false;
        }
        return true;
    }

    /**
     * Gate for a directory check: it fails when exit was requested, the agent is inactive or the
     * agent has no token, each time sending UPLOAD_FILES_PROCESSING with body 0.
     */
    protected boolean checkBaseCommon(Agent agent){
        if( ending ){
            AppLogger.getInstance().log(this, "checkdir canceled cause Application exit");
            Facade.getInstance().sendNotification(new Notification(Notify.UPLOAD_FILES_PROCESSING, 0));
            return false;
        }
        if( !agent.isActive() ){
            AppLogger.getInstance().log(this, "checkdir canceled Agent isActive == false");
            Facade.getInstance().sendNotification(new Notification(Notify.UPLOAD_FILES_PROCESSING, 0));
            return false;
        }
        if( agent.getToken() == null ){
            AppLogger.getInstance().log(this, "checkdir canceled Agent getToken == null");
            Facade.getInstance().sendNotification(new Notification(Notify.UPLOAD_FILES_PROCESSING, 0));
            return false;
        }
        return true;
    }

    protected void loopFileOnDirectory(File directory, Agent agent , Notify notify){
        Collection<File> files = getFilesInDirectory(directory);
        int count = files.size();
        // An empty directory clears the processing flag, logging if it was still set, so a flag
        // left over from a pass that did not finish cannot block later scans.
        if( count == 0 ){
            if(this.processing){
                AppLogger.getInstance().log(this, "Chelou");
            }
            this.processing = false;
        }
        // Another pass is running, so this one returns without touching the files.
        if( this.processing ){
            AppLogger.getInstance().log(this, "canceled cause processing");
            return;
        }
        this.processing = true;
        AppLogger.getInstance().log(this, "loopFileOnDirectory "+directory.getAbsolutePath());
        // With a notify, the remaining count is sent before and after each file; for three files
        // the bodies are 3 and 2, then 2 and 1, then 1 and 0.
        for( File _file : files ){
            if( notify != null ){
                Facade.getInstance().sendNotification( new Notification(notify, count) );
            }
            checkfile(_file,agent);

            if( notify != null ){
                Facade.getInstance().sendNotification(new Notification( notify, --count ));
            }
        }
        files.clear();
        this.processing = false;
    }

    /**
     * Each equal sample lowers the counter and each changed sample raises it. With a counter of 3
     * and a stable file, sample 0 stores the size and samples 1 to 3 bring the counter to 0, which
     * ends the wait. The wait also ends when the file disappears or getMaxWaitingBeforeContinue
     * samples have been taken, and no result is reported either way.
     */
    protected void expectSizeSteadyLoop(File file){
        int loop = 0;
        long size = 0L;
        int maxWait = getMaxWaitingBeforeContinue();
        int confirmSizeLoop = getCountLoopBeforeValidate();
        while( loop < maxWait && file.exists() ){
            AppLogger.getInstance().log(this,"controlooop "+file.getName());
            if( loop != 0 ){
                Facade.getInstance().sleep(getDelayInMillisecondBetweenEachSizeControlLoop());
                // A recorded size of 0 never counts as stable, so a file that is still empty keeps
                // being polled until the sample cap.
                if( size != 0 && file.length() == size ){
                    AppLogger.getInstance().log(this,"size and read loop");
                    AppLogger.getInstance().log(this," file.length() "+file.length());
                    AppLogger.getInstance().log(this," size "+size);
                    AppLogger.getInstance().log(this,"confirmSizeLoop "+confirmSizeLoop);
                    confirmSizeLoop--;
                    if( confirmSizeLoop <= 0 ){
                        AppLogger.getInstance().log(AgentMainDirectoryWatcher.class.getSimpleName(), "Ending cause size equal  size : "+size+" file size "+file.length());
                        break;
                    }
                }else if(file.length() != size){
                    confirmSizeLoop++;
                }
            }
            size = file.length();
            loop++;
        }
    }

    /**
     * Lists every file below the directory recursively (null means no extension filter); a missing
     * path or a plain file yields an empty mutable list, which callers may clear.
     */
    protected Collection<File> getFilesInDirectory(File directory){
        if( directory.isDirectory() ) {
            return FileUtils.listFiles(directory, null, true);
        }
        return new ArrayList<>();
    }

    @Override
    public void handleNotification(INotification note) {
        switch (note.getName()){
            case TIMER_APPLICATION:
                long timer = (long) note.getBody();
                // On Windows the first tick clears dos:hidden on every watched file so
                // checkBaseFileCommon does not skip them, logging failures per file, and then init
                // starts watching.
                if(firstloop){
                    if(Util.getInstance().getOs().isWindows()){
                        AppLogger.getInstance().log(this, "Remove hidden property of files");
                        for( File directory: getDirectories() ){
                            for( File file : getFilesInDirectory(directory)){
                                try{
                                    Files.setAttribute(file.toPath(), "dos:hidden", false);
                                }catch (Throwable e){
                                    AppLogger.getInstance().logThrowable(this,e);
                                }
                            }
                        }
                    }
                    firstloop = false;
                    init();
                }else{
                    // Later ticks run checkDirectories on a new thread whenever the timer body is
                    // a multiple of WATCH_SEND_DIR_LOOP_TIMER (default 60); for example, ticks 60
                    // and 120 trigger a scan, but tick 61 does not.
                    if( timer % Settings.getInstance().getLong("WATCH_SEND_DIR_LOOP_TIMER", 60L) == 0 ){
                        Facade.getInstance().execute(this::checkDirectories, Observable.THREAD_TYPE.NEW_THREAD);
                    }
                }
                break;

            case UPDATE_AGENTS:
                // A change of agents rebuilds all watch services and rescans.
                init();
                break;

            case EXIT_APPLICATION_REQUEST:
                AppLogger.getInstance().log(this,"receive ending signal");
                ending = true;
                break;

            default:
                break;
        }
    }

    /**
     * Only a disallowed extension is handled: LINKAGE_FAIL is sent and, if the file is still
     * there, it is moved to the error directory and a failure naming the extension with a
     * localized message is reported. Other failures are only logged.
     */
    protected void onFailed( FileUploadBundle fileUploadBundle){
        AppLogger.getInstance().log(this,"isUploadable false !  "+fileUploadBundle.getPath());
        if( !fileUploadBundle.isExtensionAllowed() ){
            AppLogger.getInstance().log(this,"Invalid extension "+fileUploadBundle.getExtension());
            Facade.getInstance().sendNotification(new Notification(Notify.LINKAGE_FAIL,fileUploadBundle));
            if( fileUploadBundle.exists() ){
                fileUploadBundle.moveToErrorDir();
                fileUploadBundle.notifyFail(fileUploadBundle.getExtension().concat(" : " + I18n.getInstance().getString("Ce type de fichier n'est pas autorisé")));
            }
        }
    }

    @Override
    public void setListNotificationInterests() {
        // Subscribes to the three notifications that handleNotification acts on.
        this.listNotification.addAll(new HashSet<>(Arrays.asList(
                Notify.UPDATE_AGENTS,
                Notify.TIMER_APPLICATION,
                Notify.EXIT_APPLICATION_REQUEST))
        );
    }

    @Override
    public HashSet<Notify> getListNotificationInterests() {
        return this.listNotification;
    }

    /**
     * Reader for one watch service bound to one agent; it blocks in take, so it needs a thread of
     * its own.
     */
    protected class MyWatchQueueReader implements Runnable {
        private final BaseDirectoryWatcher baseDirectoryWatcher;
        private final WatchService watchService;
        private final Agent agent;

        public MyWatchQueueReader(BaseDirectoryWatcher baseDirectoryWatcher, WatchService watchService , Agent agent) {
            this.baseDirectoryWatcher = baseDirectoryWatcher;
            this.watchService = watchService;
            this.agent = agent;
        }

        /**
         * Takes the next key from the watch service queue until the
         * application ends, checking the directory on file creation.
         */
        @Override
        public void run() {
            // Any throwable, including the ClosedWatchServiceException that take raises after init
            // closes the service, ends the reader silently; ending is only seen after take returns
            // a key.
            try {
                WatchKey key = this.watchService.take();
                while (key != null && !baseDirectoryWatcher.ending) {
                    for (WatchEvent<?> event : key.pollEvents()) {
                        if ( event.kind() == StandardWatchEventKinds.ENTRY_CREATE ){
                            // One creation event is enough: after passing 4000 to Facade.sleep,
                            // the agent's directory is checked once and the key's remaining events
                            // are skipped.
                            Facade.getInstance().sleep(4000);
                            checkDirectory(agent);
                            break;
                        }
                    }
                    // The key must be reset, or the service queues no further events for that
                    // directory.
                    key.reset();
                    key = this.watchService.take();
                }
            } catch (Throwable e) {
                // exit.
            }
        }
    }
}
