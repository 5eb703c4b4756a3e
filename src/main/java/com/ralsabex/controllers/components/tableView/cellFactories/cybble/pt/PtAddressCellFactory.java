/*
 * Supplies table cells that show a Pt row's address through a CellPtAddress component. On each
 * filled update, the cell fetches the component from CellPtAddress.getInstance, keyed by the table
 * view and the row's id. It then refreshes the component with the Pt and its processing state and
 * installs it as the graphic. The Integer cell value only gates drawing; all content comes from
 * the row item.
 */
package com.ralsabex.controllers.components.tableView.cellFactories.cybble.pt;

import com.ralsabex.controllers.abstracts.BaseController;
import com.ralsabex.controllers.components.tableView.cellComponents.CellPtAddress;
import com.ralsabex.interfaces.IFilterable;
import com.ralsabex.interfaces.IGarbageAllowable;
import com.ralsabex.models.Pt;

import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

public class PtAddressCellFactory implements Callback<TableColumn<IFilterable, Integer>, TableCell<IFilterable, Integer>>, IGarbageAllowable {

    /**
     * Passed with the table view into each CellPtAddress.update call.
     */
    private BaseController controller;
    private boolean isGarbaged = false;

    public PtAddressCellFactory( BaseController controller ) {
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
        return new PtAddressCell();
    }

    private class PtAddressCell extends TableCell<IFilterable, Integer> implements IGarbageAllowable {

        /**
         * Reassigned on every filled update, so it only holds the component for the row most
         * recently shown.
         */
        private CellPtAddress cellPtAddress;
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
        protected void updateItem( Integer pt, boolean empty ) {
            super.updateItem( pt, empty );
            // The cast to Pt is unchecked; a table whose rows are not Pt throws ClassCastException
            // here.
            if (!empty && pt != null && getTableRow() != null && getTableRow().getItem() != null) {
                Pt ptFromTableView = ( Pt ) getTableRow().getItem();
                // Looking the component up by row id ties it to the Pt rather than to this cell,
                // which is recycled across rows.
                cellPtAddress = CellPtAddress.getInstance( getTableView(), ptFromTableView.getId() );
                cellPtAddress.update( getTableView(), controller, ptFromTableView );
                cellPtAddress.setProgressing( ptFromTableView.isProcessing() );
                setGraphic( cellPtAddress );
            } else {
                // Clearing the graphic keeps a recycled cell from showing the previous row's
                // address.
                setText( null );
                setGraphic( null );
            }
        }
    }
}
