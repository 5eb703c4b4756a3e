/*
 * Builds table cells holding one "Restaurer" button for the Document in each row. A restorable
 * document gets the default button style and a listener, registered through the factory's
 * controller, that calls document.undelete(). A non-restorable one gets the alternate style at 0.6
 * opacity and no listener. While the document is processing, the whole cell is dimmed to 0.2 and
 * no listener is attached either way.
 */
package com.ralsabex.controllers.components.tableView.cellFactories.cybble.document;

import com.ralsabex.controllers.abstracts.BaseController;
import com.ralsabex.core.I18n;
import com.ralsabex.core.ui.IconFactory;
import com.ralsabex.interfaces.IFilterable;
import com.ralsabex.interfaces.IGarbageAllowable;
import com.ralsabex.models.tree.common.Document;

import javafx.event.ActionEvent;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.layout.VBox;
import javafx.util.Callback;

import org.controlsfx.glyphfont.FontAwesome;

public class DocumentUndeleteActionsCellFactory implements Callback<TableColumn<IFilterable, Integer>, TableCell<IFilterable, Integer>>, IGarbageAllowable {

  private BaseController controller;
  private boolean isGarbaged = false;

  private class UndeleteActionsCell extends TableCell<IFilterable, Integer> implements IGarbageAllowable {
    private boolean isGarbaged = false;

    @Override
    public void setGarbaged() {
      this.isGarbaged = true;
    }

    @Override
    public boolean isGarbaged() {
      return isGarbaged;
    }

    @Override
    protected void updateItem(Integer item, boolean empty) {
      super.updateItem(item, empty);

      if (!empty && item != null && getTableRow() != null && getTableRow().getItem() != null) {
        // The cast assumes every row item in this column is a Document.
        Document document = (Document) getTableRow().getItem();


        VBox vBox = new VBox();
        vBox.setSpacing(10d);
        vBox.setAlignment(Pos.CENTER);

        Button undelete = new Button();

        // Restorability is checked twice, once for the style classes and once for opacity, so both
        // always agree for a given update.
        if (!document.isRestorable()) {
          undelete.getStyleClass().addAll("inputbuttonLarge", "buttonTextColor", "segoe", "buttonBackgroundColor");
        } else {
          undelete.getStyleClass().addAll("inputbuttonLarge", "buttonTextColorDefault", "segoe", "buttonBackgroundColorDefault", "hover");
        }


        undelete.setText(I18n.getInstance().getString("Restaurer"));

        if (!document.isRestorable()) {
          undelete.setOpacity(0.6);
        }

        undelete.setGraphic(IconFactory.geticon(FontAwesome.Glyph.REFRESH, 22d, "#FFFFFF"));
        undelete.setGraphicTextGap(12d);

        vBox.getChildren().add(undelete);

        // The processing check wins over restorability: even a restorable document gets no
        // undelete action until a later update rebuilds the cell after processing ends.
        if (document.isProcessing()) {
          vBox.setOpacity(0.2);
        } else {
          if (document.isRestorable()) {
            controller.addActionEventListener(undelete, ActionEvent.ACTION, event -> document.undelete());
          }
        }
        setGraphic(vBox);


      } else {
        // Only the graphic is cleared because this cell never sets text.
        setGraphic(null);
      }
    }
  }

  public DocumentUndeleteActionsCellFactory(BaseController controller) {
    this.controller = controller;
  }

  @Override
  public void setGarbaged() {
    this.isGarbaged = true;
  }

  @Override
  public boolean isGarbaged() {
    return isGarbaged;
  }

  @Override
  public TableCell<IFilterable, Integer> call(TableColumn<IFilterable, Integer> param) {
    // Each call returns an independent cell; only the controller is shared through the enclosing
    // factory.
    return new UndeleteActionsCell();
  }
}
