/*
 * Holds a company's identity (id, name, SIRET, contact email, address and headquarters/branch
 * type) filled from a JSON payload. hydrate reads an optional nested "Company" object first and
 * then the outer keys, so outer values win. The address comes from a structured "address" object
 * or, failing that, from flat address/zip/city fields. Instances sort by id and then by SIRET, and
 * their data key includes the SIRET so each company is stored under its own key.
 */
package com.ralsabex.core;

import com.ralsabex.interfaces.IDataSerializer;
import com.ralsabex.peer.DataPeer;

import org.json.JSONException;
import org.json.JSONObject;

public class CompanyIdentifier implements Comparable<CompanyIdentifier>, IDataSerializer {

    private String address;
    private String name;
    private String email;
    private String siret;
    /**
     * Stays "HEADQUARTERS" unless the JSON supplies a non-null "type".
     */
    private String type = "HEADQUARTERS";
    private int id;
    private static final String TYPE_HEADQUARTERS = "HEADQUARTERS";
    private static final String TYPE_BRANCH = "BRANCH";

    public CompanyIdentifier() {
    }

    public int getId() {
        return id;
    }

    private void setId(int id) {
        this.id = id;
    }
    
    public String getName() {
        return name;
    }

    private void setName(String value) {
        name = value;
    }

    public String getAddress() {
        return address;
    }

    private void setAddress(String value) {
        address = value;
    }

    public String getType() {
        return type;
    }

    private void setType(String type) {
        this.type = type;
    }

    private String getEmail() {
        return email;
    }

    private void setEmail(String value) {
        email = value;
    }

    /**
     * Always "FR", so toString always includes the country part.
     */
    private String getCountry() {
        return "FR";
    }

    public String getSiret() {
        // Returns a trimmed copy and keeps null as null, e.g. "  123 " gives "123".
        String len = null;
        if (siret != null) {
            len = siret.trim();
        }
        return len;
    }

    private void setSiret(String value) {
        siret = value;
    }
    
   

    @Override
    public String toString() {
        // Appends a labelled part only for non-null values. For example, name "A" with no SIRET,
        // email or address gives " Name : A Country : FR".
        String _toString = "";

        if (getName() != null) {
            _toString = _toString.concat(" Name : " + getName());
        }
        if (getCountry() != null) {
            _toString = _toString.concat(" Country : " + getCountry());
        }
        if (getSiret() != null) {
            _toString = _toString.concat(" Siret : " + getSiret());
        }
        if (getEmail() != null) {
            _toString = _toString.concat(" email : " + getEmail());
        }
        if (getAddress() != null) {
            _toString = _toString.concat(" Address : " + getAddress());
        }

        return _toString;
    }

    /**
     * Remplit l'objet depuis le JSON reçu.
     *
     * @param jsonObject jsonObject
     * @throws org.json.JSONException : JSONException
     */
    public void hydrate(JSONObject jsonObject) throws JSONException {

        // The nested object is applied first, so any matching outer key set afterwards overrides
        // the nested value.
        if (jsonObject.has("Company") && !jsonObject.isNull("Company")) {
            hydrate(jsonObject.getJSONObject("Company"));
        }
        
        if (jsonObject.has("type") && !jsonObject.isNull("type")) {
            setType(jsonObject.getString("type"));
        }
        
        if (jsonObject.has("id") && !jsonObject.isNull("id")) {
            setId(jsonObject.getInt("id"));
        }
        
        if (jsonObject.has("name") && !jsonObject.isNull("name")) {
            setName(jsonObject.getString("name"));
        }

        if (jsonObject.has("contactEmail") && !jsonObject.isNull("contactEmail")) {
            setEmail(jsonObject.getString("contactEmail"));
        }

        if (jsonObject.has("companySiret") && !jsonObject.isNull("companySiret")) {
            setSiret(jsonObject.getString("companySiret"));
        }
        // Shared by the structured and flat branches, so the flat branch starts from whatever the
        // structured one built.
        String Address = "";
        // Only an object value counts as structured; a plain string "address" is left for the flat
        // fallback.
        if (jsonObject.has("address") && !jsonObject.isNull("address") && jsonObject.get("address") instanceof JSONObject) {
            
            JSONObject jsonAdress = jsonObject.getJSONObject("address");            
            
            if (jsonAdress.has("street") && !jsonAdress.isNull("street")) {
                // Parts join as street, newline, extra line, newline, zip and city. For example,
                // street "1 rue X", zipcode "75001" and city "Paris" give "1 rue X\n75001 Paris".
                Address = Address.concat(jsonAdress.getString("street"));
            }
            if (jsonAdress.has("streetAdditional") && !jsonAdress.isNull("streetAdditional")) {
                Address = Address.concat("\n").concat(jsonAdress.getString("streetAdditional").concat(" "));
            }
            if (jsonAdress.has("zipcode") && !jsonAdress.isNull("zipcode")) {
                Address = Address.concat("\n").concat(jsonAdress.getString("zipcode").concat(" "));
            }
            if (jsonAdress.has("city") && !jsonAdress.isNull("city")) {
                Address = Address.concat(jsonAdress.getString("city"));
            }
            // This can store an empty string when no sub-field is present, which then lets the
            // flat fallback run.
            setAddress(Address);
        } 
        
        // Adresse à plat si aucune adresse structurée n'a été trouvée
        if(getAddress()== null || getAddress().length()==0){
           
            // Each flat part counts only when it is non-blank. For example, address "1 rue X", zip
            // "75001" and city "Paris" give "1 rue X\n75001 Paris".
            if (jsonObject.has("address") && !jsonObject.isNull("address") && jsonObject.getString("address").trim().length()>0 ) {
                Address = jsonObject.getString("address");
            }
            if (jsonObject.has("zip") && !jsonObject.isNull("zip") && jsonObject.getString("zip").trim().length()>0 ) {
                Address = Address.concat("\n").concat(jsonObject.getString("zip").concat(" "));
            }
            if (jsonObject.has("city") && !jsonObject.isNull("city") && jsonObject.getString("city").trim().length()>0 ) {
                Address = Address.concat(jsonObject.getString("city"));
            }
            setAddress(Address);
            
            
        }
        

        

        AppLogger.getInstance().log(this, "Company hydrated : ".concat(this.toString()));
    }

    /**
     * Persists only when the trimmed SIRET is non-empty, under the instance's monitor.
     */
    private synchronized void save(String dataSrc) {        
        if (getSiret() != null && getSiret().length() > 0) {
            DataPeer.getInstance().save(this, dataSrc);
        }
    }

    /**
     * Compare selon l'identifiant.
     *
     * @param company CompanyIdentifier
     * @return int
     */
    @Override
    public int compareTo(CompanyIdentifier company) {
        // Orders by id first; equal ids fall back to the SIRET text, where a null SIRET compares
        // as the string "null".
        if(this.getId() > company.getId()){
            return 1;
        }else if(this.getId() < company.getId()){
            return -1;
        }else{
            return String.valueOf(this.getSiret()).compareTo(String.valueOf(company.getSiret()));
        }
    }

    @Override
    public String getDataUID() {
        // With SIRET "123" the key is "CompanyIdentifier123"; without one every instance shares
        // the key "CompanyIdentifier".
        if (getSiret() != null && getSiret().length() > 0) {
            return getClass().getSimpleName().concat(getSiret());
        } else {
            return getClass().getSimpleName();
        }
    }

    @Override
    public long expiredTime() {
        // 24 × 60 × 60 × 1000 = 86,400,000 ms, one day, which fits in int arithmetic.
        return 24 * 60 * 60 * 1000;
    }
}
