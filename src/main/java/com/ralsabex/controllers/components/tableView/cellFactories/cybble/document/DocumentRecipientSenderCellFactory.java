/*
 * Builds the table cells that show, left aligned, the recipient or folder a Document relates to,
 * in semibold when it counts as unread. The label falls back from the partner recipient, to the
 * folder name, to the first non-numeric parent name of the document's folder. The FolderFactory is
 * asked to build that folder on demand when it is not yet loaded. Each cell keeps one CellText,
 * created when first needed, and refreshes it from the row's Document.
 */
package com.ralsabex.controllers.components.tableView.cellFactories.cybble.document;

import com.ralsabex.controllers.abstracts.BaseController;
import com.ralsabex.controllers.components.tableView.cellComponents.CellText;
import com.ralsabex.interfaces.IFilterable;
import com.ralsabex.interfaces.IGarbageAllowable;
import com.ralsabex.models.tree.common.Document;
import com.ralsabex.models.tree.common.Folder;
import com.ralsabex.models.tree.common.FolderFactory;

import javafx.geometry.Pos;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

public class DocumentRecipientSenderCellFactory  
            implements Callback<TableColumn<IFilterable, Integer>,
            TableCell<IFilterable, Integer>>, IGarbageAllowable {
    
    /**
     * Supplies Folder objects for documents that carry neither a partner recipient nor a folder
     * name.
     */
    private FolderFactory folderFactory;
    private BaseController controller;
    private boolean isGarbaged = false;

    public DocumentRecipientSenderCellFactory(BaseController controller, FolderFactory folderFactory) {
        this.controller = controller;
        this.folderFactory = folderFactory;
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
        return new RecipientSenderCell();
    }    

    private class RecipientSenderCell extends TableCell<IFilterable, Integer> implements IGarbageAllowable {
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

            if (empty || item == null || getTableRow() == null || getTableRow().getItem()==null) {
                setText(null);
                setGraphic(null);
            } else {
                final Document document = (Document)getTableRow().getItem();
                
                setAlignment(Pos.CENTER_LEFT);

                String text = "";
                // Both getters must return non-null strings, since length() is called on them; an
                // empty string moves on to the next source.
                if(document.getPartnerRecipient().length()>0){
                    text = document.getPartnerRecipient();
                }else if(document.getFolderName().length()>0){
                    text = document.getFolderName();
                }else{                    
                    // For example, with an empty partner and folder name and a folder not yet
                    // known, the first lookup returns null, buildByFolderId runs and the lookup is
                    // repeated. If the folder is still null, the text stays empty.
                    Folder folder = folderFactory.getFolderById(document.getFolderId());
                    if(folder==null){
                        folderFactory.buildByFolderId(document.getFolderId());
                    }
                    folder = folderFactory.getFolderById(document.getFolderId());
                    if(folder!=null){
                        text = folder.getFirstParentWithNameNotNumeric();
                    }
                }

                // Created once per cell and reused as the cell is recycled across rows.
                if(cellText==null){
                    cellText = CellText.getInstance(this.getTableView());
                }

                // Sent documents are bold while unread. Received ones are bold only when read
                // neither by email nor by Cybble. Any other type is never bold.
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
                    cellText.update(controller, text,"semibold");
                }else{
                    cellText.update(controller, text);
                }

                // Set on every refresh, so a recycled cell does not keep the previous row's
                // processing state.
                cellText.setProgressing(document.isProcessing());
                setGraphic(cellText);
            }
        }
    }
}
