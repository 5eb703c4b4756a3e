/*
 * Agent ties one Profile to three local folders (send, copies, errors), a server token, a few role
 * flags and a set of module permissions. Construction works out default folders or takes stored
 * ones, builds a "userId-clientId-sessionType" key, decides the Outlook, Word and virtual-print
 * roles from AgentPeer and Settings, then calls register(). Saving validates the folders, reuses
 * or requests a token, persists through AgentPeer and fires one-shot callbacks. Server replies
 * come back through handleNotification and are matched to the Route objects this agent last sent.
 * Most hasModule checks delegate to the Profile, several also gated by the send right.
 */
package com.ralsabex.models;

import com.ralsabex.core.AppLogger;
import com.ralsabex.core.ApplicationInstanceManager;
import com.ralsabex.core.Facade;
import com.ralsabex.core.I18n;
import com.ralsabex.core.Notification;
import com.ralsabex.core.Notify;
import com.ralsabex.core.Settings;
import com.ralsabex.core.SpecialsFolder;
import com.ralsabex.core.TreeComparator;
import com.ralsabex.core.Util;
import com.ralsabex.core.VirtualPrintWorflowManager;
import com.ralsabex.core.exception.RoutingException;
import com.ralsabex.core.exception.WebServiceException;
import com.ralsabex.core.network.NetWorkObserver;
import com.ralsabex.core.nodejs.NodeJSConnector;
import com.ralsabex.core.webservice.WebServiceFactory;
import com.ralsabex.core.webservice.abstracts.Route;
import com.ralsabex.core.webservice.common.JsonParser;
import com.ralsabex.core.webservice.common.Routing;
import com.ralsabex.core.webservice.common.WebServiceResponse;
import com.ralsabex.interfaces.INotifiable;
import com.ralsabex.interfaces.INotification;
import com.ralsabex.interfaces.ISerializable;
import com.ralsabex.interfaces.ISessionPath;
import com.ralsabex.models.company.MyCompany;
import com.ralsabex.peer.AgentConfigurationPeer;
import com.ralsabex.peer.AgentPeer;
import com.ralsabex.peer.ProfilePeer;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

/**
 * Ordering uses the profile, while equality uses the serialized key, so two agents may compare as
 * equal in order without being equal.
 */
public class Agent implements ISessionPath, INotifiable, ISerializable, Comparable<Agent> {

    public static final int TYPE_DEPOSE = 3;

    private final User user = new User();
    private final String FILE_SEPARATOR = File.separator;
    /**
     * These localized names are the leaf folder names under the default parent and also the keys
     * of the map returned by getDefaultDirs.
     */
    private final String I18nMainDir = I18n.getInstance().getString("envois");
    private final String I18nCopyDir = I18n.getInstance().getString("copies");
    private final String I18nErrorDir = I18n.getInstance().getString("erreurs");
    /**
     * Holds absolute paths of directories that allowableDir created itself; cleanTemporiesDir
     * later removes those that stayed empty and unclaimed.
     */
    private final HashSet<String> temporiesDir = new HashSet();
    private final HashSet<Notify> listNotification = new HashSet<>();
    private final Profile profile;

    private AgentConfiguration configuration;
    private int type;
    private MyCompany company;
    private String token;
    private boolean hasRightToSend = true;
    private boolean active = true;
    private boolean verbose = true;
    private boolean workflow = false;
    private String mainDir = "";
    private String copyDir = "";
    private String errorDir = "";
    private boolean isOutlookAgent = false;
    private boolean isWordAgent = false;
    private boolean isVirtualPrintAgent = false;
    private Route getTokenWSRoute;
    private Route postSaveWSRoute;
    private Route getNotePaperRoute;
    private Route hasNotePaperRoute;
    /**
     * Server folder ids start at -1 and are only known once their setters are called.
     */
    private int inboxAllFolderId = -1;
    private int outboxAllFolderId = -1;
    private int toSendFolderId = -1;
    private int sharedFolderId = -1;
    private int inErrorFolderId = -1;
    // local SpecialsFolderId
    private int toPrintId = -100;
    /**
     * These local ids are fixed negative values with no setters, so they never clash with the -1
     * defaults of the server ids above.
     */
    private int signToSign = -101;
    private int signOut = -102;
    private int signIn = -103;
    private int trashId = -104;
    /**
     * One-shot save callbacks: each path that runs one resets both to no-ops, so a callback fires
     * at most once per save.
     */
    private Runnable onPOSTSuccess = () -> {};
    private Runnable onPOSTFail = () -> {};
    /**
     * Resolved lazily by getNotePaperFile and then kept even if the file disappears.
     */
    private File notePaperFile = null;
    /**
     * Identity key built as userId-clientId-sessionType, e.g. user 12, client 7, type 1 gives
     * "12-7-1"; equals compares agents by it.
     */
    private String serialized;
    
    /**
     * Created on first call to getVirtualPrintWorflowManager.
     */
    private VirtualPrintWorflowManager virtualPrintWorflowManager;

    /**
     * Builds a new agent with generated default folders, no token, active and verbose on, workflow
     * off.
     */
    public Agent(Profile profile, int type) {
        this.profile = profile;
        HashMap<String, String> defaultsDirs = getDefaultDirs(profile);
        populate(type, null, true, true, false, defaultsDirs.get(I18nMainDir), defaultsDirs.get(I18nCopyDir), defaultsDirs.get(I18nErrorDir));
        this.serialized = String.valueOf(this.profile.getUserId()).concat("-").concat(String.valueOf(this.profile.getClientId()).concat("-")).concat(String.valueOf(profile.getSessionType().getType()));
        // The role flags are computed again now that serialized is set; with && binding tighter
        // than ||, an agent takes a role if already registered for it, or if the peer holds no
        // agent yet and the matching EXPLICIT_SET setting is false, e.g. the first agent created
        // with no setting gets all three roles.
        isOutlookAgent = AgentPeer.getInstance().isRegisterAsOutlookAgent(this) || AgentPeer.getInstance().count() == 0 && !Settings.getInstance().getBooleanByApiHostName("OUTLOOK_AGENT_EXPLICIT_SET", false);
        isWordAgent = AgentPeer.getInstance().isRegisterAsWordAgent(this) || AgentPeer.getInstance().count() == 0 && !Settings.getInstance().getBooleanByApiHostName("WORD_AGENT_EXPLICIT_SET", false);
        isVirtualPrintAgent = AgentPeer.getInstance().isRegisterAsVirtualPrintAgent(this) || AgentPeer.getInstance().count() == 0 && !Settings.getInstance().getBooleanByApiHostName("VIRTUAL_PRINT_AGENT_EXPLICIT_SET", false);
        this.configuration = new AgentConfiguration(this);
        register();
        // Outside the Cybble application a TreeComparator is prepared for this agent; inside it
        // the agent is marked as the active Cybble agent instead.
        if (!ApplicationInstanceManager.getApplicationType().equals(ApplicationInstanceManager.TYPE.CYBBLE_APPLICATION)) {
            initTreeComparator();
        }
        else {
            AgentPeer.getInstance().setCybbleAgentActive(this);
        }
    }

    /**
     * Rebuilds a stored agent from saved values; serialized is set before populate here, and this
     * path does not mark the Cybble agent active.
     */
    public Agent(Profile profile, int type, String token, boolean active, boolean verbose, boolean workflow, String mainDir, String copyDir, String errorDir) {
        this.profile = profile;
        this.serialized = String.valueOf(this.profile.getUserId()).concat("-").concat(String.valueOf(this.profile.getClientId()).concat("-")).concat(String.valueOf(profile.getSessionType().getType()));
        populate(type, token, active, verbose, workflow, mainDir, copyDir, errorDir);
        this.configuration = new AgentConfiguration(this);
        register();
        if (!ApplicationInstanceManager.getApplicationType().equals(ApplicationInstanceManager.TYPE.CYBBLE_APPLICATION)) {
            initTreeComparator();
        }
    }

    private boolean hasRightToSend() {
        return hasRightToSend;
    }

    public void setHasRightToSend(boolean hasRightToSend) {
        this.hasRightToSend = hasRightToSend;
    }

    public User getUser() {
        return user;
    }

    /**
     * Overwrites every stored field and recomputes the three role flags with the same rule as the
     * constructor, so calling it again can change roles.
     */
    public void populate(int type, String token, boolean active, boolean verbose, boolean workflow, String mainDir, String copyDir, String errorDir) {
        this.type = type;
        this.token = token;
        this.active = active;
        this.verbose = verbose;
        this.workflow = workflow;
        this.mainDir = mainDir;
        this.copyDir = copyDir;
        this.errorDir = errorDir;
        isOutlookAgent = AgentPeer.getInstance().isRegisterAsOutlookAgent(this) || AgentPeer.getInstance().count() == 0 && !Settings.getInstance().getBooleanByApiHostName("OUTLOOK_AGENT_EXPLICIT_SET", false);
        isWordAgent = AgentPeer.getInstance().isRegisterAsWordAgent(this) || AgentPeer.getInstance().count() == 0 && !Settings.getInstance().getBooleanByApiHostName("WORD_AGENT_EXPLICIT_SET", false);
        isVirtualPrintAgent = AgentPeer.getInstance().isRegisterAsVirtualPrintAgent(this) || AgentPeer.getInstance().count() == 0 && !Settings.getInstance().getBooleanByApiHostName("VIRTUAL_PRINT_AGENT_EXPLICIT_SET", false);
    }

    /**
     * True if either the agent or its profile has workflow on; setWorkflow writes both so they
     * stay aligned.
     */
    public boolean isWorkflow() {
        return workflow || getProfile().isWorkflow();
    }

    public void setWorkflow(boolean workflow) {
        getProfile().setWorkflow(workflow);
        this.workflow = workflow;
    }

    private void initTreeComparator() {
        TreeComparator.getInstance(this);
    }

    @Override
    public HashSet<Notify> getListNotificationInterests() {
        return listNotification;
    }

    /**
     * Compares the current epoch milliseconds with the profile's session end; the session stays
     * valid up to and including that instant.
     */
    public boolean hasValidSessionProfile() {
        return new Date().getTime() <= getSessionEnd();
    }

    /**
     * Checks run in order: blank path, path already used by another agent, create the folder if
     * missing, then it must be a directory; it returns at the first failure and notifies only when
     * alert is true. A null path throws on trim, and probing here creates directories as a side
     * effect.
     */
    public synchronized boolean allowableDir(String pathExpected, boolean alert) {
        if (pathExpected.trim().length() == 0) {
            if (alert) {
                Facade.getInstance().sendNotification(new Notification(Notify.WRONG_DIR_SELECTION, I18n.getInstance().getString("Merci de renseigner tous les dossiers")));
            }
            return false;
        }
        // Agents matching this one by serialized key are skipped, so re-checking the agent's own
        // folders passes.
        Set<Agent> agents = AgentPeer.getInstance().retreiveAgentByDir(pathExpected);
        for (Agent agent : agents) {
            if (!equals(agent)) {
                if (alert) {
                    Facade.getInstance().sendNotification(new Notification(Notify.WRONG_DIR_SELECTION, I18n.getInstance().getString("Ce dossier est déjà utilisé").concat("\n" + agent.getProfile().getClientName() + " " + agent.getProfile().getName() + " " + agent.getProfile().getSessionType().toString())));
                }
                return false;
            }
        }
        File dir = new File(pathExpected);
        if (!dir.exists()) {
            try {
                // For a single-name relative path getParentFile returns null, the resulting
                // exception is caught and the path is rejected.
                File dirParent = dir.getParentFile().getCanonicalFile();
                if (!dirParent.exists()) {
                    // Only the immediate parent is created (mkdir, not mkdirs); if a higher level
                    // is also missing the folder cannot be made and the isDirectory check below
                    // rejects it.
                    if (dirParent.mkdir()) {
                        temporiesDir.add(dirParent.getAbsolutePath()); 
                    }
                }
            }
            catch (Exception e) {
                AppLogger.getInstance().logException(this, e);
                return false;
            }
            // A failed mkdir is not reported here; the isDirectory test that follows turns it into
            // a false result.
            if (dir.mkdir()) {
                temporiesDir.add(dir.getAbsolutePath()); 
            }
        }
        dir = new File(pathExpected);
        if (!dir.isDirectory()) {
            if (alert) {
                Facade.getInstance().sendNotification(new Notification(Notify.WRONG_DIR_SELECTION, I18n.getInstance().getString("Vous n'avez pas sélectionner de dossier")));
            }
            return false;               
        }
        return true;
    }
    
    /**
     * Checks main, copy and error folders in that order and stops at the first failure, blanking
     * only that field; e.g. if main passes and copy fails, copyDir becomes "" and errorDir is left
     * unchecked.
     */
    private boolean checkDirs(boolean alert) {
        if (allowableDir(this.mainDir, alert)) {
            if (allowableDir(this.copyDir, alert)) {
                if (allowableDir(this.errorDir, alert)) {
                    AppLogger.getInstance().log(this, "All dir for " + serialize() + " is ok");
                    return true;
                }
                else {
                    AppLogger.getInstance().log(this, "errorDir dir not allowed " + serialize() + " ko");
                    this.errorDir = "";
                }
            }
            else {
                AppLogger.getInstance().log(this, "copyDir dir not allowed " + serialize()  + " ko");
                this.copyDir = "";
            }            
        }
        else {
            AppLogger.getInstance().log(this, "mainDir dir not allowed " + serialize()  + " ko");
            this.mainDir = "";
        }
        return false;
    }

    /**
     * Only existing, empty directories that no agent claims are deleted; the set is cleared
     * afterwards regardless, so any folder kept at this point is forgotten. A parent visited
     * before its still-present child is non-empty and stays.
     */
    public void cleanTemporiesDir() {
        temporiesDir.stream()
                .filter((currentPath) -> (AgentPeer.getInstance().retreiveAgentByDir(currentPath).isEmpty()))
                .forEach((currentPath) -> {
            File tempDir = new File(currentPath);
            if (tempDir.exists() && tempDir.isDirectory() && tempDir.listFiles().length == 0) {
                tempDir.delete();
            }
        });
        temporiesDir.clear();
    }

    @Override
    public int compareTo(Agent agent) {
        return getProfile().compareTo(agent.getProfile());
    }

    /**
     * Removes the agent, its profile and its configuration from their three peers.
     */
    public void delete() {
        AgentPeer.getInstance().delete(this);
        ProfilePeer.getInstance().delete(getProfile());
        AgentConfigurationPeer.getInstance().delete(this);
    }

    /**
     * Overloads rather than overrides Object.equals, so only calls whose argument is statically an
     * Agent reach it; matches same instance or same serialized key.
     */
    public boolean equals(Agent agent) {
        return (agent != null && (this == agent || serialize().equals(agent.serialize())));

    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean value) {
        active = value;
    }

    public int getClientId() {
        return getProfile().getClientId();
    }

    public String getCopyDir() {
        return copyDir;
    }

    /**
     * Stores the path only if it exists, otherwise blanks it, which isValid then reports when
     * copies are enabled.
     */
    public void setCopyDir(String copyDir) {
        File copyDirectory = new File(copyDir);
        if (copyDirectory.exists()) {
            this.copyDir = copyDirectory.toPath().toString();
        }
        else {
            this.copyDir = "";
        }
    }

    /**
     * Root is the user home, or home/resopost/ in the Cybble application (created if missing); the
     * parent folder is the sanitized profile name, prefixed by the session path and "_" in Cybble.
     * If any of the three subfolders is not allowable it tries "name(2)", "name(3)" and so on,
     * sleeping 100 ms between tries, until all three pass, e.g. "Acme" taken gives "Acme(2)".
     */
    private HashMap<String, String> getDefaultDirs(Profile profile) {
        HashMap<String, String> results = new HashMap<>();
        String root;
        
        if (ApplicationInstanceManager.getApplicationType().equals(ApplicationInstanceManager.TYPE.CYBBLE_APPLICATION)) {
            root = System.getProperty("user.home") + FILE_SEPARATOR + "resopost" + FILE_SEPARATOR;
            File dir = new File(root);
            if (!dir.exists() && !dir.mkdir()) {
                AppLogger.getInstance().log(this, "! Enable to create " + dir.getAbsolutePath());
            }
        }
        else {
            root = System.getProperty("user.home") + FILE_SEPARATOR;
        }
        String parentDir;
        if (ApplicationInstanceManager.getApplicationType().equals(ApplicationInstanceManager.TYPE.CYBBLE_APPLICATION)) {
            parentDir = profile.getSessionType().getSessionPath().concat("_").concat(Util.getInstance().sanitizeFilename(profile.getName()));
        }
        else {
            parentDir = Util.getInstance().sanitizeFilename(profile.getName());
        }
        // The || chain short-circuits, so once the main folder fails the copy and error folders of
        // that candidate are not probed or created.
        if (
            !allowableDir(root + parentDir + FILE_SEPARATOR + I18nMainDir, false) ||
            !allowableDir(root + parentDir + FILE_SEPARATOR + I18nCopyDir, false) ||
            !allowableDir(root + parentDir + FILE_SEPARATOR + I18nErrorDir, false)
        ) {
            int i = 2;
            if (ApplicationInstanceManager.getApplicationType().equals(ApplicationInstanceManager.TYPE.CYBBLE_APPLICATION)) {
                parentDir = profile.getSessionType().getSessionPath().concat("_").concat(Util.getInstance().sanitizeFilename(profile.getName()).concat("(" + String.valueOf(i) + ")"));
            }
            else {
                parentDir = Util.getInstance().sanitizeFilename(profile.getName()).concat("(" + String.valueOf(i) + ")");
            }
            while (
                !allowableDir(root + parentDir + FILE_SEPARATOR + I18nMainDir, false) ||
                !allowableDir(root + parentDir + FILE_SEPARATOR + I18nCopyDir, false) ||
                !allowableDir(root + parentDir + FILE_SEPARATOR + I18nErrorDir, false)
            ) {
                i++;
                if (ApplicationInstanceManager.getApplicationType().equals(ApplicationInstanceManager.TYPE.CYBBLE_APPLICATION)) {
                    parentDir = profile.getSessionType().getSessionPath().concat("_").concat(Util.getInstance().sanitizeFilename(profile.getName()).concat("(" + String.valueOf(i) + ")"));
                }
                else {
                    parentDir = Util.getInstance().sanitizeFilename(profile.getName()).concat("(" + String.valueOf(i) + ")");
                }
                Facade.getInstance().sleep(100L);
            }
        }
        results.put(I18nMainDir, root + parentDir + FILE_SEPARATOR + I18nMainDir);
        results.put(I18nCopyDir, root + parentDir + FILE_SEPARATOR + I18nCopyDir);
        results.put(I18nErrorDir, root + parentDir + FILE_SEPARATOR + I18nErrorDir);
        return results;
    }

    public String getErrorDir() {
        return errorDir;
    }

    public void setErrorDir(String errorDir) {
        File errorDirectory = new File(errorDir);
        if (errorDirectory.exists()) {
            this.errorDir = errorDirectory.toPath().toString();
        }
        else {
            this.errorDir = "";
        }
    }

    /**
     * Only runs without a token: sends a synchronous GET on the AGENT route with type and status;
     * the token itself is stored when handleNotification sees the reply for getTokenWSRoute.
     */
    private void getExistingToken() throws RoutingException {
        if (getToken() == null) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("type", getType());
            params.put("status", profile.getSessionType().getType());
            getTokenWSRoute = Routing.getRoute("AGENT", profile, params);
            WebServiceFactory.getInstance().getWebService(this, getTokenWSRoute).send("get", "SYNC");
        }
    }

    /**
     * Builds a root path from the id alone, e.g. id 42 gives "/42" where the separator is "/".
     */
    public Path getFakeRoot(int id) {
        return Paths.get(FILE_SEPARATOR.concat(String.valueOf(id)));
    }

    public String getMainDir() {
        return mainDir;
    }

    public void setMainDir(String mainDir) {
        File mainDirectory = new File(mainDir);
        if (mainDirectory.exists()) {
            this.mainDir = mainDirectory.toPath().toString();
        }
        else {
            this.mainDir = "";
        }
    }

    /**
     * True only with more than one profile, a single profile counts as no list.
     */
    public boolean hasProfileList() {
        return user.getProfiles().size() > 1;
    }

    private void requestProfilesList() {
        user.getProfiles().requestProfilesList(this);
    }
    
    public Boolean hasNotePaperFile() {
        File file = getNotePaperFile();
        return file != null && file.exists();
    }

    /**
     * The file is named notepaper_<profile key>.png in the note paper temp dir; it stays null
     * while that dir does not exist, which hasNotePaperFile treats as no file.
     */
    public File getNotePaperFile() {
        if (notePaperFile == null && Facade.getInstance().getTempDirNotePaper().exists()) {
            notePaperFile = new File(Facade.getInstance().getTempDirNotePaper(), "notepaper_".concat(String.valueOf(getProfile().serialize()).concat(".png")));
        }
        return notePaperFile;
    }

    /**
     * Reuses a recent cached file, otherwise asks the server asynchronously whether a note paper
     * exists; the download and the completion notice happen in handleNotification.
     */
    public void requestNotePaper() {
        if (hasNotePaperFile()) {
            try {
                // Age in milliseconds from the file's last change; the limit below is 345,600,000
                // ms. Any exception in this check is swallowed and the server request is made.
                long expire = new Date().getTime() - getNotePaperFile().lastModified();
                // cached note paper is reused for 4 days, or while offline
                if (expire < 4 * 24 * 60 * 60 * 1000L || !NetWorkObserver.getInstance().getNetworkStatus().equals(NetWorkObserver.ENABLE)) {
                    Facade.getInstance().sendNotification(new Notification(Notify.NOTEPAPER_EXIST, this));
                    return;
                }
            }
            catch (Throwable t) {
            }
        }
        HashMap<String, Object> params = new HashMap<>();
        try {
            hasNotePaperRoute = Routing.getRoute("HAS_NOTE_PAPER", this, params);
            WebServiceFactory.getInstance().getWebService(this, hasNotePaperRoute).send("get", "ASYNC");
        }
        catch (RoutingException e) {
            AppLogger.getInstance().logException(this, e);
        }
    }

    public AgentConfiguration getConfiguration() {
        return configuration;
    }

    public Profile getProfile() {
        return profile;
    }

    /**
     * Created and resolved once on first call, then reused.
     */
    public MyCompany getCompany() {
        if (company == null) {
            company = new MyCompany(this);
            company.resolve(this);
        }
        return company;
    }

    @Override
    public String getProfileSessionPath() {
        return getProfile().getSessionPath();
    }

    @Override
    public String getProfileToken() {
        return getProfile().getToken();
    }

    /**
     * The GED root is fixed at 0.
     */
    public int getRootGed() {
        return 0;
    }

    public int getRootInboxAll() {
        return inboxAllFolderId;
    }

    public void setRootInboxAll(int id) {
        inboxAllFolderId = id;
    }

    public int getRootOutboxAll() {
        return outboxAllFolderId;
    }

    public void setRootOutboxAll(int id) {
        outboxAllFolderId = id;
    }

    public int getRootToSend() {
        return toSendFolderId;
    }

    public void setRootToSend(int id) {
        toSendFolderId = id;
    }

    public int getRootShared() {
        return sharedFolderId;
    }

    public void setRootShared(int id) {
        sharedFolderId = id;
    }

    public int getRootInError() {
        return inErrorFolderId;
    }

    public void setRootInError(int id) {
        inErrorFolderId = id;
    }

    public int getRootToPrint() {
        return toPrintId;
    }

    public int getRootTrash() {
        return trashId;
    }

    public int getRootSignToSign() {
        return signToSign;
    }

    public int getRootSignIn() {
        return signIn;
    }

    public int getRootSignOut() {
        return signOut;
    }

    public long getSessionDuration() {
        return getProfile().getSessionDuration();
    }

    public void setSessionDuration(String sessionDuration) {
        getProfile().setSessionDuration(sessionDuration);        
    }

    public long getSessionEnd() {
        return getProfile().getSessionEnd();
    }

    public void setSessionEnd(long sessionEnd) {
        getProfile().setSessionEnd(sessionEnd);
    }

    @Override
    public String getSessionPath() {
        return "AGT";
    }

    public int getStatus() {
        return getProfile().getSessionType().getType();
    }

    /**
     * The literal string "null" counts as no token; resetToken stores it so later saves take the
     * token-request path.
     */
    @Override
    public String getToken() {
        if (token != null && token.equals("null")) {
            return null;
        }
        return token;
    }

    /**
     * Keeps the old token when the reply has no data.token, so a POST without a token leaves
     * getToken null and leads to the fail callback.
     */
    private void setToken(JsonParser jsonParser) {
        if (jsonParser.getString("data", "token") != null) {
            token = jsonParser.getString("data", "token");
            AppLogger.getInstance().log(this, hashCode() + "setToken");
        }
    }

    public int getType() {
        return type;
    }

    public int getUserId() {
        return getProfile().getUserId();
    }

    public boolean isVerbose() {
        return verbose;
    }

    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }
    
    /**
     * Replies are matched by identity (==) against the Route objects this agent last created, so
     * replies for other agents or earlier routes fall through without effect.
     */
    @Override
    public void handleNotification(INotification note) {
        switch (note.getName()) {
            case WS_SUCCESS:
                WebServiceResponse webServiceResponse = (WebServiceResponse) note.getBody();
                if (webServiceResponse.getWebService().getRoute() == getTokenWSRoute) {
                    AppLogger.getInstance().log(this, "webServiceResponse.getWebService() = getTokenWS !!! ");                    
                    // After a token arrives the folders are rechecked silently, blanking any that
                    // are no longer allowable.
                    setToken(webServiceResponse.getJsonParser());
                    // par sécurité, on revérifie que les dossiers sont OK
                    checkDirs(false);
                }
                else if (webServiceResponse.getWebService().getRoute() == postSaveWSRoute) {
                    // A POST reply counts as success only if it yields a token; the agent is then
                    // persisted, and both callbacks are reset on either outcome.
                    setToken(webServiceResponse.getJsonParser());
                    if (getToken() != null) {                                
                        AgentPeer.getInstance().save(this);
                        onPOSTSuccess.run();
                        onPOSTSuccess = () -> { };
                        onPOSTFail = () -> { };
                    }
                    else {
                        onPOSTFail.run();
                        onPOSTSuccess = () -> { };
                        onPOSTFail = () -> { };
                    }
                }
                else if (webServiceResponse.getWebService().getRoute() == hasNotePaperRoute) {
                    // getBoolean may return null, so it is tested before unboxing.
                    if (webServiceResponse.getJsonParser().getBoolean("data") != null && webServiceResponse.getJsonParser().getBoolean("data")) {
                        try {
                            this.getNotePaperRoute = Routing.getRoute("GET_NOTE_PAPER", this, new HashMap<String, Object>());
                            // Downloads the note paper into the cached file location; its reply
                            // triggers DOWNLOAD_NOTEPAPER_COMPLETE below.
                            WebServiceFactory.getInstance().getWebService(this, getNotePaperRoute, getNotePaperFile()).send("get", "ASYNC");
                        }
                        catch (RoutingException e) {
                            AppLogger.getInstance().logException(this, e);                
                        }
                    }                                        
                }
                else if (webServiceResponse.getWebService().getRoute() == getNotePaperRoute) {
                    Facade.getInstance().sendNotification(new Notification(Notify.DOWNLOAD_NOTEPAPER_COMPLETE, this));
                }
                break;
            case WS_FAIL:
                // Only failures of the save POST are acted on; failed token or note paper requests
                // are ignored here.
                if (note.getBody() instanceof WebServiceException && ((WebServiceException) note.getBody()).getWebService().getRoute() == postSaveWSRoute) {
                    onPOSTFail.run();
                    onPOSTSuccess = () -> { };
                    onPOSTFail = () -> { };
                }
                break;
        }
    }


    @Override
    public void setListNotificationInterests() {
        // Subscribes to WS_SUCCESS and WS_FAIL, the only two cases handleNotification handles.
        listNotification.addAll(new HashSet(Arrays.asList(Notify.WS_SUCCESS, Notify.WS_FAIL)));
    }

    public boolean isWordAgent() {
        return isWordAgent;
    }

    public boolean isOutlookAgent() {
        return isOutlookAgent;
    }

    /**
     * Turning the role on clears it on every other agent in the peer list, keeping one Outlook
     * agent among them; the recursive calls pass false and so do not loop.
     */
    public void setOutlookAgent(boolean value) {
        if (value) {
            for (Agent agent : AgentPeer.getInstance().getList()) {
                if (!agent.equals(this) && agent.isOutlookAgent()) {
                    agent.setOutlookAgent(false);
                }
            }
        }
        isOutlookAgent = value;        
    }

    /**
     * In the Cybble application it needs the send right plus the profile module; elsewhere it
     * needs the profile module plus the virtual-print role.
     */
    public boolean hasModuleVirtualPrint() {
        if (ApplicationInstanceManager.getApplicationType().equals(ApplicationInstanceManager.TYPE.CYBBLE_APPLICATION)) {
            return this.hasRightToSend() && getProfile().hasModuleVirtualPrint();
        }
        else {
            return getProfile().hasModuleVirtualPrint() && isVirtualPrintAgent;
        }
    }

    /**
     * Turning the role on calls setVirtualPrintAgent(false) on every other agent whose
     * hasModuleVirtualPrint() is true.
     */
    public void setVirtualPrintAgent(boolean value) {
        if (value) {
            for (Agent agent : AgentPeer.getInstance().getList()) {
                if (!agent.equals(this) && agent.hasModuleVirtualPrint()) {
                    agent.setVirtualPrintAgent(false);
                }
            }
        }
        isVirtualPrintAgent = value;
    }

    /**
     * Checks in order and returns at the first failure with a WRONG_DIR_SELECTION notice: main
     * set, copies set when enabled, errors set, folders distinct, copies and errors not inside
     * main, then checkDirs(true). "Inside" is a substring test, so main "/h/envois" rejects copies
     * "/h/envois/copies" and also "/h/envois2".
     */
    public boolean isValid() {
        if (getMainDir().length() == 0) {
            Facade.getInstance().sendNotification(new Notification(Notify.WRONG_DIR_SELECTION, I18n.getInstance().getString("Le dossier d'envois n'est pas défini")));
            AppLogger.getInstance().log(this, "Le dossier de dépose principal n'est pas défini");
            return false;
        }
        if (getConfiguration().isCopyOnUploadSuccessEnable() && getCopyDir().length() == 0) {
            Facade.getInstance().sendNotification(new Notification(Notify.WRONG_DIR_SELECTION, I18n.getInstance().getString("Le dossier de copies n'est pas défini")));
            AppLogger.getInstance().log(this, "Le dossier de copies n'est pas défini");
            return false;
        }
        if (getErrorDir().length() == 0) {
            Facade.getInstance().sendNotification(new Notification(Notify.WRONG_DIR_SELECTION, I18n.getInstance().getString("Le dossier d'erreurs n'est pas défini")));
            AppLogger.getInstance().log(this, "Le dossier d'erreurs n'est pas défini");
            return false;
        }
        if (getMainDir().equals(getErrorDir())) {
            Facade.getInstance().sendNotification(new Notification(Notify.WRONG_DIR_SELECTION, I18n.getInstance().getString("Vous devez sélectionner des dossiers distincts")));
            AppLogger.getInstance().log(this, "Vous devez sélectionner des dossiers distincts");
            return false;
        }
        if (getConfiguration().isCopyOnUploadSuccessEnable()) {
            if (getMainDir().equals(getCopyDir())) {
                Facade.getInstance().sendNotification(new Notification(Notify.WRONG_DIR_SELECTION, I18n.getInstance().getString("Vous devez sélectionner des dossiers distincts")));
                AppLogger.getInstance().log(this, "Vous devez sélectionner des dossiers distincts");
                return false;
            }
            if (getCopyDir().equals(getErrorDir())) {
                Facade.getInstance().sendNotification(new Notification(Notify.WRONG_DIR_SELECTION, I18n.getInstance().getString("Vous devez sélectionner des dossiers distincts")));
                AppLogger.getInstance().log(this, "Vous devez sélectionner des dossiers distincts");
                return false;
            }
            if (getCopyDir().contains(getMainDir())) {
                Facade.getInstance().sendNotification(new Notification(Notify.WRONG_DIR_SELECTION, I18n.getInstance().getString("Le dossier de copies ne doit pas se trouver dans le dossier d'envoi")));
                AppLogger.getInstance().log(this, "Le dossier de copies se trouve dans le dossier d'envoi");
                return false;
            }
        }
        if (getErrorDir().contains(getMainDir())) {
            Facade.getInstance().sendNotification(new Notification(Notify.WRONG_DIR_SELECTION, I18n.getInstance().getString("Le dossier d'erreurs ne doit pas se trouver dans le dossier d'envoi")));
            AppLogger.getInstance().log(this, "Le dossier d'erreurs se trouve dans le dossier d'envoi");
            return false;
        }
        boolean checkDirStatus = checkDirs(true);
        AppLogger.getInstance().log(this, getMainDir() + " checkDirStatus : " + checkDirStatus);
        return checkDirStatus;
    }

    /**
     * Sets the session end to now, so hasValidSessionProfile turns false as soon as the clock
     * moves past this millisecond.
     */
    public void resetSessionProfile() {
        setSessionEnd(new Date().getTime());
    }

    /**
     * Stores the "null" marker that getToken reads as no token, and removes the agent from
     * AgentPeer.
     */
    public void resetToken() {
        AppLogger.getInstance().log(this, "reset token ");
        token = "null";
        AgentPeer.getInstance().delete(this);
    }

    /**
     * Reuses the stored callbacks, which are no-ops after any completed save.
     */
    public void save() {
        save(onPOSTSuccess, onPOSTFail);
    }

    /**
     * Invalid folders run onFail, if given, and store nothing. Otherwise the callbacks are kept
     * and the token is reused, fetched or created; the outcome may arrive later through
     * handleNotification.
     */
    public void save(Runnable onSuccess, Runnable onFail) {
        if (!isValid()) {
            if (onFail != null) {
                onFail.run();
            }
            return;
        }
        onPOSTSuccess = onSuccess;
        onPOSTFail = onFail;
        // First tries to fetch a token already issued for this type and status.
        if (getToken() == null) {
            AppLogger.getInstance().log(this, "On save token step1 == null");
            try {
                getExistingToken();
            }
            catch (RoutingException e) {
                AppLogger.getInstance().logException(this, e);
            }
        }
        // Still no token: registers the agent with a POST carrying type, status and the host name,
        // which is left out if the lookup throws.
        if (getToken() == null) {
            AppLogger.getInstance().log(this, "On save token  step2 == null");
            try {
                HashMap<String, Object> params = new HashMap<>();
                params.put("type", getType());
                params.put("status", profile.getSessionType().getType());
                try {
                    params.put("friendlyName", InetAddress.getLocalHost().getHostName());
                }
                catch (Throwable t) {
                    AppLogger.getInstance().logThrowable(this, t);
                }
                postSaveWSRoute = Routing.getRoute(
                    "AGENT",
                    profile,
                    params
                );
                WebServiceFactory.getInstance().getWebService(this, postSaveWSRoute).send("post", "SYNC");
            }
            catch (RoutingException e) {
                onPOSTFail.run();
                onPOSTSuccess = () -> { };
                onPOSTFail = () -> { };
            }
        }                    
        else {
            // With a token already known, the agent is saved locally and succeeds without any
            // server call.
            AgentPeer.getInstance().save(this);
            onPOSTSuccess.run();
            onPOSTSuccess = () -> { };
            onPOSTFail = () -> { };
        }
    }

    @Override
    public String serialize() {
        // Rebuilt on demand from the profile if it was never set.
        if (this.serialized == null) {
            this.serialized = String.valueOf(profile.getUserId()).concat("-").concat(String.valueOf(profile.getClientId()).concat("-")).concat(String.valueOf(profile.getSessionType().getType()));
        }
        return serialized;
    }

    /**
     * Runs only when the folders are valid: sets up the special folders in SYNC mode, resolves the
     * company, requests the profile list and starts the NodeJS connector before announcing
     * REGISTER_AGENT_CYBBLE.
     */
    public void registerCybbleAgent() {
        if (isValid()) {
            SpecialsFolder specialsFolder = new SpecialsFolder(this);
            specialsFolder.setSpecialsFolder("SYNC");
            this.getCompany();
            requestProfilesList();            
            NodeJSConnector.getInstance(this);
            Facade.getInstance().sendNotification(new Notification(Notify.REGISTER_AGENT_CYBBLE, this));
        }
    }

    /**
     * Created on first use and then shared for this agent.
     */
    public VirtualPrintWorflowManager getVirtualPrintWorflowManager() {
        if (virtualPrintWorflowManager == null) {
            virtualPrintWorflowManager  = new VirtualPrintWorflowManager(this);
        }
        return virtualPrintWorflowManager;
    }
    
    public boolean hasModuleAlarm() {
        return getProfile().hasModuleAlarm();
    }

    public boolean hasModuleWorkflow() {
        return getProfile().hasModuleWorkflow();
    }

    public boolean hasModuleSynchro() {
        return getProfile().hasModuleSynchro();
    }

    public boolean hasModuleBackup() {
        return getProfile().hasModuleBackup();
    }

    public boolean hasModuleBackupDeleteAfter() {
        return getProfile().hasModuleBackupDeleteAfter();
    }    

    public boolean hasModuleVersionning() {
        return getProfile().hasModuleVersionning();
    }

    public boolean hasModuleFileAssociation() {
        return getProfile().hasModuleFileAssociation();
    }

    public boolean hasModuleAutoUpdateDocument() {
        return getProfile().hasModuleAutoUpdateDocument();
    }

    public boolean hasModuleWidged() {
        return getProfile().hasModuleWidged();
    }

    /**
     * From here on, modules tied to sending also require hasRightToSend, which starts true and
     * changes only through setHasRightToSend; the others follow the profile alone.
     */
    public boolean hasModuleUserShared() {
        return hasRightToSend() && getProfile().hasModuleUserShared();
    }

    public boolean hasModuleCompaniesShared() {
        return hasRightToSend() && getProfile().hasModuleCompaniesShared();
    }

    public boolean hasModuleInbox() {
        return getProfile().hasModuleInbox();
    }

    public boolean hasModuleOutbox() {
        return hasRightToSend() && getProfile().hasModuleOutbox();
    }

    public boolean hasModuleConfidential() {
        return hasRightToSend() && getProfile().hasModuleConfidential();
    }
    
    public boolean hasModuleWrite() {
        return hasRightToSend() && getProfile().hasModuleWrite();
    }

    public boolean hasModuleToSend() {
        return hasRightToSend() && getProfile().hasModuleToSend();
    }

    public boolean hasModuleInError() {
        return hasRightToSend() && getProfile().hasModuleInError();
    }

    public boolean hasModuleShared() {
        return hasRightToSend() && getProfile().hasModuleShared();
    }

    public boolean hasModuleSettings() {
        return getProfile().hasModuleSettings();
    }

    public boolean hasModulePartners() {
        return getProfile().hasModulePartners();
    }

    public boolean hasModuleDisconnect() {
        return getProfile().hasModuleDisconnect();
    }

    public boolean hasModuleAccount() {
        return getProfile().hasModuleAccount();
    }

    public boolean hasModuleCybbleAdvancedSetting() {
        return getProfile().hasModuleCybbleAdvancedSetting();
    }

    public boolean hasModulePrint() {
        return hasRightToSend() && getProfile().hasModulePrint();
    }

    public boolean hasModuleSign() {
        return hasRightToSend() && getProfile().hasModuleSign();
    }

    public boolean hasModulePostSign() {
        return getProfile().hasModulePostSign();
    }

    public boolean hasModuleTrashReader() {
        return getProfile().hasModuleTrashReader();
    }

    public boolean hasModuleTrashWriter() {
        return getProfile().hasModuleTrashWriter();
    }

    public boolean hasModuleCutDocumentReceived() {
        return getProfile().hasModuleCutDocumentReceived();
    }    

    public boolean hasModuleNotePaper() {
        return hasRightToSend() && getProfile().hasModuleNotePaper();
    }

    public boolean hasModulePayPost() {
        return hasRightToSend() && getProfile().hasModulePayPost();
    }

    public boolean hasModulePostal() {
        return hasRightToSend() && getProfile().hasModulePostal();
    }

    
    /**
     * Session lengths with a display label and a value in milliseconds, e.g. _2M is 2 * 60 * 1000
     * = 120,000 ms; _INFINITY uses -1.
     */
    public enum Duration {
        _2M("2 minutes", 2 * 60 * 1000),
        _5M("5 minutes", 5 * 60 * 1000),
        _15M("15 minutes", 15 * 60 * 1000),
        _30M("30 minutes", 30 * 60 * 1000),
        _1H("1 heure", 60 * 60 * 1000),
        _2H("2 heures", 2 * 60 * 60 * 1000),
        _5H("5 heures", 5 * 60 * 60 * 1000),
        _10H("10 heures", 10 * 60 * 60 * 1000),
        _INFINITY("Maximum", -1);

        /**
         * Maps each label to its constant, e.g. "1 heure" to _1H; get(String) returns null for an
         * unknown label.
         */
        private static final Map<String, Duration> lookup = new HashMap<>();
        private final String name;
        private final long time;

        static {
            for (Duration d : Duration.values()) {
                lookup.put(d.toString(), d);
            }
        }
        
        private Duration(String name, long time) {
            this.name = name;
            this.time = time;
        }

        /**
         * Keeps durations strictly below SESSION_SERVER_DURATION (default 3,600,000 ms): with the
         * default it lists 2, 5, 15 and 30 minutes and "Maximum" (-1), while "1 heure" is dropped
         * because it is not strictly smaller.
         */
        public static ObservableList<String> getValues() {
            ObservableList<String> values = FXCollections.observableArrayList();
            for (Duration d : Duration.values()) {
                if (d.getDuration() < Settings.getInstance().getInteger("SESSION_SERVER_DURATION", 3600 * 1000)) {
                    values.add(d.toString());
                }
            }
            return values;
        }

        public static Duration get(String name) { 
            return lookup.get(name); 
        }
        
        /**
         * Returns the label of the exact match, but "Maximum" when the time equals the server
         * duration or nothing matches; with the default, 900,000 gives "15 minutes", 3,600,000
         * gives "Maximum" and 1234 gives "Maximum".
         */
        public static String get(long time) {
            for (Duration d : Duration.values()) {
                if (d.getDuration() == time) {
                    if (time == Settings.getInstance().getInteger("SESSION_SERVER_DURATION", 3600 * 1000)) {
                        return "Maximum";
                    }
                    else {
                        return d.toString();
                    }
                }
            }
            return "Maximum";
        }

        public long getDuration() {
            return this.time;
        }

        @Override
        public String toString() {
            return this.name;
        }
    }
}
