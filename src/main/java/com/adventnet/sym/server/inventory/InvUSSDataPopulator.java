package com.adventnet.sym.server.inventory;

import com.adventnet.persistence.DataObject;
import com.me.devicemanagement.framework.server.queue.DCQueueData;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Populates a user-specific software post (XML) of a computer: its programs are added to (or
 * updated on) the computer as a user-software diff adds them, the computer's other programs kept.
 */
public class InvUSSDataPopulator {

    private static Logger logger = Logger.getLogger("InventoryLog");

    public static void populateUSSData(DataObject invDataDO, DCQueueData qData) throws Exception {
        logger.log(Level.INFO, "Populating user specific software of {0}, user {1}", new Object[]{qData.fileName, InvDataPopulator.getInstance().getAgentParamValue(invDataDO, "USER_NAME")});
        JSONObject inventoryData = InvDataPopulator.toInventoryJSON(invDataDO);
        JSONObject addedData = new JSONObject();
        for (String classId : inventoryData.keySet()) {
            addedData.put(classId, new JSONObject().put("0", inventoryData.get(classId)));
        }
        new InventoryBasePopulator(InvDataProcessor.staticFlow).populateInventoryDetails(addedData, true, qData, true, true);
    }
}
