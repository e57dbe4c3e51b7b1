package com.me.devicemanagement.framework.server.queue;

import java.util.Map;

/**
 * One item of a queue: its data (queueData, or the file fileName of the queue's folder) and
 * what the processor needs to know about it.
 */
public class DCQueueData {
    public String fileName = null;
    public Object queueData = null;
    public int queueDataType = -1;
    public long postTime = 0L;
    public boolean priority = false;
    public Long customerID = null;
    public Long remoteOfficeID = null;
    public String loggingId = null;
    public boolean isAgentQueue = false;
    public String servletContextPath = null;
    public String requestURI = null;
    public String contentType = null;
    public String operationValue = null;
    public boolean overwriteFile = false;
    public boolean isCompressed = false;
    public boolean isRedis = false;
    public Map<String, Object> queueExtnTableData = null;
    public Map<String, Object> priorityQRefTableData = null;

    @Override
    public String toString() {
        return "DCQueueData[fileName=" + fileName + ", queueDataType=" + queueDataType + ", postTime=" + postTime + ", priority=" + priority + "]";
    }
}
