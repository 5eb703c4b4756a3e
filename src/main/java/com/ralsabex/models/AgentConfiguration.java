/*
 * Holds an agent's upload (sync) and download (backup) settings: for each side, a remote GED
 * folder, a local folder, a time of day, an enabled flag and a last start date. The constructor
 * sets placeholder folders, hands itself to AgentConfigurationPeer.getConfiguration and then
 * registers as an observer; populate replaces every setting at once. The validity checks combine
 * the agent's modules with these fields. Instances are ordered by client, user and session type.
 * Folder rename and delete notifications make the peer refresh the stored folder names.
 */
package com.ralsabex.models;

import com.ralsabex.core.I18n;
import com.ralsabex.core.Notify;
import com.ralsabex.core.TreeComparator;
import com.ralsabex.core.Util;
import com.ralsabex.interfaces.INotification;
import com.ralsabex.interfaces.IObserver;
import com.ralsabex.peer.AgentConfigurationPeer;

import java.sql.Time;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;

/**
 * Synchronisation and backup configuration of an agent authenticated to the GED
 */
public class AgentConfiguration implements Comparable<AgentConfiguration>, IObserver {
    /**
     * userId, clientId and sessionType are copied from the agent at construction and form the key
     * that compareTo uses.
     */
    private int userId;
    private int clientId;
    private SessionType sessionType;
    /**
     * Filled by setListNotificationInterests and returned as the same set by
     * getListNotificationInterests.
     */
    private final HashSet<Notify> listNotification = new HashSet<>();
    private Agent agent;
    // Remote GED folder the local files are sent to
    private SynchroFolder syncDirGED;
    private String syncDirLocal = "";
    /**
     * Holds epoch zero until values are loaded; only the hour and minute are meaningful, since the
     * hour and minute setters pin the date part.
     */
    private Date syncDirTime = new Date(0);
    private boolean syncDirEnabled = false;
    // for user information
    private Date syncLastStarted = new Date(0);
    private SynchroFolder backupDirGED;
    private String backupDirLocal = "";
    private Date backupDirTime = new Date(0);
    private boolean backupDirEnabled = false;
    // for user information
    private Date backupLastStarted = new Date(0);
    private boolean backupDeleteAfter = false;
    private boolean copyOnUploadSuccessEnable = true;

    public boolean isCopyOnUploadSuccessEnable() {
        return copyOnUploadSuccessEnable;
    }

    public void setCopyOnUploadSuccessEnable(boolean copyOnUploadSuccessEnable) {
        this.copyOnUploadSuccessEnable = copyOnUploadSuccessEnable;
    }

    /**
     * Order matters: both GED folders get the placeholder id -1 with an empty name before the peer
     * loads stored values. As a result, the id getters never meet a null folder, and an unset
     * folder fails the >= 0 validity tests. The agent and its profile must be non-null.
     */
    AgentConfiguration(Agent agent) {
        this.agent = agent;
        this.userId = agent.getUserId();
        this.clientId = agent.getClientId();
        this.sessionType = agent.getProfile().getSessionType();
        this.setSyncDirGED(-1, "");
        this.setBackupDirGED(-1, "");
        AgentConfigurationPeer.getInstance().getConfiguration(this);
        this.register();
    }

    /**
     * Replaces every stored setting; each GED folder is rebuilt as a new SynchroFolder.
     * syncDirTime and backupDirTime must be non-null because getTime() is read on them. The
     * last-started dates are stored as given and may be null, a case the formatted getters handle.
     */
    public void populate(String syncDirGEDName,
            int syncDirGEDId,
            String syncDirLocal,
            Time syncDirTime,
            boolean syncDirEnabled,
            Date syncLastStarted,
            String backupDirGEDName,
            int backupDirGEDId,
            String backupDirLocal,
            Time backupDirTime,
            boolean backupDirEnabled,
            Date backupLastStarted,
            boolean deleteAfter,
            boolean copyOnUploadSuccessEnable) {
        this.setSyncDirGED(syncDirGEDId, syncDirGEDName);
        this.setSyncDirLocal(syncDirLocal);
        this.setSyncDirEnabled(syncDirEnabled);
        this.setSyncLastStarted(syncLastStarted);
        this.setBackupDirGED(backupDirGEDId, backupDirGEDName);
        this.setBackupDirLocal(backupDirLocal);
        this.setBackupDirEnabled(backupDirEnabled);
        this.setBackupLastStarted(backupLastStarted);
        this.setBackupDeleteAfter(deleteAfter);
        // The times are copied into new Time objects rather than keeping the caller's instances.
        this.setSyncDirTime(new Time(syncDirTime.getTime()));
        this.setBackupDirTime(new Time(backupDirTime.getTime()));
        this.setCopyOnUploadSuccessEnable(copyOnUploadSuccessEnable);

    }

    /**
     * The date is shown only when it is after the epoch; a null or epoch-zero value gives the
     * not-found message. The French strings go to I18n.getString, with the formatted date as the
     * argument for %s.
     */
    public String getFormatedLastBackup() {
        if (this.backupLastStarted != null && this.backupLastStarted.getTime() > 0) {
            return I18n.getInstance().getString("Dernière récupération de la GED le %s ", Util.getInstance().dateToString(this.backupLastStarted));
        } else {
            return I18n.getInstance().getString("Pas de dernière récupération de la GED trouvé");
        }
    }

    /**
     * Follows the same rule as getFormatedLastBackup, applied to the upload date.
     */
    public String getFormatedLastSync() {
        if (this.syncLastStarted != null && this.syncLastStarted.getTime() > 0) {
            return I18n.getInstance().getString("Dernier envoi vers la GED le %s ", Util.getInstance().dateToString(this.syncLastStarted));
        } else {
            return I18n.getInstance().getString("Pas de dernier envoi vers la GED trouvé");
        }
    }

    public int getClientId() {
        return clientId;
    }

    public int getUserId() {
        return userId;
    }

    public SessionType getSessionType() {
        return sessionType;
    }

    public SynchroFolder getSyncDirGED() {
        return syncDirGED;
    }

    public String getBackupDirLocal() {
        return backupDirLocal;
    }

    public void setBackupDirLocal(String backupDirLocal) {
        this.backupDirLocal = backupDirLocal;
    }

    public SynchroFolder getBackupDirGED() {
        return backupDirGED;
    }

    public String getSyncDirLocal() {
        return syncDirLocal;
    }

    public void setSyncDirLocal(String syncDirLocal) {
        this.syncDirLocal = syncDirLocal;
    }

    public Date getBackupDirTime() {
        return backupDirTime;
    }

    private void setBackupDirTime(Date backupDirTime) {
        this.backupDirTime = backupDirTime;
    }

    public Date getSyncDirTime() {
        return syncDirTime;
    }

    private void setSyncDirTime(Date syncDirTime) {
        this.syncDirTime = syncDirTime;
    }

    /**
     * Compares clientId, then userId, then the session type number, and returns 0 only when all
     * three match. Folder settings never affect the order. Example: client 2, user 9 sorts before
     * client 3, user 1.
     */
    @Override
    public int compareTo(AgentConfiguration configuration) {
        if (this.getClientId() > configuration.getClientId()) {
            return 1;
        } else if (this.getClientId() < configuration.getClientId()) {
            return -1;
        } else if (this.getUserId() > configuration.getUserId()) {
            return 1;
        } else if (this.getUserId() < configuration.getUserId()) {
            return -1;
        } else if (this.getSessionType().getType() > configuration.getSessionType().getType()) {
            return 1;
        } else if (this.getSessionType().getType() < configuration.getSessionType().getType()) {
            return -1;
        } else {
            return 0;
        }
    }

    public boolean isSyncDirEnabled() {
        return syncDirEnabled;
    }

    public void setSyncDirEnabled(boolean syncDirEnabled) {
        this.syncDirEnabled = syncDirEnabled;
    }

    public boolean isBackupDirEnabled() {
        return backupDirEnabled;
    }

    public void setBackupDirEnabled(boolean backupDirEnabled) {
        this.backupDirEnabled = backupDirEnabled;
    }

    /**
     * True only when the agent has the backup module, backup is enabled, a GED folder id of 0 or
     * more has been set (the -1 placeholder fails) and the local path is non-empty. backupDirLocal
     * must be non-null.
     */
    public boolean isBackupConfigurationValid() {
        return agent.hasModuleBackup() && this.isBackupDirEnabled() && this.getBackupDirGEDId() >= 0 && !this.getBackupDirLocal().equals("");
    }

    /**
     * Applies the same four conditions as isBackupConfigurationValid, using the synchro module and
     * the sync fields.
     */
    public boolean isSyncConfigurationValid() {
        return agent.hasModuleSynchro() && this.isSyncDirEnabled() && this.getSyncDirGEDId() >= 0 && !this.getSyncDirLocal().equals("");
    }

    public Integer getSyncDirGEDId() {
        return syncDirGED.getId();
    }

    public Integer getBackupDirGEDId() {
        return backupDirGED.getId();
    }

    /**
     * Each call builds a fresh SynchroFolder bound to this agent; an id of -1, as the constructor
     * uses, fails isSyncConfigurationValid.
     */
    public void setSyncDirGED(int id, String name) {
        this.syncDirGED = new SynchroFolder(this.agent, id, name);
    }

    /**
     * Keeps the current hour, replaces the minutes and pins the date to year 1, month field 1
     * (February), day 1, so that only the time of day varies. Seconds and milliseconds carry over
     * from the previous value. Example: 14:05 with min 30 becomes 14:30. Calendar is lenient by
     * default, so min 75 rolls into the next hour.
     */
    public void setSyncDirMinutes(int min) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(this.getSyncDirTime());
        cal.set(1, 1, 1, cal.get(Calendar.HOUR_OF_DAY), min);
        this.setSyncDirTime(cal.getTime());
    }

    /**
     * Keeps the current minutes and replaces the hour, with the same date pinning and lenient
     * rollover as setSyncDirMinutes; for example, hour 25 becomes 01:xx on the next day.
     */
    public void setSyncDirHours(int hour) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(this.getSyncDirTime());
        cal.set(1, 1, 1, hour, cal.get(Calendar.MINUTE));
        this.setSyncDirTime(cal.getTime());
    }

    public void setBackupDirGED(int id, String name) {
        backupDirGED = new SynchroFolder(this.agent, id, name);
    }

    /**
     * Works like setSyncDirMinutes, applied to the backup time.
     */
    public void setBackupDirMinutes(int Min) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(this.getBackupDirTime());
        cal.set(1, 1, 1, cal.get(Calendar.HOUR_OF_DAY), Min);
        this.setBackupDirTime(cal.getTime());
    }

    /**
     * Works like setSyncDirHours, applied to the backup time.
     */
    public void setBackupDirHours(int hour) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(this.getBackupDirTime());
        cal.set(1, 1, 1, hour, cal.get(Calendar.MINUTE));
        this.setBackupDirTime(cal.getTime());
    }

    /**
     * Stamps the current time on the upload (sync) side or the download (backup) side according to
     * the action type, then asks the peer to save it through the agent. Any other action type
     * changes nothing, but the save still runs. The Calendar round trip leaves the date unchanged.
     */
    public void setLastStarted(TreeComparator.TYPE_ACTION actionType) {
        Date todayDate = new java.util.Date();
        Calendar currentDate = Calendar.getInstance();
        currentDate.setTime(todayDate);
        todayDate = currentDate.getTime();
        if (actionType == TreeComparator.TYPE_ACTION.UPLOAD_TREE) {
            this.syncLastStarted = todayDate;
        } else if (actionType == TreeComparator.TYPE_ACTION.DOWNLOAD_TREE) {
            this.backupLastStarted = todayDate;
        }
        AgentConfigurationPeer.saveLastTime(this.agent);
    }

    /**
     * Mirrors setLastStarted: UPLOAD_TREE reads the sync date, DOWNLOAD_TREE reads the backup
     * date, and any other type gives null.
     */
    public Date getLastStarted(TreeComparator.TYPE_ACTION actionType) {
        if (actionType == TreeComparator.TYPE_ACTION.UPLOAD_TREE) {
            return this.getSyncLastStarted();
        } else if (actionType == TreeComparator.TYPE_ACTION.DOWNLOAD_TREE) {
            return this.getBackupLastStarted();
        }
        return null;
    }

    public Date getBackupLastStarted() {
        return backupLastStarted;
    }

    private void setBackupLastStarted(Date backupLastStarted) {
        this.backupLastStarted = backupLastStarted;
    }

    public Date getSyncLastStarted() {
        return syncLastStarted;
    }

    private void setSyncLastStarted(Date syncLastStarted) {
        this.syncLastStarted = syncLastStarted;
    }

    /**
     * The two interests here are exactly the cases that handleNotification acts on.
     */
    @Override
    public void setListNotificationInterests() {
        listNotification.addAll(new HashSet<Notify>(Arrays.asList(new Notify[]{
            Notify.FOLDER_NAME_REFRESHED,
            Notify.FOLDER_DELETED
        })));
    }

    /**
     * Both cases make the peer refresh the stored folder names for this agent; any other
     * notification name has no effect.
     */
    @Override
    public void handleNotification(INotification note) {
        switch (note.getName()) {
            case FOLDER_NAME_REFRESHED:
                AgentConfigurationPeer.updateDirNames(this.agent);
                break;
            case FOLDER_DELETED:
                AgentConfigurationPeer.updateDirNames(this.agent);
                break;
        }
    }

    @Override
    public HashSet<Notify> getListNotificationInterests() {
        return listNotification;
    }

    public boolean isBackupDeleteAfter() {
        return backupDeleteAfter;
    }

    public void setBackupDeleteAfter(boolean bcackuDeleteAfter) {
        this.backupDeleteAfter = bcackuDeleteAfter;
    }
}
