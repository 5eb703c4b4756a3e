/*
 * Toggle button that shows a FontAwesome on or off icon for its state and can update a companion
 * label with matching text and opacity. The icons are built in the constructor, from the
 * PRIMARY_COLOR_PICTO setting or from the given colors. Nothing is shown until addEventListener
 * sets the initial state and starts following changes.
 */
package com.ralsabex.core.ui;

import com.ralsabex.core.Settings;

import javafx.scene.control.Labeled;
import javafx.scene.control.ToggleButton;

import org.controlsfx.glyphfont.FontAwesome;
import org.controlsfx.glyphfont.Glyph;

public class ToggleOnOff extends ToggleButton
{
    /**
     * Left package-visible so subclasses can swap the icons before addEventListener uses them.
     */
    Glyph actived;
    Glyph desactived;
    
    private Labeled label;
    private String activeText;
    private String desactiveText;
    
    public ToggleOnOff()
    {
        actived = IconFactory.geticon(FontAwesome.Glyph.TOGGLE_ON, 28d, Settings.getInstance().getString("PRIMARY_COLOR_PICTO","#FFFFFF"));
        desactived = IconFactory.geticon(FontAwesome.Glyph.TOGGLE_OFF, 28d, Settings.getInstance().getString("PRIMARY_COLOR_PICTO","#FFFFFF"));
    }
    
    public ToggleOnOff(final String colorEnabled, final String colorDisabled)
    {
        actived = IconFactory.geticon(FontAwesome.Glyph.TOGGLE_ON, 28d, colorEnabled);
        desactived = IconFactory.geticon(FontAwesome.Glyph.TOGGLE_OFF, 28d, colorDisabled);
    }
    
    public void setLabel(Labeled label, String activeText, String desactiveText)
    {
        this.label = label;
        this.activeText = activeText;
        this.desactiveText = desactiveText;
    }
    
    private void setLabelText(boolean selected)
    {
        // Does nothing until setLabel is called. Selected text is fully opaque and unselected text
        // drops to 0.8 opacity.
        if (this.label != null)
        {
            if (selected)
            {
                label.setStyle("-fx-opacity: 1");
                label.setText(activeText);
            }
            else
            {
                label.setStyle("-fx-opacity: 0.8");
                label.setText(desactiveText);
            }
        }
    }
    
    public void addEventListener(boolean selected)
    {
        // Same as the full form, with callbacks that do nothing.
        addEventListener(selected, () -> {
        }, () -> {
        });
    }
    
    public void addEventListener(boolean selected, Runnable onSelect, Runnable onUnselect)
    {
        // The state is set before the listener exists, so the starting value runs no callback; the
        // label and icon for it are applied directly below.
        this.setSelected(selected);
        selectedProperty().addListener((observable, oldValue, newValue) ->
        {
            setLabelText(newValue);
            if (newValue)
            {
                this.setGraphic(actived);
                onSelect.run();
            }
            else
            {
                this.setGraphic(desactived);
                onUnselect.run();
            }
        });
        setLabelText(selected);
        if (selected)
            this.setGraphic(actived);
        else
            this.setGraphic(desactived);
    }
}
