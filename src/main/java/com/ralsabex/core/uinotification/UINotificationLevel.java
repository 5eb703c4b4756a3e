package com.ralsabex.core.uinotification;

/**
 * Levels a UINotification can carry; each selects its icon, colour and systray presentation.
 */
public enum UINotificationLevel {
  ERROR,
  WARNING,
  INFO,
  NONE,
  HISTORY;
}
