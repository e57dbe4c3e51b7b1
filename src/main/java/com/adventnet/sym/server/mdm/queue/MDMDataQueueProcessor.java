package com.adventnet.sym.server.mdm.queue;

import com.adventnet.sym.server.mdm.core.ManagedDeviceHandler;
import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.me.devicemanagement.framework.server.queue.DCQueueDataProcessor;
import com.me.mdm.server.command.CommandResponseProcessor;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Processes what Apple devices send (queue mdm-data): each message goes to the response
 * processor of its MessageType, with the device's resource, customer and UDID.
 */
public class MDMDataQueueProcessor extends DCQueueDataProcessor {

    private static final Logger LOGGER = Logger.getLogger("MDMLogger");

    private static final HashMap<String, String> GET_CLASS_FOR_PROCESSING = new HashMap<String, String>() {{
        put("DeclarativeManagementPasscodeInfo", "com.me.mdm.server.ios.declarativeMgmt.response.DeclarativeManagementPasscodeInfoResponse");
        put("DeclarativeManagementMDMAppInfo", "com.me.mdm.server.ios.declarativeMgmt.response.DeclarativeManagementMDMAppInfoResponse");
    }};

    @Override
    public void processData(DCQueueData qData) {
        try {
            JSONObject params = new JSONObject(String.valueOf(qData.queueData));
            String messageType = params.optString("MessageType");
            String className = GET_CLASS_FOR_PROCESSING.get(messageType);
            if (className == null) {
                LOGGER.log(Level.INFO, "No processing for message {0} of {1}", new Object[]{messageType, params.opt("UDID")});
                return;
            }
            Long customerId = (Long) qData.queueExtnTableData.get("CUSTOMER_ID");
            params.put("CUSTOMER_ID", customerId);
            params.putOpt("RESOURCE_ID", ManagedDeviceHandler.getInstance().getResourceIDFromUDID(params.getString("UDID"), customerId));
            ((CommandResponseProcessor.QueuedResponseProcessor) Class.forName(className).getDeclaredConstructor().newInstance()).processQueuedCommand(params);
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while processing " + qData.fileName, ex);
        }
    }
}
