-- MDM apps and Google management (Android Management API, Apps and Books): tables of their jobs.
-- Values kept per customer (CustomerParamsHandler), e.g. LAST_ENROLLED_TIME of the enrollment sync.
CREATE TABLE IF NOT EXISTS CustomerParams (CUSTOMER_ID BIGINT, PARAM_NAME VARCHAR(200), PARAM_VALUE VARCHAR(4000), PRIMARY KEY (CUSTOMER_ID, PARAM_NAME));
-- When each device's own Android Management policy (AMDPC_<udid>) was last changed.
CREATE TABLE IF NOT EXISTS AndroidMgmtDevicePolicy (RESOURCE_ID BIGINT PRIMARY KEY, POLICY_MODIFIED_TIME BIGINT);
-- Apps reported on the devices (Android Management API application reports), per customer, and
-- which device has which installed (SCOPE 1: in the work profile).
CREATE TABLE IF NOT EXISTS MdAppDetails (APP_ID BIGINT AUTO_INCREMENT PRIMARY KEY, IDENTIFIER VARCHAR(250), APP_NAME VARCHAR(250), APP_VERSION VARCHAR(100), PLATFORM_TYPE INTEGER, CUSTOMER_ID BIGINT);
CREATE TABLE IF NOT EXISTS MdInstalledAppResourceRel (RESOURCE_ID BIGINT, APP_ID BIGINT, SCOPE INTEGER, PRIMARY KEY (RESOURCE_ID, APP_ID));
-- The apps of each collection (profile version) that installs apps.
CREATE TABLE IF NOT EXISTS MdAppToCollection (COLLECTION_ID BIGINT, APP_ID BIGINT, PRIMARY KEY (COLLECTION_ID, APP_ID));
-- Uploaded or store apps (packages) of a customer, who added each and for which platform (1 iOS,
-- 2 Android, 3 Windows).
CREATE TABLE IF NOT EXISTS MdPackage (PACKAGE_ID BIGINT AUTO_INCREMENT PRIMARY KEY, PACKAGE_NAME VARCHAR(250), PLATFORM_TYPE INTEGER, PACKAGE_ADDED_BY BIGINT, CUSTOMER_ID BIGINT);
-- Each app (app group) as each device, user and group has it in its catalog: the version published
-- to it, installed on it, approved for it by the app update policies, and the approved version's
-- status (APPROVED_VERSION_STATUS 1 no policy, 2 scheduled, 3/4 update distributed, 5 anytime,
-- 6 manual distribution), and the release label of the version published.
CREATE TABLE IF NOT EXISTS MdAppCatalogToResource (RESOURCE_ID BIGINT, APP_GROUP_ID BIGINT, PUBLISHED_APP_ID BIGINT, INSTALLED_APP_ID BIGINT, APPROVED_APP_ID BIGINT, APPROVED_VERSION_STATUS INTEGER, RELEASE_LABEL_ID BIGINT, PRIMARY KEY (RESOURCE_ID, APP_GROUP_ID));
CREATE TABLE IF NOT EXISTS MdAppCatalogToUser (RESOURCE_ID BIGINT, APP_GROUP_ID BIGINT, PUBLISHED_APP_ID BIGINT, APPROVED_APP_ID BIGINT, APPROVED_VERSION_STATUS INTEGER, RELEASE_LABEL_ID BIGINT, PRIMARY KEY (RESOURCE_ID, APP_GROUP_ID));
CREATE TABLE IF NOT EXISTS MdAppCatalogToGroup (RESOURCE_ID BIGINT, APP_GROUP_ID BIGINT, PUBLISHED_APP_ID BIGINT, APPROVED_APP_ID BIGINT, APPROVED_VERSION_STATUS INTEGER, RELEASE_LABEL_ID BIGINT, PRIMARY KEY (RESOURCE_ID, APP_GROUP_ID));
-- Profiles associated to groups (as RecentProfileForResource to devices and users), and to all
-- devices of a customer.
CREATE TABLE IF NOT EXISTS RecentProfileForGroup (GROUP_ID BIGINT, PROFILE_ID BIGINT, COLLECTION_ID BIGINT, ASSOCIATED_BY BIGINT, PRIMARY KEY (GROUP_ID, PROFILE_ID));
CREATE TABLE IF NOT EXISTS RecentProfileForCustomer (CUSTOMER_ID BIGINT, PROFILE_ID BIGINT, COLLECTION_ID BIGINT, ASSOCIATED_BY BIGINT, PRIMARY KEY (CUSTOMER_ID, PROFILE_ID));
-- App update policies (profiles of PROFILE_TYPE 12): each version (collection) of a policy,
-- whether it covers every app of the customer (POLICY_TYPE 1) or chosen ones (2), how updates go
-- out (DISTRIBUTION_TYPE 0 manual, 1 anytime, 2 scheduled), and its apps.
CREATE TABLE IF NOT EXISTS AutoAppUpdatePackageConfig (APP_UPDATE_CONF_ID BIGINT AUTO_INCREMENT PRIMARY KEY, COLLECTION_ID BIGINT, POLICY_TYPE INTEGER, DISTRIBUTION_TYPE INTEGER);
CREATE TABLE IF NOT EXISTS AutoAppUpdatePackageList (APP_UPDATE_CONF_ID BIGINT, PACKAGE_ID BIGINT, PRIMARY KEY (APP_UPDATE_CONF_ID, PACKAGE_ID));
-- How each app profile was deployed to each resource: its deployment policy, and whether that
-- installs the app silently (FORCE_APP_INSTALL).
CREATE TABLE IF NOT EXISTS MDMResourceToDeploymentConfigs (RESOURCE_ID BIGINT, PROFILE_ID BIGINT, DEPLOYMENT_CONFIG_ID BIGINT, CONFIG_SOURCE_ID BIGINT, DEPLOYMENT_CONFIG_SOURCE INTEGER, PRIMARY KEY (RESOURCE_ID, PROFILE_ID));
CREATE TABLE IF NOT EXISTS DeploymentPolicy (DEPLOYMENT_CONFIG_ID BIGINT PRIMARY KEY, DEPLOYMENT_POLICY_ID BIGINT);
CREATE TABLE IF NOT EXISTS AppDeploymentPolicy (DEPLOYMENT_POLICY_ID BIGINT PRIMARY KEY, FORCE_APP_INSTALL BOOLEAN, EMAIL_NOTIFY_END_USER BOOLEAN);
-- App update policy work (AppUpdatePolicyQueueProducer: policies associated, store apps updated, ...).
INSERT INTO DCQueueMetaData (QUEUE_NAME, PROCESSOR_CLASS_NAME, QUEUE_TABLE_NAME, LOGGER_NAME, RETAIN_QDATA_IN_MEMORY) VALUES ('app-update-policy-data', 'com.me.mdm.server.apps.appupdatepolicy.queue.AppUpdatePolicyQueueConsumer', 'DCQueueAppUpdatePolicyInfo', 'MDMAppUpdateMgmtLogger', TRUE);
-- Apps of device makers (OEM) the server knows, by bundle identifier, and whether each reports feedback.
CREATE TABLE IF NOT EXISTS MdOEMApps (IDENTIFIER VARCHAR(250) PRIMARY KEY, IS_FEEDBACK_SUPPORTED BOOLEAN, IS_ENABLED BOOLEAN);
-- Feedback managed apps report from devices, and per package and customer whether feedback is
-- taken, the state of its sync (SYNC_STATUS 0 none, 2 in progress, 3 done, 4 failed) and its counts.
CREATE TABLE IF NOT EXISTS MdAppFeedback (FEEDBACK_ID BIGINT AUTO_INCREMENT PRIMARY KEY, RESOURCE_ID BIGINT, PACKAGE_ID BIGINT, CUSTOMER_ID BIGINT, FEEDBACK_KEY VARCHAR(250), FEEDBACK_MESSAGE VARCHAR(4000), REPORTED_TIME BIGINT);
CREATE TABLE IF NOT EXISTS AppFeedbackSettings (PACKAGE_ID BIGINT, CUSTOMER_ID BIGINT, IS_ENABLED BOOLEAN, SYNC_STATUS INTEGER, REMARKS VARCHAR(4000), UPDATED_TIME BIGINT, PRIMARY KEY (PACKAGE_ID, CUSTOMER_ID));
CREATE TABLE IF NOT EXISTS AppFeedbackSummary (PACKAGE_ID BIGINT, CUSTOMER_ID BIGINT, FEEDBACK_COUNT INTEGER, DEVICE_COUNT INTEGER, UPDATED_TIME BIGINT, PRIMARY KEY (PACKAGE_ID, CUSTOMER_ID));
-- New versions of the store apps of the customers without a sync schedule of their own, from the
-- App Store's lookup, daily from an hour after start (AppUpdateSyncScheduledTask).
INSERT INTO SchedulerClasses (SCHEDULER_NAME, TASK_NAME, CLASS_NAME, SCHEDULE_TYPE, TIME_PERIOD, UNIT_OF_TIME, NEXT_EXEC_TIME)
    VALUES ('AppUpdateSyncScheduler', 'AppUpdateSyncScheduledTask', 'com.me.mdm.server.apps.ios.AppUpdateSyncScheduledTask', 'Hourly', 24, 'hours', 3600000);
