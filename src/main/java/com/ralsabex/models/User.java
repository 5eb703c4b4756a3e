/*
 * Holds a login, a password and a list of profiles. The session path is always USR because the
 * SessionType is fixed, and the token, profile token and serialize all return null. update stores
 * the server session duration and passes the rest to the profile list, and compareTo orders users
 * by the first profile of each.
 */
package com.ralsabex.models;

import com.ralsabex.core.AppLogger;
import com.ralsabex.core.Settings;
import com.ralsabex.core.webservice.common.JsonParser;
import com.ralsabex.interfaces.ISessionPath;

import org.json.JSONObject;

public class User implements ISessionPath, Comparable<User> {

    private final ProfilesList profilesList = new ProfilesList();
    private final SessionType sessionType = new SessionType(SessionType.USR);
    private String password;
    private String login;

    public Profile getProfileActive() {

        return profilesList.getProfileActive();

    }

    public String getLogin() {

        return login;

    }

    public void setLogin(String login) {

        this.login = login;

    }

    public String getPassword() {

        return password;

    }

    public void setPassword(String password) {

        this.password = password;

    }

    @Override
    public String getProfileSessionPath() {

        return getSessionPath();

    }

    @Override
    public String getProfileToken() {

        return null;

    }

    public ProfilesList getProfiles() {

        return profilesList;

    }

    public void setProfiles(JSONObject user) {

        profilesList.setProfiles(user);

    }

    @Override
    public String getSessionPath() {

        return sessionType.getSessionPath();

    }

    @Override
    public String getToken() {

        return null;

    }

    @Override
    public String serialize() {

        return null;
    }

    /**
     * Compares the first profile of each user by client id, then user id, then session type
     * number. For example, (5, 7, USR=3) against (5, 7, ADM=2) gives 1. If either user has no
     * profiles the result is -1, even when comparing a user with itself.
     */
    @Override
    public int compareTo(User user) {

        if (getProfiles().size() > 0 && user.getProfiles().size() > 0) {

            Profile profile1 = getProfiles().iterator().next();

            Profile profile2 = user.getProfiles().iterator().next();

            if (profile1.getClientId() > profile2.getClientId()) {

                return 1;

            } else if (profile1.getClientId() < profile2.getClientId()) {

                return -1;

            }

            if (profile1.getUserId() > profile2.getUserId()) {

                return 1;

            } else if (profile1.getUserId() < profile2.getUserId()) {

                return -1;

            }

            if (profile1.getSessionType().getType() > profile2.getSessionType().getType()) {

                return 1;

            } else if (profile1.getSessionType().getType() < profile2.getSessionType().getType()) {

                return -1;

            }

            return 0;


        }

        return -1;
    }

    void addProfiles(JSONObject jsonObject, Agent agent) {

        profilesList.addProfiles(jsonObject, agent);

    }

    /**
     * The duration is multiplied by 1000 before it is stored, so 1800 becomes 1800000 under
     * SESSION_SERVER_DURATION. The profile list is updated whether or not a duration was present.
     */
    public void update(JsonParser jsonParser) {

        if (jsonParser.getInt("data", "duration") != null) {

            Settings.getInstance().setInteger(
                    "SESSION_SERVER_DURATION",
                    jsonParser.getInt("data", "duration") * 1000
            );

            AppLogger.getInstance().log(this, "Set server session duration  " + (jsonParser.getInt("data", "duration") * 1000));

        }

        profilesList.update(jsonParser);

    }

}
