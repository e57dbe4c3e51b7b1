-- On-premise server tasks.
-- Rotation of the web server's access logs, once a day.
INSERT INTO SchedulerClasses (SCHEDULER_NAME, TASK_NAME, CLASS_NAME, SCHEDULE_TYPE, TIME_PERIOD, UNIT_OF_TIME, NEXT_EXEC_TIME)
    VALUES ('AccessLogAnalysisScheduler', 'AccessLogAnalysisTask', 'com.me.dconpremise.server.task.AccessLogAnalysisTask', 'Hourly', 24, 'hours', 300000);
-- Watch for the server using much CPU, every minute.
INSERT INTO SchedulerClasses (SCHEDULER_NAME, TASK_NAME, CLASS_NAME, SCHEDULE_TYPE, TIME_PERIOD, UNIT_OF_TIME, NEXT_EXEC_TIME)
    VALUES ('HighCPUUsageDetectorScheduler', 'HighCPUUsageDetectorExecutor', 'com.me.dconpremise.server.task.HighCPUUsageDetectorExecutor', 'Hourly', 1, 'minutes', 120000);
-- The on-premise share of the weekly housekeeping (GlobalWeeklyTask), once a week.
INSERT INTO SchedulerClasses (SCHEDULER_NAME, TASK_NAME, CLASS_NAME, SCHEDULE_TYPE, TIME_PERIOD, UNIT_OF_TIME, NEXT_EXEC_TIME)
    VALUES ('DCOnPremiseGlobalWeeklyScheduler', 'DCOnPremiseGlobalWeeklyTask', 'com.me.dconpremise.server.task.DCOnPremiseGlobalWeeklyTask', 'Hourly', 168, 'hours', 600000);

-- Console users that come from an integrated application (the help desk): STATUS 1 hidden from
-- the user administration, 2 shown there.
CREATE TABLE IF NOT EXISTS IntegratedApplicationUsers (
    LOGIN_ID BIGINT NOT NULL,
    APPLICATION_ID BIGINT NOT NULL,
    STATUS INTEGER,
    PRIMARY KEY (LOGIN_ID, APPLICATION_ID)
);

-- Who created and who last changed each console user.
CREATE TABLE IF NOT EXISTS UserModificationDetails (
    LOGIN_ID BIGINT PRIMARY KEY,
    CREATED_BY BIGINT,
    MODIFIED_BY BIGINT,
    MODIFIED_TIME BIGINT
);

-- Remote control: each connection of a technician to a computer (its id is the viewer's session),
-- with the path of its screen recording once the agent has sent it.
CREATE TABLE IF NOT EXISTS RCHistoryResource (
    CONNECTION_ID BIGINT AUTO_INCREMENT PRIMARY KEY,
    RESOURCE_ID BIGINT,
    LOGIN_ID BIGINT,
    LOGON_USER_NAME VARCHAR(250),
    CLIENT_IP VARCHAR(100),
    VIEW_ONLY BOOLEAN,
    START_TIME BIGINT,
    SCREEN_REC_FILE_PATH VARCHAR(1000)
);
-- Tools' settings per technician, and per customer (the screen recordings' archive password).
CREATE TABLE IF NOT EXISTS ToolsTechParams (
    TECH_ID BIGINT NOT NULL,
    PARAM_NAME VARCHAR(250) NOT NULL,
    PARAM_VALUE VARCHAR(1000),
    PRIMARY KEY (TECH_ID, PARAM_NAME)
);
CREATE TABLE IF NOT EXISTS ToolsSecurityParams (
    CUSTOMER_ID BIGINT NOT NULL,
    PARAM_NAME VARCHAR(250) NOT NULL,
    PARAM_VALUE VARCHAR(1000),
    PRIMARY KEY (CUSTOMER_ID, PARAM_NAME)
);
-- Run-as credentials: the user and the encrypted password of a domain credential; how a domain's
-- controller is reached (its name is ManagedDomain.DC_NAME).
ALTER TABLE Credential ADD COLUMN IF NOT EXISTS CRD_USERNAME VARCHAR(250);
ALTER TABLE Credential ADD COLUMN IF NOT EXISTS CRD_PASSWORD VARCHAR(2000);
ALTER TABLE Credential ADD COLUMN IF NOT EXISTS CRD_ENC_TYPE INTEGER;
CREATE TABLE IF NOT EXISTS ManagedDomainConfig (
    RESOURCE_ID BIGINT PRIMARY KEY,
    USE_SSL BOOLEAN,
    PORT_NO INTEGER
);
-- Quick fixes that the server downloaded, and whether each is applied.
CREATE TABLE IF NOT EXISTS SilentUpdateDetails (
    QPPM_NAME VARCHAR(250) PRIMARY KEY,
    IS_APPLIED BOOLEAN DEFAULT FALSE
);
-- The SMS gateway that the administrator configured for the alerts.
CREATE TABLE IF NOT EXISTS CustomSMSSettings (
    SMS_SETTINGS_ID BIGINT AUTO_INCREMENT PRIMARY KEY,
    PROVIDER_URL VARCHAR(1000)
);
-- Statuses of configurations that help-desk requests deployed, waiting to be sent to the help desk,
-- and where the help desk wants each one.
CREATE TABLE IF NOT EXISTS StatusNotificationInfo (
    COLLECTION_ID BIGINT PRIMARY KEY,
    STATUS INTEGER
);
CREATE TABLE IF NOT EXISTS SDPCollectionToCallbackUrl (
    COLLECTION_ID BIGINT PRIMARY KEY,
    CALLBACK_URL VARCHAR(2000)
);
-- Assets that an InsightVM console scanned, the vulnerabilities it found and on which asset.
CREATE TABLE IF NOT EXISTS InsightVMAssets (
    ASSET_ID BIGINT PRIMARY KEY,
    HOST_NAME VARCHAR(250),
    IP_ADDRESS VARCHAR(100),
    MAC_ADDRESS VARCHAR(100)
);
CREATE TABLE IF NOT EXISTS InsightVMVulnerabilities (
    VULN_ID VARCHAR(250) PRIMARY KEY,
    TITLE VARCHAR(1000),
    SEVERITY VARCHAR(50),
    CVSS_SCORE REAL
);
CREATE TABLE IF NOT EXISTS InsightVMVulnToAssetRel (
    ASSET_ID BIGINT NOT NULL,
    VULN_ID VARCHAR(250) NOT NULL,
    STATUS VARCHAR(50),
    PRIMARY KEY (ASSET_ID, VULN_ID)
);
-- What the Tenable.sc import (TenableSCUtil) keeps of each asset and vulnerability.
ALTER TABLE TenableIOAsset ADD COLUMN IF NOT EXISTS OS_NAME VARCHAR(250);
ALTER TABLE TenableIOAsset ADD COLUMN IF NOT EXISTS IP_ADDRESS VARCHAR(250);
ALTER TABLE TenableIOAsset ADD COLUMN IF NOT EXISTS HOST_NAME VARCHAR(250);
ALTER TABLE TenableIOAsset ADD COLUMN IF NOT EXISTS FQDN VARCHAR(250);
ALTER TABLE TenableIOAsset ADD COLUMN IF NOT EXISTS MAC_ADDRESS VARCHAR(250);
ALTER TABLE TenableIOAsset ADD COLUMN IF NOT EXISTS LAST_SCAN_TIME BIGINT;
ALTER TABLE TenableIOVulnerabilities ADD COLUMN IF NOT EXISTS DESCRIPTION VARCHAR(2040);
ALTER TABLE TenableIOVulnerabilities ADD COLUMN IF NOT EXISTS SYNOPSIS VARCHAR(250);
ALTER TABLE TenableIOVulnerabilities ADD COLUMN IF NOT EXISTS SEVERITY VARCHAR(50);
ALTER TABLE TenableIOVulnerabilities ADD COLUMN IF NOT EXISTS RISKFACTOR VARCHAR(50);
ALTER TABLE TenableIOVulnerabilities ADD COLUMN IF NOT EXISTS SOLUTION VARCHAR(1020);
ALTER TABLE TenableIOVulnerabilities ADD COLUMN IF NOT EXISTS EXPLOITAVAILABLE VARCHAR(50);
ALTER TABLE TenableIOVulnerabilities ADD COLUMN IF NOT EXISTS EXPLOITINFORMATION VARCHAR(250);
ALTER TABLE TenableIOVulnerabilities ADD COLUMN IF NOT EXISTS FAMILY VARCHAR(250);
ALTER TABLE TenableIOVulnerabilities ADD COLUMN IF NOT EXISTS VPRSCORE REAL;
ALTER TABLE TenableIOVulnerabilities ADD COLUMN IF NOT EXISTS OUTPUT VARCHAR(2040);
ALTER TABLE TenableIOVulnerabilities ADD COLUMN IF NOT EXISTS CVSSBASESCORE REAL;
ALTER TABLE TenableIOVulnerabilities ADD COLUMN IF NOT EXISTS CVSSTEMPORALSCORE REAL;
ALTER TABLE TenableIOVulnerabilities ADD COLUMN IF NOT EXISTS CVSS3BASESCORE REAL;
ALTER TABLE TenableIOVulnerabilities ADD COLUMN IF NOT EXISTS CVSS3TEMPORALSCORE REAL;
ALTER TABLE TenableIOVulnerabilities ADD COLUMN IF NOT EXISTS CPE VARCHAR(2040);
ALTER TABLE TenableIOVulnerabilities ADD COLUMN IF NOT EXISTS CVE VARCHAR(2040);
ALTER TABLE TenableIOVulnerabilities ADD COLUMN IF NOT EXISTS REFERENCEURL VARCHAR(2040);
ALTER TABLE TenableIOVulnerabilities ADD COLUMN IF NOT EXISTS MSKB VARCHAR(2040);
ALTER TABLE TenableIOVulnerabilities ADD COLUMN IF NOT EXISTS PUBLISHEDTIME BIGINT;
ALTER TABLE TenableIOVulnerabilities ADD COLUMN IF NOT EXISTS MODIFIEDTIME BIGINT;
