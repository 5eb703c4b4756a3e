/*
 * Shows how a Pt will be sent. A registered Pt gets a single info row; any other Pt gets three
 * option rows (print, email, postal), each with a radio button bound both ways to the matching
 * flag on the Pt. update stores the Pt and controller first because the lazy row builders read
 * those fields, and each row is built once and then reused. Toggling a button writes the flag and
 * saves the Pt; a change on the Pt's changed property pushes the flag back to the button.
 */
package com.ralsabex.controllers.components.tableView.cellComponents;

import com.ralsabex.controllers.abstracts.BaseController;
import com.ralsabex.core.I18n;
import com.ralsabex.core.ImageViewCached;
import com.ralsabex.core.Util;
import com.ralsabex.core.ui.IconFactory;
import com.ralsabex.interfaces.ITableViewComponentSingle;
import com.ralsabex.models.Pt;

import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TableView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

import org.controlsfx.glyphfont.FontAwesome;
import org.controlsfx.glyphfont.Glyph;

@SuppressWarnings("unchecked")
public class CellPtDiffusion extends VBox implements ITableViewComponentSingle {

    private boolean isGarbaged = false;
    private HBox hBoxresopost;
    private HBox hBoxprint;
    private HBox hBoxemail;
    private HBox hBoxmaileva;
    /**
     * Read by the row builders and by the listener lambdas at event time, so the lambdas act on
     * whichever Pt update stored last.
     */
    private Pt pt;
    private BaseController controller;

    /**
     * Instance only by getInstance() method
     */
    CellPtDiffusion() {
        // Spacing comes from setSpacing alone: 4 px between rows.
        setSpacing(4);
        setAlignment(Pos.CENTER_LEFT);
    }

    /**
     * Get Instance by nodeId and create if not exists
     */
    public static CellPtDiffusion getInstance(TableView tableView, Integer id) {
        return (CellPtDiffusion) TableViewComponentsManager.getInstance(tableView).getTableViewComponent(CellPtDiffusion.class, id);
    }

    @Override
    public void setGarbaged() {
        this.isGarbaged = true;
    }

    @Override
    public boolean isGarbaged() {
        return this.isGarbaged;
    }

    public void update(BaseController controller, Pt pt) {
        this.pt = pt;
        this.controller = controller;

        if (pt.isRegistered()) {
            getChildren().setAll(this.getRegisteredGlyph());
        } else {
            // The rows appear in the order print, email, postal, whatever order the builders are
            // declared in.
            getChildren().setAll(this.gethBoxprint(), this.gethBoxemail(), this.gethBoxMaileva());
        }
    }

    private HBox gethBoxprint() {
        if (hBoxprint == null) {
            hBoxprint = new HBox(4);

            // No ToggleGroup is used, so the three buttons are independent and several can be
            // selected at once.
            final RadioButton radioButtonPrint = new RadioButton("");
            radioButtonPrint.setSelected(pt.isSendByPrint());
            // Both listeners are registered through the controller once, when the row is built.
            // The changed-property listener attaches to the Pt held at that moment.
            controller.addPropertyEventListener(pt.getChangedProperty(), change -> radioButtonPrint.setSelected(pt.isSendByPrint()));
            controller.addPropertyEventListener(radioButtonPrint.selectedProperty(), change -> {
                // A JavaFX property fires only when its value changes, so syncing the button from
                // the Pt re-enters this listener only when the flag actually differed. pt.save(0)
                // runs on every such change.
                pt.setSendByPrint((Boolean) change.getNewValue());
                pt.save(0);
            });

            Glyph glyphprint = IconFactory.geticon(FontAwesome.Glyph.PRINT, 18.0, "#000304");
            Label labelprint = new Label(I18n.getInstance().getString("Imprimer / courrier"));
            labelprint.getStyleClass().addAll("segoe");
            labelprint.setStyle("-fx-text-fill: #212121;");


            hBoxprint.setAlignment(Pos.CENTER_LEFT);
            hBoxprint.getChildren().addAll(radioButtonPrint, glyphprint, labelprint);
        }
        return hBoxprint;
    }

    private HBox gethBoxMaileva() {
        if (hBoxmaileva == null) {
            hBoxmaileva = new HBox(4);

            final RadioButton radioButtonMaileva = new RadioButton("");
            radioButtonMaileva.setSelected(pt.isSendByMaileva());
            // Same two-way binding as the print row, using the sendByMaileva flag.
            controller.addPropertyEventListener(pt.getChangedProperty(), change -> radioButtonMaileva.setSelected(pt.isSendByMaileva()));
            controller.addPropertyEventListener(radioButtonMaileva.selectedProperty(), change -> {
                pt.setSendByMaileva((Boolean) change.getNewValue());
                pt.save(0);
            });

            Label labelmaileva = new Label(I18n.getInstance().getString("Envoi postal"));
            labelmaileva.getStyleClass().addAll("segoe");
            labelmaileva.setStyle("-fx-text-fill: #212121;");

            ImageViewCached imageViewCached = new ImageViewCached("graphics/brand_icon.png");
            // Shifts the image 8 px and the label 11 px left of their laid-out positions in the
            // row.
            imageViewCached.setTranslateX(-8);
            labelmaileva.setTranslateX(-11);

            hBoxmaileva.setAlignment(Pos.CENTER_LEFT);
            hBoxmaileva.getChildren().addAll(radioButtonMaileva, imageViewCached, labelmaileva);
        }
        return hBoxmaileva;
    }

    private HBox gethBoxemail() {
        if (hBoxemail == null) {
            hBoxemail = new HBox(4);

            final RadioButton radioButtonEmail = new RadioButton("");
            radioButtonEmail.setSelected(pt.isSendByMail());
            // Same two-way binding as the print row, using the sendByMail flag.
            controller.addPropertyEventListener(pt.getChangedProperty(), change -> radioButtonEmail.setSelected(pt.isSendByMail()));
            controller.addPropertyEventListener(radioButtonEmail.selectedProperty(), change -> {
                pt.setSendByMail((Boolean) change.getNewValue());
                pt.save(0);
            });

            Glyph glyphemail = IconFactory.geticon(FontAwesome.Glyph.AT, 18.0, "#000304");
            Label labelemail = new Label(I18n.getInstance().getString("Envoyer par e-mail"));
            labelemail.getStyleClass().addAll("segoe");
            labelemail.setStyle("-fx-text-fill: #212121;");

            hBoxemail.setAlignment(Pos.CENTER_LEFT);
            hBoxemail.getChildren().addAll(radioButtonEmail, glyphemail, labelemail);
        }
        return hBoxemail;
    }

    private HBox getRegisteredGlyph() {

        // Built once. Unlike the option rows it reads neither pt nor controller, so it does not
        // depend on update having stored them.
        if (hBoxresopost == null) {
            hBoxresopost = new HBox(4);
            hBoxresopost.setAlignment(Pos.CENTER_LEFT);

            final ImageViewCached imageViewCached = new ImageViewCached("graphics/cybble_setup32.png");
            final Label labelResopost = new Label(I18n.getInstance().getString("Envoi par RESOPOST"));
            labelResopost.setTooltip(Util.getInstance().tooltip(I18n.getInstance().getString("Le partenaire recevra vos envois directement dans RESOPOST")));
            labelResopost.getStyleClass().addAll("segoe");
            labelResopost.setStyle("-fx-text-fill: #212121;");

            hBoxresopost.getChildren().setAll(imageViewCached, labelResopost);
        }

        return hBoxresopost;
    }

    public void setProgressing(boolean isProcessing){
        // Dims the cell to 20% opacity while processing, otherwise full opacity.
        this.setOpacity(isProcessing ? 0.2 : 1);
    }
}
