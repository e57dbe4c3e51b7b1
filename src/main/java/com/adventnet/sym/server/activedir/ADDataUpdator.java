/*
 * One shared instance writes a domain's directory objects and reads their ids back.
 * addUserResourceDetails matches each object's Resource row by GUID and customer, creating or
 * updating it, and then writes the DirObjectDetails row under that row's RESOURCE_ID, which is why
 * the Resource write comes first. getResourceIdsForGUIDs reads the same rows back as a GUID-to-id
 * table, narrowed to one domain and resource type. Failures of resource reads and writes reach
 * callers as SyMException code 1001, while failures to store sync status are only logged.
 */
package com.adventnet.sym.server.activedir;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import com.adventnet.sym.server.util.DBUtil;

/**
 * Plain stand-in for the directory (AD) data store, which is not in the build: the directory
 * objects fetched from a domain are kept as resources (Resource, UNIQUE_VALUE = the object's GUID)
 * with their directory details (DirObjectDetails), and each sync's outcome in ADSyncStatus.
 */
public class ADDataUpdator {
    /**
     * Named "ADLogger" like ADReportsUtil's logger, so Logger.getLogger gives both classes the
     * same java.util.logging logger.
     */
    private static Logger logger = Logger.getLogger("ADLogger");
    private static ADDataUpdator adDataUpdator = null;

    /**
     * Synchronized so that concurrent first calls create just one instance; every later call
     * returns that instance.
     */
    public static synchronized ADDataUpdator getInstance() {
        if (adDataUpdator == null) {
            adDataUpdator = new ADDataUpdator();
        }
        return adDataUpdator;
    }

    /** The outcome (status) of the customer's sync of that type at that time. */
    public void addADUpdateStatus(Long customerId, int type, int status, long syncTime) {
        try {
            // Customer and sync type select the one row kept per pair, so a later sync of the same
            // type overwrites the earlier status and time instead of adding history.
            Criteria criteria = new Criteria(Column.getColumn("ADSyncStatus", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL)
                    .and(new Criteria(Column.getColumn("ADSyncStatus", "SYNC_TYPE"), type, QueryConstants.EQUAL));
            DataObject dataObject = DataAccess.get("ADSyncStatus", criteria);
            // An existing row is changed in place; when there is none, a fresh ADSyncStatus row is
            // built and handed to DBUtil.addOrUpdateRow together with the empty DataObject.
            Row row = dataObject.isEmpty() ? new Row("ADSyncStatus") : dataObject.getFirstRow("ADSyncStatus");
            row.set("CUSTOMER_ID", customerId);
            row.set("SYNC_TYPE", type);
            row.set("STATUS", status);
            row.set("SYNC_TIME", syncTime);
            DBUtil.addOrUpdateRow(dataObject, row);
        } catch (Exception e) {
            // Failures are logged and swallowed, so a caller never learns that the status was not
            // stored.
            logger.log(Level.WARNING, "Exception while adding the directory sync status of customer " + customerId, e);
        }
    }

    /** The stand-in keeps no view counts of the directory objects. */
    public void updateViewCountSummary() {
        logger.log(Level.FINE, "No directory view counts kept");
    }

    /** The resource ids of the customer's directory objects of that domain and type, by GUID. */
    public Hashtable getResourceIdsForGUIDs(List listOfGUIDs, Long customerId, String sourceName, int sourceType) throws SyMException {
        Hashtable resourceIds = new Hashtable();
        // Null or empty input returns an empty table without querying, which also keeps an IN
        // criteria with no values from being built.
        if (listOfGUIDs == null || listOfGUIDs.isEmpty()) {
            return resourceIds;
        }
        try {
            // All four conditions must hold, so a GUID stored under another customer, domain or
            // type is left out. Example: for GUIDs g1, g2 and g3 where only g1 and g3 match, the
            // result is {g1=id1, g3=id3}, and callers find unknown GUIDs by their absence.
            Criteria criteria = new Criteria(Column.getColumn("Resource", "UNIQUE_VALUE"), listOfGUIDs.toArray(), QueryConstants.IN)
                    .and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL))
                    .and(new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), sourceName, QueryConstants.EQUAL))
                    .and(new Criteria(Column.getColumn("Resource", "RESOURCE_TYPE"), sourceType, QueryConstants.EQUAL));
            Iterator rows = DataAccess.get("Resource", criteria).getRows("Resource");
            while (rows.hasNext()) {
                Row row = (Row) rows.next();
                resourceIds.put(row.get("UNIQUE_VALUE"), row.get("RESOURCE_ID"));
            }
        } catch (Exception e) {
            // Any query failure discards the partial table and becomes SyMException code 1001.
            throw new SyMException(1001, e);
        }
        return resourceIds;
    }

    /**
     * Adds or updates the directory objects of the list, each Properties with OBJECT_GUID, NAME,
     * DOMAIN_NETBIOS_NAME, RESOURCE_TYPE, CUSTOMER_ID and, optionally, DISPLAY_NAME,
     * DISTINGUISHED_NAME and EMAIL_ADDRESS.
     */
    public void addUserResourceDetails(List listOfPropsToUpdate) throws SyMException {
        try {
            for (Object item : listOfPropsToUpdate) {
                Properties props = (Properties) item;
                // Rows are matched by GUID and customer only, so an object whose domain or type
                // changes keeps its Resource row and has those columns overwritten.
                Criteria criteria = new Criteria(Column.getColumn("Resource", "UNIQUE_VALUE"), props.get("OBJECT_GUID"), QueryConstants.EQUAL)
                        .and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), props.get("CUSTOMER_ID"), QueryConstants.EQUAL));
                DataObject resourceDO = DataAccess.get("Resource", criteria);
                Row resource = resourceDO.isEmpty() ? new Row("Resource") : resourceDO.getFirstRow("Resource");
                resource.set("NAME", props.get("NAME"));
                resource.set("DOMAIN_NETBIOS_NAME", props.get("DOMAIN_NETBIOS_NAME"));
                resource.set("RESOURCE_TYPE", props.get("RESOURCE_TYPE"));
                resource.set("CUSTOMER_ID", props.get("CUSTOMER_ID"));
                resource.set("UNIQUE_VALUE", props.get("OBJECT_GUID"));
                // DB_UPDATED_TIME is set on both paths, while DB_ADDED_TIME is set only when the
                // row is new.
                resource.set("DB_UPDATED_TIME", System.currentTimeMillis());
                if (resourceDO.isEmpty()) {
                    resource.set("DB_ADDED_TIME", System.currentTimeMillis());
                    resourceDO.addRow(resource);
                    // The new row's RESOURCE_ID is never set here, so the row is taken back from
                    // what DataAccess.add returns; the details lookup below needs that id.
                    resource = DataAccess.add(resourceDO).getFirstRow("Resource");
                } else {
                    resourceDO.updateRow(resource);
                    DataAccess.update(resourceDO);
                }
                // Details are keyed by RESOURCE_ID, one row per object; an optional property that
                // is missing is stored as null in its column.
                DataObject detailsDO = DataAccess.get("DirObjectDetails", new Criteria(Column.getColumn("DirObjectDetails", "RESOURCE_ID"), resource.get("RESOURCE_ID"), QueryConstants.EQUAL));
                Row details = detailsDO.isEmpty() ? new Row("DirObjectDetails") : detailsDO.getFirstRow("DirObjectDetails");
                details.set("RESOURCE_ID", resource.get("RESOURCE_ID"));
                details.set("DISPLAY_NAME", props.get("DISPLAY_NAME"));
                details.set("DISTINGUISHED_NAME", props.get("DISTINGUISHED_NAME"));
                details.set("EMAIL_ADDRESS", props.get("EMAIL_ADDRESS"));
                DBUtil.addOrUpdateRow(detailsDO, details);
            }
        } catch (Exception e) {
            // The loop stops at the first failing item. The items before it have already been
            // passed to DataAccess, and a retry finds them again through the same GUID and
            // customer match.
            throw new SyMException(1001, e);
        }
    }
}
