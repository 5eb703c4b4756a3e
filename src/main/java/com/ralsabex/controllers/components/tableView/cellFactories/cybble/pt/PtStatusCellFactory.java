/*
 * Supplies table cells that show a Pt row's status through a CellPtStatus component; this factory
 * takes no controller. On each filled update, the cell fetches the component keyed by table view
 * and row id, refreshes it from the Pt alone, sets its progress state and installs it as the
 * graphic. Any Throwable raised during that sequence is logged instead of propagating out of
 * updateItem. Non-Pt rows are drawn empty.
 */
package com.ralsabex.controllers.components.tableView.cellFactories.cybble.pt;

import com.ralsabex.controllers.components.tableView.cellComponents.CellPtStatus;
import com.ralsabex.core.AppLogger;
import com.ralsabex.interfaces.IFilterable;
import com.ralsabex.interfaces.IGarbageAllowable;
import com.ralsabex.models.Pt;

import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

public class PtStatusCellFactory implements Callback<TableColumn<IFilterable, Integer>, TableCell<IFilterable, Integer>>, IGarbageAllowable {

    private boolean isGarbaged = false;

    public PtStatusCellFactory() {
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
        return new PtStatusCell();
    }

    private class PtStatusCell extends TableCell<IFilterable, Integer> implements IGarbageAllowable {

        /**
         * Replaced on each successful filled update with the component for the current row's id.
         */
        private CellPtStatus cellPtStatus;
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

        PtStatusCell() {
            // Padding and centering are applied once per cell instance and kept for every row it
            // later shows.
            this.setStyle( "-fx-padding: 4;-fx-alignment: center;" );
        }

        @Override
        protected void updateItem( Integer pt, boolean empty ) {
            super.updateItem( pt, empty );

            // The instanceof check guards the cast, so rows of another type fall to the empty
            // branch.
            if (pt != null && !empty && getTableRow() != null && getTableRow().getItem() != null && getTableRow().getItem() instanceof Pt) {
                Pt ptFromTableView = ( Pt ) getTableRow().getItem();
                // If any step throws, the failure is logged with this cell as the source, and
                // setGraphic is skipped. The cell then keeps whatever graphic it showed before.
                try {
                    cellPtStatus = CellPtStatus.getInstance( getTableView(), ptFromTableView.getId() );
                    // Only the Pt is passed; CellPtStatus.update receives no controller or table
                    // reference.
                    cellPtStatus.update( ptFromTableView );
                    cellPtStatus.setProgressing( ptFromTableView.isProcessing() );
                    setGraphic( cellPtStatus );
                } catch (Throwable e) {
                    AppLogger.getInstance().logThrowable( this, e );
                }
            } else {
                // Text and graphic are cleared so empty and non-Pt rows show no status.
                setText( null );
                setGraphic( null );
            }
        }
    }
}
