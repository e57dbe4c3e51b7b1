-- Server requirements, housekeeping, updates parameters.
-- The minimum system requirements check (SystemReqValidationTask), once a day.
INSERT INTO SchedulerClasses (SCHEDULER_NAME, TASK_NAME, CLASS_NAME, SCHEDULE_TYPE, TIME_PERIOD, UNIT_OF_TIME, NEXT_EXEC_TIME)
    VALUES ('SystemReqValidationScheduler', 'SystemReqValidationTask', 'com.me.dconpremise.server.task.SystemReqValidationTask', 'Hourly', 24, 'hours', 900000);

-- The on-premise share of the monthly housekeeping (GlobalMonthlyTask), every 30 days.
INSERT INTO SchedulerClasses (SCHEDULER_NAME, TASK_NAME, CLASS_NAME, SCHEDULE_TYPE, TIME_PERIOD, UNIT_OF_TIME, NEXT_EXEC_TIME)
    VALUES ('DCOnPremiseGlobalMonthlyScheduler', 'DCOnPremiseGlobalMonthlyTask', 'com.me.dconpremise.server.task.DCOnPremiseGlobalMonthlyTask', 'Hourly', 720, 'hours', 3600000);

-- Values received with the product updates (UpdatesParamUtil, CommonUpdatesAPI).
CREATE TABLE IF NOT EXISTS UpdatesParams (PARAM_NAME VARCHAR(250) PRIMARY KEY, PARAM_VALUE VARCHAR(4000));
-- One-time tokens of the sign-in's second factor, each valid until EXPIRY_TIME.
CREATE TABLE IF NOT EXISTS TwoFactorToken (TOKEN_ID BIGINT AUTO_INCREMENT PRIMARY KEY, LOGIN_ID BIGINT, EXPIRY_TIME BIGINT);
-- The services that integrate through API keys (e.g. MOBILE-APP), and the keys issued to them.
CREATE TABLE IF NOT EXISTS IntegrationService (SERVICE_ID BIGINT AUTO_INCREMENT PRIMARY KEY, NAME VARCHAR(250) UNIQUE);
CREATE TABLE IF NOT EXISTS APIKeyInfo (API_KEY_INFO_ID BIGINT AUTO_INCREMENT PRIMARY KEY, SERVICE_ID BIGINT);
-- State of each console account: STATUS (shown in the user administration's filter) and its last sign-in.
CREATE TABLE IF NOT EXISTS AaaAccountStatusExtn (ACCOUNT_ID BIGINT PRIMARY KEY, STATUS INTEGER, LAST_LOGON_TIME BIGINT);
-- Watch for the notification server hanging (NSMonitorTask), every 5 minutes.
INSERT INTO SchedulerClasses (SCHEDULER_NAME, TASK_NAME, CLASS_NAME, SCHEDULE_TYPE, TIME_PERIOD, UNIT_OF_TIME, NEXT_EXEC_TIME)
    VALUES ('NSMonitorScheduler', 'NSMonitorTask', 'com.me.dconpremise.server.nsserver.task.NSMonitorTask', 'Hourly', 5, 'minutes', 300000);
