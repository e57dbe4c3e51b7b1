/*
 * Defines two notification listeners: one never has data, and the other always offers a backup
 * reminder and keeps the last action it received. Through NotificationListenerHandler the test
 * checks that the listener with data is the one shown and that acting on it reaches that listener.
 * It is then not shown again within its frequency, and an action on an unknown name throws.
 */
package com.me.ems.framework.server.notification.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.me.devicemanagement.framework.server.notification.NotificationData;
import com.me.devicemanagement.framework.server.notification.NotificationListener;
import com.me.ems.framework.common.api.utils.APIException;
import com.me.ems.framework.server.notification.core.NotificationMeta.PriorityType;
import com.me.ems.framework.uac.api.v1.model.User;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import org.junit.jupiter.api.Test;

class NotificationListenerHandlerTest {

    /** Has nothing to show. */
    public static class QuietListener extends NotificationListener {
        /**
         * Passes name, priority and optional frequency straight to NotificationListener.
         */
        public QuietListener(String name, PriorityType priority, Optional<Duration> frequency) {
            super(name, priority, frequency);
        }

        /**
         * An empty Optional means this listener has nothing to show.
         */
        public Optional<NotificationData> getNotificationData(User user) {
            return Optional.empty();
        }

        public void handleNotificationAction(User user, Map<String, Object> actionData) {
        }
    }

    public static class BackupListener extends NotificationListener {
        /**
         * Static, so the test can read the last action without holding the listener instance.
         */
        static Map<String, Object> lastAction;

        public BackupListener(String name, PriorityType priority, Optional<Duration> frequency) {
            super(name, priority, frequency);
        }

        public Optional<NotificationData> getNotificationData(User user) {
            // The notification is named after the listener itself, which is the name
            // invokeNotificationListeners reports.
            return Optional.of(new NotificationData(getName(), Map.of("text", "Schedule a database backup")));
        }

        public void handleNotificationAction(User user, Map<String, Object> actionData) {
            lastAction = actionData;
        }
    }

    @Test
    void theFirstListenerWithDataIsShownUntilTheUserActsOnIt() throws Exception {
        User user = new User(4711L, 4711L, "tech", "-", "local", null);
        NotificationListenerHandler handler = new NotificationListenerHandler(user);
        assertEquals("backupNotice", handler.invokeNotificationListeners().getName());

        // The handler answers 200, and the action map it passes to the listener holds
        // action=remindLater.
        assertEquals(200, handler.updateNotificationAction(user, "backupNotice", "remindLater", new HashMap<>()).getStatus());
        assertEquals("remindLater", BackupListener.lastAction.get("action"));
        // shown a moment ago, so not again within its day
        assertNull(handler.invokeNotificationListeners().getName());

        // An unknown notification name throws an APIException instead of returning a status.
        assertThrows(APIException.class, () -> handler.updateNotificationAction(user, "noSuchNotice", "close", null));
    }
}
