/*
 * Base for fragments that show shared users. It hands out distinct colors from a fixed palette and
 * builds folder labels. It switches a pane's style classes and plays a send-icon pulse on a label
 * through a scaleTransition that subclasses must set before animate is called.
 */
package com.ralsabex.controllers.fragments.abstracts;

import com.ralsabex.controllers.views.abstracts.ViewController;
import com.ralsabex.core.ui.IconFactory;
import com.ralsabex.models.Agent;

import java.util.ArrayList;

import javafx.animation.ScaleTransition;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Label;
import javafx.scene.layout.Pane;
import javafx.util.Duration;

import org.controlsfx.glyphfont.FontAwesome;

@SuppressWarnings({"JavaDoc", "WeakerAccess"})
public abstract class SharedControllerCybble extends FragmentController
{
    protected Agent agent;
    protected ScaleTransition scaleTransition;
    // Palette of 18 colors; pickColorUsers removes each color it returns, so the list shrinks and
    // a color is given out at most once per controller.
    private ArrayList<String> colorsUsers = new ArrayList<String>()
    {
        {
            add("#f16364");
            add("#f58559");
            add("#f9a43e");
            add("#e4c62e");
            add("#67bf74");
            add("#59a2be");
            add("#2093cd");
            add("#ad62a7");
            add("#C0113A");
            add("#DA2A6B");
            add("#675845");
            add("#EF9EAF");
            add("#007D93");
            add("#E0C58D");
            add("#B1DEE3");
            add("#92CBB8");
            add("#67A3AB");
            add("#EE8204");
        }
    };

    protected SharedControllerCybble(ViewController viewController, Parent container, String fxmlFragment)
    {
        super(viewController, container, fxmlFragment);
    }

    protected void deunhance(Pane pane)
    {
        // setAll replaces every style class, dropping "unhanced" if unhanceMain had added it.
        pane.getStyleClass().setAll("roundUserSharedArea");
    }

    protected void unhanceMain(Pane pane)
    {
        pane.getStyleClass().setAll("unhanced", "roundUserSharedArea");
    }

    protected String pickColorUsers(int key)
    {
        // Negative keys count as 0 and the divisor is at least 1. Example: key 20 with all 18
        // colors gives index 2, the third entry, which is then removed. Once the list is empty, i
        // is 0 and not below size 0, so the fixed fallback color is returned.
        int i = Math.max(key, 0) % Math.max(colorsUsers.size(), 1);
        if (i < colorsUsers.size())
        {
            String color = colorsUsers.get(i);
            colorsUsers.remove(i);
            return color;
        }
        else
        {
            return "#2093cd";
        }
    }

    protected Label getLabelForFolder(String title)
    {
        Label folderLabel = new Label(title);
        folderLabel.setMaxSize(Double.MAX_VALUE, Double.MAX_VALUE);
        folderLabel.getStyleClass().addAll("folderLabelUserShared", "segoe");
        return folderLabel;
    }

    protected void animate(Label label)
    {
        animate(label, false);
    }

    private void animate(Label label, boolean last)
    {
        String text = label.getText();
        Node graphic = label.getGraphic();
        String style = label.getStyle();
        // Text, graphic, style and vertical offset are saved so the finish handler can restore the
        // label exactly.
        Double translateY = label.getTranslateY();
        label.setTranslateY(0);
        label.setText("");
        label.setStyle("-fx-content-display: GRAPHIC_ONLY");
        label.setGraphic(IconFactory.geticon(FontAwesome.Glyph.SEND_ALT, 44.0, "#2c55a2"));
        scaleTransition.setNode(label);
        // The handler restores the label and, on the first pass, starts a second one, so each
        // animate call pulses twice; the transition and its handler are shared, so animating
        // another label meanwhile moves the transition to that label.
        scaleTransition.setOnFinished(event -> {
            label.setScaleX(1.0);
            label.setScaleY(1.0);
            label.setTranslateY(translateY);
            label.setText(text);
            label.setStyle(style);
            label.setGraphic(graphic);
            if (! last)
            {
                animate(label, true);
            }
        });
        // Jumping to zero restarts the transition from its beginning even if it was still running.
        scaleTransition.jumpTo(Duration.millis(0));
        scaleTransition.play();
    }

    @Override
    protected void setBaseListNotificationInterests()
    {
        super.setBaseListNotificationInterests();
    }

}
