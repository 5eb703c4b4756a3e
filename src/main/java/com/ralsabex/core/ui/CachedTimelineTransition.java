/*
 * Drives a Timeline as a Transition. Each interpolated frame moves the timeline to the same
 * fraction of its total length. While the transition runs, the node is cached with the SPEED hint,
 * and its earlier cache settings are put back afterwards.
 */
package com.ralsabex.core.ui;

import javafx.animation.Interpolator;
import javafx.animation.Timeline;
import javafx.animation.Transition;
import javafx.scene.CacheHint;
import javafx.scene.Node;
import javafx.util.Duration;

/**
 * Transition qui pilote une Timeline, le node étant mis en cache pendant l'animation
 */
public class CachedTimelineTransition extends Transition {

    /**
     * A spline with the same control points as the CSS ease timing function.
     */
    protected static final Interpolator WEB_EASE = Interpolator.SPLINE(0.25, 0.1, 0.25, 1);
    protected final Node node;
    protected final Timeline timeline;
    /**
     * Saved when the status becomes RUNNING and restored on any other status. A pause therefore
     * restores them, and resuming saves them again.
     */
    private boolean oldCache = false;
    private CacheHint oldCacheHint = CacheHint.DEFAULT;

    public CachedTimelineTransition(Node node, Timeline timeline) {
        this.node = node;
        this.timeline = timeline;
        statusProperty().addListener((observable, oldStatus, newStatus) -> {
            if (newStatus == Status.RUNNING) {
                oldCache = node.isCache();
                oldCacheHint = node.getCacheHint();
                node.setCache(true);
                node.setCacheHint(CacheHint.SPEED);
            } else {
                node.setCache(oldCache);
                node.setCacheHint(oldCacheHint);
            }
        });
    }

    @Override
    protected void interpolate(double frac) {
        // Seeks the timeline to frac times its total duration, so 0.5 on an 800 ms timeline gives
        // 400 ms. stop then keeps it from advancing on its own clock, so only this transition
        // moves it.
        timeline.playFrom(timeline.getTotalDuration().multiply(frac));
        timeline.stop();
    }
}
