/*
 * A repeating flash on a node: it dims and shrinks, then returns to full opacity and size. When
 * the transition is stopped, a status listener registered through the controller sets opacity and
 * scale back to 1.
 */
package com.ralsabex.core.ui;

import com.ralsabex.controllers.abstracts.BaseController;

import javafx.animation.Interpolator;
import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.scene.Node;
import javafx.util.Duration;

/**
 * Class that provides an easy way to perform a flash animation
 */
    public class FlashTransition extends CachedTimelineTransition {
    public FlashTransition(Node node, BaseController controller) {
        // Key frames take effect by their times, not by their order here: opacity and scale drop
        // to 0.7 at 125 ms, opacity is back to 1 at 500 ms, and both scales reach 1 by 600 ms.
        super(node, new Timeline(
                new KeyFrame(Duration.millis(0), new KeyValue(node.opacityProperty(), 1, Interpolator.EASE_OUT)),
                new KeyFrame(Duration.millis(500), new KeyValue(node.scaleXProperty(), 1, Interpolator.EASE_IN)),
                new KeyFrame(Duration.millis(500), new KeyValue(node.scaleYProperty(), 1, Interpolator.EASE_IN)),
                new KeyFrame(Duration.millis(125), new KeyValue(node.scaleXProperty(), 0.7, Interpolator.EASE_IN)),
                new KeyFrame(Duration.millis(125), new KeyValue(node.scaleYProperty(), 0.7, Interpolator.EASE_IN)),
                new KeyFrame(Duration.millis(125), new KeyValue(node.opacityProperty(), 0.7, Interpolator.EASE_IN)),
                new KeyFrame(Duration.millis(500), new KeyValue(node.opacityProperty(), 1, Interpolator.EASE_IN)),
                new KeyFrame(Duration.millis(500), new KeyValue(node.scaleXProperty(), 0.9, Interpolator.EASE_IN)),
                new KeyFrame(Duration.millis(500), new KeyValue(node.scaleYProperty(), 0.9, Interpolator.EASE_IN)),
                new KeyFrame(Duration.millis(600), new KeyValue(node.scaleXProperty(), 1, Interpolator.EASE_IN)),
                new KeyFrame(Duration.millis(600), new KeyValue(node.scaleYProperty(), 1, Interpolator.EASE_IN))
        ));
        controller.addPropertyEventListener(this.statusProperty(), change -> {
            // Resetting on STOPPED keeps the node from staying dimmed or shrunk when the flash is
            // stopped mid-cycle.
            if (change.getNewValue().equals(Status.STOPPED)) {
                node.setOpacity(1D);
                node.setScaleX(1D);
                node.setScaleY(1D);
            }
        });
        // -1 is Animation.INDEFINITE, so the flash keeps cycling until stop is called; it begins
        // 0.4 s after play.
        this.setCycleCount(-1);
        this.setCycleDuration(Duration.seconds(2));
        this.setDelay(Duration.seconds(0.4));
    }

}
