/*
 * Builds the table cells that show two stacked buttons for a Document row: one deletes the
 * document, the other opens the URL of its cut PDF. Every cell shares the factory's
 * BaseController, and each button handler is registered through that controller. A cell builds its
 * content in updateItem from the row's Document, and uses its own Integer value only in a null
 * test. The factory and each cell both carry a garbage flag that setGarbaged sets and isGarbaged
 * reports.
 */
package com.ralsabex.controllers.components.tableView.cellFactories.cybble.document;

import com.ralsabex.controllers.abstracts.BaseController;
import com.ralsabex.core.AppLogger;
import com.ralsabex.core.I18n;
import com.ralsabex.core.Util;
import com.ralsabex.core.ui.IconFactory;
import com.ralsabex.interfaces.IFilterable;
import com.ralsabex.interfaces.IGarbageAllowable;
import com.ralsabex.models.tree.common.Document;

import java.net.URISyntaxException;

import javafx.event.ActionEvent;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.layout.VBox;
import javafx.util.Callback;

import org.controlsfx.glyphfont.FontAwesome;

public class DocumentErrorActionsCellFactory
            implements Callback<TableColumn<IFilterable, Integer>,
            TableCell<IFilterable, Integer>>, IGarbageAllowable {

    /**
     * The controller is shared by every cell made here, and the delete and control button handlers
     * are registered through it.
     */
    private BaseController controller;
    private boolean isGarbaged = false;

    public DocumentErrorActionsCellFactory(BaseController controller) {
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
        // JavaFX reuses the returned cells across rows, so all row data is read in updateItem and
        // not here.
        return new ErrorActionsCell();
    }

    private class ErrorActionsCell extends TableCell<IFilterable, Integer> implements IGarbageAllowable {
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
            // Clears the graphic for empty rows, null values and cells not yet attached to a row
            // with an item, so a reused cell does not keep the buttons of its previous document.
            if (empty || item == null || getTableRow() == null || getTableRow().getItem()==null) {
                setGraphic(null);
            } else {
                // Assumes every row item of this table is a Document; any other IFilterable throws
                // ClassCastException here.
                final Document document = (Document)getTableRow().getItem();
                VBox vBox = new VBox();
                vBox.setSpacing(10);
                vBox.setAlignment(Pos.CENTER);

                Button remove = new Button();
                remove.setText(I18n.getInstance().getString("Supprimer"));
                remove.setGraphic(IconFactory.geticon(FontAwesome.Glyph.TIMES_CIRCLE, 22d, "#3C3C3C"));
                remove.setGraphicTextGap(12);
                remove.getStyleClass().addAll("inputbuttonLarge",
                                                "buttonTextColor",
                                                "segoe",
                                                "buttonBackgroundColor",
                                                "hover");

                controller.addActionEventListener(remove,ActionEvent.ACTION, (event)->{
                    // Inside the lambda, this is still the enclosing cell, so the log entry names
                    // the cell as its source.
                    AppLogger.getInstance().log(this,"DELETE DOCUMENT "+document.getId());
                    document.delete();
                });

                vBox.getChildren().add(remove);

                Button cut = new Button();
                cut.setText(I18n.getInstance().getString("Contrôler"));

                cut.getStyleClass().addAll("inputbuttonLarge",
                                            "buttonTextColorDefault",
                                            "segoe",
                                            "buttonBackgroundColorDefault",
                                            "hover");

                cut.setGraphic(IconFactory.geticon(FontAwesome.Glyph.FILE_PDF_ALT, 22d, "#FFFFFF"));
                cut.setGraphicTextGap(12);

                controller.addActionEventListener(cut,ActionEvent.ACTION, (event)->{
                    try {
                        // A URISyntaxException from openUrl is only logged; nothing is shown to
                        // the user and the button stays usable.
                        Util.getInstance().openUrl(document.getCutPdf().getUrl());
                    } catch (URISyntaxException e) {
                        AppLogger.getInstance().logException(this,e);
                    }
                });

                vBox.getChildren().add(cut);

                setGraphic(vBox);
            }
        }
    }
}
