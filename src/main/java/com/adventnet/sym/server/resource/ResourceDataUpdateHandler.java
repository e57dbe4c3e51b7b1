package com.adventnet.sym.server.resource;

import com.adventnet.sym.server.discovery.NetworkResourceFinder;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;

import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Keeps the Resource table in step with what is found on the network.
 */
public class ResourceDataUpdateHandler {

    private static Logger logger = Logger.getLogger("ADLogger");
    /** RESOURCE_TYPE of a domain or workgroup. */
    public static final Integer DOMAIN_RESOURCE_TYPE = 5;

    /**
     * Records each domain and workgroup of the network as a Resource of the customer (CUSTOMER_ID
     * of the task properties, else the default customer), adding new ones and touching known ones.
     */
    public static void discoverAndUpdateDomains(Properties taskProps) throws Exception {
        Long customerId = (taskProps != null && taskProps.get("CUSTOMER_ID") != null)
                ? (Long) taskProps.get("CUSTOMER_ID") : CustomerInfoUtil.getInstance().getDefaultCustomer();
        List nameSpaces = NetworkResourceFinder.getInstance().getNameSpaces();
        logger.log(Level.INFO, "Domains found on the network: {0}", nameSpaces);
        for (Object nameSpace : nameSpaces) {
            ResourceDataPopulator.addOrUpdateResourceRow((String) nameSpace, (String) nameSpace, DOMAIN_RESOURCE_TYPE, customerId, null);
        }
    }
}
