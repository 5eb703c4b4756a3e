package com.ralsabex.core.webservice.abstracts;

import java.util.HashMap;

/**
 * Classe abstraite Route
 * Les objets route remplace les SimpleString (une chaine de caractére) pour les webservices.
 * Les enfants de Route permette de redéfinir les méthodes à utiliser par les Webservice enfants
 */
public abstract class Route {

    /**
     * Url de la route
     */
    private final String url;

    /**
     * Liste des paramètres
     */
    private final HashMap<String, Object> parameters;

    /**
     * Constructeurs par paramètres
     */
    protected Route(String url, HashMap<String, Object> parameters) {
        // Keeps the caller's map by reference, so later changes to it show through
        // getParameters(); a null map stays null.
        this.url = url;
        this.parameters = parameters;
    }

    /**
     * Constructeur à partir de l'url seule, sans paramètres
     */
    protected Route(String _route) {
        this.url = _route;
        // This constructor always gives an empty, mutable map.
        this.parameters = new HashMap<>();
    }

    /**
     * Retourne les paramètres de la route
     *
     * @return les paramétres au formats MAP
     */
    public HashMap<String, Object> getParameters() {
        // Returns the live map, so callers can add parameters to the route.
        return parameters;
    }

    /**
     * Retourne l'url de la route
     *
     * @return url
     */
    public String getUrl() {
        return url;
    }
}
