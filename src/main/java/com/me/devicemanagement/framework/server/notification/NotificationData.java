package com.me.devicemanagement.framework.server.notification;

import java.util.HashMap;
import java.util.Map;

/**
 * The in-app notification shown to a user: the listener's name and what the client displays. The
 * dummy instance (no name) means there is nothing to show.
 */
public class NotificationData {
    private static final NotificationData DUMMY_INSTANCE = new NotificationData(null, new HashMap<>());
    private final String name;
    private final Map<String, Object> data;

    public NotificationData(String name, Map<String, Object> data) {
        this.name = name;
        this.data = data;
    }

    public static NotificationData getDummyInstance() {
        return DUMMY_INSTANCE;
    }

    public String getName() {
        return name;
    }

    public Map<String, Object> getData() {
        return data;
    }
}
