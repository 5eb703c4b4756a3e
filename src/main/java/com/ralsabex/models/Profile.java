/*
 * Represents one user account on one client under one session type. It holds identity fields fixed
 * at construction plus a mutable token, session timing and workflow flag. Identity is the
 * serialized "userId-clientId-type" string used by equals and serialize, while compareTo orders by
 * client, then user, then type, which sorted sets of profiles rely on. Session duration comes from
 * settings scoped to this profile. The hasModule methods answer feature checks from per-profile
 * settings, the application type, the session type or a config directory.
 */
package com.ralsabex.models;

import com.ralsabex.core.AppLogger;
import com.ralsabex.core.ApplicationInstanceManager;
import com.ralsabex.core.Facade;
import com.ralsabex.core.I18n;
import com.ralsabex.core.Notify;
import com.ralsabex.core.Settings;
import com.ralsabex.interfaces.INotifiable;
import com.ralsabex.interfaces.INotification;
import com.ralsabex.interfaces.ISerializable;
import com.ralsabex.interfaces.ISessionPath;
import com.ralsabex.peer.ProfilePeer;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

public class Profile implements ISessionPath, INotifiable, ISerializable, Comparable<Profile> {

	private final int userId;
	private final int clientId;
	private final String clientName;
	private final HashSet<Notify> listNotification = new HashSet<>();
	private final String login;
	private final String name;
	private final SessionType sessionType;
	/**
	 * Built once from userId, clientId and session type; for example 12, 3 and type 1 give
	 * "12-3-1". Login, names and token play no part in it.
	 */
	private final String serialized;
	private String token;
	private String allowedExtensions = "";
	private long sessionEnd;
	private long sessionDuration;
	private boolean workflow = false;
	private int cybbleUserId;

	/**
	 * Null until hasModuleVirtualPrint first runs, then kept for the life of the profile.
	 */
	private Boolean hasModuleVirtualPrint;

	private Boolean hasModuleScanner;

	/**
	 * Short form: token stays null, allowedExtensions stays empty and sessionDuration stays 0
	 * until they are set.
	 */
	public Profile(int userId, int clientId, int status, String login, String name, String clientName) {
		this.userId = userId;
		this.clientId = clientId;
		this.sessionType = new SessionType(status);
		this.serialized = String.valueOf(getUserId()).concat("-").concat(String.valueOf(getClientId()).concat("-")).concat(String.valueOf(getSessionType().getType()));
		this.login = login;
		this.name = name;
		this.clientName = clientName;
		// register() runs only after every final field is assigned, in both constructors.
		register();
	}

	public Profile(int userId, int clientId, int status, String login, String name, String clientName, String allowedExtensions, String token) {
		this.userId = userId;
		this.clientId = clientId;
		this.sessionType = new SessionType(status);
		this.serialized = String.valueOf(getUserId()).concat("-").concat(String.valueOf(getClientId()).concat("-")).concat(String.valueOf(getSessionType().getType()));
		this.login = login;
		this.name = name;
		this.clientName = clientName;
		this.allowedExtensions = allowedExtensions;
		this.token = token;
		// Read with this profile as the serializable key, so each account can hold its own
		// duration; falls back to Agent.Duration._30M.
		this.sessionDuration = Settings.getInstance().getLongBySerializable(this, "SESSION_SETTING_DURATION", Agent.Duration._30M.getDuration());
		register();
	}

	@Override
	public HashSet<Notify> getListNotificationInterests() {
		return listNotification;
	}

	/**
	 * Ties on clientId fall through to userId, then to the session type number. Profiles equal on
	 * all three compare as 0, so a TreeSet keeps only the first one added.
	 */
	public int compareTo(Profile profile) {

		if (getClientId() != profile.getClientId())
			return getClientId() > profile.getClientId() ? 1 : -1;
		else if (getUserId() != profile.getUserId())
			return getUserId() > profile.getUserId() ? 1 : -1;
		else if (getSessionType().getType() > profile.getSessionType().getType())
			return 1;
		else if (getSessionType().getType() < profile.getSessionType().getType())
			return -1;
		else
			return 0;

	}

	public boolean equals(Profile p) {
		// Compares only the serialized key, so profiles differing only in name, login or token
		// count as equal here.
		return p != null && this.serialized.equals(p.serialized);
	}

	public String getAllowedExtensions() {
		return allowedExtensions;
	}

	public int getClientId() {
		return clientId;
	}

	public String getClientName() {
		return clientName;
	}

	public String getLogin() {
		return login;
	}

	public int getCybbleUserId() {
		return cybbleUserId;
	}

	public void setCybbleUserId(int cybbleUserId) {
		this.cybbleUserId = cybbleUserId;
	}

	public String getName() {
		return name;
	}

	//region DURATION

	long getSessionDuration() {
		return this.sessionDuration;
	}

	void setSessionDuration(String sessionDuration) {
		// When the label equals the one Agent.Duration.get gives for -1, the
		// SESSION_SERVER_DURATION setting is used, defaulting to 3600000. Any other label is
		// looked up as a Duration constant.
		if (sessionDuration.equals(Agent.Duration.get(-1L))) {
			this.sessionDuration = Settings.getInstance().getInteger("SESSION_SERVER_DURATION", 3600000).intValue();
			AppLogger.getInstance().log(this, "set duration defaut " + this.sessionDuration);
		} else {
			this.sessionDuration = Agent.Duration.get(sessionDuration).getDuration();
			AppLogger.getInstance().log(this, "set duration custom " + this.sessionDuration);
		}
	}

	long getSessionEnd() {
		return this.sessionEnd;
	}

	void setSessionEnd(long sessionEnd) {
		this.sessionEnd = sessionEnd;
	}
	//endregion

	@Override
	public String getProfileSessionPath() {
		return this.sessionType.getSessionPath();
	}

	@Override
	public String getProfileToken() {
		return getToken();
	}

	public String getSessionPath() {
		return this.sessionType.getSessionPath();
	}

	public SessionType getSessionType() {
		return this.sessionType;
	}

	public String getToken() {
		// The literal text "null" is also reported as no token, just like a real null.
		if (this.token != null && this.token.equals("null")) {
			return null;
		}
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public int getUserId() {
		return this.userId;
	}

	public void handleNotification(INotification note) {
		// Nothing is handled: every notification name reaches the default branch and returns.
		switch (note.getName()) {
			default:
				return;
		}
	}

	public void setListNotificationInterests() {
		// Declares interest in web-service success and failure notifications, although
		// handleNotification acts on neither.
		listNotification.addAll(new HashSet<>(Arrays.asList(Notify.WS_SUCCESS, Notify.WS_FAIL)));
	}

	public boolean isValid() throws Exception {

		// Any session type other than the ADM and USR integer codes raises an exception with a
		// translated message, instead of returning false.
		if (getSessionType().getType() != SessionType.ADM_AS_INT && getSessionType().getType() != SessionType.USR_AS_INT)
			throw new Exception(I18n.getInstance().getString("Agent incompatible avec ce type de compte"));

		// For a supported type, valid means both ids are non-zero.
		return this.userId != 0 && this.clientId != 0;
	}

	public boolean isWorkflow() {
		return this.workflow;
	}

	public void setWorkflow(boolean workflow) {
		this.workflow = workflow;
	}

	public void save() throws Exception {
		ProfilePeer.getInstance().save(this);
	}

	public String toString() {
		// Joins session type, client name and name with single spaces.
		return getSessionType().toString().concat(" ").concat(getClientName()).concat(" ").concat(getName());
	}

	@Override
	public String serialize() {
		return serialized;
	}

	//region MODULES

	boolean hasModuleAlarm() {
		// Either of the two alarm module names enables the feature.
		return Settings.getInstance().hasModule(this, Settings.Module.alarme) || Settings.getInstance().hasModule(this, Settings.Module.alarm);
	}

	boolean hasModuleWorkflow() {
		return Settings.getInstance().hasModule(this, Settings.Module.workflow);
	}

	public boolean hasModuleSynchro() {
		return Settings.getInstance().hasModule(this, Settings.Module.agentSync);
	}

	public boolean hasModuleBackupDeleteAfter() {
		return Settings.getInstance().hasModule(this, Settings.Module.backupDeleteAfter);
	}

	public boolean hasModuleBackup() {
		return Settings.getInstance().hasModule(this, Settings.Module.agentBackup);
	}

	public boolean hasModuleVersionning() {
		return Settings.getInstance().hasModule(this, Settings.Module.documentRevision);
	}

	boolean hasModuleFileAssociation() {
		return Settings.getInstance().hasModule(this, Settings.Module.fileAssociation);
	}

	boolean hasModuleAutoUpdateDocument() {
		// True for every application type except the one constant tested here; no settings are
		// consulted.
		return (!ApplicationInstanceManager.getApplicationType().equals(ApplicationInstanceManager.TYPE.CYBBLE_APPLICATION));
	}

	boolean hasModuleWidged() {
		return Settings.getInstance().hasModule(this, Settings.Module.widged);
	}

	//region treeMenu

	boolean hasModuleUserShared() {
		return this.getSessionType().equals("ADM");
	}

	boolean hasModuleCompaniesShared() {
		return this.getSessionType().equals("ADM");
	}

	boolean hasModuleInbox() {
		return true;
	}

	boolean hasModuleOutbox() {
		return true;
	}

	boolean hasModuleConfidential() {
		return this.getSessionType().equals("USR");
	}

	boolean hasModuleWrite() {
		return true;
	}

	boolean hasModuleToSend() {
		return this.getSessionType().equals("ADM");
	}

	boolean hasModuleInError() {
		return true;
	}

	boolean hasModuleShared() {
		// Needs the "ADM" session type and the global MODULE_SHARED setting set to true, which
		// defaults to false.
		return this.getSessionType().equals("ADM") && Settings.getInstance().getBoolean("MODULE_SHARED", false).equals(true);
	}

	boolean hasModuleSettings() {
		return true;
	}

	boolean hasModulePartners() {
		return true;
	}

	boolean hasModuleDisconnect() {
		return true;
	}

	boolean hasModulePrint(){
	return true;
	}

	boolean hasModuleAccount() {
		return true;
	}

	boolean hasModuleSign() {
		return Settings.getInstance().hasModule(this, Settings.Module.stampFile);
	}

	boolean hasModulePostSign() {
		return this.getSessionType().equals("USR");
	}

	boolean hasModuleTrashReader() {
		return true;
	}

	boolean hasModulePostal() {
		return true;
	}

	boolean hasModuleTrashWriter() {
		return true;
	}

	boolean hasModuleCutDocumentReceived() {
		return true;
	}

	boolean hasModuleVirtualPrint() {
		if (hasModuleVirtualPrint == null) {
			// Enabled by the presence of a virtual_print directory under the config directory. It
			// is checked only once, so a directory created or removed later is not seen by this
			// profile.
			File virtualPrintDirectory = new File(Facade.getInstance().getConfigDirPath(), "virtual_print");
			this.hasModuleVirtualPrint = virtualPrintDirectory.exists() && virtualPrintDirectory.isDirectory();
		}
		return hasModuleVirtualPrint;
	}

    boolean hasModuleCybbleAdvancedSetting() {
        // A global setting rather than a per-profile module, defaulting to true.
        return Settings.getInstance().getBoolean("MODULE_CYBBLE_ADVANCED_SETTINGS", true);
    }

	boolean hasModuleNotePaper() {
		return true;
	}

	boolean hasModulePayPost() {
		return true;
	}

	//endregion
	//endregion
}
