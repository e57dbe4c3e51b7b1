/*
 * Gives iOS notifiers the same shape as the Android ones: an implementation writes only sendToFCM,
 * and notify calls it at once. notifyAsync schedules a task whose executeTask takes the
 * notification from the properties and calls sendToFCM. The outcome callbacks record device counts
 * under iOS tracking keys.
 */
package com.me.devicemanagement.onpremise.server.pushnotification.notifiers.ios;

import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.pushnotification.notification.Notification;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;
import com.me.devicemanagement.onpremise.server.pushnotification.FcmMETrackerUtil;
import com.me.devicemanagement.onpremise.server.pushnotification.notifiers.Notifier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public interface iOSNotifier extends Notifier, SchedulerExecutionInterface {

    static final String ASYNC_TASK_NAME = "FCM_IOS_TASK";
    /**
     * Same text as the Android key; it only has to match between notifyAsync and executeTask
     * within this interface.
     */
    static final String NOTIFICATION_TASK_PROP_KEY = "NOTIFICATION_FOR_TASK";
    static Logger logger = Logger.getLogger("PushNotificationLogger");

    static final String FCM_IOS_SUCCESS = "FCM_IOS_SUCCESS";
    static final String FCM_IOS_FAILURE = "FCM_IOS_FAILURE";
    static final String FCM_IOS_NOT_REGISTERED = "FCM_IOS_NOT_REGISTERED";

    default void notify(Notification notification) throws Exception {
        sendToFCM(notification);
    }

    default void notifyAsync(Notification notification) throws Exception {
        HashMap<String, Object> taskInfoMap = new HashMap<>();
        // This task name differs from the Android task name.
        taskInfoMap.put("taskName", ASYNC_TASK_NAME);
        taskInfoMap.put("schedulerTime", System.currentTimeMillis());

        Properties taskProps = new Properties();
        taskProps.put(NOTIFICATION_TASK_PROP_KEY, notification);

        logger.log(Level.INFO, "Notify Async initiated for IOS devices");
        // The runtime class name is passed, so the scheduler receives the name of the chosen iOS
        // implementation.
        ApiFactoryProvider.getSchedulerAPI().executeAsynchronously(this.getClass().getName(), taskInfoMap, taskProps);
    }

    default void executeTask(Properties props) {
        // A missing entry gives null, and that null reaches sendToFCM.
        Notification notification = (Notification) props.get(NOTIFICATION_TASK_PROP_KEY);
        logger.log(Level.INFO, "Notification fetched from task properties and initiated FCM notification for IOS devices");
        sendToFCM(notification);
    }

    void sendToFCM(Notification notification);

    default void onNotificationSuccess(Notification notification, ArrayList<String> successDevices) {
        // Records the success list size under the iOS success key, for example 2 for two devices.
        // Failures and re-registrations follow the same pattern below.
        FcmMETrackerUtil.addOrUpdateMeTrackingData(FCM_IOS_SUCCESS, successDevices.size());
    }

    default void onNotificationFailed(Notification notification, ArrayList<String> failureDevices) {
        FcmMETrackerUtil.addOrUpdateMeTrackingData(FCM_IOS_FAILURE, failureDevices.size());
    }

    default void onReRegisterDevice(Notification notification, ArrayList<String> reRegisterDevices) {
        FcmMETrackerUtil.addOrUpdateMeTrackingData(FCM_IOS_NOT_REGISTERED, reRegisterDevices.size());
    }
}
