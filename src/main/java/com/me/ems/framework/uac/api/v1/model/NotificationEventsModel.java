package com.me.ems.framework.uac.api.v1.model;

import com.adventnet.persistence.Row;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The events of a notification policy, notification type to value, as the UserNotification rows
 * hold them and as the REST body carries them (a plain JSON object).
 */
public class NotificationEventsModel {
    private final Map<String, String> notificationEventDetailsMap = new HashMap<>();

    @JsonCreator
    public NotificationEventsModel(Map<String, String> notificationEvents) {
        if (notificationEvents != null) {
            notificationEventDetailsMap.putAll(notificationEvents);
        }
    }

    public NotificationEventsModel(Iterator<Row> notificationRows) {
        while (notificationRows.hasNext()) {
            Row row = notificationRows.next();
            notificationEventDetailsMap.put((String) row.get("NOTIFICATION_TYPE"), (String) row.get("NOTIFICATION_VALUE"));
        }
    }

    @JsonValue
    public Map<String, String> getNotificationEventDetailsMap() {
        return notificationEventDetailsMap;
    }
}
