/*
 * Shows a Pt's name in bold followed by its address rows: street, additional street line, and zip
 * code with city. Each address row is added only when its text is non-empty. Row labels come
 * lazily from CellText and are reused across update calls.
 */
package com.ralsabex.controllers.components.tableView.cellComponents;

import com.ralsabex.controllers.abstracts.BaseController;
import com.ralsabex.interfaces.ITableViewComponentSingle;
import com.ralsabex.models.Pt;

import javafx.geometry.Pos;
import javafx.scene.control.TableView;
import javafx.scene.layout.VBox;

@SuppressWarnings("unchecked")
public class CellPtNameAndAddress extends VBox implements ITableViewComponentSingle {

    private boolean isGarbaged = false;
    private CellText cellTextName;
    private CellText cellTextStreet;
    private CellText cellTextStreetAdditional;
    private CellText cellTextCity;

    /**
     * Instance only by getInstance() method
     */
    CellPtNameAndAddress() {
        // Zero spacing and fill width off keep the rows tight and each at its preferred width.
        super(0);
        getStyleClass().add("textCell");
        setFillWidth(false);
        setAlignment(Pos.CENTER_LEFT);
    }

    /**
     * Get Instance by nodeId and create if not exists
     */
    public static CellPtNameAndAddress getInstance(TableView tableView, Integer id) {
        return (CellPtNameAndAddress) TableViewComponentsManager.getInstance(tableView).getTableViewComponent(CellPtNameAndAddress.class, id);
    }

    @Override
    public void setGarbaged() {
        this.isGarbaged = true;
    }

    @Override
    public boolean isGarbaged() {
        return this.isGarbaged;
    }

    private CellText getName(TableView tableView) {
        if (this.cellTextName == null) {
            this.cellTextName = CellText.getInstance(tableView);
        }
        return this.cellTextName;
    }

    private CellText getStreet(TableView tableView) {
        if (this.cellTextStreet == null) {
            this.cellTextStreet = CellText.getInstance(tableView);
        }
        return this.cellTextStreet;
    }

    private CellText getStreetAdditional(TableView tableView) {
        if (this.cellTextStreetAdditional == null) {
            this.cellTextStreetAdditional = CellText.getInstance(tableView);
        }
        return this.cellTextStreetAdditional;
    }

    private CellText getCity(TableView tableView) {
        if (this.cellTextCity == null) {
            this.cellTextCity = CellText.getInstance(tableView);
        }
        return this.cellTextCity;
    }

    public void update(TableView tableView, BaseController controller, Pt pt) {

        // setAll resets the children to the name alone, so rows from the previous Pt are dropped
        // before the optional ones are appended. The name row is always present, even when the
        // name is empty.
        getChildren().setAll(this.getName(tableView));
        this.getName(tableView).update(controller, pt.getName(), "bold");

        // getStreet, getStreetAdditional and getCity must return non-null strings, because
        // length() is called on each.
        if (pt.getStreet().length() > 0) {
            this.getChildren().add(this.getStreet(tableView));
            this.getStreet(tableView).update(controller, pt.getStreet());
        }

        if (pt.getStreetAdditional().length() > 0) {
            this.getChildren().add(this.getStreetAdditional(tableView));
            this.getStreetAdditional(tableView).update(controller, pt.getStreetAdditional());
        }

        if (pt.getCity().length() > 0) {
            this.getChildren().add(this.getCity(tableView));
            // Zip code and city are joined with one space: 13001 and Marseille give "13001
            // Marseille". The zip code is left out whenever the city is empty.
            this.getCity(tableView).update(controller, pt.getZipcode().concat(" ").concat(pt.getCity()));
        }
    }

    public void setProgressing(boolean isProcessing){
        // Dims the cell to 20% opacity while processing, otherwise full opacity.
        this.setOpacity(isProcessing ? 0.2 : 1);
    }
}
