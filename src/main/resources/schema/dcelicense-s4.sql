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
