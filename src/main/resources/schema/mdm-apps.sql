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
