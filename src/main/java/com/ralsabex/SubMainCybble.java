/*
 * Routes Cybble notifications to view changes or to opening the postal page in a browser.
 * Returning to or starting the Cybble application, and INVALIDE_AGENTS, each send CHANGE_VIEW with
 * a new MainController. A successful upload whose JSON body carries data.id registers the active
 * agent and opens a URL built from the CYBBLE_AUTH_APPLICATION_HOST setting, the agent token and
 * that id. If that fails, the error is logged and the main view is shown instead.
 */
package com.ralsabex;

import com.ralsabex.controllers.views.cybble.MainController;
import com.ralsabex.core.AppLogger;
import com.ralsabex.core.Facade;
import com.ralsabex.core.Notification;
import com.ralsabex.core.Notify;
import com.ralsabex.core.Settings;
import com.ralsabex.core.Util;
import com.ralsabex.core.exception.NullAgentPointerException;
import com.ralsabex.core.webservice.common.JsonParser;
import com.ralsabex.interfaces.INotification;
import com.ralsabex.interfaces.ISubController;
import com.ralsabex.models.Agent;
import com.ralsabex.peer.AgentPeer;

import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.HashSet;

class SubMainCybble implements ISubController {

  private final HashSet<Notify> listNotification = new HashSet<>();

  public SubMainCybble() {
    register();
  }

  @Override
  public HashSet<Notify> getListNotificationInterests() {
    return this.listNotification;
  }

  @Override
  public void handleNotification(final INotification note) {

    switch (note.getName()) {
      case CHANGE_VIEW_GOTO_MAIN:
      case START_CYBBLE_APPLICATION:
        Facade.getInstance().sendNotification(new Notification(Notify.CHANGE_VIEW, new MainController()));
        break;
      case INVALIDE_AGENTS:
        Facade.getInstance().sendNotification(new Notification(Notify.CHANGE_VIEW, new MainController()));
        break;
      case UPLOAD_FILES_MAILEVA_SUCCESS:
        // open browser for postal
        if ((((JsonParser) note.getBody()).getInt("data", "id") != null)) {
          try {
            final Agent agent = AgentPeer.getInstance().getCybbleAgentActive();
            agent.registerCybbleAgent();

            // Every "auth" in the setting becomes "frontend". For example, "host/auth/" becomes
            // "host/frontend/" and then "host/frontend/postal?token=<token>&id=42" for id 42.
            String url = Settings.getInstance().getString("CYBBLE_AUTH_APPLICATION_HOST", "").replace("auth",
                "frontend");
            url = url.concat("postal");
            Util.getInstance().openUrl(url.concat("?token=").concat(agent.getToken()).concat("&id=")
                .concat(String.valueOf(((JsonParser) note.getBody()).getInt("data", "id"))));
          } catch (final URISyntaxException | NullAgentPointerException e) {
            AppLogger.getInstance().logException(this, e);
            // redirect to main view
            Facade.getInstance().sendNotification(new Notification(Notify.CHANGE_VIEW, new MainController()));
          }
        }
        break;
      default:
        // Do nothing
        break;
    }
  }

  @Override
  public void setListNotificationInterests() {
    // Adds to the same set that getListNotificationInterests returns; repeated calls add no
    // duplicates.
    this.listNotification
        .addAll(new HashSet<>(Arrays.asList(Notify.CHANGE_VIEW_GOTO_MAIN, Notify.START_CYBBLE_APPLICATION,
            Notify.INVALIDE_AGENTS, Notify.UPLOAD_FILES_MAILEVA_SUCCESS)));
  }
}
