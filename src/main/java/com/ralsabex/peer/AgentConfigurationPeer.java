/*
 * Persists one agent's sync and backup settings in the AgentConfiguration table, one row per agent
 * identified by the userId, clientId and status columns. Callers reach the eagerly built singleton
 * through getInstance for save, getConfiguration and delete, while saveLastTime and updateDirNames
 * are static and rewrite only two columns of an existing row. Each statement is assembled as SQL
 * text from the agent's values, with most text values passed through DB.format, and run through
 * DB.executeUpdate or DB.executeQuery. Reading fills a caller-supplied AgentConfiguration in place
 * instead of returning a new one.
 */
package com.ralsabex.peer;

import com.ralsabex.core.AppLogger;
import com.ralsabex.interfaces.IPeerClass;
import com.ralsabex.models.Agent;
import com.ralsabex.models.AgentConfiguration;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.text.SimpleDateFormat;

/**
 * 
 * Classe de persistance AgentConfigurationPeer
 */
public class AgentConfigurationPeer implements IPeerClass {

	/**
	 * Table and column names used to build the queries; the table name and the three key columns
	 * are public so other code can refer to them.
	 */
	public final static String tableName = "AgentConfiguration";
	public final static String userId = "userId";
	public final static String clientId = "clientId";
	public final static String status = "status";
	final static String syncDirGED = "syncDirGED";
	final static String syncDirGEDId = "syncDirGEDId";
	final static String syncDirLocal = "syncDirLocal";
	final static String syncDirTime = "syncDirTime";
	final static String syncDirEnabled = "syncDirEnabled";
	final static String syncLastStarted = "syncLastStarted";
	final static String backupDirGED = "backupDirGED";
	final static String backupDirGEDId = "backupDirGEDId";
	final static String backupDirLocal = "backupDirLocal";
	final static String backupDirTime = "backupDirTime";
	final static String backupDirEnabled = "backupDirEnabled";
	final static String backupLastStarted = "backupLastStarted";
	final static String backupDeleteAfter = "backupDeleteAfter";
	final static String copyOnUploadSuccessEnable = "copyOnUploadSuccessEnable";
	
	// SINGLETON
	private final static AgentConfigurationPeer INSTANCE = new AgentConfigurationPeer();
	
	/**
	 * Le constructeur
	 */
	private AgentConfigurationPeer() {
		// INSTANCE is created when the class is initialised and this constructor is private, so
		// this line is logged once.
		AppLogger.getInstance().log(this, "construct");
	}
	
	
	/**
	 * Le peer utilisé par l'agent
	 */
	public static AgentConfigurationPeer getInstance() {
		return INSTANCE;
	}
	
	
	// Sauvegarde UNIQUEMENT les dates de dernier lancement (sync et backup)
	public static void saveLastTime(Agent agent) {
		// The pattern uses a 24-hour clock, so five in the afternoon is written with hour 17.
		SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Only the two last-started columns change, so the row must already exist; an UPDATE
		// matching no userId, clientId and status triple changes nothing, and this method does not
		// check the affected row count.
		String sqlQuery = "UPDATE " + AgentConfigurationPeer.tableName + " SET " +
				AgentConfigurationPeer.syncLastStarted + " = " +
				DB.format(dateformat.format(agent.getConfiguration().getSyncLastStarted().getTime())) + ", " +
				AgentConfigurationPeer.backupLastStarted + " = " +
				DB.format(dateformat.format(agent.getConfiguration().getBackupLastStarted().getTime())) + "  WHERE " +
				AgentConfigurationPeer.userId + " = " + agent.getUserId() + " AND " +
				AgentConfigurationPeer.clientId + " = " + agent.getClientId() + " AND " +
				AgentConfigurationPeer.status + " = " + agent.getStatus() + ";";
		DB.executeUpdate(sqlQuery, AgentConfigurationPeer.tableName);
	}
	
	// Met a jour les noms des repertoires GED (sync et backup)
	public static void updateDirNames(Agent agent) {
		// Copies only the display names of the GED sync and backup folders, leaving their ids and
		// the other columns as they are; like saveLastTime it needs an existing row.
		String sqlQuery = "UPDATE " + AgentConfigurationPeer.tableName + " SET " +
				AgentConfigurationPeer.syncDirGED + " = " +
				DB.format(agent.getConfiguration().getSyncDirGED().getName()) + ", " +
				AgentConfigurationPeer.backupDirGED + " = " +
				DB.format(agent.getConfiguration().getBackupDirGED().getName()) + "  WHERE " +
				AgentConfigurationPeer.userId + " = " + agent.getUserId() + " AND " +
				AgentConfigurationPeer.clientId + " = " + agent.getClientId() + " AND " +
				AgentConfigurationPeer.status + " = " + agent.getStatus() + ";";
		DB.executeUpdate(sqlQuery, AgentConfigurationPeer.tableName);
	}
	
	
	/* ************************************************
	 * ********* les methodes du Peer *****************
	 * ************************************************/

	/**
	 * le nom de la table en Sql
	 */
	@Override
	public String getTableName() {
		return tableName;
	}
	
	/**
	 * save AgentConfiguration
	 */
	public void save(Agent agent) {
		
		// A null agent is ignored here, whereas the other methods taking an Agent require a
		// non-null one.
		if(agent == null)
			return;
		
		SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// The schedule times are rebuilt as java.sql.Time so toString gives the hh:mm:ss form; a
		// schedule at half past two in the afternoon is stored as 14:30:00.
		Time _syncDirTime = new Time(agent.getConfiguration().getSyncDirTime().getTime());
		Time _backupDirTime = new Time(agent.getConfiguration().getBackupDirTime().getTime());
		
		// MERGE with KEY inserts a row or updates the one with the same userId, clientId and
		// status. No column list is given, so the values are positional and must follow the
		// table's column order exactly; adding or reordering a column means changing this list.
		// The folder ids go in unquoted through toString, and each flag goes through DB.format as
		// the text true or false.
		String sqlquery = "MERGE into " + getTableName() + " KEY(" + userId + ", " + clientId + ", " + status +
				") values(" + agent.getUserId() + ", " + agent.getClientId() + ", " + agent.getStatus() + ", " +
				DB.format(agent.getConfiguration().getSyncDirGED().getName()) + ", " +
				agent.getConfiguration().getSyncDirGEDId().toString() + ", " +
				DB.format(agent.getConfiguration().getSyncDirLocal()) + ", " +
				DB.format(_syncDirTime.toString()) + ", " +
				DB.format(agent.getConfiguration().isSyncDirEnabled() ? "true" : "false") + ", " +
				DB.format(dateformat.format(agent.getConfiguration().getSyncLastStarted().getTime())) + ", " +
				DB.format(agent.getConfiguration().getBackupDirLocal()) + ", " +
				DB.format(agent.getConfiguration().getBackupDirGED().getName()) + ", " +
				agent.getConfiguration().getBackupDirGEDId().toString() + ", " +
				DB.format(_backupDirTime.toString()) + ", " +
				DB.format(agent.getConfiguration().isBackupDirEnabled() ? "true" : "false") + ", " +
				DB.format(dateformat.format(agent.getConfiguration().getBackupLastStarted().getTime())) + ", " +
				DB.format(agent.getConfiguration().isBackupDeleteAfter() ? "true" : "false") + ", " +
				DB.format(agent.getConfiguration().isCopyOnUploadSuccessEnable() ? "true" : "false") + ");";

		DB.executeUpdate(sqlquery, getTableName());
	}

	/**
	 * remplit le AgentConfiguration a partir de la base
	 */
	public void getConfiguration(AgentConfiguration conf) {

		// Here status is matched against the configuration's session type value, whereas the
		// writing methods use Agent.getStatus.
		String sqlquery = "SELECT * FROM " + getTableName() + "  WHERE " + userId + " = " + conf.getUserId() + " AND " + clientId + " = " + conf.getClientId() + " AND " + status + " = " + conf.getSessionType().getType() + ";";

		ResultSet rs = null;
		try {
			// recuperer la configuration
			rs = DB.executeQuery(sqlquery);
			// Only the first matching row is used; when none matches, conf is left exactly as it
			// was.
			if (rs.next()) {
				// Values are read by column name, so the argument order must follow the parameters
				// of AgentConfiguration.populate, not the table's column order.
				conf.populate(rs.getString(syncDirGED),																// _syncDirGED,
								rs.getInt(syncDirGEDId),																// _syncDirGEDId, 
								rs.getString(syncDirLocal),																// _syncDirLocal, 
								rs.getTime(syncDirTime),																// _syncDirTime,
								rs.getBoolean(syncDirEnabled),															// _syncDirEnabled,
								rs.getDate(syncLastStarted),															// _syncLastStarted,
								rs.getString(backupDirGED),																// _backupDirGED, 
								rs.getInt(backupDirGEDId),																// _backupDirGEDId, 
								rs.getString(backupDirLocal),															// _backupDirLocal, 
								rs.getTime(backupDirTime),																// _backupDirTime,
								rs.getBoolean(backupDirEnabled),														// _backupDirEnabled,
								rs.getDate(backupLastStarted),															// _backupLastStarted,
								rs.getBoolean(backupDeleteAfter),														// _backupDeleteAfter
								rs.getBoolean(copyOnUploadSuccessEnable));												// _copyOnUploadSuccessEnable
				}

		} catch (SQLException e) {
			// A failed query is logged and swallowed, so callers cannot tell a database error from
			// a missing row.
			AppLogger.getInstance().logException(getInstance(), e);
		} finally {
			// Runs even when executeQuery threw, in which case rs is still null when passed to
			// closeTransaction.
			DB.closeTransaction(rs);
		}

	}
	
	public void delete(Agent agent) {
		// Removes only this table's row for the agent; the Agent and Profile tables are not
		// touched here.
		String sqlquery = "DELETE  from " + getTableName() + "  WHERE " + userId + " = " + agent.getUserId() + " AND " + clientId + " = " + agent.getClientId() + " AND " + status + " = " + agent.getStatus();
				
		DB.executeUpdate(sqlquery, getTableName());
	}

}
