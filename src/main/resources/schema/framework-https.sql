-- HTTPS enforcement (FWOnpremiseGlobalTask), daily from five minutes after start.
INSERT INTO SchedulerClasses (SCHEDULER_NAME, TASK_NAME, CLASS_NAME, SCHEDULE_TYPE, TIME_PERIOD, UNIT_OF_TIME, NEXT_EXEC_TIME)
    VALUES ('FWOnpremiseGlobalScheduler', 'FWOnpremiseGlobalTask', 'com.me.ems.onpremise.admin.task.FWOnpremiseGlobalTask', 'Hourly', 24, 'hours', 300000);
-- database users' credentials as the FIPS configuration reads them (EMSFIPSHandler: the superuser's)
CREATE TABLE IF NOT EXISTS DBCredentialsAudit (
    USERNAME VARCHAR(250) PRIMARY KEY,
    PASSWORD VARCHAR(250)
);
-- the superuser's row; the embedded database's own password is the setting db.password, not kept here
INSERT INTO DBCredentialsAudit (USERNAME, PASSWORD) SELECT 'postgres', NULL WHERE NOT EXISTS (SELECT 1 FROM DBCredentialsAudit WHERE USERNAME = 'postgres');
-- each login's favourite dashboard per customer (DashboardUtil.getFavouriteDashboard)
CREATE TABLE IF NOT EXISTS DashboardFavourite (
    LOGIN_ID BIGINT NOT NULL,
    CUSTOMER_ID BIGINT NOT NULL,
    DASHBOARD_NAME VARCHAR(250) NOT NULL,
    PRIMARY KEY (LOGIN_ID, CUSTOMER_ID)
);
