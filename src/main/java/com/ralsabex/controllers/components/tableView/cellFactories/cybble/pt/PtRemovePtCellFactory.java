/*
 * Supplies table cells that hold a CellPtRemove component for each Pt row. On each filled update,
 * the cell fetches the component keyed by table view and row id, and passes it the controller and
 * the Pt. It sets the component's progress state from the Pt and installs it as the graphic. Rows
 * that are not Pt instances are drawn empty.
 */
package com.ralsabex.controllers.components.tableView.cellFactories.cybble.pt;

import com.ralsabex.controllers.abstracts.BaseController;
import com.ralsabex.controllers.components.tableView.cellComponents.CellPtRemove;
import com.ralsabex.interfaces.IFilterable;
import com.ralsabex.interfaces.IGarbageAllowable;
import com.ralsabex.models.Pt;

import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

public class PtRemovePtCellFactory implements Callback<TableColumn<IFilterable, Integer>, TableCell<IFilterable, Integer>>, IGarbageAllowable {

    /**
     * Passed to each CellPtRemove.update call together with the row's Pt.
     */
    private BaseController controller;
    private boolean isGarbaged = false;

    public PtRemovePtCellFactory( BaseController controller ) {
        this.controller = controller;
    }

    /** {@inheritDoc}*/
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
        return new PtRemovePtCell();
    }

    private class PtRemovePtCell extends TableCell<IFilterable, Integer> implements IGarbageAllowable {
        /**
         * Replaced on each filled update with the component for the displayed row's id.
         */
        private CellPtRemove cellPtRemove;
        private boolean isGarbaged = false;

        @Override
        public void setGarbaged() {
            this.isGarbaged = true;
        }

        @Override
        public boolean isGarbaged() {
            return isGarbaged;
        }

        @Override
        protected void updateItem( Integer pt, boolean empty ) {
            super.updateItem( pt, empty );

            // The instanceof test guards the cast, so any non-Pt row falls through to the empty
            // branch instead of throwing.
            if (pt != null && !empty && getTableRow() != null && getTableRow().getItem() != null && getTableRow().getItem() instanceof Pt) {
                Pt ptFromTableView = ( Pt ) getTableRow().getItem();
                // Keyed by Pt id, so the component belongs to the data row, not to this recycled
                // cell.
                cellPtRemove = CellPtRemove.getInstance( getTableView(), ptFromTableView.getId() );
                cellPtRemove.update( controller, ptFromTableView );
                cellPtRemove.setProgressing( ptFromTableView.isProcessing() );
                setGraphic( cellPtRemove );
            } else {
                // Both text and graphic are cleared so an empty or non-Pt row shows nothing.
                setText( null );
                setGraphic( null );
            }
        }
    }
}
