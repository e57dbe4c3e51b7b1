package com.me.mdm.server.notification.pushnotification;

import java.util.HashMap;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Sends one message to a set of devices through a push service.
 */
public abstract class PushNotificationProcessor {

    protected Logger logger = Logger.getLogger("PushNotificationLogger");

    /** The key that authorises the server at the push service, if the service takes one. */
    public abstract String getNotificationServerKey() throws Exception;

    /** Takes the message to send. */
    public abstract void buildMessage(JSONObject messageJSON);

    /**
     * Sends the message to each device (resource id to its push token); returns the resource ids
     * in NotificationSuccessList, NotificationFailureList and NotificationReRegisterList.
     */
    public abstract HashMap pushMessageNotification(HashMap notificationMap);
}
