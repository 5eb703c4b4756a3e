/*
 * Renders a table cell that stacks two text cells: the pt's identifier value in bold and, beneath
 * it, the value of that identifier's TVA identifier. Both text cells come from
 * CellText.getInstance for the given table on first use and are reused on every later update.
 */
package com.ralsabex.controllers.components.tableView.cellComponents;

import com.ralsabex.controllers.abstracts.BaseController;
import com.ralsabex.interfaces.ITableViewComponentSingle;
import com.ralsabex.models.Pt;
import com.ralsabex.models.factories.identifiers.IdentifierFactory;

import javafx.geometry.Pos;
import javafx.scene.control.TableView;
import javafx.scene.layout.VBox;

public class CellPtSiretAndTVA extends VBox implements ITableViewComponentSingle {


    private boolean isGarbaged = false;
    private CellText cellTextSiret;
    private CellText cellTextTVA;

    CellPtSiretAndTVA() {
        super(0);
        getStyleClass().add("textCell");
        setFillWidth(false);
        setAlignment(Pos.CENTER_LEFT);
    }

    public static CellPtSiretAndTVA getInstance(TableView tableView, Integer id) {
        return (CellPtSiretAndTVA) TableViewComponentsManager.getInstance(tableView).getTableViewComponent(CellPtSiretAndTVA.class, id);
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
     * Created on the first call and then cached, so every update after that writes into the same
     * CellText node.
     */
    private CellText getSiret(TableView tableView) {
        if (cellTextSiret == null) {
            cellTextSiret = CellText.getInstance(tableView);
        }
        return cellTextSiret;
    }

    private CellText getTVA(TableView tableView) {
        if (cellTextTVA == null) {
            cellTextTVA = CellText.getInstance(tableView);
        }
        return cellTextTVA;
    }

    /**
     * Children are replaced first and then extended, so after each call the cell holds exactly the
     * SIRET cell followed by the TVA cell. The call dereferences the identifier and its TVA
     * identifier without checks, so a null at either step throws.
     */
    public void update(TableView tableView, BaseController controller, Pt pt) {
        getChildren().setAll(getSiret(tableView));
        getSiret(tableView).update(controller, pt.getIdentifier().getValue(), "bold");
        getChildren().add(getTVA(tableView));

        IdentifierFactory.getIdentifierFromString("543507719");
        getTVA(tableView).update(controller, pt.getIdentifier().getTvaIdentifier().getValue());

    }

    /**
     * Dims the cell to 0.2 opacity while processing and restores it to 1 otherwise.
     */
    public void setProgressing(boolean isProcessing) {
        setOpacity(isProcessing ? 0.2 : 1);
    }

}
