package com.me.mdm.server.notification;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Wakes devices of one platform through its push service, so that they contact the server for
 * their commands. What the push service reports back is handled here: devices whose push token
 * the service no longer knows are asked to register a new one.
 */
public abstract class WakeUpProcessor {

    private static final Logger WAKEUP_LOGGER = Logger.getLogger("MDMLogger");
    protected int platform;

    /** Sends the wake-up to the devices; the outcome goes to processWakeUpResults. */
    public abstract HashMap wakeUpDevices(List resourceList, int notificationType);

    /** Queues a command that makes each device register its push token again. */
    protected abstract void reRegisterPushNotificationToken(List reRegResourceList, int notificationType);

    /**
     * notificationData: NotificationSuccessList, NotificationFailureList, NotificationCompleteList,
     * NotificationReRegisterList, NotificationError and NotificationType.
     */
    protected void processWakeUpResults(Map notificationData) {
        List successList = (List) notificationData.get("NotificationSuccessList");
        List failureList = (List) notificationData.get("NotificationFailureList");
        List reRegisterList = (List) notificationData.get("NotificationReRegisterList");
        WAKEUP_LOGGER.log(Level.INFO, "Wake up of platform {0}: success {1}, failure {2}, re-register {3}, error {4}",
                new Object[]{platform, successList, failureList, reRegisterList, notificationData.get("NotificationError")});
        if (reRegisterList != null && !reRegisterList.isEmpty()) {
            reRegisterPushNotificationToken(reRegisterList, (Integer) notificationData.get("NotificationType"));
        }
    }
}
