/*
 * Supplies table cells that show a Pt row's diffusion information through a CellPtDiffusion
 * component. On each filled update, the cell obtains the component keyed by table view and row id,
 * and passes it the controller and the Pt. It copies the Pt's processing flag onto the component
 * and sets it as the graphic. Rows that are not Pt instances render empty instead of failing.
 */
package com.ralsabex.controllers.components.tableView.cellFactories.cybble.pt;

import com.ralsabex.controllers.abstracts.BaseController;
import com.ralsabex.controllers.components.tableView.cellComponents.CellPtDiffusion;
import com.ralsabex.interfaces.IFilterable;
import com.ralsabex.interfaces.IGarbageAllowable;
import com.ralsabex.models.Pt;

import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

public class PtDiffusionCellFactory implements Callback<TableColumn<IFilterable, Integer>, TableCell<IFilterable, Integer>>, IGarbageAllowable {

    /**
     * Passed to each CellPtDiffusion.update call; the table view is not passed here, unlike the
     * address and SIRET factories.
     */
    private BaseController controller;
    private boolean isGarbaged = false;

    public PtDiffusionCellFactory( BaseController controller ) {
        this.controller = controller;
    }

    /** {@inheritDoc} */
    @Override
    public void setGarbaged() {
        this.isGarbaged = true;
    }

    /** {@inheritDoc} */
    @Override
    public boolean isGarbaged() {
        return isGarbaged;
    }

    /** {@inheritDoc} */
    @Override
    public TableCell<IFilterable, Integer> call( TableColumn<IFilterable, Integer> param ) {
        return new PtDiffusionCell();
    }

    private class PtDiffusionCell extends TableCell<IFilterable, Integer> implements IGarbageAllowable {
        /**
         * Overwritten on every filled update with the component for the current row's id.
         */
        private CellPtDiffusion cellPtDiffusion;
        private boolean isGarbaged = false;

        @Override
        public void setGarbaged() {
            this.isGarbaged = true;
        }

        @Override
        public boolean isGarbaged() {
            return isGarbaged;
        }

        PtDiffusionCell() {
            // Padding is set once per cell instance and applies to every row the cell later shows.
            this.setStyle( "-fx-padding: 4;" );
        }

        @Override
        protected void updateItem( Integer pt, boolean empty ) {
            super.updateItem( pt, empty );

            // The instanceof check makes the cast below safe. A row of another type falls to the
            // else branch and is shown empty, where the address factory would throw.
            if (pt != null && !empty && getTableRow() != null && getTableRow().getItem() != null && getTableRow().getItem() instanceof Pt) {
                Pt ptFromTableView = ( Pt ) getTableRow().getItem();
                // The component is fetched by Pt id, so the same Pt gets the same component even
                // when a different cell displays it.
                cellPtDiffusion = CellPtDiffusion.getInstance( getTableView(), ptFromTableView.getId() );
                cellPtDiffusion.update( controller, ptFromTableView );
                cellPtDiffusion.setProgressing( ptFromTableView.isProcessing() );
                setGraphic( cellPtDiffusion );
            } else {
                // Both text and graphic are reset so that reused cells never show another row's
                // data.
                setText( null );
                setGraphic( null );
            }
        }
    }
}
