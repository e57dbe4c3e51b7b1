/*
 * Takes inventory payloads from a queue and sends each one to a populator chosen by queueDataType.
 * Types 3, 4, 5 and 6 are parsed as JSON for InventoryBasePopulator, type 9 carries Properties for
 * post-population sync, type 2 goes to InvUSSDataPopulator, and every other type is parsed as XML
 * for InvDataPopulator. Before populating, it captures the highest software id, and afterwards it
 * passes that id to sendNewlyAddedSWtoListener so software added in this run can be sent on.
 * Exceptions are logged and not rethrown, and the finally block always logs the elapsed time and
 * persists the log object.
 */
package com.adventnet.sym.server.inventory;

import com.adventnet.persistence.DataObject;
import com.me.devicemanagement.framework.server.logger.SyMLogger;
import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.me.devicemanagement.framework.server.queue.DCQueueDataProcessor;
import com.me.devicemanagement.framework.utils.FrameworkConfigurations;

import java.util.ArrayList;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;
import org.xml.sax.SAXParseException;

public class InvDataProcessor extends DCQueueDataProcessor {

    Logger logger = Logger.getLogger("InventoryLog");
    Logger invLogger = Logger.getLogger("InvLog");
    Logger inMemoryLogger = Logger.getLogger("InvInMemorySummaryLog");
    /**
     * Shared by every instance and passed to each InventoryBasePopulator. processData only ever
     * sets it to false, when the config returns "orgLock", so once switched it stays false in this
     * class.
     */
    static Boolean staticFlow = true;
    private String sourceClass = "InvDataProcessor";

    @Override
    public void processData(DCQueueData qData) {
        long start = System.currentTimeMillis();
        InvLogger logModel = InvLogger.getInstance().initializeLogObject();
        String sourceMethod = "processData";
        try {
            // Returns "synLock" when the property is not configured, which leaves staticFlow
            // unchanged.
            String staticStatus = (String) FrameworkConfigurations.getSpecificPropertyIfExists("Org_Lock_config", "enableFairLockTypeLock", "synLock");
            if(staticStatus.equals("orgLock")){
                staticFlow = false;
            }
            SyMLogger.info(logger, sourceClass, sourceMethod, "Processing started for : " + qData.fileName);
            if (qData == null) {
                SyMLogger.warning(logger, sourceClass, sourceMethod, "Data is empty or null: " + qData);
                return;
            }
            InvUtil utilObj = new InvUtil();
            JSONObject inventoryData = new JSONObject();
            DataObject invDataDO = null;
            // This has to be read before any population, because the listener call at the end uses
            // it as the boundary for software added in this run.
            Long maxSWIDbeforePopulation = InventoryDataPopulatorUtil.getInstance().getMaxSWID();
            // Type 9 is excluded from parsing because its queueData is a Properties object, not a
            // string.
            if (qData.queueDataType == 3 || qData.queueDataType == 6 || qData.queueDataType == 4 || qData.queueDataType == 5) {
                inventoryData = utilObj.convertInventoryStringToJSONObject((String) qData.queueData);
            } else if (qData.queueDataType != 9) {
                try {
                    invDataDO = utilObj.convertInventoryXMLtoDataObject((String) qData.queueData);
                    // A null parse result is treated like a SAX error. Non-printable characters
                    // are removed, the cleaned text replaces qData.queueData, and the parse is
                    // tried once more with no further retry.
                    if (invDataDO == null) {
                        SyMLogger.warning(logger, sourceClass, sourceMethod, "SAX Parse Exception occurred. So gonna remove non-printable chars.Parse strXml : ");
                        qData.queueData = utilObj.removeNonPrintableChar((String) qData.queueData);
                        invDataDO = utilObj.convertInventoryXMLtoDataObject((String) qData.queueData);
                    }
                } catch (SAXParseException ex) {
                    SyMLogger.error(logger, sourceClass, sourceMethod, "SAX Parse Exception occurred. So gonna remove non-printable chars.Parse strXml : ", ex);
                    qData.queueData = utilObj.removeNonPrintableChar((String) qData.queueData);
                    invDataDO = utilObj.convertInventoryXMLtoDataObject((String) qData.queueData);
                }
            }
            logModel.getLogObject().put("scanType", qData.queueDataType);
            // The flag arguments differ by type: 3 passes true,false,false; 6 passes
            // false,false,false; 4 passes true,true,false; 5 passes true,true,true.
            if (qData.queueDataType == 3) {
                InventoryBasePopulator inventoryBasePopulator = new InventoryBasePopulator(staticFlow);
                inventoryBasePopulator.populateInventoryDetails(inventoryData, true, qData,false,false);
            } else if(qData.queueDataType == 6){
                InventoryBasePopulator inventoryBasePopulator = new InventoryBasePopulator(staticFlow);
                inventoryBasePopulator.populateInventoryDetails(inventoryData, false, qData,false,false);
            }else if (qData.queueDataType == 4) {
                InventoryBasePopulator inventoryBasePopulator = new InventoryBasePopulator(staticFlow);
                inventoryBasePopulator.populateInventoryDetails(inventoryData, true, qData,true,false);
            } else if(qData.queueDataType == 5){
                InventoryBasePopulator inventoryBasePopulator = new InventoryBasePopulator(staticFlow);
                inventoryBasePopulator.populateInventoryDetails(inventoryData, true, qData,true,true);
            }
            else if (qData.queueDataType == 9) {
                Properties props = (Properties) qData.queueData;
                String isOverallSync = props.getProperty("isOverallSync");
                // Any casing of "true" triggers the full sync. Any other value syncs only the
                // given properties.
                if (isOverallSync.equalsIgnoreCase("True")) {
                    InvPostPopulationHandler.firstTimeTechSW();
                } else {
                    InvPostPopulationHandler.SyncData(props);
                }
            } else if (qData.queueDataType == 2) {
                InvUSSDataPopulator.populateUSSData(invDataDO, qData);
            } else if (qData.queueDataType == 1) {
                InvDataPopulator.getInstance().populateInventoryDetails(invDataDO, true, qData);
            } else {
                InvDataPopulator.getInstance().populateInventoryDetails(invDataDO, false, qData);
            }
            Boolean swListenerSentStatus = InventoryDataPopulatorUtil.getInstance().sendNewlyAddedSWtoListener(maxSWIDbeforePopulation);
            logger.log(Level.INFO, "SW listener status : {0} ", swListenerSentStatus);
        } catch (Exception ex) {
            SyMLogger.debug(logger, sourceClass, sourceMethod, "Received DCQueue data : " + qData);
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred while populating INVENTORY data ", ex);
        } finally {
            // Integer division gives whole seconds, so a run shorter than 1000 ms is logged as 0.
            long total = (System.currentTimeMillis() - start) / 1000;
            invLogger.log(Level.INFO, "Time Taken old approach," + qData.fileName + "," + total);
            InvLogger.getInstance().persistLog();
        }
    }
    
    @Override
    public void processSecurityValidationFailure(DCQueueData qData) {
        logger.log(Level.WARNING,"SecurityValidation Failed while processing Inventory data {0}",new Object[]{qData.toString()});
        ArrayList<DCQueueData> queueData = new ArrayList<DCQueueData>();
        queueData.add(qData);
        ArrayList<InventoryData> inventoryDataArrayList = InvDataPopulatorUtil.convertToInvObjectForSecurityFailure(queueData);
        InvDataPopulatorUtil.getAgentDetails(inventoryDataArrayList);
        InvClientScanStatusPopulator.setClientScanStatus(inventoryDataArrayList);
        InvDataPopulatorUtil.updateScanParams(inventoryDataArrayList);
    }
}
