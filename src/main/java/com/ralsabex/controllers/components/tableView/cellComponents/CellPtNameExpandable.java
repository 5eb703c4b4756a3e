/*
 * Renders one table cell holding a partner's name next to a radio button, with an initially empty
 * vertical box below it that a users fragment can fill. Instances are fetched per table and id
 * from TableViewComponentsManager, and update must run before anything is displayed, because the
 * lazily built header and radio listener read the stored controller and pt. Every instance shares
 * one static toggle group, so selecting one row's radio clears the radio in every other instance.
 * Selecting a row whose pt has a company id selects that table row and broadcasts a fragment
 * change through the Facade.
 */
package com.ralsabex.controllers.components.tableView.cellComponents;

import com.ralsabex.controllers.abstracts.BaseController;
import com.ralsabex.controllers.fragments.cybble.PartnersUsersControllerCybble;
import com.ralsabex.core.Facade;
import com.ralsabex.core.Notification;
import com.ralsabex.core.Notify;
import com.ralsabex.interfaces.ITableViewComponentSingle;
import com.ralsabex.models.Pt;

import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

public class CellPtNameExpandable extends VBox implements ITableViewComponentSingle {

    /**
     * Static, so the single-selection rule spans all instances of this class in every table, not
     * just one table.
     */
    private static final ToggleGroup toggleGroup = new ToggleGroup();
    private boolean isGarbaged = false;
    private VBox vBoxUsers;
    private HBox hBoxRadioAndLabel;
    private TableRow tableRow;
    private BaseController controller;
    private Pt pt;
    private RadioButton radioButton;

    CellPtNameExpandable() {
        super(0);
        setFillWidth(false);
        setAlignment(Pos.CENTER_LEFT);
    }

    public static CellPtNameExpandable getInstance(TableView tableView, Integer id) {
        return (CellPtNameExpandable) TableViewComponentsManager.getInstance(tableView).getTableViewComponent(CellPtNameExpandable.class, id);
    }

    @Override
    public void setGarbaged() {
        isGarbaged = true;
    }

    @Override
    public boolean isGarbaged() {
        return isGarbaged;
    }

    /**
     * The fields are assigned before the children are rebuilt because the first build of the radio
     * button and label reads controller and pt. The label text comes from the pt present on that
     * first build; later calls reuse the same label.
     */
    public void update(TableRow tableRow, BaseController controller, Pt pt) {
        this.tableRow = tableRow;
        this.controller = controller;
        this.pt = pt;
        getChildren().setAll(getHBoxRadioAndLabel(), getvBoxUsers());
    }

    private VBox getvBoxUsers() {
        if (vBoxUsers == null) {
            vBoxUsers = new VBox(12);
            vBoxUsers.getStyleClass().add("vBoxUsers");
        }
        return vBoxUsers;
    }

    private RadioButton getRadioButton() {
        if (radioButton == null) {
            radioButton = new RadioButton();
            radioButton.setToggleGroup(toggleGroup);
            // The listener reads the pt and tableRow fields when it fires, so it acts on whatever
            // the latest update stored, not on the values from when it was registered.
            controller.addPropertyEventListener(radioButton.selectedProperty(), change -> {
                // A new users controller bound to the users box is created on every toggle, even
                // when the pt flag already matches and nothing else happens.
                PartnersUsersControllerCybble partnersUsersControllerCybble = new PartnersUsersControllerCybble(getvBoxUsers(), pt);
                // The pt flag is only written and acted on when it differs from the radio state,
                // so a toggle that matches the model causes no selection or notification.
                if (pt.isSelected() != (Boolean) change.getNewValue()) {
                    pt.setSelected((Boolean) change.getNewValue());
                    if (pt.isSelected() && pt.getCompanyId() != null) {
                        // une ligne doit apparaitre selectionnée
                    try {
                        // Selects the row at this cell's index so the checked partner also appears
                        // selected in the table.
                        tableRow.getTableView().getSelectionModel().select(tableRow.getIndex());
                    }
                    catch (Throwable tt) {
                        // selection failures are ignored
                    }
                        Facade.getInstance().sendNotification(new Notification(Notify.CHANGE_FRAGMENT, partnersUsersControllerCybble));
                    } else {
                        // When deselected, or selected without a company id, the freshly created
                        // users controller is destroyed rather than shown.
                        partnersUsersControllerCybble.onDestroy();
                    }
                }
            });
        }
        return radioButton;
    }

    private HBox getHBoxRadioAndLabel() {
        if (hBoxRadioAndLabel == null) {
            hBoxRadioAndLabel = new HBox();
            Label label = new Label(pt.getName());
            label.getStyleClass().add("segoe");
            hBoxRadioAndLabel.getChildren().setAll(getRadioButton(), label);
        }
        return hBoxRadioAndLabel;
    }

    public void setProgressing(boolean isProcessing) {
        // Dims the whole cell to 20% opacity while processing and restores full opacity otherwise.
        setOpacity(isProcessing ? 0.2 : 1);
    }
}
