/*
 * Builds table cells that show a pair of buttons for the Document in each row, one to approve and
 * one to refuse sending it. Clicking either button posts a Notification through the Facade
 * singleton, DOCUMENT_SEND_VALIDATE or DOCUMENT_SEND_INVALIDATE, carrying that document. The cell
 * itself never changes the document, so the outcome depends on whoever receives the notification.
 * Listeners are registered through the controller that the factory holds.
 */
package com.ralsabex.controllers.components.tableView.cellFactories.cybble.document;

import com.ralsabex.controllers.abstracts.BaseController;
import com.ralsabex.core.Facade;
import com.ralsabex.core.I18n;
import com.ralsabex.core.Notification;
import com.ralsabex.core.Notify;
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

/**
 * Factory bound to a tableColumnCybble {@link com.ralsabex.controllers.components.tableView.column.TableColumnCybble} responsable for displaying buttons to validate or not a document should we send
 */
public class DocumentValidSendCellFactory implements Callback<TableColumn<IFilterable, Integer>, TableCell<IFilterable, Integer>>, IGarbageAllowable {

  /**
   * Shared by every cell that call creates and used only to register the two buttons' action
   * listeners.
   */
  private BaseController controller;
  private boolean isGarbaged = false;

  /**
   * a custom cell displaying two buttons (yes no) for document validation or not
   */
  private class DocumentValidSendCell extends TableCell<IFilterable, Integer> implements IGarbageAllowable {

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
        // The cast assumes every row item in this column is a Document; the Integer item itself
        // only gates rendering.
        Document document = (Document) getTableRow().getItem();
        VBox vBox = new VBox(12d);
        vBox.getStyleClass().add("textCell");
        vBox.setFillWidth(true);
        vBox.setAlignment(Pos.CENTER);


        Button valid = new Button(I18n.getInstance().getString("Valider l'envoi"));
        valid.getStyleClass().addAll("inputbutton", "segoe", "hover");
        // The inline style overrides colors from the style classes: green for validate and red for
        // refuse. The fixed 180px preferred width makes both stacked buttons line up.
        valid.setStyle("-fx-background-color:#55B055; -fx-font-size: 10pt; -fx-text-fill: #FFFFFF;-fx-pref-width: 180px;");
        Button invalid = new Button(I18n.getInstance().getString("Refuser l'envoi"));
        invalid.getStyleClass().addAll("inputbutton", "segoe", "buttonBackgroundColor", "hover");
        invalid.setStyle("-fx-background-color:#D24945; -fx-font-size: 10pt;-fx-text-fill: #FFFFFF;-fx-pref-width: 180px;");

        // The lambda captures the document read during this update, so the notification always
        // carries the row's document as it was when the cell was filled.
        controller.addActionEventListener(valid, ActionEvent.ACTION, actionEvent -> Facade.getInstance().sendNotification(new Notification(Notify.DOCUMENT_SEND_VALIDATE, document)));

        // Same pattern as the validate button, but with the invalidate notification.
        controller.addActionEventListener(invalid, ActionEvent.ACTION, actionEvent -> Facade.getInstance().sendNotification(new Notification(Notify.DOCUMENT_SEND_INVALIDATE, document)));

        vBox.getChildren().addAll(valid, invalid);
        // A fresh VBox with fresh buttons and listeners is built on every filled update and
        // replaces the previous graphic.
        setGraphic(vBox);

      } else {
        // Clearing text and graphic keeps a recycled cell from showing buttons for a document no
        // longer in its row.
        setText(null);
        setGraphic(null);
      }
    }
  }

  /**
   * class constructor
   *
   * @param controller a base controller
   */
  public DocumentValidSendCellFactory(BaseController controller) {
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

  /**
   * override of {@link Callback#call(Object)}
   *
   * @param param the column passed as param
   * @return the custom cell displaying the validation buttons
   */
  @Override
  public TableCell<IFilterable, Integer> call(TableColumn<IFilterable, Integer> param) {
    // Each call returns a new independent cell; the controller is the only state shared through
    // the enclosing factory.
    return new DocumentValidSendCell();
  }
}
