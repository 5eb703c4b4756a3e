/*
 * Keeps Workflow rows identified by the owning agent's userId, clientId and status plus the
 * workflow id. save first asks exist whether such a row is present and inserts only when it is
 * not, so an existing row is never updated. delete removes the row matching the same four values.
 */
package com.ralsabex.peer;

import com.ralsabex.core.AppLogger;
import com.ralsabex.interfaces.IPeerClass;
import com.ralsabex.models.Agent;
import com.ralsabex.models.Workflow;

import java.sql.ResultSet;
import java.sql.SQLException;

public class WorkflowPeer implements IPeerClass {
	
	public static final String tableName = "Workflow";
	public static final String userId = "userId";
	public static final String clientId = "clientId";
	public static final String name = "name";
	public static final String status = "status";
	public static final String id = "id";
	
	private static final WorkflowPeer INSTANCE = new WorkflowPeer();
	
	private WorkflowPeer() {
		AppLogger.getInstance().log(this, "construct");
	}
	
	public static WorkflowPeer getInstance() {
		return INSTANCE;
	}
	
	public void delete(Workflow workflow) {
		String query = "DELETE  from " + tableName + "  WHERE " + userId + " = " + workflow.getAgent().getUserId()
				+ " AND " + clientId + " = " + workflow.getAgent().getClientId()
				+ " AND " + status + " = " + workflow.getAgent().getStatus()
				+ " AND " + id + " = " + workflow.getId();
		DB.executeUpdate(query, tableName);
	}
	
	public boolean exist(Agent agent, Workflow workflow) {
		// Starting at -1 means a failed query reports false, the same result as no matching row.
		int count = -1;
		String query = "SELECT count(*) FROM " + tableName 
				+ "  WHERE " + userId + " = " + agent.getUserId()
				+ " AND " + clientId + " = " + agent.getClientId()
				+ " AND " + status + " = " + agent.getStatus()
				+ " AND " + id + " = " + workflow.getId();
		
		ResultSet rs = null;
		try {
			rs = DB.executeQuery(query);
			if(rs.next()) {
				count = rs.getInt(1);
			}
		} catch (SQLException e) {
			AppLogger.getInstance().logException(this, e);
		} finally {
			DB.closeTransaction(rs);
		}
		return count > 0;
	}
	
	@Override
	public String getTableName() {
		return tableName;
	}
	
	public void save(Workflow workflow) {
		// The existence check and the insert are two separate statements, so an exception in exist
		// leads to an insert attempt. The values are positional in this order: userId, clientId,
		// status, name, id.
		if(!this.exist(workflow.getAgent(), workflow)) {
			DB.executeUpdate("INSERT into " + tableName + "  "
					+ "values("
					+ workflow.getAgent().getUserId() + ", "
					+ workflow.getAgent().getClientId()  + ", "
					+ workflow.getAgent().getStatus()
					+ ","
					+ DB.format(workflow.getName())
					+ "," + workflow.getId() + ")", tableName);
		}
	}
	
}
