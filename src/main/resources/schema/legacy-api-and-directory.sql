-- The old API and web client, and the directory (AD sync, old API collectors, table views, OSD bridge, secure-gateway proxy, Linux
-- package automation).

-- The OS-deployment agents' signing requests and the certificates issued for them (the table as
-- sdp-plugin.sql has it, which loads after this file).
CREATE TABLE IF NOT EXISTS OSDClientCertificate (
    OSD_RESOURCE_ID BIGINT NOT NULL,
    DEPLOYMENT_ID BIGINT NOT NULL,
    SERIAL_NUMBER VARCHAR(100),
    PRIMARY KEY (OSD_RESOURCE_ID, DEPLOYMENT_ID)
);
ALTER TABLE OSDClientCertificate ADD COLUMN IF NOT EXISTS CSR VARCHAR(10000);
ALTER TABLE OSDClientCertificate ADD COLUMN IF NOT EXISTS CERTIFICATE VARCHAR(10000);

-- AD tree sync: each queued list of a domain's directory objects (AsyncAdTreeSyncProcessor).
INSERT INTO DCQueueMetaData (QUEUE_NAME, PROCESSOR_CLASS_NAME, QUEUE_TABLE_NAME, LOGGER_NAME) VALUES ('adtree-sync-data', 'com.adventnet.sym.server.adsync.AsyncAdTreeSyncProcessor', 'DCQueueADTreeSyncInfo', 'SoMLogger');

-- User provisioning from Active Directory (ADUserSyncTask): the settings (as uac.sql has them,
-- which loads after this file) with the state of the runs, the security groups whose members
-- become console users with a role, and their members as the directory last gave them; the
-- LDAP port of a domain's controller (none: 389).
CREATE TABLE IF NOT EXISTS ADUserSyncSettings (
    SYNC_SETTINGS_ID BIGINT AUTO_INCREMENT PRIMARY KEY,
    USER_ADDITION_ACTION INTEGER DEFAULT 0,
    USER_DELETION_ACTION INTEGER DEFAULT 0
);
ALTER TABLE ADUserSyncSettings ADD COLUMN IF NOT EXISTS CURRENT_SYNC_STATUS VARCHAR(20);
ALTER TABLE ADUserSyncSettings ADD COLUMN IF NOT EXISTS LAST_SYNC_STATUS VARCHAR(20);
ALTER TABLE ADUserSyncSettings ADD COLUMN IF NOT EXISTS LAST_SYNC_TIME BIGINT;
ALTER TABLE ADUserSyncSettings ADD COLUMN IF NOT EXISTS LAST_SUCCESSFUL_SYNC_TIME BIGINT;
ALTER TABLE ADUserSyncSettings ADD COLUMN IF NOT EXISTS MESSAGE VARCHAR(250);
CREATE TABLE IF NOT EXISTS ADUserSecGroupSettings (
    SEC_GROUP_ID BIGINT AUTO_INCREMENT PRIMARY KEY,
    DOMAIN_NAME VARCHAR(250) NOT NULL,
    GROUP_NAME VARCHAR(250) NOT NULL,
    UM_ROLE_ID BIGINT NOT NULL
);
CREATE TABLE IF NOT EXISTS ADUserSecGroupMembers (
    DOMAIN_NAME VARCHAR(250) NOT NULL,
    GROUP_NAME VARCHAR(250) NOT NULL,
    USER_NAME VARCHAR(250) NOT NULL,
    EMAIL_ADDRESS VARCHAR(250),
    PRIMARY KEY (DOMAIN_NAME, GROUP_NAME, USER_NAME)
);
ALTER TABLE DMDomain ADD COLUMN IF NOT EXISTS PORT_NO INTEGER;
-- The sync of the provisioning groups' members and of the console users, once a day.
INSERT INTO SchedulerClasses (SCHEDULER_NAME, TASK_NAME, CLASS_NAME, SCHEDULE_TYPE, TIME_PERIOD, UNIT_OF_TIME, NEXT_EXEC_TIME)
    VALUES ('ADUserSyncScheduler', 'ADUserSyncTask', 'com.adventnet.sym.server.admin.task.ADUserSyncTask', 'Hourly', 24, 'hours', 1200000);

-- The old inventory API (InventoryActionsForAPI): software categories, managed software, the
-- customers' metering rules (enabled or not), licences bought for a software, block-executable
-- policies.
CREATE TABLE IF NOT EXISTS InvSWCategory (
    SW_CATEGORY_ID BIGINT AUTO_INCREMENT PRIMARY KEY,
    SW_CATEGORY_NAME VARCHAR(250) NOT NULL
);
-- The built-in categories, under the names InventoryActionsForAPI.getCategoryID matches; "Others"
-- under its display name, which InvCountHandler.getCategoryID looks for.
INSERT INTO InvSWCategory (SW_CATEGORY_NAME) VALUES ('dc.inventory.sfw_category.db.Accounting'),
    ('dc.inventory.sfw_category.db.Database'), ('dc.inventory.sfw_category.db.Development'),
    ('dc.inventory.sfw_category.db.Driver'), ('dc.inventory.sfw_category.db.Game'),
    ('dc.inventory.sfw_category.db.Graphics'), ('dc.image.nat.internet'),
    ('dc.inventory.sfw_category.db.Multimedia'), ('Others');
CREATE TABLE IF NOT EXISTS InvManagedSW (
    MANAGED_SW_ID BIGINT PRIMARY KEY
);
CREATE TABLE IF NOT EXISTS AppDefDetailsToCustomerRel (
    APP_DEFINITION_ID BIGINT NOT NULL,
    CUSTOMER_ID BIGINT NOT NULL,
    SOFTWARE_ID BIGINT,
    APP_DEFINITION_STATUS BOOLEAN DEFAULT TRUE,
    PRIMARY KEY (APP_DEFINITION_ID, CUSTOMER_ID)
);
CREATE TABLE IF NOT EXISTS InvLicenseDetails (
    LICENSE_DETAILS_ID BIGINT AUTO_INCREMENT PRIMARY KEY,
    LICENSENAME VARCHAR(250),
    NO_OF_COPIES INTEGER,
    CUSTOMER_ID BIGINT,
    LICENSED_TO VARCHAR(250),
    PURCHASE_DATE BIGINT,
    EXPIRY_DATE BIGINT,
    REMARKS VARCHAR(1000),
    LICENSE_KEY VARCHAR(1000),
    LICENSEOWNER VARCHAR(250)
);
CREATE TABLE IF NOT EXISTS InvLicenseToSWRel (
    LICENSE_DETAILS_ID BIGINT NOT NULL,
    MANAGED_SW_ID BIGINT NOT NULL,
    PRIMARY KEY (LICENSE_DETAILS_ID, MANAGED_SW_ID)
);
CREATE TABLE IF NOT EXISTS PolicyDetails (
    POLICY_ID BIGINT PRIMARY KEY
);

-- Reports generated for a user (the GeneratedReports view of DCEmberTableController).
CREATE TABLE IF NOT EXISTS GeneratedReports (
    GENERATION_ID BIGINT AUTO_INCREMENT PRIMARY KEY,
    USER_ID BIGINT
);

-- Views of the old web client: the reports generated for the user (GeneratedReports, DCEmberTableController), and
-- the remote-control connections of the managed computers (EmberHomePageRDSConnectionsView, RDSConnectionsViewSearch:
-- the single-page console's table controller, cells through RemoteControlColumnTransformer) with each computer's
-- ongoing session (RCOnGoingMeetings: status, the technician connected, remarks) and branch office.
CREATE TABLE IF NOT EXISTS RCOnGoingMeetings (
    RESOURCE_ID BIGINT PRIMARY KEY,
    LOGIN_ID BIGINT,
    MEETING_STATUS INTEGER,
    IP_ADDRESS VARCHAR(255),
    REMARKS VARCHAR(1000),
    REMARKS_ARGS VARCHAR(1000)
);
INSERT INTO ViewConfiguration (VIEWNAME, CONTROLLER_CLASS, BASE_TABLE) VALUES
('GeneratedReports', 'com.adventnet.sym.webclient.common.DCEmberTableController', 'GeneratedReports'),
('EmberHomePageRDSConnectionsView', 'com.adventnet.client.components.table.web.DCEmberTableController', 'ManagedComputer'),
('RDSConnectionsViewSearch', 'com.adventnet.client.components.table.web.DCEmberTableController', 'ManagedComputer');
INSERT INTO ViewJoin (VIEWNAME, JOIN_INDEX, BASE_TABLE, REFERENCED_TABLE, BASE_COLUMN, REFERENCED_COLUMN, JOIN_TYPE) SELECT v.vname, j.n, j.base, j.ref, j.bcol, j.rcol, j.jtype FROM (VALUES
(1, 'ManagedComputer', 'Resource', 'RESOURCE_ID', 'RESOURCE_ID', 2),
(2, 'ManagedComputer', 'RCOnGoingMeetings', 'RESOURCE_ID', 'RESOURCE_ID', 1),
(3, 'ManagedComputer', 'RDSExcludeComputers', 'RESOURCE_ID', 'RESOURCE_ID', 1),
(4, 'ManagedComputer', 'BranchMemberResourceRel', 'RESOURCE_ID', 'RESOURCE_ID', 1),
(5, 'BranchMemberResourceRel', 'BranchOfficeDetails', 'BRANCH_OFFICE_ID', 'BRANCH_OFFICE_ID', 1)
) AS j(n, base, ref, bcol, rcol, jtype) CROSS JOIN (VALUES ('EmberHomePageRDSConnectionsView'), ('RDSConnectionsViewSearch')) AS v(vname);
INSERT INTO ACColumnConfigurationList (NAME_NO) SELECT VIEWNAME_NO FROM ViewConfiguration WHERE VIEWNAME IN ('EmberHomePageRDSConnectionsView', 'RDSConnectionsViewSearch');
INSERT INTO ACTableViewConfig (NAME, COLUMNCONFIGLIST) SELECT VIEWNAME_NO, VIEWNAME_NO FROM ViewConfiguration WHERE VIEWNAME IN ('EmberHomePageRDSConnectionsView', 'RDSConnectionsViewSearch');
INSERT INTO ACColumnConfiguration (CONFIGNAME, COLUMNALIAS, DISPLAYNAME, TRANSFORMER) SELECT vc.VIEWNAME_NO, c.calias, c.label, 'com.adventnet.sym.webclient.tools.RemoteControlColumnTransformer' FROM (VALUES
('Resource.RESOURCE_ID', 'dc.common.RESOURCE_ID'),
('Resource.NAME', 'dc.common.COMP_NAME'),
('Resource.DOMAIN_NETBIOS_NAME', 'dc.common.DOMAIN_NAME'),
('BranchOfficeDetails.BRANCH_OFFICE_NAME', 'dc.common.REMOTE_OFFICE_NAME'),
('RDSExcludeComputers.RESOURCE_ID', 'dc.rc.excluded'),
('RCOnGoingMeetings.LOGIN_ID', 'dc.common.USER'),
('RCOnGoingMeetings.IP_ADDRESS', 'dc.common.IP_ADDRESS'),
('RCOnGoingMeetings.REMARKS_ARGS', 'dc.common.REMARKS_ARGS'),
('RCOnGoingMeetings.MEETING_STATUS', 'dc.common.ACTION'),
('RCOnGoingMeetings.REMARKS', 'dc.common.REMARKS')
) AS c(calias, label) CROSS JOIN ViewConfiguration vc WHERE vc.VIEWNAME IN ('EmberHomePageRDSConnectionsView', 'RDSConnectionsViewSearch');
