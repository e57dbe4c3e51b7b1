/*
 * Walks a list of resources and has one PatchConfigUtil compute and store each one's deployment
 * status, logging per-resource failures and a final count.
 */
package com.adventnet.sym.server.patch.util;

import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The deployment summary of computers: each one's deployment state from its missing patches
 * (PatchConfigUtil.addOrUpdateResDeployStatus).
 */
public class ResourceDeploymentSummaryGenHandler {
    private static Logger logger = Logger.getLogger("PatchManagementLogger");

    /** Each long[] is {resourceId, customerId}. */
    public void resourceDeploymentSummaryInitiator(List<long[]> resourceList, Properties properties) {
        PatchConfigUtil patchConfigUtil = new PatchConfigUtil();
        for (long[] resource : resourceList) {
            // A failure for one resource is logged and the loop moves on, so the rest still get
            // their summary; the logged count is the list size, failed ones included.
            try {
                patchConfigUtil.addOrUpdateResDeployStatus(resource[0]);
            } catch (Exception e) {
                logger.log(Level.WARNING, "Exception while generating the deployment summary of resource " + resource[0], e);
            }
        }
        logger.log(Level.INFO, "Deployment summary generated for {0} resources", resourceList.size());
    }
}
