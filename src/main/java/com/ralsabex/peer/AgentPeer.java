/*
 * Keeps the agents stored in the Agent table, joined with their Profile rows, and a lazily loaded
 * in-memory set of them that the rest of the application reads through getList. save and delete
 * write the database first, then update the matching registrations held in Settings (Outlook,
 * Word, virtual print, active Cybble agent), then patch the cached set and send UPDATE_AGENTS
 * through the Facade. Each registration is stored as the agent's serialized form, and lookups such
 * as getOutlookAgent parse it back and search the cached set. Agent lookups by key or by
 * registration throw NullAgentPointerException instead of returning null when nothing matches.
 */
package com.ralsabex.peer;

import com.ralsabex.core.AppLogger;
import com.ralsabex.core.ApplicationInstanceManager;
import com.ralsabex.core.Facade;
import com.ralsabex.core.Notification;
import com.ralsabex.core.Notify;
import com.ralsabex.core.Settings;
import com.ralsabex.core.Util;
import com.ralsabex.core.exception.NullAgentPointerException;
import com.ralsabex.interfaces.IPeerClass;
import com.ralsabex.models.Agent;
import com.ralsabex.models.Profile;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

/**
 * 
 * Classe de persistance AgentPeer
 */
public class AgentPeer implements IPeerClass {

	/**
	 * Table and column names; an agent row is keyed by the userId, clientId and status triple.
	 */
	public final static String tableName = "Agent";
	public final static String userId = "userId";
	public final static String clientId = "clientId";
	public final static String status = "status";
	public final static String type = "type";
	public final static String token = "token";
	public final static String workflow = "workflow";
	final static String active = "active";
	final static String verbose = "verbose";
	final static String mainDir = "mainDir";
	final static String copyDir = "copyDir";
	final static String errorDir = "errorDir";
	
	// SINGLETON
	private static AgentPeer INSTANCE = null;
	
	private final String agentTable = tableName;
	/**
	 * Qualifies columns as Agent.userId and so on, which initList needs because the Profile table
	 * uses the same column names.
	 */
	private final String agentPrefix = agentTable + ".";

	/**
	 * Cache of loaded agents, null until the first getList call; delete and save keep it in step
	 * with the table.
	 */
	private Set<Agent> list = null;
	
	
	
	/**
	 * Le constructeur
	 */
	private AgentPeer() {
	}
	
	
	
	/**
	 * le peer utilisé par l'agent
	 */
	public static AgentPeer getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new AgentPeer();
		}
		
		return INSTANCE;
	}
	
	
	
	/**
	 * le nombre d'agents dans la base
	 */
	public int count() {
		// Counts the cached set, loading it on first use, rather than querying the table.
		return getList().size();
	}
	
	
	
	/**
	 * suprimer l'agent a partir de la base
	 */
	public synchronized void delete(Agent agent) {
		
		// Read before anything is cleared, because the Cybble branch below empties the setting and
		// the loop near the end needs to know whether this agent was the active one.
		boolean isCybbleAgentActive = isCybbleAgentActive(agent);
		
		// In the Cybble application the active marker is cleared and an unregister notification
		// carrying the agent is sent.
		if (ApplicationInstanceManager.getApplicationType().equals(ApplicationInstanceManager.TYPE.CYBBLE_APPLICATION)) {
			if (isCybbleAgentActive)
				Settings.getInstance().setString("CYBBLE_AGENT_ACTIVE", "");
			
			Facade.getInstance().sendNotification(new Notification(Notify.UNREGISTER_AGENT_CYBBLE, agent));
		}
		
		AppLogger.getInstance().log(this, "delete agent " + agent.serialize());
		
		
		if (Util.getInstance().getOs().isWindows()) {
			// Outlook registration is cleared only outside the Cybble application, while virtual
			// print registration is cleared in either; each is flushed to Settings storage before
			// its unregister notification goes out.
			if (	
					!ApplicationInstanceManager.getApplicationType().equals(ApplicationInstanceManager.TYPE.CYBBLE_APPLICATION) &&
					isRegisterAsOutlookAgent(agent)) {
				
				Settings.getInstance().setStringByApiHostName("OUTLOOK_AGENT", "");
				Settings.getInstance().flush();
				Facade.getInstance().sendNotification(new Notification(Notify.UNREGISTER_ADDIN_OUTLOOK));
			}
			
			if (isRegisterAsVirtualPrintAgent(agent)) {
				
				Settings.getInstance().setStringByApiHostName("VIRTUAL_PRINT_AGENT", "");
				Settings.getInstance().flush();
				Facade.getInstance().sendNotification(new Notification(Notify.UNREGISTER_VIRTUAL_PRINT));
			}
		}
			
		// Rows are matched on the full userId, clientId and status key.
		String sqlquery = "DELETE  from " + agentTable + "  " +
				"WHERE " + agentPrefix + userId + " = " + agent.getUserId() + " AND " + agentPrefix + clientId + " = " + agent.getClientId() + " AND " + agentPrefix + status + " = " + agent.getStatus();
		
		DB.executeUpdate(sqlquery, agentTable);
		
		
		// The cache is rebuilt from a copy without agents equal to the deleted one; a TreeSet
		// without a comparator needs Agent to have a natural ordering, otherwise add throws
		// ClassCastException. list is used directly below because getList has already created it.
		TreeSet<Agent> newList = new TreeSet<Agent>();
		for (Agent _agent: getList()) {
			if (!_agent.equals(agent))
				newList.add(_agent);
		}
		
		list.clear();
		list.addAll(newList);
		
		// l'agent supprime etait l'agent actif : le premier agent restant devient actif
		for (Agent _agent: getList()) {
				// When the deleted agent was active, the first remaining agent in iteration order
				// becomes active; that order is unspecified for the HashSet, and with no agents
				// left no new agent is marked.
				if (isCybbleAgentActive) {
					setCybbleAgentActive(_agent);
					break;
				}
		}
		
		Facade.getInstance().sendNotification(new Notification(Notify.UPDATE_AGENTS));
	}
	
	
	
	/**
	 * initialisation de la liste d'agents
	 */
	private void initList() {
		
		// Client - profile
		String profileTable = "Profile";
		// Both tables are read through table-qualified names; the query joins them on userId,
		// clientId and status and skips agents whose token is SQL NULL or the text null.
		String profilePrefix = profileTable + ".";
		
		// requete sql : seuls les agents dont le token existe sont charges
		String sqlquery = "SELECT * FROM "+ agentTable + ", " + profileTable + "  " +
				"WHERE " + agentPrefix + userId + " = " + profilePrefix + userId + " AND " + agentPrefix + clientId + " = " + profilePrefix + clientId + " AND " + agentPrefix + status + " = " + profilePrefix + status +
							" AND " + agentPrefix + token + " IS NOT NULL " + " AND " + agentPrefix + token + " != " + DB.format("null");
		
		
		// recuperer le set des Agents avec leurs Profiles
		ResultSet rs = null;
		
		try {
			
			// initList must run only after getList has created list, which it fills in place.
			rs = DB.executeQuery(sqlquery);
			
			while (rs.next()) {
				
				// construire l'Agent
				Agent agent = new Agent(new Profile(rs.getInt(profilePrefix + userId), rs.getInt(profilePrefix + clientId), rs.getInt(profilePrefix + status), rs.getString(profilePrefix + "login"), rs.getString(profilePrefix + "name"), rs.getString(profilePrefix + "clientname"), rs.getString(profilePrefix + "extensions"), rs.getString(profilePrefix + token)), rs.getInt(agentPrefix + type), rs.getString(agentPrefix + token), rs.getBoolean(agentPrefix + active), rs.getBoolean(agentPrefix + verbose), rs.getBoolean(agentPrefix + workflow), rs.getString(agentPrefix + mainDir), rs.getString(agentPrefix + copyDir), rs.getString(agentPrefix + errorDir));
				
				// verifier si l'agent est deja dans le set
				boolean found = false;
				// An agent equal to one already in the set is skipped, so the first row read for
				// it wins.
				for (Agent _agent: list) {
					if (_agent.equals(agent)) {
						found = true;
						break;
					}
				}
						
				if (!found)
					// ajouter a la liste
					list.add(agent);
				
			}
			
		} catch (SQLException e) {
			// Loading stops at the error, leaving the rows read so far in the cache; since list is
			// no longer null it is not reloaded later.
			AppLogger.getInstance().logException(this, e);
			
		} finally {
			DB.closeTransaction(rs);
		}
		
	}
	
	
	
	/**
	 * retourner la liste d'Agents
	 */
	public Set<Agent> getList() {
		// The table is read once per peer; later changes reach the cache through save and delete
		// rather than by re-reading.
		if (list == null) {
			list = Collections.synchronizedSet(new HashSet<Agent>());
			initList();

			// In the Cybble application one agent must be active: if the stored marker matches no
			// loaded agent, one taken from the set's unspecified iteration order becomes active.
			if (list.size() > 0 && 
					ApplicationInstanceManager.getApplicationType().equals(
							ApplicationInstanceManager.TYPE.CYBBLE_APPLICATION)) {
				boolean foundAgentActive = false;
				for (Agent agent: list) {
					if (isCybbleAgentActive(agent)) {
						foundAgentActive = true;
						break;
					}
				}
				
				if (!foundAgentActive)
					setCybbleAgentActive(list.iterator().next());
				
			}
		}
		
		return list;
	}
	
	
	
	/**
	 * retourner l'Agent enregistre pour Outlook
	 */
	public Agent getOutlookAgent() throws NullAgentPointerException {
		// An empty or unknown setting ends in NullAgentPointerException through the private
		// retreiveAgent.
		return retreiveAgent(Settings.getInstance().getStringByApiHostName("OUTLOOK_AGENT", ""));
	}
	
	
	
	/**
	 * retourner l'Agent enregistre pour VirtualPrint
	 */
	public Agent getVirtualPrintAgent() throws NullAgentPointerException {
		Agent agent = retreiveAgent(Settings.getInstance().getStringByApiHostName("VIRTUAL_PRINT_AGENT", ""));
		
		// The registered agent must still have the virtual print module; otherwise it is treated
		// as absent.
		if(!agent.hasModuleVirtualPrint()) {
			throw new NullAgentPointerException();
		}
		
		return agent;
	}


	@Override
	public String getTableName() {
		return tableName;
	}

	
	/**
	 * Si l'agent est registre en Outlook
	 */
	public boolean isRegisterAsOutlookAgent(Agent agent) {
		// Registration is compared by serialized form, so it follows the agent's key values rather
		// than object identity.
		final String agentToString = Settings.getInstance().getStringByApiHostName("OUTLOOK_AGENT", "");
		return agent.serialize().equals(agentToString);
	}
	
	
	
	/**
	 * Si l'agent est registre en Word
	 */
	public boolean isRegisterAsWordAgent(Agent agent) {
		final String agentToString = Settings.getInstance().getStringByApiHostName("WORD_AGENT", "");
		return agent.serialize().equals(agentToString);
	}
	
	
	
	/**
	 * Si l'agent est registre en Virtual Print
	 */
	public boolean isRegisterAsVirtualPrintAgent(Agent agent) {
		final String agentToString = Settings.getInstance().getStringByApiHostName("VIRTUAL_PRINT_AGENT", "");
		return agent.serialize().equals(agentToString);
	}
	
	
	
	public void setCybbleAgentActive(Agent agent) {
		// Stored with setString, not per API host like the add-in registrations.
		Settings.getInstance().setString("CYBBLE_AGENT_ACTIVE", agent.serialize());
	}
	
	

	public boolean isCybbleAgentActive(Agent agent) {
		String agentToString = Settings.getInstance().getString("CYBBLE_AGENT_ACTIVE", "");
		return agent.serialize().equals(agentToString);
	}
	
	
	
	public Agent getCybbleAgentActive() throws NullAgentPointerException {
		// Scans the cached set, so a marker naming an agent that is not loaded throws.
		for (Agent agent: getList()) {
			if (isCybbleAgentActive(agent))
				return agent;
		}
		
		throw new NullAgentPointerException();
	}

	
	
	/**
	 * Retrouver un Agent de la liste à partir des userId, clientId et status
	 */
	public Agent retreiveAgent(int _userId, int _clientId, int _status) throws NullAgentPointerException {
		// Linear scan of the cached set on the three key fields; the first match is returned.
		for (Agent agent: getList()) {
			if (agent.getUserId() == _userId && agent.getClientId() == _clientId && agent.getStatus() == _status)
				return agent;
		}
		
		throw new NullAgentPointerException();
	}
	
	
	
	/**
	 * retourner l'agent a partir de sa forme serialisee "userId-clientId-status"
	 */
	private Agent retreiveAgent(String serialize) throws NullAgentPointerException {
		
		Agent agent = null;
		
		// Expects three dash-separated integers, for example 12-3-1 gives userId 12, clientId 3
		// and status 1. A blank string or any other number of parts throws
		// NullAgentPointerException, and a non-numeric part makes Integer.parseInt throw
		// NumberFormatException.
		if (!serialize.trim().equals("")) {
			String[] agentToArray = serialize.split("-");
			
			if (agentToArray.length == 3) {
				agent = retreiveAgent(Integer.parseInt(agentToArray[0]), Integer.parseInt(agentToArray[1]), Integer.parseInt(agentToArray[2]));
			}
		}
		
		if (agent == null)
			throw new NullAgentPointerException();
	
		return agent;
	}
	
	
	
	/**
	 * Retrouver la liste des agents a partir d'un path
	 */
	public Set<Agent> retreiveAgentByDir(String path) {
		// Collects each cached agent whose main, copy or error folder equals path exactly as a
		// string; an empty set means no agent uses it.
		Set<Agent> agents = new HashSet<Agent>();
		
		agents.addAll(
				getList().stream()
				.filter(agent -> agent.getMainDir().equals(path) || agent.getCopyDir().equals(path) || agent.getErrorDir().equals(path))
				.collect(Collectors.toList()));
		
		
		return agents;
	}
	
	public synchronized void save(Agent agent) {
		
		// Profile and configuration are written first and any failure is only printed, so they are
		// stored even when the token or validity checks below stop the Agent row from being
		// written.
		try {
			// sauver le profile associe
			ProfilePeer.getInstance().save(agent.getProfile());
			
			// sauver AgentConfiguration
			AgentConfigurationPeer.getInstance().save(agent);
		
		} catch(Exception e) {e.printStackTrace();}
		
		// A null token or an invalid agent ends the save after logging, leaving the Agent row, the
		// registrations, the cache and the UPDATE_AGENTS notification untouched.
		if(agent.getToken() == null  ) {
			
			AppLogger.getInstance().log(this, "save agent Failed Token null :" + agent.serialize());
			
			return;
		}
		
		if(!agent.isValid()) {
			
			AppLogger.getInstance().log(this, "save agent Failed invalid :" + agent.serialize());
			
			return;
		}
			
		// enregistrer l'agent
		
		
		AppLogger.getInstance().log(this, "save agent " + agent.serialize());

		// Positional MERGE keyed on the triple: the booleans are concatenated unquoted as Java
		// true or false, text values go through DB.format, and the value order must match the
		// Agent table's column order.
		String sqlquery = "MERGE into " + agentTable + " KEY(" + userId + ", " + clientId + ", " + status +
				") values(" + agent.getUserId() + ", " + agent.getClientId() + ", " + agent.getStatus() + "," +
						agent.getType() + "," + DB.format(agent.getToken()) + "," + agent.isActive() + "," + agent.isVerbose() + "," +
								agent.isWorkflow() + "," + DB.format(agent.getMainDir()) + "," + DB.format(agent.getCopyDir()) + "," + DB.format(agent.getErrorDir()) + ")";
				
		DB.executeUpdate(sqlquery, agentTable);
		
		// On Windows, Outlook registration is kept only outside the Cybble application and Word
		// registration in any application; an agent that no longer qualifies is unregistered only
		// if it was the one registered.
		if(Util.getInstance().getOs().isWindows()) {
			if (	
					!ApplicationInstanceManager.getApplicationType().equals(ApplicationInstanceManager.TYPE.CYBBLE_APPLICATION)) {
				if(agent.isOutlookAgent()) {
					
					Settings.getInstance().setStringByApiHostName("OUTLOOK_AGENT", agent.serialize());
					
					
					Facade.getInstance().sendNotification(new Notification(Notify.REGISTER_ADDIN_OUTLOOK, agent));
				}
				// si l'agent ne gere plus Outlook
				else if(isRegisterAsOutlookAgent(agent)) {
					
					Settings.getInstance().setStringByApiHostName("OUTLOOK_AGENT", "");
					
					Facade.getInstance().sendNotification(new Notification(Notify.UNREGISTER_ADDIN_OUTLOOK));
				}
			}
		
			if(agent.isWordAgent()) {
				
				Settings.getInstance().setStringByApiHostName("WORD_AGENT", agent.serialize());
				
				Facade.getInstance().sendNotification(new Notification(Notify.REGISTER_ADDIN_WORD, agent));
			}
			// si l'agent ne gere plus Word
			else if(isRegisterAsWordAgent(agent)) {
				
				Settings.getInstance().setStringByApiHostName("WORD_AGENT", "");
				
				Facade.getInstance().sendNotification(new Notification(Notify.UNREGISTER_ADDIN_WORD, agent));
			}
		}
		
		// Virtual print registration is updated on any operating system, unlike the add-ins above.
		if(agent.hasModuleVirtualPrint()) {
			
			Settings.getInstance().setStringByApiHostName("VIRTUAL_PRINT_AGENT", agent.serialize());
			Facade.getInstance().sendNotification(new Notification(Notify.REGISTER_VIRTUAL_PRINT, agent));
			
		}
		else if(isRegisterAsVirtualPrintAgent(agent)) {
			
			Settings.getInstance().setStringByApiHostName("VIRTUAL_PRINT_AGENT", "");
			Facade.getInstance().sendNotification(new Notification(Notify.UNREGISTER_VIRTUAL_PRINT, agent));
		}
		
		// A cached agent equal to this one is updated in place with populate, from type to
		// errorDir, so holders of that object see the new values; otherwise the agent itself is
		// added.
		boolean updated = false;
		
		// loop sur le set
		for (Agent _agent: getList()) {
			
			if (_agent.equals(agent)) {
			
				updated = true;
				
				_agent.populate(agent.getType(), agent.getToken(), agent.isActive(), agent.isVerbose(),
						agent.isWorkflow(), agent.getMainDir(), agent.getCopyDir(), agent.getErrorDir());
			}
		}
		if (!updated)
			getList().add(agent);
		

		Facade.getInstance().sendNotification(new Notification(Notify.UPDATE_AGENTS));
	}
}
