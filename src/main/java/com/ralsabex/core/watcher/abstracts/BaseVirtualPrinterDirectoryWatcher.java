/*
 * Watches a single virtual print directory for the printer agent and passes each file to
 * onFileReady once its size has settled. A periodic or event-driven check resolves the agent and
 * runs a directory pass without progress notifications. Each file then goes through the shared
 * filters, a size-stability wait, and then onFileReady or onFailed. The timing values give a
 * one-second sample interval, three confirming samples and a cap of 120 samples.
 */
package com.ralsabex.core.watcher.abstracts;

import com.ralsabex.core.AppLogger;
import com.ralsabex.core.ApplicationInstanceManager;
import com.ralsabex.core.I18n;
import com.ralsabex.core.exception.NullAgentPointerException;
import com.ralsabex.models.Agent;
import com.ralsabex.models.FileUploadBundle;
import com.ralsabex.peer.AgentPeer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

public abstract class BaseVirtualPrinterDirectoryWatcher extends BaseDirectoryWatcher {

    /**
     * 1000 ms between size samples, a multiplier of 2 on the samples per minute, and 3 confirming
     * samples.
     */
    private final int UPLOAD_FILE_SIZE_DELAY = 1000;
    private final int UPLOAD_FILE_MAX_TIME_DELAY = 2;
    private final int UPLOAD_FILE_SIZE_VALIDATION_LOOP = 3;

    public abstract File getVirtualPrintDirectory();
    protected abstract Agent getAgentPrinter() throws NullAgentPointerException;

    @Override
    protected void checkDirectories(){
        try {
            Agent agent = getAgentPrinter();
            Collection<File> files = getFilesInDirectory(getVirtualPrintDirectory());
            boolean hasFilesToProcess = false;
            for(File ignored: files){
                hasFilesToProcess = true;
            }
            if( hasFilesToProcess ) {
                checkDirectory(agent);
            }
        } catch (NullAgentPointerException ignored) {}
    }

    @Override
    protected synchronized void checkDirectory(Agent agent){
        if(checkBaseCommon(agent)) {
            AppLogger.getInstance().log(this, "checkdir " + getVirtualPrintDirectory());
            loopFileOnDirectory(getVirtualPrintDirectory(), agent, null);
        }
    }

    @Override
    protected synchronized void checkfile(File _file, Agent agent ){
        if( !checkBaseFileCommon(_file,agent)){
            return;
        }

        if( !ApplicationInstanceManager.getApplicationType().equals(ApplicationInstanceManager.TYPE.CYBBLE_APPLICATION) ){
            if( agent.isVerbose() ){
                String title = I18n.getInstance().getString("Nouveau document détecté");
                if( AgentPeer.getInstance().count() > 1 ) {
                    title = title.concat(" (" + agent.getProfile().getClientName() + " " + agent.getProfile().getName() + ")");
                }
            }
        }

        FileUploadBundle fileUploadBundle = FileUploadBundle.createFileUploadBundle(_file, agent);

        // The wait happens only for a processable bundle; isProcessable is asked again afterwards,
        // and a false answer sends the file to onFailed.
        if( fileUploadBundle.isProcessable() ) {
            expectSizeSteadyLoop(_file);
        }

        if( fileUploadBundle.isProcessable() ) {
            onFileReady(fileUploadBundle);
        }else{
            onFailed(fileUploadBundle);
        }
    }

    @Override
    protected Collection<File> getDirectories() {
        Collection<File> collection = new ArrayList<>();
        if( this.getVirtualPrintDirectory().exists() && this.getVirtualPrintDirectory().isDirectory() ) {
            collection.add(this.getVirtualPrintDirectory());
        }
        return collection;
    }

    @Override
    protected int getDelayInMillisecondBetweenEachSizeControlLoop() {
        return UPLOAD_FILE_SIZE_DELAY;
    }

    @Override
    protected int getDelayInSecondBetweenEachSizeControlLoop() {
        return UPLOAD_FILE_SIZE_DELAY/1000;
    }

    @Override
    protected int getMaxWaitingBeforeContinue() {
        // Samples per minute times the multiplier: 2 * (60 / 1) = 120. Math.max keeps a sub-second
        // delay, which gives 0 seconds, from causing a division by zero.
        return UPLOAD_FILE_MAX_TIME_DELAY * (60 / Math.max(1, getDelayInSecondBetweenEachSizeControlLoop()));
    }

    @Override
    protected int getCountLoopBeforeValidate() {
        return UPLOAD_FILE_SIZE_VALIDATION_LOOP;
    }
}
