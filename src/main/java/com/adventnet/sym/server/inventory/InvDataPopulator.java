package com.adventnet.sym.server.inventory;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.queue.DCQueueData;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Reads values of the posted inventory rows.
 */
public class InvDataPopulator {

    private static InvDataPopulator invDataPopulator = null;
    private static Logger logger = Logger.getLogger("InventoryLogger");

    public static InvDataPopulator getInstance() {
        if (invDataPopulator == null) {
            invDataPopulator = new InvDataPopulator();
        }
        return invDataPopulator;
    }

    /**
     * Populates an XML inventory post: a software notification (isSWNotify) or a full scan.
     */
    public void populateInventoryDetails(DataObject invDataDO, boolean isSWNotify, DCQueueData qData) throws Exception {
        logger.log(Level.INFO, "Populating inventory of {0} (sw notify {1}), agent version {2}", new Object[]{qData.fileName, isSWNotify, getAgentParamValue(invDataDO, "AGENT_VERSION")});
        InventoryBasePopulator.completeScan(qData, !isSWNotify);
    }

    /**
     * The PARAM_VALUE of the AgentParams row named paramName, or null.
     */
    public Object getAgentParamValue(DataObject invDataDO, String paramName) {
        try {
            Row row = invDataDO.getRow("AgentParams", new Criteria(Column.getColumn("AgentParams", "PARAM_NAME"), paramName, 0));
            if (row != null) {
                return row.get("PARAM_VALUE");
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while reading agent param " + paramName, e);
        }
        return null;
    }
}
