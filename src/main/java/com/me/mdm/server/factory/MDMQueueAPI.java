package com.me.mdm.server.factory;

import com.me.devicemanagement.framework.server.queue.DCQueue;
import com.me.devicemanagement.framework.server.queue.DCQueueData;

/**
 * Adds MDM work to a queue of the server, as the kind of installation keeps its queues.
 */
public interface MDMQueueAPI {

    /** Adds the data, queued for the command, to the queue. */
    void addToQueue(DCQueueData queueData, String commandName, DCQueue queue) throws Exception;
}
