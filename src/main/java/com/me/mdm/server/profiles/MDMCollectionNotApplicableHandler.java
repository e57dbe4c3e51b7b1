/*
 * Collects, for one collection, the devices that registered listeners exclude from it, and lets
 * each listener mark its own devices. The listeners sit in a static list shared by all handlers,
 * so one registration affects every later invocation.
 */
package com.me.mdm.server.profiles;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Asks every registered MDMCollectionNotApplicableListener (conf/listeners.properties) which
 * devices the collection does not apply to; each marks its own devices.
 */
public class MDMCollectionNotApplicableHandler {

    private static final Logger LOGGER = Logger.getLogger("MDMProfileDistributionLog");
    /**
     * Static and shared by every handler; registrations last for the life of the class.
     */
    private static final List<MDMCollectionNotApplicableListener> LISTENERS = new ArrayList<>();
    private final Long collectionId;

    public MDMCollectionNotApplicableHandler(Long collectionId) {
        this.collectionId = collectionId;
    }

    public static synchronized void addCollectionNotApplicableListener(MDMCollectionNotApplicableListener listener) {
        LISTENERS.add(listener);
    }

    /** The devices of resourceList that some listener finds the collection not applicable to. */
    public List invokeCollectionNotApplicableListener(List configIds, List resourceList, Long customerId) {
        List notApplicable = new ArrayList();
        // Iterates over a copy, so a listener registered during the loop does not disturb it.
        for (MDMCollectionNotApplicableListener listener : new ArrayList<>(LISTENERS)) {
            try {
                // Each listener gets its own copy of resourceList, so one that changes its
                // argument does not affect the next; a null customerId fails on unboxing to long
                // and is caught below.
                List<Long> devices = listener.getNotApplicableDeviceList(new ArrayList(resourceList), collectionId, configIds, customerId);
                if (devices != null && !devices.isEmpty()) {
                    listener.setNotApplicableStatus(devices, collectionId);
                    // A device reported by two listeners appears twice in the result.
                    notApplicable.addAll(devices);
                }
            } catch (Exception ex) {
                // A failing listener is logged and skipped; the remaining listeners still run.
                LOGGER.log(Level.SEVERE, "Exception in the not applicable listener " + listener, ex);
            }
        }
        return notApplicable;
    }
}
