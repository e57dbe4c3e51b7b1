package com.adventnet.sym.server.mdm.queue;

import com.adventnet.sym.server.mdm.core.ManagedDeviceHandler;
import com.adventnet.sym.server.mdm.util.MDMUtil;
import com.adventnet.sym.webclient.mdm.IOSServerServlet;
import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.me.devicemanagement.framework.server.queue.DCQueueDataProcessor;
import com.me.mdm.agent.util.AppleCheckinQueueUtil;
import com.me.mdm.server.apple.useraccount.AppleMultiUserUtils;
import com.me.mdm.server.command.CommandResponseProcessor;
import com.me.mdm.server.ios.declarativeMgmt.status.DDMStatusRequestEndpoint;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Processes what Apple devices send (queue mdm-data): check-in messages go to the check-in
 * processors; any other message to the response processor of its MessageType, with the device's
 * resource, customer and UDID (a message of no processor, such as a command's result, is logged).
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
            if (qData.queueDataType == IOSServerServlet.CHECKIN_DATA) {
                processCheckin(qData, params, messageType);
                return;
            }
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

    /**
     * A check-in message: the declarative-management status report goes to the DDM status
     * endpoint, every other message to the check-in processors, with the device's enrollment
     * request and platform (sharedipadOS for a device whose Shared iPad settings say so, macOS for
     * a request of the Mac enrollment template 12, iOS otherwise).
     */
    private void processCheckin(DCQueueData qData, JSONObject params, String messageType) throws Exception {
        HashMap hashPlist = new HashMap(params.toMap());
        String udid = params.optString("UDID");
        Long customerId = (Long) qData.queueExtnTableData.get("CUSTOMER_ID");
        String erid = (String) qData.queueExtnTableData.get("ENROLLMENT_REQUEST_ID");
        Long resourceId = ManagedDeviceHandler.getInstance().getResourceIDFromUDID(udid, customerId);
        if ("DeclarativeManagement".equals(messageType)) {
            if (!"status".equals(params.optString("Endpoint"))) {
                LOGGER.log(Level.INFO, "No endpoint {0} for declarative management of {1}", new Object[]{params.optString("Endpoint"), udid});
                return;
            }
            hashPlist.put("CUSTOMER_ID", customerId);
            hashPlist.put("ENROLLMENT_REQUEST_ID", erid);
            new DDMStatusRequestEndpoint().getDDMResponseData("status", udid, resourceId, hashPlist);
            return;
        }
        String platform = "iOS";
        if (resourceId != null && AppleMultiUserUtils.isSharedIPadConfiguration(AppleMultiUserUtils.getSharedIpadDO(resourceId))) {
            platform = "sharedipadOS";
        } else if (Integer.valueOf(12).equals(MDMUtil.getPersistence().get("DeviceEnrollmentRequest", Long.valueOf(erid)).getFirstValue("DeviceEnrollmentRequest", "ENROLLMENT_TYPE"))) {
            platform = "macOS";
        }
        JSONObject deviceJSON = new JSONObject().put("ENROLLMENT_REQUEST_ID", erid).put("platform", platform);
        AppleCheckinQueueUtil.getInstance().processCheckinQueue(messageType, deviceJSON, hashPlist, qData);
    }
}
