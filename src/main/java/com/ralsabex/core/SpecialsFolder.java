/*
 * Resolves an agent's special folder ids (inbox, sent, to-send, delivery failure, shared) and
 * stores them on the Agent. setSpecialsFolder first asks DataPeer for a cached response and, on a
 * hit, parses it at once. Otherwise it sends a GET_SPECIAL_FOLDERS web-service request, whose
 * outcome comes back through handleNotification as WS_SUCCESS or WS_FAIL. A successful response is
 * parsed by onSuccessIdReceived and then saved to DataPeer. A routing error or a failure sends a
 * CHANGE_VIEW notification carrying a new AuthController.
 */
package com.ralsabex.core;

import com.ralsabex.controllers.views.common.AuthController;
import com.ralsabex.core.exception.RoutingException;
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
import java.util.LinkedHashSet;

public class SpecialsFolder implements INotifiable, IDataSerializer {

	/**
	 * Live set of notification names this object asks for: setListNotificationInterests fills it
	 * with WS_SUCCESS and WS_FAIL, and getListNotificationInterests returns this same set, not a
	 * copy.
	 */
	private final HashSet<Notify> listNotification = new HashSet<Notify>();
	private final Agent agent;

	public SpecialsFolder(Agent agent) {
		this.agent = agent;
		this.register();
	}

	@Override
	public HashSet<Notify> getListNotificationInterests() {
		return this.listNotification;
	}

	/**
	 * The async string is passed unchanged to the web service send call. On a cache hit it is not
	 * used, and the agent's roots are updated before this method returns.
	 */
	public void setSpecialsFolder(String async)
	{
		// Cache
		JsonParser jsonParser = (JsonParser) DataPeer.getInstance().getAsJsonParser(this);
		if (jsonParser != null) {
			this.onSuccessIdReceived(jsonParser);
		} else {
			try {
				// Web service
				WebServiceFactory.getInstance().getWebService(this, Routing.getRoute("GET_SPECIAL_FOLDERS", this.agent))
						.send("get", async);
			} catch (RoutingException ex) {
				// A route that cannot be built for this agent has the same outcome as WS_FAIL: the
				// exception is logged and the user is sent to the authentication view.
				AppLogger.getInstance().logException(this, ex);
				Facade.getInstance().sendNotification(new Notification(Notify.CHANGE_VIEW, new AuthController()));
			}
		}
	}

	@Override
	public void setListNotificationInterests() {
		this.listNotification.addAll(new HashSet<Notify>(Arrays.asList(
						Notify.WS_SUCCESS,
						Notify.WS_FAIL
						)));
	}

	@Override
	public void handleNotification(INotification note)
	{
		switch (note.getName()) {
			case WS_SUCCESS:

				// The body is cast to WebServiceResponse, so a WS_SUCCESS notification with any
				// other body type throws ClassCastException here.
				WebServiceResponse webServiceResponse = (WebServiceResponse) note.getBody();
				// The agent is updated from the response before the same parser is saved in
				// DataPeer, so a later setSpecialsFolder call can take the cache branch instead of
				// calling the web service.
				this.onSuccessIdReceived(webServiceResponse.getJsonParser());

				// Save Datapeer
				DataPeer.getInstance().save(this, webServiceResponse.getJsonParser());
				break;
			case WS_FAIL:
				Facade.getInstance().sendNotification(new Notification(Notify.CHANGE_VIEW, new AuthController()));
				break;
			default:
				break;
		}
	}


	/**
	 * Accepts two response shapes, told apart per entry by whether it has a "folder" object. In
	 * the SOAP shape each entry holds one type and one folder id; in the JSON shape one entry
	 * holds several named ids. Entries are applied in order, so if two entries set the same root
	 * the later one wins.
	 */
	private void onSuccessIdReceived(final JsonParser jsonParser)
	{
		/**
		 * "data":[ SOAP
		 *  {
		 *  "type":7,
		 *  "folder":{
		 *    "name":"À Supprimer",
		 *    "id":75
					},
		 *    ...
		 */

		/**
		 * "data":[ JSON
		 *  {
		 *    "filesOutCount": 0,
		 *    "toAlertCount": 4,
		 *    "toSendCount": 1,
		 *    "toSendFolderId": 157,
		 *    "sentFolderId": 159,
		 *    "deliveryFailureFolderId": 160,
		 *    "inboxFolderId": 161,
		 *    "filesInCount": 7,
		 *    "ownerFolderId": 0,
		 *    ...
		 *  }
		 */

		LinkedHashSet<JsonParser> data = jsonParser.getJsonParserArray("data");
		// With no "data" array nothing changes, and the agent keeps whatever roots it already had.
		if (data != null) {
			for (JsonParser _jsonParser: data) {
				// SOAP
				if (null != _jsonParser.getJsonObject("folder")) {
					// Entries missing either the type or the folder id are skipped. The type is
					// compared with TYPE ids, so the sample entry with type 7 and folder id 75
					// matches none of 1, 2, 3, 4 or 5 and sets nothing.
					if (null != _jsonParser.getInt("folder", "id") && null != _jsonParser.getInt("type")) {
						Integer typeOnLoop = _jsonParser.getInt("type");
						Integer folderId = _jsonParser.getInt("folder", "id");
						AppLogger.getInstance().log(this, "type on loop " + typeOnLoop);
						// INBOX, INBOX_ALL and INBOX_NOTREAD all carry id 1, so any type-1 entry
						// sets the inbox root; id 2 works the same way for OUTBOX_ALL.
						if (typeOnLoop.equals(SpecialsFolder.TYPE.INBOX_ALL.getInt())) {
							AppLogger.getInstance().log(this, "SET INBOX_ALL ID  " + folderId);
							this.agent.setRootInboxAll(folderId);
						}
						if (typeOnLoop.equals(SpecialsFolder.TYPE.OUTBOX_ALL.getInt())) {
							AppLogger.getInstance().log(this, "SET OUTBOX_ALL ID  " + folderId);
							this.agent.setRootOutboxAll(folderId);
						}
						if (typeOnLoop.equals(SpecialsFolder.TYPE.TO_SEND.getInt())) {
							AppLogger.getInstance().log(this, "SET TO_SEND ID  " + folderId);
							this.agent.setRootToSend(folderId);
						}
						if (typeOnLoop.equals(SpecialsFolder.TYPE.DELIVERY_FAILURE.getInt())) {
							AppLogger.getInstance().log(this, "SET DELIVERY_FAILURE ID  " + folderId);
							this.agent.setRootInError(folderId);
						}
						if (typeOnLoop.equals(SpecialsFolder.TYPE.SHARED.getInt())) {
							AppLogger.getInstance().log(this, "SET SHARED ID  " + folderId);
							this.agent.setRootShared(folderId);
						}
					}
				} else {
					// JSON
					if (_jsonParser.getInt("toSendFolderId") != null) {
						// Each id is checked and applied on its own, so a partial object updates
						// only the roots it names, and this shape never touches the shared root.
						// With the sample above, 157, 161, 159 and 160 become the to-send, inbox,
						// sent and delivery-failure roots.
						AppLogger.getInstance().log(this, "SET toSendFolderId ID  " + _jsonParser.getInt("toSendFolderId"));
						this.agent.setRootToSend(_jsonParser.getInt("toSendFolderId"));
					}
					if (_jsonParser.getInt("inboxFolderId") != null) {
						AppLogger.getInstance().log(this, "SET inboxFolderId ID  " + _jsonParser.getInt("inboxFolderId"));
						this.agent.setRootInboxAll(_jsonParser.getInt("inboxFolderId"));
					}
					if (_jsonParser.getInt("sentFolderId") != null) {
						AppLogger.getInstance().log(this, "SET sentFolderId ID  " + _jsonParser.getInt("sentFolderId"));
						this.agent.setRootOutboxAll(_jsonParser.getInt("sentFolderId"));
					}
					if (_jsonParser.getInt("deliveryFailureFolderId") != null) {
						AppLogger.getInstance().log(this, "SET deliveryFailureFolderId ID  " + _jsonParser.getInt("deliveryFailureFolderId"));
						this.agent.setRootInError(_jsonParser.getInt("deliveryFailureFolderId"));

					}
				}
			}
		}
	}

	/**
	 * 3 days, in milliseconds
	 */
	@Override
	public long expiredTime() {
		// 259200000 = 3 × 24 × 60 × 60 × 1000.
		return 259200000L;
	}

	@Override
	public String getDataType() {
		return SpecialsFolder.class.getSimpleName();
	}

	@Override
	public String getDataUID() {
		// Appending the agent's serialized form gives each agent's instance a distinct identifier;
		// without an agent, every instance reports the bare class name.
		if (this.agent != null) {
			return SpecialsFolder.class.getSimpleName().concat(this.agent.serialize());
		} else {
			return SpecialsFolder.class.getSimpleName();
		}
	}


	public enum TYPE {

		/**
		 * Each display name is looked up through I18n once, when the enum class is initialised,
		 * and is then held in a final field. Several constants share id 1 or 2, so an id alone
		 * cannot identify one constant.
		 */
		INBOX(1, I18n.getInstance().getString("Boîte de réception")),
		INBOX_ALL(1, I18n.getInstance().getString("Courrier reçu")),
		INBOX_NOTREAD(1, I18n.getInstance().getString("Courrier reçu non lu")),
		OUTBOX(2, I18n.getInstance().getString("Boîte d'envoi")),
		OUTBOX_ALL(2, I18n.getInstance().getString("Courrier envoyé")),
		OUTBOX_NOTREAD(2, I18n.getInstance().getString("Courrier envoyé non lu")),
		DELIVERY_FAILURE(3, I18n.getInstance().getString("Courrier à contrôler")),
		TO_SEND(4, I18n.getInstance().getString("Courrier à envoyer")),
		SHARED(5, I18n.getInstance().getString("Courrier redistribué")),
		SIGN_TO_SIGN(10, I18n.getInstance().getString("Courrier à signer")),
		SIGN_IN(11, I18n.getInstance().getString("Courrier signé reçu")),
		SIGN_OUT(12, I18n.getInstance().getString("Courrier signé envoyé")),
		PRINT(6, I18n.getInstance().getString("Courrier à imprimer")),
		TRASH(7, I18n.getInstance().getString("Courrier supprimé"));


		private final int id;
		private final String name;

		TYPE(final int id, final String name)
	    {
	        this.id = id;
			this.name = name;
	    }

	    /**
	     * Package-private; it gives the numeric type that server entries are compared against in
	     * onSuccessIdReceived.
	     */
	    int getInt()
	    {
	        return this.id;
	    }

		public String getName()
		{
			return this.name;
		}

	}

}
