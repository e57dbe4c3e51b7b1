/*
 * Collects the Android and iOS devices one push notification goes to, with its content, priority
 * and creation time. addDevice appends a device's id and token to its platform's two lists
 * together, so index i of the id list and index i of the token list describe the same device.
 * getPlatforms then reports which platforms have any device.
 */
package com.me.devicemanagement.framework.server.pushnotification.notification;

import com.me.devicemanagement.framework.server.pushnotification.common.NotificationPlatform;
import com.me.devicemanagement.framework.server.pushnotification.common.NotificationPriority;

import java.util.ArrayList;
import java.util.List;

/**
 * One push notification and the devices it goes to: each device by its id and the token its app
 * registered with the push service, kept per platform in the same order.
 */
public class Notification {
    private final NotificationInfo info;
    private final NotificationPriority priority;
    /**
     * Set once when the object is constructed, in milliseconds since the epoch.
     */
    private final long time = System.currentTimeMillis();
    private final List<Long> androidDeviceIds = new ArrayList<>();
    private final List<String> androidDeviceTokens = new ArrayList<>();
    private final List<Long> iosDeviceIds = new ArrayList<>();
    private final List<String> iosDeviceTokens = new ArrayList<>();

    public Notification(NotificationInfo info, NotificationPriority priority) {
        this.info = info;
        this.priority = priority;
    }

    /**
     * Devices of any other platform, such as WEB, are dropped without notice.
     */
    public void addDevice(NotificationPlatform platform, Long deviceId, String deviceToken) {
        if (platform == NotificationPlatform.ANDROID) {
            androidDeviceIds.add(deviceId);
            androidDeviceTokens.add(deviceToken);
        } else if (platform == NotificationPlatform.IOS) {
            iosDeviceIds.add(deviceId);
            iosDeviceTokens.add(deviceToken);
        }
    }

    /** The platforms that have at least one device. */
    public List<NotificationPlatform> getPlatforms() {
        List<NotificationPlatform> platforms = new ArrayList<>();
        // iOS is listed before Android when both have devices.
        if (!iosDeviceTokens.isEmpty()) {
            platforms.add(NotificationPlatform.IOS);
        }
        if (!androidDeviceTokens.isEmpty()) {
            platforms.add(NotificationPlatform.ANDROID);
        }
        return platforms;
    }

    public NotificationInfo getInfo() {
        return info;
    }

    public NotificationPriority getPriority() {
        return priority;
    }

    public long getTime() {
        return time;
    }

    /**
     * These getters return the live lists, not copies; adding to or removing from one list through
     * them breaks its pairing with the other.
     */
    public List<Long> getAndroidDeviceIds() {
        return androidDeviceIds;
    }

    public List<String> getAndroidDeviceTokens() {
        return androidDeviceTokens;
    }

    public List<Long> getIOSDeviceIds() {
        return iosDeviceIds;
    }

    public List<String> getIOSDeviceTokens() {
        return iosDeviceTokens;
    }
}
