/*
 * Tracks, per action code, group events that each hold a set of resource ids still pending.
 * addGroupIdsForNotification registers an event and can schedule its timeout on one daemon thread.
 * actionCompleted strikes a resource off every pending set of that action; when a set empties, the
 * event is dropped and its timeout cancelled. timeOut and clearAction also take events out, and
 * every change to the map and the pending sets happens under this instance's monitor. Listeners
 * are looked up by action in a fixed table, built by reflection for each notification and called
 * after the lock is released.
 */
package com.adventnet.sym.server.devicemanagement.framework.groupevent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Follows an action run on a group of resources: each resource reports completion through
 * actionCompleted, and the action's listener hears when all completed or when the event timed out.
 */
public class GroupEventNotifier {
    private static final Logger LOGGER = Logger.getLogger(GroupEventNotifier.class.getName());
    /** The listener class of each action. */
    private static final Map<Integer, String> LISTENER_CLASSES = Map.of(
            GroupEventNotifierConstants.PATCH_SCAN_ONDEMAND, "com.adventnet.sym.server.patch.task.PatchScanOnDemandListener");
    /**
     * Created on first use by getInstance, which is synchronized so concurrent first calls share
     * one instance.
     */
    private static GroupEventNotifier groupEventNotifier = null;
    /**
     * Events of each action in registration order; one action can hold several events, and a
     * resource can be pending in more than one of them. Guarded by this.
     */
    private final Map<Integer, List<GroupEvent>> events = new HashMap<>();
    /**
     * A single daemon thread runs every timeout, so timeouts fire one after another and don't keep
     * the JVM running.
     */
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "GroupEventTimeOut");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * One registration: pending shrinks as members report, and timeOutFuture stays null when the
     * event has no timeout.
     */
    private static class GroupEvent {
        final Integer action;
        final GroupEventProperties properties;
        final Set<Long> pending;
        ScheduledFuture<?> timeOutFuture;

        GroupEvent(Integer action, GroupEventProperties properties, Set<Long> pending) {
            this.action = action;
            this.properties = properties;
            this.pending = pending;
        }
    }

    public static synchronized GroupEventNotifier getInstance() {
        if (groupEventNotifier == null) {
            groupEventNotifier = new GroupEventNotifier();
        }
        return groupEventNotifier;
    }

    /**
     * Ids become Longs through toString, so 5 and "5" are the same member: [5, "5", 7] gives
     * pending {5, 7} and members [5, 7]. A non-numeric id throws NumberFormatException before
     * anything is registered.
     */
    public void addGroupIdsForNotification(List resourceIds, Integer action, GroupEventProperties groupEventProperties) {
        Set<Long> pending = new LinkedHashSet<>();
        for (Object resourceId : resourceIds) {
            pending.add(Long.valueOf(resourceId.toString()));
        }
        // The members list is a copy, so removals from pending don't show in it until a timeout
        // rewrites it.
        groupEventProperties.setMembersList(new ArrayList<>(pending));
        GroupEvent event = new GroupEvent(action, groupEventProperties, pending);
        synchronized (this) {
            events.computeIfAbsent(action, key -> new ArrayList<>()).add(event);
            // A timeout of zero or less schedules nothing; such an event stays until it completes
            // or its action is cleared.
            if (groupEventProperties.getTimeOut() > 0) {
                event.timeOutFuture = timer.schedule(() -> timeOut(event), groupEventProperties.getTimeOut(), TimeUnit.MILLISECONDS);
            }
        }
        LOGGER.log(Level.INFO, "Group event added for action {0} with {1} members", new Object[]{action, pending.size()});
    }

    /**
     * Unknown actions and resources that aren't pending change nothing and call no listener.
     */
    public void actionCompleted(Long resourceId, Integer action) {
        List<GroupEvent> completed = new ArrayList<>();
        List<GroupEvent> touched = new ArrayList<>();
        synchronized (this) {
            List<GroupEvent> actionEvents = events.get(action);
            if (actionEvents == null) {
                return;
            }
            for (Iterator<GroupEvent> iterator = actionEvents.iterator(); iterator.hasNext(); ) {
                GroupEvent event = iterator.next();
                // remove is false for an id already reported, so a second report of the same
                // resource is ignored.
                if (event.pending.remove(resourceId)) {
                    touched.add(event);
                    if (event.pending.isEmpty()) {
                        // Removed through the iterator, since changing the list directly while
                        // iterating would throw ConcurrentModificationException.
                        iterator.remove();
                        if (event.timeOutFuture != null) {
                            // cancel(false) doesn't interrupt a timeout already running; that run
                            // finds the event gone and returns.
                            event.timeOutFuture.cancel(false);
                        }
                        completed.add(event);
                    }
                }
            }
        }
        // Runs after the lock is released, so other threads aren't held while listeners work.
        // Example: for pending {5, 7}, reporting 5 calls onActionCompleted; reporting 7 calls
        // onActionCompleted and then onGroupEventCompleted.
        GroupEventListener listener = getListener(action);
        if (listener == null) {
            return;
        }
        for (GroupEvent event : touched) {
            listener.onActionCompleted(event.properties);
        }
        for (GroupEvent event : completed) {
            listener.onGroupEventCompleted(event.properties);
        }
    }

    /**
     * Drops every event of the action at once, cancels their timeouts and hands all their
     * properties to the listener in a single list.
     */
    public void clearAction(Integer action) {
        List<GroupEvent> cleared;
        synchronized (this) {
            cleared = events.remove(action);
        }
        if (cleared == null) {
            return;
        }
        List<GroupEventProperties> clearedProperties = new ArrayList<>();
        for (GroupEvent event : cleared) {
            if (event.timeOutFuture != null) {
                event.timeOutFuture.cancel(false);
            }
            clearedProperties.add(event.properties);
        }
        GroupEventListener listener = getListener(action);
        if (listener != null) {
            listener.onActionCleaned(clearedProperties);
        }
        LOGGER.log(Level.INFO, "Cleared {0} group events of action {1}", new Object[]{cleared.size(), action});
    }

    /**
     * Returns when the event was already completed or cleared. remove matches by identity, since
     * GroupEvent keeps Object's equals.
     */
    private void timeOut(GroupEvent event) {
        synchronized (this) {
            List<GroupEvent> actionEvents = events.get(event.action);
            if (actionEvents == null || !actionEvents.remove(event)) {
                return;
            }
            // Members become the ids still pending: for {5, 7} with 5 reported, the listener sees
            // [7].
            event.properties.setMembersList(new ArrayList<>(event.pending));
        }
        LOGGER.log(Level.INFO, "Group event of action {0} timed out with {1} members pending", new Object[]{event.action, event.pending.size()});
        GroupEventListener listener = getListener(event.action);
        if (listener != null) {
            // Caught here because an exception thrown on the timer thread would only be kept in
            // the future and never reported.
            try {
                listener.onGroupEventTimeOut(event.properties);
            } catch (Exception ex) {
                LOGGER.log(Level.WARNING, "Group event time out listener failed", ex);
            }
        }
    }

    /**
     * Null when the action has no listener class or loading fails. A new instance is built on each
     * call, so the class needs a no-argument constructor and keeps no state between notifications.
     */
    private GroupEventListener getListener(Integer action) {
        String className = LISTENER_CLASSES.get(action);
        if (className == null) {
            return null;
        }
        try {
            return (GroupEventListener) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Unable to load the group event listener " + className, ex);
            return null;
        }
    }
}
