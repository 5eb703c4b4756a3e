/*
 * Handles one incoming command for each listen call: it accepts a connection, reads a single line,
 * decodes it into a SocketMessage and acts on its type. Most types become Facade notifications or
 * SocketMessage actions. KILL instead closes the server socket itself, so a later listen fails in
 * accept with an IOException. CHANGE_VIEW work is handed to the FX application thread, while the
 * send-file types run on the thread that called listen.
 */
package com.ralsabex.core.socket;

import com.ralsabex.controllers.views.cybble.LoaderController;
import com.ralsabex.controllers.views.cybble.PanelsController;
import com.ralsabex.core.AppLogger;
import com.ralsabex.core.Facade;
import com.ralsabex.core.I18n;
import com.ralsabex.core.Notification;
import com.ralsabex.core.Notify;
import com.ralsabex.core.Observable;
import com.ralsabex.core.SocketMessage;
import com.ralsabex.core.exception.NullAgentPointerException;
import com.ralsabex.core.uinotification.UINotification;
import com.ralsabex.core.uinotification.UINotificationLevel;
import com.ralsabex.models.Agent;
import com.ralsabex.peer.AgentPeer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;
import java.util.HashSet;

import org.json.JSONException;

public class MessageReceiver {

  private ServerSocket serverSocket;

  public MessageReceiver(ServerSocket serverSocket) {
    this.serverSocket = serverSocket;
  }

  public void listen() throws IOException, NoClassDefFoundError {

    // Blocks until a client connects.
    Socket clientSocketInput = serverSocket.accept();

    BufferedReader in = new BufferedReader(
        new InputStreamReader(clientSocketInput.getInputStream()));       // entrée des commandes

    // Only the first line is read. At end of stream readLine returns null, and String.valueOf
    // turns that into the text "null" rather than passing a null reference.
    String inputLine = in.readLine();
    SocketMessage socketMessage = new SocketMessage(String.valueOf(inputLine));

    PrintWriter out = new PrintWriter(clientSocketInput.getOutputStream());     // sortie pour retour de fonction

    // A message whose type could not be decoded skips the switch and only reaches the close below.
    if (socketMessage.getType() != null) switch (socketMessage.getType()) {
      case KILL:
        // Only the listening socket is closed here; the client connection is still released by the
        // close at the end.
        if (!serverSocket.isClosed()) serverSocket.close();
        break;
      case LAUNCH_CYBBLE_APPLICATION:
        Facade.getInstance().sendNotification(new Notification(Notify.START_CYBBLE_APPLICATION_REQUEST));
        break;
      case LAUNCH_GED_APPLICATION:
        Facade.getInstance().sendNotification(new Notification(Notify.START_GED_APPLICATION_REQUEST));
        break;
      case LAUNCH_OUTLOOK_APPLICATION:
        Facade.getInstance().sendNotification(new Notification(Notify.START_OUTLOOK_APPLICATION_REQUEST));
        break;

      case CHANGE_VIEW:
        Facade.getInstance().execute(() -> {
            // Only a body that names the panels controller class does anything; any other body is
            // ignored without an error.
            HashSet<String> allowedController = new HashSet<>(Collections.singletonList("com.ralsabex.controllers.views.cybble.PanelsController"));
            String controller = socketMessage.getBody();

            if (allowedController.contains(controller) && controller.equals("com.ralsabex.controllers.views.cybble.PanelsController")) {
              try {
                // This throws NullAgentPointerException when no agent is active, and the catch
                // then sends the user to the main view.
                final Agent agent = AgentPeer.getInstance().getCybbleAgentActive();
                agent.registerCybbleAgent();

                // The loader view is shown first, and then the panels view is scheduled with a
                // delay of 1L. hashCode() here is the receiver's own, because a lambda has no this
                // of its own.
                Facade.getInstance().sendNotification(new Notification(Notify.CHANGE_VIEW, new LoaderController()));
                Facade.getInstance().scheduleDelayableOnFXThread(hashCode(), "CHANGE_PANEL", () -> {
                    PanelsController panelsController = new PanelsController(agent);
                    panelsController.setBundle("PANEL_INBOX_NOTREAD");
                    Facade.getInstance().sendNotification(new Notification(Notify.CHANGE_VIEW, panelsController));
                }, 1L);
              }
              catch (
                NullAgentPointerException e
              ) {
                Facade.getInstance().sendNotification(new Notification(Notify.CHANGE_VIEW_GOTO_MAIN));
              }
            }
        }, Observable.THREAD_TYPE.FX_APPLICATION_THREAD);

        break;
      case SEND_FILE:
        try {
          // JSON or missing-agent errors are shown to the user with the exception's message and
          // logged. Other exceptions pass out of listen.
          socketMessage.sendFile();
        } catch (JSONException | NullAgentPointerException e) {
          Facade.getInstance().sendNotification(new Notification(
              Notify.SYSTRAY_NOTIFICATION,
              new UINotification(UINotificationLevel.ERROR, I18n.getInstance().getString("Erreur"), e.getMessage())
            )
          );
          AppLogger.getInstance().logThrowable(this, e);
        }
        break;
      case SEND_FILE_TO_MAILEVA:
        try {
          socketMessage.sendFileToMaileva();
        } catch (JSONException | NullAgentPointerException e) {
          Facade.getInstance().sendNotification(new Notification(
              Notify.SYSTRAY_NOTIFICATION,
              new UINotification(UINotificationLevel.ERROR, I18n.getInstance().getString("Erreur"), e.getMessage())
            )
          );
          AppLogger.getInstance().logThrowable(this, e);
        }
        break;
      default:
        break;
    }
    // Closing the writer closes the socket's output stream, which also closes the client socket.
    out.close();
  }

}
