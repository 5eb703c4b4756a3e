/*
 * Shows a notification-history panel built from notificationHistory.fxml by the base class. On
 * initialize it finds the VBox with id notificationHistoryContainer and empties it. It subscribes
 * to three notifications on top of the base set, but every case in handleNotification only breaks,
 * so the visible handling is whatever the base class does.
 */
package com.ralsabex.controllers.fragments.cybble;

import com.ralsabex.controllers.fragments.abstracts.SharedControllerCybble;
import com.ralsabex.controllers.views.abstracts.ViewController;
import com.ralsabex.core.Notify;
import com.ralsabex.interfaces.INotification;
import com.ralsabex.models.Agent;

import java.util.Arrays;
import java.util.HashSet;

import javafx.scene.Parent;
import javafx.scene.layout.VBox;

public class NotificationHistoryControllerCybble extends SharedControllerCybble {
    
    private final Agent agent;
    private VBox notificationHistoryContainer;
    private int itemHistoryCount = 5;
    
    
    public NotificationHistoryControllerCybble(ViewController viewController, Parent container, Agent agent) {
        super(viewController, container, "notificationHistory.fxml");
        this.agent = agent;
    }

    @Override
    public void initialize() { 
        super.initialize();
        // This cast throws ClassCastException if the node found under this id is not a VBox.
        notificationHistoryContainer  = (VBox) getChild("notificationHistoryContainer"); 
        // Clearing here drops any children the FXML or an earlier initialize left, so the panel
        // starts empty.
        notificationHistoryContainer.getChildren().clear();       
    }

    @Override
    public void handleNotification(final INotification note) {
        super.handleNotification(note);
        // Every case breaks without doing any work, so the switch changes no behaviour.
        switch (note.getName()) {
            case WS_SUCCESS:
                break;
            case WS_FAIL:
                break;
            case AGENT_PROFILES_LIST_UPDATED:
                break;
            default:
                break;
        }
    }

    @Override
    public void setListNotificationInterests() {
        // The base list must be set before addAll, since the three names are added to that list.
        super.setBaseListNotificationInterests();
        super.getListNotificationInterests().addAll(new HashSet<>(Arrays.asList(
                Notify.WS_SUCCESS,
                Notify.WS_FAIL,
                Notify.AGENT_PROFILES_LIST_UPDATED
        )));
    }
    
}
