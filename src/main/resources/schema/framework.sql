-- framework part: security advisory recipients
CREATE TABLE IF NOT EXISTS OfflineBreachNotification (
    EMAIL_ID VARCHAR(2000) PRIMARY KEY,
    LAST_UPDATED_TIME BIGINT
);
-- Server-home permissions: runs bin/scripts/setServerHomePermission.bat while bin/scripts/installed_user.txt exists, daily from five minutes after start.
INSERT INTO SchedulerClasses (SCHEDULER_NAME, TASK_NAME, CLASS_NAME, SCHEDULE_TYPE, TIME_PERIOD, UNIT_OF_TIME, NEXT_EXEC_TIME)
    VALUES ('FolderPermissionScheduler', 'FolderPermissionTask', 'com.me.devicemanagement.onpremise.server.task.FolderPermissionHandler', 'Hourly', 24, 'hours', 300000);
-- Custom-group sharing between technicians: global flags in SystemParams, a customer's own in CGShareSettings; the owner and sharing of each custom group.
CREATE TABLE IF NOT EXISTS SystemParams (PARAM_NAME VARCHAR(250) PRIMARY KEY, PARAM_VALUE VARCHAR(4000));
CREATE TABLE IF NOT EXISTS CGShareSettings (CUSTOMER_ID BIGINT PRIMARY KEY, SUPER_SET_SHARING BOOLEAN, SUB_SET_SHARING BOOLEAN, EQUAL_SET_SHARING BOOLEAN);
CREATE TABLE IF NOT EXISTS CustomGroupExtn (RESOURCE_ID BIGINT PRIMARY KEY, CREATED_BY BIGINT, OWNED_BY BIGINT, IS_SHARED BOOLEAN DEFAULT FALSE);
-- The monitoring tick (settings: "monitoring" of conf/frameworkConfigurations.json, every monitoringTaskIntervalInMin minutes), from a minute after start.
INSERT INTO SchedulerClasses (SCHEDULER_NAME, TASK_NAME, CLASS_NAME, SCHEDULE_TYPE, TIME_PERIOD, UNIT_OF_TIME, NEXT_EXEC_TIME)
    VALUES ('MonitoringScheduler', 'MonitoringScheduler', 'com.me.devicemanagement.onpremise.server.scalability.monitoring.MonitoringTask', 'Hourly', 5, 'minutes', 60000);
-- The reporting integration's synced tables (ReportBIQuery) and the stored queries they are built from.
CREATE TABLE IF NOT EXISTS ReportBIQuery (TABLE_ID BIGINT PRIMARY KEY, QUERY_ID BIGINT, TABLE_NAME VARCHAR(250), MODIFIED_SYNC_AVAILABLE BOOLEAN DEFAULT FALSE);
CREATE TABLE IF NOT EXISTS SelectQuery (QUERYID BIGINT PRIMARY KEY);
CREATE TABLE IF NOT EXISTS SelectTable (QUERYID BIGINT NOT NULL, TABLEALIAS VARCHAR(250) NOT NULL, TABLENAME VARCHAR(250), PRIMARY KEY (QUERYID, TABLEALIAS));
CREATE TABLE IF NOT EXISTS JoinTable (QUERYID BIGINT NOT NULL, TABLEALIAS VARCHAR(250) NOT NULL, REFERENCEDTABLE VARCHAR(250), JOINTYPE INTEGER, PRIMARY KEY (QUERYID, TABLEALIAS));
CREATE TABLE IF NOT EXISTS JoinColumns (QUERYID BIGINT NOT NULL, TABLEALIAS VARCHAR(250) NOT NULL, BASETABLECOLUMN VARCHAR(250) NOT NULL, REFERENCEDTABLECOLUMN VARCHAR(250), PRIMARY KEY (QUERYID, TABLEALIAS, BASETABLECOLUMN));
CREATE TABLE IF NOT EXISTS SelectColumn (QUERYID BIGINT NOT NULL, TABLEALIAS VARCHAR(250) NOT NULL, COLUMNNAME VARCHAR(250) NOT NULL, COLUMNALIAS VARCHAR(250), PRIMARY KEY (QUERYID, TABLEALIAS, COLUMNNAME));
-- Scheduled database backup: five backups kept, no mail alert, until an administrator sets them.
INSERT INTO SyMParameter (PARAM_NAME, PARAM_VALUE) VALUES ('DB_BACKUP_COUNT', '5'), ('DB_BACKUP_EMAIL_ALERT', 'false');

-- user account policy (UserAccountPolicyServiceImpl): each key a submitted policy must give
CREATE TABLE IF NOT EXISTS UserAccountPolicy (
    POLICY_KEY VARCHAR(100) PRIMARY KEY,
    POLICY_VALUE VARCHAR(250)
);
INSERT INTO UserAccountPolicy (POLICY_KEY, POLICY_VALUE) SELECT 'IS_SESSION_EXPIRY_CONFIGURABLE', 'false' WHERE NOT EXISTS (SELECT 1 FROM UserAccountPolicy WHERE POLICY_KEY = 'IS_SESSION_EXPIRY_CONFIGURABLE');

-- failover server (METrackUtil.addFosDetails): takeovers of the servers of the pair, and how often each replication error came up
CREATE TABLE IF NOT EXISTS FosParams (
    TAKEOVER_COUNT BIGINT,
    LAST_TAKEOVER_TIME BIGINT
);
CREATE TABLE IF NOT EXISTS FosReplicationErrorCodes (
    ERROR_CODE INTEGER PRIMARY KEY,
    ERROR_FREQUENCY BIGINT
);
-- recent event log: the module and sub-module each event id belongs to
CREATE TABLE IF NOT EXISTS EventCode (
    EVENT_ID INTEGER PRIMARY KEY,
    EVENT_MODULE_LABEL VARCHAR(250),
    SUB_MODULE_LABEL VARCHAR(250)
);
-- computers granted read access to the database (remote DB access)
CREATE TABLE IF NOT EXISTS RemoteDBComputers (
    COMPUTER_ID BIGINT AUTO_INCREMENT PRIMARY KEY,
    COMPUTER_NAME VARCHAR(250) NOT NULL,
    ADDED_BY BIGINT,
    ADDED_TIME BIGINT
);
