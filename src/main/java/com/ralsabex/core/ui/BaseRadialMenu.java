package com.ralsabex.core.ui;

import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.paint.Color;
import javafx.scene.paint.Paint;

import jfxtras.labs.scene.control.radialmenu.RadialMenu;
import jfxtras.labs.scene.control.radialmenu.RadialMenuItem;

/**
 * Basic component that is a specialized RadialMenu
 *
 * @see RadialMenu RadialMenu
 */
public class BaseRadialMenu extends RadialMenu
{
    public BaseRadialMenu(Paint bgFill, Paint bgMouseOverFill, Node centerGraphic)
    {
        super(-110d, 30D, 100d, 0D, bgFill, bgMouseOverFill, Color.WHITE, Color.TRANSPARENT, false, RadialMenu.CenterVisibility.ALWAYS, centerGraphic);
        this.getStyleClass().add("cybblePanelscontentButtonsCircular");
        // Rebuild the center group with only the stroke shape, then set the center graphic again
        this.centerGroup.getChildren().clear();
        this.centerGroup = new Group();
        this.centerGroup.getChildren().add(centerStrokeShape);
        this.centerGroup.setPickOnBounds(true);
        this.getChildren().add(this.centerGroup);
        this.centerGraphic = new SimpleObjectProperty<>(centerGraphic);
        this.setCenterGraphic(centerGraphic);
    }

    @Override
    public void addMenuItem(RadialMenuItem radialMenuItem)
    {
        super.addMenuItem(radialMenuItem);
    }

    boolean isShowing()
    {
        return this.itemGroup.isVisible();
    }
}
