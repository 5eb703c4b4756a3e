/*
 * Shows the profile choice for the User or Agent passed in as bundle. Without a bundle, initialize
 * leaves at once, to AuthController for CYBBLE_APPLICATION or to the main view otherwise. With
 * one, it makes the view closable back to AuthController and sends CHANGE_FRAGMENT with a fragment
 * ProfileSelectionController that fills profileContainer.
 */
package com.ralsabex.controllers.views.common;

import com.ralsabex.controllers.views.abstracts.ViewController;
import com.ralsabex.core.ApplicationInstanceManager;
import com.ralsabex.core.Facade;
import com.ralsabex.core.I18n;
import com.ralsabex.core.Notification;
import com.ralsabex.core.Notify;
import com.ralsabex.models.Agent;
import com.ralsabex.models.User;

import javafx.scene.Parent;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;

public class ProfileSelectionController extends ViewController {
    private String title = I18n.getInstance()
                               .getString("Comptes");

    public ProfileSelectionController() {
        super("defaultLayout.fxml", "profileSelectionView.fxml");
    }

    public String getTitle() {
        return title;
    }

    /*
     * {@inheritdoc}
     */
    @SuppressWarnings("unchecked")
    @Override public void initialize(Parent container) {
        super.initialize(container);
        // setBundle must be called before the view is initialized, as AuthController does with the
        // User it built.
        if (null == getBundle()) {
            if(ApplicationInstanceManager.getApplicationType().equals(ApplicationInstanceManager.TYPE.CYBBLE_APPLICATION)) {
                Facade.getInstance()
                      .sendNotification(new Notification(Notify.CHANGE_VIEW, new AuthController()));
            } else {
                Facade.getInstance()
                      .sendNotification(new Notification(Notify.CHANGE_VIEW_GOTO_MAIN));
            }
            return;
        } else {
            // Closing returns to a new login view.
            setClosable(new Notification(Notify.CHANGE_VIEW, new AuthController()));
        }

        final Label titleProfileSelection = getChildByID("titleProfileSelection");
        titleProfileSelection.setText(I18n.getInstance()
                                          .getString("Comptes"));

        final VBox profileContainer = getChildByID("profileContainer");
        // The fragment gets this view, the container and the bundle cast to its type; a bundle of
        // any other type leaves the container empty.
        if (getBundle() instanceof User) {
            Facade.getInstance()
                  .sendNotification(new Notification(Notify.CHANGE_FRAGMENT, new com.ralsabex.controllers.fragments.common.ProfileSelectionController(this, profileContainer, (User) getBundle())));
        } else if (getBundle() instanceof Agent) {
            Facade.getInstance()
                  .sendNotification(new Notification(Notify.CHANGE_FRAGMENT, new com.ralsabex.controllers.fragments.common.ProfileSelectionController(this, profileContainer, (Agent) getBundle())));
        }
    }

    /*
      * {@inheritdoc}
      */
    @Override public void setListNotificationInterests() {
        // Only the base interests are registered, since this view handles no extra notifications.
        super.setBaseListNotificationInterests();
    }
}
