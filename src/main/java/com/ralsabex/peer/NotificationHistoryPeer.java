/*
 * Persists notification history rows per agent in the NotificationHistory table through one shared
 * instance, and also acts as an observer so that systray notifications flagged for history are
 * written as they arrive. handleNotification turns the incoming UINotification into a
 * NotificationHistory and passes it to save, which upserts the row. getList and count read rows
 * back, filtered by the agent's userId, clientId and status. clearOldData prunes rows by their
 * date column. Dates are epoch milliseconds, so the same long value serves for sorting, expiry and
 * the merge key.
 */
package com.ralsabex.peer;

import com.ralsabex.core.AppLogger;
import com.ralsabex.core.Notify;
import com.ralsabex.core.uinotification.UINotification;
import com.ralsabex.interfaces.INotification;
import com.ralsabex.interfaces.IObserver;
import com.ralsabex.interfaces.IPeerClass;
import com.ralsabex.models.Agent;
import com.ralsabex.models.NotificationHistory;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;

public class NotificationHistoryPeer implements IPeerClass, IObserver {
	
	public static final String tableName = "NotificationHistory";
	
	public static final String userId = "userId";
	public static final String clientId = "clientId";
	public static final String status = "status";
	
	public static final String title = "title";
	public static final String message = "message";
	public static final String level = "level";
	public static final String type = "type";
	public static final String date = "date";
	
	/**
	 * Created eagerly when the class loads, so the constructor's log line runs once, on first use
	 * of the class.
	 */
	private static final NotificationHistoryPeer INSTANCE = new NotificationHistoryPeer();
	
	/**
	 * the list of notification associated with the instance
	 */
	private final HashSet<Notify> listNotification = new HashSet<>();
	
	private NotificationHistoryPeer() {
		AppLogger.getInstance().log(this, "construct");
	}

	public void clearOldData() {
		// 8 days in milliseconds
		long expire = new Date().getTime() - 691200000L;
		// Removes rows whose date is strictly older than now minus eight days; at now =
		// 1,000,000,000,000 the cutoff is 999,308,800,000.
		String query = "DELETE  from " + tableName + " WHERE " + date + " < " + expire;
		AppLogger.getInstance().log(this, query);
		DB.executeUpdate(query, tableName);
	}
	
	public static NotificationHistoryPeer getInstance() {
		return INSTANCE;
	}
	
	/**
	 * Returns 0 both when no row matches and when the query fails, because the SQLException is
	 * only logged.
	 */
	public int count(Agent agent) {
		int count = 0;
		ResultSet rs = null;
		String query = "SELECT COUNT(*) FROM " + tableName + " "
				+ " WHERE " + userId + " = " + agent.getUserId()
				+ " AND " + clientId + " = " + agent.getClientId()
				+ " AND " + status + " = " + agent.getStatus();
		try {
			rs = DB.executeQuery(query);
			if (rs.next()) {
				count = rs.getInt(1);
			}
		} catch (SQLException e) {
			AppLogger.getInstance().logException(this, e);
		} finally {
			DB.closeTransaction(rs);
		}
		return count;
	}
	
	/**
	 * Returns at most limit rows, newest first. The given agent is attached to every entry rather
	 * than rebuilt from the row. If a read fails partway, the rows read before the failure are
	 * still returned.
	 */
	public LinkedList<NotificationHistory> getList(Agent agent, int limit) {
		LinkedList<NotificationHistory> NotificationHistories = new LinkedList<>();
		String query = "SELECT * FROM " + tableName + " "
				+ " WHERE " + userId + " = " + agent.getUserId()
				+ " AND " + clientId + " = " + agent.getClientId()
				+ " AND " + status + " = " + agent.getStatus()
				+ " ORDER BY " + date + " DESC LIMIT " + String.valueOf(limit);
		
		ResultSet rs = null;
		try {
			rs = DB.executeQuery(query);
			while(rs.next()) {
				NotificationHistories.add(new NotificationHistory(
						agent, 
						rs.getString(title),
						rs.getString(message),
						rs.getString(level),
						rs.getString(type),
						rs.getLong(date)
				));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			DB.closeTransaction(rs);
		}
		return NotificationHistories;
	}
	
	@Override
	public String getTableName() {
		return tableName;
	}

	/**
	 * The merge key includes message and date, so saving the same message with the same timestamp
	 * for the same agent overwrites that row's title, level and type instead of adding a
	 * duplicate. The values are positional in this order: userId, clientId, status, title,
	 * message, level, type, date.
	 */
	public void save(NotificationHistory notificationHistory) {
		long now = notificationHistory.getDate();
		DB.executeUpdate("MERGE into " + tableName + " "
				+ "KEY(" + userId + ", " + clientId + ", " + status + ", " + message + ", " + date + ")" + " values("
				+ notificationHistory.getAgent().getUserId() + ", "
				+ notificationHistory.getAgent().getClientId() + ", "
				+ notificationHistory.getAgent().getStatus()
				+ ","
				+ DB.format(notificationHistory.getTitle()) + ", "
				+ DB.format(notificationHistory.getMessage()) + ", "
				+ DB.format(notificationHistory.getLevel()) + ", "
				+ DB.format(notificationHistory.getType()) + ", "
				+ now + " "
				+ ")", tableName);
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.ralsabex.interfaces.IObserver#getListNotificationInterests()
	 */
	@Override
	public HashSet<Notify> getListNotificationInterests(){
		return this.listNotification;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.ralsabex.interfaces.IObserver#setListNotificationInterests()
	 */
	@Override
	public void setListNotificationInterests(){
		// Subscribes only to SYSTRAY_NOTIFICATION. The set is a HashSet, so repeated calls leave a
		// single entry. Until this runs, getListNotificationInterests returns an empty set.
		this.listNotification.addAll(
				new HashSet<>(Collections.singletonList(Notify.SYSTRAY_NOTIFICATION))
		);
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.ralsabex.interfaces.IObserver#handleNotification()
	 */
	@Override
	public void handleNotification(INotification note) {
		switch (note.getName()) {
		case SYSTRAY_NOTIFICATION:
			// For this name the body is cast to UINotification, so any other body type throws
			// ClassCastException. Only notifications with isSaveHistory set are stored, and their
			// level is stored as the enum constant's name.
			UINotification uiNotification = (UINotification) note.getBody();
			if(uiNotification.isSaveHistory()){
				this.save(
						new NotificationHistory(
								uiNotification.getAgent(),
								uiNotification.getTitle(),
								uiNotification.getMessage(),
								uiNotification.getUiNotificationLevel().name(),
								uiNotification.getType(),
								uiNotification.getDate()
						)
				);
			}
			break;
		default:
			break;
		}
	}
}
