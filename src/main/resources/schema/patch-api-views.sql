-- Filters of the patch report views (/dcapi/patch/reports/*, APIViewJSONUtil.getfilterJSON): the CRColumns row of
-- each filter the controller names (DISPLAY_NAME, COLUMN_CATEGORY) for the view's DCViewConstants id; TABLE_NAME is
-- the table's alias in the view's SQL (schema/sym-patch-api.sql), DATA_TYPE the type its values are compared as.
INSERT INTO CRColumns (COLUMN_ID, VIEW_ID, TABLE_NAME, COLUMN_NAME, DISPLAY_NAME, COLUMN_CATEGORY, DATA_TYPE) SELECT v.id * 100 + v.n, v.id, v.t, v.c, v.d, v.cat, v.type FROM (VALUES
(9001, 1, 'c', 'OS_PLATFORM', 'dc.mdm.device_mgmt.platform', 'dc.common.COMPUTER', 'INTEGER'),
(9001, 2, 'r', 'DOMAIN_NETBIOS_NAME', 'dc.common.DOMAIN_NAME', 'dc.common.COMPUTER', 'CHAR'),
(9001, 3, 'p', 'SEVERITYID', 'dc.common.SEVERITY', 'desktopcentral.common.patch', 'INTEGER'),
(9001, 4, 'bo', 'BRANCH_OFFICE_NAME', 'dc.common.BRANCH_OFF', 'dc.common.COMPUTER', 'CHAR'),
(9001, 5, 'cgr', 'NAME', 'dc.admin.cg.CG', 'dc.common.COMPUTER', 'CHAR'),
(9002, 1, 'c', 'OS_PLATFORM', 'dc.mdm.device_mgmt.platform', 'dc.common.COMPUTER', 'INTEGER'),
(9002, 2, 'r', 'DOMAIN_NETBIOS_NAME', 'dc.common.DOMAIN_NAME', 'dc.common.COMPUTER', 'CHAR'),
(9002, 3, 'p', 'SEVERITYID', 'dc.common.SEVERITY', 'desktopcentral.common.patch', 'INTEGER'),
(9002, 4, 'bo', 'BRANCH_OFFICE_NAME', 'dc.common.REMOTE_OFFICE_NAME', 'dc.common.BRANCH_OFF', 'CHAR'),
(9003, 1, 'c', 'OS_PLATFORM', 'dc.mdm.device_mgmt.platform', 'dc.common.COMPUTER', 'INTEGER'),
(9003, 2, 'r', 'DOMAIN_NETBIOS_NAME', 'dc.common.DOMAIN_NAME', 'dc.common.COMPUTER', 'CHAR'),
(9003, 3, 'bo', 'BRANCH_OFFICE_NAME', 'dc.common.BRANCH_OFF', 'dc.common.COMPUTER', 'CHAR'),
(9003, 4, 'c', 'OS_NAME', 'dc.common.OPERATING_SYSTEM', 'dc.common.COMPUTER', 'CHAR'),
(9003, 5, 'cgr', 'NAME', 'dc.admin.cg.CG', 'dc.common.COMPUTER', 'CHAR'),
(9004, 1, 'c', 'OS_PLATFORM', 'dc.mdm.device_mgmt.platform', 'dc.common.COMPUTER', 'INTEGER'),
(9004, 2, 'r', 'DOMAIN_NETBIOS_NAME', 'dc.common.DOMAIN_NAME', 'dc.common.COMPUTER', 'CHAR'),
(9004, 3, 'bo', 'BRANCH_OFFICE_NAME', 'dc.common.BRANCH_OFF', 'dc.common.COMPUTER', 'CHAR'),
(9004, 4, 'h', 'HEALTH_STATUS', 'dc.patch.xml.Health', 'dc.common.COMPUTER', 'INTEGER'),
(9004, 5, 'cl', 'LANGUAGEID', 'dc.common.LANGUAGE', 'dc.common.COMPUTER', 'INTEGER'),
(9005, 1, 'c', 'OS_PLATFORM', 'dc.mdm.device_mgmt.platform', 'dc.common.COMPUTER', 'INTEGER'),
(9005, 2, 'r', 'DOMAIN_NETBIOS_NAME', 'dc.common.DOMAIN_NAME', 'dc.common.COMPUTER', 'CHAR'),
(9005, 3, 'p', 'SEVERITYID', 'dc.common.SEVERITY', 'desktopcentral.common.patch', 'INTEGER'),
(9005, 4, 'bo', 'BRANCH_OFFICE_NAME', 'dc.common.BRANCH_OFF', 'dc.common.COMPUTER', 'CHAR'),
(9005, 5, 'cgr', 'NAME', 'dc.admin.cg.CG', 'dc.common.COMPUTER', 'CHAR'),
(9005, 6, 'ms', 'KBNUMBER', 'dc.common.SQNUMBER', 'desktopcentral.common.patch', 'CHAR'),
(9006, 1, 'pt', 'PLATFORM_ID', 'dc.mdm.device_mgmt.platform', 'desktopcentral.common.patch', 'INTEGER'),
(9006, 2, 'p', 'SEVERITYID', 'dc.common.SEVERITY', 'desktopcentral.common.patch', 'INTEGER'),
(9006, 3, 'ms', 'KBNUMBER', 'dc.common.SQNUMBER', 'desktopcentral.common.patch', 'CHAR'),
(9008, 1, 'pt', 'PLATFORM_ID', 'dc.mdm.device_mgmt.platform', 'desktopcentral.common.patch', 'INTEGER'),
(9008, 2, 'pr', 'NAME', 'dc.common.APPLICATION', 'desktopcentral.common.patch', 'CHAR'),
(9008, 3, 'p', 'SEVERITYID', 'dc.common.SEVERITY', 'desktopcentral.common.patch', 'INTEGER'),
(9008, 4, 'pt', 'TYPE', 'dc.common.PATCH_TYPE', 'desktopcentral.common.patch', 'INTEGER'),
(9009, 1, 'c', 'OS_PLATFORM', 'dc.mdm.device_mgmt.platform', 'dc.common.COMPUTER', 'INTEGER'),
(9009, 2, 'r', 'DOMAIN_NETBIOS_NAME', 'dc.common.DOMAIN_NAME', 'dc.common.COMPUTER', 'CHAR'),
(9009, 3, 'bo', 'BRANCH_OFFICE_NAME', 'dc.common.BRANCH_OFF', 'dc.common.COMPUTER', 'CHAR'),
(9009, 4, 'cgr', 'NAME', 'dc.admin.cg.CG', 'dc.common.COMPUTER', 'CHAR'),
(9009, 5, 'pmos', 'SERVICE_PACK', 'dc.common.SERVICE_PACK', 'dc.common.COMPUTER', 'CHAR'),
(9009, 6, 'ac', 'IP_ADDRESS', 'dc.common.IP_ADDRESS', 'dc.common.COMPUTER', 'CHAR'),
(9009, 7, 'c', 'OS_NAME', 'dc.common.OPERATING_SYSTEM', 'dc.common.COMPUTER', 'CHAR'),
(9009, 8, 'td', 'TASKNAME', 'dc.common.TASK_NAME', 'dc.common.COMPUTER', 'CHAR'),
(9009, 9, 'dtp', 'TEMPLATE_NAME', 'dc.common.Policy_NAME', 'dc.conf.conflis.policy', 'CHAR'),
(9009, 10, 'r', 'NAME', 'dc.common.COMP_NAME', 'dc.common.COMPUTER', 'CHAR'),
(9010, 1, 'r', 'DOMAIN_NETBIOS_NAME', 'dc.common.DOMAIN_NAME', 'dc.common.COMPUTER', 'CHAR'),
(9010, 2, 'bo', 'BRANCH_OFFICE_NAME', 'dc.common.BRANCH_OFF', 'dc.common.COMPUTER', 'CHAR'),
(9010, 3, 'cgr', 'NAME', 'dc.admin.cg.CG', 'dc.common.COMPUTER', 'CHAR'),
(9010, 4, 'pmos', 'SERVICE_PACK', 'dc.common.SERVICE_PACK', 'dc.common.COMPUTER', 'CHAR'),
(9010, 5, 'ac', 'IP_ADDRESS', 'dc.common.IP_ADDRESS', 'dc.common.COMPUTER', 'CHAR'),
(9010, 6, 'c', 'OS_NAME', 'dc.common.OPERATING_SYSTEM', 'dc.common.COMPUTER', 'CHAR'),
(9010, 7, 'ac', 'MAC_ADDRESS', 'dc.common.MAC_ADDRESS', 'dc.common.COMPUTER', 'CHAR'),
(9010, 8, 'r', 'NAME', 'dc.common.COMP_NAME', 'dc.common.COMPUTER', 'CHAR'),
(9013, 1, 'r', 'NAME', 'dc.common.COMP_NAME', 'dc.common.COMPUTER', 'CHAR'),
(9013, 2, 'ms', 'BULLETINID', 'dc.patch.common.BULLETIN_ID', 'desktopcentral.common.patch', 'CHAR'),
(9013, 3, 'ips', 'UPDATED_TIME', 'dc.patch.auditPatch.deployed_date', 'desktopcentral.common.patch', 'BIGINT'),
(9013, 4, 'p', 'SEVERITYID', 'dc.common.SEVERITY', 'desktopcentral.common.patch', 'INTEGER'),
(9013, 5, 'r', 'DOMAIN_NETBIOS_NAME', 'dc.common.DOMAIN_NAME', 'dc.common.COMPUTER', 'CHAR'),
(9013, 6, 'pmos', 'SERVICE_PACK', 'dc.common.SERVICE_PACK', 'dc.common.COMPUTER', 'CHAR'),
(9013, 7, 'c', 'OS_NAME', 'dc.common.OPERATING_SYSTEM', 'dc.common.COMPUTER', 'CHAR')
) AS v(id, n, t, c, d, cat, type);

-- Patch families (Product.FAMILYID) and the platforms (PatchConstants: 1 Windows, 2 Mac, 3 Linux, 4 network
-- devices) that the decline views (DeclinePatchTRAction, DeclinePatchColumnTransformer) filter and show.
CREATE TABLE IF NOT EXISTS Family (FAMILYID INTEGER PRIMARY KEY, NAME VARCHAR(500));
CREATE TABLE IF NOT EXISTS Platform (PLATFORM_ID INTEGER PRIMARY KEY);
INSERT INTO Platform (PLATFORM_ID) VALUES (1), (2), (3), (4);

-- A join of a view may name its referenced table under an alias (a view that joins one table twice).
ALTER TABLE ViewJoin ADD COLUMN IF NOT EXISTS REFERENCED_TABLE_ALIAS VARCHAR(250);

-- Declined families: each family of a product (fp) on the decline pages; DeclinePatchTRAction joins the
-- products' details to the supported applications and to Product itself. Each decline view reaches the
-- platform of its patches or products.
INSERT INTO ViewConfiguration (VIEWNAME, CONTROLLER_CLASS, BASE_TABLE) VALUES ('declineFamilyViewTable', 'com.me.uems.patch_mgmt.decline_patch.webclient.DeclinePatchTRAction', 'Family');
INSERT INTO ViewJoin (VIEWNAME, JOIN_INDEX, BASE_TABLE, REFERENCED_TABLE, BASE_COLUMN, REFERENCED_COLUMN, JOIN_TYPE, REFERENCED_TABLE_ALIAS) VALUES
('declineFamilyViewTable', 1, 'Family', 'DCDeclinedFamily', 'FAMILYID', 'FAMILY_ID', 1, NULL),
('declineFamilyViewTable', 2, 'Family', 'Product', 'FAMILYID', 'FAMILYID', 2, 'fp'),
('declineFamilyViewTable', 3, 'fp', 'ProductDetails', 'PRODUCTID', 'PRODUCTID', 2, NULL),
('declineFamilyViewTable', 4, 'ProductDetails', 'Platform', 'PLATFORMID', 'PLATFORM_ID', 1, NULL),
('declinePatchesViewTable', 6, 'PMPatchType', 'Platform', 'PLATFORM_ID', 'PLATFORM_ID', 1, NULL),
('declineAppsViewTable', 1, 'Product', 'ProductDetails', 'PRODUCTID', 'PRODUCTID', 1, NULL),
('declineAppsViewTable', 2, 'ProductDetails', 'Platform', 'PLATFORMID', 'PLATFORM_ID', 1, NULL),
('selectAppsView', 2, 'ProductDetails', 'Platform', 'PLATFORMID', 'PLATFORM_ID', 1, NULL),
('selectedAppsView', 2, 'ProductDetails', 'Platform', 'PLATFORMID', 'PLATFORM_ID', 1, NULL);
