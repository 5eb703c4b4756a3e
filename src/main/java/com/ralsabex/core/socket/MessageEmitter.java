/*
 * Sends one-shot typed messages to another application instance on the same machine over a
 * loopback TCP connection. Each emit opens a new socket to the configured port, writes a
 * SocketMessage with or without a body, and then closes the stream and the socket. Any I/O
 * failure, including a refused connection when nothing is listening, is logged and turned into an
 * error notification instead of being thrown to the caller.
 */
package com.ralsabex.core.socket;

import com.ralsabex.core.AppLogger;
import com.ralsabex.core.ApplicationInstanceManager;
import com.ralsabex.core.Facade;
import com.ralsabex.core.I18n;
import com.ralsabex.core.Notification;
import com.ralsabex.core.Notify;
import com.ralsabex.core.SocketMessage;
import com.ralsabex.core.uinotification.UINotification;
import com.ralsabex.core.uinotification.UINotificationLevel;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

public class MessageEmitter {
  private int socketPort;

  public MessageEmitter(int socketPort) {
    this.socketPort = socketPort;
  }

  /**
   * Only CYBBLE_APPLICATION selects the first static port; every other type falls back to the
   * second one.
   */
  public MessageEmitter(ApplicationInstanceManager.TYPE applicationType) {
    switch (applicationType) {
      case CYBBLE_APPLICATION:
        this.socketPort = ApplicationInstanceManager.RESOPOST_STATIC_SOCKET_PORT;
        break;
      default:
        this.socketPort = ApplicationInstanceManager.GED_STATIC_SOCKET_PORT;
        break;
    }
  }


  /**
   * Emettre un message simple.
   *
   * @param socketMessageType Entete.
   * @param message           Body
   */
  public void emit(SocketMessage.TYPE socketMessageType, String message) {
    Socket clientSocketOutput = null;
    OutputStream out = null;

    try {
      // A fresh connection is opened for every call, so sending two messages means two separate
      // connects.
      clientSocketOutput = new Socket(InetAddress.getLoopbackAddress(), socketPort);
      out = clientSocketOutput.getOutputStream();

      SocketMessage socketMessage = new SocketMessage(socketMessageType);
      socketMessage.write(out, message);
    }
    catch (IOException e) {
      AppLogger.getInstance().logThrowable(this, e);
      onError();
    } finally {
      // The stream is closed before the socket, and each close has its own try so that a failure
      // on the first still attempts the second. One emit can therefore show more than one error
      // notification.
      try {
        if (out != null) out.close();
      } catch (IOException e) {
        AppLogger.getInstance().logThrowable(this, e);
        onError();
      } try {
        if (clientSocketOutput != null) clientSocketOutput.close();
      } catch (IOException e) {
        AppLogger.getInstance().logThrowable(this, e);
        onError();
      }
    }
  }


  /**
   * Emettre un message sans contenu.
   *
   * @param socketMessageType Entete.
   */
  public void emit(SocketMessage.TYPE socketMessageType) {
    Socket clientSocketOutput = null;
    OutputStream out = null;

    try {
      clientSocketOutput = new Socket(InetAddress.getLoopbackAddress(), socketPort);
      out = clientSocketOutput.getOutputStream();

      SocketMessage socketMessage = new SocketMessage(socketMessageType);
      socketMessage.write(out);
    }
    catch (IOException e) {
      AppLogger.getInstance().logThrowable(this, e);
      onError();
    } finally {
      try {
        if (out != null) out.close();
      } catch (IOException e) {
        AppLogger.getInstance().logThrowable(this, e);
        onError();
      } try {
        if (clientSocketOutput != null) clientSocketOutput.close();
      } catch (IOException e) {
        AppLogger.getInstance().logThrowable(this, e);
        onError();
      }
    }
  }

  /**
   * This neither retries nor rethrows, so emit returns normally whether or not the message was
   * delivered.
   */
  private void onError() {
    Facade.getInstance().sendNotification(new Notification(
        Notify.SYSTRAY_NOTIFICATION,
        new UINotification(UINotificationLevel.ERROR, I18n.getInstance().getString("Impossible de communiquer avec l'application sélectionnée"), I18n.getInstance().getString("Merci de vérifier son fonctionnement"))
      )
    );
  }
}
