/*
 * Builds table cells that show the row Document's name without its ".pdf" part as a hyperlink, and
 * pressing the mouse on it opens the document as a regular file. The DocumentsController given to
 * the factory is used both to update the CellText and to register its mouse listener.
 */
package com.ralsabex.controllers.components.tableView.cellFactories.cybble.postSign;

import com.ralsabex.controllers.components.tableView.cellComponents.CellText;
import com.ralsabex.controllers.fragments.abstracts.DocumentsController;
import com.ralsabex.interfaces.IFilterable;
import com.ralsabex.interfaces.IGarbageAllowable;
import com.ralsabex.models.tree.common.Document;

import javafx.geometry.Pos;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.input.MouseEvent;
import javafx.util.Callback;

public class PostSignNameCellFactory implements Callback<TableColumn<IFilterable, Integer>, TableCell<IFilterable, Integer>>, IGarbageAllowable {
  /**
   * Shared by every cell that call creates and needed for both text updates and listener
   * registration.
   */
  private DocumentsController documentsController;
  private boolean isGarbaged = false;

  private class DocumentPostSignNameCell extends TableCell<IFilterable, Integer> implements IGarbageAllowable {

    private boolean isGarbaged = false;
    /**
     * Created lazily from the table view on the first filled update and reused afterwards by the
     * same cell.
     */
    private CellText cellText;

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
        Document document = (Document) getTableRow().getItem();
        setAlignment(Pos.CENTER_LEFT);


        // Example: "report.pdf" becomes "report". "a.pdf.old" becomes "a", because indexOf finds
        // the first match and everything after it is dropped. A name without ".pdf" is shown
        // whole, and the match is case-sensitive, so ".PDF" stays visible.
        int extensionIndex = document.getName().indexOf(".pdf");
        String text = extensionIndex >= 0 ? document.getName().substring(0, extensionIndex) : document.getName();


        if (cellText == null) {
          cellText = CellText.getInstance(getTableView());
        }

        // The lambda captures the document read in this update and opens it with
        // Document.REGULAR_FILE on mouse press.
        documentsController.addMouseEventListener(cellText, MouseEvent.MOUSE_PRESSED, event -> {
          document.open(Document.REGULAR_FILE);
        });

        cellText.update(documentsController, text, "hyperlink");


        // Mirrors the document's processing state on the name text.
        cellText.setProgressing(document.isProcessing());
        setGraphic(cellText);


      } else {
        // Clearing both properties keeps a recycled cell from showing the previous document's
        // name.
        setText(null);
        setGraphic(null);
      }

    }
  }

  public PostSignNameCellFactory(DocumentsController documentsController) {
    this.documentsController = documentsController;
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
    // Each call returns a new cell with its own CellText; only the DocumentsController is shared.
    return new DocumentPostSignNameCell();
  }
}
