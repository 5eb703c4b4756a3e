/*
 * Renders a table cell holding a single "Supprimer" label with a red remove icon. Pressing the
 * label deletes the row's pt unless that pt is already processing. Instances come from
 * TableViewComponentsManager per table and id, and the label and its mouse listener are built
 * once, on the first update, and then reused.
 */
package com.ralsabex.controllers.components.tableView.cellComponents;

import com.ralsabex.controllers.abstracts.BaseController;
import com.ralsabex.core.I18n;
import com.ralsabex.core.ui.IconFactory;
import com.ralsabex.interfaces.ITableViewComponentSingle;
import com.ralsabex.models.Pt;

import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.VBox;

import org.controlsfx.glyphfont.FontAwesome;

public class CellPtRemove extends VBox implements ITableViewComponentSingle {


    private Label trash;
    private BaseController controller;
    private Pt pt;
    private boolean isGarbaged = false;

    CellPtRemove() {
        setSpacing(5);
        getStyleClass().add("textCell");
        setAlignment(Pos.CENTER);
    }


    public static CellPtRemove getInstance(TableView tableView, Integer id) {
        return (CellPtRemove) TableViewComponentsManager.getInstance(tableView).getTableViewComponent(CellPtRemove.class, id);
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
     * Controller and pt are stored before the label is built because the first build registers its
     * listener through the controller.
     */
    public void update(BaseController controller, Pt pt) {
        this.controller = controller;
        this.pt = pt;
        getChildren().setAll(getDeleteAction());
    }


    private Label getDeleteAction() {
        if (trash == null) {
            trash = new Label(I18n.getInstance().getString("Supprimer"));
            trash.setGraphic(IconFactory.geticon(FontAwesome.Glyph.REMOVE, 22.0, "red"));
            trash.setStyle("-fx-font-weight: bold;");
            trash.getStyleClass().addAll("segoe", "hover");
            // The handler reads the pt field at press time, so after a later update a press
            // deletes the newly assigned pt. The processing check keeps repeated presses from
            // calling delete again while an operation is running.
            controller.addMouseEventListener(trash, MouseEvent.MOUSE_PRESSED, event -> {
                if (!pt.isProcessing()) {
                    pt.delete();
                }
            });
        }
        return trash;
    }


    /**
     * Opacity drops to 0.2 while processing and returns to 1 otherwise.
     */
    public void setProgressing(boolean isProcessing) {
        setOpacity(isProcessing ? 0.2 : 1);
    }
}
