package com.me.devicemanagement.framework.server.queue;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Processes one item of a queue (processData) on the queue's threads: run() reads the item's
 * file where it has no data, processes it (an agent's item that fails the payload check goes to
 * processSecurityValidationFailure instead), then removes the item's file and stored entry,
 * unless the queue's shutdown interrupted it.
 */
public abstract class DCQueueDataProcessor implements Runnable {
    public DCQueueData qData = null;
    public DCQueueMetaData qMetaData = null;
    public DCQueueHelper qHelper = null;
    public Logger logger = Logger.getLogger(DCQueueDataProcessor.class.getName());
    public Logger qErrorLogger = Logger.getLogger(DCQueueDataProcessor.class.getName());
    public String queueName = null;
    public String queueFolderName = null;
    public String queueTable = null;
    public String queueExtnTable = null;
    public String priorityQRefTable = null;
    public long sleepBetweenProcess = 0L;
    public boolean isRedis = false;

    public abstract void processData(DCQueueData qData);

    /** Called instead of processData for an agent's item whose data fails the payload check. */
    public void processSecurityValidationFailure(DCQueueData qData) {
        qErrorLogger.log(Level.WARNING, "Security validation failed for {0} of the queue {1}", new Object[]{qData, queueName});
    }

    @Override
    public void run() {
        String filePath = queueFolderName + File.separator + qData.fileName;
        boolean isFileDeleted = false;
        try {
            if (qData.queueData == null && qData.fileName != null) {
                qData.queueData = qHelper.readFile(filePath);
            }
            if (DCQueueUtil.validateAgentQueueData(qData, logger)) {
                processData(qData);
            } else {
                processSecurityValidationFailure(qData);
            }
            if (sleepBetweenProcess > 0L) {
                Thread.sleep(sleepBetweenProcess);
            }
        } catch (Exception ex) {
            qErrorLogger.log(Level.WARNING, "Exception while processing " + qData + " of the queue " + queueName, ex);
        } finally {
            // The queue's shutdown interrupts a running processor: its item keeps its file and
            // entries, so the next start queues it again.
            if (qHelper != null && !Thread.currentThread().isInterrupted()) {
                if (qData.fileName != null) {
                    isFileDeleted = qHelper.deleteFile(filePath);
                }
                qHelper.deleteDBEntry(qData, isFileDeleted, qMetaData);
            }
        }
    }
}
