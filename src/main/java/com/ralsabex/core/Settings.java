/*
 * Central settings store: each typed getter returns a per-user value from java.util.prefs stored
 * under an application-prefixed key, falling back to a value from the local config.cfg or the
 * bundled config.properties, then to the caller's default. relocate() builds the property layer at
 * construction and seeds config.cfg from the bundled file when it is missing. As an observer, it
 * reacts to agent, profile and network notifications by requesting each session's profile
 * asynchronously. It turns the matching WS_SUCCESS reply into the per-session module list that
 * hasModule reads. Preference writes go to the Preferences node and an in-memory cache together,
 * and flush forces them out at exit and on idle ticks.
 */
package com.ralsabex.core;

import com.ralsabex.Main;
import com.ralsabex.core.exception.RoutingException;
import com.ralsabex.core.exception.WebServiceException;
import com.ralsabex.core.webservice.WebServiceFactory;
import com.ralsabex.core.webservice.abstracts.Route;
import com.ralsabex.core.webservice.common.JsonParser;
import com.ralsabex.core.webservice.common.Routing;
import com.ralsabex.core.webservice.common.WebServiceResponse;
import com.ralsabex.interfaces.INotification;
import com.ralsabex.interfaces.IObserver;
import com.ralsabex.interfaces.ISerializable;
import com.ralsabex.interfaces.ISessionPath;
import com.ralsabex.models.Agent;
import com.ralsabex.models.Profile;
import com.ralsabex.peer.AgentPeer;
import com.torrinex.com.reg.RegUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Works as a notification observer: setListNotificationInterests fills the interest set that
 * getListNotificationInterests exposes, and handleNotification dispatches on those names.
 */
public final class Settings implements IObserver {

    /**
     * Key names: the plain name is looked up in the property files, while preferences store it
     * through getPrefixApplication, optionally after an API host name or a serialized session.
     */
    public static final String AGENT_TYPE = "AGENT_TYPE";
    public static final String AUTO_UPDATE = "AUTO_UPDATE";
    public static final String LOCALE = "LOCALE";
    public static final String GED_NAME = "GED_NAME";
    public static final String PRIMARY_COLOR_PICTO = "PRIMARY_COLOR_PICTO";
    public static final String SECONDARY_COLOR_PICTO = "SECONDARY_COLOR_PICTO";
    public static final String TUTO_DRAG_DROP = "TUTO_DRAG_DROP";
    public static final String WS_HOST = "WS_HOST";
    public static final String UPDATER_HOST = "UPDATER_HOST";
    public static final String CYBBLE_AUTH_APPLICATION_HOST = "CYBBLE_AUTH_APPLICATION_HOST";
    public static final String CYBBLE_HOST = "CYBBLE_HOST";
    public static final String LOG_DEBUG_ENABLE = "LOG_DEBUG_ENABLE";
    public static final String SCENE_X = "SCENE_X";
    public static final String SCENE_Y = "SCENE_Y";
    public static final String SESSION_SETTING_DURATION = "SESSION_SETTING_DURATION";
    public static final String SESSION_SERVER_DURATION = "SESSION_SERVER_DURATION";
    public static final String APP_ALWAYS_ON_TOP = "APP_ALWAYS_ON_TOP";
    public static final String UPLOAD_HIDDEN_FILE = "UPLOAD_HIDDEN_FILE";
    public static final String UPLOAD_OPEN_FILE = "UPLOAD_OPEN_FILE";
    public static final String PROXY_SYSTEM_ENABLE = "PROXY_SYSTEM_ENABLE";
    public static final String PROXY_ENABLE = "PROXY_ENABLE";
    public static final String PROXY_USER = "PROXY_USER";
    public static final String PROXY_PASSWORD = "PROXY_PASSWORD";
    public static final String PROXY_HOST = "PROXY_HOST";
    public static final String PROXY_PORT = "PROXY_PORT";
    public static final String CYBBLE_AGENT_ACTIVE = "CYBBLE_AGENT_ACTIVE";
    public static final String OUTLOOK_AGENT= "OUTLOOK_AGENT";
    public static final String WORD_AGENT= "WORD_AGENT";
    public static final String VIRTUAL_PRINT_AGENT= "VIRTUAL_PRINT_AGENT";
    public static final String OUTLOOK_AGENT_EXPLICIT_SET= "OUTLOOK_AGENT_EXPLICIT_SET";
    public static final String WORD_AGENT_EXPLICIT_SET= "WORD_AGENT_EXPLICIT_SET";
    public static final String VIRTUAL_PRINT_AGENT_EXPLICIT_SET= "VIRTUAL_PRINT_AGENT_EXPLICIT_SET";
    public static final String LINKAGE_ACTIVE_WIDGED = "LINKAGE_ACTIVE_WIDGED";
    public static final String NODEJS_HOST = "NODEJS_HOST";
    public static final String DOWNLOAD_DIRECTORY_USER = "DOWNLOAD_DIRECTORY_USER";
    public static final String GEDTREE_CONTROLLER_SPLITPANE_POSITION = "GEDTREE_CONTROLLER_SPLITPANE_POSITION";
    public static final String GEDTREE_CONTROLLER_SPLITPANE_FILECONTROLER_OPEN = "GEDTREE_CONTROLLER_SPLITPANE_FILECONTROLER_OPEN";
    public static final String CUSTOM_SIZE_ = "CUSTOM_SIZE_";
    public static final String CUSTOM_WIDGED_ORIENTATION = "CUSTOM_WIDGED_ORIENTATION";
    public static final String FIRST_LOGIN = "FIRST_LOGIN";
    public static final String AUTO_UPDATE_DOCUMENT = "AUTO_UPDATE_DOCUMENT";
    public static final String ANALYTICS = "ANALYTICS";
    public static final String ENCRYPT_BDD = "ENCRYPT_BDD";
    public static final String COPY_SENT_FILES = "COPY_SENT_FILES";
    public static final String COPY_SENT_FILES_SYNCHRO = "COPY_SENT_FILES_SYNCHRO";
    public static final String MODULE_SHARED = "MODULE_SHARED";
    public static final String MODULE_CYBBLE_ADVANCED_SETTINGS = "MODULE_CYBBLE_ADVANCED_SETTINGS";
    public static final String PDF_EXAMPLE_TPL = "PDF_EXAMPLE_TPL";
    public static final String UPLOAD_FILE_SIZE_DELAY = "UPLOAD_FILE_SIZE_DELAY";
    public static final String UPLOAD_FILE_MAX_TIME_DELAY = "UPLOAD_FILE_MAX_TIME_DELAY";
    public static final String UPLOAD_FILE_SIZE_VALIDATION_LOOP = "UPLOAD_FILE_SIZE_VALIDATION_LOOP";
    public static final String WATCH_SEND_DIR_LOOP_TIMER = "WATCH_SEND_DIR_LOOP_TIMER";
    public static final String EXPLODE_MSG = "EXPLODE_MSG";
    public static final String ALWAYS_ON_TOP = "ALWAYS_ON_TOP";
    public static final String SOCKET_PORT_DYNAMIC = "SOCKET_PORT_DYNAMIC";
    public static final String OFFLINE_SUPPORT = "OFFLINE_SUPPORT";

    /**
     * Built eagerly during class initialization, so relocate() and its Facade lookups run the
     * first time Settings is touched.
     */
    private static final Settings INSTANCE = new Settings();
    private static final String _VERSION = "VERSION";

    /**
     * Static, so setVersion changes the value for the whole process; which of the two applies
     * depends on the application type at the moment of the call.
     */
    private static Double VERSION_RESOPOST = 14.1;
    private static Double VERSION = 7.5;

    /**
     * Merged property layer that every getter falls back to: config.cfg when present, then the
     * bundled config.properties, loaded in that order.
     */
    private final PropertiesConfiguration configProp = new PropertiesConfiguration();
    /**
     * Holds only the config.cfg values, so getWS can tell a host written in the local file from
     * one that exists only in the bundled defaults.
     */
    private final PropertiesConfiguration localFileConfigProp = new PropertiesConfiguration();
    private final UserPreferences userPreferences = new UserPreferences();
    /**
     * Resolved URLs of externalised resources, keyed by the exact name passed to getResource.
     */
    private final HashMap<String, URL> resources = new HashMap<>();
    /**
     * Pending MY_PROFILE requests, mapping each route to the session it was sent for, so a
     * WS_SUCCESS or WS_FAIL for that route can be matched; either reply removes the entry.
     */
    private final ConcurrentHashMap<Route, ISessionPath> webServiceConfiguration = new ConcurrentHashMap<>();
    /**
     * Modules enabled per session, keyed by ISessionPath.serialize(); filled from profile replies
     * and emptied by checkModules().
     */
    private final HashMap<String, ArrayList<Module>> modules = new HashMap<>();
    /**
     * Only names in this set are served by getResource; the second set records names whose local
     * copy was already set up during this run.
     */
    private final HashSet<String> externalisableResources = new HashSet<>(Collections.singletonList("colors.css"));
    private final HashSet<String> externalisableResourcesInitialized = new HashSet<>();
    private final HashSet<Notify> listNotification = new HashSet<>();
    /**
     * Prefix for every preference key; until setPrefixApplication runs, keys are stored under
     * UNSET_.
     */
    private String prefixApplication = "UNSET";

    private Settings() {

        System.out.println("Settings construct");
        /* load properties */
        relocate();
    }

    public static synchronized Settings getInstance() {
        return INSTANCE;
    }

    /*
        relocate settings
     */
    public void relocate() {
        // Clears the merged layer before reloading; without a config directory only the bundled
        // properties are loaded below.
        configProp.clear();
        //relocate file
        if (Facade.getInstance().getConfigDirPath() != null) {
            File localConfigProp = new File(Facade.getInstance().getConfigDirPath(), "config.cfg");
            // First run for this directory: the bundled config.properties is copied line by line
            // into config.cfg.
            if (!localConfigProp.exists()) {
                InputStream link = Main.getResourceAsStream("/config.properties");
                BufferedReader reader;
                BufferedWriter writer;
                String currentLine;
                try {
                    reader = new BufferedReader(new InputStreamReader(link));
                    writer = new BufferedWriter(new FileWriter(localConfigProp));
                    while ((currentLine = reader.readLine()) != null) {
                        String trimmedLine = currentLine.trim();
                        // Lines starting with VERSION are dropped, so the copied file carries no
                        // version entry.
                        if (trimmedLine.startsWith(_VERSION)) continue;
                        writer.write(currentLine + System.getProperty("line.separator"));
                    }
                    writer.close();
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Checked again because the copy above may have failed and left no file; a partly
            // written file is still loaded.
            if (localConfigProp.exists()) {
                try {
                    System.out.println("Load " + localConfigProp.getAbsolutePath());
                    // The same file feeds both layers, the merged one and the local-only one.
                    configProp.load(localConfigProp);
                    localFileConfigProp.load(localConfigProp);
                } catch (ConfigurationException e) {
                    e.printStackTrace();
                }
            }
        }

        //load resource
        try {
            String configFileName = "config.properties";
            // Bundled defaults are loaded from the classpath after the local file, so keys missing
            // from config.cfg still resolve.
            configProp.load(configFileName);
        } catch (ConfigurationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Resolves the web-service base URL in four steps: user preference, local config.cfg, a host
     * guessed from database file names in the config directory, then the merged default, or an
     * empty string if there is none.
     */
    public String getWS() {
        //set from User preferences
        String registeredWS = userPreferences.get(getPrefixApplication(WS_HOST), null);
        // A null default is not cached by UserPreferences, so a host stored later is still picked
        // up by this check.
        if (registeredWS != null) {
            return registeredWS;
        }

        //from the local config file
        String inConfigLocale = localFileConfigProp.getString(WS_HOST, null);
        if (inConfigLocale != null) {
            return inConfigLocale;
        }

        // detect WS_HOST
        final File configDirPath = new File(Facade.getInstance().getConfigDirPath());
        if (configDirPath.exists()) {
            //check if file.db exist
            File[] filesInconfigDirPath = configDirPath.listFiles((dir, name) -> name.toLowerCase().endsWith(".db"));
            // Only files whose names end in .db, in any letter case, are considered.
            if (filesInconfigDirPath.length != 0) {
                // Each name has .h2, .db and .mv stripped wherever they occur, so
                // example.com.mv.db becomes example.com. Empty names and names containing e-docpro
                // or null are skipped, and the first usable file wins.
                for (File file : filesInconfigDirPath) {
                    //in case there is multiple db file
                    String ws = file.getName().replace(".h2", "").replace(".db", "").replace(".mv", "");
                    //register WS
                    if (!(ws.length() == 0 | ws.contains("e-docpro")) && !ws.contains("null")) {
                        if (StringUtils.countMatches(ws, ".") == 1) {
                            // Storing the guess as a preference means the first step returns it on
                            // later calls, with no new directory scan.
                            Settings.getInstance().setString(WS_HOST, "https://www." + ws + "/api");
                            return Settings.getInstance().getString(WS_HOST, "");
                        }
                        Settings.getInstance().setString(WS_HOST, "https://" + ws + "/api");
                        return Settings.getInstance().getString(WS_HOST, "");
                    }
                }
            }
        }

        //other in default
        return Settings.getInstance().getString(WS_HOST, "");
    }

    @Override
    public HashSet<Notify> getListNotificationInterests() {
        return listNotification;
    }

    public Double getVersion() {
        // A null application type falls through to the general version.
        if (ApplicationInstanceManager.getApplicationType() != null && ApplicationInstanceManager.getApplicationType().equals(ApplicationInstanceManager.TYPE.CYBBLE_APPLICATION)) {
            return VERSION_RESOPOST;
        }
        return VERSION;
    }

    public void setVersion(Double value) {
        if (ApplicationInstanceManager.getApplicationType() != null && ApplicationInstanceManager.getApplicationType().equals(ApplicationInstanceManager.TYPE.CYBBLE_APPLICATION)) {
            VERSION_RESOPOST = value;
        } else {
            VERSION = value;
        }
    }

    /**
     * Forgets every module list and asks the server again for each known agent; the lists refill
     * as replies arrive, so hasModule answers false in between.
     */
    private void checkModules() {
        modules.clear();
        Set<Agent> listAgents = AgentPeer.getInstance().getList();
        listAgents.forEach(this::checkModules);
    }

    private void checkModules(final ISessionPath iSessionPath) {
        try {
            // The route is recorded before sending so that the reply notification can be traced
            // back to its session.
            Route route = Routing.getRoute("MY_PROFILE", iSessionPath);
            webServiceConfiguration.put(route, iSessionPath);
            // Sent asynchronously with this object as listener; the outcome arrives later as
            // WS_SUCCESS or WS_FAIL in handleNotification.
            WebServiceFactory.getInstance().getWebService(this, route).send("get", "ASYNC");
        } catch (RoutingException e) {
            // A route that cannot be built is logged, and no request is made for that session.
            AppLogger.getInstance().logException(this, e);
        }
    }

    public void enableDisableLog() {
        // Flips the stored flag first, so the branch below reads the new state.
        Settings.getInstance().setBoolean(LOG_DEBUG_ENABLE, !Settings.getInstance().getBoolean(LOG_DEBUG_ENABLE, false));
        // On Windows the new state is mirrored into registry log settings under two keys; other
        // systems only get the logger reset.
        if (Util.getInstance().getOs().isWindows()) {
            try {
                if (Settings.getInstance().getBoolean(LOG_DEBUG_ENABLE, false)) {
                    // Debug on: both keys get a log file in the config directory, level DEBUG and
                    // append mode.
                    RegUtil.setRegistryValue("HKEY_CURRENT_USER\\SOFTWARE\\WILUTIONS\\JOA\\JoaCtrl", "LogFile", new File(Facade.getInstance().getConfigDirPath(), "joa.logException").getAbsolutePath());
                    RegUtil.setRegistryValue("HKEY_CURRENT_USER\\SOFTWARE\\WILUTIONS\\JOA\\JoaCtrl", "LogLevel", "DEBUG");
                    RegUtil.setRegistryValue("HKEY_CURRENT_USER\\SOFTWARE\\WILUTIONS\\JOA\\JoaCtrl", "LogAppend", "true");
                    RegUtil.setRegistryValue("HKEY_CURRENT_USER\\SOFTWARE\\WILUTIONS\\JOA\\JoaCtrl\\Register", "LogFile", new File(Facade.getInstance().getConfigDirPath(), "joa-register.logException").getAbsolutePath());
                    RegUtil.setRegistryValue("HKEY_CURRENT_USER\\SOFTWARE\\WILUTIONS\\JOA\\JoaCtrl\\Register", "LogLevel", "DEBUG");
                    RegUtil.setRegistryValue("HKEY_CURRENT_USER\\SOFTWARE\\WILUTIONS\\JOA\\JoaCtrl\\Register", "LogAppend", "true");

                } else {

                    // Debug off: same file and append values, with the level switched to the error
                    // setting.
                    RegUtil.setRegistryValue("HKEY_CURRENT_USER\\SOFTWARE\\WILUTIONS\\JOA\\JoaCtrl", "LogFile", new File(Facade.getInstance().getConfigDirPath(), "joa.logException").getAbsolutePath());
                    RegUtil.setRegistryValue("HKEY_CURRENT_USER\\SOFTWARE\\WILUTIONS\\JOA\\JoaCtrl", "LogLevel", "ERROR ");
                    RegUtil.setRegistryValue("HKEY_CURRENT_USER\\SOFTWARE\\WILUTIONS\\JOA\\JoaCtrl", "LogAppend", "true");
                    RegUtil.setRegistryValue("HKEY_CURRENT_USER\\SOFTWARE\\WILUTIONS\\JOA\\JoaCtrl\\Register", "LogFile", new File(Facade.getInstance().getConfigDirPath(), "joa-register.logException").getAbsolutePath());
                    RegUtil.setRegistryValue("HKEY_CURRENT_USER\\SOFTWARE\\WILUTIONS\\JOA\\JoaCtrl\\Register", "LogLevel", "ERROR ");
                    RegUtil.setRegistryValue("HKEY_CURRENT_USER\\SOFTWARE\\WILUTIONS\\JOA\\JoaCtrl\\Register", "LogAppend", "true");
                }
            } catch (Throwable ignore) {
            }
        }
        // Registry errors of any kind are swallowed above, so this reset always runs.
        AppLogger.getInstance().logLevelReset();
    }

    public void setPrefixApplication(String value) {
        this.prefixApplication = value;
    }

    /**
     * Example: with prefix APP and key LOCALE the preference key is APP_LOCALE.
     */
    private String getPrefixApplication(String key) {
        return prefixApplication.concat("_").concat(key);
    }

    /**
     * No separator is added: the API host name is followed directly by the key.
     */
    private String getPrefixHost(String key) {
        return Facade.getInstance().getApiHostName("AHN").concat(key);
    }

    /**
     * The config value, or failing that the default, becomes the preference default, so a stored
     * preference always wins. Pass a non-null default when the key may be absent from the config,
     * because the value is unboxed.
     */
    public Boolean getBoolean(String key, Boolean _default) {
        return userPreferences.getBoolean(getPrefixApplication(key), configProp.getBoolean(key, _default));
    }

    /**
     * The preference key is host-specific, but the config fallback uses the plain key, so every
     * host shares one default.
     */
    public Boolean getBooleanByApiHostName(String key, Boolean _default) {
        return userPreferences.getBoolean(getPrefixApplication(getPrefixHost(key)), configProp.getBoolean(key, _default));
    }

    /**
     * Both the preference and the config lookup use serialize() followed by the key, which gives
     * each session its own value.
     */
    public Boolean getBooleanBySerializable(ISerializable iSerializable, String key, Boolean _default) {
        return userPreferences.getBoolean(getPrefixApplication(iSerializable.serialize().concat(key)), configProp.getBoolean(iSerializable.serialize().concat(key), _default));
    }

    public Double getDouble(String key, Double _default) {
        return userPreferences.getDouble(getPrefixApplication(key), configProp.getDouble(key, _default));
    }

    public Integer getInteger(String key, Integer _default) {
        return userPreferences.getInt(getPrefixApplication(key), configProp.getInteger(key, _default));
    }

    public Long getLong(String key, Long _default) {
        return userPreferences.getLong(getPrefixApplication(key), configProp.getLong(key, _default));
    }

    /**
     * Same layering as getLong, keyed per session through serialize() plus the key.
     */
    public long getLongBySerializable(ISerializable iSerializable, String key, long _default) {
        return userPreferences.getLong(getPrefixApplication(iSerializable.serialize().concat(key)), configProp.getLong(iSerializable.serialize().concat(key), _default));
    }

    public URL getResource(String name) {
        // Reduces a path to file name and extension: /css/colors.css becomes colors.css, which
        // matches the allow-list entry.
        String baseName = FilenameUtils.getBaseName(name) + "." + FilenameUtils.getExtension(name);
        if (externalisableResources.contains(baseName)) {
            // Setup runs once per base name per run; if the copy failed, later calls return null
            // without retrying.
            if (!externalisableResourcesInitialized.contains(baseName)) {
                externalisableResourcesInitialized.add(baseName);

                // The local copy is named host name, dot, base name, so each API host keeps its
                // own editable file.
                File localColorsProp = new File(Facade.getInstance().getConfigDirPath(), Facade.getInstance().getApiHostName("AHN") + "." + baseName);
                if (!localColorsProp.exists()) {
                    InputStream link = Main.getResourceAsStream(name);
                    try {
                        // REPLACE_EXISTING only matters if the file appeared after the exists()
                        // check.
                        Files.copy(link, localColorsProp.toPath(), StandardCopyOption.REPLACE_EXISTING);
                        try {
                            resources.put(name, localColorsProp.toURI().toURL());
                        } catch (MalformedURLException e) {
                            AppLogger.getInstance().logException(this, e);
                        }
                    } catch (IOException e) {
                        AppLogger.getInstance().logException(this, e);
                    }
                } else {
                    try {
                        // An existing local copy is used as it is and is never overwritten by the
                        // bundled version.
                        resources.putIfAbsent(name, localColorsProp.toURI().toURL());
                    } catch (MalformedURLException e) {
                        AppLogger.getInstance().logException(this, e);
                    }
                }
            }
            // Lookup uses the full name, so a later call with another path but the same base name
            // gets null.
            return resources.getOrDefault(name, null);
        } else {
            return null;
        }

    }

    /**
     * The Cybble application reports a fixed name; otherwise the host-specific GED_NAME is used,
     * falling back to the localized app_name.
     */
    public String getGedName() {
        if (ApplicationInstanceManager.getApplicationType().equals(ApplicationInstanceManager.TYPE.CYBBLE_APPLICATION)) {
            return "RESOPOST";
        }
        return getInstance().getStringByApiHostName(GED_NAME, I18n.getInstance().getString("app_name"));
    }

    public String getString(String key, String _default) {
        return userPreferences.get(getPrefixApplication(key), configProp.getString(key, _default));
    }

    public String getStringBySerializable(ISerializable iSerializable, String key, String _default) {
        return userPreferences.get(getPrefixApplication(iSerializable.serialize().concat(key)), configProp.getString(iSerializable.serialize().concat(key), _default));
    }

    /**
     * As with the other host-specific getters, only the preference key carries the host name; the
     * config fallback does not.
     */
    public String getStringByApiHostName(String key, String _default) {
        return userPreferences.get(getPrefixApplication(getPrefixHost(key)), configProp.getString(key, _default));
    }

    /**
     * Forces pending preference changes to the backing store now; failures are logged.
     */
    public void flush() {
        userPreferences.flush();
    }

    @Override
    public void handleNotification(final INotification note) {
        switch (note.getName()) {
            case SCENE_CREATED:
            case UPDATE_AGENTS:
                this.checkModules();
                break;
            case NETWORK_CHANGE:
                // Refreshes only when the body equals the Integer 1; any other network state keeps
                // the current module lists.
                if (note.getBody().equals(1)) {
                    this.checkModules();
                }
                break;
            case PROFILE_LOGGED_IN:
                // Refreshes only the logged-in profile, leaving the other sessions' module lists
                // in place.
                this.checkModules((Profile) note.getBody());
                break;
            case EXIT_APPLICATION_REQUEST:
                // Preferences are flushed before this observer unregisters at exit.
                this.flush();
                this.unregister();
                break;
            case APPLICATION_IDLE:
                // The idle body is a counter, and every 30th value queues a flush: 30, 60 and 90
                // do, while 31 does not.
                if (((Long) note.getBody()) % 30l == 0) {
                    Facade.getInstance().enqueueIdleExecutionList(this, userPreferences::flush);
                }
                break;
            case WS_SUCCESS:
                WebServiceResponse webServiceResponse = (WebServiceResponse) note.getBody();
                Route route = webServiceResponse.getWebService().getRoute();
                // Replies to routes this class did not send are ignored; removing the entry stops
                // a repeated reply from being processed twice.
                if (webServiceConfiguration.containsKey(route)) {
                    ISessionPath iSessionPath = webServiceConfiguration.get(route);
                    webServiceConfiguration.remove(route);

                    JsonParser jsonParser = webServiceResponse.getJsonParser();
                    if (jsonParser.getInt("data", "session", "duration") != null) {
                        // The server gives seconds and the setting stores milliseconds, so 1800
                        // becomes 1800000.
                        Settings.getInstance().setInteger(SESSION_SERVER_DURATION, jsonParser.getInt("data", "session", "duration") * 1000);
                    }
                    ArrayList<String> featureList = jsonParser.getArrayListString("data", "featureList");
                    if (featureList != null) {
                        ArrayList<Module> featuresList = new ArrayList<>();
                        for (String module : featureList) {
                            // Names unknown to Module are dropped before valueOf, which would
                            // otherwise throw.
                            if (Module.modules.contains(module)) {
                                AppLogger.getInstance().log(this, "add module for " + iSessionPath.serialize() + " module " + module);
                                featuresList.add(Module.valueOf(module));
                            }
                        }
                        // Replaces any earlier list for this session.
                        modules.put(iSessionPath.serialize(), featuresList);
                    }
                    ArrayList<String> featureClientList = jsonParser.getArrayListString("data", "featureClientList");
                    if (featureClientList != null) {
                        // When a featureList was present, client features extend the list just
                        // stored; otherwise they start a new list that replaces the old one.
                        ArrayList<Module> featuresList = featureList != null ? modules.get(iSessionPath.serialize()) : new ArrayList<>();
                        for (String module : featureClientList) {
                            if (Module.modules.contains(module)) {
                                AppLogger.getInstance().log(this, "add module for " + iSessionPath.serialize() + " module " + module);
                                featuresList.add(Module.valueOf(module));
                            }
                        }
                        modules.put(iSessionPath.serialize(), featuresList);
                    }
                    // Sent for every matched reply, even one that carried neither list.
                    Facade.getInstance().sendNotification(new Notification(Notify.MODULES_CHANGED));
                }
                break;
            case WS_FAIL:
                WebServiceException webServiceException = (WebServiceException) note.getBody();
                // A failure only clears the pending entry; the session keeps whatever module list
                // it already had.
                route = webServiceException.getWebService().getRoute();
                webServiceConfiguration.remove(route);
                break;
            default:
                break;
        }
    }

    @Override
    public void setListNotificationInterests() {
        // Adds the eight names handled above; being a set, repeated calls add nothing new.
        listNotification.addAll(new HashSet<>(Arrays.asList(Notify.SCENE_CREATED, Notify.PROFILE_LOGGED_IN, Notify.UPDATE_AGENTS, Notify.WS_SUCCESS, Notify.WS_FAIL, Notify.NETWORK_CHANGE, Notify.EXIT_APPLICATION_REQUEST, Notify.APPLICATION_IDLE)));
    }

    /**
     * False for a session with no reply yet, including right after checkModules() cleared the map.
     */
    public boolean hasModule(ISerializable iSerializable, Module module) {
        return modules.containsKey(iSerializable.serialize()) && modules.get(iSerializable.serialize()).contains(module);
    }

    public void setBoolean(String key, Boolean value) {
        userPreferences.putBoolean(getPrefixApplication(key), value);
    }

    public void setBooleanByApiHostName(String key, Boolean value) {
        userPreferences.putBoolean(getPrefixApplication(getPrefixHost(key)), value);
    }

    public void setBooleanBySerializable(ISerializable iSerializable, String key, Boolean value) {
        userPreferences.putBoolean(getPrefixApplication(iSerializable.serialize().concat(key)), value);
    }

    public void setDouble(String key, Double value) {
        // NaN is ignored and nothing is stored; other values are rounded by toPrecision first.
        if (!value.isNaN()) {
            userPreferences.putDouble(getPrefixApplication(key), Util.getInstance().toPrecision(value));
        }
    }

    public void setInteger(String key, Integer value) {
        userPreferences.putInt(getPrefixApplication(key), value);
    }

    public void setLongBySerializable(ISerializable iSerializable, String key, long value) {
        userPreferences.putLong(getPrefixApplication(iSerializable.serialize().concat(key)), value);
    }

    public void setString(String key, String value) {
        userPreferences.put(getPrefixApplication(key), value);
    }

    public void setStringBySerializable(ISerializable iSerializable, String key, String value) {
        userPreferences.put(getPrefixApplication(iSerializable.serialize().concat(key)), value);
    }

    public void setStringByApiHostName(String key, String value) {
        userPreferences.put(getPrefixApplication(getPrefixHost(key)), value);
    }

    /**
     * Removes every key in the preference node and the cache, for all prefixes, not only the
     * current one.
     */
    public void clear() {
        userPreferences.clear();
    }

    /**
     * Server feature names: each constant's string equals its identifier, which lets
     * handleNotification pass a matched name straight to valueOf.
     */
    public enum Module {

        cutPdf("cutPdf"),
        cybble("cybble"),
        fileAssociation("fileAssociation"),
        alarme("alarme"),
        alarm("alarm"),
        widged("widged"),
        workflow("workflow"),
        agentSync("agentSync"),
        agentBackup("agentBackup"),
        backupDeleteAfter("backupDeleteAfter"),
        documentRevision("documentRevision"),
        stampFile("stampFile"),
        cutPDF("cutPDF"),
        configUser("configUser"),
        documentDownload("documentDownload"),
        creationDossier("creationDossier"),
        deplacerDossier("deplacerDossier"),
        documentSearchEngine("documentSearchEngine"),
        documentWrite("documentWrite"),
        envoiLien("envoiLien"),
        GEDPro("GEDPro"),
        remplirDossier("remplirDossier"),
        renommerDocument("renommerDocument"),
        renommerDossier("renommerDossier"),
        showTags("showTags"),
        stamp("stamp"),
        supprimerDocument("supprimerDocument"),
        supprimerDossier("supprimerDossier"),
        tags("tags"),
        text("text"),
        trash("trash"),
        alias("alias");

        static final List<String> modules;

        static {
            // Must list every constant: a constant missing here is never enabled from a server
            // reply.
            modules = Arrays.asList(
                    cutPdf.toString(), cybble.toString(), fileAssociation.toString(),
                    alarme.toString(), alarm.toString(), widged.toString(),
                    workflow.toString(), agentSync.toString(), agentBackup.toString(),
                    backupDeleteAfter.toString(), documentRevision.toString(), stampFile.toString(),
                    cutPDF.toString(), configUser.toString(), documentDownload.toString(),
                    creationDossier.toString(), deplacerDossier.toString(),
                    documentSearchEngine.toString(), documentWrite.toString(), envoiLien.toString(),
                    GEDPro.toString(), remplirDossier.toString(), renommerDocument.toString(),
                    renommerDossier.toString(), showTags.toString(), stamp.toString(),
                    supprimerDocument.toString(), supprimerDossier.toString(),
                    tags.toString(), text.toString(), trash.toString(), alias.toString()
            );
        }

        private final String name;

        Module(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }

    }

    /**
     * Write-through cache over the user Preferences node for Main's package: puts update both,
     * while gets fill the cache once from the node and answer from it afterwards.
     */
    private class UserPreferences {

        private final Preferences userPrefs = Preferences.userNodeForPackage(Main.class);
        /**
         * Values are boxed by the type used to put or first get them, so a key must always be read
         * with that same type or the cast fails.
         */
        private final HashMap<String, Object> bufferPrefs = new HashMap<>();

        void flush() {
            try {
                userPrefs.flush();
            } catch (BackingStoreException e) {
                AppLogger.getInstance().logException(this, e);
            }
        }

        void clear() {
            try {
                bufferPrefs.clear();
                userPrefs.clear();
            } catch (BackingStoreException e) {
                e.printStackTrace();
            }
        }

        void put(String key, String value) {
            bufferPrefs.put(key, value);
            userPrefs.put(key, value);
        }

        void putLong(String key, long value) {
            bufferPrefs.put(key, value);
            userPrefs.putLong(key, value);
        }

        void putInt(String key, int value) {
            bufferPrefs.put(key, value);
            userPrefs.putInt(key, value);
        }

        void putDouble(String key, double value) {
            bufferPrefs.put(key, value);
            userPrefs.putDouble(key, value);
        }

        void putBoolean(String key, boolean value) {
            bufferPrefs.put(key, value);
            userPrefs.putBoolean(key, value);
        }

        String get(String key, String _default) {
            // The first result is cached, so a later call with another default still gets that
            // first value; a null result is not kept, because putIfAbsent replaces a null mapping.
            bufferPrefs.putIfAbsent(key, userPrefs.get(key, _default));
            return (String) bufferPrefs.get(key);
        }

        long getLong(String key, long _default) {
            bufferPrefs.putIfAbsent(key, userPrefs.getLong(key, _default));
            return (long) bufferPrefs.get(key);
        }

        int getInt(String key, int _default) {
            bufferPrefs.putIfAbsent(key, userPrefs.getInt(key, _default));
            return (int) bufferPrefs.get(key);
        }

        double getDouble(String key, double _default) {
            bufferPrefs.putIfAbsent(key, userPrefs.getDouble(key, _default));
            return (double) bufferPrefs.get(key);
        }

        boolean getBoolean(String key, boolean _default) {
            bufferPrefs.putIfAbsent(key, userPrefs.getBoolean(key, _default));
            return (boolean) bufferPrefs.get(key);
        }
    }
}
