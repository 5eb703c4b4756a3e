/*
 * Stores favorite folders per agent in the Favorite table and keeps a per-agent cache of the
 * loaded lists. getList reads the cache first, keyed by agent.serialize(). Otherwise it queries
 * the table, keeps only paths whose TYPE_FOLDER configuration still exists and caches the result,
 * and isFavorite scans that list. save and delete drop the agent's cache entry before writing, and
 * an UPDATE_AGENTS notification clears the whole cache through handleNotification. The singleton
 * registers itself as an observer in its constructor, and none of its methods are synchronized.
 */
package com.ralsabex.peer;

import com.ralsabex.core.AppLogger;
import com.ralsabex.core.Notify;
import com.ralsabex.interfaces.INotification;
import com.ralsabex.interfaces.IObserver;
import com.ralsabex.interfaces.IPeerClass;
import com.ralsabex.models.Agent;
import com.ralsabex.models.EukConf;
import com.ralsabex.models.Favorite;
import com.ralsabex.models.tree.common.Folder;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;

public class FavoritePeer implements IPeerClass, IObserver
{
	public static final String tableName = "Favorite";
	public static final String userId = "userId";
	public static final String clientId = "clientId";
	public static final String status = "status";
	public static final String path = "path";

	private static final FavoritePeer INSTANCE = new FavoritePeer();
	/**
	 * Shared cache from a serialized agent to its favorites. It stays null until the first getList
	 * call creates it, so every other access checks for null first.
	 */
	private static HashMap<String,HashSet<Favorite>> favoriteslist = null;
    /**
     * Filled with UPDATE_AGENTS by setListNotificationInterests and returned as it is by
     * getListNotificationInterests.
     */
    private final HashSet<Notify> listNotification = new HashSet<>();
	
	private FavoritePeer()
	{
		AppLogger.getInstance().log(this, "construct");
		this.register();
	}

	public static FavoritePeer getInstance() 
	{
		return INSTANCE;
	}

	public void delete(Favorite favorite)
	{
        // Removing this key makes the next getList for the agent reload from the table.
        String keyCache =  favorite.getAgent().serialize();
		if(favoriteslist != null && favoriteslist.get(keyCache) != null )
			favoriteslist.remove(keyCache);

		String query =  "DELETE " +
						" from " + tableName +
						" " + " WHERE "+ userId + " = " + favorite.getUserId() + " AND " +
                                clientId + " = " + favorite.getClientId() + " AND "+
								status + " = " + favorite.getStatus() + " AND "+
								path + " = " + DB.format(favorite.getPath().toString());
		
		DB.executeUpdate(query, tableName);
	}

    @Override
    public HashSet<Notify> getListNotificationInterests() 
	{
		return this.listNotification;
	}

	@Override
	public void setListNotificationInterests()
	{
		this.listNotification.addAll(new HashSet<>(Collections.singletonList(	
            Notify.UPDATE_AGENTS
        )));
	}

	@Override
	public void handleNotification(INotification notification) 
    {
		// Only UPDATE_AGENTS has a case; any other notification name passes through the switch
		// with no effect.
		switch (notification.getName())
		{
			case UPDATE_AGENTS:
				this.deleteListByCache();
				break;
		}
	}

	private boolean exist(Agent agent, Path path)
	{
		// Starting at -1 makes an empty result or a logged SQLException read as not present.
		int exist = -1;
		ResultSet result = null;

		String query =  "SELECT count(*) FROM " + tableName + 
						" " + " WHERE "+ FavoritePeer.userId + " = " + agent.getUserId() + " AND " +
						FavoritePeer.clientId+ " = " + agent.getClientId() + " AND "+
						FavoritePeer.status+ " = " + agent.getStatus() + " AND "+
						FavoritePeer.path + " = " + DB.format(path.toString());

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

	public HashSet<Favorite> getList(Agent agent)
	{
        String keyCache =  agent.serialize();

		// A cached set is returned as the same object, so changes a caller makes to it show up in
		// later calls until the cache is invalidated.
		if(favoriteslist != null)
		{
			if(favoriteslist.get(keyCache) != null)
				return favoriteslist.get(keyCache);
		}
		else
            favoriteslist = new HashMap<>();	

		HashSet<Favorite> list = new HashSet<>();

		ResultSet result = null;

		String query =  "SELECT " + FavoritePeer.path + " FROM " + tableName + 
						" " + " WHERE "+ FavoritePeer.userId + " = " + agent.getUserId() + " AND " +
						FavoritePeer.clientId + " = " + agent.getClientId() + " AND "+
						FavoritePeer.status + " = " + agent.getStatus();
		
		try
		{
			result = DB.executeQuery(query);
			while(result.next())
			{
                Path tmppath = Paths.get(result.getString(FavoritePeer.path)); 
                
				/* On ne garde que les favoris dont le dossier est toujours configuré. */
                if(EukConf.get(agent, tmppath, "TYPE_FOLDER").exists())
				{
                    list.add(new Favorite(agent, tmppath));
                }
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

		/* Mise en cache de la liste */
        favoriteslist.put(keyCache,list);
        
		// The list was cached just above even when the query threw. A failed load therefore leaves
		// an empty set that is served until a save, a delete or UPDATE_AGENTS clears it.
		return list;
	}

	@Override
	public String getTableName() 
	{
        return tableName;
	}
    	

	public boolean isFavorite(Folder folder)
	{
		// Loads or reuses the agent's cached list and compares with Path.equals, which compares
		// path text. A relative path and an absolute path to the same folder therefore do not
		// match.
		for(Favorite it : this.getList(folder.getAgent()))
		{
			if(it.getPath().equals(folder.getPath()))
				return true;
		}
		return false;
	}

	private void deleteListByCache()
	{
		if(favoriteslist != null)
			favoriteslist.clear();
	}
		
    
	/*
	 * Enregistrer un favori s'il n'existe pas déjà.
	 */
	public void save(Favorite favorite) 
	{
		// The duplicate check goes to the table, not the cache. When the favorite already exists,
		// nothing is written and the cache is left as it is.
		if(!this.exist(favorite.getAgent(), favorite.getPath()))
		{			
            // Dropping the cached list before the insert makes the next getList include the new
            // favorite.
            String keyCache = favorite.getAgent().serialize();
            if(favoriteslist != null && favoriteslist.get(keyCache) != null )
                favoriteslist.remove(keyCache);

			DB.executeUpdate(   "INSERT into " + tableName  +
                                " values(" +
                                favorite.getUserId() + ", " +
                                favorite.getClientId() + ", " +
                                favorite.getStatus() + "," +
                                DB.format(favorite.getPath().toString()) +
                                ")",
                                tableName );
		}
	}
}
