/*
 * Builds a radial menu from a caller's background fill, hover fill and center graphic by calling
 * the no-argument superclass constructor and then setting the inherited fields directly. The
 * center circle follows the inner radius, and the menu listens to its own fill and visibility
 * properties. A non-public superclass method runs last, so the show animation has a saved start
 * angle to return to.
 */
package com.ralsabex.core.ui;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.paint.Color;
import javafx.scene.paint.Paint;
import javafx.scene.shape.Circle;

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
        // jfxtras-labs 9.0-r1's full constructor uses centerStrokeShape before creating it: its fields are set here
        super();
        this.itemGroup = new Group();
        this.getChildren().add(this.itemGroup);
        // The listener sends each later change of the angle property through setInitialAngle, the
        // same path a direct call takes.
        this.initialAngle = new SimpleDoubleProperty(-110d);
        this.initialAngle.addListener((o, oldValue, newValue) -> setInitialAngle(newValue.doubleValue()));
        this.innerRadius = new SimpleDoubleProperty(30d);
        this.radius = new SimpleDoubleProperty(100d);
        this.offset = new SimpleDoubleProperty(0d);
        this.clockwise = new SimpleBooleanProperty(false);
        this.strokeVisible = new SimpleBooleanProperty(true);
        this.backgroundVisible = new SimpleBooleanProperty(true);
        this.strokeFill = new SimpleObjectProperty<>(Color.WHITE);
        this.strokeMouseOnFill = new SimpleObjectProperty<>(Color.TRANSPARENT);
        this.backgroundFill = new SimpleObjectProperty<>(bgFill);
        this.backgroundMouseOnFill = new SimpleObjectProperty<>(bgMouseOverFill);
        this.centerVisibility = new SimpleObjectProperty<>(RadialMenu.CenterVisibility.ALWAYS);
        this.centerStrokeShape = new Circle();
        // The binding keeps the center circle's radius equal to innerRadius (30 by default), so
        // changing the inner radius also resizes the center.
        this.centerStrokeShape.radiusProperty().bind(this.innerRadius);
        this.centerStrokeShape.setStroke(Color.WHITE);
        this.centerStrokeShape.setFill(bgFill);
        // The menu itself listens to these seven properties, so a fill or visibility change after
        // construction reaches the superclass's change handling.
        this.strokeFill.addListener(this);
        this.strokeMouseOnFill.addListener(this);
        this.backgroundFill.addListener(this);
        this.backgroundMouseOnFill.addListener(this);
        this.centerVisibility.addListener(this);
        this.strokeVisible.addListener(this);
        this.backgroundVisible.addListener(this);
        this.getStyleClass().add("cybblePanelscontentButtonsCircular");
        // Build the center group with only the stroke shape, then set the center graphic
        this.centerGroup = new Group();
        this.centerGroup.getChildren().add(centerStrokeShape);
        this.centerGroup.setPickOnBounds(true);
        this.getChildren().add(this.centerGroup);
        this.centerGraphic = new SimpleObjectProperty<>(centerGraphic);
        this.setCenterGraphic(centerGraphic);
        try { // the start angle the show animation returns to, as the full constructor keeps it
            // The method is not public, so it is looked up on RadialMenu and opened with
            // setAccessible before it is invoked on this instance.
            java.lang.reflect.Method saveState = RadialMenu.class.getDeclaredMethod("saveStateBeforeAnimation");
            saveState.setAccessible(true);
            saveState.invoke(this);
        } catch (ReflectiveOperationException e) {
            // Any reflective failure stops construction rather than leaving the menu without a
            // saved animation state.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void addMenuItem(RadialMenuItem radialMenuItem)
    {
        super.addMenuItem(radialMenuItem);
    }

    /**
     * Package-private check of whether the menu is open, read from the visibility of the group
     * that holds the items.
     */
    boolean isShowing()
    {
        return this.itemGroup.isVisible();
    }
}
