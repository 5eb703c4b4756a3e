/*
 * Extends the standard pagination skin with a page-size ChoiceBox placed inside the control's
 * pagination bar. The choice starts from the value stored under the control's settings key, or 100
 * when none is stored. Each new choice is saved back and announced with PAGINATION_CHANGED to the
 * control's controller.
 */
package com.ralsabex.core.ui;

import com.ralsabex.core.Facade;
import com.ralsabex.core.I18n;
import com.ralsabex.core.Notification;
import com.ralsabex.core.Notify;
import com.ralsabex.core.Settings;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Pos;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;

public class PaginationSkin extends javafx.scene.control.skin.PaginationSkin
{
    public PaginationSkin(Pagination pagination)
    {
        super(pagination);
        
        ObservableList<Integer> perPage = FXCollections.observableArrayList();
        perPage.add(5);
        perPage.add(10);
        perPage.add(25);
        perPage.add(50);
        perPage.add(100);
        perPage.add(500);
        
        final ChoiceBox<Integer> choiceBoxPerPage = new ChoiceBox<>();
        choiceBoxPerPage.setItems(perPage);
        // Set before the listener below is attached, so loading the stored value neither saves it
        // again nor sends a notification.
        choiceBoxPerPage.setValue(Settings.getInstance().getInteger(pagination.getKeyPerPage(), 100));
        
        pagination.getBaseController().addPropertyEventListener(choiceBoxPerPage.getSelectionModel().selectedItemProperty(), change ->
        {
            Integer choiceBoxValue = (Integer) change.getNewValue();
            Settings.getInstance().setInteger(pagination.getKeyPerPage(), choiceBoxValue);
            Facade.getInstance().sendNotification(new Notification(Notify.PAGINATION_CHANGED), pagination.getBaseController());
        });
        
        Label label = new Label(I18n.getInstance().getString("Nbre par page :"));
        label.getStyleClass().setAll("segoe");
        label.setMinWidth(85);
        
        // The lookup runs after super(), once the default skin has built its nodes, so the
        // selector box joins the standard navigation controls.
        StackPane paginationControl = (StackPane) pagination.lookup(".pagination-control");
        HBox hBox = new HBox(7);
        hBox.setAlignment(Pos.CENTER);
        hBox.setLayoutX(90);
        hBox.setLayoutY(22);
        hBox.getChildren().setAll(label, choiceBoxPerPage);
        
        paginationControl.getChildren().add(hBox);
    }
}
