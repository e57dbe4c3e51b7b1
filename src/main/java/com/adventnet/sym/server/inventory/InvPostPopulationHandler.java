package com.adventnet.sym.server.inventory;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;

import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Work after population: the software summary (installations per software) kept in step with
 * what the computers have installed.
 */
public class InvPostPopulationHandler {

    private static Logger logger = Logger.getLogger("InventoryLog");

    /**
     * The overall sync: every software's installations counted again.
     */
    public static void firstTimeTechSW() {
        updateSWSummary();
    }

    public static void SyncData(Properties props) {
        logger.log(Level.INFO, "Inventory sync for {0}", props);
        updateSWSummary();
    }

    private static void updateSWSummary() {
        HashMap<Long, Integer> installations = new HashMap<Long, Integer>();
        for (Object softwareId : InvDBUtil.getValues("InvSWInstalled", null, "SOFTWARE_ID")) {
            installations.merge((Long) softwareId, 1, Integer::sum);
        }
        for (Object softwareId : InvDBUtil.getValues("InvSWSummary", null, "SOFTWARE_ID")) {
            installations.putIfAbsent((Long) softwareId, 0);
        }
        for (Long softwareId : installations.keySet()) {
            InvDBUtil.upsert("InvSWSummary", new Criteria(Column.getColumn("InvSWSummary", "SOFTWARE_ID"), softwareId, 0), new Object[][]{{"SOFTWARE_ID", softwareId}, {"INSTALLATIONS", installations.get(softwareId)}});
        }
        logger.log(Level.INFO, "Software summary updated for {0} software", installations.size());
    }
}
