/*
 * Handles GED start-up and navigation notifications. START_APPLICATION registers the
 * document-association, appointment and workflow singletons without changing the view.
 * START_GED_APPLICATION first sends REGISTER_ADDIN_OUTLOOK for each Outlook agent and then, like
 * INVALIDE_AGENTS and CHANGE_VIEW_GOTO_MAIN, sends CHANGE_VIEW with a new GED MainController.
 */
package com.ralsabex;

import com.ralsabex.controllers.views.ged.MainController;
import com.ralsabex.core.AppointementManager;
import com.ralsabex.core.Facade;
import com.ralsabex.core.Notification;
import com.ralsabex.core.Notify;
import com.ralsabex.core.WorkflowManager;
import com.ralsabex.interfaces.INotification;
import com.ralsabex.interfaces.ISubControllerGed;
import com.ralsabex.models.Agent;
import com.ralsabex.models.DocumentAssociation;
import com.ralsabex.peer.AgentPeer;

import java.util.Arrays;
import java.util.HashSet;

public class SubMainGed implements ISubControllerGed {

  private final HashSet<Notify> listNotification = new HashSet<>();

  public SubMainGed() {
    register();
  }

  @Override
  public HashSet<Notify> getListNotificationInterests() {
    return this.listNotification;
  }

  @Override
  public void handleNotification(final INotification note) {

    switch (note.getName()) {
      case START_APPLICATION:
        DocumentAssociation.getInstance().register();
        AppointementManager.getInstance().register();
        WorkflowManager.getInstance().register();
        break;
      case START_GED_APPLICATION:
        // Walks every known agent. The add-in notifications are sent before the view change below,
        // so they are all dispatched first.
        for (final Agent agent : AgentPeer.getInstance().getList()) {
          if (agent.isOutlookAgent()) {
            Facade.getInstance().sendNotification(new Notification(Notify.REGISTER_ADDIN_OUTLOOK, agent));
          }
        }
        // falls through to show the main view
      case INVALIDE_AGENTS:
      case CHANGE_VIEW_GOTO_MAIN:
        Facade.getInstance().sendNotification(new Notification(Notify.CHANGE_VIEW, new MainController()));
        break;
      default:
        // Do nothing
        break;
    }
  }

  @Override
  public void setListNotificationInterests() {
    // Fills the set returned by getListNotificationInterests; handleNotification ignores any other
    // name.
    this.listNotification
        .addAll(new HashSet<>(Arrays.asList(Notify.START_APPLICATION, Notify.START_GED_APPLICATION,
            Notify.CHANGE_VIEW_GOTO_MAIN, Notify.INVALIDE_AGENTS)));
  }
}
