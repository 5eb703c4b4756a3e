/*
 * Shows a row of PerspectiveImage pages in a clipped region. init builds one page per image and
 * registers a click handler that makes that page the centre. update rebuilds the drawing order and
 * one Timeline that moves every page to its place. Pages left of the centre are shifted left,
 * shrunk and turned to 45, pages to the right to 135, and the centre page stays at full size at
 * 90. Each update stops the previous animation, so the latest click wins.
 */
package com.ralsabex.core.ui.displayShelf;

import com.ralsabex.controllers.abstracts.BaseController;

import javafx.animation.Interpolator;
import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.scene.Group;
import javafx.scene.image.Image;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Region;
import javafx.scene.shape.Rectangle;
import javafx.util.Duration;

/**
 * Etagère de pages en perspective : la page sélectionnée au centre, de face, les autres de biais à gauche et à droite
 * (d'après l'exemple DisplayShelf d'Ensemble). Un clic sur une page l'amène au centre.
 */
public class DisplayShelf extends Region {

    private static final Duration DURATION = Duration.millis(500);
    private static final Interpolator INTERPOLATOR = Interpolator.EASE_BOTH;
    private static final double SPACING = 50;
    private static final double SCALE_SMALL = 0.7;

    private final BaseController controller;
    private final double itemWidth;
    private final double itemHeight;
    private final Group centered = new Group();
    private final Rectangle clip = new Rectangle();
    /**
     * Replaced as a whole by each init call. centerIndex is kept within its bounds whenever it is
     * not empty.
     */
    private PerspectiveImage[] items = new PerspectiveImage[0];
    private int centerIndex = 0;
    private Timeline timeline;

    public DisplayShelf(BaseController controller, double itemWidth, double itemHeight) {
        this.controller = controller;
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
        setClip(clip);
        getChildren().add(centered);
    }

    /**
     * @param images   les pages à afficher
     * @param selected l'index de la page mise en avant
     */
    public void init(Image[] images, int selected) {
        items = new PerspectiveImage[images.length];
        for (int i = 0; i < images.length; i++) {
            // The loop index is copied into a final local so each click handler centres its own
            // page.
            final int index = i;
            items[i] = new PerspectiveImage(images[i], itemWidth, itemHeight);
            items[i].angle.set(90.0); // calcule la perspective de départ (de face)
            controller.addMouseEventListener(items[i], MouseEvent.MOUSE_CLICKED, mouseEvent -> {
                centerIndex = index;
                update();
            });
        }
        // Clamps the selection. With 5 images, 7 gives 4 and -2 gives 0. With no images the inner
        // min gives -1, max lifts it to 0, and update returns early.
        centerIndex = Math.max(0, Math.min(selected, items.length - 1));
        update();
    }

    @Override
    protected double computePrefWidth(double height) {
        return itemWidth * 2;
    }

    @Override
    protected double computePrefHeight(double width) {
        // Leaves room for the page and its reflection, plus 20 px: 10 above, matching the layoutY
        // offset, and 10 below.
        return itemHeight * (1 + PerspectiveImage.REFLECTION_SIZE) + 20;
    }

    @Override
    protected void layoutChildren() {
        // Clips to the region's own bounds, so side pages translated far out do not paint outside
        // it.
        clip.setWidth(getWidth());
        clip.setHeight(getHeight());
        // Puts the centre page in the middle horizontally. Side pages reach out from there through
        // translateX.
        centered.setLayoutX((getWidth() - itemWidth) / 2);
        centered.setLayoutY(10);
    }

    private void update() {
        if (timeline != null) {
            timeline.stop();
        }
        // Child order is drawing order: pages added later are painted on top of earlier ones.
        centered.getChildren().clear();
        timeline = new Timeline();
        if (items.length == 0) {
            return;
        }
        // pages de gauche puis de droite (des plus éloignées aux plus proches), la page centrale par-dessus
        for (int i = 0; i < centerIndex; i++) {
            centered.getChildren().add(items[i]);
            // With itemWidth 200, centerIndex 3 and i = 1: x = -(2 × 50) - 80 = -180.
            addKeyFrame(items[i], -(centerIndex - i) * SPACING - itemWidth * 0.4, SCALE_SMALL, 45.0);
        }
        // Right-hand pages go from the farthest to the nearest, so nearer pages overlap farther
        // ones, as on the left.
        for (int i = items.length - 1; i > centerIndex; i--) {
            centered.getChildren().add(items[i]);
            addKeyFrame(items[i], (i - centerIndex) * SPACING + itemWidth * 0.4, SCALE_SMALL, 135.0);
        }
        centered.getChildren().add(items[centerIndex]);
        addKeyFrame(items[centerIndex], 0, 1.0, 90.0);
        // The key frames have no start values, so they animate from the current property values. A
        // click during an animation continues from where the pages are.
        timeline.play();
    }

    private void addKeyFrame(PerspectiveImage item, double x, double scale, double angle) {
        // All four properties share the same duration and interpolator, so they reach their
        // targets together.
        timeline.getKeyFrames().add(new KeyFrame(DURATION,
                new KeyValue(item.translateXProperty(), x, INTERPOLATOR),
                new KeyValue(item.scaleXProperty(), scale, INTERPOLATOR),
                new KeyValue(item.scaleYProperty(), scale, INTERPOLATOR),
                new KeyValue(item.angle, angle, INTERPOLATOR)));
    }
}
