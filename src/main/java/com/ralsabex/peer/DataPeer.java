package com.ralsabex.peer;

import com.ralsabex.core.AppLogger;
import com.ralsabex.core.webservice.common.JsonParser;
import com.ralsabex.interfaces.IDataSerializer;
import com.ralsabex.interfaces.IPeerClass;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton over the DataPeer table that keeps JSON data per serializer UID, with an in-memory
 * cache in front of it. Cache and table are only kept in step by the synchronized methods below.
 */
public class DataPeer implements IPeerClass
{
    public static final String tableName = "DataPeer";
    public static final String type = "type";
    public static final String uid = "uid";
    public static final String data = "data";
    public static final String updatedAt = "updatedAt";

    private static final DataPeer INSTANCE = new DataPeer();
    /**
     * Key is the serializer UID. Each inner map always holds exactly one entry, the JSON object
     * and its updatedAt in milliseconds, so get and exist read it with iterator().next().
     */
    private final HashMap<String, HashMap<JSONObject,Long>> datalist = new HashMap<>();
    
    private  DataPeer()
    {
        AppLogger.getInstance().log(this, "construct");
    }

    /**
     * Effacer toutes les données de plus de 8 jours.
     */
    public void clearOldData() 
    {	
        // 8*24*60*60*1000 = 691,200,000 ms, small enough for the int product not to overflow. Only
        // table rows are pruned; cached entries are still judged by each serializer's expiredTime.
        long date = new Date().getTime() - (8*24*60*60*1000);
        String query = "DELETE  from " + tableName + " WHERE " + updatedAt + " < " + date;
        AppLogger.getInstance().log(this,query);
        DB.executeUpdate(query, tableName);
    }

    public static DataPeer getInstance() 
    {
        return INSTANCE;
    }
    
    /**
     * Effacer les données en cache et en base pour un serializer.
     * 
     * @param serializer Le serializer de données.
     */
    public synchronized void delete(IDataSerializer serializer )
    {
        datalist.remove(serializer.getDataUID());
        String query = "DELETE  from " + tableName + " WHERE " + uid + " = " + DB.format(serializer.getDataUID());
        DB.executeUpdate(query, tableName);
    }
    
    /**
     * Effacer les données en cache et en base pour TOUS les serializer d'un même type.
     * 
     * @param serializerType Le type de serializer.
     */
    public synchronized void delete(String serializerType)
    {
        // Cache keys are UIDs and carry no type, so the whole cache is dropped. Entries of other
        // types reload from the table on their next get.
        datalist.clear();
        String query = "DELETE  from " + tableName + " WHERE " + type + " = " + DB.format(serializerType);
        DB.executeUpdate(query, tableName);
    }
    
    public synchronized JsonParser getAsJsonParser(IDataSerializer serializer)
    {
        // get runs twice; the second call normally hits the cache entry the first one filled.
        // Returns null when there is no valid data.
        if(get(serializer) != null)
            return new JsonParser(get(serializer));
        
        return null;
    } 
    
    /**
     * Récuperer les données pour un serializer.
     * Si les données sont en cache et non expirées, elles sont retournées par le cache.
     * Si les données ne sont pas en cache, mais existent en base et ne sont pas expirées, elles sont retournées par la base.
     * Si les données sont en cache mais expirées, elles sont retournées par la base.
     * Si les données ne sont pas en base ou ne sont pas valides, cette méthode retourne null.
     * 
     * @param serializer Le serializer de données.
     * 
     * @return Les données.
     */
    public synchronized JSONObject get(IDataSerializer serializer)
    {
        // Data is fresh when its updatedAt is strictly after this cutoff, both in cache and in the
        // query. Example: now 10,000,000 and expiredTime 3,600,000 gives cutoff 6,400,000.
        long defaultDelay = new Date().getTime() - serializer.expiredTime();
        
        //on vérifie si on à déjà stocker ces données en cache...
        if(datalist.containsKey(serializer.getDataUID()) &&
            defaultDelay < datalist.get(serializer.getDataUID()).values().iterator().next())
        {
            return datalist.get(serializer.getDataUID()).keySet().iterator().next();
        }
        
        //...si il ne sont plus en cache, on vérifie si elle se trouve dans la db...
        JSONObject ret = null;
        String query =  "SELECT * FROM " + tableName +
                        " " + " WHERE "+ uid + " = " + DB.format(serializer.getDataUID()) + " AND " +
                        updatedAt + " > " + defaultDelay ;

        ResultSet result = null;
        try 
        {
            result = DB.executeQuery(query);
			
            // Only the first matching row is read.
            if(result.next()) 
            {
               //..., on récupère le résultat de la requête et on l'enregistre dans le cache.
               try 
               {
                   ret = new JSONObject(result.getString(DataPeer.data)); 
                   HashMap<JSONObject,Long> obj = new HashMap<>();
                   // The row's own updatedAt is cached, not the current time, so the cache entry
                   // expires when the row does.
                   obj.put(ret, result.getLong(updatedAt));
                   datalist.put(serializer.getDataUID(), obj);
               } 
               catch (JSONException ex) 
               {
                   //Si l'objet n'est pas serializable, on l'efface.
                   String _query = "DELETE  from " + tableName + " WHERE " + uid + " = " + DB.format(serializer.getDataUID());
                   // An unparseable row is removed so later calls do not hit it again; ret stays
                   // null.
                   DB.executeUpdate(_query, tableName);
               }
            }
        } 
        catch (SQLException exception) 
        {
            // An SQL error gives null, the same as missing or expired data.
            AppLogger.getInstance().logException(this, exception);
        }
        finally
        {
            DB.closeTransaction(result);
        }

        return ret;
    }

    @Override
    public String getTableName() 
    {
        return tableName;
    }

    public synchronized boolean exist(IDataSerializer serializer)
    {
        long defaultDelay = new Date().getTime() - serializer.expiredTime();

        //on vérifie si on à déjà stocker ces données en cache...
        if(datalist.containsKey(serializer.getDataUID()) &&
            defaultDelay < datalist.get(serializer.getDataUID()).values().iterator().next())
        {
            return true;
        }
        
        // Stays -1 when no row comes back or the query fails, so both read as not existing.
        int count = -1;//getCountRows

        String query =  "SELECT count(*) FROM " + tableName +
                        " " + " WHERE "+ uid + " = " + DB.format(serializer.getDataUID()) + " AND " +
                        updatedAt + " > " + defaultDelay ;

        ResultSet result = null;
        
        try
        {
            result = DB.executeQuery(query);
            
            if(result.next())
                count = result.getInt(1);
        }
        catch (SQLException exception)
        {
            AppLogger.getInstance().logException(this, exception);
        }
        finally                                                                          
        {
            DB.closeTransaction(result);
        }

        return count > 0;
    }

    public synchronized void save(IDataSerializer serializer, JsonParser json) 
    {
        this.save(serializer, json.toString());
    }
    
	
    /**
     * Enregistrer les données pour un serializer.
     *
     * @param serializer Le serializer de données.
     * @param json Les données.
     */
    public synchronized void save(IDataSerializer serializer, String json) 
    {
        // The same timestamp goes to cache and table, so both expire together.
        long updatedAtTime = new Date().getTime();
        
        try 
        {
            HashMap<JSONObject,Long> obj = new HashMap<>();
            obj.put(new JSONObject(json), updatedAtTime);
            datalist.put(serializer.getDataUID(), obj);
        } 
        catch (JSONException ex) 
        {
            // If json does not parse, any older cache entry for this UID stays, but the table row
            // is still written below.
            AppLogger.getInstance().logException(this, ex);
        }

        // MERGE with KEY(type, uid) updates the row with that type and uid or inserts one. Values
        // are positional: type, uid, data, updatedAt.
        DB.executeUpdate(   "MERGE into " + tableName + 
                            " KEY( " +
                            type + ", " +
                            uid + ") values(" +
                            DB.format(serializer.getDataType()) + ", " +
                            DB.format(serializer.getDataUID()) + ", " +
                            DB.format(json) +", "+
                            updatedAtTime + 
                            ")", tableName );
    }	

}
