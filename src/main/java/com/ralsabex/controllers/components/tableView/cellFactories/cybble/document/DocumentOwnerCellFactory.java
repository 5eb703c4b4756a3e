/*
 * Builds the table cells that show a Document's owner as centered text, in semibold when the
 * document counts as unread. Each cell creates one CellText from its table view the first time it
 * is needed and keeps it across updateItem calls. On each update it refreshes that CellText's
 * text, weight and progress state from the row's Document.
 */
package com.ralsabex.controllers.components.tableView.cellFactories.cybble.document;

import com.ralsabex.controllers.abstracts.BaseController;
import com.ralsabex.controllers.components.tableView.cellComponents.CellText;
import com.ralsabex.interfaces.IFilterable;
import com.ralsabex.interfaces.IGarbageAllowable;
import com.ralsabex.models.tree.common.Document;

import javafx.geometry.Pos;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

public class DocumentOwnerCellFactory
            implements Callback<TableColumn<IFilterable, Integer>,
            TableCell<IFilterable, Integer>>, IGarbageAllowable {

    /**
     * Passed to CellText.update on each refresh.
     */
    private BaseController controller;
    private boolean isGarbaged = false;

    public DocumentOwnerCellFactory(BaseController controller) {
        this.controller = controller;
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
        return new OwnerCell();
    }

    private class OwnerCell extends TableCell<IFilterable, Integer> implements IGarbageAllowable {
        private CellText cellText;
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

            // Empty rows, null values and rows without an item drop both text and graphic, so a
            // reused cell shows nothing from its previous row.
            if (empty || item == null || getTableRow() == null || getTableRow().getItem()==null) {
                setText(null);
                setGraphic(null);
            } else {
                final Document document = (Document)getTableRow().getItem();
                setAlignment(Pos.CENTER);

                // Stays empty when the document has no owner, so the cell then shows a blank
                // label.
                String text = "";
                if(document.getOwner()!=null){
                    text = document.getOwner().toString();
                }
                // Created once per cell and reused, since updateItem runs again each time the cell
                // is recycled to another row.
                if(cellText==null){
                    cellText = CellText.getInstance(this.getTableView());
                }

                // Sent documents are bold while not read. Received ones are bold only while read
                // neither by email nor by Cybble, so a received document read by email alone is
                // normal weight. Any other type is never bold.
                boolean bold = false;
                if(document.getType() == Document.TYPE_SEND_DOCUMENT){
                    if(!document.isRead()){
                        bold = true;
                    }
                }else if(document.getType() == Document.TYPE_RECEIVED_DOCUMENT){
                    if(!document.isReadByEmail() && !document.isReadByCybble()){
                        bold = true;
                    }
                }
                if(bold){
                    cellText.update(controller, text,"center","semibold");
                }else {
                    cellText.update(controller, text,"center");
                }

                // Set on every refresh, so a recycled cell does not keep the previous row's
                // processing state.
                cellText.setProgressing(document.isProcessing());
                setGraphic(cellText);
            }
        }
    }
}
