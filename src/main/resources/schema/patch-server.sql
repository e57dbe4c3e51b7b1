-- Patch management, server side (com.adventnet.sym.server.patch).
-- Patch summary of the technician, remote-office and summary-required scopes, every 10 minutes.
INSERT INTO SchedulerClasses (SCHEDULER_NAME, TASK_NAME, CLASS_NAME, SCHEDULE_TYPE, TIME_PERIOD, UNIT_OF_TIME, NEXT_EXEC_TIME)
    VALUES ('PatchSummaryGenerationScheduler', 'SummaryGenerationTask', 'com.adventnet.sym.server.patch.task.SummaryGenerationTask', 'Hourly', 10, 'minutes', 120000);
