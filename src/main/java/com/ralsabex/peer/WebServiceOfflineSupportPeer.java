/*
 * Caches text data under string keys in the WebServiceOfflineSupport table. save writes a batch of
 * bundles in one statement stamped with the current time. getData reads one entry back by key.
 * clearOldData drops entries whose updatedAt is more than eight days old.
 */
package com.ralsabex.peer;

import com.ralsabex.core.AppLogger;
import com.ralsabex.core.webservice.common.WebServiceOfflineSupport;
import com.ralsabex.interfaces.IPeerClass;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Date;

public class WebServiceOfflineSupportPeer implements IPeerClass {
	
	public static final String tableName = "WebServiceOfflineSupport";
	public static final String key = "key";
	public static final String data = "data";
	public static final String updatedAt = "updatedAt";
	
	private static final WebServiceOfflineSupportPeer INSTANCE = new WebServiceOfflineSupportPeer();
	
	private WebServiceOfflineSupportPeer() {
		AppLogger.getInstance().log(this, "construct");
	}
	
	public void clearOldData() {
		// 8 days in milliseconds
		long expire = new Date().getTime() - 691200000L;
		String query = "DELETE  from " + tableName + " WHERE " + updatedAt + " < " + expire;
		AppLogger.getInstance().log(this, query);
		DB.executeUpdate(query, tableName);
	}

	public static WebServiceOfflineSupportPeer getInstance() {
		return INSTANCE;
	}
	
	@Override
	public String getTableName() {
		return tableName;
	}
	
	/**
	 * Returns the data column of the first matching row, or null when the key is absent or the
	 * query fails.
	 */
	public String getData(String _key) {
		String query = "SELECT * FROM " + tableName 
				+ "  WHERE " + key + " = " + DB.format(_key);
		ResultSet rs = null;
		try {
			rs = DB.executeQuery(query);
			if(rs.next()) {
				return rs.getString(data);
			}
			return null;
		} catch (SQLException e) {
			AppLogger.getInstance().logException(this, e);
			return null;
		} finally {
			DB.closeTransaction(rs);
		}
	}
	
	/**
	 * Every row written in one call shares the same updatedAt value, and bundles with a null key
	 * or null data are skipped. For bundles (a,x), (null,y), (b,z), only (a,x) and (b,z) are
	 * appended and count ends at 2.
	 */
	public void save(Collection<WebServiceOfflineSupport.Bundle> bundle) {
		try {
			StringBuilder query = new StringBuilder("MERGE into " + tableName + " "
					+ "KEY(" + key + ") values ");
			int count = 0;
			long updatedAtTime = new Date().getTime();
			for(WebServiceOfflineSupport.Bundle _bundle : bundle) {
				if(_bundle.getKey() != null 
						&& _bundle.getData() != null) {
					// separator only between rows actually written
					if(count > 0) {
						query.append(", ");
					}
					query.append("(")
					.append(DB.format(_bundle.getKey()))
					.append(", ")
					.append(DB.format(_bundle.getData()))
					.append(", ")
					.append(updatedAtTime)
					.append(")")
					;
					count++;
				}
			}
			// With no usable bundle, including an empty collection, no statement is sent, because
			// the builder would hold only the MERGE header without any values.
			if(count != 0) {
				query.append("; ");
				DB.executeUpdate(query.toString(), tableName);
			}
		} catch (Throwable e) {
			// Any Throwable, including one raised while formatting a value, is logged and
			// swallowed, so callers never see a failure.
			AppLogger.getInstance().logThrowable(this, e);
		}
	}
	
}
