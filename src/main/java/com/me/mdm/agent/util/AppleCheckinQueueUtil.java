/*
 * Routes a queued Apple check-in message to a processor class picked by its message type.
 * processCheckinQueue builds a params JSON from the plist UDID, the queue entry's customer ID and
 * post time, plus either the device's resource ID (SetBootstrapToken) or its enrollment request
 * details. It then creates the processor by reflection through getInstanceForQueueResponse and
 * passes it the params. Errors are logged and not rethrown.
 */
package com.me.mdm.agent.util;

import com.adventnet.sym.server.mdm.core.ManagedDeviceHandler;
import com.adventnet.sym.server.mdm.util.MDMiOSEntrollmentUtil;
import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.me.mdm.server.command.CommandResponseProcessor;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class AppleCheckinQueueUtil {
    private static AppleCheckinQueueUtil appleCheckinQueueUtil = null;

    Logger logger = Logger.getLogger("MDMLogger");

    private AppleCheckinQueueUtil() {

    }

    /**
     * Creates the single instance on the first call; later calls return that same object.
     */
    public static AppleCheckinQueueUtil getInstance() {
        if (appleCheckinQueueUtil == null) {
            appleCheckinQueueUtil = new AppleCheckinQueueUtil();
        }
        return appleCheckinQueueUtil;
    }

    /**
     * Keys must match the message type exactly, because the lookup in getInstanceForQueueResponse
     * is case-sensitive.
     */
    private final static HashMap<String, String> GET_CLASS_FOR_PROCESSING = new HashMap<String, String>() {
        {
            put("Authenticate", "com.me.mdm.server.enrollment.checkin.AuthenticateProcessor");
            put("TokenUpdate", "com.me.mdm.server.enrollment.checkin.TokenUpdateProcessor");
            put("CheckOut", "com.me.mdm.server.enrollment.checkin.CheckOutProcessor");
            put("SetBootstrapToken", "com.me.mdm.server.agent.mac.SetBootstrapTokenReqProcessor");
        }
    };
    public void processCheckinQueue(String messageType, JSONObject deviceJSON, HashMap hashPlist, DCQueueData dcQueueData) {
        try {
            String udid = (String)hashPlist.get("UDID");
            String fileName = dcQueueData.fileName;
            Long customerID = (Long) dcQueueData.queueExtnTableData.get("CUSTOMER_ID");
            logger.log(Level.INFO, "processCheckinQueue():- Started for -> MessageType={0} & strUDID={1} & fileName={2} ",new Object[]{messageType, udid, fileName});
            JSONObject params = new JSONObject();
            // Only SetBootstrapToken looks the device up by UDID; every other type takes its
            // identifiers from deviceJSON instead.
            if(messageType.equalsIgnoreCase("SetBootstrapToken")) {
                Long resourceID = ManagedDeviceHandler.getInstance().getResourceIDFromUDID(udid, customerID);
                params.put("RESOURCE_ID", resourceID);
            } else {
                String erid = deviceJSON.getString("ENROLLMENT_REQUEST_ID");
                String devicePlatform = deviceJSON.getString("platform");
                params.put("platform", devicePlatform);
                params.put("ENROLLMENT_REQUEST_ID", erid);
                // A non-numeric enrollment request ID throws NumberFormatException here, which the
                // catch below logs.
                Long enrollmentRequestId = Long.parseLong(erid);
                // The customer ID is re-derived from the enrollment request ID, with the queue
                // entry's value passed in as the second argument.
                customerID = MDMiOSEntrollmentUtil.getInstance().optCustomerIdForErid(enrollmentRequestId, customerID);
            }
            params.put("CUSTOMER_ID", customerID);
            params.put("hashPlist", hashPlist);
            params.put("reqTime", dcQueueData.postTime);
            params.put("UDID", udid);
            CommandResponseProcessor.QueuedResponseProcessor processor = getInstanceForQueueResponse(messageType);
            processor.processQueuedCommand(params);
            logger.log(Level.INFO, "processCheckinQueue():- Finished for -> MessageType={0} & strUDID={1} & fileName={2} ",new Object[]{messageType, udid, fileName});
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception in processCheckinQueue():-", e);
        }
    }
	public CommandResponseProcessor.QueuedResponseProcessor getInstanceForQueueResponse(String messageType) throws Exception {
        String className = GET_CLASS_FOR_PROCESSING.get(messageType);
        // A new processor is built through its no-argument constructor for every message, so
        // processors share no state between calls.
        return (CommandResponseProcessor.QueuedResponseProcessor) Class.forName(className).newInstance();
    }
}
