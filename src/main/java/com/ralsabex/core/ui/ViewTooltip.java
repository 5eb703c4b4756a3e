/*
 * Keeps one tooltip controller per JavaFX node, and all of them share one SharedTooltip that is
 * created on first show, so only one tooltip is ever on screen. getInstance(node) creates a
 * controller on first request, and setText stores text for that node. show(...) hides any tooltip
 * already up, loads this controller's text and shows it at the event's screen position. A
 * VIEW_UNLOADED notification hides and drops the shared tooltip, unregisters and purges every
 * controller, and empties the node map.
 */
package com.ralsabex.core.ui;

import com.ralsabex.core.Notify;
import com.ralsabex.interfaces.IGarbageAllowable;
import com.ralsabex.interfaces.INotification;
import com.ralsabex.interfaces.IObserver;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;

import javafx.scene.Node;
import javafx.scene.input.DragEvent;
import javafx.scene.input.MouseEvent;

public class ViewTooltip implements IObserver, IGarbageAllowable {

  /**
   * Node-to-controller map shared by all instances; an entry lives until VIEW_UNLOADED clears the
   * whole map.
   */
  private static final HashMap<Node, ViewTooltip> INSTANCES = new HashMap<>();

  /**
   * Static, so every node's controller writes into the same tooltip; null until the first show and
   * again after VIEW_UNLOADED.
   */
  private static SharedTooltip tooltip;
  private final HashSet<Notify> listNotification = new HashSet<>();
  private String text;
  private boolean isGarbaged = false;

  private ViewTooltip() {

    // The constructor runs before the map entry is added, so only the first controller created
    // while the map is empty registers as an observer. That one handler clears all controllers,
    // and the next controller created afterwards registers again.
    if (INSTANCES.size() == 0) { this.register(); }
  }

  public static ViewTooltip getInstance(Node node) {

    if (!INSTANCES.containsKey(node)) { INSTANCES.put(node, new ViewTooltip()); }
    return INSTANCES.get(node);
  }

  @Override
  public void setGarbaged() {

    isGarbaged = true;
  }

  @Override
  public boolean isGarbaged() {

    return isGarbaged;
  }

  public void setText(String text) {

    this.text = text;
  }

  public void show(MouseEvent mouseEvent) {

    if (tooltip == null) {
      tooltip = new SharedTooltip();
      tooltip.insert();
    }

    // The tooltip showing may belong to another node; it is hidden before its text is replaced.
    if (tooltip.isShowing()) { tooltip.hide(); }
    tooltip.setText(text);

    tooltip.show(mouseEvent.getScreenX(), mouseEvent.getScreenY());
  }

  public void show(DragEvent mouseEvent) {

    // Same steps as the mouse version, using the drag event's screen coordinates.
    if (tooltip == null) {
      tooltip = new SharedTooltip();
      tooltip.insert();
    }

    if (tooltip.isShowing()) { tooltip.hide(); }
    tooltip.setText(text);

    tooltip.show(mouseEvent.getScreenX(), mouseEvent.getScreenY());
  }

  public void hide() {

    if (tooltip != null && tooltip.isShowing()) { tooltip.hide(); }
  }

  @Override
  public HashSet<Notify> getListNotificationInterests() {

    return listNotification;
  }

  @Override
  public void handleNotification(INotification note) {

    switch (note.getName()) {
      case VIEW_UNLOADED:
        // The tooltip is nulled so the next show builds a fresh one.
        if (tooltip != null) {
          tooltip.hide();
          tooltip = null;
        }
        // Every controller, including this one, is unregistered and purged before the map is
        // emptied.
        for (ViewTooltip viewTooltip : INSTANCES.values()) {
          viewTooltip.unregister();
          viewTooltip.purge();
        }
        INSTANCES.clear();
        break;
      default:
        break;
    }
  }

  @Override
  public void setListNotificationInterests() {

    listNotification.addAll(new HashSet<>(Collections.singletonList(Notify.VIEW_UNLOADED)));
  }

}
