package com.ralsabex.core;

public class Behavior {

    public enum BehaviorValue {
        NULL(0),
        PRINT(1),
        CONFIDENTIALLY(2),
        SIGNED(4),
        SIGNED_BY_ME(8),
        POST_SIGN(16),
        NOTE_PAPER_BACKGROUND(32),
        POSTAL(128),
        POSTAL_LRE(256);

        private final int value;

        BehaviorValue(int kValue) {
            this.value = kValue;
        }

        private int getValue() {
            return value;
        }
    }

    private final int value;

    public Behavior(int kValue) {
        this.value = kValue;
    }

    /**
     * Indique si le drapeau donné est présent dans la valeur.
     *
     * @param hasIt : hasIt
     * @return boolean
     */
    public boolean hasBehavior(BehaviorValue hasIt) {
        // A flag is present when its bit is set. For example, value 12 holds SIGNED (4) and
        // SIGNED_BY_ME (8). NULL (0) never matches.
        return (value & hasIt.getValue()) >= 1;
    }
}
