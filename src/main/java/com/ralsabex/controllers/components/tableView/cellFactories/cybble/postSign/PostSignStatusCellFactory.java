/*
 * Supplies table cells that show a Document row's post-sign workflow status label in a CellText,
 * with the progress state mirroring document.isProcessing(). Each cell obtains one CellText lazily
 * on its first filled update. It keeps that CellText across later rows and only refreshes its text
 * and progress flag. Empty or row-less updates clear the graphic without discarding the stored
 * CellText.
 */
package com.ralsabex.controllers.components.tableView.cellFactories.cybble.postSign;

import com.ralsabex.controllers.abstracts.BaseController;
import com.ralsabex.controllers.components.tableView.cellComponents.CellText;
import com.ralsabex.interfaces.IFilterable;
import com.ralsabex.interfaces.IGarbageAllowable;
import com.ralsabex.models.tree.common.Document;

import javafx.geometry.Pos;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

public class PostSignStatusCellFactory implements Callback<TableColumn<IFilterable, Integer>, TableCell<IFilterable, Integer>>, IGarbageAllowable {

    /**
     * Passed to every CellText.update call made by the cells this factory creates.
     */
    private BaseController controller;
    private boolean isGarbaged = false;

    public PostSignStatusCellFactory( BaseController baseController ) {
        this.controller = baseController;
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
        return new PostSignStatusCell();
    }

    private class PostSignStatusCell extends TableCell<IFilterable, Integer> implements  IGarbageAllowable {

        /**
         * Created lazily and then reused for every row this cell displays, unlike the per-row
         * lookups in the Pt factories.
         */
        private CellText cellText;
        private boolean isGarbaged = false;

        PostSignStatusCell() {
            // The inline style centers content, but each filled update also sets the alignment
            // property to CENTER_LEFT.
            this.getStyleClass().add( "textCell" );
            this.setStyle( "-fx-padding: 4;-fx-alignment: center;" );
        }

        /** {@inheritDoc}*/
        @Override
        public void setGarbaged() {
            isGarbaged = true;
        }

        /** {@inheritDoc} */
        @Override
        public boolean isGarbaged() {
            return isGarbaged;
        }

        @Override
        protected void updateItem( Integer item, boolean empty ) {
            super.updateItem( item, empty );

            // The row item is cast to Document without a type check, so a non-Document row throws
            // ClassCastException.
            if (!empty && item != null && getTableRow() != null && getTableRow().getItem() != null) {
                Document document = ( Document ) getTableRow().getItem();
                setAlignment( Pos.CENTER_LEFT );

                // getWorkFlowPostSignStatus() must not return null here, or this line throws
                // NullPointerException.
                String text = document.getWorkFlowPostSignStatus().getStatusLabel();
                // Lazy creation is needed because the cell may not be attached to a table view
                // until its first update.
                if (cellText == null ){
                    cellText = CellText.getInstance( getTableView() );
                }
                cellText.update( controller, text );
                cellText.setProgressing( document.isProcessing() );
                setGraphic( cellText );

            } else {
                // The stored CellText is kept; only the displayed graphic and text are removed.
                setText( null );
                setGraphic( null );
            }
        }
    }
}
