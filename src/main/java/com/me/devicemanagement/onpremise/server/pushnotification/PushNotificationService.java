/*
 * Dispatches a notification to one notifier per platform it targets, either by calling the
 * notifier directly or by using the notifier's asynchronous path. Both public methods lead into
 * one private loop, which asks getNotifier for a new notifier for each platform. iOS and Android
 * each choose between an HTTP v1 notifier and a legacy one by a flag that is read on every call.
 * Web and unknown platforms get no notifier and are skipped.
 */
package com.me.devicemanagement.onpremise.server.pushnotification;

import com.me.devicemanagement.framework.server.pushnotification.PushNotificationUtil;
import com.me.devicemanagement.framework.server.pushnotification.common.NotificationPlatform;
import com.me.devicemanagement.framework.server.pushnotification.notification.Notification;
import com.me.devicemanagement.onpremise.server.pushnotification.notifiers.Notifier;
import com.me.devicemanagement.onpremise.server.pushnotification.notifiers.android.fcm.AndroidFCMNotifier;
import com.me.devicemanagement.onpremise.server.pushnotification.notifiers.android.fcm.FCMLegacyAndroidNotifier;
import com.me.devicemanagement.onpremise.server.pushnotification.notifiers.ios.fcm.FCMLegacyIOSNotifier;
import com.me.devicemanagement.onpremise.server.pushnotification.notifiers.ios.fcm.IOSFCMNotifier;

public class PushNotificationService {

    private PushNotificationService() {
    }

    private static PushNotificationService pushNotificationService = null;

    /**
     * Creates the instance on the first call and returns that same object on later calls.
     */
    public static PushNotificationService getInstance() {
        if (pushNotificationService == null) {
            pushNotificationService = new PushNotificationService();
        }
        return pushNotificationService;
    }

    /**
     * Returns true here, so both entry points and the inner loop always go ahead.
     */
    protected boolean isNotificationServiceEnabled() {
        return true;
    }

    public void pushNotifyAsync(Notification notification) throws Exception {
        if (isNotificationServiceEnabled()) {
            pushNotify(notification, true);
        }
    }

    public void pushNotify(Notification notification) throws Exception {
        if (isNotificationServiceEnabled()) {
            pushNotify(notification, false);            
        }
    }

    private void pushNotify(Notification notification, boolean async) throws Exception {
        if (isNotificationServiceEnabled()) {
        // If a notifier throws, the loop ends, so platforms later in the list are not notified.
        for (NotificationPlatform platform : notification.getPlatforms()) {
            Notifier notifier = getNotifier(platform);
            if (notifier != null) {
                if (async) {
                    notifier.notifyAsync(notification);
                } else {
                    notifier.notify(notification);
                }                
            }
        }
        }
    }

    private Notifier getNotifier(NotificationPlatform platform) {
        switch (platform) {
            case WEB:
                return null;
            case IOS:
                // The flag is read on every call. For example, an iOS platform with the flag off
                // gets a new FCMLegacyIOSNotifier.
                return PushNotificationUtil.getInstance().isFCMHttpV1APIEnabled() ? new IOSFCMNotifier() :
                        new FCMLegacyIOSNotifier();
            case ANDROID:
                return PushNotificationUtil.getInstance().isFCMHttpV1APIEnabled() ? new AndroidFCMNotifier() :
                        new FCMLegacyAndroidNotifier();
            default:
                return null;
        }
    }
}
