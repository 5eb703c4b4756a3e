/*
 * Renders a document's send date in a table column. Each cell keeps one CellText, made on its
 * first non-empty update and refilled on every later update with the date of the row's Document.
 * The text is semibold while the document counts as unread, and CellText is told whether the
 * document is still processing.
 */
package com.ralsabex.controllers.components.tableView.cellFactories.common;

import com.ralsabex.controllers.abstracts.BaseController;
import com.ralsabex.controllers.components.tableView.cellComponents.CellText;
import com.ralsabex.interfaces.IFilterable;
import com.ralsabex.interfaces.IGarbageAllowable;
import com.ralsabex.models.tree.common.Document;

import javafx.geometry.Pos;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

public class DocumentDateCellFactory implements Callback<TableColumn<IFilterable, Integer>, TableCell<IFilterable, Integer>>, IGarbageAllowable {

    private BaseController controller;
    private boolean isGarbaged = false;

    public DocumentDateCellFactory(BaseController controller) {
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
        return new DateCell();
    }

    /**
     * The cell reuses one CellText across the rows it is recycled through, instead of building a
     * new component on each update.
     */
    private class DateCell extends TableCell<IFilterable, Integer> implements IGarbageAllowable {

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

            // A blank, null or rowless cell clears its content so that a recycled cell shows
            // nothing from its previous row.
            if (empty || item == null || this.getTableRow() == null || this.getTableRow().getItem() == null) {
                this.setText(null);
                this.setGraphic(null);
                return;
            }

            final Document document = (Document) this.getTableRow().getItem();

            this.setAlignment(Pos.CENTER);

            // The CellText is created lazily, on the first update that has a row, so the table
            // view passed to `getInstance` is the one this cell belongs to.
            if (this.cellText == null) {
                this.cellText = CellText.getInstance(this.getTableView());
            }

            // Unread documents are shown in semibold
            boolean semibold = false;
            // A sent document is unread when `isRead` is false. A received document is unread only
            // when both read flags are false, so one read by email alone is shown in normal
            // weight. Any other type is never semibold.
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
                // The extra "semibold" argument is passed to CellText.update, and the two-argument
                // form is used for normal weight.
                this.cellText.update(controller, document.getSendDate(), "semibold");
            } else {
                this.cellText.update(controller, document.getSendDate());
            }

            // This is set on every update because a recycled cell may have held a processing
            // document before.
            this.cellText.setProgressing(document.isProcessing());
            this.setGraphic(this.cellText);

        }

    }

}
