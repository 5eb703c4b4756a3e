/*
 * Shows a read-only list of the agent's partners. Only those for which isRegistered is true
 * appear. It reuses the partner-list base class but hides the drag-and-drop zone, removes the
 * bottom pane, replaces the import and new-partner boxes with empty ones, and ignores paste and
 * file events. The top bar holds only the filter. When loading ends, the filtered partners are put
 * into the three-column table.
 */
package com.ralsabex.controllers.fragments.cybble;

import com.ralsabex.controllers.components.tableView.DocumentTableView;
import com.ralsabex.controllers.views.abstracts.ViewController;
import com.ralsabex.core.I18n;
import com.ralsabex.interfaces.INotification;
import com.ralsabex.models.Agent;
import com.ralsabex.models.Pt;

import java.io.File;
import java.util.Collection;
import java.util.stream.Collectors;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Parent;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

public class PartnersListControllerCybble extends PtsControllerCybble {

    
    /**
     * The constructor is package-private, so only code in this package can create the controller.
     */
    PartnersListControllerCybble(ViewController viewController, Parent container, Agent agent) {
        super(viewController, container, agent);
    }

    @Override
    public boolean isLocked(INotification note) {
        // This returns false for every notification, so this controller never reports itself
        // locked.
        return false;
    }

    @Override
    public void initialize() {
        super.initialize();
        hBoxFilter.setAlignment(Pos.CENTER_LEFT);
        hBoxFilter.setPadding(new Insets(0,7,0,7));
        // Hiding, zeroing the size and setting managed to false together make the drop zone take
        // no layout space as well as stay invisible.
        vBoxDragDrop.setVisible(false);
        vBoxDragDrop.setMaxHeight(0);
        vBoxDragDrop.setMaxWidth(0);
        vBoxDragDrop.setManaged(false);
        BorderPane bottomPartnersMain = (BorderPane) getChildByID("bottomPartnersMain");
        // The parent is cast to VBox, so this throws if the pane sits in any other container.
        // Removing the pane also removes it from the scene.
        VBox parent = (VBox) bottomPartnersMain.getParent();
        parent.getChildren().remove(bottomPartnersMain);
    }

    @Override
    protected void filterAddEventListener() {
        // -1 is JavaFX's USE_COMPUTED_SIZE, so the filter sizes itself from its content. No
        // listener is added here.
        filter.setMinWidth(-1);
        filter.setMaxWidth(-1);
    }

    @Override
    protected BorderPane borderPaneTop(){ 
        BorderPane borderPaneTop = new BorderPane();
        borderPaneTop.setLeft(hBoxFilter);
        return borderPaneTop;
    }
    
    @Override
    protected HBox importHbox(){ return new HBox(); }

    @Override
    protected HBox newPartnerHbox(){ return new HBox(); }

    @Override
    protected void onPasteEvent() {}

    @Override
    protected void onFileRecept(File file) {}

    @Override
    protected void onPtsLoaded(Object[] ptsObject){
        tableViewStackPane.getChildren().setAll(tableView);
        // This cast is unchecked: slot 0 must hold a Collection of Pt, or the filter step throws
        // ClassCastException when it reaches the wrong element. For example, 5 partners of which 2
        // are registered give 2 rows.
        Collection<Pt> collection = (Collection<Pt>) ptsObject[0];
        data.setAll(collection.stream().filter(Pt::isRegistered).collect(Collectors.toList()));
        // The placeholder is set only when nothing is registered. With any row present, the table
        // keeps its earlier placeholder.
        if(data.size() == 0){
            tableView.setPlaceholder(new Label(I18n.getInstance().getString("Vous n'avez aucun,\n partenaire qui utilise RESOPOST")));
        }
        tableView.setItems(data);
        tableView.refresh();
    }
    
    @Override
    protected void initializeTable(){
        tableView.addColumn(DocumentTableView.TypeColumn.PT_NAME_EXPANDABLE);
        tableView.addColumn(DocumentTableView.TypeColumn.PT_ADDRESS);
        tableView.addColumn(DocumentTableView.TypeColumn.PT_IDENTIFIER);
    }
}
