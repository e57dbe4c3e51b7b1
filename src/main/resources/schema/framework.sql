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
