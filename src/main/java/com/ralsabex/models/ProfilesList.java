/*
 * Holds the profiles available to the current user as a set sorted by Profile.compareTo, plus the
 * active profile chosen at login. The set is rebuilt from three JSON shapes: a user object, a
 * cached or web-service "data" array tied to an agent, or a login session response passed to
 * update. requestProfilesList first tries the DataPeer cache keyed by getDataUID. On a miss it
 * sends a request and remembers its route. handleNotification later matches the response to that
 * route, caches the raw JSON, fills the set and broadcasts AGENT_PROFILES_LIST_UPDATED.
 */
package com.ralsabex.models;

import com.ralsabex.core.AppLogger;
import com.ralsabex.core.ApplicationInstanceManager;
import com.ralsabex.core.Facade;
import com.ralsabex.core.Notification;
import com.ralsabex.core.Notify;
import com.ralsabex.core.Settings;
import com.ralsabex.core.exception.RoutingException;
import com.ralsabex.core.webservice.WebServiceFactory;
import com.ralsabex.core.webservice.abstracts.Route;
import com.ralsabex.core.webservice.common.JsonParser;
import com.ralsabex.core.webservice.common.Routing;
import com.ralsabex.core.webservice.common.WebServiceResponse;
import com.ralsabex.interfaces.IDataSerializer;
import com.ralsabex.interfaces.INotifiable;
import com.ralsabex.interfaces.INotification;
import com.ralsabex.peer.DataPeer;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfilesList extends TreeSet<Profile> implements INotifiable, IDataSerializer {

	private final HashSet<Notify> listNotification = new HashSet<>();
	/**
	 * Pending profile-list requests, each route mapped to the agent whose profile name fills the
	 * profiles it returns.
	 */
	private final HashMap<Route, Agent> routeProfilesList = new HashMap<>();
	private Profile profileActive;
	/**
	 * Set by requestProfilesList and read by getDataUID, so each agent's list is cached under its
	 * own key.
	 */
	private Agent agent;

	ProfilesList() {
		register();
	}

	Profile getProfileActive() {
		return profileActive;
	}

	void setProfiles(JSONObject user) {
		// The set is emptied first; if parsing fails midway, profiles added before the failing
		// entry remain.
		this.clear();

		try {
			JSONArray profilesList = user.getJSONArray("profiles");
			for (int j = 0; j < profilesList.length(); j++) {
				JSONObject profiles = profilesList.getJSONObject(j);
				Profile profile = new Profile(profiles.getInt("userId"),
						profiles.getInt("clientId"),
						profiles.getInt("status"),
						user.getString("login"),
						user.getString("lastName") + " " + user.getString("firstName"),
						profiles.getJSONObject("client").getString("name"));

				AppLogger.getInstance().log(this, "Add " + profile.getName());
				// An entry equal to an existing one by client, user and session type is dropped by
				// the TreeSet ordering.
				this.add(profile);
			}
		} catch (JSONException e) {
			AppLogger.getInstance().logException(this, e);
		}

	}

	public void requestProfilesList(Agent agent) {
		this.agent = agent;
		JSONObject jsonObject = DataPeer.getInstance().get(this);
		// A cached object fills the set at once, and no request is sent.
		if (jsonObject != null) {
			addProfiles(jsonObject, agent);
		} else {
			HashMap<String, Object> params = new HashMap<>();
			try {
				Route route = Routing.getRoute("GET_PROFILES_LIST", agent, params);
				// Recorded before sending, so the success handler can recognise this response and
				// find its agent.
				routeProfilesList.put(route, agent);
				WebServiceFactory.getInstance().getWebService(this, route).send("get", "SYNC");
			} catch (RoutingException e) {
				AppLogger.getInstance().logException(this, e);
			}
		}

	}

	void addProfiles(JSONObject jsonObject, Agent agent) {

		this.clear();

		try {
			JSONArray profilesList = jsonObject.getJSONArray("data");
			for (int i = 0; i < profilesList.length(); i++) {
				JSONObject profiles = profilesList.getJSONObject(i);
				// Profiles from this source get an empty login and take their display name from
				// the agent's own profile.
				Profile profile = new Profile(profiles.getInt("userId"),
						profiles.getInt("clientId"),
						profiles.getInt("status"),
						"",
						agent.getProfile().getName(),
						profiles.getJSONObject("client").getString("name"));

				AppLogger.getInstance().log(this, "Add " + profile.getName());
				this.add(profile);
			}
		} catch (Throwable e) {
			// Any Throwable is logged rather than thrown, leaving whatever was added so far.
			AppLogger.getInstance().logThrowable(this, e);
		}

	}

	public void update(JsonParser jsonParser) {
		this.clear();
		String login = jsonParser.getString("data", "sessionData", "login");
		String name = jsonParser.getString("data", "sessionData", "lastName").concat(" ").concat(jsonParser.getString("data", "sessionData", "firstName"));
		LinkedHashSet<JsonParser> profilesList = jsonParser.getJsonParserArray("data", "sessionData", "profiles");
		// A response without a profiles array leaves the set empty.
		if (profilesList != null) {
			for (JsonParser _jsonParser : profilesList) {
				Profile profile = new Profile(
						_jsonParser.getInt("userId"),
						_jsonParser.getInt("clientId"),
						_jsonParser.getInt("status"),
						login,
						name,
						_jsonParser.getString("client", "name"));
				AppLogger.getInstance().log(this, "Add " + profile.getName());
				this.add(profile);
			}
		}


		// Définition du profile acive
		if (jsonParser.getBoolean("data", "logged")) {
			AppLogger.getInstance().log(this, "logged == true");
			if (jsonParser.getString("data", "sessionData", "profileActive", "client", "site", "title") != null) {

				// The site title, when present, is stored as GED_NAME for the current API host.
				Settings.getInstance().setStringByApiHostName("GED_NAME", jsonParser.getString("data", "sessionData", "profileActive", "client", "site", "title"));
			}
			// The active profile is a separate object carrying the auth token; it is not added to
			// the set.
			Profile profile = new Profile(jsonParser.getInt("data", "sessionData", "profileActive", "userId"),
					jsonParser.getInt("data", "sessionData", "profileActive", "clientId"),
					jsonParser.getInt("data", "sessionData", "profileActive", "status"),
					jsonParser.getString("data", "sessionData", "login"),
					jsonParser.getString("data", "sessionData", "lastName") + " " + jsonParser.getString("data", "sessionData", "firstName"),
					jsonParser.getString("data", "sessionData", "profileActive", "client", "name"),
					"",
					jsonParser.getString("data", "authToken"));

			// The login notification is skipped for the one application type tested here, but
			// profileActive is set in every case.
			if (!ApplicationInstanceManager.getApplicationType().equals(ApplicationInstanceManager.TYPE.CYBBLE_APPLICATION)) {
				Facade.getInstance().sendNotification(new Notification(Notify.PROFILE_LOGGED_IN, profile));
			}
			AppLogger.getInstance().log(this, "Profile active " + profile.getName());
			this.profileActive = profile;
		}

	}

	public void handleNotification(INotification note) {
		switch (note.getName()) {
			case WS_SUCCESS:
				WebServiceResponse webServiceResponse = (WebServiceResponse) note.getBody();
				// Only responses whose route matches a pending request are handled; all others are
				// ignored.
				if (this.routeProfilesList.containsKey(webServiceResponse.getWebService().getRoute())) {

					// The raw JSON is saved before parsing, so the next requestProfilesList with
					// the same key can skip the network.
					DataPeer.getInstance().save(this, webServiceResponse.getJSONObject().toString());
					addProfiles(webServiceResponse.getJSONObject(), routeProfilesList.get(webServiceResponse.getWebService().getRoute()));
					// Drops all pending routes, not just the one matched.
					this.routeProfilesList.clear();
					Facade.getInstance().sendNotification(new Notification(Notify.AGENT_PROFILES_LIST_UPDATED));
				}
				break;
			case WS_FAIL:
				// Any failure notification clears every pending route, so a later success for one
				// of them is ignored.
				this.routeProfilesList.clear();
				break;
		}
	}

	public void setListNotificationInterests() {
		this.listNotification.addAll(new HashSet<>(Arrays.asList(Notify.WS_SUCCESS, Notify.WS_FAIL)));
	}

	public HashSet<Notify> getListNotificationInterests() {
		return this.listNotification;
	}

	@Override
	public String getDataUID() {
		// With an agent, the key is "ProfilesList" followed by agent.serialize(); without one it
		// is just "ProfilesList".
		if (agent != null)
			return ProfilesList.class.getSimpleName().concat(agent.serialize());
		return ProfilesList.class.getSimpleName();
	}

	/**
	 * 20 minute de cache par defaut
	 */
	@Override
	public long expiredTime() {
		return 20 * 60 * 1000;
	}

	@Override
	public String getDataType() {
		return ProfilesList.class.getSimpleName();
	}
}
