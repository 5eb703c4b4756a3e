/*
 * Supplies table cells that show a Pt row's name and address together through a
 * CellPtNameAndAddress component. On each filled update, the cell fetches the component keyed by
 * table view and row id, and refreshes it with the table view, controller and Pt. It mirrors the
 * Pt's processing state and installs the component as the graphic. The Integer cell value only
 * decides whether anything is drawn.
 */
package com.ralsabex.controllers.components.tableView.cellFactories.cybble.pt;

import com.ralsabex.controllers.abstracts.BaseController;
import com.ralsabex.controllers.components.tableView.cellComponents.CellPtNameAndAddress;
import com.ralsabex.interfaces.IFilterable;
import com.ralsabex.interfaces.IGarbageAllowable;
import com.ralsabex.models.Pt;

import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

public class PtNameAndAddressCellFactory implements Callback<TableColumn<IFilterable, Integer>, TableCell<IFilterable, Integer>>, IGarbageAllowable {

    /**
     * Passed with the table view into each CellPtNameAndAddress.update call.
     */
    private BaseController controller;
    private boolean isGarbaged = false;

    public PtNameAndAddressCellFactory( BaseController controller ) {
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
        return this.isGarbaged;
    }

    /** {@inheritDoc} */
    @Override
    public TableCell<IFilterable, Integer> call( TableColumn<IFilterable, Integer> param ) {
        return new PtNameAndAddressCell();
    }

    private class PtNameAndAddressCell extends TableCell<IFilterable, Integer> implements IGarbageAllowable {

        /**
         * Holds the component for the row most recently displayed; it is replaced on each filled
         * update.
         */
        private CellPtNameAndAddress cellPtName;
        private boolean isGarbaged = false;

        /** {@inheritDoc}*/
        @Override
        public void setGarbaged() {
            this.isGarbaged = true;
        }

        /** {@inheritDoc} */
        @Override
        public boolean isGarbaged() {
            return this.isGarbaged;
        }

        @Override
        protected void updateItem( Integer pt, boolean empty ) {
            super.updateItem( pt, empty );

            // The row item is cast to Pt without a type check, so non-Pt rows throw
            // ClassCastException.
            if (!empty && pt != null && getTableRow() != null && getTableRow().getItem() != null) {
               Pt ptFromTableView = ( Pt ) getTableRow().getItem();
                // The lookup by Pt id lets the component follow the data row while this cell is
                // recycled for other rows.
                cellPtName = CellPtNameAndAddress.getInstance( getTableView(), ptFromTableView.getId() );
                cellPtName.update( getTableView(), controller, ptFromTableView );
                // Set after update so the progress state reflects the Pt's current isProcessing()
                // value.
                cellPtName.setProgressing( ptFromTableView.isProcessing() );
                setGraphic( cellPtName );
            } else {
                // Clearing the graphic keeps a recycled cell from displaying a stale name and
                // address.
                setText( null );
                setGraphic( null );
            }
        }
    }
}
