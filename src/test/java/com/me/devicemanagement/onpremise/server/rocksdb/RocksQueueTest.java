/*
 * Checks that a queue built from bulk-processor metadata with two process threads can be
 * constructed without an exception and then shut down.
 */
package com.me.devicemanagement.onpremise.server.rocksdb;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;

import com.me.devicemanagement.framework.server.queue.DCQueueMetaData;
import org.junit.jupiter.api.Test;

class RocksQueueTest {

    @Test
    void aBulkQueueWithMoreProcessThreadsStillStarts() {
        DCQueueMetaData qMetaData = new DCQueueMetaData();
        qMetaData.queueName = "bulk-data";
        qMetaData.loggerName = RocksQueueTest.class.getName();
        qMetaData.isBulkProcessor = true;
        qMetaData.processThreadCount = 2;
        qMetaData.processThreadMaxCount = 2;
        // assertDoesNotThrow returns the queue it built, so shutdownQueue runs only when
        // construction succeeded and stops what the queue started.
        assertDoesNotThrow(() -> new RocksQueue(qMetaData)).shutdownQueue();
    }
}
