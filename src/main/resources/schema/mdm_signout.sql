-- Google Workspace sign-out on deprovision (GoogleUsersSignOut).
-- Users' directory objects and their domains (ManagedUser.MANAGED_USER_ID = RESOURCE_ID).
CREATE TABLE IF NOT EXISTS DirResRel (RESOURCE_ID BIGINT PRIMARY KEY, OBJ_ID VARCHAR(250), DM_DOMAIN_ID BIGINT);
-- What deprovisioning also does, per customer (SETTING_TYPE 2: sign the user out of Google Workspace).
CREATE TABLE IF NOT EXISTS DeprovisionSettings (CUSTOMER_ID BIGINT, SETTING_TYPE INTEGER, STATUS BOOLEAN, PRIMARY KEY (CUSTOMER_ID, SETTING_TYPE));
-- The OAuth scopes a directory granted to a domain (CLIENT_ID: the directory type, 101 Google Workspace).
CREATE TABLE IF NOT EXISTS DMDomainOauthScopes (DOMAIN_ID BIGINT, CLIENT_ID INTEGER, SCOPE VARCHAR(500), PRIMARY KEY (DOMAIN_ID, CLIENT_ID, SCOPE));
