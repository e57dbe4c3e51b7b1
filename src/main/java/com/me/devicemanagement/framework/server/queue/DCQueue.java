package com.me.devicemanagement.framework.server.queue;

import java.io.Reader;

/**
 * A queue of the server (DCQueueHandler.getQueue(name)): data added to it is handed to the
 * queue's processor class (DCQueueDataProcessor) on the queue's threads.
 */
public interface DCQueue extends Runnable {

    void start();

    void processQueueData(DCQueueDataProcessor proc);

    String getQueueFolderPath();

    void addToQueue(DCQueueData qData) throws Exception;

    void addToQueue(DCQueueData qData, String qContent) throws Exception;

    void addToQueue(DCQueueData qData, Reader reader) throws Exception;

    int getQueueDataCount(int qState);

    boolean isQueueSuspended();

    void suspendQExecution() throws Exception;

    void resumeQExecution();

    void shutdownQueue();

    DCQueueMetaData getMeta();
}
