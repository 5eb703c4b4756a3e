/*
 * Builds JavaFX table cells that list every signatory of the row's Document as a numbered line
 * with the signatory's text, a tooltip and, for those who have signed, a check icon. The column
 * calls call() for each cell it needs. Each cell then rebuilds its whole graphic in updateItem
 * from the row item. The Integer cell value only decides whether anything is drawn. The factory
 * and each cell keep separate isGarbaged flags, so marking the factory does not mark the cells it
 * produced.
 */
package com.ralsabex.controllers.components.tableView.cellFactories.cybble.postSign;

import com.ralsabex.controllers.abstracts.BaseController;
import com.ralsabex.controllers.components.tableView.cellComponents.CellText;
import com.ralsabex.core.I18n;
import com.ralsabex.core.Util;
import com.ralsabex.core.ui.IconFactory;
import com.ralsabex.interfaces.IFilterable;
import com.ralsabex.interfaces.IGarbageAllowable;
import com.ralsabex.models.UserCybbleSignatory;
import com.ralsabex.models.tree.common.Document;

import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.util.Callback;

import org.controlsfx.glyphfont.FontAwesome;

public class PostSignSignatoriesCellFactory implements Callback<TableColumn<IFilterable, Integer>, TableCell<IFilterable, Integer>>, IGarbageAllowable {

    /**
     * Handed to CellText.update for every signatory line; the inner cells read it through the
     * enclosing factory instance.
     */
    private BaseController controller;
    private boolean isGarbaged = false;

    public PostSignSignatoriesCellFactory( BaseController controller ) {
        this.controller = controller;
    }

    /** {@inheritDoc}*/
    @Override
    public void setGarbaged() {
        this.isGarbaged = true;
    }

    /** {@inheritDoc} */
    @Override
    public boolean isGarbaged() {
        return this.isGarbaged;
    }

    /** {@inheritDoc} */
    @Override
    public TableCell<IFilterable, Integer> call( TableColumn<IFilterable, Integer> param ) {
        // The cell is an inner class, so every cell it returns shares this factory's controller.
        return new SignatoriesCell();
    }

    private class SignatoriesCell extends TableCell<IFilterable, Integer> implements IGarbageAllowable {

        private boolean isGarbaged = false;

        /** {@inheritDoc}*/
        @Override
        public void setGarbaged() {
            isGarbaged = true;
        }

        /** {@inheritDoc} */
        @Override
        public boolean isGarbaged() {
            return isGarbaged;
        }


        @Override
        protected void updateItem( Integer item, boolean empty ) {
            super.updateItem( item, empty );
            // Content comes from the row item, not from the Integer value. The cast to Document is
            // unchecked, so this factory only works in a table whose rows are Document instances;
            // any other row type throws ClassCastException here.
            if (!empty && item != null && getTableRow() != null && getTableRow().getItem() != null) {
                Document document = ( Document ) getTableRow().getItem();

                // A new VBox is built on every filled update; nothing from a previous row is
                // reused.
                VBox vBox = new VBox( 5.0 );
                vBox.getStyleClass().add( "textCell" );
                vBox.setFillWidth( true );
                vBox.setAlignment( Pos.CENTER_LEFT );
                int pos = 0;
                for (UserCybbleSignatory userCybble : document.getSignatoriesList()) {
                    HBox hBoxUserCybble = new HBox( 5.0 );

                    // The pre-increment makes numbering start at 1: the first signatory shows "1",
                    // the second "2", and so on.
                    Text posText = new Text( String.valueOf( ++pos ) );
                    posText.getStyleClass().setAll( "segoe" );
                    hBoxUserCybble.getChildren().add( posText );

                    // getInstance is called once per signatory, each time with this cell's table
                    // view.
                    CellText cellText = CellText.getInstance( getTableView() );
                    // Stays empty when getCompany() is null, whether or not the signatory has
                    // signed, so such lines get a tooltip built from an empty string.
                    String tooltipText = "";
                    cellText.update( controller, userCybble.toString() );

                    if (userCybble.hasSignedDate()) {
                        if (userCybble.getCompany() != null) {
                            // Joins the company name, the signatory text, the localized phrase and
                            // the sign date, separated by line breaks. The I18n key is the French
                            // source phrase itself.
                            tooltipText = userCybble.getCompany().getName().concat( "\n" ).concat( userCybble.toString() ).concat( "\n" ).concat( I18n.getInstance()
                                    .getString( " a signé le courrier le :\n" ) ).concat( userCybble.getSignDocumentDate() );
                        }
                    } else {
                        if (userCybble.getCompany() != null) {
                            tooltipText = userCybble.getCompany().getName().concat( "\n" ).concat( userCybble.toString() ).concat( "\n" ).concat( I18n.getInstance()
                                    .getString( " n'a pas signé le courrier" ) );
                        }
                    }

                    cellText.setTooltip( Util.getInstance().tooltip( tooltipText ) );
                    hBoxUserCybble.getChildren().add( cellText );

                    // Only signed signatories get the check icon; unsigned lines end after the
                    // text.
                    if (userCybble.hasSignedDate()) {
                        hBoxUserCybble.getChildren().add( IconFactory.geticon( FontAwesome.Glyph.CHECK, 16.0, "#2c55a2" ) );
                    }
                    vBox.getChildren().addAll( hBoxUserCybble );
                }
                setGraphic( vBox );
            } else {
                // Both text and graphic are cleared so that a reused cell does not keep showing a
                // previous row's signatories.
                setText( null );
                setGraphic( null );
            }
        }
    }
}
