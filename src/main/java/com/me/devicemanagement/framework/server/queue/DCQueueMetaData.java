/*
 * Holds one queue's settings as public fields that start with defaults: the queue's name, the
 * class names of its queue, processor and helper, its tables and logger, size limits, thread
 * counts, timeouts and delays.
 */
package com.me.devicemanagement.framework.server.queue;

/**
 * How a queue is made: one row of the table DCQueueMetaData (see schema/00-queue.sql).
 */
public class DCQueueMetaData {
    public String queueName = null;
    public String queueClassName = null;
    public String processorClassName = null;
    public String qHelperClassName = null;
    public String queueTableName = null;
    public String queueExtnTableName = null;
    public String priorityQRefTableName = null;
    public String loggerName = null;
    public boolean isBulkProcessor = false;
    public boolean retainQDataInMemory = false;
    public int qMaxSize = 100;
    public int qMinSize = 10;
    public int processThreadCount = 1;
    public int processThreadMaxCount = 1;
    public long keepAliveTimeout = 60000L;
    public long delayBetweenProcessing = 0L;
    public long sleepBeweenQueueSizeCheck = 1000L;
    public boolean timeoutAllThreads = false;

    @Override
    public String toString() {
        // Shows only the queue name and the processor class, so two objects that differ in any
        // other field print the same.
        return "DCQueueMetaData[queueName=" + queueName + ", processorClassName=" + processorClassName + "]";
    }
}
