/*
 * Shows why a document's PDF was cut, taking the reason value from the document's cut PDF, with
 * the cut code as a tooltip. Each cell lazily makes one CellText and refills it on each update
 * from the row's Document. The text is semibold when the document counts as unread, and the
 * processing state is passed on to the CellText.
 */
package com.ralsabex.controllers.components.tableView.cellFactories.common;

import com.ralsabex.controllers.abstracts.BaseController;
import com.ralsabex.controllers.components.tableView.cellComponents.CellText;
import com.ralsabex.core.Util;
import com.ralsabex.interfaces.IFilterable;
import com.ralsabex.interfaces.IGarbageAllowable;
import com.ralsabex.models.tree.common.Document;

import javafx.geometry.Pos;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

public class DocumentErrorCellFactory implements Callback<TableColumn<IFilterable, Integer>, TableCell<IFilterable, Integer>>, IGarbageAllowable {

    private BaseController controller;
    private boolean isGarbaged = false;

    public DocumentErrorCellFactory(BaseController controller) {
        this.controller = controller;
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
        return new ErrorCell();
    }

    /**
     * The cell keeps one CellText and reuses it across every row it is recycled through.
     */
    private class ErrorCell extends TableCell<IFilterable, Integer> implements IGarbageAllowable {

        private CellText cellText;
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

            // This guard is needed because the code below reads the Document from the table row,
            // not from the Integer item.
            if (empty || item == null || this.getTableRow() == null || this.getTableRow().getItem() == null) {
                this.setText(null);
                this.setGraphic(null);
                return;
            }

            final Document document = (Document) this.getTableRow().getItem();

            this.setAlignment(Pos.CENTER);

            // The CellText is built on the first update that has a row, using this cell's table
            // view, and is reused after that.
            if (this.cellText == null) {
                this.cellText = CellText.getInstance(this.getTableView());
            }

            // The tooltip is rebuilt on each update because the cell may now hold another
            // document. String.valueOf turns the code into text, and `getCutPdf` is dereferenced
            // unchecked, so every row that reaches this line must have a cut PDF.
            this.cellText.setTooltip(Util.getInstance().tooltip(String.valueOf(document.getCutPdf().getCode())));

            // Unread documents are shown in semibold
            boolean semibold = false;
            // Sent documents are unread while `isRead` is false. Received documents are unread
            // only when neither read flag is set. Other types stay in normal weight.
            if (document.getType() == Document.TYPE_SEND_DOCUMENT) {
                if (!document.isRead()) {
                    semibold = true;
                }
            } else if (document.getType() == Document.TYPE_RECEIVED_DOCUMENT) {
                if (!document.isReadByEmail() && !document.isReadByCybble()) {
                    semibold = true;
                }
            }

            if (semibold == true) {
                // The shown text is the reason's value, and the "semibold" argument is added only
                // for unread documents.
                this.cellText.update(controller, document.getCutPdf().getReason().getValue(), "semibold");
            } else {
                this.cellText.update(controller, document.getCutPdf().getReason().getValue());
            }

            // The processing state is refreshed on every update so that a recycled cell does not
            // keep the previous document's state.
            this.cellText.setProgressing(document.isProcessing());
            this.setGraphic(this.cellText);

        }
    }

}
