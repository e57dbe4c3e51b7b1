package com.adventnet.sym.server.inventory;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Finds the software that a population added (SOFTWARE_ID above the largest one before it).
 */
public class InventoryDataPopulatorUtil {

    private static InventoryDataPopulatorUtil inventoryDataPopulatorUtil = null;
    private static Logger logger = Logger.getLogger("InventoryLog");

    public static synchronized InventoryDataPopulatorUtil getInstance() {
        if (inventoryDataPopulatorUtil == null) {
            inventoryDataPopulatorUtil = new InventoryDataPopulatorUtil();
        }
        return inventoryDataPopulatorUtil;
    }

    public Long getMaxSWID() {
        Long maxSWID = 0L;
        for (Object softwareId : InvDBUtil.getValues("InvSW", null, "SOFTWARE_ID")) {
            maxSWID = Math.max(maxSWID, (Long) softwareId);
        }
        return maxSWID;
    }

    /**
     * True when software was added since maxSWID; their ids are logged for the software-added
     * listener.
     */
    public Boolean sendNewlyAddedSWtoListener(Long maxSWID) {
        ArrayList newSoftwareIds = InvDBUtil.getValues("InvSW", new Criteria(Column.getColumn("InvSW", "SOFTWARE_ID"), maxSWID, 5), "SOFTWARE_ID");
        if (newSoftwareIds.isEmpty()) {
            return false;
        }
        logger.log(Level.INFO, "Newly added software : {0}", newSoftwareIds);
        return true;
    }
}
