/*
 * Base for a queue task that handles a list of items in one run; its public fields start empty and
 * must be set before run() is called, and subclasses supply run() itself.
 */
package com.me.devicemanagement.framework.server.queue;

import java.util.ArrayList;
import java.util.logging.Logger;

/**
 * Processes a batch of a queue's items at once, for queues whose metadata says isBulkProcessor.
 */
public abstract class BulkQDataProcessor implements Runnable {
    public ArrayList<DCQueueData> qDataList = null;
    public DCQueueMetaData qMetaData = null;
    public DCQueueHelper qHelper = null;
    /**
     * Both loggers start as the same class logger.
     */
    public Logger logger = Logger.getLogger(BulkQDataProcessor.class.getName());
    public Logger qErrorLogger = Logger.getLogger(BulkQDataProcessor.class.getName());
    public String queueName = null;
    public String queueFolderName = null;
    public String queueTable = null;
    public String queueExtnTable = null;
    public String priorityQRefTable = null;
    public long sleepBetweenProcess = 0L;
    public boolean isRedis = false;
}
