package com.ralsabex.core.ui;

import javafx.animation.FadeTransition;
import javafx.scene.control.Button;
import javafx.util.Duration;

/**
 * Component badge for various items
 */
@SuppressWarnings("unused")
public class Indicator extends Button
{
    private FadeTransition countersTransition;
    private int value;
    private boolean animated = false;

    /**
     * Default Constructor
     * Define a visual preloaded CSS style and hide the component
     */
    public Indicator()
    {
        getStyleClass().addAll("indicator", "segoe");
        setVisible(false);
    }

    /**
     * Constructor additional style
     * Define a visual preloaded CSS style and hide the component
     */
    @SuppressWarnings("unused")
    public Indicator(String... styles)
    {
        // Unlike the default constructor, this one does not add "indicator"; the given styles
        // supply the look.
        getStyleClass().addAll("segoe");
        getStyleClass().addAll(styles);
        setVisible(false);
    }

    /**
     * Set the animated state
     *
     * @param animated if true, enable animation
     */
    public void setAnimated(boolean animated)
    {
        this.animated = animated;
    }

    /**
     * Set the integer value, set as text on Button if applicable
     *
     * @param value Integer Value
     */
    public void setValue(int value) {
        // Repeating the current value returns early, so it does not restart the fade. The start
        // value is 0 and the badge is hidden, so a first setValue(0) changes nothing.
        if (this.value == value) {
            return;
        }
        this.value = value;
        if (this.value == 0) {
            // Zero hides the badge and stops the fade where it is.
            setVisible(false);
            if (this.animated && this.countersTransition != null) {
                this.countersTransition.stop();
            }
        } else {
            if (this.animated && this.countersTransition == null) {
                // Created once, on the first non-zero value while animated. It fades from 1 to 0
                // over 1.5 s, forever.
                this.countersTransition = new FadeTransition(Duration.millis(1500));
                this.countersTransition.setFromValue(1);
                this.countersTransition.setToValue(0);
                this.countersTransition.setCycleCount(FadeTransition.INDEFINITE);
                this.countersTransition.setNode(this);
            }
            if (this.animated) {
                // Stop then play restarts the fade from opacity 1 on each new value.
                this.countersTransition.stop();
                this.countersTransition.play();
            }
            setText(String.valueOf(value));
            setVisible(true);
        }
    }

    /**
     * After this, an animated non-zero value creates a new fade.
     */
    public void onDestroy() {
        if (this.animated && this.countersTransition != null) {
            this.countersTransition.stop();
        }
        this.countersTransition = null;
    }
}
