package com.adventnet.sym.server.inventory;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.queue.DCQueueData;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Populates XML inventory posts and reads values of the posted inventory rows.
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
     * Populates an XML inventory post, a software notification (isSWNotify) or a full scan, as the
     * full JSON post of its fetched values.
     */
    public void populateInventoryDetails(DataObject invDataDO, boolean isSWNotify, DCQueueData qData) throws Exception {
        logger.log(Level.INFO, "Populating inventory of {0} (sw notify {1}), agent version {2}", new Object[]{qData.fileName, isSWNotify, getAgentParamValue(invDataDO, "AGENT_VERSION")});
        new InventoryBasePopulator(InvDataProcessor.staticFlow).populateInventoryDetails(toInventoryJSON(invDataDO), false, qData, isSWNotify, false);
    }

    /**
     * The post's fetched values (WMIFetchedValue rows) as {class id: [entry ...]}, the entries of a
     * class fetched per user as {class id: {SID: [entry ...]}}.
     */
    static JSONObject toInventoryJSON(DataObject invDataDO) throws Exception {
        JSONObject inventoryData = new JSONObject();
        for (Iterator rows = invDataDO.getRows("WMIFetchedValue"); rows.hasNext(); ) {
            String classId = String.valueOf(((Row) rows.next()).get("CLASS_ID"));
            if (inventoryData.has(classId)) {
                continue;
            }
            DataObject classDO = invDataDO.getDataObject("WMIFetchedValue", new Criteria(Column.getColumn("WMIFetchedValue", "CLASS_ID"), classId, QueryConstants.EQUAL));
            JSONArray entries = new JSONArray();
            JSONObject userEntries = new JSONObject();
            for (Integer index : InvWMIDataHandler.getClassIDIndexes(classDO, Integer.parseInt(classId))) {
                Object sid = classDO.getRow("WMIFetchedValue", new Criteria(Column.getColumn("WMIFetchedValue", "INDEX"), String.valueOf(index), QueryConstants.EQUAL)).get("SID");
                if (sid == null) {
                    entries.put(InvWMIDataHandler.getWMIData(classDO, index));
                } else {
                    userEntries.append(String.valueOf(sid), InvWMIDataHandler.getWMIData(classDO, index));
                }
            }
            inventoryData.put(classId, userEntries.length() > 0 ? userEntries : entries);
        }
        return inventoryData;
    }

    /**
     * The PARAM_VALUE of the AgentParams row named paramName, or null.
     */
    public Object getAgentParamValue(DataObject invDataDO, String paramName) {
        try {
            Row row = invDataDO.getRow("AgentParams", new Criteria(Column.getColumn("AgentParams", "PARAM_NAME"), paramName, QueryConstants.EQUAL));
            if (row != null) {
                return row.get("PARAM_VALUE");
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while reading agent param " + paramName, e);
        }
        return null;
    }
}
