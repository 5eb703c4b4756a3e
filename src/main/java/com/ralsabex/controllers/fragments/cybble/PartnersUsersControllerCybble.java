/*
 * Lists the users of one partner's company as a single-choice set of radio buttons. On initialize
 * it clears earlier users and buttons, then sends an async "get" on route
 * PARTNER_USERS_DIRECT_RECEIVED with the partner's companyId. The WS_SUCCESS notification moves
 * the response to the FX application thread. There each "data" entry becomes a UserCybble, and
 * duplicates are dropped. Selecting a button broadcasts USER_CYBBLE_SELECTED, and clearContent
 * broadcasts USER_CYBBLE_UNSELECTED.
 */
package com.ralsabex.controllers.fragments.cybble;

import com.ralsabex.controllers.fragments.abstracts.FragmentController;
import com.ralsabex.core.AppLogger;
import com.ralsabex.core.Facade;
import com.ralsabex.core.Notification;
import com.ralsabex.core.Notify;
import com.ralsabex.core.Observable;
import com.ralsabex.core.exception.RoutingException;
import com.ralsabex.core.webservice.WebServiceFactory;
import com.ralsabex.core.webservice.abstracts.Route;
import com.ralsabex.core.webservice.common.Routing;
import com.ralsabex.core.webservice.common.WebServiceResponse;
import com.ralsabex.interfaces.INotification;
import com.ralsabex.models.Agent;
import com.ralsabex.models.Pt;
import com.ralsabex.models.UserCybble;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.TreeSet;

import javafx.scene.Parent;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.VBox;

import org.json.JSONArray;
import org.json.JSONException;

public class PartnersUsersControllerCybble extends FragmentController {
    private final Agent agent;
    /**
     * This set holds the users already shown, so repeated entries get no second button. initialize
     * empties it before each request.
     */
    private TreeSet<UserCybble> usersCybble = new TreeSet<>();
    private Pt pt;

    
    public PartnersUsersControllerCybble(Parent container, Pt pt) {
        // The second base argument is passed as null. The partner supplies both the agent and the
        // companyId for the request.
        super(container, null);
        this.pt = pt;
        this.agent = pt.getAgent() ;
    }

    
    @Override
    public void initialize() {
        super.initialize();
        HashMap<String, Object> params = new HashMap<>();
        params.put("companyId", pt.getCompanyId());
        try {
            usersCybble.clear();
            // The set and the container are cleared before the request, so running initialize
            // again does not stack old buttons under the new ones.
            if(getContainer()!=null && getContainer() instanceof VBox) ((VBox) getContainer()).getChildren().clear();
            Route route = Routing.getRoute("PARTNER_USERS_DIRECT_RECEIVED", agent, params);
            // The call is asynchronous. The result arrives later as a WS_SUCCESS or WS_FAIL
            // notification to this controller.
            WebServiceFactory.getInstance().getWebService(this, route).send("get", "ASYNC");
        } catch (RoutingException e) {
            // If routing fails, the error is only logged and no request is sent, so the list stays
            // empty.
            AppLogger.getInstance().logException(this, e);
        }
    }

    private void onWsSuccess(WebServiceResponse webServiceResponse) {
        try {
            JSONArray data = webServiceResponse.getJSONObject().getJSONArray("data") ; 
            // A new ToggleGroup is created per response. Buttons from one response exclude each
            // other, but they are not grouped with buttons from another response.
            ToggleGroup toggleGroup = new ToggleGroup();
            for (int i = 0; i < data.length(); i++) {
                UserCybble userCybble = new UserCybble(this.pt);
                userCybble.update(data.getJSONObject(i));
                boolean addingUser = true ;
                // Duplicates are found with equals by a linear scan, and the match decides the
                // skip before TreeSet.add is reached. For example, data [A, B, A] gives two
                // buttons.
                for (UserCybble _userCybble : usersCybble){
                    if(_userCybble.equals(userCybble)){
                        addingUser = false;
                        break;
                    }
                }
                
                if(addingUser){
                    // The user is recorded even when the container is not a VBox, so the set can
                    // hold users that have no button.
                    usersCybble.add(userCybble);
                    final RadioButton radioButton = new RadioButton(userCybble.toString()+" "+userCybble.getLabel());
                    radioButton.getStyleClass().add("segoe");
                    radioButton.setToggleGroup(toggleGroup);
                    
                    // The listener fires on both select and deselect and copies the state into the
                    // user each time. Only a selection broadcasts a notification.
                    addPropertyEventListener(radioButton.selectedProperty(), change -> {
                        userCybble.setSelected(radioButton.isSelected());
                        if(userCybble.isSelected())
                        Facade.getInstance().sendNotification(new Notification(Notify.USER_CYBBLE_SELECTED, userCybble));
                    });
                    
                    
                    if(getContainer()!=null && getContainer() instanceof VBox) ((VBox) getContainer()).getChildren().add(radioButton);
                }
            }
            
        } catch (JSONException e) {
            // A bad entry stops the loop, but buttons already added for earlier entries stay in
            // place.
            AppLogger.getInstance().logException(this, e);
        }
    }
    
  
    
    @Override
    public void clearContent() {
        super.clearContent();
        // This broadcasts after the base clear, so listeners learn that no user is selected any
        // more.
        Facade.getInstance().sendNotification(new Notification(Notify.USER_CYBBLE_UNSELECTED));
    }

    @Override
    public void handleNotification(final INotification note) {
        super.handleNotification(note);
        switch (note.getName()) {
            case WS_SUCCESS:
                final WebServiceResponse webServiceResponse = (WebServiceResponse) note.getBody();
                // The response is handled on the FX application thread, because onWsSuccess
                // creates and adds JavaFX nodes.
                Facade.getInstance().execute(() -> this.onWsSuccess(webServiceResponse), Observable.THREAD_TYPE.FX_APPLICATION_THREAD);
                break;
            case WS_FAIL:
                // Failures are ignored here, so the list simply stays empty.
                break;
            default:
                break;
        }
    }

    @Override
    public void setListNotificationInterests() {
        super.setBaseListNotificationInterests();
        super.getListNotificationInterests().addAll(new HashSet<>(Arrays.asList(
                Notify.WS_SUCCESS,
                Notify.WS_FAIL
        )));
    }
}
