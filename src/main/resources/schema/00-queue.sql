-- Queues (DCQueueHandler): one row a queue, started at the server's start. Named to load before
-- every other schema file, so that a module registers a queue of its own with a row in its own
-- schema file, e.g.
--   INSERT INTO DCQueueMetaData (QUEUE_NAME, PROCESSOR_CLASS_NAME, QUEUE_TABLE_NAME) VALUES ('my-data', 'com.me.my.MyDataProcessor', 'DCQueueMyInfo');
-- The queue class (default RocksQueue: items kept in the RocksDB store of the server home) and the
-- helper class (default RocksQueueHelper) may be given too.
CREATE TABLE IF NOT EXISTS DCQueueMetaData (
    QUEUE_NAME VARCHAR(100) PRIMARY KEY,
    PROCESSOR_CLASS_NAME VARCHAR(300) NOT NULL,
    QUEUE_CLASS_NAME VARCHAR(300),
    QHELPER_CLASS_NAME VARCHAR(300),
    QUEUE_TABLE_NAME VARCHAR(100),
    QUEUE_EXTN_TABLE_NAME VARCHAR(100),
    PRIORITY_QREF_TABLE_NAME VARCHAR(100),
    LOGGER_NAME VARCHAR(100),
    IS_BULK_PROCESSOR BOOLEAN DEFAULT FALSE NOT NULL,
    RETAIN_QDATA_IN_MEMORY BOOLEAN DEFAULT FALSE NOT NULL,
    QMAX_SIZE INTEGER DEFAULT 100 NOT NULL,
    QMIN_SIZE INTEGER DEFAULT 10 NOT NULL,
    PROCESS_THREAD_COUNT INTEGER DEFAULT 1 NOT NULL,
    PROCESS_THREAD_MAX_COUNT INTEGER DEFAULT 1 NOT NULL,
    KEEP_ALIVE_TIMEOUT BIGINT DEFAULT 60000 NOT NULL,
    DELAY_BETWEEN_PROCESSING BIGINT DEFAULT 0 NOT NULL,
    SLEEP_BETWEEN_QUEUE_SIZE_CHECK BIGINT DEFAULT 1000 NOT NULL,
    TIMEOUT_ALL_THREADS BOOLEAN DEFAULT FALSE NOT NULL
);
INSERT INTO DCQueueMetaData (QUEUE_NAME, PROCESSOR_CLASS_NAME, QUEUE_TABLE_NAME, QUEUE_EXTN_TABLE_NAME, PRIORITY_QREF_TABLE_NAME, LOGGER_NAME, RETAIN_QDATA_IN_MEMORY) VALUES ('inv-data', 'com.adventnet.sym.server.inventory.InvDataProcessor', 'DCQueueInvInfo', 'DCQueueInvInfoExtn', 'DCQueueInvInfoQRef', 'InventoryLog', TRUE);
INSERT INTO DCQueueMetaData (QUEUE_NAME, PROCESSOR_CLASS_NAME, QUEUE_TABLE_NAME, LOGGER_NAME, RETAIN_QDATA_IN_MEMORY) VALUES ('config-status-data', 'com.adventnet.sym.server.config.ConfigStatusProcessor', 'DCQueueConfigStatusInfo', 'StatusUpdateQueueLogger', TRUE);
INSERT INTO DCQueueMetaData (QUEUE_NAME, PROCESSOR_CLASS_NAME, QUEUE_TABLE_NAME, LOGGER_NAME, RETAIN_QDATA_IN_MEMORY) VALUES ('patch-listener-data', 'com.adventnet.sym.server.patch.data.PatchListenerDataProcessor', 'DCQueuePatchListenerInfo', 'PatchQueueLogger', TRUE);
INSERT INTO DCQueueMetaData (QUEUE_NAME, PROCESSOR_CLASS_NAME, QUEUE_TABLE_NAME) VALUES ('servicenow-data', 'com.adventnet.sym.server.integration.servicenow.ServiceNowDataProcessor', 'DCQueueServiceNowInfo');
INSERT INTO DCQueueMetaData (QUEUE_NAME, PROCESSOR_CLASS_NAME, QUEUE_TABLE_NAME) VALUES ('google-mgmt-api-processor', 'com.me.mdm.googlemgmt.queue.GoogleApiProcessor', 'DCQueueGoogleApiInfo');
-- Queues whose processors are not in this build: the abstract processor is named, so an item is kept in the queue's folder and nothing processes it.
INSERT INTO DCQueueMetaData (QUEUE_NAME, PROCESSOR_CLASS_NAME, QUEUE_TABLE_NAME, LOGGER_NAME) VALUES ('agent-status-data', 'com.me.devicemanagement.framework.server.queue.DCQueueDataProcessor', 'DCQueueAgentStatusInfo', 'StatusUpdateQueueLogger');
INSERT INTO DCQueueMetaData (QUEUE_NAME, PROCESSOR_CLASS_NAME, QUEUE_TABLE_NAME, LOGGER_NAME, RETAIN_QDATA_IN_MEMORY) VALUES ('agent-refresh-data', 'com.me.devicemanagement.framework.server.queue.DCQueueDataProcessor', 'DCQueueAgentRefreshInfo', 'StatusUpdateQueueLogger', TRUE);
INSERT INTO DCQueueMetaData (QUEUE_NAME, PROCESSOR_CLASS_NAME, QUEUE_TABLE_NAME, LOGGER_NAME, RETAIN_QDATA_IN_MEMORY) VALUES ('power-data', 'com.me.devicemanagement.framework.server.queue.DCQueueDataProcessor', 'DCQueuePowerInfo', 'StatusUpdateQueueLogger', TRUE);
INSERT INTO DCQueueMetaData (QUEUE_NAME, PROCESSOR_CLASS_NAME, QUEUE_TABLE_NAME, LOGGER_NAME, RETAIN_QDATA_IN_MEMORY) VALUES ('user-logon-data', 'com.me.devicemanagement.framework.server.queue.DCQueueDataProcessor', 'DCQueueUserLogonInfo', 'StatusUpdateQueueLogger', TRUE);
INSERT INTO DCQueueMetaData (QUEUE_NAME, PROCESSOR_CLASS_NAME, QUEUE_TABLE_NAME, LOGGER_NAME, RETAIN_QDATA_IN_MEMORY) VALUES ('patch-data', 'com.me.devicemanagement.framework.server.queue.DCQueueDataProcessor', 'DCQueuePatchInfo', 'PatchQueueLogger', TRUE);
INSERT INTO DCQueueMetaData (QUEUE_NAME, PROCESSOR_CLASS_NAME, QUEUE_TABLE_NAME, LOGGER_NAME) VALUES ('approval-status-data', 'com.me.devicemanagement.framework.server.queue.DCQueueDataProcessor', 'DCQueueApprovalStatusInfo', 'AgentServerAuthLogger');
INSERT INTO DCQueueMetaData (QUEUE_NAME, PROCESSOR_CLASS_NAME, QUEUE_TABLE_NAME, LOGGER_NAME) VALUES ('inv-swm-data', 'com.me.devicemanagement.framework.server.queue.DCQueueDataProcessor', 'DCQueueInvSWMInfo', 'InventoryLog');
INSERT INTO DCQueueMetaData (QUEUE_NAME, PROCESSOR_CLASS_NAME, QUEUE_TABLE_NAME, LOGGER_NAME, RETAIN_QDATA_IN_MEMORY) VALUES ('mm-api-data', 'com.me.devicemanagement.framework.server.queue.DCQueueDataProcessor', 'DCQueueModernMgmtAPIInfo', 'MDMModernMgmtAPILogger', TRUE);
INSERT INTO DCQueueMetaData (QUEUE_NAME, PROCESSOR_CLASS_NAME, QUEUE_TABLE_NAME, LOGGER_NAME, RETAIN_QDATA_IN_MEMORY) VALUES ('addon-som-listener-data', 'com.me.devicemanagement.framework.server.queue.DCQueueDataProcessor', 'DCQueueAddOnSoMListenerInfo', 'SoMLogger', TRUE);
