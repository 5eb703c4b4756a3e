/*
 * Builds the table cells that hand all rendering of a Document row to a CellRecept component. On
 * each update the cell fetches the CellRecept for its table view and the document's id. It then
 * refreshes that component with the table view, controller and document, sets its progress state
 * and installs it as the graphic.
 */
package com.ralsabex.controllers.components.tableView.cellFactories.cybble.document;

import com.ralsabex.controllers.components.tableView.cellComponents.CellRecept;
import com.ralsabex.controllers.fragments.abstracts.DocumentsController;
import com.ralsabex.interfaces.IFilterable;
import com.ralsabex.interfaces.IGarbageAllowable;
import com.ralsabex.models.tree.common.Document;

import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

public class DocumentReceptCellFactory
            implements Callback<TableColumn<IFilterable, Integer>,
            TableCell<IFilterable, Integer>>, IGarbageAllowable {

    private boolean isGarbaged = false;
    /**
     * Handed to each CellRecept update; the factory uses it for nothing else.
     */
    private DocumentsController documentsController;

    public DocumentReceptCellFactory(DocumentsController documentsController) {
        this.documentsController = documentsController;
    }

    @Override
    public void setGarbaged(){
        isGarbaged = true;
    }
    @Override
    public boolean isGarbaged(){
        return isGarbaged;
    }

    @Override
    public TableCell<IFilterable, Integer> call(TableColumn<IFilterable, Integer> param) {
        return new DocumentReceptCell();
    }

    private class DocumentReceptCell extends TableCell<IFilterable, Integer> implements IGarbageAllowable {
        private boolean isGarbaged = false;
        @Override
        public void setGarbaged(){
            isGarbaged = true;
        }
        @Override
        public boolean isGarbaged(){
            return isGarbaged;
        }
        @Override
        protected void updateItem(Integer item, boolean empty) {
            super.updateItem(item, empty);

            // Empty rows, null values and rows without an item clear text and graphic, so a
            // recycled cell shows nothing from its previous row.
            if (empty || item == null || getTableRow() == null || getTableRow().getItem()==null) {
                setText(null);
                setGraphic(null);
            } else {

                // Assumes every row item is a Document; any other IFilterable would throw
                // ClassCastException.
                final Document document = (Document)getTableRow().getItem();

                CellRecept cellName = CellRecept.getInstance(getTableView(), document.getId());
                cellName.update(getTableView(), documentsController, document);
                cellName.setProgressing(document.isProcessing());
                setGraphic(cellName);
            }
        }
    }
}
