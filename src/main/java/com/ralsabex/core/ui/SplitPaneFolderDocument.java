/*
 * Split pane whose divider between its first two items is restored from, and saved to, the
 * GEDTREE_CONTROLLER_SPLITPANE_POSITION setting. Both add methods insert the node and then run
 * doAdd, which acts only when the item count reaches exactly two.
 */
package com.ralsabex.core.ui;

import com.ralsabex.controllers.abstracts.BaseController;
import com.ralsabex.core.Facade;
import com.ralsabex.core.Settings;

import javafx.beans.property.DoubleProperty;
import javafx.scene.Node;
import javafx.scene.control.SplitPane;

public class SplitPaneFolderDocument extends SplitPane
{
    private BaseController controller;
    
    public SplitPaneFolderDocument(BaseController controller)
    {
        this.controller = controller;
    }
    
    public void add(int index, Node node){
        getItems().add(index, node);
        doAdd();
    }
    
    public void add(Node node){
        getItems().add(node);
        doAdd();
    }
    
    private void doAdd(){
        // With one item there is no divider yet, and adding a third item does not set the divider
        // up again.
        if(getItems().size()==2){
            DoubleProperty dividerPositionProperty = getDividers().get(0).positionProperty();
            // Applied at once and again through a scheduled FX-thread task; 0.2 is used when
            // nothing is stored.
            setDividerPosition(0, Settings.getInstance().getDouble("GEDTREE_CONTROLLER_SPLITPANE_POSITION", 0.2d));
            
            Facade.getInstance().scheduleOnFXThread(()->setDividerPosition(0, Settings.getInstance().getDouble("GEDTREE_CONTROLLER_SPLITPANE_POSITION", 0.2d)), 1);
            // The saving listener is attached by a task scheduled with 2, after the restore task
            // scheduled with 1.
            Facade.getInstance().scheduleOnFXThread(()->{
                if (controller != null
                        && dividerPositionProperty != null) {
                    controller.addPropertyEventListener(dividerPositionProperty, change -> {
                        // Positions are saved only while at least two items are present.
                        if (getItems().size()>1) {
                            Number newValue = (Number) change.getNewValue();
                            Settings.getInstance().setDouble("GEDTREE_CONTROLLER_SPLITPANE_POSITION", newValue.doubleValue());
                        }
                    });
                }
            }, 2);
        }
    }
}
