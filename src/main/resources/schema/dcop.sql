-- Part dcop: on-premise server tasks.
-- Rotation of the web server's access logs, once a day.
INSERT INTO SchedulerClasses (SCHEDULER_NAME, TASK_NAME, CLASS_NAME, SCHEDULE_TYPE, TIME_PERIOD, UNIT_OF_TIME, NEXT_EXEC_TIME)
    VALUES ('AccessLogAnalysisScheduler', 'AccessLogAnalysisTask', 'com.me.dconpremise.server.task.AccessLogAnalysisTask', 'Hourly', 24, 'hours', 300000);
-- Watch for the server using much CPU, every minute.
INSERT INTO SchedulerClasses (SCHEDULER_NAME, TASK_NAME, CLASS_NAME, SCHEDULE_TYPE, TIME_PERIOD, UNIT_OF_TIME, NEXT_EXEC_TIME)
    VALUES ('HighCPUUsageDetectorScheduler', 'HighCPUUsageDetectorExecutor', 'com.me.dconpremise.server.task.HighCPUUsageDetectorExecutor', 'Hourly', 1, 'minutes', 120000);

-- Console users that come from an integrated application (the help desk): STATUS 1 hidden from
-- the user administration, 2 shown there.
CREATE TABLE IF NOT EXISTS IntegratedApplicationUsers (
    LOGIN_ID BIGINT NOT NULL,
    APPLICATION_ID BIGINT NOT NULL,
    STATUS INTEGER,
    PRIMARY KEY (LOGIN_ID, APPLICATION_ID)
);

-- Who created and who last changed each console user.
CREATE TABLE IF NOT EXISTS UserModificationDetails (
    LOGIN_ID BIGINT PRIMARY KEY,
    CREATED_BY BIGINT,
    MODIFIED_BY BIGINT,
    MODIFIED_TIME BIGINT
);
