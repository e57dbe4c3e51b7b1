package com.me.ems.framework.uac.api.v1.model;

import java.util.List;

/**
 * The notification policy sent and read through the REST API: the administrators' mail addresses,
 * the users notified in the mobile app and the events that notify them.
 */
public class NotificationPolicy {
    private List<String> notificationMails;
    private List<Long> appNotifyUserIDs;
    private NotificationEventsModel notificationEvents;

    public List<String> getNotificationMails() {
        return notificationMails;
    }

    public void setNotificationMails(List<String> notificationMails) {
        this.notificationMails = notificationMails;
    }

    public List<Long> getAppNotifyUserIDs() {
        return appNotifyUserIDs;
    }

    public void setAppNotifyUserIDs(List<Long> appNotifyUserIDs) {
        this.appNotifyUserIDs = appNotifyUserIDs;
    }

    public NotificationEventsModel getNotificationEvents() {
        return notificationEvents;
    }

    public void setNotificationEvents(NotificationEventsModel notificationEvents) {
        this.notificationEvents = notificationEvents;
    }
}
