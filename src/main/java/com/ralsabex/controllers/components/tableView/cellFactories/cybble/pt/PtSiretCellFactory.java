/*
 * Supplies table cells that show a Pt row's SIRET and VAT data through a CellPtSiretAndTVA
 * component. On each filled update, the cell obtains the component keyed by table view and row id.
 * It refreshes the component with the table view, controller and Pt, copies the processing flag
 * and sets it as the graphic. The Integer cell value only decides whether the row is drawn.
 */
package com.ralsabex.controllers.components.tableView.cellFactories.cybble.pt;

import com.ralsabex.controllers.abstracts.BaseController;
import com.ralsabex.controllers.components.tableView.cellComponents.CellPtSiretAndTVA;
import com.ralsabex.interfaces.IFilterable;
import com.ralsabex.interfaces.IGarbageAllowable;
import com.ralsabex.models.Pt;

import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

public class PtSiretCellFactory implements Callback<TableColumn<IFilterable, Integer>, TableCell<IFilterable, Integer>>, IGarbageAllowable {

    /**
     * Passed with the table view into each CellPtSiretAndTVA.update call.
     */
    private BaseController controller;
    private boolean isGarbaged = false;

    public PtSiretCellFactory( BaseController controller ) {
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
        return new PtSiretCell();
    }

    private class PtSiretCell extends TableCell<IFilterable, Integer> implements IGarbageAllowable {

        /**
         * Holds the component for the row last displayed; it is overwritten on each filled update.
         */
        private CellPtSiretAndTVA cellPtSiretAndTVA;
        private boolean isGarbaged = false;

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

        @Override
        protected void updateItem( Integer item, boolean empty ) {
            super.updateItem( item, empty );

            // The row item is cast to Pt without an instanceof check, so non-Pt rows throw
            // ClassCastException.
            if (!empty && item != null && getTableRow() != null && getTableRow().getItem() != null) {
                Pt ptFromTableView = ( Pt ) getTableRow().getItem();
                // The lookup by row id keeps one component per Pt while the cell itself moves
                // between rows.
                cellPtSiretAndTVA = CellPtSiretAndTVA.getInstance( getTableView(), ptFromTableView.getId() );
                cellPtSiretAndTVA.update( getTableView(), controller, ptFromTableView );
                // Set after update so the progress display follows the Pt's current isProcessing()
                // value.
                cellPtSiretAndTVA.setProgressing( ptFromTableView.isProcessing() );
                setGraphic( cellPtSiretAndTVA );
            } else {
                // Clearing prevents a recycled cell from showing a previous row's identifiers.
                setText( null );
                setGraphic( null );
            }
        }
    }
}
