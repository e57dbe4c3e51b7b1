/*
 * Handles a store app update by running the base class's app update listener for the given app IDs
 * with no collection filter. It then starts the anytime distribution for those apps and the
 * customer, through one lazily created shared instance.
 */
package com.me.mdm.server.apps.appupdatepolicy.listeners;

import com.me.mdm.server.apps.appupdatepolicy.core.AnytimeAppUpdateHandler;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.logging.Level;

public class StoreAppUpdateListener extends BaseAppUpdateListener {

    private static StoreAppUpdateListener storeAppUpdateListener = null;

    public static StoreAppUpdateListener getInstance() {
        if(storeAppUpdateListener == null) {
            storeAppUpdateListener = new StoreAppUpdateListener();
        }

        return storeAppUpdateListener;
    }

    public void invokeStoreAppUpdateListeners(List<Long> appIDs,  Long customerID) throws Exception {
        logger.log(Level.INFO, "Invoking store app update Listeners for app ids {0} with customer id {1}", new Object[]{appIDs, customerID});
        // Store updates are never narrowed to particular collections, so the base listener always
        // gets an empty Optional here.
        Optional<Collection<Long>> collectionIDs = Optional.empty();
        super.invokeAppUpdateListener(collectionIDs, appIDs);
        new AnytimeAppUpdateHandler().executeAnytimeDistribution(appIDs,customerID,null);
    }
}
