/*
 * Holds one partner record that is filled from a server JSON response by hydrate, edited through
 * setters that first check for a real change, and written back through toJson and the factory
 * given at construction. Each setter that changes a value calls setChangedProperty, which clears
 * the cached search text and increments an observable counter. Observers can refresh on that
 * counter, and getFullText rebuilds its text on its next call. Email addresses are kept in
 * insertion order without duplicates. Their states feed getEmailStatus, and hydrate sets all of
 * them to state 1 when the partner is registered.
 */
package com.ralsabex.models;

import com.ralsabex.core.I18n;
import com.ralsabex.core.webservice.common.JsonParser;
import com.ralsabex.interfaces.IFilterable;
import com.ralsabex.interfaces.IIdentifier;
import com.ralsabex.models.factories.EmailFactory;
import com.ralsabex.models.factories.PtFactory;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.value.ObservableValue;

import org.json.JSONException;
import org.json.JSONObject;

public class Pt implements IFilterable {

    public static final String TYPE_HEADQUARTERS = "HEADQUARTERS";
    public static final String TYPE_BRANCH = "BRANCH";
    private final PtFactory ptFactory;
    private final IIdentifier identifier;
    private String type = null;
    private Integer companyId;
    private Integer id;
    /**
     * Counter that starts at 0 and goes up by one on each change; only the fact that it changed
     * matters, and observers react to every increment.
     */
    private ObjectProperty<Integer> changedProperty = new SimpleIntegerProperty(0).asObject();
    private boolean excluded = false;
    private boolean selected = false;
    private ArrayList<Email> emailsList = new ArrayList<>();
    /**
     * Delivery defaults are email on and print and sendByMaileva off, until hydrate or a setter
     * changes them.
     */
    private boolean sendByMail = true;
    private boolean sendByPrint = false;
    private boolean sendByMaileva = false;
    /**
     * The string fields start as empty strings rather than null because their setters call equals
     * on the current value, so a null here would throw on the first update.
     */
    private String name = "";
    /**
     * Cached search text; an empty string means it still has to be built.
     */
    private String fullText = "";
    private boolean registered = false;
    private String street = "";
    private String streetAdditional = "";
    private String zipcode = "";
    private String city = "";
    private boolean processing = false;
    private int page;

    public Pt(PtFactory ptFactory, IIdentifier identifier) {

        this.ptFactory = ptFactory;
        this.identifier = identifier;

    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public Agent getAgent() {

        return ptFactory.getAgent();

    }

    public Integer getCompanyId() {

        return companyId;

    }

    private void setCompanyId(Integer companyId) {

        // A null current value always counts as a change, so the first assignment fires the change
        // event, even when null is assigned over null.
        if (this.companyId == null || !this.companyId.equals(companyId)) {

            this.companyId = companyId;

            setChangedProperty();

        }

    }

    public String getType() {

        return type;

    }

    private void setType(String type) {

        if (this.type == null || !this.type.equals(type)) {

            this.type = type;

            setChangedProperty();

        }

    }

    public boolean isRegistered() {

        return registered;

    }

    private void setRegistered(boolean registered) {

        if (this.registered != registered) {

            this.registered = registered;

            setChangedProperty();

        }

    }

    public boolean isProcessing() {

        return processing;

    }

    public void setProcessing(boolean processing) {

        if (this.processing != processing) {

            this.processing = processing;

            setChangedProperty();

        }

    }

    /**
     * Applies only keys that are present, so a partial response leaves the other fields as they
     * were. Emails are only ever added here, never removed. The "emailAddressList" array takes
     * precedence, and the single "emailAddress" object is read only when that array is missing or
     * empty. Emails are added before PartnerCompany.status is read, so a registered partner then
     * sets every email, old or new, to state 1.
     */
    public void hydrate(JsonParser jsonParser) {

        if (jsonParser.getInt("id") != null) {

            setId(jsonParser.getInt("id"));

        }

        if (jsonParser.getString("name") != null) {

            setName(jsonParser.getString("name"));

        }
        if (jsonParser.getJsonParserArray("emailAddressList") != null && jsonParser.getJsonParserArray("emailAddressList").size() > 0) {

            LinkedHashSet<JsonParser> emailAddressList = jsonParser.getJsonParserArray("emailAddressList");

            for (JsonParser jsonParserInLoop : emailAddressList) {

                if (jsonParserInLoop.getString("email") != null) {

                    Email emailInLoop = EmailFactory.getInstance().getEmail(jsonParserInLoop.getString("email"));

                    if (jsonParserInLoop.getInt("status") != null) {

                        emailInLoop.setState(jsonParserInLoop.getInt("status"));

                    } else {

                        // An address without a status gets state 2, the same default as the
                        // single-address branch below.
                        emailInLoop.setState(2);

                    }

                    addEmailOnEmailsList(emailInLoop);

                }

            }

        } else if (jsonParser.getString("emailAddress", "email") != null) {

            Email email = EmailFactory.getInstance().getEmail(jsonParser.getString("emailAddress", "email"));

            if (jsonParser.getInt("emailAddress", "status") != null) {

                email.setState(jsonParser.getInt("emailAddress", "status"));

            } else {

                email.setState(2);

            }

            addEmailOnEmailsList(email);

        }

        if (jsonParser.getString("address", "street") != null) {

            setStreet(jsonParser.getString("address", "street"));

        }

        if (jsonParser.getString("address", "streetAdditional") != null) {

            setStreetAdditional(jsonParser.getString("address", "streetAdditional"));

        }

        if (jsonParser.getString("address", "zipcode") != null) {

            setZipcode(jsonParser.getString("address", "zipcode"));

        }

        if (jsonParser.getString("address", "city") != null) {

            setCity(jsonParser.getString("address", "city"));

        }

        if (jsonParser.getInt("sendByMail") != null) {

            // The server sends flags as integers: only exactly 1 means true, and any other number,
            // such as 0 or 2, means false.
            setSendByMail(jsonParser.getInt("sendByMail").equals(1));

        }

        if (jsonParser.getInt("print") != null) {

            setSendByPrint(jsonParser.getInt("print").equals(1));

        }
        if (jsonParser.getInt("sendByMaileva") != null) {

            setSendByMaileva(jsonParser.getInt("sendByMaileva").equals(1));

        }

        if (jsonParser.getInt("PartnerCompany", "id") != null) {

            setCompanyId(jsonParser.getInt("PartnerCompany", "id"));

        }

        if (jsonParser.getInt("PartnerCompany", "status") != null) {

            // Status 10 marks the partner registered, and any other status clears the flag.
            setRegistered(jsonParser.getInt("PartnerCompany", "status").equals(10));

            if (isRegistered()) {

                // Runs only when registered; clearing the flag later does not restore the states
                // the emails had before.
                for (Email email : getEmailsList()) {

                    email.setState(1);

                }

            }

        }

        // An explicit PartnerCompany.type wins. Otherwise data.isHeadQuarter true gives
        // TYPE_HEADQUARTERS and false gives TYPE_BRANCH. With neither key present, the type keeps
        // its previous value.
        if (jsonParser.getString("PartnerCompany", "type") != null) {

            setType(jsonParser.getString("PartnerCompany", "type"));

        } else if (jsonParser.getBoolean("data", "isHeadQuarter") != null) {

            setType(jsonParser.getBoolean("data", "isHeadQuarter") ? TYPE_HEADQUARTERS : TYPE_BRANCH);

        }

    }

    public void delete() {

        ptFactory.delete(this);

    }

    public void save(int delay) {

        ptFactory.save(this, delay);

    }

    public String getStreet() {

        return street;

    }

    private void setStreet(String street) {

        if (!this.street.equals(street)) {

            this.street = street;

            setChangedProperty();

        }

    }

    public String getStreetAdditional() {

        return streetAdditional;

    }

    private void setStreetAdditional(String streetAdditional) {

        if (!this.streetAdditional.equals(streetAdditional)) {

            this.streetAdditional = streetAdditional;

            setChangedProperty();

        }

    }

    public String getZipcode() {

        return zipcode;

    }

    private void setZipcode(String zipcode) {

        if (!this.zipcode.equals(zipcode)) {

            this.zipcode = zipcode;

            setChangedProperty();

        }

    }

    public String getCity() {

        return city;

    }

    private void setCity(String city) {

        if (!this.city.equals(city)) {

            this.city = city;

            setChangedProperty();

        }

    }

    public IIdentifier getIdentifier() {

        return identifier;

    }

    /**
     * The worst state wins. The first invalid address returns STATE_INVALID at once; otherwise any
     * pending address gives STATE_PENDING_VALIDATION; otherwise the result is STATE_VALID, also
     * for an empty list. Example: states [valid, pending, invalid] set pending first, then reach
     * invalid and break, giving invalid.
     */
    public int getEmailStatus() {

        int stateEmail = Email.STATE_VALID;

        for (Email email : getEmailsList()) {

            if (email.getState() == Email.STATE_INVALID) {

                stateEmail = Email.STATE_INVALID;

                break;

            }

            if (email.getState() == Email.STATE_PENDING_VALIDATION) {

                stateEmail = Email.STATE_PENDING_VALIDATION;


            }

        }

        return stateEmail;

    }

    /**
     * Returns the field itself, so additions made through it bypass setChangedProperty and leave
     * fullText as it was.
     */
    public ArrayList<Email> getEmailsList() {

        return emailsList;

    }

    /**
     * The clear fires nothing itself. The following add always fires once, because the emptied
     * list cannot already hold the address.
     */
    public void setEmailOnEmailsList(Email email) {

        emailsList.clear();

        addEmailOnEmailsList(email);

    }

    public void addEmailOnEmailsList(Email email) {

        if (!emailsList.contains(email)) {

            emailsList.add(email);

            setChangedProperty();

        }

    }

    /**
     * With an empty input list the addresses are cleared but no change event fires, and fullText
     * keeps its old value.
     */
    public void setEmailOnEmailsList(List<Email> emailsList) {

        this.emailsList.clear();

        addEmailOnEmailsList(emailsList);

    }

    /**
     * Fires one change event per newly added address; an address repeated in the input is added
     * once.
     */
    public void addEmailOnEmailsList(List<Email> emailsList) {

        for (Email email : emailsList) {

            if (!this.emailsList.contains(email)) {

                this.emailsList.add(email);

                setChangedProperty();

            }

        }

    }

    public boolean isSendByMail() {

        return sendByMail;

    }

    public void setSendByMail(boolean sendByMail) {

        if (this.sendByMail != sendByMail) {

            this.sendByMail = sendByMail;

            setChangedProperty();

        }

    }

    public boolean isSendByPrint() {

        return sendByPrint;

    }

    public void setSendByPrint(boolean sendByPrint) {

        if (this.sendByPrint != sendByPrint) {

            this.sendByPrint = sendByPrint;

            setChangedProperty();

        }

    }

    public boolean isSendByMaileva() {

        return sendByMaileva;

    }

    public void setSendByMaileva(boolean sendByMaileva) {

        if (this.sendByMaileva != sendByMaileva) {

            this.sendByMaileva = sendByMaileva;

            setChangedProperty();

        }

    }

    /**
     * Appends the translated type label in parentheses for the two known types. For example, name
     * "Nord" with TYPE_BRANCH gives "Nord (" + translation of "Agence" + ")". A null or unknown
     * type returns the bare name.
     */
    public String getName() {

        if (getType() == null) {

            return name;

        }

        switch (getType()) {
            case TYPE_HEADQUARTERS:
                return name.concat(" (").concat(I18n.getInstance().getString("Siège")).concat(")");
            case TYPE_BRANCH:
                return name.concat(" (").concat(I18n.getInstance().getString("Agence")).concat(")");
            default:
                return name;
        }

    }

    private void setName(String name) {

        if (!this.name.equals(name)) {

            this.name = name;

            setChangedProperty();

        }

    }

    @Override
    public boolean isExclude() {

        return excluded;

    }

    @Override
    public void setExclude(boolean excluded) {

        if (this.excluded != excluded) {

            this.excluded = excluded;

            setChangedProperty();

        }

    }

    public Integer getId() {

        return id;

    }

    private void setId(Integer id) {

        if (this.id == null || !this.id.equals(id)) {

            this.id = id;

            setChangedProperty();
        }

    }

    public String getEmailAsConcatString() {

        ArrayList<String> emails = new ArrayList<>();

        for (Email email : getEmailsList()) {

            emails.add(email.getValue().trim());
        }

        return String.join(";", emails);

    }

    /**
     * The id is written only once it is set. The flags go out as booleans, although hydrate reads
     * them as integers. "email" carries only the first address, while "emailsList" carries all of
     * them joined.
     */
    public JSONObject toJson() throws JSONException {

        JSONObject jsonObject = new JSONObject();

        jsonObject.put("precision", getIdentifier().getValue());

        jsonObject.put("precisionType", getIdentifier().getPrecision());

        if (getId() != null) {

            jsonObject.put("id", this.getId());

        }

        jsonObject.put("sendByMail", isSendByMail());

        jsonObject.put("sendByMaileva", isSendByMaileva());

        jsonObject.put("print", isSendByPrint());

        if (!emailsList.isEmpty()) {

            // On this ArrayList the iterator's first element is the address added first.
            jsonObject.put("email", emailsList.iterator().next().getValue());

        }

        jsonObject.put("emailsList", getEmailAsConcatString());

        return jsonObject;

    }

    @Override
    public boolean isSelected() {

        return selected;

    }

    @Override
    public void setSelected(boolean selected) {

        if (this.selected != selected) {

            this.selected = selected;

            setChangedProperty();

        }

    }

    /**
     * Built once and reused until setChangedProperty clears it; the depth argument is not used.
     * The pieces are joined with no separator. The delivery texts are added only for partners that
     * are not registered, and getName contributes the translated type suffix.
     */
    @Override
    public String getFullText(boolean depth) {

        if (fullText.length() == 0) {

            fullText = getIdentifier().getValue()
                    .concat(getEmailAsConcatString())
                    .concat(getName())
                    .concat(getStreet())
                    .concat(getStreetAdditional())
                    .concat(getZipcode())
                    .concat(getCity())
                    .concat(isRegistered() ? "resopost utilise" : I18n.getInstance().getString("non pas n'utilise"))
                    .concat(isSendByMail() && !isRegistered() ? I18n.getInstance().getString("Envoyer par e-mail").concat(I18n.getInstance().getString("email")) : "")
                    .concat(isSendByPrint() && !isRegistered() ? I18n.getInstance().getString("Imprimer") : "")
                    .concat(isSendByMaileva() && !isRegistered() ? I18n.getInstance().getString("postal") : "");

        }

        return fullText;

    }

    @Override
    public void setChangedProperty() {

        // The cache is cleared before the counter changes, so an observer notified by setValue
        // that calls getFullText gets text rebuilt from the current values.
        fullText = "";

        changedProperty.setValue(changedProperty.getValue() + 1);

    }

    @Override
    public ObservableValue<Integer> getChangedProperty() {

        return changedProperty;

    }

}
