/*
 * Read-only indicator built on ToggleOnOff: it is disabled, uses small circle icons, and once
 * linked by setToggle it shows the opposite of another toggle's state, selected while that toggle
 * is off.
 */
package com.ralsabex.core.ui;

import javafx.scene.control.ToggleButton;

import org.controlsfx.glyphfont.FontAwesome;

public class ToggleView extends ToggleOnOff
{
    public ToggleView()
    {
        actived = IconFactory.geticon(FontAwesome.Glyph.CIRCLE_THIN, 15D, "#AAAAAA");
        desactived = IconFactory.geticon(FontAwesome.Glyph.CHECK_CIRCLE, 15D, "#2c55a2");
        addEventListener(true, () ->
        {
        }, () ->
        {
        });
        setDisable(true);
    }
    
    public void setToggle(ToggleButton toggleButton)
    {
        toggleButton.selectedProperty().addListener((observable, oldValue, newValue) ->
        {
            setSelected(!newValue);
        });
        addEventListener(!toggleButton.isSelected(), () ->
        {
        }, () ->
        {
        });
    }
    
}
