-- Framework: security advisory recipients
CREATE TABLE IF NOT EXISTS OfflineBreachNotification (
    EMAIL_ID VARCHAR(2000) PRIMARY KEY,
    LAST_UPDATED_TIME BIGINT
);
-- Server-home permissions: runs bin/scripts/setServerHomePermission.bat while bin/scripts/installed_user.txt exists, daily from five minutes after start.
INSERT INTO SchedulerClasses (SCHEDULER_NAME, TASK_NAME, CLASS_NAME, SCHEDULE_TYPE, TIME_PERIOD, UNIT_OF_TIME, NEXT_EXEC_TIME)
    VALUES ('FolderPermissionScheduler', 'FolderPermissionTask', 'com.me.devicemanagement.onpremise.server.task.FolderPermissionHandler', 'Hourly', 24, 'hours', 300000);
-- Custom-group sharing between technicians: global flags in SystemParams, a customer's own in CGShareSettings; the owner and sharing of each custom group.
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
INSERT INTO SystemParams (PARAM_NAME, PARAM_VALUE) VALUES ('DB_BACKUP_COUNT', '5'), ('DB_BACKUP_EMAIL_ALERT', 'false');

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
-- the event ids the code logs, under the module names of the roles and console tabs (RoleManagementConstants, DCCoreTabProvider)
INSERT INTO EventCode (EVENT_ID, EVENT_MODULE_LABEL, SUB_MODULE_LABEL) VALUES
    (101, 'Patch Management', 'Test Group'), (3123, 'Patch Management', 'Test Group'), (3124, 'Patch Management', 'Test Group'),
    (105, 'Patch Management', 'Patch Download'), (106, 'Patch Management', 'Patch Download'), (107, 'Patch Management', 'Patch Download'), (111, 'Patch Management', 'Patch Download'), (116, 'Patch Management', 'Patch Download'),
    (123, 'Patch Management', 'General'),
    (150, 'Patch Management', 'Patch Database Sync'), (151, 'Patch Management', 'Patch Database Sync'),
    (3100, 'Patch Management', 'Patch Decline'),
    (3102, 'Patch Management', 'Patch Approval'),
    (3110, 'Patch Management', 'Red Hat Settings'),
    (3120, 'Patch Management', 'Patch Upload'), (3121, 'Patch Management', 'Patch Upload'),
    (3122, 'Patch Management', 'Patch Tasks'),
    (95501, 'Patch Management', 'Offline Meta Data'),
    (148, 'Configurations', 'Targets'),
    (602, 'Software Deployment', 'Packages'),
    (2201, 'Inventory', 'Custom Fields'), (2202, 'Inventory', 'Custom Fields'), (2203, 'Inventory', 'Custom Fields'), (2204, 'Inventory', 'Custom Fields'),
    (12002, 'Tools', 'File Manager'), (12003, 'Tools', 'File Manager'), (12004, 'Tools', 'File Manager'), (12007, 'Tools', 'File Manager'),
    (121, 'Admin', 'Settings'),
    (729, 'Admin', 'User Administration'), (731, 'Admin', 'User Administration'), (733, 'Admin', 'User Administration'),
    (1203, 'Admin', 'Custom Groups'),
    (705, 'Admin', 'Help Desk Integration'), (706, 'Admin', 'Help Desk Integration'), (2801, 'Admin', 'Help Desk Integration'), (2802, 'Admin', 'Help Desk Integration'),
    (1801, 'Admin', 'ServiceNow Integration'), (1804, 'Admin', 'ServiceNow Integration'),
    (11003, 'Admin', 'Security Settings'), (11004, 'Admin', 'Security Settings'), (11009, 'Admin', 'Security Settings'), (11010, 'Admin', 'Security Settings'), (11011, 'Admin', 'Security Settings'), (20001, 'Admin', 'Security Settings'), (20002, 'Admin', 'Security Settings'), (700025, 'Admin', 'Security Settings'),
    (11104, 'Admin', 'Breach Notification'), (11105, 'Admin', 'Breach Notification'), (11106, 'Admin', 'Breach Notification'),
    (2001, 'MDM', 'Deprovision'),
    (72519, 'MDM', 'App Management'),
    (72520, 'MDM', 'App Update Policy'), (72521, 'MDM', 'App Update Policy'), (72522, 'MDM', 'App Update Policy'), (72523, 'MDM', 'App Update Policy'), (72524, 'MDM', 'App Update Policy'), (72525, 'MDM', 'App Update Policy'), (72526, 'MDM', 'App Update Policy');
-- computers granted read access to the database (remote DB access)
CREATE TABLE IF NOT EXISTS RemoteDBComputers (
    COMPUTER_ID BIGINT AUTO_INCREMENT PRIMARY KEY,
    COMPUTER_NAME VARCHAR(250) NOT NULL,
    ADDED_BY BIGINT,
    ADDED_TIME BIGINT
);
