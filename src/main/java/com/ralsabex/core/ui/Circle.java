/*
 * Opens a circular popup of items around a parent node when the primary mouse button is pressed on
 * root. While the popup is shown, master shrinks to 0.9 and the siblings of the parent's
 * great-grandparent shrink and fade. Hiding it restores every child of that ancestor to full size
 * and opacity. The first opening is replayed through the no-argument show, which places the popup
 * at the parent's position.
 */
package com.ralsabex.core.ui;

import com.ralsabex.core.AppLogger;
import com.ralsabex.core.Util;

import java.util.Collection;

import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.control.MenuItem;
import javafx.scene.input.MouseButton;
import javafx.util.Duration;

import jfxtras.scene.layout.CircularPane;
import jfxtras.scene.menu.CirclePopupMenu;

/**
 * Basic component that is a specialized CirclePopupMenu
 *
 * @see CircularPane CircularPane
 */
public class Circle extends CirclePopupMenu {

    // Parent often button
    private final Node parent;
    /**
     * Stays false until the shown state first changes; that first change triggers the re-show
     * instead of the scaling.
     */
    private boolean launchLeastOne=false;

    public Circle(Node master, Node parent, Node root) {
        super(root, MouseButton.PRIMARY);
        this.parent = parent;
        this.setAnimationDuration(Duration.millis(800));
        this.setAnimationInterpolation(CircularPane::animateOverTheArcWithFade);
        this.shownProperty().addListener((observable, oldValue, newValue) -> {
            // hide() changes the shown property again while this flag is already true, so that
            // change runs the restore branch, and the following show() runs the scaling branch.
            if (!launchLeastOne) {
                launchLeastOne = true;
                hide();
                show();
            } else if (newValue) {
                try {
                    master.setScaleX(0.9);
                    master.setScaleY(0.9);
                    // Each level is checked because the parent may sit fewer than four levels
                    // deep; in that case the effect is skipped.
                    if (parent.getParent() != null && parent.getParent().getParent() != null
                            && parent.getParent().getParent().getParent() != null
                            && parent.getParent().getParent().getParent().getParent() != null) {
                        // The excluded node is the parent's great-grandparent, the branch that
                        // holds the parent, so only the other entries shrink to 0.6 at 0.8
                        // opacity.
                        parent.getParent().getParent().getParent().getParent().getChildrenUnmodifiable().stream().filter(node -> !node.equals(parent.getParent().getParent().getParent())).forEach(node -> {
                            node.setScaleX(0.6);
                            node.setScaleY(0.6);
                            node.setOpacity(0.8);
                        });
                    }
                } catch(Exception e) {
                    AppLogger.getInstance().logException(this, e);
                }
            } else {
                try {
                    master.setScaleX(1.0);
                    master.setScaleY(1.0);
                    if (parent.getParent() != null && parent.getParent().getParent() != null
                            && parent.getParent().getParent().getParent() != null
                            && parent.getParent().getParent().getParent().getParent() != null) {
                        for (Node node : parent.getParent().getParent().getParent().getParent().getChildrenUnmodifiable()) {
                            node.setScaleX(1.0);
                            node.setScaleY(1.0);
                            node.setOpacity(1.0);
                        }
                    }
                } catch(Exception e) {
                    AppLogger.getInstance().logException(this, e);
                }
            }
        });
    }

    private Point2D getCenter() {
        // A screen point from the Util helper for parent, shifted by 0 and -4, used as the popup's
        // center.
        return Util.getInstance().getScreenCoordinate(this.parent, 0, -4);
    }

    public void setAll(Collection<MenuItem> menuItems) {
        this.getItems().setAll(menuItems);
    }

    public void show() {
        Point2D point2D = getCenter();
        show(point2D.getX(), point2D.getY());
    }

}
