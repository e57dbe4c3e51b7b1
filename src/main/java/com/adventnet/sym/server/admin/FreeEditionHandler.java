/*
 * Counts the computers under the free edition, as a lazily created singleton. When the framework's
 * FreeEditionHandler reports a free edition, it sums every customer's managed-computer count from
 * CustomerInfoUtil. Otherwise, or on any exception, it returns 0.
 */
package com.adventnet.sym.server.admin;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The computers the free edition manages: on a free licence every managed computer of the
 * installation; none on another licence.
 */
public class FreeEditionHandler {
    private static Logger logger = Logger.getLogger("SoMLogger");
    private static FreeEditionHandler freeEditionHandler = null;

    public static synchronized FreeEditionHandler getInstance() {
        if (freeEditionHandler == null) {
            freeEditionHandler = new FreeEditionHandler();
        }
        return freeEditionHandler;
    }

    public int getFreeEditionComputers() {
        try {
            if (!com.me.devicemanagement.framework.server.license.FreeEditionHandler.getInstance().isFreeEdition()) {
                return 0;
            }
            int count = 0;
            // For example, two customers managing 10 and 15 computers give 25.
            for (Long customerId : CustomerInfoUtil.getInstance().getCustomerIdList()) {
                count += CustomerInfoUtil.getInstance().getManagedComputersCount(customerId, null);
            }
            return count;
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while counting the free edition's computers", e);
            return 0;
        }
    }
}
