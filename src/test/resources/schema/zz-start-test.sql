-- DCStarterTest: a starting row that schedules AVTestTask every second from the start.
INSERT INTO SchedulerClasses (SCHEDULER_NAME, TASK_NAME, CLASS_NAME, SCHEDULE_TYPE, TIME_PERIOD, UNIT_OF_TIME, NEXT_EXEC_TIME)
VALUES ('AVTestTaskScheduler', 'AVTestTask', 'com.me.devicemanagement.onpremise.server.task.AVTestTask', 'Hourly', 1, 'seconds', 0);
