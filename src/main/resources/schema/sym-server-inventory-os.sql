-- sym-server: the software-to-OS mapping task.

-- The OS platforms each software is installed on (InvSWOSPlatformMapper), mapped once a day
-- from the software detected since the inventory parameter LAST_OS_TO_SW_MAPPED.
CREATE TABLE IF NOT EXISTS InvSWToOSRel (SOFTWARE_ID BIGINT NOT NULL, OS_PLATFORM INTEGER NOT NULL, PRIMARY KEY (SOFTWARE_ID, OS_PLATFORM));
INSERT INTO SchedulerClasses (SCHEDULER_NAME, TASK_NAME, CLASS_NAME, SCHEDULE_TYPE, TIME_PERIOD, UNIT_OF_TIME, NEXT_EXEC_TIME)
    VALUES ('InvSWOSPlatformMapperScheduler', 'InvSWOSPlatformMapper', 'com.adventnet.sym.server.inventory.task.InvSWOSPlatformMapper', 'Hourly', 24, 'hours', 1500000);
