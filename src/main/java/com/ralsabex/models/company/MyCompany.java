/*
 * The agent's own company. It first loads any cached payload from DataPeer. resolve then reapplies
 * the cache or, if nothing has been applied yet, requests the MY_COMPANY route. The reply arrives
 * as a WS_SUCCESS or WS_FAIL notification: success hydrates, caches and broadcasts
 * COMPANY_RESOLVED, while failure shows an error. Hydrating also pushes the user id and send right
 * onto the Agent.
 */
package com.ralsabex.models.company;

import com.ralsabex.core.AppLogger;
import com.ralsabex.core.Facade;
import com.ralsabex.core.I18n;
import com.ralsabex.core.Notification;
import com.ralsabex.core.Notify;
import com.ralsabex.core.exception.RoutingException;
import com.ralsabex.core.exception.WebServiceException;
import com.ralsabex.core.uinotification.UINotification;
import com.ralsabex.core.uinotification.UINotificationLevel;
import com.ralsabex.core.webservice.WebServiceFactory;
import com.ralsabex.core.webservice.common.JsonParser;
import com.ralsabex.core.webservice.common.Routing;
import com.ralsabex.core.webservice.common.WebServiceResponse;
import com.ralsabex.interfaces.IDataSerializer;
import com.ralsabex.interfaces.INotifiable;
import com.ralsabex.interfaces.INotification;
import com.ralsabex.models.Agent;
import com.ralsabex.peer.DataPeer;

import java.util.Arrays;
import java.util.HashSet;

public class MyCompany extends Company implements INotifiable, IDataSerializer
{
	private final HashSet<Notify> listNotification = new HashSet<>();
	private final Agent agent;
	private boolean updated = false;

	public MyCompany(Agent agent) {
		super();
		this.register();
		this.agent = agent;
		// Runs only after agent is assigned, because the hydrate override writes to it.
		JsonParser jsonParser = DataPeer.getInstance().getAsJsonParser(this);
		if(jsonParser != null)
			hydrate(jsonParser);
	}

	private boolean isUpdated(){
		return this.updated;
	}

	public Agent getAgent(){
		return this.agent;
	}
	
	@Override
	protected void hydrate(JsonParser jsonParser) 
	{
		// The role's user id and the right to send update the agent before the company fields are
		// read, each only when present.
		if(jsonParser.getInt("data", "role", "userId") != null)
		{
			agent.getProfile().setCybbleUserId(jsonParser.getInt("data", "role", "userId"));
		}
		
		if(jsonParser.getBoolean("data", "company", "hasRightToSend") != null)
		{
			agent.setHasRightToSend(jsonParser.getBoolean("data", "company", "hasRightToSend"));
		}
		
		super.hydrate(jsonParser);
	}
	
	public void resolve(Agent agent)
	{
		try 
		{
			JsonParser jsonParser = DataPeer.getInstance().getAsJsonParser(this);
			if(jsonParser != null) {
                this.hydrate(jsonParser);
				this.updated = true;
			}
			else if(!this.isUpdated())
			{
				// Sent only while nothing has been applied, so once a reply or a failure sets
				// updated, a missing cache no longer triggers another fetch.
				WebServiceFactory.getInstance().getWebService(this, Routing.getRoute("MY_COMPANY", agent)).send("get", "SYNC");
			}
		} catch (RoutingException e) 
		{
			AppLogger.getInstance().logException(this, e);
		} 
	}

	@Override
	public String getDataUID() {
		// The cache key is per agent: the class name followed by the agent's serialized form.
		if(this.agent != null)
			return Company.class.getSimpleName().concat(this.agent.serialize());
		return Company.class.getSimpleName();
	}

	@Override
	public long expiredTime() {
		return 720000L;
	}

	@Override
	public String getDataType() {
		return Company.class.getSimpleName();
	}

	@Override
	public void handleNotification(INotification note)
	{
		switch (note.getName()) {
		case WS_SUCCESS:
			{
				// WS_SUCCESS bodies are expected to be WebServiceResponse and WS_FAIL bodies
				// WebServiceException; the casts fail otherwise.
				WebServiceResponse webServiceResponse = (WebServiceResponse) note.getBody();
				this.hydrate(webServiceResponse.getJsonParser());
				// Saving the raw payload lets the next constructor or resolve call rebuild from
				// the cache.
				DataPeer.getInstance().save(this, webServiceResponse.getJsonParser());

				Facade.getInstance().sendNotification(new Notification(Notify.COMPANY_RESOLVED));
				this.updated = true;
			}
			break;
		case WS_FAIL:
			{
				WebServiceException webServiceException = (WebServiceException) note.getBody();
				Facade.getInstance().sendNotification(new Notification(Notify.SYSTRAY_NOTIFICATION, new UINotification(UINotificationLevel.ERROR, I18n.getInstance().getString("Erreur"), I18n.getInstance().getString(webServiceException.getMessage()))));	
				// A failure also sets updated, so resolve will not retry the request on its own.
				this.updated = true;
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void setListNotificationInterests()
    {
        // Backed by a set, so calling this again adds no duplicates.
        this.listNotification.addAll(new HashSet<>(Arrays.asList(
                Notify.WS_SUCCESS,
                Notify.WS_FAIL
        )));
	}

	@Override
	public HashSet<Notify> getListNotificationInterests() {
		return this.listNotification;
	}

}
