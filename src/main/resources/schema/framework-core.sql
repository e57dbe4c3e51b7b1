-- Core framework tables: server parameters, customers, users and roles, applications and
-- modules, the event log, uploaded files, managed domains and usage tracking counters.

CREATE TABLE IF NOT EXISTS SystemParams (
    PARAM_NAME VARCHAR(250) PRIMARY KEY,
    PARAM_VALUE VARCHAR(4000)
);

CREATE TABLE IF NOT EXISTS ServerParameter (
    PARAM_NAME VARCHAR(250) PRIMARY KEY,
    PARAM_VALUE VARCHAR(4000)
);

CREATE TABLE IF NOT EXISTS UserParams (
    USER_ACCOUNT_ID BIGINT NOT NULL,
    PARAM_NAME VARCHAR(250) NOT NULL,
    PARAM_VALUE VARCHAR(4000),
    PRIMARY KEY (USER_ACCOUNT_ID, PARAM_NAME)
);

CREATE TABLE IF NOT EXISTS UserMgmtParams (
    PARAM_NAME VARCHAR(250) PRIMARY KEY,
    PARAM_VALUE VARCHAR(4000)
);

-- Security parameters: trusted communication, stored certificates, expiry times.
CREATE TABLE IF NOT EXISTS SecurityParams (
    PARAM_NAME VARCHAR(250) PRIMARY KEY,
    PARAM_VALUE VARCHAR(10000)
);

-- The public address and ports agents outside the network reach the server by (one row).
CREATE TABLE IF NOT EXISTS NATSettings (
    NAT_ID BIGINT AUTO_INCREMENT PRIMARY KEY,
    NAT_ADDRESS VARCHAR(250) NOT NULL,
    NAT_HTTPS_PORT INTEGER,
    NAT_CHAT_PORT INTEGER,
    NAT_NS_PORT INTEGER,
    NAT_RDS_HTTPS_PORT INTEGER
);

-- The user notification policy, its events and the administrators it notifies.
CREATE TABLE IF NOT EXISTS UserNotificationPolicy (
    NOTIFICATION_ID BIGINT AUTO_INCREMENT PRIMARY KEY,
    IS_ACTIVE BOOLEAN DEFAULT FALSE
);

CREATE TABLE IF NOT EXISTS UserNotification (
    NOTIFICATION_ID BIGINT NOT NULL,
    NOTIFICATION_TYPE VARCHAR(250) NOT NULL,
    NOTIFICATION_VALUE VARCHAR(1000),
    PRIMARY KEY (NOTIFICATION_ID, NOTIFICATION_TYPE)
);

CREATE TABLE IF NOT EXISTS UserNotificationMail (
    NOTIFICATION_ID BIGINT NOT NULL,
    EMAIL_ADDRESS VARCHAR(250) NOT NULL,
    PRIMARY KEY (NOTIFICATION_ID, EMAIL_ADDRESS)
);

CREATE TABLE IF NOT EXISTS UserNotificationMobile (
    NOTIFICATION_ID BIGINT NOT NULL,
    USER_ID BIGINT NOT NULL,
    PRIMARY KEY (NOTIFICATION_ID, USER_ID)
);

-- Usage counters of features (METrackParamManager).
CREATE TABLE IF NOT EXISTS METrackParams (
    PARAM_NAME VARCHAR(250) PRIMARY KEY,
    PARAM_VALUE VARCHAR(4000)
);

CREATE TABLE IF NOT EXISTS CustomerInfo (
    CUSTOMER_ID BIGINT AUTO_INCREMENT PRIMARY KEY,
    CUSTOMER_NAME VARCHAR(250) NOT NULL,
    ADDED_TIME BIGINT
);

-- The customers an MSP technician (login) manages.
CREATE TABLE IF NOT EXISTS LoginUserCustomerMapping (
    DC_USER_ID BIGINT NOT NULL,
    CUSTOMER_ID BIGINT NOT NULL,
    PRIMARY KEY (DC_USER_ID, CUSTOMER_ID)
);

CREATE TABLE IF NOT EXISTS AaaUser (
    USER_ID BIGINT AUTO_INCREMENT PRIMARY KEY,
    FIRST_NAME VARCHAR(250),
    STATUS VARCHAR(20) DEFAULT 'ACTIVE'
);

CREATE TABLE IF NOT EXISTS AaaLogin (
    LOGIN_ID BIGINT AUTO_INCREMENT PRIMARY KEY,
    USER_ID BIGINT NOT NULL,
    NAME VARCHAR(250) NOT NULL,
    DOMAINNAME VARCHAR(250) DEFAULT '-'
);

CREATE TABLE IF NOT EXISTS AaaAccount (
    ACCOUNT_ID BIGINT AUTO_INCREMENT PRIMARY KEY,
    LOGIN_ID BIGINT NOT NULL
);

CREATE TABLE IF NOT EXISTS AaaRole (
    ROLE_ID BIGINT AUTO_INCREMENT PRIMARY KEY,
    NAME VARCHAR(250) NOT NULL UNIQUE
);

CREATE TABLE IF NOT EXISTS AaaAuthorizedRole (
    ACCOUNT_ID BIGINT NOT NULL,
    ROLE_ID BIGINT NOT NULL,
    PRIMARY KEY (ACCOUNT_ID, ROLE_ID)
);

CREATE TABLE IF NOT EXISTS AaaContactInfo (
    CONTACTINFO_ID BIGINT AUTO_INCREMENT PRIMARY KEY,
    EMAILID VARCHAR(250)
);

CREATE TABLE IF NOT EXISTS AaaUserContactInfo (
    USER_ID BIGINT NOT NULL,
    CONTACTINFO_ID BIGINT NOT NULL,
    PRIMARY KEY (USER_ID, CONTACTINFO_ID)
);

-- A user's locale, time zone and date-time format.
CREATE TABLE IF NOT EXISTS AaaUserProfile (
    USER_ID BIGINT PRIMARY KEY,
    LANGUAGE_CODE VARCHAR(10),
    COUNTRY_CODE VARCHAR(10),
    TIMEZONE VARCHAR(100),
    TIME_FORMAT VARCHAR(100)
);

-- User roles (Administrator, Technician ...), the fine-grained roles each grants, and each login's role.
CREATE TABLE IF NOT EXISTS UMRole (
    UM_ROLE_ID BIGINT AUTO_INCREMENT PRIMARY KEY,
    UM_ROLE_NAME VARCHAR(250) NOT NULL UNIQUE
);

CREATE TABLE IF NOT EXISTS UMRoleAaaRoleRel (
    UM_ROLE_ID BIGINT NOT NULL,
    ROLE_ID BIGINT NOT NULL,
    PRIMARY KEY (UM_ROLE_ID, ROLE_ID)
);

CREATE TABLE IF NOT EXISTS UsersRoleMapping (
    LOGIN_ID BIGINT PRIMARY KEY,
    UM_ROLE_ID BIGINT NOT NULL
);

-- Applications (DC, MDM, OSD, BSP ...) and the user modules each brings; DCUserModuleExtn lists
-- the modules in use.
CREATE TABLE IF NOT EXISTS DMApplication (
    DMAPPLICATION_ID BIGINT AUTO_INCREMENT PRIMARY KEY,
    DMAPPLICATION_NAME VARCHAR(100) NOT NULL UNIQUE,
    IS_ENABLED BOOLEAN DEFAULT FALSE
);

CREATE TABLE IF NOT EXISTS DCUserModule (
    MODULE_ID BIGINT AUTO_INCREMENT PRIMARY KEY,
    MODULE_NAME VARCHAR(100) NOT NULL UNIQUE
);

CREATE TABLE IF NOT EXISTS DMApplnToDCUserModRel (
    DMAPPLICATION_ID BIGINT NOT NULL,
    DC_MODULE_ID BIGINT NOT NULL,
    PRIMARY KEY (DMAPPLICATION_ID, DC_MODULE_ID)
);

CREATE TABLE IF NOT EXISTS DCUserModuleExtn (
    MODULE_ID BIGINT PRIMARY KEY
);

CREATE TABLE IF NOT EXISTS EventLog (
    EVENT_ID BIGINT AUTO_INCREMENT PRIMARY KEY,
    EVENT_TYPE INTEGER NOT NULL,
    LOGON_USER_NAME VARCHAR(250),
    EVENT_ITEM VARCHAR(250),
    EVENT_REMARKS VARCHAR(4000),
    EVENT_REMARKS_ARGS VARCHAR(4000),
    EVENT_TIMESTAMP BIGINT NOT NULL,
    IS_IMPORTANT BOOLEAN DEFAULT FALSE,
    CUSTOMER_ID BIGINT
);

-- Files uploaded through the REST APIs.
CREATE TABLE IF NOT EXISTS DCFiles (
    FILE_ID BIGINT AUTO_INCREMENT PRIMARY KEY,
    CUSTOMER_ID BIGINT,
    MODULE_NAME VARCHAR(100),
    FILE_NAME VARCHAR(500),
    FILE_SYSTEM_LOCATION VARCHAR(2000),
    CONTENT_LENGTH BIGINT
);

CREATE TABLE IF NOT EXISTS ManagedDomain (
    RESOURCE_ID BIGINT PRIMARY KEY,
    AD_DOMAIN_NAME VARCHAR(250),
    GUID VARCHAR(100),
    IS_AD_DOMAIN BOOLEAN DEFAULT FALSE,
    HAS_CREDENTIALS BOOLEAN DEFAULT FALSE,
    HAS_MANAGED_COMPUTERS BOOLEAN DEFAULT FALSE,
    DC_NAME VARCHAR(250)
);

-- The OS platforms whose computers a customer tells apart by the agent's unique ID.
CREATE TABLE IF NOT EXISTS UniqueIdSettings (
    CUSTOMER_ID BIGINT NOT NULL,
    OS_PLATFORM INTEGER NOT NULL,
    PRIMARY KEY (CUSTOMER_ID, OS_PLATFORM)
);

-- Starting rows: the default customer, the applications, the user roles and fine-grained roles,
-- the administrator "admin" and the server's own user.
INSERT INTO CustomerInfo (CUSTOMER_NAME, ADDED_TIME) VALUES ('DefaultCustomer', 0);

INSERT INTO UserNotificationPolicy (IS_ACTIVE) VALUES (FALSE);

INSERT INTO DMApplication (DMAPPLICATION_NAME, IS_ENABLED) VALUES ('DC', TRUE), ('MDM', FALSE), ('OSD', FALSE), ('BSP', FALSE);

INSERT INTO UMRole (UM_ROLE_NAME) VALUES ('Administrator'), ('Technician'), ('Auditor');

-- The fine-grained roles, among them every role name of RoleManagementConstants' role maps and of
-- RoleManagementUtil's dependency roles.
INSERT INTO AaaRole (NAME) VALUES ('All_Managed_Computer'), ('Common_Write'), ('Common_Admin'), ('Settings_Admin'),
    ('RESTRICT_USER_TASKS'), ('Configurations_Read'), ('Configurations_Write'), ('SWDeploy_Read'), ('SWDeploy_Write'),
    ('SWDeploy_Admin'), ('PatchMgmt_Read'), ('PatchMgmt_Admin'), ('Inventory_Read'), ('CA_Write'), ('BSPSettings_Read'),
    ('VulnerabilityMgmt_Read'), ('Tools_Read'), ('Tools_Write'), ('Report_Read'), ('RA_Limited'), ('RA_Full'),
    ('Configurations_Admin'), ('PatchMgmt_Write'), ('NetworkDeviceMgmt_Read'), ('NetworkDeviceMgmt_Write'),
    ('NetworkDeviceMgmt_Admin'), ('VulnerabilityMgmt_Write'), ('VulnerabilityMgmt_Admin'), ('Inventory_Write'),
    ('Inventory_Admin'), ('Tools_Admin'), ('Tool_RDS_Read'), ('Tool_RDS_Write'), ('Tool_RDS_Admin'),
    ('EndpointIntelligence_Read'), ('EndpointIntelligence_Write'), ('EndpointIntelligence_Admin'), ('Sensor_Read'),
    ('Sensor_Write'), ('Sensor_Admin'), ('UEMSWorkflow_Read'), ('UEMSWorkflow_Write'), ('UEMSWorkflow_Admin'),
    ('Report_Write'), ('Report_Admin'), ('SOM_Read'), ('SOM_Write'), ('SOM_Admin'), ('MDM_Enrollment_Read'),
    ('MDM_Enrollment_Write'), ('MDM_Enrollment_Admin'), ('MDM_Deprovision_Read'), ('MDM_Deprovision_Write'),
    ('MDM_Deprovision_Admin'), ('MDM_Configurations_Read'), ('MDM_Configurations_Write'),
    ('MDM_Configurations_Admin'), ('MDM_AppMgmt_Read'), ('MDM_AppMgmt_Write'), ('MDM_AppMgmt_Admin'),
    ('MDM_ContentMgmt_Read'), ('MDM_ContentMgmt_Write'), ('MDM_ContentMgmt_Admin'), ('MDM_GroupMgmt_Read'),
    ('MDM_GroupMgmt_Write'), ('MDM_GroupMgmt_Admin'), ('MDM_Inventory_Read'), ('MDM_Inventory_Write'),
    ('MDM_Inventory_Admin'), ('MDM_OSUpdateMgmt_Read'), ('MDM_OSUpdateMgmt_Write'), ('MDM_OSUpdateMgmt_Admin'),
    ('MDM_RemoteControl_Read'), ('MDM_RemoteControl_Write'), ('MDM_RemoteControl_Admin'),
    ('MDM_Announcement_Read'), ('MDM_Announcement_Write'), ('MDM_Announcement_Admin'), ('MDM_Report_Read'),
    ('MDM_Report_Write'), ('MDM_Report_Admin'), ('OSD_Imaging_Read'), ('OSD_Imaging_Write'), ('OSD_Imaging_Admin'),
    ('OSD_Deployment_Read'), ('OSD_Deployment_Write'), ('OSD_Deployment_Admin'), ('BSPInventory_Read'),
    ('BSPInventory_Write'), ('BSPInventory_Admin'), ('BSPConfigurations_Read'), ('BSPConfigurations_Write'),
    ('BSPConfigurations_Admin'), ('BSPAddOnMgmt_Read'), ('BSPAddOnMgmt_Write'), ('BSPAddOnMgmt_Admin'),
    ('BSPCompliance_Read'), ('BSPCompliance_Write'), ('BSPCompliance_Admin'), ('AppCtrl_Read'), ('AppCtrl_Write'),
    ('AppCtrl_Admin'), ('DeviceControlMgmt_Read'), ('DeviceControlMgmt_Write'), ('DeviceControlMgmt_Admin'),
    ('DeviceControlTempAccess_Read'), ('DeviceControlTempAccess_Write'), ('DeviceControlTempAccess_Admin'),
    ('DataEncryption_Read'), ('DataEncryption_Write'), ('DataEncryption_Admin'),
    ('DataEncryptionRecoveryKey_Admin'), ('EDR_Read'), ('EDR_Write'), ('EDR_Admin'), ('DLP_Read'), ('DLP_Write'),
    ('DLP_Admin'), ('BSPSOM_Admin'), ('BSPSOM_Write'), ('BSPSOM_Read'), ('BSPReports_Admin'), ('BSPReports_Write'),
    ('BSPReports_Read'), ('Tools_PM_Admin'), ('Tools_PM_Write'), ('Tools_PM_Read'), ('SW_PackageCreate'),
    ('ModernMgmt_Enrollment_Read'), ('ModernMgmt_Deprovision_Read'), ('ModernMgmt_Deprovision_Admin'),
    ('ModernMgmt_Deprovision_Write');

-- The Administrator role grants every fine-grained role but RESTRICT_USER_TASKS and RA_Limited.
INSERT INTO UMRoleAaaRoleRel (UM_ROLE_ID, ROLE_ID)
    SELECT u.UM_ROLE_ID, r.ROLE_ID FROM UMRole u, AaaRole r
    WHERE u.UM_ROLE_NAME = 'Administrator' AND r.NAME NOT IN ('RESTRICT_USER_TASKS', 'RA_Limited');

INSERT INTO AaaUser (FIRST_NAME, STATUS) VALUES ('admin', 'ACTIVE'), ('DC-SYSTEM-USER', 'ACTIVE');
INSERT INTO AaaLogin (USER_ID, NAME, DOMAINNAME) SELECT USER_ID, FIRST_NAME, '-' FROM AaaUser;
INSERT INTO AaaAccount (LOGIN_ID) SELECT LOGIN_ID FROM AaaLogin;
INSERT INTO UsersRoleMapping (LOGIN_ID, UM_ROLE_ID)
    SELECT l.LOGIN_ID, u.UM_ROLE_ID FROM AaaLogin l, UMRole u WHERE l.NAME = 'admin' AND u.UM_ROLE_NAME = 'Administrator';
INSERT INTO AaaAuthorizedRole (ACCOUNT_ID, ROLE_ID)
    SELECT a.ACCOUNT_ID, rel.ROLE_ID FROM AaaAccount a, AaaLogin l, UsersRoleMapping m, UMRoleAaaRoleRel rel
    WHERE a.LOGIN_ID = l.LOGIN_ID AND m.LOGIN_ID = l.LOGIN_ID AND rel.UM_ROLE_ID = m.UM_ROLE_ID;

-- The user modules of each application; those of the enabled applications are in use.
INSERT INTO DCUserModule (MODULE_NAME) VALUES ('Configurations'), ('Patch Management'), ('NetworkDevice Mgmt'),
    ('Vulnerability Mgmt'), ('Software Deployment'), ('Inventory'), ('Tools'), ('RDS'), ('Endpoint Intelligence'),
    ('Sensors'), ('UEMSWorkflow'), ('Reports'), ('SOM'),
    ('MDM Enrollment'), ('MDM Deprovision'), ('MDM Configuration'), ('MDM App Mgmt'), ('MDM Content Mgmt'),
    ('MDM Group Mgmt'), ('MDM Inventory'), ('MDM OSUpdate Mgmt'), ('MDM Remote Control'), ('MDM Announcement'), ('MDM Report'),
    ('OSD Imaging'), ('OSD Deployment'),
    ('BSP Inventory'), ('BSP Configurations'), ('BSP AddOn Management'), ('BSP Compliance');
INSERT INTO DMApplnToDCUserModRel (DMAPPLICATION_ID, DC_MODULE_ID)
    SELECT a.DMAPPLICATION_ID, m.MODULE_ID FROM DMApplication a, DCUserModule m
    WHERE (a.DMAPPLICATION_NAME = 'DC' AND m.MODULE_NAME IN ('Configurations', 'Patch Management', 'NetworkDevice Mgmt',
            'Vulnerability Mgmt', 'Software Deployment', 'Inventory', 'Tools', 'RDS', 'Endpoint Intelligence', 'Sensors',
            'UEMSWorkflow', 'Reports', 'SOM'))
       OR (a.DMAPPLICATION_NAME = 'MDM' AND m.MODULE_NAME LIKE 'MDM %')
       OR (a.DMAPPLICATION_NAME = 'OSD' AND m.MODULE_NAME LIKE 'OSD %')
       OR (a.DMAPPLICATION_NAME = 'BSP' AND m.MODULE_NAME LIKE 'BSP %');
INSERT INTO DCUserModuleExtn (MODULE_ID)
    SELECT r.DC_MODULE_ID FROM DMApplnToDCUserModRel r, DMApplication a
    WHERE r.DMAPPLICATION_ID = a.DMAPPLICATION_ID AND a.IS_ENABLED = TRUE;
