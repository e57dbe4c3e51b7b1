/*
 * Turns computer and domain events into queue items. Each handled event becomes one JSON item
 * holding the resource ID and its properties, posted to the inv-som-listener-data queue with an
 * event type from InvListenerHandler. Events whose methods are empty are ignored, and deleting
 * some or all computers posts the same type.
 */
package com.adventnet.sym.server.inventory.listener;

import com.adventnet.sym.server.admin.SoMListener;
import com.me.devicemanagement.framework.server.admin.SoMEvent;
import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.me.devicemanagement.framework.server.queue.DCQueueHandler;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Hands the inventory's computer and domain events to the "inv-som-listener-data" queue, one
 * item an event ({resource_Id, resource_props}), which InvSOMListenerProcessor handles by its
 * type (InvListenerHandler's event codes).
 */
public class InvSOMListenerImpl implements SoMListener {

    private static Logger logger = Logger.getLogger("InventoryLog");

    /**
     * Duplicated computers, agent status changes, additions and the first computer queue nothing
     * for inventory.
     */
    public void computerDuplicated(SoMEvent[] somEventArr) {
    }

    public void computersAgentStatusChanged(SoMEvent[] somEventArr) {
    }

    public void computersAdded(SoMEvent[] somEventArr) {
    }

    public void firstComputerAdded(SoMEvent[] somEventArr) {
    }

    public void computersDeleted(SoMEvent[] somEventArr) {
        addToQueue(somEventArr, InvListenerHandler.COMPUTERS_DELETED);
    }

    public void allComputersDeleted(SoMEvent[] somEventArr) {
        addToQueue(somEventArr, InvListenerHandler.COMPUTERS_DELETED);
    }

    public void computersNotManaged(SoMEvent[] somEventArr) {
        addToQueue(somEventArr, InvListenerHandler.COMPUTER_NOT_MANAGED);
    }

    public void computersManaged(SoMEvent[] somEventArr) {
        addToQueue(somEventArr, InvListenerHandler.COMPUTER_MANAGED);
    }

    public void computerAgentMoved(SoMEvent[] somEventArr) {
        addToQueue(somEventArr, InvListenerHandler.COMPUTER_AGENT_MOVED);
    }

    public void domainsAdded(SoMEvent[] somEventArr) {
        addToQueue(somEventArr, InvListenerHandler.DOMAINS_ADDED);
    }

    public void domainsDeleted(SoMEvent[] somEventArr) {
    }

    public void domainsUpdated(SoMEvent[] somEventArr) {
    }

    public void computerRenamed(SoMEvent[] somEventArr) {
        addToQueue(somEventArr, InvListenerHandler.COMPUTER_RENAMED);
    }

    public void domainsManaged(SoMEvent[] somEventArr) {
    }

    public void domainsNotManaged(SoMEvent[] somEventArr) {
    }

    public void firstMacComputerAdded(SoMEvent[] somEventArr) {
    }

    /**
     * Each event is queued on its own, so an error for one is logged and the rest are still
     * queued.
     */
    private void addToQueue(SoMEvent[] somEventArr, int eventType) {
        for (SoMEvent somEvent : somEventArr) {
            try {
                JSONObject resourceProps = new JSONObject();
                // String-keyed properties are copied first, so RESOURCE_ID and CUSTOMER_ID, put
                // afterwards, replace any property of the same name.
                if (somEvent.resourceProperties != null) {
                    for (String key : somEvent.resourceProperties.stringPropertyNames()) {
                        resourceProps.put(key, somEvent.resourceProperties.get(key));
                    }
                }
                resourceProps.put("RESOURCE_ID", somEvent.resourceID);
                // Without a customer, resource_props has no CUSTOMER_ID and the queue item's
                // customerID stays null.
                if (somEvent.customerID != null) {
                    resourceProps.put("CUSTOMER_ID", somEvent.customerID);
                }
                JSONObject queueData = new JSONObject();
                queueData.put("resource_Id", somEvent.resourceID);
                queueData.put("resource_props", resourceProps);
                DCQueueData qData = new DCQueueData();
                qData.postTime = System.currentTimeMillis();
                qData.queueDataType = eventType;
                qData.customerID = somEvent.customerID;
                // For type 2, resource 101 and post time 1700000000000, the name is
                // inv-som-listener-2-101-1700000000000.txt.
                qData.fileName = "inv-som-listener-" + eventType + "-" + somEvent.resourceID + "-" + qData.postTime + ".txt";
                // The payload is the JSON text with the keys resource_Id and resource_props,
                // posted with the item's type and customer.
                DCQueueHandler.getQueue("inv-som-listener-data").addToQueue(qData, queueData.toString());
            } catch (Exception e) {
                logger.log(Level.WARNING, "Exception while queueing inventory event " + eventType + " of " + somEvent.resourceID, e);
            }
        }
    }
}
