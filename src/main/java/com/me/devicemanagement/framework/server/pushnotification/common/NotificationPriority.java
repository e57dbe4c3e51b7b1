package com.me.devicemanagement.framework.server.pushnotification.common;

/**
 * How urgently the push service delivers a notification.
 */
public enum NotificationPriority {
    HIGH, NORMAL
}
