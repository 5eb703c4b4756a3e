/*
 * Stores and removes one Profile row per combination of userId, clientId and session type, through
 * one shared instance. save upserts on those three columns, so saving a profile again overwrites
 * its login, name, client name, allowed extensions and token. delete removes the row matched by
 * the same three values.
 */
package com.ralsabex.peer;

import com.ralsabex.core.AppLogger;
import com.ralsabex.interfaces.IPeerClass;
import com.ralsabex.models.Profile;

public class ProfilePeer implements IPeerClass {
	
	public static final String tableName = "Profile";
	public static final String login = "login";
	public static final String userId = "userId";
	public static final String clientId = "clientId";
	public static final String status = "status";
	public static final String name = "name";
	public static final String clientName = "clientname";
	public static final String extensions = "extensions";
	public static final String token = "token";
	
	private static final ProfilePeer INSTANCE = new ProfilePeer();
	
	private ProfilePeer() {
		AppLogger.getInstance().log(this, "construct");
	}
	
	public static ProfilePeer getInstance() {
		return INSTANCE;
	}
	
	/**
	 * The status column holds the session type's numeric type, so delete must use the same
	 * getSessionType().getType() value that save wrote in order to hit the same row.
	 */
	public void delete(Profile profile) {
		String query = "DELETE  from " + tableName + "  WHERE " + userId + " = " + profile.getUserId()
				+ " AND " + clientId + " = " + profile.getClientId()
				+ " AND " + status + " = " + profile.getSessionType().getType();
		DB.executeUpdate(query, tableName);
	}
	
	@Override
	public String getTableName() {
		return tableName;
	}
	
	public void save(Profile profile) throws Exception {
		// Null or invalid profiles return without writing anything and without raising an error.
		if(profile == null || !profile.isValid()) {
			return;
		}
		DB.executeUpdate("MERGE into " + tableName + " "
				+ "KEY(" + userId + ", " + clientId + ", " + status + ") values("
				+ profile.getUserId() + ", "
				+ profile.getClientId() + ", "
				+ profile.getSessionType().getType()
				+ ","
				+ DB.format(profile.getLogin()) + ","
				+ DB.format(profile.getName()) + ","
				+ DB.format(profile.getClientName()) + ","
				+ DB.format(profile.getAllowedExtensions()) + ","
				+ DB.format(profile.getToken()) + ")", tableName);
	}
}
