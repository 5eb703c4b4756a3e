package com.ralsabex.core.webservice;

import com.ralsabex.core.AppLogger;
import com.ralsabex.core.webservice.abstracts.Route;
import com.ralsabex.core.webservice.abstracts.WebService;
import com.ralsabex.core.webservice.ged.file.WebServiceFileDownload;
import com.ralsabex.core.webservice.ged.simpleCall.WebServiceSimpleCall;
import com.ralsabex.interfaces.INotifiable;

import java.io.File;

/**
 * Factory qui génère le bon type de WebService en fonction du type de Route
 */
public class WebServiceFactory {

    /**
     * Instance unique
     */
    private static final WebServiceFactory INSTANCE = new WebServiceFactory();

    /**
     * Constructeur privé (pattern singleton)
     */
    private WebServiceFactory() {
    }

    /**
     * Retourne l'instance unique de cette classe.
     *
     * @return instance unique
     */
    public static WebServiceFactory getInstance() {
        return INSTANCE;
    }

    /**
     * Fabrique le bon webservice en fonction de la route utilisée
     *
     * @param route la route passée en paramètre
     * @return un WebSservice associé
     */
    public WebService getWebService(INotifiable monitor, Route route) {
        // The first matching instanceof wins. Each family (ged, cybble, external) maps its json
        // and simpleCall routes to its own WebService. A null route matches nothing and fails on
        // route.getUrl() in the else branch.
        if (route instanceof com.ralsabex.core.webservice.ged.json.Route) {
            return new com.ralsabex.core.webservice.ged.json.WebService(monitor, route);
        } else if (route instanceof com.ralsabex.core.webservice.cybble.json.Route) {
            return new com.ralsabex.core.webservice.cybble.json.WebService(monitor, route);
        } else if (route instanceof com.ralsabex.core.webservice.external.json.Route) {
            return new com.ralsabex.core.webservice.external.json.WebService(monitor, route);
        } else if (route instanceof com.ralsabex.core.webservice.ged.simpleCall.Route) {
            // This is the imported ged WebServiceSimpleCall; the cybble and external variants are
            // written with their full names.
            return new WebServiceSimpleCall(monitor, route);
        } else if (route instanceof com.ralsabex.core.webservice.cybble.simpleCall.Route) {
            return new com.ralsabex.core.webservice.cybble.simpleCall.WebServiceSimpleCall(monitor, route);
        } else if (route instanceof com.ralsabex.core.webservice.external.simpleCall.Route) {
            return new com.ralsabex.core.webservice.external.simpleCall.WebServiceSimpleCall(monitor, route);
        } else {
            // Callers must handle null for a route type not listed here.
            AppLogger.getInstance().log(this, "NULL !!! " + route.getUrl());
            return null;
        }
    }

    /**
     * Fabrique le bon webservice en fonction de la route utilisée
     * Ce WebService sera utiliser pour le Download de fichiers via une url et le sauvegarder sous le file passé en
     * paramètres
     *
     * @param route la route passée en paramètre
     * @param file  le fichier à sauvegarder
     * @return un WebSservice associé
     */
    public WebService getWebService(INotifiable monitor, Route route, File file) {
        // Only file routes are accepted; json and simpleCall routes log and return null here.
        if (route instanceof com.ralsabex.core.webservice.ged.file.Route) {
            return new WebServiceFileDownload(monitor, route, file);
        } else if (route instanceof com.ralsabex.core.webservice.cybble.file.Route) {
            return new com.ralsabex.core.webservice.cybble.file.WebServiceFileDownload(monitor, route, file);
        } else if (route instanceof com.ralsabex.core.webservice.external.file.Route) {
            return new com.ralsabex.core.webservice.external.file.WebServiceFileDownload(monitor, route, file);
        } else {
            AppLogger.getInstance().log(this, "NULL !!! " + route.getUrl());
            return null;
        }
    }

    /**
     * Fabrique le bon webservice en fonction de la route utilisée
     * Ce WebService sera utiliser pour le Download de fichiers via une url et le sauvegarder sous le file passé en
     * paramètres
     * Le retry qui indique le nombre de fois à retenter lors d'une erreur.
     *
     * @param route la route passée en paramètre
     * @param file  le fichier à sauvegarder
     * @param retry le nombre d'essaie lors d'une erreur réseaux
     * @return un WebSservice associé
     */
    public WebService getWebService(INotifiable monitor, Route route, File file, int retry) {
        // Same mapping as the three-argument method, with retry passed on unchanged to the
        // download class.
        if (route instanceof com.ralsabex.core.webservice.ged.file.Route) {
            return new WebServiceFileDownload(monitor, route, file, retry);
        } else if (route instanceof com.ralsabex.core.webservice.cybble.file.Route) {
            return new com.ralsabex.core.webservice.cybble.file.WebServiceFileDownload(monitor, route, file, retry);
        } else if (route instanceof com.ralsabex.core.webservice.external.file.Route) {
            return new com.ralsabex.core.webservice.external.file.WebServiceFileDownload(monitor, route, file, retry);
        } else {
            AppLogger.getInstance().log(this, "NULL !!! " + route.getUrl());
            return null;
        }
    }
}
