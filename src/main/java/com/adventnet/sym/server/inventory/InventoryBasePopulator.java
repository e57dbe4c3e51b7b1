/*
 * Stores one JSON inventory post (class ID to data) for the computer named by its queue data. It
 * runs the data, hardware and, when key "47" is present, certificate populators, commits once,
 * then records a successful scan. The three populators share one InventoryDataHandler and are
 * reused across posts; populate resets their resource, computer and customer each time. Posts are
 * serialized by the class monitor when staticFlow is set and by a static fair lock otherwise.
 * These are two different locks, so a post in one mode does not wait for a post in the other.
 */
package com.adventnet.sym.server.inventory;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.me.devicemanagement.framework.server.queue.DCQueueData;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Populates one JSON inventory post (full scan, diff scan, software notification, user software)
 * of a computer through InventoryDataPopulator, InventoryHardwareDataPopulator and
 * InvCertificateDataPopulator, and records the scan's outcome. With staticFlow the posts are populated one at a
 * time under one class lock ("synLock"); otherwise under a fair lock ("orgLock").
 */
public class InventoryBasePopulator {

    private static Logger logger = Logger.getLogger("InventoryLog");
    /**
     * Static, so every instance shares it. Fairness hands the lock to waiting threads roughly in
     * arrival order.
     */
    private static final ReentrantLock FAIR_LOCK = new ReentrantLock(true);
    private Boolean staticFlow;
    private InventoryDataHandler inventoryDataHandler = new InventoryDataHandler();
    /**
     * The null constructor arguments are replaced per post through the update methods called in
     * populate.
     */
    private InventoryDataPopulator inventoryDataPopulator = new InventoryDataPopulator(null, null, null, inventoryDataHandler);
    private InventoryHardwareDataPopulator inventoryHardwareDataPopulator = new InventoryHardwareDataPopulator(inventoryDataPopulator, inventoryDataHandler);
    /**
     * Null until the first post, then replaced with a new one for each post.
     * getInvSystemUsersDataPopulator returns null before any post has been populated.
     */
    private InvSystemUsersDataPopulator invSystemUsersDataPopulator = null;

    public InventoryBasePopulator(Boolean staticFlow) {
        this.staticFlow = staticFlow;
    }

    public void populateInventoryDetails(JSONObject inventoryData, boolean isDiffData, DCQueueData qData, boolean isSWNotify, boolean isUserSW) throws Exception {
        if (staticFlow) {
            synchronized (InventoryBasePopulator.class) {
                populate(inventoryData, isDiffData, qData, isSWNotify, isUserSW);
            }
        } else {
            FAIR_LOCK.lock();
            try {
                populate(inventoryData, isDiffData, qData, isSWNotify, isUserSW);
            } finally {
                FAIR_LOCK.unlock();
            }
        }
    }

    public InventoryDataPopulator getInventoryDataPopulator() {
        return inventoryDataPopulator;
    }

    public InventoryHardwareDataPopulator getInventoryHardwareDataPopulator() {
        return inventoryHardwareDataPopulator;
    }

    public InventoryDataHandler getInventoryDataHandler() {
        return inventoryDataHandler;
    }

    public InvSystemUsersDataPopulator getInvSystemUsersDataPopulator() {
        return invSystemUsersDataPopulator;
    }

    /**
     * Stores the post's classes, then its certificates, then marks the scan done (a full scan when
     * the post is neither a diff nor a software notification).
     */
    private void populate(JSONObject inventoryData, boolean isDiffData, DCQueueData qData, boolean isSWNotify, boolean isUserSW) throws Exception {
        logger.log(Level.INFO, "Populating inventory of {0} (diff {1}, sw notify {2}, user sw {3}) with sections {4}", new Object[]{qData.fileName, isDiffData, isSWNotify, isUserSW, inventoryData.keySet()});
        InventoryData postData = InvDataPopulatorUtil.toInventoryData(qData);
        // A post whose queue data yields no resource throws here, before any populator runs or
        // anything is stored.
        if (postData.resourceID == null) {
            throw new Exception("No resource in the inventory post " + qData.fileName);
        }
        ArrayList<InventoryData> postDataList = new ArrayList<InventoryData>();
        postDataList.add(postData);
        InvDataPopulatorUtil.getAgentDetails(postDataList);
        // The shared populator is pointed at this post's computer and customer before populate
        // builds rows. Otherwise rows would carry the values of the previous post.
        inventoryDataPopulator.updateResourceID(postData.resourceID);
        inventoryDataPopulator.updateComputerName(postData.computerName);
        inventoryDataPopulator.updateCustomerID(postData.customerID);
        invSystemUsersDataPopulator = new InvSystemUsersDataPopulator(postData.resourceID, inventoryData);
        inventoryDataPopulator.populate(inventoryData, isDiffData);
        inventoryHardwareDataPopulator.populateHardwareData(inventoryData, isDiffData, isSWNotify, postData.resourceID);
        // Key "47" holds the certificate data, the same section InvSystemUsersDataPopulator reads
        // its SIDs from.
        if (inventoryData.has("47")) {
            InvCertificateDataPopulator certificateDataPopulator = new InvCertificateDataPopulator();
            certificateDataPopulator.setInventoryBasePopulator(this);
            certificateDataPopulator.populateCertificateData(inventoryData, isDiffData);
        }
        // Commit runs only after every populator has finished. An exception before this point
        // leaves the scan unmarked.
        inventoryDataPopulator.commitDataObject();
        // Only a post that is neither a diff nor a software notification counts as a full scan. A
        // user software post from InvUSSDataPopulator passes both flags true, so it is not full.
        completeScan(qData, !isDiffData && !isSWNotify);
    }

    /**
     * Marks the post's scan as done. A full scan records the computer in InvComputer (which a
     * later diff post needs) and clears its pending full-scan request.
     */
    static void completeScan(DCQueueData qData, boolean isFullScan) throws Exception {
        // Reads the queue data again instead of using populate's copy, so this static method also
        // works on its own.
        InventoryData inventoryData = InvDataPopulatorUtil.toInventoryData(qData);
        if (inventoryData.resourceID == null) {
            throw new Exception("No resource in the inventory post " + qData.fileName);
        }
        if (isFullScan) {
            // The InvComputer row written here is what checkIfInventoryDataPresent checks for.
            InvDBUtil.upsert("InvComputer", new Criteria(Column.getColumn("InvComputer", "COMPUTER_ID"), inventoryData.resourceID, QueryConstants.EQUAL), new Object[][]{{"COMPUTER_ID", inventoryData.resourceID}});
            InvDBUtil.upsert("InvComputerScanStatus", new Criteria(Column.getColumn("InvComputerScanStatus", "RESOURCE_ID"), inventoryData.resourceID, QueryConstants.EQUAL), new Object[][]{{"RESOURCE_ID", inventoryData.resourceID}, {"FULL_SCAN_REQUIRED", false}, {"FULL_SCAN_RECEIVED_TIME", System.currentTimeMillis()}});
        }
        // Success is recorded for every post that gets here, full or not.
        inventoryData.scanStatus = InvClientScanStatusPopulator.SCAN_SUCCESS;
        inventoryData.remarks = InvClientScanStatusPopulator.SUCCESS_REMARK;
        ArrayList<InventoryData> inventoryDataList = new ArrayList<InventoryData>();
        inventoryDataList.add(inventoryData);
        InvClientScanStatusPopulator.setClientScanStatus(inventoryDataList);
    }
}
