-- Tables of the mobile device management part.
CREATE TABLE IF NOT EXISTS MdmPkiCertificateAndKey (CERTIFICATE_KEY_ID BIGINT AUTO_INCREMENT PRIMARY KEY, CERTIFICATE_TYPE INTEGER, CERTIFICATE VARCHAR, PRIVATE_KEY VARCHAR, CUSTOMER_ID BIGINT);
-- Profiles distributed to resources: each distribution, and the most recent one per resource and profile.
CREATE TABLE IF NOT EXISTS ResourceToProfileHistory (RESOURCE_HISTORY_ID BIGINT AUTO_INCREMENT PRIMARY KEY, RESOURCE_ID BIGINT, PROFILE_ID BIGINT, COLLECTION_ID BIGINT, ASSOCIATED_BY BIGINT);
CREATE TABLE IF NOT EXISTS RecentProfileForResource (RESOURCE_ID BIGINT, PROFILE_ID BIGINT, COLLECTION_ID BIGINT, PRIMARY KEY (RESOURCE_ID, PROFILE_ID));
-- MDM commands, and each time one was issued to a resource.
CREATE TABLE IF NOT EXISTS MdCommands (COMMAND_ID BIGINT AUTO_INCREMENT PRIMARY KEY, COMMAND_UUID VARCHAR(200), COMMAND_TYPE VARCHAR(200));
CREATE TABLE IF NOT EXISTS CommandHistory (COMMAND_HISTORY_ID BIGINT AUTO_INCREMENT PRIMARY KEY, COMMAND_ID BIGINT, RESOURCE_ID BIGINT, COMMAND_STATUS INTEGER, ADDED_TIME BIGINT);
-- A customer's Google enterprise settings per service (1 Android Enterprise, 2 Chrome management).
CREATE TABLE IF NOT EXISTS GoogleForWorkSettings (BUSINESSSTORE_ID BIGINT AUTO_INCREMENT PRIMARY KEY, CUSTOMER_ID BIGINT, SERVICE_TYPE INTEGER, ENTERPRISE_ID VARCHAR(200), ENTERPRISE_TYPE INTEGER, DOMAIN_ADMIN_EMAIL_ID VARCHAR(250), ESA_EMAIL_ID VARCHAR(250), ESA_CREDENTIAL_JSON_PATH VARCHAR(1000), OAUTH_TYPE INTEGER);
-- Enrollment templates and the enrollment requests made through them.
CREATE TABLE IF NOT EXISTS EnrollmentTemplate (TEMPLATE_ID BIGINT AUTO_INCREMENT PRIMARY KEY, CUSTOMER_ID BIGINT, TEMPLATE_TYPE INTEGER);
CREATE TABLE IF NOT EXISTS EnrollmentTemplateToRequest (ENROLLMENT_REQUEST_ID BIGINT PRIMARY KEY, TEMPLATE_ID BIGINT);
-- MDM feature parameters: a feature is enabled when its row holds true.
CREATE TABLE IF NOT EXISTS MDMFeatureParams (FEATURE_NAME VARCHAR(200) PRIMARY KEY, FEATURE_ENABLED BOOLEAN);
-- Monthly clean-up (unused enrollment templates; old profile and asset-scan history when enabled), every 30 days from an hour after start.
INSERT INTO SchedulerClasses (SCHEDULER_NAME, TASK_NAME, CLASS_NAME, SCHEDULE_TYPE, TIME_PERIOD, UNIT_OF_TIME, NEXT_EXEC_TIME)
    VALUES ('MDMDistributedMonthlyScheduler', 'MDMDistributedMonthlySchedulerTask', 'com.me.mdm.server.scheduler.MDMDistributedMonthlySchedulerTask', 'Hourly', 720, 'hours', 3600000);
-- Apps (app groups) of a customer and their uploaded packages.
CREATE TABLE IF NOT EXISTS MdAppGroupDetails (APP_GROUP_ID BIGINT AUTO_INCREMENT PRIMARY KEY, CUSTOMER_ID BIGINT);
CREATE TABLE IF NOT EXISTS MdPackageToAppData (PACKAGE_ID BIGINT, APP_ID BIGINT, APP_GROUP_ID BIGINT, APP_FILE_LOC VARCHAR(1000), SUPPORTED_DEVICES INTEGER, PRIMARY KEY (PACKAGE_ID, APP_ID));
-- One clean-up of the agent packages no app refers to any more (under <server.home>/agent-files/MDM/apprepository), two minutes after the first start; the task then switches its feature off.
INSERT INTO MDMFeatureParams (FEATURE_NAME, FEATURE_ENABLED) VALUES ('EnableDCAgentCleanUpTask', TRUE);
INSERT INTO SchedulerClasses (SCHEDULER_NAME, TASK_NAME, CLASS_NAME, SCHEDULE_TYPE, NEXT_EXEC_TIME)
    VALUES ('DCAgentCleanUpScheduler', 'DCAgentCleanUpTask', 'com.me.mdm.files.emsagent.DCAgentCleanUpTask', 'Once', 120000);
-- Service accounts of the FCM projects the mobile apps receive push messages through (UEMSAppToFCMProjectRel links an app code to one).
CREATE TABLE IF NOT EXISTS FCMProjectDetails (FCM_PROJECT_DETAILS_ID BIGINT AUTO_INCREMENT PRIMARY KEY, FCM_PROJECT_SENDER_ID VARCHAR(100), FCM_PROJECT_ID VARCHAR(200), PRIVATE_KEY_ID VARCHAR(200), PRIVATE_KEY VARCHAR(5000), CLIENT_EMAIL VARCHAR(250), CLIENT_ID VARCHAR(100));
-- iOS eSIM configuration: the restriction on changing eSIM plans, and the carrier's eSIM server.
CREATE TABLE IF NOT EXISTS IOSESIMPolicy (CONFIG_DATA_ITEM_ID BIGINT PRIMARY KEY, ALLOW_ESIM_MODIFICATION BOOLEAN);
CREATE TABLE IF NOT EXISTS IOSESIMServerDetails (CONFIG_DATA_ITEM_ID BIGINT PRIMARY KEY, ESIM_SERVER_URL VARCHAR(1000));
-- Declarative management status items the server records, and when each device last reported each.
CREATE TABLE IF NOT EXISTS DDMSupportedPayloads (SUPPORTED_PAYLOAD_ID BIGINT AUTO_INCREMENT PRIMARY KEY, SUPPORTED_PAYLOAD_DECLARATION_NAME VARCHAR(200) UNIQUE);
CREATE TABLE IF NOT EXISTS DeviceToDDMStatus (MANAGED_DEVICE_ID BIGINT, PAYLOAD_ID BIGINT, STATUS_UPDATED_TIME BIGINT, PRIMARY KEY (MANAGED_DEVICE_ID, PAYLOAD_ID));
INSERT INTO DDMSupportedPayloads (SUPPORTED_PAYLOAD_DECLARATION_NAME) VALUES ('passcode.is-compliant'), ('passcode.is-present'),
    ('device.identifier.serial-number'), ('device.identifier.udid'), ('device.model.family'), ('device.model.identifier'), ('device.model.marketing-name'),
    ('device.operating-system.build-version'), ('device.operating-system.family'), ('device.operating-system.marketing-name'),
    ('device.operating-system.supplemental.build-version'), ('device.operating-system.supplemental.extra-version'), ('device.operating-system.version'),
    ('device.model.number'), ('device.power.battery-health'), ('diskmanagement.filevault.enabled'), ('mdm.app');
-- Enrollment requests of devices: the managed user (a Resource of the customer) the device enrolls for, and the device once it contacts the server.
CREATE TABLE IF NOT EXISTS DeviceEnrollmentRequest (ENROLLMENT_REQUEST_ID BIGINT AUTO_INCREMENT PRIMARY KEY, MANAGED_USER_ID BIGINT, USER_ID BIGINT, UDID VARCHAR(250), PLATFORM_TYPE INTEGER, REQUEST_STATUS INTEGER, OWNED_BY INTEGER, ENROLLMENT_TYPE INTEGER, AUTH_MODE INTEGER, REQUESTED_TIME BIGINT, REMARKS VARCHAR(1000));
-- Commands waiting for each device, per command repository (1 the MDM agent's, 6 the Google agent's ...).
CREATE TABLE IF NOT EXISTS MdCommandsToDevice (RESOURCE_ID BIGINT, COMMAND_ID BIGINT, COMMAND_REPOSITORY_TYPE INTEGER, ADDED_AT BIGINT, PRIMARY KEY (RESOURCE_ID, COMMAND_ID, COMMAND_REPOSITORY_TYPE));
-- Push token of each device per kind of notification (1 an Apple device, with its push magic and topic; 2 the Android MDM agent, 201 another app ...); "--" when the device has none.
CREATE TABLE IF NOT EXISTS ManagedDeviceNotification (RESOURCE_ID BIGINT, NOTIFICATION_TYPE INTEGER, NOTIFICATION_TOKEN_ENCRYPTED VARCHAR(1000), PUSH_MAGIC VARCHAR(200), TOPIC VARCHAR(250), PRIMARY KEY (RESOURCE_ID, NOTIFICATION_TYPE));
-- Certificates uploaded by the administrator (type 6: supervision identity) and the credential file of each.
CREATE TABLE IF NOT EXISTS Certificates (CERTIFICATE_RESOURCE_ID BIGINT PRIMARY KEY, CERTIFICATE_TYPE INTEGER, IS_ACTIVE BOOLEAN);
CREATE TABLE IF NOT EXISTS CredentialCertificateInfo (CERTIFICATE_ID BIGINT PRIMARY KEY, CUSTOMER_ID BIGINT, CERTIFICATE_FILE_NAME VARCHAR(500), CERTIFICATE_PASSWORD VARCHAR(500));
-- Apple business stores (each a Resource of its customer), their Apps and Books tokens and the state of their last sync.
CREATE TABLE IF NOT EXISTS ManagedBusinessStore (BUSINESSSTORE_ID BIGINT PRIMARY KEY, BUSINESSSTORE_IDENTIFICATION VARCHAR(250), BUSINESSSTORE_ADDED_BY BIGINT, LAST_MODIFIED_BY BIGINT);
CREATE TABLE IF NOT EXISTS MdVPPTokenDetails (TOKEN_ID BIGINT AUTO_INCREMENT PRIMARY KEY, EXPIRY_DATE BIGINT, LOCATION_NAME VARCHAR(250), ORG_TYPE INTEGER, S_TOKEN VARCHAR(4000), ORGANISATION_NAME VARCHAR(250), LICENSE_ASSIGN_TYPE INTEGER, ORGANIZATION_ID VARCHAR(250), ORG_ID_HASH VARCHAR(250), LOCATION_ID VARCHAR(250), APPLEID VARCHAR(250), EMAIL VARCHAR(250), DEFAULT_PLATFORM INTEGER, COUNTRY_CODE VARCHAR(20), TOKEN_ADDED_BY BIGINT, CUSTOMER_ID BIGINT);
CREATE TABLE IF NOT EXISTS MdBusinessStoreToVppRel (BUSINESSSTORE_ID BIGINT PRIMARY KEY, TOKEN_ID BIGINT);
-- The services of the Apps and Books (v2) service: each service's URL and each limit (maxAssets ...), as its service configuration names them.
CREATE TABLE IF NOT EXISTS MdVPPServiceDetails (SERVICE_NAME VARCHAR(200) PRIMARY KEY, SERVICE_URL VARCHAR(1000));
CREATE TABLE IF NOT EXISTS MdBusinessStoreSyncStatus (BUSINESSSTORE_ID BIGINT PRIMARY KEY, STORE_SYNC_STATUS INTEGER, ERROR_CODE INTEGER);
