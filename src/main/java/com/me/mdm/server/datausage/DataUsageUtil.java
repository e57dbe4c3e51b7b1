package com.me.mdm.server.datausage;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.sym.server.mdm.util.MDMUtil;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The data the devices used under a data usage profile (MdDataUsage: RESOURCE_ID, COLLECTION_ID,
 * DATA_USED, LAST_UPDATED_TIME).
 */
public class DataUsageUtil {

    private static final Logger LOGGER = Logger.getLogger("MDMProfileDistributionLog");

    /**
     * The devices start the collection's count again: their usage under it is dropped and comes
     * anew from their next report.
     */
    public void reComputeDataUsage(Long collectionId, List resourceList) {
        if (MDMUtil.isCollectionEmpty(resourceList)) {
            return;
        }
        try {
            MDMUtil.getPersistence().delete(new Criteria(Column.getColumn("MdDataUsage", "COLLECTION_ID"), collectionId, QueryConstants.EQUAL)
                    .and(new Criteria(Column.getColumn("MdDataUsage", "RESOURCE_ID"), resourceList.toArray(), QueryConstants.IN)));
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while recomputing the data usage of " + collectionId, ex);
        }
    }
}
