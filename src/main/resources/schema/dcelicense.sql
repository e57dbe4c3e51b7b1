-- Tables of the DC licence handler (com.me.dc.server.license.DCELicenseHandler) and what it calls.
-- Search parameters of the console search; migrating to DC hides the listed ones (updateSearchParams).
CREATE TABLE IF NOT EXISTS SearchParams (
    PARAM_NAME VARCHAR(200) PRIMARY KEY,
    IS_VISIBLE BOOLEAN DEFAULT TRUE NOT NULL
);
-- Quarantine compliance groups and their configuration (collection); ComplianceUtil.suspendComplianceConfigs.
CREATE TABLE IF NOT EXISTS QuarantineCustomGrp (
    COLLECTION_ID BIGINT PRIMARY KEY,
    GROUP_RESOURCE_ID BIGINT
);

-- Quarantine compliance views (QuarantineComplianceGrpTRAction, cells through QuarantineComplianceTransformer): the
-- groups under a quarantine policy with their action (1 audit, 2 quarantine) and their Windows computers' count
-- (QuarantineCGView), and a group's computers: their compliance status (6 compliant, 7 failed, 12 yet to apply,
-- 24 non-compliant) and remarks (QuarantineExecutionStatusView), the non-compliant ones quarantined (26,
-- QuarantineResourceView) or excluded (25, ExcludeFromQuarantineResView), and those due to be isolated that no
-- exclusion names (ToBeQuarantineResourceView). Computers' platforms: 1 Windows, 2 Mac, 3 Linux.
CREATE TABLE IF NOT EXISTS QuarantinePolicyActions (COLLECTION_ID BIGINT PRIMARY KEY, ACTION INTEGER);
CREATE TABLE IF NOT EXISTS QuarantinePolicyStatus (
    RESOURCE_ID BIGINT NOT NULL,
    COLLECTION_ID BIGINT NOT NULL,
    COMPLIANCE_STATUS INTEGER,
    TO_BE_ISOLATED_TIME BIGINT,
    REMARKS VARCHAR(2000),
    PRIMARY KEY (RESOURCE_ID, COLLECTION_ID)
);
CREATE TABLE IF NOT EXISTS QuarantineResourceStatus (RESOURCE_ID BIGINT PRIMARY KEY, QUARANTINE_STATUS INTEGER);
CREATE TABLE IF NOT EXISTS ExcludeQuarantinePolicy (RESOURCE_ID BIGINT PRIMARY KEY);
CREATE TABLE IF NOT EXISTS OSPlatformType (OS_PLATFORM_ID INTEGER PRIMARY KEY, OS_PLATFORM_NAME VARCHAR(50));
MERGE INTO OSPlatformType (OS_PLATFORM_ID, OS_PLATFORM_NAME) VALUES (1, 'Windows'), (2, 'Mac'), (3, 'Linux');
INSERT INTO ViewConfiguration (VIEWNAME, CONTROLLER_CLASS, BASE_TABLE) SELECT v.vname, 'com.me.dc.compliance.intermediate.compliance.QuarantineComplianceGrpTRAction', v.base FROM (VALUES
('QuarantineCGView', 'QuarantineCustomGrp'), ('QuarantineExecutionStatusView', 'QuarantinePolicyStatus'), ('QuarantineResourceView', 'QuarantinePolicyStatus'),
('ToBeQuarantineResourceView', 'QuarantinePolicyStatus'), ('ExcludeFromQuarantineResView', 'QuarantinePolicyStatus')) AS v(vname, base);
INSERT INTO ViewJoin (VIEWNAME, JOIN_INDEX, BASE_TABLE, REFERENCED_TABLE, BASE_COLUMN, REFERENCED_COLUMN, JOIN_TYPE) VALUES
('QuarantineCGView', 1, 'QuarantineCustomGrp', 'Resource', 'GROUP_RESOURCE_ID', 'RESOURCE_ID', 2),
('QuarantineCGView', 2, 'QuarantineCustomGrp', 'CustomGroup', 'GROUP_RESOURCE_ID', 'RESOURCE_ID', 2),
('QuarantineCGView', 3, 'QuarantineCustomGrp', 'CustomGroupExtn', 'GROUP_RESOURCE_ID', 'RESOURCE_ID', 1),
('QuarantineCGView', 4, 'QuarantineCustomGrp', 'QuarantinePolicyActions', 'COLLECTION_ID', 'COLLECTION_ID', 1);
INSERT INTO ViewJoin (VIEWNAME, JOIN_INDEX, BASE_TABLE, REFERENCED_TABLE, BASE_COLUMN, REFERENCED_COLUMN, JOIN_TYPE) SELECT v.vname, j.n, j.base, j.ref, j.bcol, j.rcol, 2 FROM (VALUES
(1, 'QuarantinePolicyStatus', 'QuarantineCustomGrp', 'COLLECTION_ID', 'COLLECTION_ID'),
(2, 'QuarantinePolicyStatus', 'Resource', 'RESOURCE_ID', 'RESOURCE_ID'),
(3, 'Resource', 'Computer', 'RESOURCE_ID', 'RESOURCE_ID'),
(4, 'Computer', 'OSPlatformType', 'OS_PLATFORM', 'OS_PLATFORM_ID')
) AS j(n, base, ref, bcol, rcol) CROSS JOIN (VALUES ('QuarantineExecutionStatusView'), ('QuarantineResourceView'), ('ToBeQuarantineResourceView'), ('ExcludeFromQuarantineResView')) AS v(vname);
INSERT INTO ViewJoin (VIEWNAME, JOIN_INDEX, BASE_TABLE, REFERENCED_TABLE, BASE_COLUMN, REFERENCED_COLUMN, JOIN_TYPE) VALUES
('QuarantineResourceView', 5, 'QuarantinePolicyStatus', 'QuarantineResourceStatus', 'RESOURCE_ID', 'RESOURCE_ID', 2),
('ExcludeFromQuarantineResView', 5, 'QuarantinePolicyStatus', 'QuarantineResourceStatus', 'RESOURCE_ID', 'RESOURCE_ID', 2),
('ToBeQuarantineResourceView', 5, 'QuarantinePolicyStatus', 'ExcludeQuarantinePolicy', 'RESOURCE_ID', 'RESOURCE_ID', 1);
INSERT INTO ACColumnConfigurationList (NAME_NO) SELECT VIEWNAME_NO FROM ViewConfiguration WHERE VIEWNAME LIKE 'Quarantine%' OR VIEWNAME IN ('ToBeQuarantineResourceView', 'ExcludeFromQuarantineResView');
INSERT INTO ACTableViewConfig (NAME, COLUMNCONFIGLIST) SELECT VIEWNAME_NO, VIEWNAME_NO FROM ViewConfiguration WHERE VIEWNAME LIKE 'Quarantine%' OR VIEWNAME IN ('ToBeQuarantineResourceView', 'ExcludeFromQuarantineResView');
INSERT INTO ACColumnConfiguration (CONFIGNAME, COLUMNALIAS, DISPLAYNAME, TRANSFORMER) SELECT vc.VIEWNAME_NO, c.calias, c.label, 'com.me.dc.compliance.intermediate.compliance.QuarantineComplianceTransformer' FROM (VALUES
('Resource.NAME', 'vmp.nwd.cg.group_name'), ('QuarantinePolicyActions.ACTION', 'vmp.quarantineCompliance.action'), ('ComputerCount', 'dc.common.SYSTEMS')
) AS c(calias, label) CROSS JOIN ViewConfiguration vc WHERE vc.VIEWNAME = 'QuarantineCGView';
INSERT INTO ACColumnConfiguration (CONFIGNAME, COLUMNALIAS, DISPLAYNAME, TRANSFORMER) SELECT vc.VIEWNAME_NO, c.calias, c.label, 'com.me.dc.compliance.intermediate.compliance.QuarantineComplianceTransformer' FROM (VALUES
('Resource.RESOURCE_ID', 'dc.common.RESOURCE_ID'), ('Resource.NAME', 'dc.common.COMP_NAME'), ('OSPlatformType.OS_PLATFORM_ID', 'dc.mdm.device_mgmt.platform'),
('QuarantinePolicyStatus.COMPLIANCE_STATUS', 'vmp.quarantineCompliance.compliant'), ('QuarantinePolicyStatus.REMARKS', 'dc.common.REMARKS')
) AS c(calias, label) CROSS JOIN ViewConfiguration vc WHERE vc.VIEWNAME IN ('QuarantineExecutionStatusView', 'QuarantineResourceView', 'ToBeQuarantineResourceView', 'ExcludeFromQuarantineResView');
