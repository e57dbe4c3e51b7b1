-- A collection's retry settings, merged into its configuration by TestGroupService.getConfigDO (read by COLLECTION_ID only).
CREATE TABLE IF NOT EXISTS CollectionRetry (COLLECTION_ID BIGINT PRIMARY KEY);
-- A test group's patch approval (TestGroupService.addApprovalData writes it, getTestGroupDetails reads it).
CREATE TABLE IF NOT EXISTS CollectionToApprovalSettings (COLLECTION_ID BIGINT PRIMARY KEY, IS_AUTOMATIC BOOLEAN, APPROVE_AFTER INTEGER);
-- The patch task of a configuration (DeploymentUtils writes it; TestGroupService.addTestGroupPatchData joins it).
CREATE TABLE IF NOT EXISTS ConfigDataToTask (CONFIG_DATA_ID BIGINT NOT NULL, TASK_ID BIGINT NOT NULL, PRIMARY KEY (CONFIG_DATA_ID, TASK_ID));
