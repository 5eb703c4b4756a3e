/*
 * Holds a user's id, names and label as sent by the server, plus an optional Pt and a selection
 * flag. Both update methods copy fields from JSON, and the JsonParser one overwrites a field only
 * when its key is present, so partial payloads keep earlier values. Equality and ordering both
 * rest on the numeric id.
 */
package com.ralsabex.models;

import com.ralsabex.core.webservice.common.JsonParser;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCybble implements Comparable<UserCybble>
{
	private int id = 0;
    private String label = "";
    private String firstName = "";
    private String lastName = "";
    private Pt pt = null;
    private boolean selected = false;

	public UserCybble(Pt _pt) {
		super();
		this.pt = _pt;
	}

	public UserCybble() {
		super();
	}

	public Pt getPt() {
		return this.pt;
	}

    public String getLabel() {
        return label;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

	/**
	 * Permet de remplir les informations du profil, provenant d'une reponse serveur
	 * @param response Reponse Json
	 * @throws JSONException
	 */
	public void update(JSONObject response) throws JSONException 
	{
		JsonParser jsonParser = new JsonParser(response);
		this.id = jsonParser.getInt("id");
		this.firstName = jsonParser.getString("firstname");
		this.lastName = jsonParser.getString("lastname");
		// The label is optional, so the empty default survives when the key is absent.
		if(jsonParser.getString("label") != null)
			this.label = jsonParser.getString("label");
	}

	public void update(JsonParser jsonParser)
	{
		if(jsonParser.getInt("id") != null)
			this.id = jsonParser.getInt("id");

		// Lowercase keys win and camelCase is the fallback, so either spelling in the payload
		// fills the names.
		if(jsonParser.getString("firstname") != null)
			this.firstName = jsonParser.getString("firstname");
		else if(jsonParser.getString("firstName") != null)
			this.firstName = jsonParser.getString("firstName");

		if(jsonParser.getString("lastname") != null)
			this.lastName = jsonParser.getString("lastname");
		else if(jsonParser.getString("lastName") != null)
			this.lastName = jsonParser.getString("lastName");

		if(jsonParser.getString("label") != null)
			this.label = jsonParser.getString("label");
	}

	/**
	 * Matches when the agent's profile points to this user id; UserCybbleSignatory overrides this
	 * to also require the same company.
	 */
	public boolean equals(Agent agent) {
		return this.getId() == agent.getProfile().getCybbleUserId();
	}

	public boolean equals(UserCybble userCybble) {
		return userCybble.getId() == this.getId();
	}

	@Override
	public String toString()
	{
		// Last name first, separated by one space: lastName "Doe" and firstName "Jane" give "Doe
		// Jane".
		return this.lastName.concat(" ".concat(this.firstName));
	}

	public int getId() {
		return id;
	}

	@Override
    public int compareTo(UserCybble user) {
        // Orders by ascending id, the same key the equals methods use.
        return Integer.compare(this.getId(), user.getId());
    }
}
