/*
 * Sends validate and invalidate requests for a document as PATCH calls marked "ASYNC". When the
 * web service later reports success for that same request, it tells the folder controllers to
 * invalidate their cache and update, and asks for node counters to be refreshed. The route of the
 * latest request is kept in one field. Only a success whose route is that exact object triggers
 * the refresh.
 */
package com.ralsabex.models.tree.cybble.DocumentFactories;

import com.ralsabex.core.AppLogger;
import com.ralsabex.core.Facade;
import com.ralsabex.core.Notification;
import com.ralsabex.core.Notify;
import com.ralsabex.core.exception.RoutingException;
import com.ralsabex.core.webservice.WebServiceFactory;
import com.ralsabex.core.webservice.abstracts.Route;
import com.ralsabex.core.webservice.common.Routing;
import com.ralsabex.core.webservice.common.WebServiceResponse;
import com.ralsabex.interfaces.IFoldersControllerOut;
import com.ralsabex.interfaces.INotification;
import com.ralsabex.models.Agent;
import com.ralsabex.models.tree.common.Document;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

public class DocumentFactoryToSendCybble extends DocumentFactoryCybble {

    /**
     * Route of the most recent validate or invalidate request, compared by reference in the
     * WS_SUCCESS case. Only the latest request is remembered, so a success for an earlier request
     * that arrives after a newer one was sent does not match.
     */
    private Route validateInvalidateRoute;

	/** Constructor */
    public DocumentFactoryToSendCybble (Agent agent) {
        super(agent);
    }
 	
    /**
     * Handles Notification
     * 
     * @param note (Notification)
     */
    @Override
	public void handleNotification (INotification note) {
		// The base class handles its own notifications first; this switch only adds the validate,
		// invalidate and success cases.
		super.handleNotification(note);
		switch (note.getName()) {
	
			case DOCUMENT_SEND_VALIDATE :
                try {
                    // The body of these notifications must be a Document; its id is the only route
                    // parameter.
                    Document document = (Document)note.getBody();
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("id", document.getId());
                    // The field is replaced before sending so the matching WS_SUCCESS can be
                    // recognised. If getRoute throws, the assignment does not happen and the
                    // previous route stays stored.
                    this.validateInvalidateRoute = Routing.getRoute("DOCUMENT_SEND_VALIDATE", document.getAgent(), params);
                    WebServiceFactory
                            .getInstance()
                            .getWebService(this, this.validateInvalidateRoute)
                            .send("patch", "ASYNC");
                } catch (RoutingException e) {
                    // A route that cannot be built is logged and no request is sent.
                    AppLogger.getInstance().logException(this, e);
                }
                break;

            // Same steps as the validate case, with the invalidate route name.
            case DOCUMENT_SEND_INVALIDATE :
                try {
                    Document document = (Document)note.getBody();
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("id", document.getId());
                    this.validateInvalidateRoute = Routing.getRoute("DOCUMENT_SEND_INVALIDATE", document.getAgent(), params);
                    WebServiceFactory
                            .getInstance()
                            .getWebService(this, this.validateInvalidateRoute)
                            .send("patch", "ASYNC");
                } catch (RoutingException e) {
                    AppLogger.getInstance().logException(this, e);
                }
                break;

            case WS_SUCCESS:
                WebServiceResponse webServiceResponse = (WebServiceResponse)note.getBody();
                // Uses == rather than equals, so success notifications from any other web service,
                // including those of the base class, fall through without effect.
                if (webServiceResponse.getWebService().getRoute() == this.validateInvalidateRoute){
                    // The cache invalidation goes only to IFoldersControllerOut receivers, while
                    // the counters notification is sent without a target type.
                    Facade.getInstance().sendNotification(new Notification(Notify.FOLDER_INVALIDE_CACHE_AND_UPDATE), IFoldersControllerOut.class);
                    Facade.getInstance().sendNotification(new Notification(Notify.NODE_NOTIFICATION_SEND_FOR_COUNTERS));
                }
                break;
				
			default:

                break;
		}		
	}

    /**
     * Sets List of Notification Constants
     */
    @Override
   public void setListNotificationInterests()  {
        // Base interests are registered first; WS_SUCCESS must be listed here or the response
        // would never reach handleNotification.
        super.setBaseListNotificationInterests();
        super.getListNotificationInterests().addAll(new HashSet<Notify>(Arrays.asList(new Notify[]{
                Notify.DOCUMENT_SEND_VALIDATE,
                Notify.DOCUMENT_SEND_INVALIDATE,
                Notify.WS_SUCCESS
        })));
    }
}
