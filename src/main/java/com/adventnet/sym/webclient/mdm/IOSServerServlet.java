package com.adventnet.sym.webclient.mdm;

import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.me.devicemanagement.framework.server.queue.DCQueueHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServlet;

/**
 * The server endpoint of Apple devices: what they send is queued (queue mdm-data) and answered
 * from there.
 */
public class IOSServerServlet extends HttpServlet {

    private static final Logger LOGGER = Logger.getLogger("MDMLogger");

    /** Queues a device's data of the type (110 a declarative status item) with its customer and enrollment request. */
    public void addToQueue(Long customerId, String strUDID, String erid, String data, int queueDataType) throws Exception {
        DCQueueData queueData = new DCQueueData();
        queueData.fileName = strUDID + "_" + queueDataType + "_" + System.nanoTime();
        queueData.postTime = System.currentTimeMillis();
        queueData.queueDataType = queueDataType;
        queueData.customerID = customerId;
        Map<String, Object> extnData = new HashMap<>();
        extnData.put("CUSTOMER_ID", customerId);
        extnData.put("UDID", strUDID);
        extnData.put("ENROLLMENT_REQUEST_ID", erid);
        queueData.queueExtnTableData = extnData;
        DCQueueHandler.addToQueue("mdm-data", queueData, data);
        LOGGER.log(Level.INFO, "Queued data of type {0} from {1}", new Object[]{queueDataType, strUDID});
    }
}
