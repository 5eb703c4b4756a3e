/*
 * Shows a document's name column by handing each row to a CellName component. Each update fetches
 * the CellName for the table and the document id, fills it with the table, the documents
 * controller and the Document, sets its processing state and installs it as the cell graphic.
 */
package com.ralsabex.controllers.components.tableView.cellFactories.common;

import com.ralsabex.controllers.components.tableView.cellComponents.CellName;
import com.ralsabex.controllers.fragments.abstracts.DocumentsController;
import com.ralsabex.interfaces.IFilterable;
import com.ralsabex.interfaces.IGarbageAllowable;
import com.ralsabex.models.tree.common.Document;

import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

public class DocumentNameCellFactory implements Callback<TableColumn<IFilterable, Integer>, TableCell<IFilterable, Integer>>, IGarbageAllowable {

    /**
     * The documents controller is passed to CellName.update for every row rendered by cells from
     * this factory.
     */
    private DocumentsController documentsController;
    private boolean isGarbaged = false;

    public DocumentNameCellFactory(DocumentsController documentsController) {
        this.documentsController = documentsController;
    }

    @Override
    public void setGarbaged() {
        this.isGarbaged = true;
    }

    @Override
    public boolean isGarbaged() {
        return this.isGarbaged;
    }

    @Override
    public TableCell<IFilterable, Integer> call(TableColumn<IFilterable, Integer> param) {
        return new DocumentNameLabelCell();
    }

    private class DocumentNameLabelCell extends TableCell<IFilterable, Integer> implements IGarbageAllowable {

        private boolean isGarbaged = false;

        @Override
        public void setGarbaged() {
            this.isGarbaged = true;
        }

        @Override
        public boolean isGarbaged() {
            return this.isGarbaged;
        }

        @Override
        protected void updateItem(Integer item, boolean empty) {

            super.updateItem(item, empty);

            // A null item, a blank cell or a missing row clears the graphic, so a recycled cell
            // does not show another document's name.
            if (item == null || empty || this.getTableRow() == null || this.getTableRow().getItem() == null) {
                this.setText(null);
                this.setGraphic(null);
                return;
            }

            final Document document = (Document) this.getTableRow().getItem();
            // Unlike the text columns, this cell caches nothing: it asks for the CellName keyed by
            // the current document's id on each update, so a recycled cell always shows the
            // component for the row it now holds.
            final CellName cellName = CellName.getInstance(this.getTableView(), document.getId());
            // `DocumentNameCellFactory.this` reaches the outer factory's controller field from
            // inside this inner cell class.
            cellName.update(this.getTableView(), DocumentNameCellFactory.this.documentsController, document);
            cellName.setProgressing(document.isProcessing());
            this.setGraphic(cellName);

        }

    }

}
