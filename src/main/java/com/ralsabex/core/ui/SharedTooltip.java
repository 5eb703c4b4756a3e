/*
 * Wraps a single JavaFX Tooltip that insert() must create before any other method is called.
 * show() places it 25 pixels right of and below a screen point, then schedules a delayed hide on
 * the FX thread, keyed by this object's hashCode and "HIDE_TOOLTIP".
 */
package com.ralsabex.core.ui;

import com.ralsabex.Main;
import com.ralsabex.core.Facade;

import javafx.scene.control.Tooltip;

class SharedTooltip {

  private Tooltip tooltip;

  public SharedTooltip() { }

  void insert() {

    tooltip = new Tooltip();
  }

  void setText(String text) {

    tooltip.setText(text);
  }

  boolean isShowing() {

    return tooltip.isShowing();
  }

  void show(double x, double y) {

    // An empty text skips both showing the tooltip and scheduling its hide.
    if (tooltip.getText().length() > 0) {
      tooltip.show(
          Main.getScene().getWindow(),
          x + 25,
          y + 25
      );

      Facade.getInstance()
          .scheduleDelayableOnFXThread(hashCode(), "HIDE_TOOLTIP", () -> {
            if (tooltip != null) { tooltip.hide(); }
          }, 10L);
    }
  }

  void hide() {

    tooltip.hide();
  }
}
