/*
 * Picks which notification to show a user and records how the user responded. A static set of
 * notification metadata is loaded once, when the class loads. For each request, the metadata whose
 * listener is due for this user go into a priority queue, and listeners are asked in priority
 * order until one returns data. Due time comes from a per-user parameter named after the
 * notification plus ".lastShownTime". updateNotificationAction writes that parameter as the
 * current instant before passing the action to the matching listener, so both paths share the
 * stored timestamp.
 */
package com.me.ems.framework.server.notification.core;

import com.me.devicemanagement.framework.server.notification.NotificationData;
import com.me.devicemanagement.framework.server.notification.NotificationListener;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.ems.framework.common.api.utils.APIException;
import com.me.ems.framework.uac.api.v1.model.User;

import java.time.Instant;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.PriorityQueue;
import java.util.Queue;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.ws.rs.core.Response;

public class NotificationListenerHandler {

    private static final Logger LOGGER = Logger.getLogger(NotificationListenerHandler.class
										       .getName());

    private static final Set<NotificationMeta> NOTIFICATION_METAS = new NotificationJSONDeserializer()
									.getAllModuleNotificationMetaData();

    /**
     * User whose stored parameters decide eligibility and who is passed to each listener.
     */
    private final User dcUser;

    public NotificationListenerHandler(final User dcUser) {
	this.dcUser = dcUser;
    }

    public NotificationData invokeNotificationListeners() {
	final Queue<NotificationListener> notificationListenerQueue = createNotificationQueue();
	// Polling hands out the listener with the smallest priority value first. The first present
	// result wins and later listeners are never asked. If none returns data, a dummy instance is
	// returned rather than null.
	while (!notificationListenerQueue.isEmpty()) {
	    final Optional<NotificationData> data = notificationListenerQueue.poll()
										 .getNotificationData(dcUser);
	    if (data.isPresent()) {
		return data.get();
	    }
	}
	return NotificationData.getDummyInstance();
    }

    private Queue<NotificationListener> createNotificationQueue() {
	// Only due listeners are kept. Math.max keeps the initial capacity at least 1, because
	// PriorityQueue rejects a capacity below 1 and the set may be empty.
	return NOTIFICATION_METAS.stream()
        				 .filter(this::canAddNotificationListener)
        				 .map(NotificationMeta::getListener)
        				 .collect(Collectors.toCollection(
        				     () -> new PriorityQueue<>(Math.max(1, NOTIFICATION_METAS.size()),
        					     Comparator.comparing(NotificationListener::getPriority))));
    }

    private boolean canAddNotificationListener(final NotificationMeta metadata) {
	try {
	    final String lastShownTimeStr = SyMUtil.getUserParameter(dcUser.getUserID(),
		    metadata.getName() + ".lastShownTime");
	    // No stored timestamp means the notification was never shown, so it is eligible at once.
	    if (lastShownTimeStr == null) {
		return true;
	    }
	    final Instant nextScheduledTime = Instant.parse(lastShownTimeStr)
		    .plus(metadata.getListener()
		                  .getFrequency(dcUser));

	    LOGGER.log(Level.FINE,
		    () -> String.format(
			    "Next scheduled time for the notification listener - %s "
				    + "for userID : %d is %s",
			    metadata.getName(), dcUser.getUserID(), nextScheduledTime));

	    // The stored value is an ISO-8601 instant. The current time must be strictly after it plus
	    // the listener's frequency, so a notification last shown at T with a one-day frequency
	    // stays hidden until T plus one day has passed.
	    return Instant.now().isAfter(nextScheduledTime);
	} catch (Exception ex) {
	    // Any failure, such as an unparseable timestamp, leaves this listener out for this request
	    // instead of failing the whole lookup.
	    LOGGER.log(Level.SEVERE, ex, () -> String.format("Exception while handling metadata for %s", metadata));
	    return false;
	}
    }

    public javax.ws.rs.core.Response updateNotificationAction(final User user, final String notificationName,
							      final String notificationAction, Map<String, Object> additionalActionData) throws APIException {
	try {
	    if (notificationName == null || notificationName.isEmpty() ||
		    notificationAction == null || notificationAction.isEmpty()) {
		throw new APIException("IAM0003");
	    }
	    // Recording now as the last shown time keeps this notification out of the queue until its
	    // frequency has elapsed again.
	    SyMUtil
		    .updateUserParameter(user.getUserID(), notificationName + ".lastShownTime",
			    String.valueOf(Instant.now()));

	    // Checks for notification-listener specific actions.
	    if(additionalActionData == null) {
		additionalActionData = new HashMap<>();
	    }
	    // Any caller-supplied "action" entry is overwritten with notificationAction.
	    additionalActionData.put("action", notificationAction);
	    handleNotificationSpecificActions(notificationName, additionalActionData);

	} catch(APIException apiEx) {
	    LOGGER.log(Level.SEVERE, "Exception while updating notification last shown time", apiEx);
	    throw apiEx;
	}
	catch (Exception e) {
	    LOGGER.log(Level.SEVERE, "Exception while updating notification last shown time", e);
	    // Other failures are reported as 304 Not Modified instead of an error, while APIException
	    // is rethrown to the caller.
	    return Response.notModified().build();
	}
	return Response.ok().build();
    }


    public void handleNotificationSpecificActions(final String notificationName,
			     final Map<String, Object> actionData) throws APIException {
	// Matches by exact name and takes the first hit; the listener receives dcUser, not the user
	// passed to updateNotificationAction.
	final Optional<NotificationMeta> notificationListener = NOTIFICATION_METAS.stream()
								       .filter(notificationMeta -> notificationMeta.getName().equals(notificationName))
								       .findFirst();
	if (notificationListener.isPresent()) {
	    notificationListener.get().getListener().handleNotificationAction(dcUser, actionData);
	} else {
	    LOGGER.log(Level.SEVERE, String.format("The notification with name %s does not exist, please check the request", notificationName));
            throw new APIException("IAM0003");
	}
    }
}
