package com.ralsabex.models;

import com.ralsabex.core.AppLogger;
import com.ralsabex.peer.EukConfPeer;

import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * EukConf est utilisé pour conserver les propriétés d'un fichier ou d'un dossier.
 *
 */
public class EukConf {
    /**
     * Type de configuration se rapportant à une pièce jointe
     */
    public static final String TYPE_FILEUPLOAD_BUNDLE = "TYPE_FILEUPLOAD_BUNDLE";
    /**
     * Type de configuration se rapportant à un dossier
     */
    public static final String TYPE_FOLDER = "TYPE_FOLDER";
    /**
     * Type de configuration se rapportant à une association de document
     */
    static final String TYPE_DOCUMENT_ASSOCIATION = "TYPE_DOCUMENT_ASSOCIATION";
    /**
     * Registry of live instances. get() hands back the registered instance for a type and path
     * pair, so at most one exists per pair while callers go through get(). An instance stays here
     * until delete().
     */
    private static final Set<EukConf> eukConfs = Collections.newSetFromMap(new ConcurrentHashMap<EukConf, Boolean>());
    private final Agent agent;
    private final String type;
    private final Path path;
    /**
     * Starts empty so that a configuration that fails to parse leaves an empty object, not null.
     */
    private JSONObject jsonObject = new JSONObject();

    /**
     * Constructeur privé
     *
     * @param agent Instance de la classe Agent
     * @param path  Représentation abstraite du chemin d'un fichier ou d'un dossier
     * @param type  Type de configuration
     */
    private EukConf(Agent agent, Path path, String type) {
        this.type = type;
        this.agent = agent;
        this.path = path;

        try {
            // If the peer's properties cannot be parsed, the error is logged and the instance is
            // still registered with an empty object.
            this.jsonObject = new JSONObject(EukConfPeer.getInstance().getProperties(this));
        } catch (JSONException e) {
            AppLogger.getInstance().logException(this, e);
        }

        // Registration happens in the constructor. The synchronized get() methods make the lookup
        // and the creation atomic with respect to each other.
        eukConfs.add(this);
    }

    /**
     * Constructeur privé
     *
     * @param agent Instance de la classe Agent
     * @param path  Représentation abstraite du chemin d'un fichier ou d'un dossier
     * @param type  Type de configuration
     * @param configuration Chaine de caractères correspondant à un objet de type JSON
     */
    private EukConf(Agent agent, Path path, String type, String configuration) {
        this.type = type;
        this.agent = agent;
        this.path = path;

        try {
            this.jsonObject = new JSONObject(configuration);
        } catch (JSONException e) {
            AppLogger.getInstance().logException(this, e);
        }

        eukConfs.add(this);
    }

    /**
     * Fabrique de synthèse
     *
     * @param agent Instance de la classe Agent
     * @param path  Représentation abstraite du chemin d'un fichier ou d'un dossier
     * @param type  Type de configuration
     * @return Instance existante ou nouvelle instance de la classe EukConf
     */
    public static synchronized EukConf get(Agent agent, Path path, String type) {
        // Linear scan matching on type and path only. The agent is not compared, so a second agent
        // asking for the same pair gets the instance bound to the first agent.
        for (EukConf eukConf : eukConfs) {
            if (eukConf.getType().equals(type) && eukConf.getPath().equals(path)) {
                return eukConf;
            }
        }

        return new EukConf(agent, path, type);
    }

    /**
     * Fabrique de synthèse (2)
     *
     * @param agent Instance de la classe Agent
     * @param path  Représentation abstraite du chemin d'un fichier ou d'un dossier
     * @param type  Type de configuration
     * @param configuration Chaine de caractères correspondant à un objet JSON
     * @return Instance existante ou nouvelle instance de la classe EukConf
     */
    public static synchronized EukConf get(Agent agent, Path path, String type, String configuration) {
        // When a match exists, it is returned and the configuration argument is ignored.
        for (EukConf eukConf : eukConfs) {
            if (eukConf.getType().equals(type) && eukConf.getPath().equals(path)) {
                return eukConf;
            }
        }

        return new EukConf(agent, path, type, configuration);
    }

    /**
     * Supprime tous les traces.
     */
    public void delete() {
        // Removed from the registry first so the next get() builds a fresh instance from the peer.
        eukConfs.remove(this);

        EukConfPeer.getInstance().delete(this);
    }

    /**
     * Vérifie si l'objet de configuration existe.
     *
     * @return Etat de la configuration
     */
    public Boolean exists() {
        // Asks the peer, not the in-memory JSON, so an instance can exist here while its stored
        // configuration does not.
        return EukConfPeer.getInstance().exist(agent, type, path);
    }

    /**
     * Accesseur de la propriété <b>clientId</b>.
     *
     * @return Identifiant du client
     */
    public int getClientId() {
        return agent.getClientId();
    }

    /**
     * Accesseur de la propriété <b>jsonObject</b>.
     *
     * @return Objet JSON
     */
    public JSONObject getJsonObject() {
        return jsonObject;
    }

    /**
     * Accesseur de la propriété <b>path</b>.
     *
     * @return Instance de la classe Path
     */
    public Path getPath() {
        return path;
    }

    /**
     * Accesseur de la propriété <b>properties</b>.
     *
     * @return Un tableau associatif
     */
    public HashMap<String, Object> getProperties() {
        // Returns a fresh copy. Changing the returned map does not change jsonObject.
        HashMap<String, Object> properties = new HashMap<>();

        Iterator keys = this.jsonObject.keys();

        while (keys.hasNext()) {
            try {
                String key = (String) keys.next();
                properties.put(key, this.jsonObject.get(key));
            } catch (JSONException e) {
                AppLogger.getInstance().logException(this, e);
            }
        }

        return properties;
    }

    /**
     * Accesseur de la propriété <b>property</b>.
     *
     * @param key Nom de la propriété
     * @return Valeur de la propriété
     */
    public Object getProperty(String key)
    {
        // A missing key yields null.
        if (getProperties().containsKey(key))
            return getProperties().get(key);
        else
            return null;
    }

    /**
     * Accesseur de la propriété <b>status</b>.
     *
     * @return Statut de l'agent
     */
    public int getStatus() {
        return agent.getStatus();
    }

    /**
     * Accesseur de la propriété <b>type</b>.
     *
     * @return Type de configuration
     */
    public String getType() {
        return type;
    }

    /**
     * Accesseur de la propriété <b>userId</b>.
     *
     * @return Identifiant de l'utilisateur
     */
    public int getUserId() {
        return agent.getUserId();
    }

    /**
     * Sauvegarde les données de propriétés.
     *
     * @param newJsonObject Objet JSON
     */
    public void write(JSONObject newJsonObject) {
        HashMap<String, Object> extrasParameters = new HashMap<>();

        // Flattened into a map so it goes through the same merge as the map overload.
        Iterator keys = newJsonObject.keys();

        while (keys.hasNext()) {
            try {
                String key = (String) keys.next();
                extrasParameters.put(key, newJsonObject.get(key));
            } catch (JSONException e) {
                AppLogger.getInstance().logException(this, e);
            }
        }

        write(extrasParameters);
    }

    /**
     * Sauvegarde les données de propriétés.
     */
    public void write(HashMap<String, Object> extrasParameters) {
        // Merge rather than replace: stored {name: "A", x: 1} written with {name: "B"} becomes
        // {name: "B", x: 1}. Keys can be overwritten but never removed this way.
        HashMap<String, Object> config = getProperties();
        config.putAll(extrasParameters);

        // Replaced before save() so that the peer persists the merged state.
        this.jsonObject = new JSONObject(config);

        EukConfPeer.getInstance().save(this);
    }
}
