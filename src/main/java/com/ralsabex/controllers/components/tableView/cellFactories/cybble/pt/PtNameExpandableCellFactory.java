/*
 * Supplies table cells that show a Pt row's name through an expandable CellPtNameExpandable
 * component. On each filled update, the cell looks up the component by table view and row id. It
 * refreshes the component with the table row, controller and Pt, sets its progress state and
 * installs it as the graphic. This is the only Pt factory here that hands the component the
 * TableRow rather than the TableView.
 */
package com.ralsabex.controllers.components.tableView.cellFactories.cybble.pt;

import com.ralsabex.controllers.abstracts.BaseController;
import com.ralsabex.controllers.components.tableView.cellComponents.CellPtNameExpandable;
import com.ralsabex.interfaces.IFilterable;
import com.ralsabex.interfaces.IGarbageAllowable;
import com.ralsabex.models.Pt;

import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

public class PtNameExpandableCellFactory implements Callback<TableColumn<IFilterable, Integer>, TableCell<IFilterable, Integer>>, IGarbageAllowable {

    /**
     * Passed to each CellPtNameExpandable.update call with the current table row and Pt.
     */
    private BaseController controller;
    private boolean isGarbaged = false;

    public PtNameExpandableCellFactory( BaseController controller ) {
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
        return new PtNameExpandableCell();
    }

    private class PtNameExpandableCell extends TableCell<IFilterable, Integer> implements IGarbageAllowable {

        /**
         * Reassigned on every filled update to the component for the current row's id.
         */
        private CellPtNameExpandable cellPtNameExpandable;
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
        protected void updateItem( Integer item, boolean empty ) {
            super.updateItem( item, empty );

            // The cast to Pt is unchecked; the table must hold Pt rows.
            if (!empty && item != null && getTableRow() != null && getTableRow().getItem() != null) {
                Pt lastpt = ( Pt ) getTableRow().getItem();
                cellPtNameExpandable = CellPtNameExpandable.getInstance( getTableView(), lastpt.getId() );
                // The TableRow is passed, giving the component access to the row that holds it
                // rather than only the table.
                cellPtNameExpandable.update( getTableRow(), controller, lastpt );
                // Applied after update so the component ends in the Pt's current processing state.
                cellPtNameExpandable.setProgressing( lastpt.isProcessing() );
                setGraphic( cellPtNameExpandable );
            } else {
                // Resetting text and graphic keeps recycled cells from showing another row's
                // expandable name.
                setText( null );
                setGraphic( null );
            }
        }
    }
}
