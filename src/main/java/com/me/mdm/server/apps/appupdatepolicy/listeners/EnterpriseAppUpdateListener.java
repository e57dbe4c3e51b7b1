/*
 * Handles an enterprise app update by running the base class's app update listener for the given
 * packages, narrowed to labels when any are given. It then starts the anytime distribution for the
 * same packages and customer. Callers share one instance, created lazily by getInstance.
 */
package com.me.mdm.server.apps.appupdatepolicy.listeners;

import com.me.mdm.server.apps.appupdatepolicy.core.AnytimeAppUpdateHandler;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.logging.Level;

public class EnterpriseAppUpdateListener extends BaseAppUpdateListener  {

    private static EnterpriseAppUpdateListener enterpriseAppUpdateListener = null;

    public static EnterpriseAppUpdateListener getInstance() {
        if(enterpriseAppUpdateListener == null) {
            enterpriseAppUpdateListener = new EnterpriseAppUpdateListener();
        }

        return enterpriseAppUpdateListener;
    }

    public void invokeEnterpriseAppUpdateListeners(List<Long> labelIds, List<Long> packageID, Long customerID) throws Exception {
        logger.log(Level.INFO, "Invoking enterprise app update listeners for labelIds {0} ,packageID {1} , customer id {2}", new Object[]{labelIds, packageID, customerID});
        // A null or empty label list becomes an empty Optional, which gives the base listener no
        // label filter; for example [] yields Optional.empty() and [7] yields Optional.of([7]).
        Optional<Collection<Long>> labelIdsToLookinto = (labelIds != null && !labelIds.isEmpty())? Optional.ofNullable(labelIds) : Optional.empty();
        super.invokeAppUpdateListener(labelIdsToLookinto, packageID);
        new AnytimeAppUpdateHandler().executeAnytimeDistribution(packageID,customerID,null);
    }
}
