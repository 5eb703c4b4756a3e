/*
 * Reads and writes appointment rows, each a document id with a date string, in the Appointement
 * table through an eagerly created singleton.
 */
package com.ralsabex.peer;

import com.ralsabex.core.AppLogger;
import com.ralsabex.interfaces.IPeerClass;
import com.ralsabex.models.Appointement;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;

/**
 * Classe de persistance AppointementPeer
 */
public class AppointementPeer implements IPeerClass {

	public final static String tableName = "Appointement";
	public final static String documentId = "documentId";
	public final static String date = "date";
	
	// SINGLETON
	private final static AppointementPeer INSTANCE = new AppointementPeer();

	
	/**
	 * Le constructeur
	 */
	private AppointementPeer() {
		AppLogger.getInstance().log(this, "construct");
	}
	
	
	
	/**
	 *  le peer utilisé par l'agent
	 */
	public static AppointementPeer getInstance() {
		return INSTANCE;
	}
	
	
	
	/**
	 *  recupérer la liste Appointement
	 */
	public HashSet<Appointement> getList() {
		
		// Builds a new set from the table on each call, with no cache; on an SQL error the trace
		// is printed and the rows read so far are returned.
		HashSet<Appointement> appointements = new HashSet<Appointement>();
		String sqlquery = "SELECT * FROM " + AppointementPeer.tableName;

		// recuperer les rendez-vous
		ResultSet rs = null;
		
		try {
			
			rs = DB.executeQuery(sqlquery);
			
			while (rs.next())
				appointements.add(new Appointement(rs.getInt(documentId), rs.getString(date))); 

		} catch (SQLException ex) {
			ex.printStackTrace();
			
		} finally {
			DB.closeTransaction(rs);
		}
		
		return appointements;
	}
	
	
	
	@Override
	public String getTableName() {
		return tableName;
	}
	
	
	
	/**
	 * Enregistrer un rendez-vous
	 */
	public void save(Appointement Appointement) {
		
		// A plain positional INSERT, date first then document id, so the value order must match
		// the table's columns and an existing appointment is never updated.
		String sqlquery = "INSERT into " + AppointementPeer.tableName + "  values(" + DB.format(Appointement.getDate()) + ", " + Appointement.getDocumentId() + ")";
		DB.executeUpdate(sqlquery, getTableName());
	}
	
}
