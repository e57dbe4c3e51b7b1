/*
 * Wraps an agent's posted status data in a DCQueueData marked as agent data and adds it to the
 * "agent-status-data" queue. The data is later handled from that queue, not during the post.
 * getCurrentTime gives a millisecond timestamp a caller can pass as postTime.
 */
package com.adventnet.sym.server.statusupdate;

import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.me.devicemanagement.framework.server.queue.DCQueueHandler;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Agent status posts (StatusUpdateServlet) go to the agent-status-data queue.
 */
public class StatusUpdateUtil {
    private static Logger statusUpdateLogger = Logger.getLogger("StatusUpdateQueueLogger");
    private static StatusUpdateUtil statusUpdateUtil = null;

    public static synchronized StatusUpdateUtil getInstance() {
        if (statusUpdateUtil == null) {
            statusUpdateUtil = new StatusUpdateUtil();
        }
        return statusUpdateUtil;
    }

    public long getCurrentTime() {
        return System.currentTimeMillis();
    }

    /**
     * Each argument is copied unchanged into the queue item; qData is also passed separately to
     * addToQueue. Errors from the queue propagate to the caller.
     */
    public void addAgentStatusDataToQueue(String qFileName, long postTime, String qData, int qDataType, String servletContext, String requestURI, String contentType, String operationValue) throws Exception {
        statusUpdateLogger.log(Level.INFO, "Agent status update Data Type : {0}", qDataType);
        DCQueueData queueData = new DCQueueData();
        queueData.fileName = qFileName;
        // Marks the item as agent data for whatever processes the queue.
        queueData.isAgentQueue = true;
        queueData.servletContextPath = servletContext;
        queueData.requestURI = requestURI;
        queueData.contentType = contentType;
        queueData.operationValue = operationValue;
        queueData.postTime = postTime;
        queueData.queueData = qData;
        queueData.queueDataType = qDataType;
        DCQueueHandler.addToQueue("agent-status-data", queueData, qData);
    }
}
