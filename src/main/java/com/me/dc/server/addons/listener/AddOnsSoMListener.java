/*
 * Turns computer add, manage and delete events into items on the "addon-som-listener-data" queue
 * for later processing. computersAdded and computersManaged both go through addComputers, which
 * posts queue data type 1. computersDeleted posts type 2 with the same JSON shape of customer_id
 * and resources. The customer ID comes from the first event, falling back to the current customer
 * when that is null. All other callbacks are no-ops, and a single listener is handed out by
 * getInstance.
 */
package com.me.dc.server.addons.listener;

import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.SoMListener;
import com.me.devicemanagement.framework.server.admin.SoMEvent;
import com.me.devicemanagement.framework.server.queue.DCQueue;
import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.me.devicemanagement.framework.server.queue.DCQueueHandler;

import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddOnsSoMListener implements SoMListener {
    Logger logger = Logger.getLogger("SoMLogger");
    private static AddOnsSoMListener addOnsSoMListener = null;

    /**
     * Creates the listener on first call and returns the same instance afterwards.
     */
    public static AddOnsSoMListener getInstance() {
        if (addOnsSoMListener == null) {
            addOnsSoMListener = new AddOnsSoMListener();
        }
        return addOnsSoMListener;

    }

    public void computerDuplicated(SoMEvent[] somEventArr) {
        // Not Required.
    }

    public void computersAgentStatusChanged(SoMEvent[] somEventArr) {
    }

    public void computersAdded(SoMEvent[] somEventArr) {
        logger.info("AddOnsSoMListener : computersAdded " + Arrays.toString(somEventArr));
        addComputers(somEventArr);
    }

    public void firstComputerAdded(SoMEvent[] somEventArr) {
        //Not Required
    }

    /**
     * Mirrors addComputers, but posts type 2 and uses "deleted" in the file name.
     */
    public void computersDeleted(SoMEvent[] somEventArr) {
        try {

            DCQueue queue = DCQueueHandler.getQueue("addon-som-listener-data");
            DCQueueData qData = new DCQueueData();
            Long postTime = System.currentTimeMillis();
            JSONObject queueData = new JSONObject();
            JSONArray resourceArray = new JSONArray();
            // The whole batch is filed under the first event's customer ID. An empty array throws
            // on index 0, which the catch logs, and nothing is queued.
            Long customerId = somEventArr[0].customerID != null ? somEventArr[0].customerID : CustomerInfoUtil.getInstance().getCustomerId();
            // Resource IDs are kept in event order, and duplicates are not removed.
            for (int i = 0; i < somEventArr.length; i++) {
                resourceArray.put(somEventArr[i].resourceID);
            }
            queueData.put("customer_id", customerId);
            queueData.put("resources", resourceArray);
            // One timestamp serves as both the post time and the file-name suffix; for example,
            // 12345 gives "addon-som-listener-data-deleted-12345.txt".
            qData.postTime = postTime;
            // The consumer tells deletions (2) apart from additions (1) by this type.
            qData.queueDataType = 2;
            qData.queueData = queueData.toString();
            qData.fileName = "addon-som-listener-data-deleted-" + postTime + ".txt";
            qData.customerID = customerId;
            queue.addToQueue(qData);
        } catch (Exception e) {
            // Failures are only logged; the event is not retried here.
            logger.log(Level.SEVERE, "Exception in AddOnsSoMListener.computersDeleted - ", e);
        }
    }

    public void allComputersDeleted(SoMEvent[] somEventArr) {
        //Not Required
    }

    public void computersNotManaged(SoMEvent[] somEventArr) {
        //Not Required
    }

    public void computersManaged(SoMEvent[] somEventArr) {
        logger.info("AddOnsSoMListener : computersManaged " + Arrays.toString(somEventArr));
        addComputers(somEventArr);
    }

    public void computerAgentMoved(SoMEvent[] somEventArr) {
        //Not Required
    }

    public void domainsAdded(SoMEvent[] somEventArr) {
        //Not Required
    }

    public void domainsDeleted(SoMEvent[] somEventArr) {
        //Not Required
    }

    public void domainsUpdated(SoMEvent[] somEventArr) {
        //Not Required
    }

    public void computerRenamed(SoMEvent[] somEventArr) {
        //Not Required
    }

    public void domainsManaged(SoMEvent[] somEventArr) {
        //Not Required
    }

    public void domainsNotManaged(SoMEvent[] somEventArr) {
        //Not Required
    }

    public void firstMacComputerAdded(SoMEvent[] somEventArr) {
        //Not Required
    }

    /**
     * Shared by computersAdded and computersManaged, so both post identical type 1 items.
     */
    private void addComputers(SoMEvent[] somEventArr) {
        try {
            Long customerId = somEventArr[0].customerID != null ? somEventArr[0].customerID : CustomerInfoUtil.getInstance().getCustomerId();
            Long postTime = System.currentTimeMillis();

            DCQueue queue = DCQueueHandler.getQueue("addon-som-listener-data");
            DCQueueData qData = new DCQueueData();
            JSONObject queueData = new JSONObject();
            JSONArray resourceArray = new JSONArray();

            for (int i = 0; i < somEventArr.length; i++) {
                resourceArray.put(somEventArr[i].resourceID);
            }
            queueData.put("customer_id", customerId);
            queueData.put("resources", resourceArray);
            qData.postTime = postTime;
            qData.queueDataType = 1;
            qData.queueData = queueData.toString();
            qData.fileName = "addon-som-listener-data-added-" + postTime + ".txt";
            qData.customerID = customerId;

            queue.addToQueue(qData);
        } catch (Exception e) {
            // This message names computersAdded even when the call came through computersManaged.
            logger.log(Level.SEVERE, "Exception in AddOnsSoMListener.computersAdded - ", e);
        }
    }
}
