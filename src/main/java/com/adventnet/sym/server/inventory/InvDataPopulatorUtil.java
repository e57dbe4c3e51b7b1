/*
 * Turns queued inventory posts (DCQueueData) into InventoryData records, fills in their names from
 * the Resource table, and asks for a full scan on computers whose scan failed. It can also put a
 * sync request on the inv-data queue. toInventoryData builds each record with its file name,
 * customer and resource id. getAgentDetails then adds the computer name, the domain and any
 * missing customer. updateScanParams passes the record's domain on, and that domain stays null
 * unless getAgentDetails ran on the same list first.
 */
package com.adventnet.sym.server.inventory;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.me.devicemanagement.framework.server.queue.DCQueueHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Turns queued inventory posts into InventoryData items and updates what the scan of each
 * computer needs next.
 */
public class InvDataPopulatorUtil {

    private static Logger logger = Logger.getLogger("InventoryLog");

    /**
     * Items whose post failed the security validation: each marked failed.
     */
    public static ArrayList<InventoryData> convertToInvObjectForSecurityFailure(List<DCQueueData> queueDataList) {
        ArrayList<InventoryData> inventoryDataList = new ArrayList<InventoryData>();
        for (DCQueueData qData : queueDataList) {
            // The resource id comes from the queue extension data, or else from the priority
            // reference data, and it can stay null.
            InventoryData inventoryData = toInventoryData(qData);
            // updateScanParams acts on this SCAN_FAILED status and requests a full scan for each
            // record that has a resource id.
            inventoryData.scanStatus = InvClientScanStatusPopulator.SCAN_FAILED;
            inventoryData.remarks = InvClientScanStatusPopulator.FAILED_REMARK;
            inventoryDataList.add(inventoryData);
        }
        // An empty input list gives an empty result, and a null list throws NullPointerException
        // at the loop.
        return inventoryDataList;
    }

    /**
     * Queues the sync after population (type 9) on inv-data: the overall sync, or the sync the
     * properties describe.
     */
    public static void addToInvDataQ(Boolean isOverallSync, Properties props) {
        // Any failure, including the queue lookup, is logged and swallowed, so the caller is never
        // told whether the sync was queued.
        try {
            // Copying into a new Properties keeps the caller's props unchanged when isOverallSync
            // is added.
            Properties syncProps = new Properties();
            if (props != null) {
                syncProps.putAll(props);
            }
            // A null Boolean is stored as the text "null".
            syncProps.setProperty("isOverallSync", String.valueOf(isOverallSync));
            DCQueueData qData = new DCQueueData();
            qData.postTime = System.currentTimeMillis();
            qData.queueDataType = 9;
            qData.queueData = syncProps;
            // The file name reuses postTime, so a postTime of 1000 gives "inv-sync-1000.txt".
            qData.fileName = "inv-sync-" + qData.postTime + ".txt";
            DCQueueHandler.getQueue("inv-data").addToQueue(qData);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while queueing the inventory sync", ex);
        }
    }

    /**
     * The resource id is read through String.valueOf and then Long.valueOf, so an Integer 42
     * becomes 42L, and a value that is not numeric throws NumberFormatException to the caller.
     */
    static InventoryData toInventoryData(DCQueueData qData) {
        InventoryData inventoryData = new InventoryData();
        inventoryData.fileName = qData.fileName;
        inventoryData.customerID = qData.customerID;
        if (qData.queueExtnTableData != null && qData.queueExtnTableData.get("RESOURCE_ID") != null) {
            inventoryData.resourceID = Long.valueOf(String.valueOf(qData.queueExtnTableData.get("RESOURCE_ID")));
        } else if (qData.priorityQRefTableData != null && qData.priorityQRefTableData.get("REFERENCE_ID") != null) {
            inventoryData.resourceID = Long.valueOf(String.valueOf(qData.priorityQRefTableData.get("REFERENCE_ID")));
        }
        return inventoryData;
    }

    /**
     * Fills each item's computer and domain names from its Resource row, and its customer where the
     * item has none (an item read back from the queue's store).
     */
    public static void getAgentDetails(List<InventoryData> inventoryDataList) {
        for (InventoryData inventoryData : inventoryDataList) {
            // Records with no resource id are skipped, and their names stay unset.
            if (inventoryData.resourceID == null) {
                continue;
            }
            DataObject resourceDO = InvDBUtil.getDO("Resource", new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), inventoryData.resourceID, QueryConstants.EQUAL));
            try {
                // When no Resource row matches, the record keeps its current values.
                if (!resourceDO.isEmpty()) {
                    inventoryData.computerName = (String) resourceDO.getFirstValue("Resource", "NAME");
                    inventoryData.domainName = (String) resourceDO.getFirstValue("Resource", "DOMAIN_NETBIOS_NAME");
                    // A customer already taken from the queue data is kept, and only a null one is
                    // filled from the Resource row.
                    if (inventoryData.customerID == null) {
                        inventoryData.customerID = (Long) resourceDO.getFirstValue("Resource", "CUSTOMER_ID");
                    }
                }
            } catch (Exception ex) {
                // A failure on one record is logged, and the loop goes on with the next one.
                logger.log(Level.WARNING, "Exception while reading agent details of " + inventoryData.resourceID, ex);
            }
        }
    }

    /**
     * A computer whose scan failed is asked for a full scan on its next contact.
     */
    public static void updateScanParams(List<InventoryData> inventoryDataList) {
        for (InventoryData inventoryData : inventoryDataList) {
            if (inventoryData.resourceID != null && inventoryData.scanStatus == InvClientScanStatusPopulator.SCAN_FAILED) {
                // This passes the domain that getAgentDetails filled in, which is null if that
                // method did not run or found no row.
                InvUtil.getInstance().initiateOnDemandFullScan(inventoryData.resourceID, inventoryData.domainName, inventoryData.customerID, null);
            }
        }
    }
}
