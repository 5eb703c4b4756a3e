/*
 * Shows, for one agent, each identifier from the agent's VAT collision list as its own panel in a
 * StackPane, with a warning text and a table of that identifier's Pt entries. initialize builds
 * one BorderPane per key. Each panel is backed by a cached DocumentTableView and a cached
 * observable list filled from the data map. The next button removes the top panel until only one
 * remains, and the close button posts CYBBLE_PANEL_CHANGE to move to the partners panel. Because
 * this controller also listens for CYBBLE_PANEL_CHANGE, that notification triggers onDestroy.
 * onDestroy empties the lists, the map and the table cache and unregisters each table.
 */
package com.ralsabex.controllers.views.cybble;

import com.ralsabex.controllers.components.tableView.DocumentTableView;
import com.ralsabex.controllers.fragments.abstracts.FragmentController;
import com.ralsabex.controllers.views.abstracts.ViewController;
import com.ralsabex.core.Facade;
import com.ralsabex.core.I18n;
import com.ralsabex.core.Notification;
import com.ralsabex.core.Notify;
import com.ralsabex.core.ui.IconFactory;
import com.ralsabex.interfaces.IFilterable;
import com.ralsabex.interfaces.IIdentifier;
import com.ralsabex.interfaces.INotification;
import com.ralsabex.models.Agent;
import com.ralsabex.models.Pt;
import com.ralsabex.models.factories.PtFactory;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import org.controlsfx.glyphfont.FontAwesome;

public class TvaCollisionsController extends FragmentController {

    private final Agent agent;
    /**
     * Filled in initialize from PtFactory. Its keys decide how many panels are built.
     */
    private HashMap<IIdentifier, HashSet<Pt>> data;
    private StackPane stackPane;
    /**
     * These caches are keyed by identifier, so repeated lookups reuse the same table and list.
     */
    private HashMap<IIdentifier, DocumentTableView> tableViews = new HashMap<>();
    private HashMap<IIdentifier, ObservableList<IFilterable>> dataForIIdentifier = new HashMap<>();
    TvaCollisionsController(ViewController viewController, Parent container, Agent agent) {
        super(viewController, container, "tvaCollisionsViewsCybble.fxml");
        this.agent = agent;
    }

    /**
     * Reuses a cached table after refreshing its placeholder. Otherwise it builds a table with
     * four columns and caches it before returning.
     */
    private DocumentTableView getTableView(IIdentifier iIdentifier){
        if (tableViews.containsKey(iIdentifier)){
            tableViews.get(iIdentifier).updatePlaceholder();
            return tableViews.get(iIdentifier);
        } else {
            DocumentTableView tableView = new DocumentTableView(this);
            tableViews.put(iIdentifier, tableView);
            tableView.addColumn(DocumentTableView.TypeColumn.PT_IDENTIFIER);
            tableView.addColumn(DocumentTableView.TypeColumn.PT_STATUS);
            tableView.addColumn(DocumentTableView.TypeColumn.PT_NAME_AND_ADDRESS);
            tableView.addColumn(DocumentTableView.TypeColumn.PT_REMOVE);
            tableView.autoWidth();
            return tableView;
        }
    }

    private ObservableList<IFilterable> getDataForIidentifer(IIdentifier iIdentifier){
        if(dataForIIdentifier.containsKey(iIdentifier)){
            return dataForIIdentifier.get(iIdentifier);
        }
        else{
            // A synchronized observable list seeded by copying the elements of the identifier's Pt
            // set. Later changes to the list do not alter the set held in data.
            ObservableList<IFilterable> _data = FXCollections.synchronizedObservableList(FXCollections.observableArrayList());
            _data.setAll(data.get(iIdentifier));
            dataForIIdentifier.put(iIdentifier, _data);
            return _data;
        }
    }

    @Override
    public void initialize() {
        super.initialize();

        // Must be loaded before the loop below, because both the loop and the cache methods read
        // data.
        data = PtFactory.getInstance(agent).getTvaCollisionsList();

        stackPane = (StackPane)getChildByID("stackPane");

        // HashMap keys have no defined order, so panel order is unspecified. The last panel added
        // sits on top of the StackPane.
        for (IIdentifier iIdentifier : data.keySet()) {
            BorderPane borderPane = new BorderPane();
            borderPane.setPadding(new Insets(5));

            VBox vBoxTitle = new VBox();
            vBoxTitle.setStyle("-fx-background-color:#F0D9DC; -fx-border-color: #FF2118;-fx-border-width: 1px;-fx-border-style: solid; -fx-border-radius: 4px;-fx-background-radius:4px;");

            Label titleExplain = new Label();
            titleExplain.setGraphic(IconFactory.geticon(FontAwesome.Glyph.WARNING, 22.0, "#FF2118"));
            titleExplain.setGraphicTextGap(20);
            titleExplain.getStyleClass().addAll("itemTextSmallest", "segoe");
            titleExplain.setStyle("-fx-text-fill: #FF2118;");
            titleExplain.setWrapText(true);
            titleExplain.setPadding(new Insets(7));

            // The identifier's value is passed as the argument for the %s placeholder in the
            // warning text.
            String titleText = I18n.getInstance().getString('V' + "otre partenaire dont le numéro de TVA est %s dispose de plusieurs agences... Gardez uniquement l'agence destinataire.\nSi vous souhaitez expédier le courrier à plusieurs d'entre elles, ne les supprimez pas : Utilisez les numéros de Siret pour la détection automatique. ", iIdentifier.getValue());
            titleExplain.setText(titleText);
            vBoxTitle.getChildren().setAll(titleExplain);

            borderPane.setTop(vBoxTitle);
            BorderPane.setAlignment(titleExplain, Pos.CENTER_LEFT);
            BorderPane.setMargin(vBoxTitle, new Insets(7,7,7,7));

            DocumentTableView tableView = getTableView(iIdentifier);
            tableView.setItems(getDataForIidentifer(iIdentifier));
            borderPane.setCenter(tableView);

            stackPane.getChildren().add(borderPane);
        }

        final Button close = (Button)getChildByID("close");
        close.setText(I18n.getInstance().getString("Terminer"));
        final Button next = (Button)getChildByID("next");
        next.setText(I18n.getInstance().getString("Suivant"));
        addMouseEventListener(close, MouseEvent.MOUSE_CLICKED, (MouseEvent event) ->
            Facade.getInstance().sendNotification(new Notification(Notify.CYBBLE_PANEL_CHANGE, "PANEL_PARTNERS"))
        );

        // With zero or one panel there is nothing to step through, so next is hidden and
        // setManaged(false) removes it from the layout.
        if(stackPane.getChildren().size() <= 1){
            next.setVisible(false);
            next.setManaged(false);
        } else {
            // Each click removes the topmost (last) child. For example, with 3 panels the first
            // click leaves 2, and the second leaves 1 and hides the button. The size check ignores
            // clicks that arrive after the last removal.
            addMouseEventListener(next, MouseEvent.MOUSE_CLICKED, (MouseEvent event) ->{
                if(stackPane.getChildren().size() > 1) {
                    stackPane.getChildren().remove(stackPane.getChildren().size() - 1);
                    if (stackPane.getChildren().size() <= 1) {
                        next.setVisible(false);
                        next.setManaged(false);
                    }
                }
            });
        }

        final BorderPane tvaCollisionsMain = (BorderPane) getChildByID("tvaCollisionsMain");
        // Makes the fragment's root pane fill the container's height.
        fillNodeHeight((Pane)container, tvaCollisionsMain);
    }

    @Override
    public void onDestroy() {
        // The lists are emptied before the maps are cleared, so no cached list still holds Pt
        // entries afterwards.
        for (ObservableList<IFilterable> _data : dataForIIdentifier.values()) {
            _data.clear();
        }
        data.clear();
        dataForIIdentifier.clear();
        for (DocumentTableView tableView : tableViews.values()) {
            // Each table is unregistered before the cache is emptied.
            tableView.unregister();
        }
        tableViews.clear();
        super.onDestroy();
    }

    @Override
    public void handleNotification(INotification note) {
        super.handleNotification(note);
        switch (note.getName()) {
            case CYBBLE_PANEL_CHANGE:
                // Any panel change, including the one posted by close, destroys this fragment.
                onDestroy();
                break;
        }
    }

    @Override
    public void setListNotificationInterests() {
        super.setBaseListNotificationInterests();
        super.getListNotificationInterests().addAll(new HashSet<>(Collections.singletonList(Notify.CYBBLE_PANEL_CHANGE)));
    }
}
