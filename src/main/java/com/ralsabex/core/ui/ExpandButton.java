/*
 * A toggle button that shows or hides a managed content node and turns its chevron by 180 degrees.
 * The selected state drives everything: open and close only flip it, and its listener calls expand
 * or compress. setContentToExpand sets the node and an optional label, and a click on that label
 * also toggles the button.
 */
package com.ralsabex.core.ui;

import javafx.animation.RotateTransition;
import javafx.scene.Node;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.ToggleButton;
import javafx.scene.input.MouseEvent;
import javafx.util.Duration;

import org.controlsfx.glyphfont.FontAwesome;

/**
 * Classe virtuelle pour lier un bouton à sa zone de contenu et la faire s'ouvrir et se fermer
 */
public class ExpandButton extends ToggleButton {
    /**
     * Bound to the graphic present at construction, so a graphic set later is not rotated.
     */
    private RotateTransition rt;
    private Node managedNode = null;
    private Label label;
    public ExpandButton(){
        setContentDisplay(ContentDisplay.RIGHT);
        setGraphic(IconFactory.geticon(FontAwesome.Glyph.CHEVRON_DOWN, 15d, "4e5658"));
        setStyle("-fx-cursor: hand; -fx-padding: 0px; -fx-border-style: null; -fx-background-radius: 0;");
        rt = new RotateTransition(new Duration(300), getGraphic());
        rt.setByAngle(180);
        label = null;

        selectedProperty().addListener((observable, oldValue, newValue) -> {
            if (oldValue != newValue) {
                if (newValue) {
                    this.expand();
                } else {
                    this.compress();
                }
            }
        });
    }

    /**
     * Ajoute une méthode pour déclencher automatique l'écoute de l'ouverture du panneau
     *
     * @param selected Le bouton est deja selecte
     * @param onSelectedCommand La commande pour le panneau ouvert
     * @param onUnSelectedCommand La commande pour le panneau fermé
     */
    public void addEventListener(boolean selected, Runnable onSelectedCommand, Runnable onUnSelectedCommand) {
        // Selection is set before the listener is added, so the initial state runs only the
        // constructor's listener and neither command.
        this.setSelected(selected);

        // This listener is added alongside the constructor's, so each change runs expand or
        // compress from both before the command runs.
        selectedProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue != oldValue) {
                if (newValue) {
                    expand();
                    onSelectedCommand.run();
                } else {
                    compress();
                    onUnSelectedCommand.run();
                }
            }
        });
    }

    public void setEnable(boolean value) {
        this.setVisible(value);
        if (label != null) {
            label.setDisable(!value);
        }
    }
    /**
     * Ajoute un contenu à gérer
     *
     */
    public void setContentToExpand(Node node, Label l, boolean opened) {
        managedNode = node;
        label = l;
        if (label != null) {
            l.addEventHandler(MouseEvent.MOUSE_CLICKED, operatorMouseEvent -> ExpandButton.this.fire());
        }
        // A closed start calls compress directly without touching the selection. An open start
        // goes through open, which does nothing if the button is already selected.
        if (!opened) {
            compress();
        } else {
            open();
        }
    }

    public void open()
    {
        if (!selectedProperty().getValue())
        {
            selectedProperty().setValue(true);
        }
    }

    public void close()
    {
        if (selectedProperty().getValue())
        {
            selectedProperty().setValue(false);
        }
    }

    void expand() {
        if (managedNode != null) {
            managedNode.setVisible(true);
            managedNode.setManaged(true);
            rt.setFromAngle(0);
            rt.play();
        }
    }

    void compress() {
        if (managedNode != null) {
            managedNode.setVisible(false);
            managedNode.setManaged(false);
        }
        // The rotation runs from 180 by 180, ending at 360, which looks the same as the 0 that
        // expand starts from. It also plays when there is no managed node.
        rt.setFromAngle(180);
        rt.play();
    }
}
