/*
 * Builds a one-second vertical bounce for a node on top of CachedTimelineTransition, starting
 * after a 0.2-second delay.
 */
package com.ralsabex.core.ui;

import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.scene.Node;
import javafx.util.Duration;

/**
 * Class that provides an easy way to perform a bounce animation
 */
class BounceTransition extends CachedTimelineTransition
{

    /**
     * Constructor for an Object of {@link BounceTransition}
     *
     * @param node The node target
     */
    public BounceTransition(Node node)
    {
        // A negative translateY moves the node up. It rests until 200 ms, rises by 30% of its
        // height at 400 ms, lands at 500 ms, rises by 15% at 600 ms and settles by 800 ms. The
        // height is read only once, here, so a 40-pixel node jumps 12 and then 6 pixels even if it
        // is resized later.
        super(node, new Timeline(
                new KeyFrame(Duration.millis(0), new KeyValue(node.translateYProperty(), 0, WEB_EASE)),
                new KeyFrame(Duration.millis(200), new KeyValue(node.translateYProperty(), 0, WEB_EASE)),
                new KeyFrame(Duration.millis(400), new KeyValue(node.translateYProperty(), -0.30 * node.getBoundsInParent().getHeight(), WEB_EASE)),
                new KeyFrame(Duration.millis(500), new KeyValue(node.translateYProperty(), 0, WEB_EASE)),
                new KeyFrame(Duration.millis(600), new KeyValue(node.translateYProperty(), -0.15 * node.getBoundsInParent().getHeight(), WEB_EASE)),
                new KeyFrame(Duration.millis(800), new KeyValue(node.translateYProperty(), 0, WEB_EASE)),
                new KeyFrame(Duration.millis(1000), new KeyValue(node.translateYProperty(), 0, WEB_EASE))
        ));
        this.setCycleDuration(Duration.seconds(1));
        this.setDelay(Duration.seconds(0.2));
    }
}
