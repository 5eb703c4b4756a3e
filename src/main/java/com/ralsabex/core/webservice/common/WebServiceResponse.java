package com.ralsabex.core.webservice.common;

import com.ralsabex.core.AppLogger;
import com.ralsabex.core.Facade;
import com.ralsabex.core.Notification;
import com.ralsabex.core.Notify;
import com.ralsabex.core.exception.WebServiceException;
import com.ralsabex.interfaces.IWebService;
import com.ralsabex.interfaces.IWebServiceResponse;
import com.mashape.unirest.http.JsonNode;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WebServiceResponse permet de gérer de manière unifiée les réponses du WebService.
 * Le webService peut répondre avec un document binaire ou avec une payload JSON
 *
 * @see WebService
 */
public class WebServiceResponse implements IWebServiceResponse {

    private final IWebService webService;
    private JSONObject jsonObject;
    private File file;
    private JsonParser jsonParser;

    /**
     * Permet de différencier le type de la réponse du webservice
     * eg: Webservice Call avec payload => reponse = Result de l'API
     * eg: WebService Call avec document => reponse = Document téléchargé si succès
     *
     * @param jsonNode  Réponse de l'API
     * @param webService : WebService, Utilisé pour les erreurs
     * @see WebService
     */
    public WebServiceResponse(IWebService webService, JsonNode jsonNode) throws WebServiceException {
        this.webService = webService;
        this.jsonObject = jsonNode.getObject();
        // parse runs before the parser is built, so a failed response never gets a parser.
        parse();
        jsonParser = new JsonParser(jsonObject);
    }

    /**
     * Permet de différencier le type de la réponse de l'API
     * eg: Webservice Call avec payload => reponse = Result de l'API
     * eg: WebService Call avec document => reponse = Document téléchargé si succès
     *
     * @param file       Réponse de l'API
     * @param webService : WebService, Utilisé pour les erreurs
     * @see WebService
     */
    public WebServiceResponse(IWebService webService, File file) throws WebServiceException {
        this.webService = webService;
        this.file = file;
        // Missing paths, directories and empty files are all rejected.
        if (!file.isFile() || file.length() == 0) {
            throw new WebServiceException(this.webService, "Document is not a file");
        }
    }

    /**
     * Constructeur permettant de différencier la réponse de l'API
     *
     * @param webService : WebService, Utilisé pour les erreurs
     * @see WebService
     */
    public WebServiceResponse(IWebService webService) throws WebServiceException {
        // No body is attached, so getJsonParser, getFile and getJSONObject all return null.
        this.webService = webService;
    }

    /**
     * Permet d'obtenir l'instance du JsonParser pour accèder aux champs du JsonParser grâce aux helpers
     *
     * @see JsonParser
     */
    public JsonParser getJsonParser() {
        return jsonParser;
    }

    /**
     * Permet d'accèder au document téléchargé si le serveur l'a envoyé
     *
     * @return Fichier téléchargé
     */
    public File getFile() {
        return file;
    }

    /**
     * Permet d'accèder à l'objet JSON contenu dans la réponse l'API
     *
     * @return JSONObject
     */
    public JSONObject getJSONObject() {
        return jsonObject;
    }

    /**
     * Permet de récupérer the WebService
     *
     * @return IWebService
     */
    @Override
    public IWebService getWebService() {
        return webService;
    }

    /**
     * Parser la réponse de l'API
     * Renvoit une exception si la payload ne permet pas d'avoir une réponse positive de l'API
     *
     * @throws WebServiceException
     */
    private void parse() throws WebServiceException {
        String errorMessage = "Error undefined";
        int code;

        try {
            // A missing or non-boolean "success" throws JSONException and sends control to the
            // outer catch, which reads the body as title, detail and status instead. A true value
            // returns with no error.
            if (!jsonObject.getBoolean("success")) {

                try {
                    if (jsonObject.has("error") && jsonObject.getJSONObject("error").has("description")) {
                        errorMessage = jsonObject.getJSONObject("error").getString("description").trim();
                    }
                    // A top-level string description overrides error.description when both exist.
                    if (jsonObject.has("description") && jsonObject.get("description") instanceof String) {
                        errorMessage = jsonObject.getString("description").trim();
                    }
                    if (jsonObject.has("error") && jsonObject.getJSONObject("error").has("code")) {
                        code = jsonObject.getJSONObject("error").getInt("code");
                    } else {
                        // Without error.code, 500 is assumed, which matches none of the checks
                        // below.
                        code = 500;
                    }
                    WebServiceException webServiceException = new WebServiceException(webService, errorMessage);

                    // The checks run in order, and each may overwrite the kind set before it. For
                    // example, "Not logged in" with code 404 ends as ERROR_404, even though
                    // INVALIDE_TOKEN has already been sent.
                    if (errorMessage.equals("Unknown Agent") || errorMessage.equals("Token corrupted")) {
                        webServiceException.setException(WebServiceException.Exception.UNKNOW_AGENT);
                        // Notifications go out before the throw, so observers react even if the
                        // caller swallows the exception.
                        Facade.getInstance().sendNotification(new Notification(Notify.INVALIDE_AGENTS));
                    }
                    if (errorMessage.equals("Not logged in")) {
                        webServiceException.setException(WebServiceException.Exception.NOT_LOGGED_IN);
                        Facade.getInstance().sendNotification(new Notification(Notify.INVALIDE_TOKEN));
                    }
                    if (code == 404 || errorMessage.equals("Folder not found")) {
                        webServiceException.setException(WebServiceException.Exception.ERROR_404);
                    }
                    if (errorMessage.equals("You don't have right to send document")) {
                        webServiceException.setException(WebServiceException.Exception.SENT_NOT_ALLOWED);
                    }
                    // This is a case-insensitive substring match, unlike the exact comparisons
                    // above.
                    if (errorMessage.toLowerCase().contains("not allowed to create a document")) {
                        webServiceException.setException(WebServiceException.Exception.NOT_ALLOWED_TO_CREATE_DOCUMENT);
                    }

                    AppLogger.getInstance().log(this, "jsonObject.toString() " + jsonObject.toString());

                    throw webServiceException;
                } catch (JSONException e) {
                    AppLogger.getInstance().logException(this, e);
                    throw new WebServiceException(webService, "Error undefined");
                }
            }
        } catch (JSONException e) {
            int status;

            try {
                if (jsonObject.has("title") && jsonObject.get("title") instanceof String) {
                    errorMessage = jsonObject.getString("title").trim();
                    // Title and detail are joined by a newline, so "Not Found" and "No item" give
                    // "Not Found\nNo item". With neither field present, the message stays "Error
                    // undefined".
                    if (jsonObject.has("detail") && jsonObject.get("detail") instanceof String) {
                        errorMessage = errorMessage.concat("\n").concat(jsonObject.getString("detail").trim());
                    }
                } else if (jsonObject.has("detail") && jsonObject.get("detail") instanceof String) {
                    errorMessage = jsonObject.getString("detail").trim();
                }
                WebServiceException webServiceException = new WebServiceException(webService, errorMessage);
                // status must be a JSON integer; a string status, or a code not listed, leaves the
                // kind unset here.
                if (jsonObject.has("status") && jsonObject.get("status") instanceof Integer) {
                    status = jsonObject.getInt("status");
                    switch (status) {
                        case 400:
                            webServiceException.setException(WebServiceException.Exception.BAD_REQUEST);
                            break;
                        case 401:
                            webServiceException.setException(WebServiceException.Exception.UNAUTHORIZED);
                            break;
                        case 403:
                            webServiceException.setException(WebServiceException.Exception.FORBIDDEN);
                            break;
                        case 404:
                            webServiceException.setException(WebServiceException.Exception.ERROR_404);
                            break;
                        case 405:
                            webServiceException.setException(WebServiceException.Exception.METHOD_NOT_ALLOWED);
                            break;
                        case 500:
                            webServiceException.setException(WebServiceException.Exception.INTERNAL_SERVER_ERROR);
                            break;
                    }
                }
                throw webServiceException;
            } catch (JSONException e1) {
                // Reached only if reading title, detail or status fails, and the original
                // "success" error is logged with the body and URL.
                AppLogger.getInstance().logError(this, e.getMessage().concat(" ").concat(jsonObject.toString()).concat(" ").concat(webService.getUrlWithParams().toString()));
                AppLogger.getInstance().logException(this, e);
                throw new WebServiceException(webService, e.getMessage());
            }
        }
    }

}
