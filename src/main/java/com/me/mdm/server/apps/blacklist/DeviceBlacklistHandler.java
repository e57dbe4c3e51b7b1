/*
 * Records, for each device and blacklisted app group, the status of a blacklist collection in one
 * scope. For each collection it reads the app groups from BlacklistAppToCollection. For each
 * device the collection applies to, it reads the matching BlacklistAppCollectionStatus row and
 * either adds a new row or updates the existing one with the given status. The four-argument form
 * applies every collection to every device, while the five-argument form narrows each collection
 * to the devices collnToRes lists for it.
 */
package com.me.mdm.server.apps.blacklist;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.util.MDMUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The state of each blacklisted app on each device, by scope (0 the device, 1 the work
 * container): BlacklistAppCollectionStatus (RESOURCE_ID, COLLECTION_ID, APP_GROUP_ID, SCOPE,
 * STATUS) for the app groups of the collections (BlacklistAppToCollection).
 */
public class DeviceBlacklistHandler {

    private static final Logger LOGGER = Logger.getLogger("MDMAppMgmtLogger");

    public void updateResourcetoBlacklistAppStatus(List resourceList, List collectionList, int status, int scope) {
        updateResourcetoBlacklistAppStatus(resourceList, collectionList, status, scope, null);
    }

    /** As above, each collection only on the devices collnToRes gives it (all when it is null). */
    public void updateResourcetoBlacklistAppStatus(List resourceList, List collectionList, int status, int scope, HashMap collnToRes) {
        try {
            for (Object collectionId : collectionList) {
                // A fresh copy is made per collection, so retainAll narrows only this collection's
                // devices and leaves resourceList unchanged.
                List devices = new ArrayList(resourceList);
                if (collnToRes != null) {
                    // A collection with no entry in collnToRes matches no device and is written
                    // for none.
                    devices.retainAll(collnToRes.get(collectionId) == null ? new ArrayList() : (List) collnToRes.get(collectionId));
                }
                // A collection with no app groups writes nothing.
                Iterator groups = MDMUtil.getPersistence().get("BlacklistAppToCollection", new Criteria(Column.getColumn("BlacklistAppToCollection", "COLLECTION_ID"), collectionId, QueryConstants.EQUAL)).getRows("BlacklistAppToCollection");
                while (groups.hasNext()) {
                    Object appGroupId = ((Row) groups.next()).get("APP_GROUP_ID");
                    for (Object resourceId : devices) {
                        // These four columns pick out one status row, so rows for scope 0 and
                        // scope 1 of the same device and app stay apart.
                        Criteria criteria = new Criteria(Column.getColumn("BlacklistAppCollectionStatus", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL)
                                .and(new Criteria(Column.getColumn("BlacklistAppCollectionStatus", "COLLECTION_ID"), collectionId, QueryConstants.EQUAL))
                                .and(new Criteria(Column.getColumn("BlacklistAppCollectionStatus", "APP_GROUP_ID"), appGroupId, QueryConstants.EQUAL))
                                .and(new Criteria(Column.getColumn("BlacklistAppCollectionStatus", "SCOPE"), scope, QueryConstants.EQUAL));
                        DataObject statusDO = MDMUtil.getPersistence().get("BlacklistAppCollectionStatus", criteria);
                        // When no row matches, a new row is built; otherwise the found row is
                        // overwritten, and every column is set either way.
                        Row row = statusDO.isEmpty() ? new Row("BlacklistAppCollectionStatus") : statusDO.getRow("BlacklistAppCollectionStatus");
                        row.set("RESOURCE_ID", resourceId);
                        row.set("COLLECTION_ID", collectionId);
                        row.set("APP_GROUP_ID", appGroupId);
                        row.set("SCOPE", scope);
                        row.set("STATUS", status);
                        if (statusDO.isEmpty()) {
                            statusDO.addRow(row);
                            // Each row is persisted on its own, with one add or update call per
                            // device and app group.
                            MDMUtil.getPersistence().add(statusDO);
                        } else {
                            statusDO.updateRow(row);
                            MDMUtil.getPersistence().update(statusDO);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // The loop stops at the first failure, and the exception is logged rather than thrown.
            LOGGER.log(Level.SEVERE, "Exception while updating the blacklist status of " + collectionList, ex);
        }
    }
}
