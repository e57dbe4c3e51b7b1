package com.me.devicemanagement.onpremise.server.pushnotification.notifiers.web;

import com.me.devicemanagement.onpremise.server.pushnotification.notifiers.Notifier;

/**
 * Notifier of the web console.
 */
public interface WebNotifier extends Notifier {
}
