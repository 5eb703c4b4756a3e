/*
 * Builds table cells that show a centered checkbox tied to the selection flag of the row's
 * Document. The table calls `call` once per cell, and each cell redraws itself in `updateItem`
 * when it is assigned a row. The cell reads the Document from the table row, so the Integer item
 * only decides whether the cell is blank. Both the factory and each cell carry a garbage flag that
 * `setGarbaged` sets and `isGarbaged` reports.
 */
package com.ralsabex.controllers.components.tableView.cellFactories.common;

import com.ralsabex.controllers.abstracts.BaseController;
import com.ralsabex.interfaces.IFilterable;
import com.ralsabex.interfaces.IGarbageAllowable;
import com.ralsabex.models.tree.common.Document;

import javafx.geometry.Pos;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.layout.VBox;
import javafx.util.Callback;

public class DocumentCheckboxCellFactory implements Callback<TableColumn<IFilterable, Integer>, TableCell<IFilterable, Integer>>, IGarbageAllowable {

    private boolean isGarbaged = false;
    private BaseController controller;

    public DocumentCheckboxCellFactory(BaseController controller) {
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
        return new DocumentCheckboxCell();
    }

    private class DocumentCheckboxCell extends TableCell<IFilterable, Integer> implements IGarbageAllowable {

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

            // Table cells are reused across rows, so a blank or rowless cell must drop its graphic
            // or it would keep showing the checkbox of the document it held before.
            if (empty || item == null || this.getTableRow() == null || this.getTableRow().getItem() == null) {
                this.setText(null);
                this.setGraphic(null);
                return;
            }

            // The cast assumes every row item in this table is a Document; any other IFilterable
            // row would throw a ClassCastException here.
            final Document document = (Document) this.getTableRow().getItem();
            final VBox vBox = new VBox(5);
            vBox.setFillWidth(true);
            vBox.setAlignment(Pos.CENTER);
            final CheckBox checkbox = new CheckBox();
            // The box is set from the document before the listener is attached, so this initial
            // value is not written back to the document.
            checkbox.setSelected(document.isSelected());
            // A new checkbox and listener are made on every update, and each toggle copies the new
            // boolean into the document's selected flag through the controller's listener
            // registration.
            controller.addPropertyEventListener(checkbox.selectedProperty(), (change) -> {
                document.setSelected((Boolean) change.getNewValue());
            });
            vBox.getChildren().addAll(checkbox);

            // A document still processing is dimmed to 20% opacity, and any other document is
            // shown at full opacity.
            if (document.isProcessing()) {
                vBox.setOpacity(0.2);
            } else {
                vBox.setOpacity(1.0);
            }

            this.setGraphic(vBox);

        }
    }
}
