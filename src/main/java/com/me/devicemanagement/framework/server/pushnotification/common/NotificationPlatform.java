package com.me.devicemanagement.framework.server.pushnotification.common;

/**
 * The kinds of device a push notification goes to.
 */
public enum NotificationPlatform {
    IOS, ANDROID, WEB
}
