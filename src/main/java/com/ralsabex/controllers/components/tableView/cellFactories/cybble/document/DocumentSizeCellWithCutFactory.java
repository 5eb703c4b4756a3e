/*
 * Builds table cells that show a document's page count and size in ko, plus a scissors link that
 * opens the document's cut PDF for eligible multi-page documents. The factory holds one controller
 * and passes it to every cell it creates, and the cells use it for CellText updates and for
 * listener registration. Each cell ignores its Integer item except as a presence check and reads
 * the Document from its table row. It keeps its two CellText nodes across updates but builds a
 * fresh VBox each time. Empty or unbound rows get both text and graphic cleared.
 */
package com.ralsabex.controllers.components.tableView.cellFactories.cybble.document;

import com.ralsabex.controllers.abstracts.BaseController;
import com.ralsabex.controllers.components.tableView.cellComponents.CellText;
import com.ralsabex.core.AppLogger;
import com.ralsabex.core.Behavior;
import com.ralsabex.core.I18n;
import com.ralsabex.core.Util;
import com.ralsabex.core.ui.IconFactory;
import com.ralsabex.interfaces.IFilterable;
import com.ralsabex.interfaces.IGarbageAllowable;
import com.ralsabex.models.tree.common.Document;

import java.net.URISyntaxException;

import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.util.Callback;

import org.controlsfx.glyphfont.FontAwesome;

/**
 * Factory bound to a tableColumnCybble {@link TableColumnCybble} responsable for display document size
 */
public class DocumentSizeCellWithCutFactory implements Callback<TableColumn<IFilterable, Integer>, TableCell<IFilterable, Integer>>, IGarbageAllowable {

  /**
   * Shared by every cell that call creates; each cell passes it to CellText.update and uses it to
   * register the cut link's mouse listener.
   */
  private BaseController controller;
  private boolean isGarbaged = false;

  /**
   * a custom cell to represent document size
   */
  private class IntCell extends TableCell<IFilterable, Integer> implements IGarbageAllowable {

    /**
     * Created lazily from the table view on the first filled update and reused afterwards, so a
     * recycled cell keeps updating the same node instead of allocating a new one.
     */
    private CellText cellTextSize;
    private CellText cellTextCut;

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
        Document document = (Document) getTableRow().getItem();
        getStyleClass().add("textCell");
        setAlignment(Pos.CENTER);
        VBox vBox = new VBox(5);
        vBox.setFillWidth(true);
        vBox.setAlignment(Pos.CENTER);

        String value;

        // Example: 3 pages and size 120 give "3 " + the "pages" string + " / 120 ko", and exactly
        // 1 page picks the "page" key instead. A count of 0 or less falls back to the size alone,
        // "120 ko".
        if (document.getPagesCount() > 0) {
          value = String.valueOf(document.getPagesCount()).concat(" ").concat(document.getPagesCount() == 1 ? I18n.getInstance().getString("page") : I18n.getInstance().getString("pages")).concat(" / ").concat(String.valueOf(document.getSize())).concat(" ko");
        } else {
          value = String.valueOf(document.getSize()).concat(" ko");
        }

        if (cellTextSize == null) {
          cellTextSize = CellText.getInstance(getTableView());
        }

        // unread documents of type 12 or 11 are shown in bold
        boolean bold = false;
        // Sent documents are bold only while unread, and received ones only when neither
        // isReadByEmail nor isReadByCybble is true. Any other type is never bold.
        if (document.getType() == Document.TYPE_SEND_DOCUMENT) {
          if (!document.isRead()) {
            bold = true;
          }
        } else if (document.getType() == Document.TYPE_RECEIVED_DOCUMENT) {
          if (!document.isReadByEmail() && !document.isReadByCybble()) {
            bold = true;
          }
        }


        // The bold flag is also reused for the cut link further down, so both lines of the cell
        // share the same weight.
        if (bold) {
          cellTextSize.update(controller, value, "center", "semibold");
        } else {
          cellTextSize.update(controller, value, "center");
        }

        // Mirrors the document's processing state on the size text; the cut link gets the same
        // flag below.
        cellTextSize.setProgressing(document.isProcessing());
        vBox.getChildren().addAll(new Node[]{cellTextSize});


        // The link appears only when all three hold: the agent has the cut module, there are at
        // least 2 pages (a single-page document never gets it), and the document lacks the
        // POST_SIGN behavior.
        if (document.getAgent().hasModuleCutDocumentReceived() && document.getPagesCount() > 1 && !document.getBehavior().hasBehavior(Behavior.BehaviorValue.POST_SIGN)) {
          HBox hBox = new HBox();
          hBox.setAlignment(Pos.CENTER);

          if (cellTextCut == null) {
            cellTextCut = CellText.getInstance(getTableView());
          }


          if (bold) {
            cellTextCut.update(controller, I18n.getInstance().getString("Découper le document"), "hyperlink", "center", "semibold");
          } else {
            cellTextCut.update(controller, I18n.getInstance().getString("Découper le document"), "hyperlink", "center");
          }


          cellTextCut.setProgressing(document.isProcessing());


          hBox.getChildren().addAll(new Node[]{IconFactory.geticon(FontAwesome.Glyph.SCISSORS, 18d, "#6A6A6A"), cellTextCut});

          // The listener sits on the whole HBox, so releasing the mouse on either the icon or the
          // text opens the cut PDF URL. A URISyntaxException is logged and not rethrown.
          controller.addMouseEventListener(hBox, MouseEvent.MOUSE_RELEASED, mouseEvent -> {
            try {
              Util.getInstance().openUrl(document.getCutPdf().getUrl());
            } catch (URISyntaxException e) {
              AppLogger.getInstance().logException(this, e);
            }
          });


          vBox.getChildren().add(hBox);
        }
        // Replacing the graphic with the new VBox discards the previous update's layout, including
        // the earlier HBox.
        setGraphic(vBox);
      } else {
        // Clearing both properties stops a recycled cell from showing the last document's content.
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
  public DocumentSizeCellWithCutFactory(BaseController controller) {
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
   * @return the custom document size cell
   */
  @Override
  public TableCell<IFilterable, Integer> call(TableColumn<IFilterable, Integer> param) {
    // Every column cell gets its own IntCell; apart from the factory's controller, no state is
    // shared between cells.
    return new IntCell();
  }
}
