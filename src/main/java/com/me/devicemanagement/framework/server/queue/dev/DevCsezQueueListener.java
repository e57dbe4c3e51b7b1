package com.me.devicemanagement.framework.server.queue.dev;

import com.me.devicemanagement.framework.server.queue.DCQueueData;

/**
 * Told before and after a queue item is processed, in the development mode.
 */
public interface DevCsezQueueListener {

    void handlePre(String queueName, DCQueueData qData);

    void handlePost(String queueName, DCQueueData qData);
}
