/*
 * Keeps, per agent and per integer action type, the link between a local file (absolute path, file
 * name, md5) and a server document id in the MappingFileLocalToServer table. Writes use MERGE
 * statements keyed on userId, clientId, status, typeAction and documentId. A write for a document
 * id already mapped for that agent and type therefore replaces its path, name, md5 and timestamp.
 * Three lookups return that id or -1: by path and md5; by path alone, while also flagging whether
 * the file's md5 changed; and by file name and md5 when exactly one row matches. clear and delete
 * remove rows by agent and type, delete for one document id.
 */
package com.ralsabex.peer;

import com.ralsabex.core.AppLogger;
import com.ralsabex.interfaces.IPeerClass;
import com.ralsabex.models.Agent;
import com.ralsabex.models.tree.common.Document;
import com.ralsabex.models.tree.common.DocumentLocale;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Date;

import org.apache.commons.io.FilenameUtils;

public class MappingFileLocalToServerPeer implements IPeerClass
{
	public static final String tableName 		= "MappingFileLocalToServer";

	public static final String userId 			= "userId";
	public static final String clientId  		= "clientId";
	public static final String status  	 		= "status";
	/**
	 * Holds the integer type argument that every method takes, which keeps mappings of different
	 * kinds apart for the same agent.
	 */
	public static final String typeAction 		= "typeAction";
	public static final String path 			= "path";
	public static final String fileName 		= "fileName";
	public static final String documentId 		= "documentId";
	/**
	 * Millisecond time from Date.getTime, taken when the row was last written.
	 */
	public static final String updatedAt 		= "updatedAt";
	public static final String md5 				= "md5";

	private static final MappingFileLocalToServerPeer INSTANCE = new MappingFileLocalToServerPeer();

	private MappingFileLocalToServerPeer() 
	{
		AppLogger.getInstance().log(this, "construct");
	}

	public static MappingFileLocalToServerPeer getInstance() 
	{
		return INSTANCE;
	}

	@Override
	public String getTableName()
	{
		return tableName;
	}

	/**
	 * Rows are matched by server document id, not by path, so any local path mapped to docId for
	 * this agent and type is removed.
	 */
	public void delete(Agent agent, int type, int docId)
	{
		String query =  "DELETE " +
						" from " + tableName +
						" " + " WHERE "+ userId + " = " + agent.getUserId() + " AND " +
						clientId + " = " + agent.getClientId() + " AND "+
						status + " = " + agent.getStatus() + " AND "+
						typeAction + " = " + type + " AND "+
						documentId + " = " + docId;
		
		DB.executeUpdate(query, tableName);
	}

	//Récupérer l'id du serveur avec le Md5 ET le chemin
	public int getIdFromDocumentWithMd5(int type, DocumentLocale document)
	{
		// -1 means no mapping was found or the query failed.
		int id= -1;

		String query =  "SELECT " + documentId + " FROM " + tableName + 
						" " + " WHERE "+ 	userId + " = " + document.getAgent().getUserId() + " AND " +
											clientId + " = " + document.getAgent().getClientId() + " AND "+
											status + " = " + document.getAgent().getStatus() + " AND "+
											typeAction + " = " + type + " AND "+
											path + " = " + DB.format(document.getFile().getAbsolutePath()) + " AND "+
						md5 + " = " + DB.format(document.getMd5());
		
		ResultSet result = null;
		
		try 
        {
            result = DB.executeQuery(query);

			// Column 1 is documentId, the only column selected.
			if(result.next())
				id = result.getInt(1);
        } 
        catch (SQLException exception) 
        {
            AppLogger.getInstance().logException(this, exception);
			return id;
        }
		finally
		{
			DB.closeTransaction(result);
		}
		
		return id;
	}

	//récupérer l'id du serveur avec le chemin uniquement 
	public int getIdFromDocument(int type, DocumentLocale document)
	{
		String query =  "SELECT " + documentId + ", " + md5 + " FROM " + tableName + 
						" " + " WHERE "+ 	userId + " = " + document.getAgent().getUserId() + " AND " +
											clientId + " = " + document.getAgent().getClientId() + " AND "+
											status + " = " + document.getAgent().getStatus() + " AND "+
											typeAction + " = " + type + " AND "+
											path + " = " + DB.format(document.getFile().getAbsolutePath());
		
		ResultSet result = null;
		
		try 
        {
            result = DB.executeQuery(query);
			
			if(result.next()) 
			{
				// A stored md5 that differs from the file's current md5 marks the document as
				// changed, and an SQL NULL (read as null) counts as different. An equal md5 clears
				// the flag.
				if(document.getMd5().equals(result.getString(md5)))
				{
					document.setChanged(false);
				}
				else
				{
					document.setChanged(true);
				}
				return result.getInt(documentId);
			}
			// With no matching row the changed flag is not touched and keeps its previous value.
			return -1;
        } 
        catch (SQLException exception) 
        {
            AppLogger.getInstance().logException(this, exception);
			return -1;
        }
		finally
		{
			DB.closeTransaction(result);
		}
	}
	
	public int locate(int type, DocumentLocale document)
	{
		int id= -1;

		String query =  "SELECT " + documentId + " FROM " + tableName + 
						" " + " WHERE "+ 	userId + " = " + document.getAgent().getUserId() + " AND " +
											clientId + " = " + document.getAgent().getClientId() + " AND "+
											status + " = " + document.getAgent().getStatus() + " AND "+
											typeAction + " = " + type + " AND "+
											fileName + " = " + DB.format(document.getFile().getName()) + " AND "+
						md5 + " = " + DB.format(document.getMd5());
		
		ResultSet result = null;
		
		try 
        {
            result = DB.executeQuery(query);
			
			// last() moves to the final row and getRow() gives its 1-based number, so an id is
			// taken only when exactly one row matches. Two files with the same name and md5 in
			// different folders give 2, and the method returns -1.
			if(result.last() && result.getRow() == 1) //On vérifie qu'il n'y a qu'une seul ligne.
				id = result.getInt(documentId);
				
        } 
        catch (SQLException exception) 
        {
            AppLogger.getInstance().logException(this, exception);
			return id;
        }
		finally
		{
			DB.closeTransaction(result);
		}
		
		return id;
	}
		
    public void save(int type, Document document)
	{
		long updatedAtTime = new Date().getTime();
		// The values are positional, so they must follow the table's column order: userId,
		// clientId, status, typeAction, path, fileName, documentId, updatedAt, md5. Here the path
		// and the name come from the document's regular file.
		DB.executeUpdate(   "MERGE into " + tableName  + " KEY(" +  userId + ", " + clientId + ", " + status + ", " + typeAction + ", " + documentId + ") values(" +
                                document.getAgent().getUserId() + ", " +
								document.getAgent().getClientId() + ", " +
								document.getAgent().getStatus() + ", " +
								type + ", " + 
								DB.format(document.getRegularFile().getAbsolutePath()) + ", " + 
								DB.format(document.getRegularFile().getName()) + ", " +
								document.getId() + ", " +
								updatedAtTime + ", " +
								DB.format(document.getMd5()) +
                                ")",
                                tableName );
	}

	public void save(int type, DocumentLocale document)
	{
		long updatedAtTime = new Date().getTime();
		// Same statement as the Document overload, but the path and the name come from getFile().
		DB.executeUpdate(   "MERGE into " + tableName  + " KEY(" +  userId + ", " + clientId + ", " + status + ", " + typeAction + ", " + documentId + ") values(" +
                                document.getAgent().getUserId() + ", " +
								document.getAgent().getClientId() + ", " +
								document.getAgent().getStatus() + ", " +
								type + ", " + 
								DB.format(document.getFile().getAbsolutePath()) + ", " + 
								DB.format(document.getFile().getName()) + ", " +
								document.getId() + ", " +
								updatedAtTime + ", " +
								DB.format(document.getMd5()) +
                                ")",
                                tableName );
	}

	public void save(int type, Collection<DocumentLocale> documentLocales)
	{
		// Without this guard the statement would end at "values" with no rows.
		if(documentLocales.size() < 1) //on n'execute la requête que si on a des valeurs.
			return;

		try
		{
			StringBuilder query = new StringBuilder("MERGE into " + tableName  + " KEY(" +  userId + ", " + clientId + ", " + status + ", " + typeAction + " ," + documentId + ") values");
			int i = 0;

			// One timestamp is shared by every row of the batch.
			long updatedAtTime = new Date().getTime();
			for(DocumentLocale it : documentLocales)
			{
				query.append ("(").append(it.getAgent().getUserId()).append(", ")
					.append(it.getAgent().getClientId()).append(", ")
					.append(it.getAgent().getStatus()).append(",")
					.append(type).append(",")
					.append(DB.format(it.getFile().getAbsolutePath())).append(",")
					.append(DB.format(it.getFile().getName())).append(",")
					.append(it.getId()).append(",")
					.append(updatedAtTime).append(",")
					.append(DB.format(it.getMd5())).append(")");

				
				i++;

				// The separator depends on the count. With three documents, i is 1 and 2 after the
				// first two rows, which get ", ", and 3 after the last row, which gets "; ".
				if( i != documentLocales.size()) //Ajoute une virgule si ce n'est pas la dernière ligne.
					query.append(", ");
				else
					query.append("; ");
			}

			DB.executeUpdate(query.toString(), tableName );
		} 
		catch (Throwable ex)
		{
			AppLogger.getInstance().logThrowable(this, ex);
		}
	}

	public void clear( Agent agent, int type)
	{
		// Removes every mapping of this agent for the given type, whatever its path or document
		// id.
		DB.executeUpdate("DELETE FROM " + tableName + " WHERE " + userId + "=" + agent.getUserId() +
			" AND " + clientId + "=" + agent.getClientId() +
			" AND " + status + "=" + agent.getStatus() +
			" AND " + typeAction + "=" + type + ";", tableName);
	}

	public void add( Agent agent, int type, String path, int serverId, String md5)
	{
		long updatedAtTime = new Date().getTime();

		// fileName is derived from path with FilenameUtils.getName, which keeps the text after the
		// last / or \ separator; for example, /a/b/c.txt gives c.txt.
		DB.executeUpdate(   "MERGE into " + tableName  + " KEY(" +  userId + ", " + clientId + ", " + status + ", " + typeAction + " ," + documentId + ") values(" +
                                agent.getUserId() + ", " +
								agent.getClientId() + ", " +
								agent.getStatus() + ", " +
								type + ", " +
								DB.format(path) + ", " +
								DB.format(FilenameUtils.getName(path)) + ", " +
								serverId + ", " +
								updatedAtTime + ", " +
								DB.format(md5) +
                                ")",
                                tableName );
	}
}
