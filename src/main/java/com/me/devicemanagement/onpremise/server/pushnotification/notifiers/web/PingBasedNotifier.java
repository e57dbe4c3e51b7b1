/*
 * A web notifier whose synchronous and asynchronous notify methods both do nothing with the
 * notification they receive.
 */
package com.me.devicemanagement.onpremise.server.pushnotification.notifiers.web;

import com.me.devicemanagement.framework.server.pushnotification.notification.Notification;

public class PingBasedNotifier implements WebNotifier {
    @Override
    public void notify(Notification notification) {}

    @Override
    public void notifyAsync(Notification notification) throws Exception {}
}
