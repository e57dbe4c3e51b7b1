/*
 * Used around a population: getMaxSWID is read before it, and sendNewlyAddedSWtoListener after it
 * with that value, so the ids that appeared in InvSW in between are queued as one software-added
 * event for the inventory listener. The instance holds no state between the two calls; the caller
 * carries the value.
 */
package com.adventnet.sym.server.inventory;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.sym.server.inventory.listener.InvListenerHandler;
import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.me.devicemanagement.framework.server.queue.DCQueueHandler;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Finds the software that a population added (SOFTWARE_ID above the largest one before it).
 */
public class InventoryDataPopulatorUtil {

    private static InventoryDataPopulatorUtil inventoryDataPopulatorUtil = null;
    private static Logger logger = Logger.getLogger("InventoryLog");

    /**
     * Synchronized, so concurrent first calls share one instance.
     */
    public static synchronized InventoryDataPopulatorUtil getInstance() {
        if (inventoryDataPopulatorUtil == null) {
            inventoryDataPopulatorUtil = new InventoryDataPopulatorUtil();
        }
        return inventoryDataPopulatorUtil;
    }

    public Long getMaxSWID() {
        // Starting at 0 makes an empty result return 0; for ids 3, 9 and 7 the loop returns 9.
        Long maxSWID = 0L;
        for (Object softwareId : InvDBUtil.getValues("InvSW", null, "SOFTWARE_ID")) {
            maxSWID = Math.max(maxSWID, (Long) softwareId);
        }
        return maxSWID;
    }

    /**
     * True when software was added since maxSWID and their ids went to the inventory listener
     * queue as a software-added event ({Content: [ids]}).
     */
    public Boolean sendNewlyAddedSWtoListener(Long maxSWID) {
        ArrayList newSoftwareIds = InvDBUtil.getValues("InvSW", new Criteria(Column.getColumn("InvSW", "SOFTWARE_ID"), maxSWID, 5), "SOFTWARE_ID");
        // Nothing is queued when no id qualifies.
        if (newSoftwareIds.isEmpty()) {
            return false;
        }
        logger.log(Level.INFO, "Newly added software : {0}", newSoftwareIds);
        try {
            DCQueueData qData = new DCQueueData();
            qData.postTime = System.currentTimeMillis();
            qData.queueDataType = InvListenerHandler.SOFTWARE_NEWLY_ADDED;
            // The file name joins the event type and post time.
            qData.fileName = "inv-som-listener-" + qData.queueDataType + "-" + qData.postTime + ".txt";
            DCQueueHandler.addToQueue("inv-som-listener-data", qData, new JSONObject().put("Content", new JSONArray(newSoftwareIds)).toString());
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while sending newly added software to the listener", e);
            // A queueing failure also returns false, the same as finding no new software.
            return false;
        }
        return true;
    }
}
