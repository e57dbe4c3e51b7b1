package com.me.mdm.agent.handlers;

import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.me.devicemanagement.framework.server.queue.DCQueueHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Handles the requests of managed devices: each handler answers a request, and hands on what is
 * processed later to the device data queue (mdm-data), with the type of the data.
 */
public abstract class BaseProcessDeviceRequestHandler {

    private static final Logger LOGGER = Logger.getLogger("MDMLogger");

    public abstract String processRequest(DeviceRequest deviceRequest) throws Exception;

    /** Queues the device's data (JSON text carrying its EnrollmentReqID) as data of this type. */
    protected void addResponseToQueue(DeviceRequest deviceRequest, String data, int queueDataType) throws Exception {
        DCQueueData queueData = new DCQueueData();
        queueData.fileName = deviceRequest.udid + "_" + queueDataType + "_" + System.nanoTime();
        queueData.postTime = System.currentTimeMillis();
        queueData.queueDataType = queueDataType;
        queueData.customerID = deviceRequest.customerID;
        Map<String, Object> extnData = new HashMap<>();
        extnData.put("CUSTOMER_ID", deviceRequest.customerID);
        extnData.put("UDID", deviceRequest.udid);
        extnData.put("ENROLLMENT_REQUEST_ID", new JSONObject(data).optString("EnrollmentReqID", null));
        queueData.queueExtnTableData = extnData;
        DCQueueHandler.addToQueue("mdm-data", queueData, data);
        LOGGER.log(Level.INFO, "Queued data of type {0} from {1}", new Object[]{queueDataType, deviceRequest.udid});
    }
}
