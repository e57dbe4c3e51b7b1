package com.me.devicemanagement.onpremise.server.pushnotification.notifiers.ios.fcm;

/**
 * The iOS notifier used while the FCM HTTP v1 flag is off. FCM's legacy send API has been shut
 * down, so it sends the same multicast message through HTTP v1.
 */
public class FCMLegacyIOSNotifier extends IOSFCMNotifier {
}
