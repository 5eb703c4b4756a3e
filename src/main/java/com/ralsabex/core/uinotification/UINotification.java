/*
 * Describes one user-facing notification: its level, title and message keys, an optional target
 * pane, an optional history type and agent, and its creation time. The constructor picks a
 * FontAwesome icon and a colour from the level once. Title and message are translated through I18n
 * each time they are read. The shorter constructors default to no container, an empty type, no
 * history and no agent. Actions and the graphic stay mutable after construction.
 */
package com.ralsabex.core.uinotification;

import com.ralsabex.core.I18n;
import com.ralsabex.models.Agent;

import java.util.Date;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.layout.Pane;

import org.controlsfx.control.action.Action;
import org.controlsfx.glyphfont.FontAwesome;

public class UINotification {

  private final UINotificationLevel uiNotificationLevel;
  private final String title;
  private final String message;
  private final Pane container;
  private final FontAwesome.Glyph icon;
  private final String color;
  private final ObservableList<Action> actions = FXCollections.observableArrayList();
  private final boolean saveHistory;
  private final String type;
  private final Agent agent;
  /**
   * Milliseconds since the epoch at construction; equals() uses it to treat close repeats as the
   * same.
   */
  private final long date = new Date().getTime();
  private Node graphic;

  public UINotification(UINotificationLevel uiNotificationLevel, String title, String message) {

    this(uiNotificationLevel, title, message, null, "", false, null);
  }

  public UINotification(UINotificationLevel uiNotificationLevel, String title, String message, Pane container) {

    this(uiNotificationLevel, title, message, container, "", false, null);
  }

  public UINotification(UINotificationLevel uiNotificationLevel, String title, String message, String type, boolean saveHistory, Agent agent) {

    this(uiNotificationLevel, title, message, null, type, saveHistory, agent);
  }

  public UINotification(UINotificationLevel uiNotificationLevel, String title, String message, Pane container, String type, boolean saveHistory, Agent agent) {

    this.agent = agent;
    this.type = type;
    this.saveHistory = saveHistory;
    this.uiNotificationLevel = uiNotificationLevel;
    this.title = title;
    this.message = message;
    this.container = container;

    // NONE and HISTORY fall to the default branch and get the same info icon and white colour as
    // INFO.
    switch (this.uiNotificationLevel) {
      case ERROR:
        icon = FontAwesome.Glyph.EXCLAMATION_TRIANGLE;
        color = "#FA8072";
        break;
      case WARNING:
        icon = FontAwesome.Glyph.EXCLAMATION_CIRCLE;
        color = "#FFA500";
        break;
      case INFO:
        icon = FontAwesome.Glyph.INFO;
        color = "#FFFFFF";
        break;
      default:
        icon = FontAwesome.Glyph.INFO;
        color = "#FFFFFF";
        break;
    }
  }

  public long getDate() {return date;}

  public Node getGraphic() {return graphic;}

  public void setGraphic(Node graphic) {this.graphic = graphic;}

  public Agent getAgent() {return agent;}

  public String getType() {return type;}

  /**
   * History is kept only when requested and both an agent and a type are present. The two shortest
   * constructors set the type to "" but the agent to null, so their notifications never qualify.
   */
  public boolean isSaveHistory() { return saveHistory && agent != null && type != null; }

  public ObservableList<Action> getActions() {
    return actions;
  }

  public String getColor() {
    return color;
  }

  public Pane getContainer() {
    return container;
  }

  public FontAwesome.Glyph getIcon() {
    return icon;
  }

  /**
   * A null message key yields an empty string instead of a lookup; the title gets no such check.
   */
  public String getMessage() {
    return message != null ? I18n.getInstance().getString(message) : "";
  }

  public String getTitle() {
    return I18n.getInstance().getString(title);
  }

  public UINotificationLevel getUiNotificationLevel() {
    return uiNotificationLevel;
  }

  @Override
  public String toString() {return getMessage();}

  /**
   * This overloads Object.equals rather than overriding it, so collections and Object-typed calls
   * still compare identity. Any two HISTORY notifications match. Otherwise the levels must match,
   * the creation times must be less than 15000 ms apart, and the translated title plus message
   * must be equal. Example: two ERROR notifications with the same texts match at 10000 ms apart
   * but not at 15000 ms.
   */
  public boolean equals(UINotification uiNotification) {
    if (uiNotification == null) {return false;}
    if (getUiNotificationLevel().equals(UINotificationLevel.HISTORY)
        && uiNotification.getUiNotificationLevel().equals(UINotificationLevel.HISTORY)) {return true;}
    if (getUiNotificationLevel().equals(uiNotification.getUiNotificationLevel())) {
      final long diffDate = Math.abs(getDate() - uiNotification.getDate());
      return diffDate < 15000 && getTitle().concat(getMessage()).equals(uiNotification.getTitle().concat(uiNotification.getMessage()));
    }
    return false;
  }


}
