/*
 * Toggle button whose picture switches between cached ON and OFF images through a binding on its
 * selected state, and which can run one callback on select and another on unselect.
 */
package com.ralsabex.core.ui;

import com.ralsabex.core.ImageCache;

import javafx.beans.binding.Bindings;
import javafx.scene.control.ToggleButton;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

public class ToggleOnOffBootstrap extends ToggleButton
{
    public ToggleOnOffBootstrap()
    {
        Image actived = new ImageCache("com/ralsabex/graphics/40-ON.png").getImage();
        Image desactived = new ImageCache("com/ralsabex/graphics/40-OFF.png").getImage();
        ImageView toggleImage = new ImageView();
        toggleImage.imageProperty().bind(
                Bindings.when(
                        selectedProperty()).then(actived).otherwise(desactived)
        );
        setGraphic(toggleImage);
        setStyle("-fx-cursor: hand;");
    }
    
    public void addEventListener(boolean selected, Runnable onSelect, Runnable onUnselect)
    {
        // The state is set before the listener is added, so the starting value runs neither
        // callback.
        this.setSelected(selected);
        selectedProperty().addListener((observable, oldValue, newValue) ->
        {
            if (newValue)
                onSelect.run();
            else
                onUnselect.run();
        });
    }
}
