/*
 * Holds a numeric result code for a Document together with the Agent, builds the web page address
 * for that document with the agent's token, and turns the code into a localized message. getReason
 * builds its SimpleStringProperty on the first call and returns that same instance on later calls.
 * Several codes share one message, and any code without a case of its own gets a generic error
 * message.
 */
package com.ralsabex.models.tree.cybble;

import com.ralsabex.core.I18n;
import com.ralsabex.core.Settings;
import com.ralsabex.models.Agent;
import com.ralsabex.models.tree.common.Document;

import javafx.beans.property.SimpleStringProperty;

public class CutPdf {

    /**
     * Value -1 has no case of its own in getReason, so it takes the default message there.
     */
    final public static int CODE_OK = -1;
    private final Agent agent;
    private final Document document;
    private final int code;
    /**
     * Null until getReason first runs; code is final, so the stored message never needs
     * recomputing.
     */
    private SimpleStringProperty reason = null;

    public CutPdf(Agent agent, Document document, int code) {
        this.agent = agent;
        this.document = document;
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Every "/api" in the web service setting is replaced by the cut.html page path ending in an
     * open id parameter, then the document id and the agent token are appended. For a setting
     * ending in /api and document id 42, the result ends in
     * /templates/base/Module/Cybble/cut.html?id=42&token= followed by the token. String.concat
     * throws NullPointerException if getToken returns null.
     */
    public String getUrl() {
        return Settings.getInstance()
                .getWS()
                .replace("/api", "/templates/base/Module/Cybble/cut.html?id=")
                .concat(String.valueOf(this.document.getId()))
                .concat("&token=")
                .concat(this.agent.getToken());
    }

    /**
     * Only the first call reaches the switch; later calls return the stored property.
     */
    public SimpleStringProperty getReason() {
        if(this.reason != null) {
            return this.reason;
        }
        // -125 and -123 share a message, as do -110 to -113. Separate cases for -120 and for the
        // pair -101/-3 resolve to the same text.
        switch (this.code) {
            case -125:
            case -123:
                this.reason = new SimpleStringProperty(I18n.getInstance().getString("Vous n'avez pas assez de PayPosts pour réaliser l'envoi"));
                break;
            case -124:
            case -122:
                this.reason = new SimpleStringProperty(I18n.getInstance().getString("Vous n'avez pas le module éditique"));
                break;
            case -121:
                this.reason = new SimpleStringProperty(I18n.getInstance().getString("L'envoi postal n'a pas pu être réalisé"));
                break;
            case -120:
                this.reason = new SimpleStringProperty(I18n.getInstance().getString("Plusieurs identifiants ont été détectés"));
                break;
            case -118:
                this.reason = new SimpleStringProperty(I18n.getInstance().getString("Plusieurs destinataires ont été détectés"));
                break;
            case -116:
                this.reason = new SimpleStringProperty(I18n.getInstance().getString("Le mail de votre partenaire semble incorrect"));
                break;
            case -113:
            case -112:
            case -111:
            case -110:
                this.reason = new SimpleStringProperty(I18n.getInstance().getString("Certaines pages sont à contrôler"));
                break;
            case -108:
                this.reason = new SimpleStringProperty(I18n.getInstance().getString("L'ensemble des pages de votre courrier est à contrôler"));
                break;
            case -107:
            case -5:
                this.reason = new SimpleStringProperty(I18n.getInstance().getString("Nous avons détecté un destinataire qui n'est ni inscrit, ni dans vos partenaires"));
                break;
            case -106:
            case -104:
            case -102:
                this.reason = new SimpleStringProperty(I18n.getInstance().getString("Aucun destinataire n'a été détecté"));
                break;
            case -105:
                this.reason = new SimpleStringProperty(I18n.getInstance().getString("Le courrier est destiné à un de vos partenaires pour lequel il n'y aucun moyen d'envoi défini"));
                break;
            case -101:
            case -3:
                this.reason = new SimpleStringProperty(I18n.getInstance().getString("Plusieurs identifiants ont été détectés"));
                break;
            case -100:
                this.reason = new SimpleStringProperty(I18n.getInstance().getString("Seul votre identifiant a été détecté"));
                break;
            default:
                this.reason = new SimpleStringProperty(I18n.getInstance().getString("Une erreur est survenue"));
                break;
        }
        return this.reason;
    }


}
