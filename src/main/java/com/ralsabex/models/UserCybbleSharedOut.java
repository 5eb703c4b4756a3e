/*
 * A user record for an outgoing share: the server nests the user under "user" and gives the share
 * time in "createdAt", which is stored reformatted.
 */
package com.ralsabex.models;

import com.ralsabex.core.AppLogger;
import com.ralsabex.core.Util;
import com.ralsabex.core.webservice.common.JsonParser;

public class UserCybbleSharedOut extends UserCybble
{
	private String sharedDate = "";

	public UserCybbleSharedOut()
	{
	}

	public String getSharedDate()
	{
		return  this.sharedDate;
	}

	@Override
	public void update(JsonParser jsonParser)
	{
		try
		{
			super.update(jsonParser.getJsonObject("user"));
			this.sharedDate = Util.getInstance().convertDateStringToMysqlFormat(jsonParser.getString("createdAt"));
		}
		catch (Throwable e)
		{
			// Failures are only logged, so fields set before the error stay and sharedDate may
			// keep its empty default.
			AppLogger.getInstance().logThrowable(this, e);
		}
	}
}
