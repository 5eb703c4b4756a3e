/*
 * Supplies table cells that show a Pt row's email addresses as one concatenated string in a
 * CellText. Registered Pt rows are drawn at half opacity. Each cell creates its CellText on the
 * first filled update and reuses it for later rows. It refreshes the text, the Pt and the progress
 * flag each time.
 */
package com.ralsabex.controllers.components.tableView.cellFactories.cybble.pt;

import com.ralsabex.controllers.abstracts.BaseController;
import com.ralsabex.controllers.components.tableView.cellComponents.CellText;
import com.ralsabex.interfaces.IFilterable;
import com.ralsabex.interfaces.IGarbageAllowable;
import com.ralsabex.models.Pt;

import javafx.geometry.Pos;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

public class PtEmailCellFactory implements Callback<TableColumn<IFilterable, Integer>, TableCell<IFilterable, Integer>>, IGarbageAllowable {

    /**
     * Passed to every CellText.update call along with the text and the Pt.
     */
    private BaseController controller;
    private boolean isGarbaged = false;

    public PtEmailCellFactory( BaseController controller ) {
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
        return new PtMailCell();
    }

    private class PtMailCell extends TableCell<IFilterable, Integer> implements IGarbageAllowable {
        /**
         * Created lazily and kept for the cell's lifetime; later rows only update its content.
         */
        private CellText cellText;
        private boolean isGarbaged = false;

        @Override
        public void setGarbaged() {
            isGarbaged = true;
        }

        @Override
        public boolean isGarbaged() {
            return isGarbaged;
        }

        @Override
        protected void updateItem( Integer item, boolean empty ) {
            super.updateItem( item, empty );

            if (!empty && item != null && getTableRow() != null && getTableRow().getItem() != null) {
                // The cast to Pt is unchecked; the table's rows must be Pt instances.
                Pt pt = ( Pt ) getTableRow().getItem();
                setAlignment( Pos.CENTER_LEFT );

                // registered entries are shown dimmed
                String text;
                // The opacity is set in both branches because cells are recycled. A cell dimmed to
                // 0.5 for a registered Pt must go back to 1.0 when it later shows an unregistered
                // one.
                if (pt.isRegistered()) {
                    text = pt.getEmailAsConcatString();
                    setOpacity( 0.5 );
                } else {
                    text = pt.getEmailAsConcatString();
                    setOpacity( 1.0 );
                }
                // Lazy creation means the CellText is only built once the cell is attached to a
                // table view and has a row to show.
                if (cellText == null) {
                    cellText = CellText.getInstance( getTableView() );
                }
                // Unlike the post-sign status cell, this passes the Pt as well as the text.
                cellText.update( controller, text, pt );
                cellText.setProgressing( pt.isProcessing() );
                setGraphic( cellText );
            } else {
                // Opacity is not touched here, so an empty cell keeps whatever opacity its last
                // filled row gave it.
                setText( null );
                setGraphic( null );
            }
        }
    }
}
