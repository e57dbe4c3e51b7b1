/*
 * Narrows a list of devices to those whose catalog row for an app group records an installed app,
 * using one query over MdAppCatalogToResource. On failure it logs the error and returns what it
 * had collected up to that point.
 */
package com.adventnet.sym.server.mdm.apps;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Whether the app of an app group is installed on devices (MdAppCatalogToResource.INSTALLED_APP_ID).
 */
public class AppInstallationStatusHandler {

    private static final Logger LOGGER = Logger.getLogger("MDMAppMgmtLogger");

    /** Those of the devices that have some version of the app installed. */
    public List<Long> getAppInstalledDevices(Long appGroupId, List<Long> resourceIds) {
        List<Long> installed = new ArrayList<>();
        // A null or empty list returns an empty list without running a query, so an IN criteria
        // with no values never reaches the database.
        if (resourceIds == null || resourceIds.isEmpty()) {
            return installed;
        }
        try {
            // A device with no catalog row for the group is left out, just like one whose row has
            // no installed app.
            DataObject catalog = DataAccess.get("MdAppCatalogToResource", new Criteria(Column.getColumn("MdAppCatalogToResource", "APP_GROUP_ID"), appGroupId, QueryConstants.EQUAL)
                    .and(new Criteria(Column.getColumn("MdAppCatalogToResource", "RESOURCE_ID"), resourceIds.toArray(), QueryConstants.IN))
                    .and(new Criteria(Column.getColumn("MdAppCatalogToResource", "INSTALLED_APP_ID"), null, QueryConstants.NOT_EQUAL)));
            for (Iterator<Row> rows = catalog.getRows("MdAppCatalogToResource"); rows.hasNext(); ) {
                installed.add((Long) rows.next().get("RESOURCE_ID"));
            }
        } catch (Exception ex) {
            // Ids added before an exception stay in the returned list, so a failed query can look
            // like a shorter result.
            LOGGER.log(Level.SEVERE, "Exception while getting the devices with app group " + appGroupId, ex);
        }
        return installed;
    }
}
