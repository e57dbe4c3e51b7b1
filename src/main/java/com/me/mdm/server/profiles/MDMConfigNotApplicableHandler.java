/*
 * Gathers the devices that registered listeners exclude for one profile's collection and lets each
 * listener mark them, like the collection handler. Instances come from getInstance and carry the
 * profile id, which appears only in the failure log. Its static listener list is separate from the
 * collection handler's, so registering with one does not register with the other.
 */
package com.me.mdm.server.profiles;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Asks the listeners registered for a profile's configurations (addConfigNotApplicableListener)
 * which devices they do not apply to; each marks its own devices. No configuration in this
 * program registers one.
 */
public class MDMConfigNotApplicableHandler {

    private static final Logger LOGGER = Logger.getLogger("MDMProfileDistributionLog");
    /**
     * Shared by all instances; a listener added here is consulted by every handler created
     * afterwards.
     */
    private static final List<MDMCollectionNotApplicableListener> LISTENERS = new ArrayList<>();
    private final Long profileId;
    private final Long collectionId;

    private MDMConfigNotApplicableHandler(Long profileId, Long collectionId) {
        this.profileId = profileId;
        this.collectionId = collectionId;
    }

    /**
     * Each call builds a new handler; nothing is cached.
     */
    public static MDMConfigNotApplicableHandler getInstance(Long profileId, Long collectionId) {
        return new MDMConfigNotApplicableHandler(profileId, collectionId);
    }

    public static synchronized void addConfigNotApplicableListener(MDMCollectionNotApplicableListener listener) {
        LISTENERS.add(listener);
    }

    public List invokeConfigNotApplicationListeners(List configIds, List resourceList, Long customerId) {
        List notApplicable = new ArrayList();
        // A copy is iterated, so registrations made meanwhile do not affect this run.
        for (MDMCollectionNotApplicableListener listener : new ArrayList<>(LISTENERS)) {
            try {
                // Each listener receives a fresh copy of the device list, and a null customerId
                // fails here on unboxing, caught below.
                List<Long> devices = listener.getNotApplicableDeviceList(new ArrayList(resourceList), collectionId, configIds, customerId);
                if (devices != null && !devices.isEmpty()) {
                    listener.setNotApplicableStatus(devices, collectionId);
                    // A device named by several listeners is added once per listener.
                    notApplicable.addAll(devices);
                }
            } catch (Exception ex) {
                // One listener's failure is logged and the others still run.
                LOGGER.log(Level.SEVERE, "Exception in the not applicable listener of profile " + profileId, ex);
            }
        }
        return notApplicable;
    }
}
