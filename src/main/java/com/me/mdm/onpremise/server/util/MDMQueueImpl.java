package com.me.mdm.onpremise.server.util;

import com.me.devicemanagement.framework.server.queue.DCQueue;
import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.me.mdm.server.factory.MDMQueueAPI;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * On premises the queues are the server's own (DCQueueHandler): the data goes straight to the
 * queue, its queueData (the JSON text) as the stored content.
 */
public class MDMQueueImpl implements MDMQueueAPI {
    private static final Logger LOGGER = Logger.getLogger("MDMLogger");

    @Override
    public void addToQueue(DCQueueData queueData, String commandName, DCQueue queue) throws Exception {
        LOGGER.log(Level.INFO, "Adding {0} to the queue as {1}", new Object[]{commandName, queueData.fileName});
        queue.addToQueue(queueData, String.valueOf(queueData.queueData));
    }
}
