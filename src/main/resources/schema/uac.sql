-- Roles by module (RoleManagementUtil.getLicenseModules): the user modules that roles can be
-- given for, and the edition a module needs (LICENSE_TYPE, read only on Standard and tools-add-on
-- editions). Named after framework-core.sql so that its user modules exist here.
CREATE TABLE IF NOT EXISTS UMModule (
    DC_MODULE_ID BIGINT PRIMARY KEY,
    LICENSE_TYPE VARCHAR(10)
);
INSERT INTO UMModule (DC_MODULE_ID) SELECT MODULE_ID FROM DCUserModule;

-- The sync of users from Active Directory (ADUserSyncSettingsService): configured while a row adds
-- or removes users.
CREATE TABLE IF NOT EXISTS ADUserSyncSettings (
    SYNC_SETTINGS_ID BIGINT AUTO_INCREMENT PRIMARY KEY,
    USER_ADDITION_ACTION INTEGER DEFAULT 0,
    USER_DELETION_ACTION INTEGER DEFAULT 0
);
