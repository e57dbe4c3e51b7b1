-- Self-service portal usage (SSPDataPopulator writes it, SSPUsageReportCleanupScheduler purges
-- rows older than seven months, once a day from five minutes after start).
CREATE TABLE IF NOT EXISTS SSPUsageReport (
    SSP_USAGE_ID BIGINT AUTO_INCREMENT PRIMARY KEY,
    PACKAGE_ID BIGINT,
    COMPUTER_RESOURCE_ID BIGINT,
    USER_RESOURCE_ID BIGINT,
    ACTION_TYPE BIGINT,
    ACTION_DURATION BIGINT,
    ACTION_LAUNCH_TIME TIMESTAMP
);

INSERT INTO SchedulerClasses (SCHEDULER_NAME, TASK_NAME, CLASS_NAME, SCHEDULE_TYPE, TIME_PERIOD, UNIT_OF_TIME, NEXT_EXEC_TIME)
VALUES ('SSPUsageReportCleanupScheduler', 'SSPUsageReportCleanupTask', 'com.me.dc.softwaredeployment.core.SSPUsageReportCleanupScheduler', 'Hourly', 24, 'hours', 300000);

-- Totals of the installs through the self-service portal, per package and per customer, and the
-- hourly cost a customer saves by each (SSPDataPopulator, from the queue ssp-usage-report-data).
CREATE TABLE IF NOT EXISTS SSPPackagewiseSummary (
    CUSTOMER_ID BIGINT NOT NULL,
    PACKAGE_ID BIGINT NOT NULL,
    TOTAL_COST_SAVED DOUBLE PRECISION,
    TOTAL_TIME_SAVED BIGINT,
    TICKET_COUNT BIGINT,
    PRIMARY KEY (CUSTOMER_ID, PACKAGE_ID)
);
CREATE TABLE IF NOT EXISTS SSPCustomerwiseSummary (
    CUSTOMER_ID BIGINT PRIMARY KEY,
    TOTAL_COST_SAVED DOUBLE PRECISION,
    TOTAL_TIME_SAVED BIGINT,
    TICKET_COUNT BIGINT
);
CREATE TABLE IF NOT EXISTS SSPRoiCostSettings (
    CUSTOMER_ID BIGINT PRIMARY KEY,
    ROI_COST_PER_HOUR BIGINT
);
INSERT INTO DCQueueMetaData (QUEUE_NAME, PROCESSOR_CLASS_NAME, QUEUE_TABLE_NAME, LOGGER_NAME) VALUES ('ssp-usage-report-data', 'com.me.dc.softwaredeployment.core.SSPReportsDataProcessor', 'DCQueueSSPUsageReportInfo', 'SSPDataPopulatorLogger');

-- Auto-update of template software (AutoUpdateService, AutoUpdatePolicyService): the policies,
-- one of them the default, and the software (by patch id) each customer turned auto-update on for.
CREATE TABLE IF NOT EXISTS AutoUpdatePolicy (
    POLICY_ID BIGINT AUTO_INCREMENT PRIMARY KEY,
    POLICY_NAME VARCHAR(250) NOT NULL,
    DESCRIPTION VARCHAR(1000),
    IS_DEFAULT BOOLEAN DEFAULT FALSE,
    CREATED_BY BIGINT,
    MODIFIED_TIME BIGINT
);
INSERT INTO AutoUpdatePolicy (POLICY_NAME, IS_DEFAULT) VALUES ('Default Policy', TRUE);
CREATE TABLE IF NOT EXISTS AutoUpdateSoftware (
    PATCH_ID BIGINT NOT NULL,
    CUSTOMER_ID BIGINT NOT NULL,
    POLICY_ID BIGINT,
    ENABLED_BY BIGINT,
    ENABLED_TIME BIGINT,
    PRIMARY KEY (PATCH_ID, CUSTOMER_ID)
);
