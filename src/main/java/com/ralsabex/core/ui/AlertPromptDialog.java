package com.ralsabex.core.ui;

import com.ralsabex.Main;
import com.ralsabex.core.ApplicationInstanceManager;
import com.ralsabex.core.Facade;
import com.ralsabex.core.I18n;
import com.ralsabex.core.ImageCache;
import com.ralsabex.core.Notification;
import com.ralsabex.core.Notify;
import com.ralsabex.core.Settings;

import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Text;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import org.controlsfx.glyphfont.FontAwesome;

/**
 * Modal alert / confirmation dialog
 */
public class AlertPromptDialog extends Stage
{
    public static final String TYPE_ALERT = "ALERT";
    public static final String TYPE_YES_NO = "YES_NO";
    // default width of the window
    private static final int WIDTH_DEFAULT = 390;
    private static final int NO = 0;
    private static final int YES = 1;
    private static Label label;
    /**
     * Static and shared by every dialog: show() sets it to NO before showAndWait and reads it
     * after, so closing by Escape or by the window's close box returns NO.
     */
    private static int result;
    private String msg;
    /**
     * Default constructor
     *
     * @param title Title of the stage dialog
     * @param msg Message of the alert
     * @param type Type of the alert
     */
    public AlertPromptDialog(String title, String msg, String type)
    {
        // Kept so show() can size the window from the message text.
        this.msg = msg;
        // init default behavior
        setResizable(false);
        // Blocks input to every other window of the application until this one closes; together
        // with showAndWait in show(), the caller waits for the answer.
        initModality(Modality.APPLICATION_MODAL);
        initStyle(StageStyle.DECORATED);
        setAlwaysOnTop(true);
        setTitle(title);

        // set icon
        if (ApplicationInstanceManager.getApplicationType().equals(ApplicationInstanceManager.TYPE.CYBBLE_APPLICATION)) {
            getIcons().setAll(new ImageCache(Main.getResource("graphics/cybble_setup256.png").toExternalForm()).getImage());
        } else {
            getIcons().setAll(new ImageCache(Main.getResource("graphics/icon.png").toExternalForm()).getImage());
        }

        // Escape closes without touching result, so show() returns NO.
        addEventHandler(KeyEvent.KEY_PRESSED, ke -> {
            if (ke.getCode().equals(KeyCode.ESCAPE)) {
                // Every close path sends the same FOREGROUND_APPLICATION notification before
                // close(): Escape, the close box and each button.
                Facade.getInstance().sendNotification(new Notification(Notify.FOREGROUND_APPLICATION));
                close();
            }
        });

        // Closing from the window decoration leaves result at NO.
        setOnCloseRequest(event -> {
            Facade.getInstance().sendNotification(new Notification(Notify.FOREGROUND_APPLICATION));
            close();
        });
        // graphic part
        HBox hbox = new HBox();
        hbox.setSpacing(25);
        hbox.setFillHeight(true);
        hbox.setAlignment(Pos.BOTTOM_CENTER);

        // A type other than TYPE_YES_NO or TYPE_ALERT adds no button, and a null type throws
        // NullPointerException here.
        if (type.equals(AlertPromptDialog.TYPE_YES_NO)) {
            label = new Label();
            label.setWrapText(true);
            label.setText(msg);
            label.setGraphic(IconFactory.geticon(FontAwesome.Glyph.EXCLAMATION_CIRCLE, 28d, Settings.getInstance().getString("PRIMARY_COLOR_PICTO", "#FFFFFF")));
            label.getStyleClass().addAll("itemTextSmallest", "textColor", "segoe");

            Button ybutton = new Button(I18n.getInstance().getString("Oui"));
            ybutton.getStyleClass().addAll("inputbutton", "buttonBackgroundColor", "buttonTextColor", "segoe");
            ybutton.setOnMouseClicked(event -> {
                Facade.getInstance().sendNotification(new Notification(Notify.FOREGROUND_APPLICATION));
                result = YES;
                close();
            });

            Button nbutton = new Button(I18n.getInstance().getString("Annuler"));
            nbutton.setOnMouseClicked(event -> {
                Facade.getInstance().sendNotification(new Notification(Notify.FOREGROUND_APPLICATION));
                result = NO;
                close();
            });
            nbutton.getStyleClass().addAll("inputbutton", "buttonBackgroundColor", "buttonTextColor", "segoe");

            hbox.getChildren().addAll(ybutton, nbutton);
        }

        if (type.equals(AlertPromptDialog.TYPE_ALERT)) {
            label = new Label();
            label.setWrapText(true);
            label.setText(msg);
            label.setGraphic(IconFactory.geticon(FontAwesome.Glyph.EXCLAMATION_TRIANGLE, 28d, Settings.getInstance().getString("PRIMARY_COLOR_PICTO", "#FFFFFF")));
            label.getStyleClass().addAll("itemTextSmallest", "textColor", "segoe");

            Button ybutton = new Button(I18n.getInstance().getString("Fermer"));
            ybutton.getStyleClass().addAll("inputbutton", "buttonBackgroundColor", "buttonTextColor", "segoe");
            ybutton.setOnMouseClicked(event -> {
                Facade.getInstance().sendNotification(new Notification(Notify.FOREGROUND_APPLICATION));
                // The single button of an alert also yields YES, so show() returns 1 for Ok.
                result = YES;
                close();
            });

            hbox.getChildren().addAll(ybutton);
        }


        BorderPane borderPane = new BorderPane();
        BorderPane dropShadowPane = new BorderPane();

        dropShadowPane.getStyleClass().addAll("alert", "backgroundColor");
        dropShadowPane.setTop(label);
        dropShadowPane.setBottom(hbox);
        borderPane.setCenter(dropShadowPane);
        Scene scene = new Scene(borderPane);
        Main.setCssForApplication(scene);
        // A transparent fill lets only the styled dropShadowPane paint, not a scene background
        // around it.
        scene.setFill(Color.TRANSPARENT);
        setScene(scene);
    }

    /**
     * Display a Yes/No prompt when invoked and returns the choice
     *
     * @param title Title of the alert prompt
     * @param msg Message of the alert prompt
     * @return 1 if Yes, 0 otherwise
     */
    public static int confirm(String title, String msg)
    {
        // Returns 1 for Oui, and 0 for Annuler, Escape or the close box.
        return AlertPromptDialog.show(title, msg, AlertPromptDialog.TYPE_YES_NO);
    }

    /**
     * Display a Ok prompt when invoked.
     *
     * @param title Title of the alert prompt
     * @param msg Message on the alert prompt
     */
    public static void alert(String title, String msg)
    {
        // The returned choice is ignored; an alert has only one answer.
        show(title, msg, AlertPromptDialog.TYPE_ALERT);
    }

    /**
     * Display an optionpane or an alert according to type. Returns an integer (YES = 1, no = 0, Ok = 1)
     *
     * @param title Title of the prompt
     * @param msg Message on the prompt
     * @param type Type of the prompt (YES_NO or ALERT)
     * @return return integer depending on alert type
     */
    public static int show(String title, String msg, String type)
    {
        return show(new AlertPromptDialog(title, msg, type));
    }

    /**
     * Show an Alert Optionpane with preset dimension from txt lenght
     *
     * @param popup Object to show on screen
     * @return int value of choice
     */
    public static int show(AlertPromptDialog popup)
    {
        // Measured on a standalone Text with the default font, not the label's CSS font, and
        // without wrapping.
        Text text = new Text(popup.getMsg());
        // Snapshotting the off-scene node applies CSS and layout, so the layout bounds below hold
        // a real size.
        text.snapshot(null, null);
        // The width is the text width plus 60, at least WIDTH_DEFAULT: 500 px of text gives 560,
        // and 200 px gives 260, which is raised to 390.
        int width = (int) text.getLayoutBounds().getWidth() + 60;
        if (width < WIDTH_DEFAULT)
            width = WIDTH_DEFAULT;
        // The height is the text height plus 120, at least 160: a 16 px line gives 136, which is
        // raised to 160.
        int height = Math.max((int) text.getLayoutBounds().getHeight() + 120, 160);
        popup.setWidth(width);
        popup.setHeight(height);
        result = NO;
        // Blocks until the dialog closes. JavaFX requires this call on the FX application thread.
        popup.showAndWait();
        return result;
    }

    public String getMsg()
    {
        return msg;
    }
}
