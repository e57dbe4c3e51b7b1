/*
 * Recomputes a collection's per-status target counts by delegating to CollectionUtil, through one
 * shared instance.
 */
package com.adventnet.sym.server.status;

import com.adventnet.sym.server.config.CollectionUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The status of a collection as its targets stand.
 */
public class CollectionStatusHandler {
    private static Logger logger = Logger.getLogger(CollectionStatusHandler.class.getName());
    private static CollectionStatusHandler collectionStatusHandler = null;

    public static synchronized CollectionStatusHandler getInstance() {
        if (collectionStatusHandler == null) {
            collectionStatusHandler = new CollectionStatusHandler();
        }
        return collectionStatusHandler;
    }

    /** Counts the collection's targets by status again (CollnStatusSummary). */
    public void refreshCollectionStatus(Long collectionId) {
        try {
            // Exceptions are logged and not rethrown, so a caller cannot tell whether the summary
            // was refreshed.
            CollectionUtil.computeAndUpdateCollectionStatusSummary(collectionId);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while refreshing the status of collection " + collectionId, ex);
        }
    }
}
