-- Misconfigurations per summary scope (SummaryRetrieverAction: view CustomerPatchSummaryEmber counts them per customer).
CREATE TABLE IF NOT EXISTS ScopeMCDetails (SUMMARY_SCOPE_ID BIGINT NOT NULL, MISCONFIGID BIGINT NOT NULL, GLOBAL_GPO_SYSTEMS INTEGER, PRIMARY KEY (SUMMARY_SCOPE_ID, MISCONFIGID));

-- The computers' vulnerabilities as the systems-by-vulnerability view reads them (SystemByVulnFilterViewController:
-- ResourceToVulnerability.VULNERABILITYID), the same value as VULNERABILITY_ID; a vulnerability's CVE ids.
ALTER TABLE ResourceToVulnerability ADD COLUMN IF NOT EXISTS VULNERABILITYID BIGINT GENERATED ALWAYS AS (VULNERABILITY_ID);
CREATE TABLE IF NOT EXISTS CVEDetails (CVERELID BIGINT AUTO_INCREMENT PRIMARY KEY, CVEID VARCHAR(100) NOT NULL);
CREATE TABLE IF NOT EXISTS VulToCVERel (VULNERABILITYID BIGINT NOT NULL, CVERELID BIGINT NOT NULL, PRIMARY KEY (VULNERABILITYID, CVERELID));

-- Migrated REST API keys of the old DC API (UserDataCollectorAPI.fetchAPIKeyForTech: APIKEY of SERVICE_TYPE 301).
ALTER TABLE APIKeyDetails ADD COLUMN IF NOT EXISTS APIKEY VARCHAR(200);
ALTER TABLE APIKeyDetails ADD COLUMN IF NOT EXISTS SERVICE_TYPE INTEGER;

-- The sym-server's table views (ViewContext): each names its controller; a view without SQL shows its base table
-- joined as its ViewJoin rows say (2 inner, 1 left). Block-executable policies (a policy is a configuration,
-- BlockExecViewController narrows to the customer's collections), the executables of the policies, and each
-- computer's applied policy status; the customers' patch summary (SummaryRetrieverAction); a computer session's
-- files (RemoteFileManagerTRAction); the systems affected by a vulnerability (SystemByVulnFilterViewController).
INSERT INTO ViewConfiguration (VIEWNAME, CONTROLLER_CLASS, BASE_TABLE, SQL_STRING) VALUES
('BlockPolicyView', 'com.adventnet.sym.webclient.inventory.BlockExecViewController', 'ConfigData', NULL),
('AppDetailsView', 'com.adventnet.sym.webclient.inventory.BlockExecViewController', 'InvBlockExecutable', NULL),
('AppliedConfigStatus', 'com.adventnet.sym.webclient.inventory.BlockExecViewController', 'AppliedConfigHistory', NULL),
('CustomerPatchSummaryEmber', 'com.adventnet.sym.webclient.common.SummaryRetrieverAction', 'CustomerInfo', NULL),
('showFilesList', 'com.adventnet.sym.webclient.tools.filemanager.RemoteFileManagerTRAction', 'RemoteFileDetails', NULL),
('SystemVulnMgmtViewTable', 'com.adventnet.sym.webclient.reports.action.SystemByVulnFilterViewController', NULL,
 'SELECT ManagedComputer.RESOURCE_ID AS "ManagedComputer.RESOURCE_ID", Resource.NAME AS "Resource.NAME", CustomerInfo.CUSTOMER_NAME AS "CustomerInfo.CUSTOMER_NAME" FROM ManagedComputer INNER JOIN Resource ON Resource.RESOURCE_ID = ManagedComputer.RESOURCE_ID INNER JOIN CustomerInfo ON CustomerInfo.CUSTOMER_ID = Resource.CUSTOMER_ID${ID_JOIN} WHERE ManagedComputer.MANAGED_STATUS = 61 AND Resource.CUSTOMER_ID = ${CUST_ID} AND ${SCRITERIA}${USER_CRIT} ORDER BY "Resource.NAME"');
INSERT INTO ViewJoin (VIEWNAME, JOIN_INDEX, BASE_TABLE, REFERENCED_TABLE, BASE_COLUMN, REFERENCED_COLUMN, JOIN_TYPE) VALUES
('BlockPolicyView', 1, 'ConfigData', 'CfgDataToCollection', 'CONFIG_DATA_ID', 'CONFIG_DATA_ID', 2),
('BlockPolicyView', 2, 'CfgDataToCollection', 'CollnToCustomerRel', 'COLLECTION_ID', 'COLLECTION_ID', 2),
('AppDetailsView', 1, 'InvBlockExecutable', 'ApplicationToCustomerRel', 'EXECUTABLE_ID', 'APPLICATION_ID', 2),
('AppDetailsView', 2, 'InvBlockExecutable', 'PolicyToApplicationRel', 'EXECUTABLE_ID', 'APPLICATION_ID', 2),
('AppDetailsView', 3, 'PolicyToApplicationRel', 'CfgDataToCollection', 'POLICY_ID', 'CONFIG_DATA_ID', 2),
('AppDetailsView', 4, 'CfgDataToCollection', 'CollnToCustomerRel', 'COLLECTION_ID', 'COLLECTION_ID', 2),
('AppliedConfigStatus', 1, 'AppliedConfigHistory', 'CfgDataToCollection', 'CONFIG_DATA_ID', 'CONFIG_DATA_ID', 2),
('AppliedConfigStatus', 2, 'CfgDataToCollection', 'CollnToCustomerRel', 'COLLECTION_ID', 'COLLECTION_ID', 2),
('CustomerPatchSummaryEmber', 1, 'CustomerInfo', 'CustomerScopeRel', 'CUSTOMER_ID', 'CUSTOMER_ID', 1);
INSERT INTO ACColumnConfigurationList (NAME_NO) SELECT VIEWNAME_NO FROM ViewConfiguration WHERE VIEWNAME IN ('showFilesList', 'SystemVulnMgmtViewTable');
INSERT INTO ACTableViewConfig (NAME, COLUMNCONFIGLIST) SELECT VIEWNAME_NO, VIEWNAME_NO FROM ViewConfiguration WHERE VIEWNAME IN ('showFilesList', 'SystemVulnMgmtViewTable');
INSERT INTO ACColumnConfiguration (CONFIGNAME, COLUMNALIAS, DISPLAYNAME, TRANSFORMER) SELECT vc.VIEWNAME_NO, v.calias, v.label, v.transformer FROM (VALUES
('showFilesList', 'RemoteFileDetails.FILE_NAME', 'dc.common.NAME', 'com.adventnet.sym.webclient.tools.filemanager.RemoteFileManagerColTransformer'),
('showFilesList', 'RemoteFileDetails.FILE_SIZE_LONG', 'dc.common.SIZE', 'com.adventnet.sym.webclient.tools.filemanager.RemoteFileManagerColTransformer'),
('SystemVulnMgmtViewTable', 'Resource.NAME', 'dc.common.COMP_NAME', 'com.adventnet.sym.webclient.reports.action.VulSystemViewColumnTransformer'),
('SystemVulnMgmtViewTable', 'CustomerInfo.CUSTOMER_NAME', 'dc.common.CUSTOMER_NAME', 'com.adventnet.sym.webclient.reports.action.VulSystemViewColumnTransformer')
) AS v(vname, calias, label, transformer) INNER JOIN ViewConfiguration vc ON vc.VIEWNAME = v.vname;
