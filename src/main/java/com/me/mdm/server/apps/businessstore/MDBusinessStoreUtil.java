/*
 * Keeps a sync-status row per business store in MdBusinessStoreSyncStatus. The store's row is
 * looked up by BUSINESSSTORE_ID, reused when found or built new, filled from the
 * BusinessStoreSyncStatus model and handed to DBUtil.addOrUpdateRow. Any failure is only logged to
 * MDMBStoreLogger and not rethrown, so callers get no sign that the write did not happen.
 */
package com.me.mdm.server.apps.businessstore;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.util.DBUtil;
import com.me.mdm.server.enrollment.api.model.BusinessStoreSyncStatus;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Business stores of the customers (Apple Apps and Books locations, Google enterprises).
 */
public class MDBusinessStoreUtil {
    private Logger logger = Logger.getLogger("MDMBStoreLogger");

    /** Adds or updates the store's row of MdBusinessStoreSyncStatus. */
    public void addOrUpdateBSSyncStatus(BusinessStoreSyncStatus syncStatus) {
        try {
            DataObject dataObject = DataAccess.get("MdBusinessStoreSyncStatus", new Criteria(Column.getColumn("MdBusinessStoreSyncStatus", "BUSINESSSTORE_ID"), syncStatus.getBusinessStoreID(), QueryConstants.EQUAL));
            // An empty result means the store has no status yet, so a fresh row is built; either
            // way the row goes to DBUtil together with the same DataObject.
            Row row = dataObject.isEmpty() ? new Row("MdBusinessStoreSyncStatus") : dataObject.getRow("MdBusinessStoreSyncStatus");
            // The key is set on existing rows too, so a new row carries the id it was looked up
            // by.
            row.set("BUSINESSSTORE_ID", syncStatus.getBusinessStoreID());
            row.set("SYNC_TYPE", syncStatus.getSyncType());
            row.set("REMARKS", syncStatus.getRemarks());
            row.set("ERROR_CODE", syncStatus.getErrorCode());
            row.set("STORE_SYNC_STATUS", syncStatus.getSyncStatus());
            DBUtil.addOrUpdateRow(dataObject, row);
        } catch (Exception exception) {
            logger.log(Level.SEVERE, "Exception while updating sync status of business store " + syncStatus.getBusinessStoreID(), exception);
        }
    }
}
