package com.me.devicemanagement.framework.server.notification;

import com.me.ems.framework.common.api.utils.APIException;
import com.me.ems.framework.server.notification.core.NotificationMeta.PriorityType;
import com.me.ems.framework.uac.api.v1.model.User;

import java.time.Duration;
import java.time.temporal.TemporalAmount;
import java.util.Map;
import java.util.Optional;

/**
 * A source of in-app notifications of one module, named and prioritised in its module's
 * notification metadata. A listener with a "dynamic" frequency works out the frequency per user.
 */
public abstract class NotificationListener {
    private final String name;
    private final PriorityType priority;
    private final Optional<Duration> frequency;

    public NotificationListener(String name, PriorityType priority, Optional<Duration> frequency) {
        this.name = name;
        this.priority = priority;
        this.frequency = frequency;
    }

    public String getName() {
        return name;
    }

    public PriorityType getPriority() {
        return priority;
    }

    /** How long after being shown the notification waits before it is shown again to the user. */
    public TemporalAmount getFrequency(User user) {
        return frequency.orElseThrow(() -> new IllegalStateException("The listener " + name + " has a dynamic frequency"));
    }

    /** The notification for the user, empty when the user has none from this listener now. */
    public abstract Optional<NotificationData> getNotificationData(User user);

    /** The user acted on the notification (actionData holds "action" and what the client sent). */
    public abstract void handleNotificationAction(User user, Map<String, Object> actionData) throws APIException;
}
