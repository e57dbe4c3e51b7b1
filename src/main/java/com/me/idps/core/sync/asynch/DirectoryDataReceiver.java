package com.me.idps.core.sync.asynch;

import com.adventnet.sym.server.activedir.ADDataUpdator;

import java.util.ArrayList;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Plain stand-in for the directory sync engine, which this program does not include: the objects fetched
 * from a domain, batch by batch, are stored as directory objects of the customer
 * (ADDataUpdator.addUserResourceDetails); after the last batch the sync of that object type is
 * marked done (ADSyncStatus, status 1).
 */
public class DirectoryDataReceiver {
    private static Logger logger = Logger.getLogger("IDPSLogger");

    public void proccessFetchedADData(ArrayList<Properties> directoryData, String domainName, Long customerID, int resType, int nObjectCount,
                                      int nStartIndex, int nEndIndex, boolean isFirstList, boolean isLastList) throws Exception {
        logger.log(Level.INFO, "Directory objects {0}-{1} of {2} (type {3}) of domain {4}, customer {5}",
                new Object[]{nStartIndex, nEndIndex, nObjectCount, resType, domainName, customerID});
        for (Properties object : directoryData) {
            object.put("DOMAIN_NETBIOS_NAME", domainName);
            object.put("CUSTOMER_ID", customerID);
            object.put("RESOURCE_TYPE", resType);
        }
        ADDataUpdator.getInstance().addUserResourceDetails(directoryData);
        if (isLastList) {
            ADDataUpdator.getInstance().addADUpdateStatus(customerID, resType, 1, System.currentTimeMillis());
        }
    }
}
