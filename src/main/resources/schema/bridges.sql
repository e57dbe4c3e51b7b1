-- The SoM bridge, modern management enrollment and the CrowdStrike import.

-- Whether automatic modern management (UEM) enrollment is on for Windows and Mac computers
-- (ModernMgmtEnrollmentUtils): off while no row says it is on.
CREATE TABLE IF NOT EXISTS MDMEnrollmentSettings (CUSTOMER_ID BIGINT PRIMARY KEY, ENABLE_FOR_WINDOWS BOOLEAN DEFAULT FALSE, ENABLE_FOR_MAC BOOLEAN DEFAULT FALSE);

-- The MDM side of modern management (DCModernMgmtAPIImpl): computers waiting to enroll, by
-- enrollment template type (12 Mac, 31 Windows), with the status their agent reports, their
-- enrollment request and a Windows request's one-time password.
CREATE TABLE IF NOT EXISTS DeviceForEnrollment (DEVICE_FOR_ENROLLMENT_ID BIGINT AUTO_INCREMENT PRIMARY KEY, CUSTOMER_ID BIGINT, TEMPLATE_TYPE INTEGER,
    DC_RESOURCE_ID BIGINT, SERIAL_NUMBER VARCHAR(250), UDID VARCHAR(250), ENROLLMENT_REQUEST_ID BIGINT, USER_NAME VARCHAR(250),
    DOMAIN_NETBIOS_NAME VARCHAR(250), STATUS INTEGER, ERROR_CODE INTEGER, UPDATED_TIME BIGINT);
CREATE TABLE IF NOT EXISTS EnrollmentOTP (ENROLLMENT_REQUEST_ID BIGINT PRIMARY KEY, OTP_PASSWORD VARCHAR(100), GENERATED_TIME BIGINT);

-- The modern management app's status on a computer, per enrollment type (ModernAppHandler).
CREATE TABLE IF NOT EXISTS ModernAppStatus (RESOURCE_ID BIGINT NOT NULL, ENROLLMENT_TYPE INTEGER NOT NULL, STATUS INTEGER, ERROR_CODE INTEGER,
    UPDATED_TIME BIGINT, PRIMARY KEY (RESOURCE_ID, ENROLLMENT_TYPE));

-- Directory objects kept by the directory stand-ins (ADDataUpdator, ADTreeHandler): their details,
-- each customer's sync outcome per object type, and the directory object a managed computer is in.
CREATE TABLE IF NOT EXISTS DirObjectDetails (RESOURCE_ID BIGINT PRIMARY KEY, DISPLAY_NAME VARCHAR(250), DISTINGUISHED_NAME VARCHAR(1000), EMAIL_ADDRESS VARCHAR(250));
CREATE TABLE IF NOT EXISTS ADSyncStatus (CUSTOMER_ID BIGINT NOT NULL, SYNC_TYPE INTEGER NOT NULL, STATUS INTEGER, SYNC_TIME BIGINT, PRIMARY KEY (CUSTOMER_ID, SYNC_TYPE));
CREATE TABLE IF NOT EXISTS ManagedComputerToDirObject (RESOURCE_ID BIGINT PRIMARY KEY, OBJECT_ID BIGINT, CUSTOMER_ID BIGINT);

-- SHA-256 checksums of a software product's files (ChecksumUtil).
CREATE TABLE IF NOT EXISTS ProductChecksum (PRODUCT_ID BIGINT NOT NULL, FILE_NAME VARCHAR(500) NOT NULL, SHA256_CHECKSUM VARCHAR(64), PRIMARY KEY (PRODUCT_ID, FILE_NAME));

-- MSP: computers allotted to each customer, and the customers of the service plans.
CREATE TABLE IF NOT EXISTS ComputerLimitToCustomerMapping (CUSTOMER_ID BIGINT PRIMARY KEY, NO_OF_COMPUTERS INTEGER);
CREATE TABLE IF NOT EXISTS ServicePlanToCustomerRel (SERVICE_PLAN_ID BIGINT NOT NULL, CUSTOMER_ID BIGINT NOT NULL, PRIMARY KEY (SERVICE_PLAN_ID, CUSTOMER_ID));

-- The threat scanner integration's credentials (TenableIOUtil; kept encrypted).
CREATE TABLE IF NOT EXISTS TenableIOCredentials (CRED_ID BIGINT AUTO_INCREMENT PRIMARY KEY, APIKEY VARCHAR(1000), SECRETKEY VARCHAR(1000));
