/*
 * Processes one queued inventory item and posts it to ServiceNow. It parses XML payloads into a
 * DataObject, then reads the server details. In service graph mode it sends the item to the
 * data-source poster, with the type set to full XML, full JSON or diff JSON. Otherwise it posts
 * per resource, unless the data sync has been marked failed. Exceptions are logged and never
 * rethrown, and the handler cache is cleared after every item.
 */
package com.adventnet.sym.server.integration.servicenow;

import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.integration.servicenow.util.ServiceNowUtil;
import com.me.dc.integration.core.handler.InvPropertyHandler;
import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.me.devicemanagement.framework.server.queue.DCQueueDataProcessor;

import java.util.HashMap;
import java.util.logging.Logger;

import org.json.JSONObject;

public class ServiceNowDataProcessor extends DCQueueDataProcessor {

    Logger logger = Logger.getLogger("ServiceNowIntegrationLogger");
    private String sourceClass = "ServiceNowDataProcessor";

    @Override
    public void processData(DCQueueData qData) {
        String sourceMethod = "processData";
        try {
            String queueDataStr = (String) qData.queueData;
            DataObject invDataDO = null;
            // Types -1, 1 and 2 count as XML; because COMPUTER_DATA and DELETE are also 1 and
            // SOFTWARE_DATA is 2, those codes parse as XML too. Type 6, for example, gives false.
            boolean isXML = qData.queueDataType == -1 || qData.queueDataType == ServiceNowConstants.XML_FULL_DATA || qData.queueDataType == ServiceNowConstants.ADD_OR_UPDATE;

            if (isXML) {
                // invDataDO stays null for JSON types, and only the XML branches below pass it on.
                invDataDO = InvPropertyHandler.getInstance().getInvDOFromXML(queueDataStr);
            }

            HashMap<String, String> serverDetails = ServiceNowUtil.getInstance().getServerDetails();
            if (ServiceNowUtil.getInstance().getIsServiceGraphEnabled()) {
                if (isXML) {
                    SyMLogger.info(logger, sourceClass, sourceMethod, "collected XML data from DCQueue class");
                    // ADD_OR_UPDATE items are also posted as XML_FULL_DATA here, so the connector
                    // sees every XML item as full data.
                    ServiceNowInvDataHandler.getInstance().postInventoryDataTODataSource(serverDetails, invDataDO, null, ServiceNowConstants.XML_FULL_DATA);
                } else if (qData.queueDataType == ServiceNowConstants.JSON_FULL_DATA) {
                    String invJson = (String) qData.queueData;
                    JSONObject fullJsonObj = new JSONObject(invJson);
                    ServiceNowInvDataHandler.getInstance().postInventoryDataTODataSource(serverDetails, null, fullJsonObj, ServiceNowConstants.JSON_FULL_DATA);
                } else if (qData.queueDataType == ServiceNowConstants.JSON_DIFF_DATA || qData.queueDataType == ServiceNowConstants.MANUFACTURER_DATA || qData.queueDataType == ServiceNowConstants.NETWORK_ADAPTER_DATA) {
                    String invDiffJson = (String) qData.queueData;
                    JSONObject diffJsonObj = new JSONObject(invDiffJson);
                    ServiceNowInvDataHandler.getInstance().postInventoryDataTODataSource(serverDetails, null, diffJsonObj, ServiceNowConstants.JSON_DIFF_DATA);
                }
            } else {
                SyMLogger.info(logger, sourceClass, sourceMethod, "Processing started for : " + qData.fileName);
                if (qData != null) {
                    JSONObject queueJSON = new JSONObject();
                    // For XML types queueJSON stays an empty object, so the handler gets the
                    // DataObject with empty JSON; for JSON types it gets null with the parsed
                    // JSON.
                    if (!isXML) {
                        queueJSON = new JSONObject(qData.queueData.toString());
                    }
                    // While the sync-failed flag is set, items are logged and dropped, not posted.
                    if (!ServiceNowDataSyncHandler.getInstance().getIsDatasyncFailed()) {
                        ServiceNowInvDataHandler.getInstance().postInventoryDataForResource(serverDetails, null, invDataDO, queueJSON, qData.queueDataType);
                    } else {
                        SyMLogger.info(logger, sourceClass, sourceMethod, "Since service database sync has been failed, data is not posted to service now.");
                    }

                } else {
                    SyMLogger.warning(logger, sourceClass, sourceMethod, "Data is empty or null: " + qData);
                }
            }

        } catch (Exception ex) {
            // The raw queue item is logged before the stack trace, so a failing payload can be
            // found in the log.
            SyMLogger.info(logger, sourceClass, sourceMethod, "Received DCQueue data : " + qData);
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occured while populating ServiceNow data ", ex);
        } finally {
            // This runs on success and on exceptions alike, so cache filled for one item never
            // carries over to the next.
            ServiceNowInvDataHandler.getInstance().removeCacheData();
        }
    }

}
