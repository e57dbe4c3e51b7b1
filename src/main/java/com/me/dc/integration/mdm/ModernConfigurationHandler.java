/*
 * Adds computers to a collection in CollnToResources, one resource at a time, and only when the
 * pair is not there yet, so a repeated report leaves one row. getInstance hands out one lazily
 * created instance.
 */
package com.me.dc.integration.mdm;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Configurations of computers under modern management: the agent reports a collection it applied
 * (type 1 macOS, 2 Windows) and the computer joins that collection (CollnToResources).
 */
public class ModernConfigurationHandler {
    private static Logger logger = Logger.getLogger("MDMModernMgmtLogger");
    private static ModernConfigurationHandler modernConfigurationHandler = null;

    public static synchronized ModernConfigurationHandler getInstance() {
        if (modernConfigurationHandler == null) {
            modernConfigurationHandler = new ModernConfigurationHandler();
        }
        return modernConfigurationHandler;
    }

    /**
     * customerId and type only go into the log; the rows hold just the collection and resource
     * ids.
     */
    public void associateModernCollectionToResource(List<Long> resourceList, Long collectionId, Long customerId, int type) {
        for (Long resourceId : resourceList) {
            // Each resource has its own try, so a failure is logged and the remaining resources
            // are still processed.
            try {
                Criteria criteria = new Criteria(Column.getColumn("CollnToResources", "COLLECTION_ID"), collectionId, QueryConstants.EQUAL)
                        .and(new Criteria(Column.getColumn("CollnToResources", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL));
                // The existence check and the add are separate calls, and each resource is written
                // on its own.
                if (DataAccess.get("CollnToResources", criteria).isEmpty()) {
                    WritableDataObject dataObject = new WritableDataObject();
                    Row row = new Row("CollnToResources");
                    row.set("COLLECTION_ID", collectionId);
                    row.set("RESOURCE_ID", resourceId);
                    dataObject.addRow(row);
                    DataAccess.add(dataObject);
                }
                // Logged for a resource that was already associated as well as for a new one.
                logger.log(Level.INFO, "Modern collection {0} (type {1}) associated to resource {2} of customer {3}", new Object[]{collectionId, type, resourceId, customerId});
            } catch (Exception e) {
                logger.log(Level.WARNING, "Exception while associating modern collection " + collectionId + " to " + resourceId, e);
            }
        }
    }
}
