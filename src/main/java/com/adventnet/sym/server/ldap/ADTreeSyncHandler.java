/*
 * Keeps a shared list of tree-sync listeners and calls each of them in order of registration when
 * a sync completes. The unified call is added when the whole sync is done.
 */
package com.adventnet.sym.server.ldap;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The listeners told when a domain's tree has synced, and when the whole sync has.
 */
public class ADTreeSyncHandler {
    private static Logger logger = Logger.getLogger("SoMLogger");
    /**
     * A copy-on-write list, so listeners may register while a notification is looping over it.
     */
    private static final List<ADTreeSyncListener> LISTENERS = new CopyOnWriteArrayList<>();

    public static void addADTreeSyncListener(ADTreeSyncListener listener) {
        LISTENERS.add(listener);
    }

    public static void adSyncCompleted(boolean isUnifiedSyncCompleted) {
        ADTreeSyncEvent event = new ADTreeSyncEvent();
        for (ADTreeSyncListener listener : LISTENERS) {
            // Every listener gets the same event. If adSyncCompleted throws, that listener's
            // unified call is skipped, the error is logged and the next listener still runs.
            try {
                listener.adSyncCompleted(event);
                if (isUnifiedSyncCompleted) {
                    listener.unifiedADSyncCompleted(new ADTreeSyncEvent[]{event});
                }
            } catch (Exception e) {
                logger.log(Level.WARNING, "Exception in the AD sync listener " + listener.getClass().getName(), e);
            }
        }
    }
}
