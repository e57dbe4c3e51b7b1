/*
 * Reads every row of DCQueueMetaData, turns each into a DCQueueMetaData object and builds its
 * queue class by reflection, keeping each started queue in a map by name. Callers then reach a
 * queue through getQueue or the addToQueue shortcuts, and stopQueues shuts all of them down and
 * empties the map. startQueues and stopQueues are synchronized against each other, while lookups
 * read the concurrent map without locking.
 */
package com.me.devicemanagement.framework.server.queue;

import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.io.Reader;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The server's queues by name. startQueues() creates and starts one queue for each row of the
 * table DCQueueMetaData (its processor, helper and queue classes; see schema/00-queue.sql).
 */
public class DCQueueHandler {

    private static final Logger LOGGER = Logger.getLogger(DCQueueHandler.class.getName());
    private static final String TABLE = "DCQueueMetaData";
    /**
     * Used when QUEUE_CLASS_NAME or QHELPER_CLASS_NAME is null in a row.
     */
    private static final String DEFAULT_QUEUE_CLASS = "com.me.devicemanagement.onpremise.server.rocksdb.RocksQueue";
    private static final String DEFAULT_HELPER_CLASS = "com.me.devicemanagement.onpremise.server.rocksdb.RocksQueueHelper";
    private static final Map<String, DCQueue> QUEUES = new ConcurrentHashMap<>();

    /**
     * Can be called again: names already in the map are skipped, so only rows not yet started,
     * including ones that failed before, are tried.
     */
    public static synchronized void startQueues() {
        try {
            // A null criteria fetches every row of the table.
            DataObject dataObject = DataAccess.get(TABLE, (Criteria) null);
            Iterator<Row> rows = dataObject.getRows(TABLE);
            while (rows.hasNext()) {
                DCQueueMetaData qMetaData = getQueueMetaData(rows.next());
                if (QUEUES.containsKey(qMetaData.queueName)) {
                    continue;
                }
                try {
                    // The queue class needs a public constructor taking DCQueueMetaData; the queue
                    // enters the map only after start() returns, so one whose construction or
                    // start fails is logged and left out while the loop moves on.
                    DCQueue queue = (DCQueue) Class.forName(qMetaData.queueClassName).getConstructor(DCQueueMetaData.class).newInstance(qMetaData);
                    queue.start();
                    QUEUES.put(qMetaData.queueName, queue);
                    LOGGER.log(Level.INFO, "Queue {0} started for {1}", new Object[]{qMetaData.queueName, qMetaData.processorClassName});
                } catch (Throwable ex) {
                    LOGGER.log(Level.SEVERE, "Cannot start the queue " + qMetaData.queueName, ex);
                }
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while starting the queues", ex);
        }
    }

    private static DCQueueMetaData getQueueMetaData(Row row) {
        DCQueueMetaData qMetaData = new DCQueueMetaData();
        qMetaData.queueName = (String) row.get("QUEUE_NAME");
        qMetaData.queueClassName = row.get("QUEUE_CLASS_NAME") == null ? DEFAULT_QUEUE_CLASS : (String) row.get("QUEUE_CLASS_NAME");
        qMetaData.processorClassName = (String) row.get("PROCESSOR_CLASS_NAME");
        qMetaData.qHelperClassName = row.get("QHELPER_CLASS_NAME") == null ? DEFAULT_HELPER_CLASS : (String) row.get("QHELPER_CLASS_NAME");
        qMetaData.queueTableName = (String) row.get("QUEUE_TABLE_NAME");
        qMetaData.queueExtnTableName = (String) row.get("QUEUE_EXTN_TABLE_NAME");
        qMetaData.priorityQRefTableName = (String) row.get("PRIORITY_QREF_TABLE_NAME");
        qMetaData.loggerName = row.get("LOGGER_NAME") == null ? DCQueueHandler.class.getName() : (String) row.get("LOGGER_NAME");
        // Boolean columns count as true only when they hold TRUE, so null means false.
        qMetaData.isBulkProcessor = Boolean.TRUE.equals(row.get("IS_BULK_PROCESSOR"));
        qMetaData.retainQDataInMemory = Boolean.TRUE.equals(row.get("RETAIN_QDATA_IN_MEMORY"));
        // Numeric columns are read through Number with no null check, so each must hold a value;
        // an exception here reaches the outer handler and no later rows are started.
        qMetaData.qMaxSize = ((Number) row.get("QMAX_SIZE")).intValue();
        qMetaData.qMinSize = ((Number) row.get("QMIN_SIZE")).intValue();
        qMetaData.processThreadCount = ((Number) row.get("PROCESS_THREAD_COUNT")).intValue();
        qMetaData.processThreadMaxCount = ((Number) row.get("PROCESS_THREAD_MAX_COUNT")).intValue();
        qMetaData.keepAliveTimeout = ((Number) row.get("KEEP_ALIVE_TIMEOUT")).longValue();
        qMetaData.delayBetweenProcessing = ((Number) row.get("DELAY_BETWEEN_PROCESSING")).longValue();
        qMetaData.sleepBeweenQueueSizeCheck = ((Number) row.get("SLEEP_BETWEEN_QUEUE_SIZE_CHECK")).longValue();
        qMetaData.timeoutAllThreads = Boolean.TRUE.equals(row.get("TIMEOUT_ALL_THREADS"));
        return qMetaData;
    }

    /** The started queue of the name, or null. */
    public static DCQueue getQueue(String queueName) {
        // Null covers both a name not in the table and a queue whose start failed.
        DCQueue queue = QUEUES.get(queueName);
        if (queue == null) {
            LOGGER.log(Level.WARNING, "No queue {0} is started", queueName);
        }
        return queue;
    }

    /**
     * Both shortcuts expect the queue to be started, since they call on getQueue's result
     * directly.
     */
    public static void addToQueue(String queueName, DCQueueData qData, String qContent) throws Exception {
        getQueue(queueName).addToQueue(qData, qContent);
    }

    public static void addToQueue(String queueName, DCQueueData qData, Reader reader) throws Exception {
        getQueue(queueName).addToQueue(qData, reader);
    }

    public static synchronized void stopQueues() {
        for (DCQueue queue : QUEUES.values()) {
            queue.shutdownQueue();
        }
        // Clearing the map after shutting each queue down lets a later startQueues create every
        // queue again.
        QUEUES.clear();
    }
}
