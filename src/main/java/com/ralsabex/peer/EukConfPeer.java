/*
 * Reads and writes rows of the EukConfPeer table. Each row holds one JSON configuration text,
 * identified by an agent's userId, clientId and status together with a path and a type string. A
 * single eagerly built instance is reached through getInstance. It keeps no cache, so every call
 * builds an SQL string, runs it through DB and closes any result set with DB.closeTransaction in a
 * finally block. save picks INSERT or UPDATE from eukConf.exists(), while exist, getList and
 * getProperties read the same key columns back and turn a caught SQLException into a logged
 * default value.
 */
package com.ralsabex.peer;

import com.ralsabex.core.AppLogger;
import com.ralsabex.interfaces.IPeerClass;
import com.ralsabex.models.Agent;
import com.ralsabex.models.EukConf;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;

public class EukConfPeer implements IPeerClass
{
	public static final String tableName = "EukConfPeer";

	public static final String userId = "userId";
	public static final String clientId = "clientId";
	public static final String status = "status";
	public static final String path = "path";
	public static final String index = "index";
	public static final String type = "type";
	public static final String configuration = "configuration";

	/**
	 * Built during class initialization, so the constructor's log line is written once, before any
	 * caller can reach the peer.
	 */
	private static final EukConfPeer INSTANCE = new EukConfPeer();
	
	private EukConfPeer()
	{
		AppLogger.getInstance().log(this, "construct");
	}

	public static EukConfPeer getInstance() 
	{
		return INSTANCE;
	}

	
	/**
	 * Removes the rows whose five key columns equal those of eukConf. The numeric ids and status
	 * are concatenated as they are, while path and type go through DB.format, and the path is
	 * compared in its Path.toString form.
	 */
	public void delete(EukConf eukConf)
	{
            String query =  "DELETE " +
                            " from " + tableName +
                            " " + " WHERE "+ userId + " = " + eukConf.getUserId() + " AND " +
                            clientId + " = " + eukConf.getClientId() + " AND "+
                            status + " = " + eukConf.getStatus() + " AND "+
                            path + " = " + DB.format(eukConf.getPath().toString()) + " AND "+
                            type + " = " + DB.format(eukConf.getType());
            
            DB.executeUpdate(query, tableName);
	}
	
	public boolean exist(Agent agent, String eukConfType, Path path)
	{
		// Starts below zero, so an empty result and a caught SQLException both make the method
		// return false.
		int exist = -1;
		ResultSet result = null;

		// Matches on the agent's three ids plus the exact path text and the type, so a path
		// written as a different string counts as absent.
		String query =  "SELECT count(*) FROM " + tableName + 
						" " + " WHERE "+ EukConfPeer.userId + " = " + agent.getUserId() + " AND " +
						EukConfPeer.clientId+ " = " + agent.getClientId() + " AND "+
                        EukConfPeer.status+ " = " + agent.getStatus() + " AND "+
						EukConfPeer.path + " = " + DB.format(path.toString()) + " AND "+
						EukConfPeer.type + " = " + DB.format(eukConfType);

		try
		{
			result = DB.executeQuery(query);
			if(result.next())
				exist = result.getInt(1);
			
		}
		catch (SQLException exception)
		{
			AppLogger.getInstance().logException(this, exception);
		}
		finally
		{
			DB.closeTransaction(result);
		}

		return exist > 0;
	}

	/**
	 * Utilise pour récuperer les configuration de n'importe quel objet.
	 * 
	 * @param agent Structure ou dosser.
	 */
	public HashSet<EukConf> getList(Agent agent, String eukConfType)
	{
		// Returned even when the query fails, so callers get an empty set rather than null. Rows
		// that produce equal EukConf objects collapse into one entry, by the HashSet rules.
		HashSet<EukConf> configurations = new HashSet<>();

		ResultSet result = null;

		// Filters by agent and type only, so every path configured for that type comes back.
		String query =  "SELECT " + path + ", " + type + ", " + configuration + " FROM " + tableName + 
						" " + " WHERE "+ EukConfPeer.userId + " = " + agent.getUserId() + " AND " +
						EukConfPeer.clientId + " = " + agent.getClientId() + " AND "+
						EukConfPeer.status + " = " + agent.getStatus() + " AND "+
						EukConfPeer.type + " = " + DB.format(eukConfType);

		try
		{
			result = DB.executeQuery(query);
                        
			while(result.next())
			{
				// The stored path text is parsed back into a Path and combined with the agent, the
				// type and the stored JSON text to rebuild each configuration object.
				EukConf conf = EukConf.get(	agent,
                                            Paths.get(result.getString(EukConfPeer.path)),
                                            result.getString(EukConfPeer.type), 
                                            result.getString(EukConfPeer.configuration));
				
				configurations.add(conf);
			}
		}
		catch (SQLException exception)
		{
			AppLogger.getInstance().logException(this, exception);
		}
		finally
		{
			DB.closeTransaction(result);
		}

		return configurations;
	}
	
	public String getProperties(EukConf eukConf)
	{
		// Defaults to the text of an empty JSON object, which is what callers get when no row
		// matches or the query throws.
		String configuration = "{}";
		ResultSet result = null;

		String query =  "SELECT " + EukConfPeer.configuration + " FROM " + tableName + 
						" " + " WHERE "+ EukConfPeer.userId + " = " + eukConf.getUserId() + " AND " +
						EukConfPeer.clientId + " = " + eukConf.getClientId() + " AND "+
						EukConfPeer.status + " = " + eukConf.getStatus() + " AND "+
						EukConfPeer.path + " = " + DB.format(eukConf.getPath().toString()) + " AND "+
						EukConfPeer.type + " = " + DB.format(eukConf.getType());
		
		try 
                {
                    result = DB.executeQuery(query);

                    // Only the first matching row is read, and its value is logged before it is
                    // returned.
                    if(result.next())
                    {
                        AppLogger.getInstance().log(this, "rs.getString(EukConfPeer.configuration) "+ result.getString(EukConfPeer.configuration));
                        configuration = result.getString(EukConfPeer.configuration);
                    }
                }
                catch (SQLException exception)
		{
                    AppLogger.getInstance().logException(this, exception);
		}
                finally
		{
                    DB.closeTransaction(result);
		}
		
		return configuration;
	}

	@Override
	public  String getTableName()
	{
            return tableName;
	}

	public void save(EukConf eukConf) 
	{
            // The branch follows eukConf.exists(). The INSERT names no columns, so its six values
            // must follow the table's column order: userId, clientId, status, path, type,
            // configuration.
            if(!eukConf.exists())
            {
                DB.executeUpdate(   "INSERT into " + tableName  +
                                    " values(" +
                                    eukConf.getUserId() + ", " +
                                    eukConf.getClientId() + ", " +
                                    eukConf.getStatus() + "," +
                                    DB.format(eukConf.getPath().toString()) + "," +
                                    DB.format(eukConf.getType()) + "," +
                                    DB.format(eukConf.getJsonObject().toString()) +
                                    ")",
                                    tableName);
            }
            else
            {
                // For an existing entry only the configuration column is rewritten; the five key
                // columns select the row and stay unchanged.
                DB.executeUpdate(   "UPDATE " + tableName +
                                    " SET " +
                                    configuration + " = " +DB.format(eukConf.getJsonObject().toString()) +
                                    " " + " WHERE " +
                                    userId + " = " + eukConf.getUserId() + " AND " +
                                    clientId + " = " + eukConf.getClientId() + " AND "+
                                    status + " = " + eukConf.getStatus() + " AND "+
                                    path + " = " + DB.format(eukConf.getPath().toString()) + " AND "+
                                    type + " = " + DB.format(eukConf.getType()),
                                    tableName);
            }
	}
}
