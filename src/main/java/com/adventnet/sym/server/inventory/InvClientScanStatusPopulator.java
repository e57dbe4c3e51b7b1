/*
 * Records the outcome of each processed inventory post in InvClientScanStatus, one row per
 * computer. For each entry with a resource ID it writes the status, the remarks and their English
 * form, and the update time. The row is inserted or replaced through InvDBUtil.upsert.
 * LAST_SUCCESSFUL_SCAN is written only for status 2, so a failed scan keeps the time of the last
 * success.
 */
package com.adventnet.sym.server.inventory;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.me.devicemanagement.framework.server.util.I18NUtil;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Writes the outcome of a processed inventory post to InvClientScanStatus. The agent servlet sets
 * 5 (1 with priority) while the post waits in the queue and 0 when a scan fails.
 */
public class InvClientScanStatusPopulator {

    static final int SCAN_FAILED = 0;
    /**
     * Only this status moves LAST_SUCCESSFUL_SCAN forward; any other value writes the remaining
     * columns alone.
     */
    static final int SCAN_SUCCESS = 2;
    static final String FAILED_REMARK = "dc.inventory.remark.db.scanning_failed";
    static final String SUCCESS_REMARK = "dc.inventory.remark.db.scanning_success";
    private static Logger logger = Logger.getLogger("InventoryLog");

    public static void setClientScanStatus(List<InventoryData> inventoryDataList) {
        for (InventoryData inventoryData : inventoryDataList) {
            // An entry without a resource ID cannot be matched to a row and is skipped without a
            // log line.
            if (inventoryData.resourceID == null) {
                continue;
            }
            // Each entry has its own try block, so one failing entry does not stop the rest.
            try {
                // One timestamp feeds both time columns, so after a success DB_UPDATED_TIME equals
                // LAST_SUCCESSFUL_SCAN.
                long now = System.currentTimeMillis();
                Criteria criteria = new Criteria(Column.getColumn("InvClientScanStatus", "RESOURCE_ID"), inventoryData.resourceID, QueryConstants.EQUAL);
                // Example: status 2 at time t sets both times to t. Status 0 at a later time u
                // sets only DB_UPDATED_TIME to u and leaves LAST_SUCCESSFUL_SCAN at t.
                Object[][] values = inventoryData.scanStatus == SCAN_SUCCESS
                        ? new Object[][]{{"RESOURCE_ID", inventoryData.resourceID}, {"SCAN_STATUS", inventoryData.scanStatus}, {"REMARKS", inventoryData.remarks}, {"REMARKS_EN", I18NUtil.transformRemarksInEnglish(inventoryData.remarks, null)}, {"DB_UPDATED_TIME", now}, {"LAST_SUCCESSFUL_SCAN", now}}
                        : new Object[][]{{"RESOURCE_ID", inventoryData.resourceID}, {"SCAN_STATUS", inventoryData.scanStatus}, {"REMARKS", inventoryData.remarks}, {"REMARKS_EN", I18NUtil.transformRemarksInEnglish(inventoryData.remarks, null)}, {"DB_UPDATED_TIME", now}};
                // upsert handles its own database errors, so the catch below sees failures outside
                // it, such as in transformRemarksInEnglish. The INFO line is logged even when the
                // write failed.
                InvDBUtil.upsert("InvClientScanStatus", criteria, values);
                logger.log(Level.INFO, "InvClientScanStatus for ResId : {0} is updated to {1}", new Object[]{inventoryData.resourceID, inventoryData.scanStatus});
            } catch (Exception ex) {
                logger.log(Level.SEVERE, "Exception occurred while updating InvClientScanStatus for resId " + inventoryData.resourceID, ex);
            }
        }
    }
}
