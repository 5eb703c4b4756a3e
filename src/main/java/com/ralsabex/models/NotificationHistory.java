/*
 * Holds one notification record (agent, title, message, level, type and timestamp) and persists it
 * by passing itself to NotificationHistoryPeer.
 */
package com.ralsabex.models;

import com.ralsabex.peer.NotificationHistoryPeer;

public class NotificationHistory {

  private final Agent agent;
  private final String title, message, level, type;
  /**
   * Not final, but only the constructor assigns it.
   */
  private long date;

  public NotificationHistory(Agent agent, String title, String message, String level, String type, long date) {
    this.agent = agent;
    this.title = title;
    this.message = message;
    this.level = level;
    this.type = type;
    this.date = date;
  }

  public Agent getAgent() {
    return agent;
  }

  public String getTitle() {
    return title;
  }

  public String getMessage() {
    return message;
  }

  public String getLevel() {
    return level;
  }

  public String getType() {
    return type;
  }

  public long getDate() {
    return date;
  }

  public void save() {
    NotificationHistoryPeer.getInstance().save(this);
  }
}
