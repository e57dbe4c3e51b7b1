-- mdm devices: API keys, agent keys, app catalog status, wipe options (loaded after mdm.sql)
-- device API keys given to enrollment requests
CREATE TABLE IF NOT EXISTS MDMDeviceAPIKey (ENROLLMENT_REQUEST_ID BIGINT, API_KEY VARCHAR(500), API_KEY_VERSION VARCHAR(20), PRIMARY KEY (ENROLLMENT_REQUEST_ID, API_KEY_VERSION));
-- the processor of a Mac (ProcessorType alias) and the app packages' type and portal purchase, which usage tracking counts
ALTER TABLE MdDeviceInfo ADD COLUMN IF NOT EXISTS PROCESSOR_TYPE VARCHAR(100);
ALTER TABLE MdPackageToAppGroup ADD COLUMN IF NOT EXISTS PACKAGE_TYPE INTEGER;
ALTER TABLE MdPackageToAppGroup ADD COLUMN IF NOT EXISTS IS_PURCHASED_FROM_PORTAL BOOLEAN;
-- keys the Android agent needs from the vendor cloud (ELM licence keys, Play Integrity keys), a row a key group; refreshed daily
CREATE TABLE IF NOT EXISTS AndroidAgentSecrets (SECRET_NAME VARCHAR(100) PRIMARY KEY, SECRET_VALUE VARCHAR(8000), UPDATED_TIME BIGINT);
INSERT INTO SchedulerClasses (SCHEDULER_NAME, TASK_NAME, CLASS_NAME, SCHEDULE_TYPE, TIME_PERIOD, UNIT_OF_TIME, NEXT_EXEC_TIME)
    VALUES ('ELMKeysUpdateScheduler', 'ELMKeysUpdateHandlerTask', 'com.me.mdm.server.task.ELMKeysUpdateHandlerTask', 'Hourly', 24, 'hours', 600000);
INSERT INTO SchedulerClasses (SCHEDULER_NAME, TASK_NAME, CLASS_NAME, SCHEDULE_TYPE, TIME_PERIOD, UNIT_OF_TIME, NEXT_EXEC_TIME)
    VALUES ('PlayIntegrityKeysUpdateScheduler', 'PlayIntegrityKeysUpdateHandlerTask', 'com.me.mdm.server.task.PlayIntegrityKeysUpdateHandlerTask', 'Hourly', 24, 'hours', 660000);
-- the status of each app in a device's catalog as the device reports it (0 not installed, 1 installing, 2 installed) and its message key
ALTER TABLE MdAppCatalogToResource ADD COLUMN IF NOT EXISTS STATUS INTEGER;
ALTER TABLE MdAppCatalogToResource ADD COLUMN IF NOT EXISTS REMARKS VARCHAR(1000);
-- model types (MDMInvDataPopulator.getModelType) of a platform that may not enroll themselves, by customer
CREATE TABLE IF NOT EXISTS MDMSelfEnrollRestriction (CUSTOMER_ID BIGINT, PLATFORM_TYPE INTEGER, MODEL_TYPE INTEGER, PRIMARY KEY (CUSTOMER_ID, PLATFORM_TYPE, MODEL_TYPE));
-- the serial number of a credential certificate (the GUID of an Android policy's certificate entry)
ALTER TABLE CredentialCertificateInfo ADD COLUMN IF NOT EXISTS CERTIFICATE_SERIAL_NUMBER VARCHAR(100);
-- Deprovision wipe options (DeprovisionService): wipe privacy, eSIM, Azure AD enrollment.
ALTER TABLE MDMPrivacySettings ADD COLUMN IF NOT EXISTS DISABLE_WIPE INTEGER;
ALTER TABLE MdDeviceInfo ADD COLUMN IF NOT EXISTS EID VARCHAR(100);
ALTER TABLE DeviceEnrollmentRequest ADD COLUMN IF NOT EXISTS IS_AZURE BOOLEAN;
