/*
 * An expand button that also hides each registered ToggleView while its content is expanded and
 * shows them again when it is compressed, after the base behaviour has run.
 */
package com.ralsabex.core.ui;

import java.util.ArrayList;

/**
 * ExpandButton avec prise en compte des labels à masquer
 */
class ExpandEnableButton extends ExpandButton {
    private ArrayList<ToggleView> listLabel = new ArrayList<>();

    public ExpandEnableButton() {
        super();
    }

    public void addToggleToMask(ToggleView l) {
        listLabel.add(l);
    }

    @Override
    void expand() {
        super.expand();
        for (ToggleView l : listLabel) {
            l.setVisible(false);
        }
    }

    @Override
    void compress() {
        super.compress();
        for (ToggleView l : listLabel) {
            l.setVisible(true);
        }
    }
}
