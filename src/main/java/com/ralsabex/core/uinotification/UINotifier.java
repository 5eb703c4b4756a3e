/*
 * Singleton observer that routes notifications to one of three outputs: an in-app NotificationPane
 * inside the notification's container, a modal alert, or a systray popup. A UI_NOTIFICATION goes
 * in-app when the app is visible and a container is set, to a dialog when visible without a
 * container, and is re-sent as SYSTRAY_NOTIFICATION when the app is hidden. A static flag tracks
 * visibility from start and visibility-changed notifications. When an in-app pane hides, it sends
 * UI_DIALOG_NOTIFICATION_CLOSE, which collapses its container again.
 */
package com.ralsabex.core.uinotification;

import com.ralsabex.Main;
import com.ralsabex.core.AppLogger;
import com.ralsabex.core.Facade;
import com.ralsabex.core.I18n;
import com.ralsabex.core.Notification;
import com.ralsabex.core.Notify;
import com.ralsabex.core.Observable;
import com.ralsabex.core.ui.AlertPromptDialog;
import com.ralsabex.core.ui.IconFactory;
import com.ralsabex.interfaces.INotification;
import com.ralsabex.interfaces.IObserver;

import java.util.Arrays;
import java.util.HashSet;

import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.event.ActionEvent;
import javafx.geometry.Insets;
import javafx.scene.layout.VBox;
import javafx.util.Duration;

import org.controlsfx.control.NotificationPane;

public class UINotifier implements IObserver {

  /**
   * True while notifyDialog has an alert open; static, like appVisible.
   */
  private static boolean modalActive = false;
  /**
   * Starts true; while it is false, UI_NOTIFICATION goes to the systray instead of the window.
   */
  private static boolean appVisible = true;
  private static UINotifier INSTANCE;
  private final HashSet<Notify> listNotification = new HashSet<>();
  /**
   * Last notification shown in the systray, used to spot repeats; null until the first popup is
   * shown.
   */
  private UINotification previousUiNotification;

  private UINotifier() {

    AppLogger.getInstance().log(this, "construct");
  }

  public static UINotifier getInstance() {

    if (INSTANCE == null) { INSTANCE = new UINotifier(); }
    return INSTANCE;
  }

  @Override
  public HashSet<Notify> getListNotificationInterests() {

    return listNotification;
  }

  @Override
  public void handleNotification(INotification note) {

    switch (note.getName()) {
      case START_GED_APPLICATION:
      case START_OUTLOOK_APPLICATION:
        appVisible = true;
        break;
      case VISIBILITY_APPLICATION_CHANGED:
        // The body must be a Boolean; a null body throws on unboxing.
        appVisible = (Boolean) note.getBody();
        break;
      case SYSTRAY_NOTIFICATION:
        final UINotification uiNotification = (UINotification) note.getBody();
        // A null previous notification never matches. A repeat hides the handler's current popup
        // before the new one is built.
        if (uiNotification.equals(previousUiNotification)) {
          SystrayNotification.NotificationPopupHandler
              .getInstance()
              .hide();
        }
        // Building and showing the popup is handed to the FX application thread, and
        // previousUiNotification is updated only there, after the show.
        Facade.getInstance().execute(() -> {
          final SystrayNotification systrayNotification =
              SystrayNotification.create()
                  .darkStyle()
                  .text(uiNotification.getMessage())
                  .title(uiNotification.getTitle());
          switch (uiNotification.getUiNotificationLevel()) {
            case ERROR:
              systrayNotification
                  .showError();
              break;
            case INFO:
              systrayNotification
                  .showInformation();
              break;
            case WARNING:
              systrayNotification
                  .showWarning();
              break;
            // HISTORY popups carry the notification's graphic and stay 25 seconds; NONE shows with
            // no level-specific style.
            case HISTORY:
              systrayNotification.graphic(uiNotification.getGraphic());
              systrayNotification
                  .hideAfter(Duration.seconds(25));
              systrayNotification.show();
              break;
            case NONE:
              systrayNotification.show();
              break;
            default:
              systrayNotification.showInformation();
              break;
          }
          previousUiNotification = uiNotification;
        }, Observable.THREAD_TYPE.FX_APPLICATION_THREAD);
        break;

      case UI_NOTIFICATION:
        final UINotification uiNotification1 = (UINotification) note.getBody();
        final Notify.TYPE type = note.getType();
        // When the app is hidden, the original notification type is kept on the systray re-send.
        if (appVisible) {
          if (uiNotification1.getContainer() != null) {
            notifyInApp(uiNotification1);
          } else {
            notifyDialog(uiNotification1);
          }
        } else {
          Facade.getInstance().sendNotification(new Notification(
              Notify.SYSTRAY_NOTIFICATION,
              uiNotification1,
              type
          ));

        }
        break;
      case UI_DIALOG_NOTIFICATION:
        notifyDialog((UINotification) note.getBody());
        break;
      case UI_DIALOG_NOTIFICATION_CLOSE:
        final UINotification uiNotification2 = (UINotification) note.getBody();
        // Zero height and unmanaged undo what notifyInApp set; the notification must carry a
        // non-null container here.
        uiNotification2.getContainer().setMaxHeight(0);
        uiNotification2.getContainer().setMinHeight(0);
        uiNotification2.getContainer().setManaged(false);
        break;
      default:
        break;
    }
  }

  @Override
  public void setListNotificationInterests() {

    listNotification.addAll(new HashSet<>(Arrays.asList(
        Notify.START_OUTLOOK_APPLICATION,
        Notify.VISIBILITY_APPLICATION_CHANGED,
        Notify.SYSTRAY_NOTIFICATION,
        Notify.UI_NOTIFICATION,
        Notify.UI_DIALOG_NOTIFICATION,
        Notify.UI_DIALOG_NOTIFICATION_CLOSE)
    ));
  }

  private void notifyDialog(UINotification uiNotification) {

    // While an alert is open, further dialog requests are dropped rather than queued. Once it
    // returns, the app is asked to come to the foreground.
    if (!modalActive) {
      modalActive = true;
      AlertPromptDialog.alert(
          I18n.getInstance().getString(uiNotification.getTitle()),
          I18n.getInstance().getString(uiNotification.getMessage())
      );
      modalActive = false;
      Facade.getInstance().sendNotification(new Notification(Notify.FOREGROUND_APPLICATION));
    }
  }

  private void notifyInApp(UINotification uiNotification) {

    if (uiNotification.getContainer() != null) {
      // A fresh pane replaces the container's children each time, so a container shows only its
      // latest in-app notification.
      final NotificationPane notificationPane = new NotificationPane();
      final VBox root = new VBox(10);
      root.setPadding(new Insets(50, 0, 0, 10));
      notificationPane.setContent(root);

      // Fixes the container at 40 pixels and puts it back into layout;
      // UI_DIALOG_NOTIFICATION_CLOSE reverses both.
      uiNotification.getContainer().setMaxHeight(40);
      uiNotification.getContainer().setMinHeight(40);
      uiNotification.getContainer().setManaged(true);
      uiNotification.getContainer().getChildren().clear();
      uiNotification.getContainer().getChildren().add(notificationPane);

      notificationPane.setGraphic(
          IconFactory.geticon(uiNotification.getIcon(), 18.0, uiNotification.getColor())
      );

      notificationPane.getStyleClass().addAll("dark", "segoe");
      notificationPane.setShowFromTop(true);

      // When there are actions, they replace the pane's own actions and its close button is
      // hidden.
      if (uiNotification.getActions().size() > 0) {
        notificationPane.getActions().setAll(uiNotification.getActions());
        notificationPane.setCloseButtonVisible(false);
      }

      notificationPane.setText(uiNotification.getMessage());
      // Hiding the pane routes back through handleNotification to collapse the container.
      notificationPane.setOnHidden(event -> Facade.getInstance().sendNotification(new Notification(
          Notify.UI_DIALOG_NOTIFICATION_CLOSE,
          uiNotification
      )));

      // shows the pane after a short delay and styles its action buttons
      final Timeline fiveSecondsWonder = new Timeline(
          new KeyFrame(
              Duration.millis(400),
              (ActionEvent event) -> {
                notificationPane.show();
                if (uiNotification.getActions().size() > 0) {
                  notificationPane.lookupAll(".button").forEach(
                      node -> node.getStyleClass().addAll(
                          "inputbutton",
                          "buttonTextColor",
                          "segoe",
                          "buttonBackgroundColor",
                          "hover"
                      )
                  );
                }
              }
          )
      );
      // The timeline has one key frame, so the pane is shown once, 400 ms after this call.
      fiveSecondsWonder.play();
      // Width fitting happens right away, before the delayed show, through the current view
      // controller.
      Main.getCurrentViewController()
          .fillNodeWidth(uiNotification.getContainer(), notificationPane);
    }
  }

}
