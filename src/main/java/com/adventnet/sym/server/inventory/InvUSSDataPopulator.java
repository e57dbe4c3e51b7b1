package com.adventnet.sym.server.inventory;

import com.adventnet.persistence.DataObject;
import com.me.devicemanagement.framework.server.queue.DCQueueData;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Populates a user-specific software post (XML) of a computer.
 */
public class InvUSSDataPopulator {

    private static Logger logger = Logger.getLogger("InventoryLog");

    public static void populateUSSData(DataObject invDataDO, DCQueueData qData) throws Exception {
        logger.log(Level.INFO, "Populating user specific software of {0}, user {1}", new Object[]{qData.fileName, InvDataPopulator.getInstance().getAgentParamValue(invDataDO, "USER_NAME")});
        InventoryBasePopulator.completeScan(qData, false);
    }
}
