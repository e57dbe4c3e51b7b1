/*
 * Contract the push service calls on a platform notifier, with direct delivery through notify and
 * deferred delivery through notifyAsync.
 */
package com.me.devicemanagement.onpremise.server.pushnotification.notifiers;

import com.me.devicemanagement.framework.server.pushnotification.notification.Notification;

public interface Notifier {

    void notify(Notification notification) throws Exception;

    void notifyAsync(Notification notification) throws Exception;
}
