/*
 * A builder collects the title, text, icon, delay and style, and show passes it to the shared
 * NotificationPopupHandler. The handler builds one transparent, always-on-top Stage per
 * notification and stacks it above those already open, at the bottom right of the primary screen's
 * visual bounds. The stage fades in, waits hideAfter, fades out and closes. The list of open
 * stages is kept up to date by each stage's onHidden handler, so closing by click, by hide or at
 * the end of the animation all remove it.
 */
package com.ralsabex.core.uinotification;

import com.ralsabex.core.ui.IconFactory;

import java.util.ArrayList;
import java.util.List;

import javafx.animation.FadeTransition;
import javafx.animation.PauseTransition;
import javafx.animation.SequentialTransition;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.geometry.Rectangle2D;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.util.Duration;

import org.controlsfx.glyphfont.FontAwesome;

/**
 * Notification de bureau (petite fenêtre sans décoration en bas à droite de l'écran), construite à la manière des
 * Notifications de ControlsFX. A utiliser sur le thread FX.
 */
public class SystrayNotification {

    /**
     * Width in pixels, used as both the preferred and the maximum width of the popup content.
     */
    private static final double WIDTH = 340;
    private String title = "";
    private String text = "";
    private Node graphic;
    /**
     * Defaults are an empty title and text, no icon, a 5 s delay and the light style.
     */
    private Duration hideAfter = Duration.seconds(5);
    private boolean dark = false;

    private SystrayNotification() {
    }

    public static SystrayNotification create() {
        return new SystrayNotification();
    }

    /**
     * Each setter returns this so calls can be chained before show.
     */
    public SystrayNotification darkStyle() {
        dark = true;
        return this;
    }

    public SystrayNotification text(String text) {
        this.text = text;
        return this;
    }

    public SystrayNotification title(String title) {
        this.title = title;
        return this;
    }

    public SystrayNotification graphic(Node graphic) {
        this.graphic = graphic;
        return this;
    }

    public SystrayNotification hideAfter(Duration duration) {
        this.hideAfter = duration;
        return this;
    }

    public void show() {
        NotificationPopupHandler.getInstance().show(this);
    }

    public void showError() {
        // Each of these three methods replaces any earlier graphic with a 28 px icon in its own
        // colour, then shows the notification.
        graphic(IconFactory.geticon(FontAwesome.Glyph.EXCLAMATION_TRIANGLE, 28.0, "#FA8072")).show();
    }

    public void showInformation() {
        graphic(IconFactory.geticon(FontAwesome.Glyph.INFO_CIRCLE, 28.0, "#5DADE2")).show();
    }

    public void showWarning() {
        graphic(IconFactory.geticon(FontAwesome.Glyph.EXCLAMATION_CIRCLE, 28.0, "#FFA500")).show();
    }

    /**
     * Gère les fenêtres de notification ouvertes, empilées depuis le bas de l'écran
     */
    public static class NotificationPopupHandler {

        private static final NotificationPopupHandler INSTANCE = new NotificationPopupHandler();
        /**
         * Open stages in the order they were shown, so the last one is the newest.
         */
        private final List<Stage> popups = new ArrayList<>();

        public static NotificationPopupHandler getInstance() {
            return INSTANCE;
        }

        /**
         * Ferme la dernière notification affichée
         */
        public void hide() {
            // Closes only the newest stage. Its onHidden handler then removes it from the list.
            if (!popups.isEmpty()) {
                popups.get(popups.size() - 1).close();
            }
        }

        private void show(SystrayNotification notification) {
            Label title = new Label(notification.title);
            title.setStyle("-fx-font-weight:bold;-fx-font-size:13px;-fx-text-fill:" + (notification.dark ? "#FFFFFF" : "#222222") + ";");
            Label text = new Label(notification.text);
            text.setWrapText(true);
            text.setStyle("-fx-font-size:12px;-fx-text-fill:" + (notification.dark ? "#DDDDDD" : "#444444") + ";");
            VBox texts = new VBox(4, title, text);
            HBox root = new HBox(12, texts);
            if (notification.graphic != null) {
                // Inserted at index 0 so the icon sits to the left of the texts.
                root.getChildren().add(0, notification.graphic);
            }
            root.setAlignment(Pos.CENTER_LEFT);
            root.setPadding(new Insets(12, 14, 12, 14));
            root.setPrefWidth(WIDTH);
            root.setMaxWidth(WIDTH);
            root.setStyle(notification.dark
                    ? "-fx-background-color:rgba(40,40,40,0.94);-fx-background-radius:6;"
                    : "-fx-background-color:#FFFFFF;-fx-background-radius:6;-fx-border-color:#BBBBBB;-fx-border-radius:6;");

            Stage stage = new Stage(StageStyle.TRANSPARENT);
            Scene scene = new Scene(root);
            scene.setFill(Color.TRANSPARENT);
            stage.setScene(scene);
            stage.setAlwaysOnTop(true);
            // Removing the stage on hide keeps the stacking based only on popups that are still
            // open.
            stage.setOnHidden(event -> popups.remove(stage));
            root.setOnMouseClicked(event -> stage.close());

            Rectangle2D bounds = Screen.getPrimary().getVisualBounds();
            // Starts at the bottom of the visual bounds and moves up to the highest open popup's
            // top. With a bottom of 1040 and popups at 930 and 820, y becomes 820, so a 100 px
            // stage goes at 710.
            double y = bounds.getMaxY();
            for (Stage popup : popups) {
                y = Math.min(y, popup.getY());
            }
            // Kept transparent until the fade-in, so the popup does not flash at full opacity
            // before it is moved into place.
            root.setOpacity(0);
            // Shown before it is positioned, because the stage's width and height come from sizing
            // it to its scene on show.
            stage.show();
            // Keeps the right edge 10 px inside the screen. The Y line leaves the same 10 px gap
            // above the stack.
            stage.setX(bounds.getMaxX() - stage.getWidth() - 10);
            stage.setY(y - stage.getHeight() - 10);
            popups.add(stage);

            FadeTransition fadeIn = new FadeTransition(Duration.millis(300), root);
            fadeIn.setToValue(1);
            FadeTransition fadeOut = new FadeTransition(Duration.millis(400), root);
            fadeOut.setToValue(0);
            // The popup lives for 300 ms plus hideAfter plus 400 ms, then closes itself unless a
            // click has closed it first.
            SequentialTransition transition = new SequentialTransition(fadeIn, new PauseTransition(notification.hideAfter), fadeOut);
            transition.setOnFinished(event -> stage.close());
            transition.play();
        }
    }
}
