-- One-time agent protection set-up at the start (DesktopCentralService, while the SoM parameter
-- AGENT_PROT_SETTING is present): each customer's post-install flags, and the global setting
-- of an MSP server, restricted only when every customer is.
CREATE TABLE IF NOT EXISTS AgentPostInstSettings (CUSTOMER_ID BIGINT PRIMARY KEY, HIDE_UNINSTALL BOOLEAN, SERVICE_PROTECT BOOLEAN);
CREATE TABLE IF NOT EXISTS GlobalAgentProtectionSettings (AGENT_UNINSTALL_RESTRICT INTEGER, AGENT_STOP_RESTRICT INTEGER);
INSERT INTO GlobalAgentProtectionSettings (AGENT_UNINSTALL_RESTRICT, AGENT_STOP_RESTRICT) SELECT 0, 0 WHERE NOT EXISTS (SELECT 1 FROM GlobalAgentProtectionSettings);

-- The patch repository's forced sync is taken unless the customer opts out (ForceSyncDetails
-- enable_force_sync: true by default, as DBSyncUtil and ForceSyncUtil read it); the console
-- message CONSOLE_MSG (PatchMsgHandler) reads the stored value.
INSERT INTO ForceSyncDetails (PARAM_NAME, PARAM_VALUE) SELECT 'enable_force_sync', 'true' WHERE NOT EXISTS (SELECT 1 FROM ForceSyncDetails WHERE PARAM_NAME = 'enable_force_sync');

-- Help-desk users mapped to the server's logins (ApiImpl.getDCSDPMappedUserName,
-- UserDataCollectorAPI.getDCSDPMappedUsers).
CREATE TABLE IF NOT EXISTS SDPDCMappedUser (LOGIN_ID BIGINT, SDPUSERNAME VARCHAR(250), SDPDOMAINNAME VARCHAR(250), DCUSERNAME VARCHAR(250));
