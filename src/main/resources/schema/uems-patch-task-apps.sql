-- The products of an APD task's application filter go with the filter row (APDService.deleteTaskToApplications, PatchAPIUtil.deleteAutomatePatchTask delete the filter rows by TASK_ID).
ALTER TABLE APDTaskToApplications ADD CONSTRAINT IF NOT EXISTS APDTaskToApplications_FK1 FOREIGN KEY (TASK_APP_ID) REFERENCES APDTaskToAppTypeFilter (TASK_APP_ID) ON DELETE CASCADE;
