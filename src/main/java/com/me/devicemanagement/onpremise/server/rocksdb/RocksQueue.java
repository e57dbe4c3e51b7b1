/*
 * A persistent work queue that runs as its own thread and stores entries through RocksDBServerUtil
 * under key names built from the queue name. addToQueue first writes each entry's content to the
 * store or to a file in the queue folder. It then either builds a processor and hands it straight
 * to the thread pool, or records the file name on the input or priority list. The run loop moves
 * names from the input list to the process list whenever the pool's waiting queue is small. A
 * ProcessQueue or BulkProcessQueue thread pops names (priority first), loads their stored JSON,
 * marks them executing and submits processors. On start, names left marked as executing are put
 * back on the lists, and queueState (100 running, 101 suspended) is read by all three threads.
 */
package com.me.devicemanagement.onpremise.server.rocksdb;

import com.adventnet.sym.logging.LoggingThreadLocal;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.queue.BulkQDataProcessor;
import com.me.devicemanagement.framework.server.queue.DCQueue;
import com.me.devicemanagement.framework.server.queue.DCQueueConstants;
import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.me.devicemanagement.framework.server.queue.DCQueueDataProcessor;
import com.me.devicemanagement.framework.server.queue.DCQueueHelper;
import com.me.devicemanagement.framework.server.queue.DCQueueMetaData;
import com.me.devicemanagement.framework.server.queue.dev.DevCsezQueueListenerHandler;
import com.me.devicemanagement.framework.server.rocksdb.RocksConstants;
import com.me.devicemanagement.framework.server.util.DCMetaDataUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.devicemanagement.onpremise.server.queue.metrack.MeTrackQueueDetails;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Runs as a Thread whose run loop only feeds the process list; the popping and submitting is done
 * by a second thread that start() creates, one kind for bulk queues and another for the rest.
 */
public class RocksQueue extends Thread implements DCQueue,DCQueueConstants {

    private static final Logger rocksLogger = Logger.getLogger("RocksLogger");
    private Logger logger = null;
    /**
     * Extra room given to priority entries when deciding whether they may bypass the lists: with
     * qMaxSize 100, a priority entry may go straight to the pool while up to 149 tasks wait, a
     * normal one only up to 99.
     */
    private final Integer priorityQMemorySize = new Integer(50);
    /**
     * Upper bound, in milliseconds, on how long BulkProcessQueue keeps collecting names for one
     * batch before it submits what it has.
     */
    private final Long bulkLoadTimeout = 10000L; //milli seconds
    private final Integer maxMemoryQSize = new Integer(200);
    /**
     * Lock object shared by suspendQExecution and resumeQExecution, so draining the pool's waiting
     * tasks and putting them back cannot interleave; it is a fresh Integer per instance, so queues
     * do not block each other.
     */
    private final Integer taskQListInAccess = new Integer(1);
    /**
     * Most names pushToProcessQ moves from the input list to the process list in one call; with
     * 450 waiting, one call moves 300 and the rest wait for later cycles.
     */
    private final Integer processQSize = new Integer(300);
    private String qFolderPath = null;
    private DCQueueMetaData qMetaData = null;
    /**
     * This key and the six below all carry the queue name after a fixed prefix, so keys of
     * different queues stay apart in the shared store.
     */
    private String rocksExecutionDataSet = null; // (EXECUTION_ + QUEUE NAME)
    public String rocksAgentDataFilenameSet = null; // (FILENAME_ + QUEUE NAME)
    /**
     * Hash from file name to "rocks" or "file", telling readers whether the content sits in the
     * FILENAME_ hash or on disk in the queue folder.
     */
    public String agentDataLocation = null; // (AGENTFILELOCATION_ + QUEUE NAME) - Specifies file content stored in disk or rocks db
    /**
     * Hash from file name to the JSON built by formQueueData; consumers look names up here after
     * popping them, and its size is the "all stored entries" count of getQueueDataCount(3).
     */
    private String rocksFileNameSet = null; // (ROCKS_Q_FILENAME_ + QUEUE NAME)
    private String rocksInputQueueName = null; //(INPUT_ + QUEUE NAME)
    private String rocksInputPriorityQueueName = null; //(PRIORITY_ + QUEUE NAME)
    private String rocksProcessingQueueName = null; //(PROCESS_ + QUEUE NAME)
    public String queueName = null;
    public String queueTable = null;
    public String queueExtnTable = null;
    private String priorityQRefTable = null;
    private ThreadPoolExecutor executor;
    /**
     * While true, addToQueue skips the direct-to-pool path and always records the entry on a list.
     */
    private boolean qLoadingInProgress = false;
    /**
     * Set by start() only after leftover entries are requeued; until then every new entry goes to
     * a list rather than straight to the pool.
     */
    private boolean isQueueInitialized = false;
    /**
     * Volatile because the run loop, the helper thread and callers of suspend and resume all read
     * it without a lock.
     */
    private volatile int queueState = 100; // 100 = started, 101 = suspended
    /**
     * Refreshed on every BulkProcessQueue loop pass, so a changed batch size takes effect without
     * restarting the queue.
     */
    private Integer maxBulkSize = RocksConstants.DEFAULT_ROCKS_MAX_BULK_SIZE;
    /**
     * Holds the pool tasks drained at suspension until resume puts them back; it stays null when
     * nothing was waiting.
     */
    private ArrayBlockingQueue suspendedTaskQueue = null;
    /**
     * start() creates either this thread or processQueueToMemory, depending on isBulkProcessor,
     * and leaves the other null.
     */
    BulkProcessQueue bulkQueue = null;
    ProcessQueue processQueueToMemory = null;  //Pops data from the priority or process queue and hands it to the executor.

    /**
     * Constructor
     *
     * @param qMetaData
     */
    public RocksQueue(DCQueueMetaData qMetaData) {
        // The key names must be set before getQueueDataCount(3) runs, because that count reads
        // rocksFileNameSet; the folder and the executor are also built here, so processQueueData
        // works even before start().
        this.qMetaData = qMetaData;
        logger = Logger.getLogger(qMetaData.loggerName);
        StringBuilder logBuilder = new StringBuilder();
        logBuilder.append("----------------------------------------------------------").append("\n");
        logBuilder.append("----------------------CREATING QUEUE----------------------").append("\n");
        logBuilder.append("----------------------------------------------------------").append("\n");
        logBuilder.append("Creating queue for given meta data: ").append(qMetaData).append("\n");
        rocksLogger.log(Level.INFO, "{0}", new Object[]{logBuilder});
        logBuilder = new StringBuilder();
        rocksExecutionDataSet = "EXECUTION_"+qMetaData.queueName; // entries being processed
        rocksAgentDataFilenameSet = "FILENAME_"+qMetaData.queueName;
        agentDataLocation = "AGENTFILELOCATION_"+qMetaData.queueName; // specifies where the file content is placed
        rocksFileNameSet = "ROCKS_Q_FILENAME_"+qMetaData.queueName; // for addToQueue data
        rocksInputQueueName = "INPUT_"+qMetaData.queueName;
        rocksInputPriorityQueueName = "PRIORITY_"+qMetaData.queueName;
        rocksProcessingQueueName = "PROCESS_"+qMetaData.queueName;
        queueName =  qMetaData.queueName;
        queueTable = qMetaData.queueTableName;
        queueExtnTable = qMetaData.queueExtnTableName;
        priorityQRefTable = qMetaData.priorityQRefTableName;
        // createQueueFolder also assigns qFolderPath itself; the assignment here just stores the
        // same path again.
        qFolderPath = createQueueFolder();
        // executor is still null here, so createThreadPool builds a new pool instead of returning
        // an existing one.
        executor = createThreadPool();
        // State 3 counts every entry with stored JSON, including ones left over from a previous
        // run that start() will requeue.
        int recCntInDB = getQueueDataCount(3);
        logBuilder.append("Number of records found in ROCKS DB is: ").append(recCntInDB).append(" for the queue: ").append(qMetaData.queueName).append("\n");
        logBuilder.append("----------------------CREATING QUEUE----------------------").append("\n");
        rocksLogger.log(Level.INFO, "{0}", new Object[]{logBuilder});

    }



    /**
     * Overrides Thread.start so that one-time setup runs on the caller's thread before the run
     * loop begins; a second call skips setup, but Thread.start then throws
     * IllegalThreadStateException for a thread already started.
     */
    @Override
    public void start() {
        StringBuilder logBuilder = new StringBuilder();
        logBuilder.append("----------------------------------------------------------").append("\n");
        logBuilder.append("----------------------STARTING QUEUE----------------------").append("\n");
        logBuilder.append("----------------------------------------------------------").append("\n");
        logBuilder.append("start() being invoked for the queue: ").append(qMetaData).append("\n");
        try {
            if (!isQueueInitialized) {
                logBuilder.append("Going to initialize the queue: ").append(qMetaData.queueName).append("\n");
                logger.log(Level.INFO, "{0}", new Object[]{logBuilder});
                logBuilder = new StringBuilder();
                // Store setup must come before resetQDataStateInRocks, which reads and rewrites
                // this queue's hashes and lists.
                initRocksData();
                // Leftover executing entries are requeued before isQueueInitialized turns true, so
                // entries added meanwhile wait on the input list rather than jumping ahead of them
                // into the pool.
                resetQDataStateInRocks();
                isQueueInitialized = true;
                printQueueStats();
                logBuilder.append("Initialize the queue: ").append(qMetaData.queueName).append(" isQueueInitialized=").append(isQueueInitialized).append("\n");
                // Bulk queues get a thread that submits batches of names; other queues get one
                // that submits a processor per name.
                if(qMetaData.isBulkProcessor) {
                    //Use bulkProcessQueue
                    bulkQueue = new BulkProcessQueue();
                    bulkQueue.start();
                }
                else{
                    //Use normal process queue
                    processQueueToMemory = new ProcessQueue();
                    processQueueToMemory.start();
                }
                logBuilder.append("Started processing queue for :"+ qMetaData.queueName);
            }

        } catch (Exception ex) {
            // Setup errors are only logged; the run thread is still started below.
            rocksLogger.log(Level.SEVERE, "Exception in start() for queue {0} : {1}", new Object[]{qMetaData.queueName, ex});
        }
        super.start();
        logBuilder.append("Queue has been started. queue meta data: ").append(qMetaData).append("\n");
        logger.log(Level.INFO, "{0}", new Object[]{logBuilder});
    }


    /**
     * Initializes the rocks data for this queue and its tables
     */
    private void initRocksData() {
        try {
            RocksDBServerUtil.getInstance().initRocksData(qMetaData.queueName, qMetaData.queueTableName, qMetaData.queueExtnTableName, qMetaData.priorityQRefTableName);
        } catch (Exception e) {
            rocksLogger.log(Level.SEVERE, "Exception in initQueues..:", e);
        }
    }

    @Override
    public void processQueueData(DCQueueDataProcessor proc) {
        // The pool queues the processor until a thread is free; for non-bulk queues the waiting
        // processors are ordered by the comparator set in createThreadPool.
        executor.execute(proc);
    }

    public void processQueueData(BulkQDataProcessor proc) {
        // For bulk queues the pool has a single thread, so submitted batches run one after
        // another.
        executor.execute(proc);
        
    }

    @Override
    public String getQueueFolderPath() {
        return qFolderPath;
    }

    @Override
    public void addToQueue(DCQueueData qData) throws Exception {
        // All three public overloads funnel into the private addToQueue, with at most one of
        // reader and content supplied.
        addToQueue(qData, null, null);
    }

    @Override
    public void addToQueue(DCQueueData qData, String qContent) throws Exception {
        addToQueue(qData, null, qContent);
    }

    @Override
    public void addToQueue(DCQueueData qData, Reader reader) throws Exception {
        addToQueue(qData, reader, null);
    }

    /**
     *
     * @param qData
     * @param reader
     * @param qContent
     * Writes the data content to rocks or disk, and then
     * pushes the queue data to memory or the rocks queue
     */
    private void addToQueue(DCQueueData qData, Reader reader, String qContent) {
        // Seconds; an addition that takes this long or longer is reported to MeTrackQueueDetails
        // with its file and queue times.
        int timeThresholdForQAddition = 5;
        // Stored so that formQueueData writes it as REQUEST_ID and processors built later can log
        // under the producer's id.
        qData.loggingId = LoggingThreadLocal.getLoggingId();
        qData.isRedis = true;
        StringBuilder logBuilder = new StringBuilder();
        logBuilder.append("-------------------------------------------------------------------------").append("\n");
        logBuilder.append("Start of addToQueue() with file name: ").append(qData.fileName).append("\n");
        logBuilder.append("-------------------------------------------------------------------------").append("\n");
        rocksLogger.log(Level.INFO, "{0}", new Object[]{logBuilder});
        logBuilder = new StringBuilder();
        rocksLogger.log(Level.FINE, "Start of addToRocksQueue() with qData: {0}", new Object[]{qData});
        boolean fileWritten = false;
        boolean isRocksPushed = false;
        try {
            Long startTime = System.currentTimeMillis();
            Long startTimeFile = System.currentTimeMillis();
            // Only the last name part of this path is used as the key in the store hashes; the
            // full path matters only when the content goes to disk.
            String filePath = qFolderPath + File.separator + qData.fileName;
            fileWritten = writeQDataInFile(qData, filePath, reader, qContent); //writes data content in rocks or disk
            // Returning here means no list or pool entry is created for content that was not
            // saved.
            if(!fileWritten){
                return;
            }
            Long endTimeFile = System.currentTimeMillis();
            // Integer division truncates to whole seconds: 4999 ms gives 4, which stays under the
            // threshold, while 5000 ms gives 5 and is reported.
            Long totalFileTime = (endTimeFile-startTimeFile)/1000;
            Long startTimeDB = System.currentTimeMillis();
            // The direct path needs the queue set up, not loading and not suspended; while
            // suspended, new entries always go to the input list so nothing new reaches the pool.
            if (!qLoadingInProgress && isQueueInitialized && (queueState != 101)) {
                //Will push directly to memory if Queue size is less.
                Long qDataCntInDB = Long.valueOf(getQueueDataCount(2));
                long qDataCntInMemory = getPendingTaskCount();
                isRocksPushed = addDataToQueue(qData,qDataCntInDB,qDataCntInMemory,qData.priority);
            }else {
                isRocksPushed = writeQDataToRocksQ(qData, rocksInputQueueName); //writes data in rocks Q
            }
            Long endTimeDB = System.currentTimeMillis();
            Long totalDBTime  = (endTimeDB-startTimeDB)/1000;
            Long endTime = System.currentTimeMillis();
            Long totalTimeInSeconds = (endTime-startTime)/1000;
            if(totalTimeInSeconds >= timeThresholdForQAddition){
                MeTrackQueueDetails.getInstance().updateAdditionTimeDetails(queueName,totalTimeInSeconds,totalFileTime,totalDBTime);
            }
            logBuilder.append("TIME-FILE :").append(totalFileTime).append("\t");
            logBuilder.append("TIME-QUEUE :").append(totalDBTime).append("\t");
            logBuilder.append("TOTAL TIME TAKEN :").append(totalTimeInSeconds).append("\t");
            logBuilder.append("FILE NAME").append(qData.fileName);
            rocksLogger.log(Level.FINEST,"{0}",new Object[]{logBuilder});
            
            if (SyMUtil.isCsezDevMode()) {
                // Only in dev mode: listeners are told about the addition with event code 1 and
                // this queue's meta data.
                DevCsezQueueListenerHandler.getInstance().invokeListeners(1, getMeta(), qData);

            }
        } catch (Exception ex) {
            // Failures are logged and not rethrown, so callers of the public overloads do not see
            // them.
            rocksLogger.log(Level.SEVERE, "Exception in addToQueue: {0}", new Object[]{ex});
        } finally {
            rocksLogger.log(Level.FINEST, "File Written status: {0}. Rocks written status: {1} for file name: {2}", new Object[]{fileWritten, isRocksPushed, qData.fileName});
        }
        logBuilder.append("-------------------------------------------------------------------------").append("\n");
        logBuilder.append("End of addToQueue() with file name: ").append(qData.fileName).append("\n");
        logBuilder.append("-------------------------------------------------------------------------").append("\n");
        rocksLogger.log(Level.INFO, "{0}", new Object[]{logBuilder});
    }

    /**
     * If the server went down in between of RocksQueue processing,
     * after server start up it will check for any in-complete or
     * interrupted tasks, and push them back to the process or priority queue.
     *
     */
    private void resetQDataStateInRocks() {
        // Runs once from start(): every name still in the execution hash is taken as interrupted
        // work and put back on a list, and the execution hash is then deleted.
        Set<String> incompleteQdata = new HashSet<>();
        int failureCounter = 0;
        // Reverse-ordered TreeMaps keyed by file name, so names are pushed back in descending
        // file-name order; the POST_TIME values are stored but play no part in the order.
        Map<String, Long> map = new TreeMap<>(Collections.reverseOrder());
        Map<String, Long> priorityMap = new TreeMap<>(Collections.reverseOrder());
        try {
            rocksLogger.log(Level.INFO, "Start of resetQDataStateInRocks()...");
            incompleteQdata = RocksDBServerUtil.getInstance().hkeys(rocksExecutionDataSet);
            rocksLogger.log(Level.INFO, "INCOMPLETE QUEUE DATA: {0}", new Object[]{incompleteQdata});
            rocksLogger.log(Level.INFO, "INCOMPLETE QUEUE DATA SIZE FOR QUEUE: {0} IS : {1}", new Object[]{queueName, incompleteQdata.size()});
            rocksLogger.log(Level.INFO, "Queue statistics before :");
            printQueueStats();
            JSONParser parser = new JSONParser();
            for (String qEntry : incompleteQdata) { //FILE NAME for particular queue
                JSONObject queueDetailsObj;
                try {
                    // A name whose JSON is gone is skipped without counting a failure; a parse or
                    // cast error only counts one and moves on to the next name.
                    String content = RocksDBServerUtil.getInstance().hget(rocksFileNameSet, qEntry);
                    if (content != null) {
                        JSONObject data = (JSONObject) parser.parse(content);
                        queueDetailsObj = (JSONObject) data.get("MainQueue");
                        Long time = (Long) queueDetailsObj.get("POST_TIME");
                        // The stored IS_PRIORITY flag, not the value kept in the execution hash,
                        // decides the list; non-priority names go to the process list, so they are
                        // picked up without waiting for the run loop to move them.
                        if ((Boolean) queueDetailsObj.get("IS_PRIORITY")) {
                            priorityMap.put(qEntry, time);
                        } else {
                            map.put(qEntry, time);
                        }
                    }
                } catch (Exception e) {
                    failureCounter++;
                    rocksLogger.log(Level.SEVERE, "Exception in resetQDataStateInRocks: {0}", new Object[]{e});
                }
            }
            Iterator<Map.Entry<String, Long>> iterator;
            Map.Entry<String, Long> mapEntry;
            Set set = map.entrySet();
            iterator = set.iterator();
            while (iterator.hasNext()) {
                mapEntry = iterator.next();
                RocksDBServerUtil.getInstance().rpush(rocksProcessingQueueName, mapEntry.getKey());
            }
            set = priorityMap.entrySet();
            iterator = set.iterator();
            while (iterator.hasNext()) {
                mapEntry = iterator.next();
                RocksDBServerUtil.getInstance().rpush(rocksInputPriorityQueueName, mapEntry.getKey());
            }
            // The execution hash is deleted only after all names were pushed back, and not at all
            // when it was empty.
            if(!incompleteQdata.isEmpty()) {
                boolean status = RocksDBServerUtil.getInstance().del(rocksExecutionDataSet);
                rocksLogger.log(Level.INFO, "Deletion status of execution queue - {0} : {1}", new Object[]{rocksExecutionDataSet,status});
            }
            rocksLogger.log(Level.INFO, "Queue statistics after :");
            printQueueStats();
            rocksLogger.log(Level.INFO, "End of resetQDataStateInRocks()...");
        } catch (Exception e) {
            rocksLogger.log(Level.SEVERE, "Exception in resetQDataStateInRocks: {0}", new Object[]{e});
        }finally {
            // Failures are reported even when the outer try failed part way.
            if(failureCounter > 0){
                rocksLogger.log(Level.INFO, "Failure Count while resetting data: {0}",new Object[]{failureCounter});
                MeTrackQueueDetails.getInstance().updateResetFailureDetails(queueName,failureCounter);
            }
            // Runs whether or not the try block reached its own deletion, so start() always ends
            // with an empty execution hash.
            incompleteQdata = RocksDBServerUtil.getInstance().hkeys(rocksExecutionDataSet);
            if(!incompleteQdata.isEmpty()) {
                rocksLogger.log(Level.INFO, "Buffer not cleared due to unexpected problem. So, going to clear now");
                RocksDBServerUtil.getInstance().del(rocksExecutionDataSet);
                incompleteQdata = RocksDBServerUtil.getInstance().hkeys(rocksExecutionDataSet);
                rocksLogger.log(Level.INFO, "SIZE AFTER DELETION: {0}", new Object[]{incompleteQdata.size()});
            }
        }
    }
    /**
     * Sends an entry straight to the pool only when all three lists are empty and fewer tasks wait
     * in the pool than getMemorySize allows; otherwise it goes to a list, so new entries never
     * overtake ones already waiting there. It returns false when neither path recorded the entry.
     */
    private boolean addDataToQueue(DCQueueData qData, long qDataCntInInputQ, long qDataCntInMemory,boolean isPriority) {
        boolean rocksWritten = false;
        try {
            long memorySizeCheck = getMemorySize(isPriority);
            rocksLogger.log(Level.FINEST, "Memory Size: {0}", new Object[]{memorySizeCheck});
            // Example: with qMaxSize 100, empty lists and 120 tasks waiting in the pool, a
            // priority entry (limit 150) goes to the pool, while a normal one (limit 100) goes to
            // the input list.
            if (qDataCntInInputQ == 0 && qDataCntInMemory < memorySizeCheck) {
                rocksLogger.log(Level.FINEST, "directly to memory");
                if(qMetaData.isBulkProcessor){
                    rocksWritten = loadAndProcessDataBulk(qData);
                }
                else {
                    rocksWritten = loadAndProcessData(qData);
                }
            } else {
                rocksLogger.log(Level.FINEST, "adding to rocks");
                rocksWritten = writeQDataToRocksQ(qData, rocksInputQueueName);
            }
        } catch (Exception e) {
            rocksLogger.log(Level.SEVERE, "Exception in addDataToQueue: {0}", new Object[]{e});
        }
        return rocksWritten;
    }

    /**
     * For bulk queues the limit is 1, so an entry bypasses the lists only when no batch is waiting
     * in the pool.
     */
    private long getMemorySize(boolean isPriority){
        long memorySize = 1;
        if (!qMetaData.isBulkProcessor) {
            memorySize = (isPriority) ? qMetaData.qMaxSize + priorityQMemorySize : qMetaData.qMaxSize;
        }
        return memorySize;
    }

    /**
     * Builds a processor by reflection: processorClassName needs a no-argument constructor and a
     * DCQueueDataProcessor type, and qHelperClassName needs a public constructor taking
     * DCQueueMetaData. The entry is marked in the execution hash before it is submitted, so an
     * interruption still leaves a record for resetQDataStateInRocks.
     */
    private boolean loadAndProcessData(DCQueueData qData) {
        boolean recorded = false;
        try {
            DCQueueDataProcessor proc = (DCQueueDataProcessor) Class.forName(qMetaData.processorClassName).newInstance();
            proc.qHelper = (DCQueueHelper) Class.forName(qMetaData.qHelperClassName).getConstructor(new Class[]{DCQueueMetaData.class}).newInstance(new Object[]{qMetaData});
            proc.qMetaData = this.qMetaData;
            proc.logger = logger;
            proc.qErrorLogger = rocksLogger;
            proc.queueFolderName = qFolderPath;
            proc.queueName = qMetaData.queueName;
            proc.qData = qData;
            proc.sleepBetweenProcess = this.qMetaData.delayBetweenProcessing;
            proc.queueTable = queueTable;
            proc.priorityQRefTable = priorityQRefTable;
            proc.queueExtnTable = queueExtnTable;
            // Stores the JSON and marks the entry executing before submission; doing it after
            // could let a restart lose track of work that was already in the pool.
            writeQDataStateInRocks(qData);
            recorded = true;
            rocksLogger.log(Level.FINEST, "Directly adding to the memory queue: {0}", new Object[]{qData.fileName});
            processQueueData(proc);
        } catch (Exception e) {
            rocksLogger.log(Level.SEVERE, "Exception in loadAndProcessData {0} : {1}", new Object[]{queueName, e});
            // If the failure came before marking, the entry falls back to the input list, and the
            // result of that write becomes the result here.
            if (!recorded) {
                return writeQDataToRocksQ(qData, rocksInputQueueName);
            }
        }
        // If the processor could not be built, the entry is queued in rocks instead. A failure to
        // submit a recorded processor shows only in the log.
        return true;
    }
    /**
     * Stores the queue data and marks it as executing in rocks.
     *
     * @param qData
     *
     */
    private void writeQDataStateInRocks(DCQueueData qData) {
        // Skipped when formQueueData returns "Error"; the execution hash value is the priority
        // flag as "true" or "false".
        try {
            String formQData = formQueueData(qData);
            if(!formQData.equalsIgnoreCase("Error")){
                RocksDBServerUtil.getInstance().hset(rocksFileNameSet, qData.fileName, formQData);
                RocksDBServerUtil.getInstance().hset(rocksExecutionDataSet, qData.fileName, String.valueOf(qData.priority));
            }
        } catch (Exception e) {
            rocksLogger.log(Level.SEVERE, "Exception in writeQDataStateInRocks: {0}. Filename: {1}", new Object[]{e, qData.fileName});
        }
    }
    
    /**
     * Forms the meta-data for a particular file
     * and stores related entries in rocks
     * @param qData
     * @return 
     */
    private String formQueueData(DCQueueData qData) {
        // Builds the JSON stored per file name: "MainQueue" holds the core fields, plus optional
        // objects keyed by the extension and priority-reference table names. It also writes the
        // extension data into its own hash and appends the file name to the per-resource list in
        // <queueTable>_EXTN_DATA. It returns "Error" when any step throws, though store writes
        // made before the failure stay in place.
        JSONObject queueObj = new JSONObject();
        JSONObject queueDetailsObj = new JSONObject();
        JSONObject queueExtnDetailsObj = new JSONObject();
        JSONObject queuePriorityDetailsObj = new JSONObject();
        StringBuilder logBuilder = new StringBuilder();
        try {
            logBuilder.append("Start of formQueueData with file name: ").append(qData.fileName).append(" with overwrite: ").append(qData.overwriteFile).append("\n");
            // Both branches only add a log line; the steps below run the same way whether or not
            // the name already has stored JSON.
            if (qData.overwriteFile) {
                String isKeyExists = RocksDBServerUtil.getInstance().hget(rocksFileNameSet, qData.fileName);
                if (isKeyExists == null) {
                    //Create
                    logBuilder.append("Key does not exists for the file :" + qData.fileName).append("\n");
                }else {
                    //Overwrite
                    logBuilder.append("Overwriting file :" + qData.fileName).append("\n");
                }
            }
            // These keys are read back by getDCQueueDataToLoad and resetQDataStateInRocks, so
            // renaming one here requires the same change there.
            queueDetailsObj.put("POST_TIME", new Long(qData.postTime));
            queueDetailsObj.put("DATA_FILE_NAME", qData.fileName);
            queueDetailsObj.put("QUEUE_DATA_TYPE", new Integer(qData.queueDataType));
            queueDetailsObj.put("REQUEST_ID", qData.loggingId);      
            queueDetailsObj.put("IS_PRIORITY", qData.priority);
            //If queue has extra params to store then extra table will be present
            Long resourceID = null;
            // Extension data is written only when the entry carries it and this queue has an
            // extension table; it goes into the JSON and into a hash named after the table, keyed
            // by file name.
            if (qData.queueExtnTableData != null && this.queueExtnTable != null) {
                Map<String, Object> relationTableColumns = qData.queueExtnTableData;
                queueExtnDetailsObj.putAll(relationTableColumns);
                queueObj.put(this.queueExtnTable, queueExtnDetailsObj);
                // RESOURCE_ID must be a Long or absent; any other type throws ClassCastException,
                // and the method returns "Error".
                resourceID = (Long) relationTableColumns.get("RESOURCE_ID");
                try {
                    RocksDBServerUtil.getInstance().hset(this.queueExtnTable, qData.fileName, queueExtnDetailsObj.toString());
                } catch (Exception e) {
                    throw e;
                }
            }
            //If priority reference data is present, it is added to the queue data
            if (qData.priorityQRefTableData != null && this.priorityQRefTable != null) {
                Map<String, Object> relationTableColumns = qData.priorityQRefTableData;
                queuePriorityDetailsObj.putAll(relationTableColumns);
                queueObj.put(qMetaData.priorityQRefTableName, queuePriorityDetailsObj);
                resourceID = (Long) relationTableColumns.get("REFERENCE_ID");
            }
            // Keeps, per resource id, the file names queued for it: if resource 42 already maps to
            // [a.txt], adding b.txt stores [a.txt, b.txt]; adding a.txt again appends a second
            // copy.
            if (resourceID!=null) {
                try {
                    String extnDataCache = this.queueTable + "_" + "EXTN_DATA";
                    String currValue = RocksDBServerUtil.getInstance().hget(extnDataCache, resourceID.toString());
                    List<String> fileNameList = new ArrayList<>();
                    if(currValue!=null){
                        Object result = RocksDBServerUtil.getInstance().deserialize(currValue);
                        if(result!=null){
                            fileNameList = (List) result;
                        }
                    }
                    fileNameList.add(qData.fileName);
                    String newValue = RocksDBServerUtil.getInstance().serialize(fileNameList);
                    rocksLogger.log(Level.INFO, "QNEW - formQueueData - Curr Value : {0}, New Value : {1}", new Object[]{currValue,newValue});
                    RocksDBServerUtil.getInstance().hset(extnDataCache, resourceID.toString(), newValue);
                } catch (Exception e) {
                    throw e;
                }
            }
            queueObj.put("MainQueue", queueDetailsObj);
            logBuilder.append("End of formQueueData for filename : ").append(qData.fileName).append(" isOverwritten: ").append(false).append("\n");
            rocksLogger.log(Level.FINEST, "{0}", new Object[]{logBuilder});
        } catch (Exception ex) {
            rocksLogger.log(Level.SEVERE, "Exception in formQueueData: {0}", new Object[]{ex});
            // Callers compare against this marker with equalsIgnoreCase to decide whether to store
            // anything.
            return "Error";
        }
        return queueObj.toString();
    }

    /**
     * Appends the filename into the corresponding
     * priority queue or the given queue
     *
     * @param qData
     * @param queueName
     * @return
     */
    private boolean writeQDataToRocksQ(DCQueueData qData, String queueName) {
        // Priority entries always go to the priority list whatever queueName names; other entries
        // go to the given list.
        boolean isOverwritten = false;
        boolean isDataAdded = false;
        StringBuilder logBuilder = new StringBuilder();
        logBuilder.append("Start of push to queue for filename: ").append(qData.fileName).append("\n");
        try {
            String formQData = formQueueData(qData);
            if(!formQData.equalsIgnoreCase("Error")){
                if (qData.priority) { //Put filename which are having this attribute to priority queue
                    rocksLogger.log(Level.FINEST, "Priority data received!!! {0} : {1}",new Object[] {rocksFileNameSet, qData.fileName});
                    // The JSON is stored before the name is pushed, so a consumer that pops the
                    // name can already find its data.
                    RocksDBServerUtil.getInstance().hset(rocksFileNameSet, qData.fileName, formQData);
                    RocksDBServerUtil.getInstance().lpush(rocksInputPriorityQueueName, qData.fileName);
                } else {
                    rocksLogger.log(Level.FINEST, "Non - Priority data received!!! {0} : {1}",new Object[] {rocksFileNameSet, qData.fileName});
                    RocksDBServerUtil.getInstance().hset(rocksFileNameSet, qData.fileName, formQData);
                    RocksDBServerUtil.getInstance().lpush(queueName, qData.fileName);
                }
                isDataAdded = true;
            }
        } catch (Exception ex) {
            rocksLogger.log(Level.SEVERE, "Exception in writeQDataToRocksQ: {0}", new Object[]{ex});
        }
        logBuilder.append("End of push to queue for filename : ").append(qData.fileName).append(" isOverwritten: ").append(isOverwritten).append(" isPriority: ").append(qData.priority).append("\n");
        rocksLogger.log(Level.INFO, "{0}", new Object[]{logBuilder});
        // The tracker is incremented even when formQueueData failed and nothing was pushed.
        printQueueStats();
        MeTrackQueueDetails.getInstance().incrementQueueTracker(qMetaData.queueName);
        return isDataAdded;
    }

    /**
     * Reads the whole reader into memory, then picks storage by length: with a maximum of 1000,
     * 999 characters go to the store and 1000 go to disk. The location entry is written after the
     * write attempt, whatever its result.
     */
    private boolean writeDataInFile(String filePath, Reader reader) {
        String fileName = FilenameUtils.getName(filePath);
        boolean fileWrittenStatus = false;
        try {
            String readerContent = IOUtils.toString(reader);
            int fileLength = readerContent.length();
            int maxFileLength = RocksDBServerUtil.rocksMaxFileLength;
            if (RocksDBServerUtil.isRocksFileWriteEnabled && fileLength < maxFileLength) { // store in rocksdb
                fileWrittenStatus = writeDataInRocks(fileName, readerContent);
                RocksDBServerUtil.getInstance().hset(agentDataLocation, fileName, "rocks");
            } else {
                fileWrittenStatus = writeDataInDisk(filePath, readerContent);
                RocksDBServerUtil.getInstance().hset(agentDataLocation, fileName, "file");
            }
        } catch (Exception e) {
            rocksLogger.log(Level.SEVERE, "Exception in writeDataInFile {0} creation: {1}", new Object[]{queueName, e});
        }
        return fileWrittenStatus;
    }

    /**
     * A null qContent throws on length(), which is caught, so the method returns false and
     * addToQueue stops before queuing anything.
     */
    private boolean writeDataInFile(String filePath, String qContent) {
        String fileName = FilenameUtils.getName(filePath);
        boolean fileWrittenStatus = false;
        try {
            int fileLength = qContent.length();
            int maxFileLength = RocksDBServerUtil.rocksMaxFileLength;
            rocksLogger.log(Level.INFO,"Rocks file write Enabled : {0}, rocksMaxFileLength : {1}",new Object[]{RocksDBServerUtil.isRocksFileWriteEnabled,maxFileLength});
            if (RocksDBServerUtil.isRocksFileWriteEnabled && fileLength < maxFileLength) {// store in rocksdb
                fileWrittenStatus = writeDataInRocks(fileName, qContent);
                RocksDBServerUtil.getInstance().hset(agentDataLocation, fileName, "rocks");
                rocksLogger.log(Level.INFO,"writeDataInRocks : fileLength : {0}",fileLength);
            } else {
                fileWrittenStatus = writeDataInDisk(filePath, qContent);
                RocksDBServerUtil.getInstance().hset(agentDataLocation, fileName, "file");
                rocksLogger.log(Level.INFO,"writeDataInDisk : fileLength : {0}",fileLength);
            }
        } catch (Exception e) {
            rocksLogger.log(Level.SEVERE, "Exception in writeDataInFile: {0}", new Object[]{e});
        }
        return fileWrittenStatus;
    }

    /**
     * The content is kept in the FILENAME_ hash under the bare file name.
     */
    private boolean writeDataInRocks(String fileName, String qContent) {
        StringBuilder logBuilder = new StringBuilder();
        try {
            logBuilder.append("Start of writeDataInRocks: ").append(fileName).append("\n");
            RocksDBServerUtil.getInstance().hset(rocksAgentDataFilenameSet, fileName, qContent);
            logBuilder.append("End of writeDataInRocks: ").append(fileName).append("\n");
            rocksLogger.log(Level.FINEST, "{0}", new Object[]{logBuilder});
            return true;
        } catch (Exception ex) {
            rocksLogger.log(Level.SEVERE, "Exception in writeDataInRocks: {0}", new Object[]{ex});
            return false;
        }
    }

    /**
     * FileWriter replaces any existing file at the path and uses the platform default charset.
     */
    private boolean writeDataInDisk(String filePath, String qContent) {
        BufferedWriter bw = null;
        StringBuilder logBuilder = new StringBuilder();
        try {
            logBuilder.append("Start of writeDataInDisk: ").append(filePath).append("\n");
            bw = new BufferedWriter(new FileWriter(filePath));
            bw.write(qContent);
            // Closing here lets the success path finish writing; the second close in finally does
            // nothing then and matters only when write threw.
            bw.close();
            logBuilder.append("End of writeDataInDisk: ").append(filePath).append("\n");
            rocksLogger.log(Level.FINEST, "{0}", new Object[]{logBuilder});
            return true;
        } catch (Exception ex) {
            rocksLogger.log(Level.SEVERE, "Exception in writeDataInDisk: {0}", new Object[]{ex});
        } finally {
            if (bw != null) {
                try {
                    bw.close();
                } catch (Exception ex) {
                    rocksLogger.log(Level.SEVERE, "Exception in writeDataInDisk finally: {0}", new Object[]{ex});
                }
            }
        }
        return false;
    }

    /**
     * When retainQDataInMemory is set, the content is also kept in qData.queueData for the
     * processor; otherwise it lives only in the store or the file.
     */
    private boolean writeQDataInFile(DCQueueData qData, String filePath, Reader reader, String qContent) {
        boolean fileWritten = false;
        StringBuilder logBuilder = new StringBuilder();
        try {
            if (qMetaData.retainQDataInMemory) {
                if(reader!=null) {
                    // the reader can be consumed only once
                    String readerContent = IOUtils.toString(reader);
                    fileWritten = writeDataInFile(filePath, readerContent);
                    qData.queueData = readerContent;
                }else if(qContent!=null){
                    fileWritten = writeDataInFile(filePath, qContent);
                    qData.queueData = qContent;
                }
                else {
                    // With neither reader nor content, the content already in qData is written; a
                    // null queueData throws, and the method returns false.
                    fileWritten = writeDataInFile(filePath, qData.queueData.toString());
                }
            } else {
                // Without retention a reader is streamed into writeDataInFile; otherwise qContent
                // is used even when null, which then yields false.
                fileWritten = (reader!=null) ? writeDataInFile(filePath, reader) : writeDataInFile(filePath, qContent);
            }
            logBuilder.append("File written result :").append(fileWritten).append(" for file: ").append(filePath).append("\n");
            rocksLogger.log(Level.INFO, "{0}", new Object[]{logBuilder});
            if (fileWritten) {
                return fileWritten;
            } else {
                logBuilder.append("Unable to write the file: ").append(filePath).append("\n");
                rocksLogger.log(Level.INFO, "{0}", new Object[]{logBuilder});
            }
        } catch (Exception e) {
            rocksLogger.log(Level.SEVERE, "Exception in writeQDataInFile: {0}", new Object[]{e});
            return fileWritten;
        }
        return false;
    }

    /**
     * Returns -1 when the length cannot be read; loadDataFromTaskQtoProcessQ then sees no input
     * data, because -1 is not above 0.
     */
    public long getQueueDataCount(String queueName) {
        long count = -1;
        try {
            count = RocksDBServerUtil.getInstance().llen(queueName);
        } catch (Exception e) {
            rocksLogger.log(Level.SEVERE, "Exception in getQueueDataCount for queue {0}: {1}", new Object[]{queueName, e});
        }
        return count;
    }

    @Override
    public int getQueueDataCount(int qState) {
        long qSize = 0;
        try {
            switch (qState) {
                case 1: // executing
                    qSize = RocksDBServerUtil.getInstance().hlen(rocksExecutionDataSet);
                    break;
                case 2: // pending in input, process and priority queues
                    qSize = RocksDBServerUtil.getInstance().llen(rocksInputQueueName) + RocksDBServerUtil.getInstance().llen(rocksProcessingQueueName)+RocksDBServerUtil.getInstance().llen(rocksInputPriorityQueueName);
                    break;
                case 3: // all stored queue data
                    qSize = RocksDBServerUtil.getInstance().hlen(rocksFileNameSet);
                    break;
            }
        } catch (Exception e) {
            rocksLogger.log(Level.SEVERE, "Exception in getQueueDataCount: {0}", new Object[]{e});
        }
        // The long total is narrowed to int.
        return (int) qSize;
    }

    private void printQueueStats() {
        try {
            rocksLogger.log(Level.INFO,"{0} \t : {1}",new Object[]{rocksInputQueueName,RocksDBServerUtil.getInstance().llen(rocksInputQueueName)});
            rocksLogger.log(Level.INFO,"{0} \t : {1}",new Object[]{rocksInputPriorityQueueName,RocksDBServerUtil.getInstance().llen(rocksInputPriorityQueueName)});
            rocksLogger.log(Level.INFO,"{0} \t : {1}",new Object[]{rocksProcessingQueueName,RocksDBServerUtil.getInstance().llen(rocksProcessingQueueName)});
        }
        catch (Exception e){
            rocksLogger.log(Level.SEVERE,"Exception in printQueueStats: {0}",new Object[]{e});
        }
    }

    /**
     * The folder is <client data dir>/dc-queue/<queue name>; mkdirs does nothing when it already
     * exists, and its result is not checked.
     */
    private String createQueueFolder() {
        qFolderPath = DCMetaDataUtil.getInstance().getClientDataParentDir() + File.separator + "dc-queue";
        qFolderPath += File.separator + qMetaData.queueName;
        try {
            rocksLogger.log(Level.INFO, "Creating folder for queue: {0}", new Object[]{qFolderPath});
            new File(qFolderPath).mkdirs();
        } catch (Exception ex) {
            rocksLogger.log(Level.SEVERE, "Exception in createQueueFolder: {0}", new Object[]{ex});
        }
        return qFolderPath;
    }

    /**
     * Counts only tasks waiting in the pool's queue, not those already running, so a busy pool
     * with an empty queue reads as 0.
     */
    private long getPendingTaskCount() {
        return executor.getQueue().size();
    }


    /**
     * Built once; later calls return the existing pool.
     */
    private ThreadPoolExecutor createThreadPool() {

        if (executor == null) {
            rocksLogger.log(Level.INFO, "Creating new thread pool for queue: {0}", new Object[]{qMetaData.queueName});
            if (qMetaData.processThreadCount > 1) {
                rocksLogger.log(Level.INFO, "The mentioned queue required Process Thread count is greater than one,Queue name: " + qMetaData.queueName + " Thread count: " + qMetaData.processThreadCount);
            }
            if(qMetaData.isBulkProcessor){
                //process only one bulk item at a time
                logger.log(Level.INFO, "Creating new fixed thread pool for queue for bulk processing: {0}", new Object[]{qMetaData.queueName});
                // One thread, so bulk batches never run at the same time.
                executor = (ThreadPoolExecutor)Executors.newFixedThreadPool(1);
            }
            else {
                // The unbounded PriorityBlockingQueue needs qMinSize of at least 1 as its initial
                // capacity, or the constructor throws IllegalArgumentException.
                executor = new ThreadPoolExecutor(qMetaData.processThreadCount, qMetaData.processThreadCount, 0L, TimeUnit.MILLISECONDS, (BlockingQueue) new PriorityBlockingQueue(qMetaData.qMinSize, new Comparator<DCQueueDataProcessor>() {
                    //Priority data first, then by post time
                    @Override
                    public int compare(DCQueueDataProcessor p1, DCQueueDataProcessor p2) {
                        // Priority tasks come first; within the same flag, older postTime comes
                        // first, so a normal task posted at 1000 waits behind a priority task
                        // posted at 2000, and a normal one posted at 900 goes before the one at
                        // 1000.
                        return (p1.qData.priority == p2.qData.priority) ?Long.valueOf(p1.qData.postTime).compareTo(Long.valueOf(p2.qData.postTime))
                                : ((p1.qData.priority)?-1:1);
                    }
                }));
            }

            if (!qMetaData.isBulkProcessor) {
                // setMaximumPoolSize throws IllegalArgumentException if processThreadMaxCount is
                // below the core count; threads above the core count start only when the queue
                // refuses a task, which an unbounded queue does not.
                executor.setCorePoolSize(qMetaData.processThreadCount);
                executor.setMaximumPoolSize(qMetaData.processThreadMaxCount);
            }
            executor.setKeepAliveTime(qMetaData.keepAliveTimeout, TimeUnit.SECONDS);
            // If all threads may time out, keepAliveTimeout must be above zero, or
            // ThreadPoolExecutor throws IllegalArgumentException.
            executor.allowCoreThreadTimeOut(qMetaData.timeoutAllThreads);
        }

        return executor;
    }

    /**
     * Gets called while processing messages from priority or process queue
     *
     * @param messages
     * @return
     * @throws Exception
     */
    private DCQueueDataProcessor getQueueDataProcessorRow(String messages) throws Exception {
        // Builds one processor from a stored JSON string; errors are logged and rethrown, so
        // ProcessQueue logs them and goes on to the next name, while the popped name stays in the
        // execution hash until the next start.
        try {
            DCQueueDataProcessor proc = (DCQueueDataProcessor) Class.forName(qMetaData.processorClassName).newInstance();
            proc.qHelper = (DCQueueHelper) Class.forName(qMetaData.qHelperClassName).getConstructor(new Class[]{DCQueueMetaData.class}).newInstance(new Object[]{qMetaData});;
            proc.qMetaData = this.qMetaData;
            proc.logger = logger;
            proc.qErrorLogger = rocksLogger;
            proc.queueFolderName = qFolderPath;
            proc.queueName = qMetaData.queueName;
            proc.qData = getDCQueueDataToLoad(messages);
            proc.sleepBetweenProcess = this.qMetaData.delayBetweenProcessing;
            proc.queueTable = queueTable;
            proc.priorityQRefTable = priorityQRefTable;
            proc.queueExtnTable = queueExtnTable;

            return proc;
        } catch (Exception e) {
            rocksLogger.log(Level.SEVERE, "Exception in getQueueDataProcessorRow: {0}", new Object[]{e});
            throw e;
        }
    }

    /**
     *
     * @param queueData
     * @return
     * @throws Exception
     */
    private DCQueueData getDCQueueDataToLoad(String queueData) throws Exception {
        // Rebuilds queue data from the JSON made by formQueueData; json-simple returns integer
        // numbers as Long, hence the Long casts and intValue. Content is not part of the JSON, so
        // queueData is left null, and JSON without "MainQueue" yields an empty DCQueueData.
        try {
            JSONParser parser = new JSONParser();
            JSONObject qDataJson = (JSONObject) parser.parse(queueData);
            JSONObject mainQueue = (JSONObject) qDataJson.get("MainQueue");
            JSONObject mainQueueExtn = qDataJson.containsKey(qMetaData.queueExtnTableName) ? (JSONObject) qDataJson.get(qMetaData.queueExtnTableName) : null;
            JSONObject mainQueuePriority = qDataJson.containsKey(qMetaData.priorityQRefTableName) ? (JSONObject) qDataJson.get(qMetaData.priorityQRefTableName) : null;
            DCQueueData qData = new DCQueueData();
            if (mainQueue != null) {
                qData.isRedis = true;
                qData.fileName = (String) mainQueue.get("DATA_FILE_NAME");
                qData.postTime = (Long) mainQueue.get("POST_TIME");
                qData.queueDataType = ((Long) mainQueue.get("QUEUE_DATA_TYPE")).intValue();

                qData.queueData = null;
                qData.loggingId = (String) mainQueue.get("REQUEST_ID");
                // A missing IS_PRIORITY value fails when unboxed, and the exception reaches the
                // caller.
                qData.priority = (boolean) mainQueue.get("IS_PRIORITY");
                if (mainQueueExtn != null) {
                    qData.queueExtnTableData = getAdditionalTableData(mainQueueExtn, queueExtnTable);
                }
                if (mainQueuePriority != null) {
                    qData.priorityQRefTableData = getAdditionalTableData(mainQueuePriority, priorityQRefTable);
                }
            }
            return qData;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Copies JSON entries into a Hashtable; it returns null when tableName is null, and also when
     * the copy fails, for example on a null JSON value, which Hashtable rejects.
     */
    private Map<String, Object> getAdditionalTableData(JSONObject jsonInput, String tableName) {
        Map<String, Object> tableMap = null;
        if (tableName != null) {
            try {
                tableMap = new Hashtable<>();
                Iterator<String> jsonItr = jsonInput.keySet().iterator();
                while (jsonItr.hasNext()) {
                    String key = jsonItr.next();
                    Object value = jsonInput.get(key);
                    tableMap.put(key, value);
                }
                return tableMap;
            } catch (Exception e) {
                rocksLogger.log(Level.SEVERE, "Exception in getAdditionalTableData: {0}. Table name: {1}", new Object[]{e, tableName});
            }
        }
        return null;
    }

    @Override
    public boolean isQueueSuspended() {
        return queueState == 101;
    }

    @Override
    public void suspendQExecution() throws Exception {
        StringBuilder logBuilder = new StringBuilder();
        try {
            // Suspending twice throws SyMException to the caller.
            if (queueState == 101) {
                rocksLogger.log(Level.WARNING, "Cannot suspend queue. Already suspended: {0}", new Object[]{qMetaData.queueName});
                throw new SyMException(1002, "Cannot suspend Queue. Already suspended: " + qMetaData.queueName, null);
            }
            // The state changes before the drain, so the loops stop feeding the pool and
            // addToQueue sends new entries to the input list.
            queueState = 101;
            logBuilder.append("=============================================================").append("\n");
            logBuilder.append("Queue is Suspended: ").append(qMetaData.queueName).append("\n");
            logBuilder.append("=============================================================").append("\n");
            synchronized (taskQListInAccess) {
                BlockingQueue bq = executor.getQueue();
                logBuilder.append("Queue size before it is getting suspended: ").append(bq.size()).append(" for queue: ").append(qMetaData.queueName).append("\n");
                int bqsize = bq.size();
                // Only waiting tasks are drained; running ones finish normally, and
                // ArrayBlockingQueue cannot be created with capacity 0, hence the size check.
                if (bqsize > 0) {
                    suspendedTaskQueue = new ArrayBlockingQueue(bqsize);
                    bq.drainTo(suspendedTaskQueue);
                }
                logBuilder.append("Queue size after it is getting suspended: ").append(bq.size()).append(" for queue: ").append(qMetaData.queueName).append("\n");
                rocksLogger.log(Level.INFO, "{0}", new Object[]{logBuilder});
            }
        } catch (Exception ex) {
            rocksLogger.log(Level.SEVERE, "Exception in suspendQExecution - {0} : {1}", new Object[]{qMetaData.queueName, ex});
            throw ex;
        }

    }

    @Override
    public void resumeQExecution() {
        StringBuilder logBuilder = new StringBuilder();
        try {
            // Resuming an active queue throws, but the catch below only logs it and the finally
            // still sets state 100, so callers never see the error.
            if (queueState == 100) {
                rocksLogger.log(Level.WARNING, "Cannot resume Queue Execution. Already active: {0}", new Object[]{qMetaData.queueName});
                throw new SyMException(1002, "Cannot resume queue execution. Already active: " + qMetaData.queueName, null);
            }
            synchronized (taskQListInAccess) {
                if (suspendedTaskQueue != null) {
                    BlockingQueue tpQ = executor.getQueue();
                    logBuilder.append("Queue size before it is getting resumed: ").append(tpQ.size()).append(" for queue: ").append(qMetaData.queueName).append("\n");
                    // Draining into the pool's PriorityBlockingQueue orders the tasks again by the
                    // comparator; prestartAllCoreThreads starts idle threads that may have timed
                    // out while suspended.
                    suspendedTaskQueue.drainTo(tpQ);
                    executor.prestartAllCoreThreads();
                    logBuilder.append("Queue size after it is getting resumed: ").append(tpQ.size()).append(" for queue: ").append(qMetaData.queueName).append("\n");
                    rocksLogger.log(Level.INFO, "{0}", new Object[]{logBuilder});
                    logBuilder = new StringBuilder();
                }
            }
        } catch (Exception ex) {
            rocksLogger.log(Level.SEVERE, "Exception in resumeQExecution - {0} : {1}", new Object[]{qMetaData.queueName, ex});
        } finally {
            // Runs even after a failure, so the queue always ends resumed and the held tasks are
            // released.
            if (suspendedTaskQueue != null) {
                suspendedTaskQueue.clear();
                suspendedTaskQueue = null;
            }
            queueState = 100;
            logBuilder.append("=============================================================").append("\n");
            logBuilder.append("Queue is Resumed: ").append(qMetaData.queueName).append("\n");
            logBuilder.append("=============================================================").append("\n");
            rocksLogger.log(Level.INFO, "{0}", new Object[]{logBuilder});
        }
    }

    @Override
    public void shutdownQueue() {
        StringBuilder logBuilder = new StringBuilder();
        logBuilder.append("Queue is going to be shutdown: ").append(qMetaData.queueName).append("\n");        
        // Interrupting the run thread makes it interrupt the helper thread in turn.
        interrupt();        
        if (executor != null) {            
            // shutdownNow interrupts running tasks and returns the waiting ones, which are only
            // logged; entries marked in the execution hash before submission are requeued by
            // resetQDataStateInRocks on the next start.
            List pendingTasks = executor.shutdownNow();
            logBuilder.append("Pending tasks while shutdown the Queue: ").append(qMetaData.queueName).append(" are: ").append(pendingTasks).append("\n");            
        }        
        rocksLogger.log(Level.INFO, "{0}", new Object[]{logBuilder});
    }

    public void pushToProcessQ(){
        int total = 0;
        try{
            rocksLogger.log(Level.INFO,"Pushing from input queue to Process Queue for the queue: {0}",new Object[]{qMetaData.queueName});
            printQueueStats();
            // Takes names from the input list's right and adds them to the process list's left,
            // one at a time, rechecking the input length on each pass, up to processQSize names.
            for(int i = 0; i < processQSize && RocksDBServerUtil.getInstance().llen(rocksInputQueueName) > 0;i++){
                String value = RocksDBServerUtil.getInstance().rpop(rocksInputQueueName);
                RocksDBServerUtil.getInstance().lpush(rocksProcessingQueueName,value);
                total = i;
            }
            printQueueStats();
            rocksLogger.log(Level.INFO,"No of entries pushed from input to process queue: {0}",new Object[]{total+1});
        }
        catch (Exception ex){
            rocksLogger.log(Level.SEVERE,"Exception in pushToProcessQ: {0}",new Object[]{ex});
        }

    }

    /**
     * Refills the process list only when the pool's waiting queue is at or below qMinSize: with
     * qMinSize 10, 8 waiting triggers a move and 11 does not. The rethrow compiles as unchecked
     * because the try block declares no checked exceptions.
     */
    public void loadDataFromTaskQtoProcessQ(long qDataCntInMemory) {
        try{
            StringBuilder logBuilder = new StringBuilder();
            if (qDataCntInMemory <= qMetaData.qMinSize) {
                Long qDataCntInInputQ = getQueueDataCount(rocksInputQueueName);
                if (qDataCntInInputQ > 0) {
                    logBuilder.append("Before Queue data loaded from DB: qDataCntInMemory= ").append(qDataCntInMemory).append(" qDataCntInDB=").append(qDataCntInInputQ).append("\n");
                    pushToProcessQ();  //FROM INPUT QUEUE TO PROCESS QUEUE
                    long qDataCntInMemoryAfterLoading = getPendingTaskCount();
                    int qDataCntInInputQAfterLoading = getQueueDataCount(2);
                    logBuilder.append("-------------------------------------------------------------------------").append("\n");
                    logBuilder.append("After Queue data loaded from DB: qDataCntInMemory= ").append(qDataCntInMemoryAfterLoading).append(" qDataCntInDB=").append(qDataCntInInputQAfterLoading).append("\n"); //Maintain status of remained Q in DB.
                    logBuilder.append("-------------------------------------------------------------------------").append("\n");
                    rocksLogger.log(Level.INFO, "{0}", new Object[]{logBuilder});
                }
            }
        }catch (Exception e){
            rocksLogger.log(Level.SEVERE,"Exception in loadDataFromTaskQtoProcessQ: {0}",new Object[]{e});
            throw e;
        }
    }

    /**
     * Returns the flag the caller passes back next time, so an empty pool is logged once until the
     * count becomes positive again: counts 0, 0, 3, 0 log the 0, skip the second 0, log the 3,
     * then log the 0.
     */
    private boolean logQCountInMemory(long qDataCntInMemory,boolean queueCountLoggedForZeroCount){
        StringBuilder logBuilder = new StringBuilder();
        //eliminates continuous logging when qDataCntInMemory is 0 for some time
        if(qDataCntInMemory == 0 && !queueCountLoggedForZeroCount){
            logBuilder.append("QDataCntInMemory= ").append(qDataCntInMemory).append("\n");
            logBuilder.append("Queue is EMPTY now...").append("\n");
            queueCountLoggedForZeroCount = true;
            rocksLogger.log(Level.INFO, "{0}", new Object[]{logBuilder});
        }
        else if(qDataCntInMemory > 0){
            logBuilder.append("QDataCntInMemory= ").append(qDataCntInMemory).append("\n");
            queueCountLoggedForZeroCount = false;
            rocksLogger.log(Level.INFO, "{0}", new Object[]{logBuilder});
        }
        return queueCountLoggedForZeroCount;
    }

    //THIS METHOD IS USED TO SEND DATA FROM INPUT QUEUE TO PROCESS QUEUE AT REGULAR INTERVALS
    @Override
    public void run() {
        // Each pass sleeps sleepBeweenQueueSizeCheck milliseconds, so how often the process list
        // is refilled depends on that interval.
        try{
            boolean queueCountLoggedForZeroCount = false;
            while (!isInterrupted()) {
                try {
                    if (queueState == 101) {
                        Thread.currentThread().sleep(qMetaData.sleepBeweenQueueSizeCheck);
                    }
                    else {
                        long qDataCntInMemory = getPendingTaskCount(); //Gets the current number of tasks to be processed(memory pending tasks)
                        queueCountLoggedForZeroCount = logQCountInMemory(qDataCntInMemory,queueCountLoggedForZeroCount);
                        loadDataFromTaskQtoProcessQ(qDataCntInMemory); // Loads data from input queue to process queue at regular intervals
                        Thread.currentThread().sleep(qMetaData.sleepBeweenQueueSizeCheck);
                    }
                } catch (InterruptedException e) {
                    rocksLogger.log(Level.SEVERE,"RocksQueue Thread interrupted for queue : {0}",queueName);
                    // The helper thread is interrupted too, so stopping this thread stops the
                    // popping as well.
                    if(qMetaData.isBulkProcessor){
                        bulkQueue.interrupt();
                    }
                    else {
                        processQueueToMemory.interrupt();
                    }
                    Thread.currentThread().interrupt();
                } catch (Exception ex) {
                    rocksLogger.log(Level.SEVERE, "Exception in loading data to queue: {0}", new Object[]{ex});
                }
            }
            // Reached once the loop ends; the helper thread is interrupted here as well, covering
            // interrupts that arrive outside sleep.
            rocksLogger.log(Level.SEVERE,"RocksQueue Thread interrupted for queue : {0}",queueName);
            if(qMetaData.isBulkProcessor){
                bulkQueue.interrupt();
            }
            else {
                processQueueToMemory.interrupt();
            }
        }
        catch (Exception ex){
            rocksLogger.log(Level.SEVERE, "Exception in run for queue {0} : {1}", new Object[]{qMetaData, ex});
        }

    }

    /**
     * Collects up to maxBulkSize names per round, priority names first, for at most
     * bulkLoadTimeout milliseconds, then submits them all to one BulkQDataProcessor.
     */
    class BulkProcessQueue extends Thread{
        /**
         * Keeps only names whose JSON is still stored and marks each of them "true" in the
         * execution hash regardless of priority; a missing name is dropped and removed from the
         * processed-priority cache list if it appears there.
         */
        public  ArrayList<String> getBulkList(ArrayList<String> list) {
            ArrayList<String> totalList = new ArrayList<>();
            for(String fName : list){
                String queueData = RocksDBServerUtil.getInstance().hget(rocksFileNameSet,fName);
                rocksLogger.log(Level.FINE, "Messages received: {0}",new Object[]{queueData});
                if (queueData != null) {
                    RocksDBServerUtil.getInstance().hset(rocksExecutionDataSet,fName,"true");
                    totalList.add(queueData);
                } else {
                    String cacheNameRocks = queueTable+"_"+"PROCESSED_PRIORITY_QUEUE_ROCKS";
                    List<String> processedPriorityQListRocks = (List<String>) ApiFactoryProvider.getCacheAccessAPI().getCache(cacheNameRocks);
                    if (processedPriorityQListRocks != null && processedPriorityQListRocks.contains(fName)) {
                        processedPriorityQListRocks.remove(fName);
                        ApiFactoryProvider.getCacheAccessAPI().putCache(cacheNameRocks,processedPriorityQListRocks);
                        logger.log(Level.INFO, "Data already processed while processing priority data: {0}", new Object[]{fName});
                    }
                }
            }
            return totalList;
        }

        @Override
        public void run() {
            try{
                printQueueStats();
                while (!isInterrupted()) {
                    maxBulkSize = RocksDBServerUtil.getInstance().getMaxBulkSize();
                    try{
                        ArrayList<String> priorityQList = new ArrayList<>();
                        ArrayList<String> qList = new ArrayList<>();
                        ArrayList<String> totalList = new ArrayList<>();
                        int listCount = 0;
                        if(queueState == 101){
                            Thread.currentThread().sleep(qMetaData.sleepBeweenQueueSizeCheck);
                        }
                        else{
                            // The total of stored entries is logged on every round, including
                            // rounds that find nothing.
                            int recCntInDB = getQueueDataCount(3);
                            rocksLogger.log(Level.INFO,"Total count in queue : {0}",new Object[]{recCntInDB});
                            Long startTime = System.currentTimeMillis();
                            // Example: with maxBulkSize 50, 20 priority names and 10 process
                            // names, the first inner loop takes 20 and the second keeps polling
                            // the process list until the ten-second window closes, so 30 names go
                            // out together.
                            while (listCount != maxBulkSize && (System.currentTimeMillis() - startTime) < bulkLoadTimeout){
                                while((RocksDBServerUtil.getInstance().llen(rocksInputPriorityQueueName) > 0) && listCount != maxBulkSize){
                                    String filename = RocksDBServerUtil.getInstance().rpop(rocksInputPriorityQueueName);
                                    if(filename!=null) {
                                        priorityQList.add(filename);
                                        listCount++;
                                    }
                                }
                                while (listCount != maxBulkSize){
                                    String fileName = RocksDBServerUtil.getInstance().rpop(rocksProcessingQueueName);
                                    if(fileName!=null) {
                                        qList.add(fileName);
                                        listCount++;
                                    }
                                    // The time check sits inside this loop because it otherwise
                                    // runs until the batch is full.
                                    if((System.currentTimeMillis() - startTime) >= bulkLoadTimeout){
                                        break;
                                    }
                                }
                            }
                            // Priority entries come first in the batch, in the order they were
                            // popped.
                            totalList.addAll(getBulkList(priorityQList));
                            totalList.addAll(getBulkList(qList));
                            if(!totalList.isEmpty()) {
                                // Submitted whether or not the previous batch is still running; it
                                // then waits in the single-thread pool's queue.
                                processQueueData(getQueueDataProcessorRow(totalList));
                                rocksLogger.log(Level.INFO, "Total List :{0}", new Object[]{totalList});
                            }
                        }
                    }
                    catch (InterruptedException e){
                        rocksLogger.log(Level.INFO,"InterruptedException in bulk processing: ",e);
                        Thread.currentThread().interrupt();
                    }
                    catch (Exception e){
                        // Other errors are logged at INFO and the loop continues; names already
                        // marked in the execution hash stay there until the next start.
                        rocksLogger.log(Level.INFO,"Exception in bulk processing: ",e);
                    }
                }
                rocksLogger.log(Level.SEVERE,"BulkProcessQueue Thread interrupted for queue : {0}",qMetaData.queueName);
            }
            catch (Exception ex){
                logger.log(Level.WARNING,"Exception in run: ",ex);
            }
        }
    };
    
    
    /**
     * Overloaded - here a list of queue data entries is passed
     * @param qdata
     * @return
     * @throws Exception 
     */
    private BulkQDataProcessor getQueueDataProcessorRow(ArrayList<String> qdata) throws Exception {
        // Like the single-entry builder, but the processor gets a list of queue data and isRedis
        // is set on the processor itself.
        try {
            BulkQDataProcessor proc = (BulkQDataProcessor) Class.forName(qMetaData.processorClassName).newInstance();
            proc.qHelper = (DCQueueHelper) Class.forName(qMetaData.qHelperClassName).getConstructor(new Class[]{DCQueueMetaData.class}).newInstance(new Object[]{qMetaData});;
            proc.qMetaData = this.qMetaData;
            proc.logger = logger;
            proc.qErrorLogger = rocksLogger;
            proc.queueFolderName = qFolderPath;
            proc.queueName = qMetaData.queueName;
            proc.qDataList = getBulkQueueDataToLoad(qdata);
            proc.sleepBetweenProcess = this.qMetaData.delayBetweenProcessing;
            proc.queueTable = queueTable;
            proc.priorityQRefTable = priorityQRefTable;
            proc.queueExtnTable = queueExtnTable;
            proc.isRedis = true;
            return proc;
        } catch (Exception e) {
            rocksLogger.log(Level.SEVERE, "Exception in getQueueDataProcessorRow: {0}", new Object[]{e});
            throw e;
        }
    }
    
    /**
     * Entries whose JSON cannot be turned into queue data are logged and left out, so the list can
     * be shorter than its input or empty.
     */
    private ArrayList<DCQueueData> getBulkQueueDataToLoad(ArrayList<String> qData) {
        ArrayList<DCQueueData> queueDataList = new ArrayList<>();
        for(String qDataEntry : qData){
            try {
                DCQueueData qDataArray = getDCQueueDataToLoad(qDataEntry);
                queueDataList.add(qDataArray);
            }
            catch (Exception e){
                rocksLogger.log(Level.SEVERE,"Exception in getBulkQueueDataToLoad: {0}",new Object[]{e});
            }
        }
        return queueDataList;
    }
    
    /**
     * Wraps one entry in a single-item batch for bulk queues; it marks the entry before submission
     * and falls back to the input list on the same terms as loadAndProcessData.
     */
    private boolean loadAndProcessDataBulk(DCQueueData qData) {
        boolean recorded = false;
        try {
            ArrayList<DCQueueData> qDataList = new ArrayList<>();
            qDataList.add(qData);
            BulkQDataProcessor proc = (BulkQDataProcessor) Class.forName(qMetaData.processorClassName).newInstance();
            proc.qHelper = (DCQueueHelper) Class.forName(qMetaData.qHelperClassName).getConstructor(new Class[]{DCQueueMetaData.class}).newInstance(new Object[]{qMetaData});;
            proc.qMetaData = this.qMetaData;
            proc.logger = logger;
            proc.qErrorLogger = rocksLogger;
            proc.queueFolderName = qFolderPath;
            proc.queueName = qMetaData.queueName;
            proc.qDataList = qDataList;
            proc.sleepBetweenProcess = this.qMetaData.delayBetweenProcessing;
            proc.queueTable = queueTable;
            proc.priorityQRefTable = priorityQRefTable;
            proc.queueExtnTable = queueExtnTable;
            writeQDataStateInRocks(qData);
            recorded = true;
            rocksLogger.log(Level.FINEST, "Directly adding to the memory queue: {0}", new Object[]{qData.fileName});
            processQueueData(proc);
        } catch (Exception e) {
            rocksLogger.log(Level.SEVERE, "Exception in loadAndProcessDataBulk for queue {0} : {1}", new Object[]{queueName, e});
            if (!recorded) {
                return writeQDataToRocksQ(qData, rocksInputQueueName);
            }
        }
        return true;
    }

    @Override
    public DCQueueMetaData getMeta() {
        return this.qMetaData;
    }

    /**
     * Each pass sleeps 500 ms and submits at most one name, so this thread hands the pool at most
     * about two entries per second.
     */
    class ProcessQueue extends Thread{

        /**
         * Pops data from the priority queue or the process queue and,
         * if data is fetched, creates the processor and hands it to the executor
         */
        @Override
        public void run(){
            StringBuilder logBuilder = new StringBuilder();
            logBuilder.append("ProcessQueue will be started and going to wait for processing ").append(rocksProcessingQueueName).append("\n");
            try {
                printQueueStats();
                while (!isInterrupted()) { //for reading Priority or Process Queue
                    try {
                        if (queueState == 101) {
                            Thread.currentThread().sleep(qMetaData.sleepBeweenQueueSizeCheck);
                        } else {
                            Thread.sleep(500);
                            logBuilder.setLength(0);
                            String filename;
                            boolean isPriority = false;
                            // Any name on the priority list is taken before process-list names,
                            // and only those are recorded as priority "true" in the execution
                            // hash.
                            if (RocksDBServerUtil.getInstance().llen(rocksInputPriorityQueueName) > 0) {
                                filename = RocksDBServerUtil.getInstance().rpop(rocksInputPriorityQueueName);
                                isPriority = true;
                            } else if (RocksDBServerUtil.getInstance().llen(rocksProcessingQueueName) > 0) {
                                filename = RocksDBServerUtil.getInstance().brpop(rocksProcessingQueueName);
                            } else {
                                filename = null;
                            }
                            if (filename != null) {
                                rocksLogger.log(Level.INFO, "POPPED from Queue: {0}", new Object[]{filename});
                                // A popped name without stored JSON is treated as already
                                // processed, and only the processed-priority cache list is tidied.
                                String queueData = RocksDBServerUtil.getInstance().hget(rocksFileNameSet, filename);
                                rocksLogger.log(Level.FINE, "Messages received: {0}", new Object[]{queueData});
                                if (queueData != null) {
                                    // Marked executing before the processor is built and
                                    // submitted, so a crash at any later point leaves it to be
                                    // requeued at the next start.
                                    RocksDBServerUtil.getInstance().hset(rocksExecutionDataSet, filename, String.valueOf(isPriority));
                                    processQueueData(getQueueDataProcessorRow(queueData));
                                } else {//Clear already processed entries from PROCESSED_PRIORITY_QUEUE_ROCKS cache table
                                    String cacheNameRocks = queueTable + "_" + "PROCESSED_PRIORITY_QUEUE_ROCKS";
                                    List<String> processedPriorityQListRocks = (List<String>) ApiFactoryProvider.getCacheAccessAPI().getCache(cacheNameRocks);
                                    if (processedPriorityQListRocks != null && processedPriorityQListRocks.contains(filename)) {
                                        processedPriorityQListRocks.remove(filename);
                                        ApiFactoryProvider.getCacheAccessAPI().putCache(cacheNameRocks, processedPriorityQListRocks);
                                        logBuilder.append("Data already processed while processing priority data");
                                    }
                                }
                                rocksLogger.log(Level.INFO, "{0}", new Object[]{logBuilder});
                                logger.log(Level.INFO, "{0}", new Object[]{logBuilder});
                                printQueueStats();
                            }

                        }
                    } catch (InterruptedException e) {
                        rocksLogger.log(Level.SEVERE, "Interrupted Exception while popping queue elements from process queue - {0}: {1}", new Object[]{rocksProcessingQueueName, e});
                        // Setting the flag again ends the while loop, because catching
                        // InterruptedException from sleep cleared it.
                        Thread.currentThread().interrupt();
                    } catch (Exception e) {
                        rocksLogger.log(Level.SEVERE, "Exception while popping queue elements from process queue - {0}: {1}", new Object[]{rocksProcessingQueueName, e});
                    }
                }
                rocksLogger.log(Level.SEVERE, "ProcessQueue Thread interrupted for queue : {0}", qMetaData.queueName);
            }
            catch (Exception e){
                rocksLogger.log(Level.SEVERE,"Exception in processing queue thread for {0}: {1}",new Object[]{qMetaData.queueName,e});
            }
        }

    }
}
