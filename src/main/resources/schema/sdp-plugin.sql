-- The help desk plugin, the agents' certificates and the OS-deployment agents' client
-- certificates (named to load after the framework tables it fills from).
-- Logins that the help desk plugin synchronized with its users.
CREATE TABLE IF NOT EXISTS DCAaaLogin (
    LOGIN_ID BIGINT PRIMARY KEY
);

-- Replication policies of the remote offices; each customer has a default one.
CREATE TABLE IF NOT EXISTS ReplicationPolicy (
    REPLICATION_POLICY_ID BIGINT AUTO_INCREMENT PRIMARY KEY,
    CUSTOMER_ID BIGINT,
    POLICY_NAME VARCHAR(250),
    IS_DEFAULT BOOLEAN
);
INSERT INTO ReplicationPolicy (CUSTOMER_ID, POLICY_NAME, IS_DEFAULT) SELECT CUSTOMER_ID, 'Default Policy', TRUE FROM CustomerInfo;

-- The help desk's asset states.
CREATE TABLE IF NOT EXISTS SDPAssetState (
    ASSET_STATE_ID BIGINT PRIMARY KEY,
    ASSET_STATE_NAME VARCHAR(250)
);

-- The agents' certificates (CertificateHandlerOPImpl): each customer's root CA (key encrypted with
-- the server's key), the root certificate of a customer's proxy, and which agents have taken the
-- server's certificate.
CREATE TABLE IF NOT EXISTS CustomerRootCACertificate (
    CUSTOMER_ID BIGINT PRIMARY KEY,
    ROOT_CERT VARCHAR(10000),
    ROOT_KEY VARCHAR(10000)
);
CREATE TABLE IF NOT EXISTS CustomerProxyRootCertificate (
    CUSTOMER_ID BIGINT PRIMARY KEY,
    FILE_NAME VARCHAR(500),
    ROOT_CERT VARCHAR(10000)
);
CREATE TABLE IF NOT EXISTS AgentCertificateSyncStatus (
    RESOURCE_ID BIGINT PRIMARY KEY,
    IS_SYNCED BOOLEAN
);

-- Client certificates issued to the OS-deployment agents (OSDAuthenticationHandler checks a
-- request's certificate serial against them).
CREATE TABLE IF NOT EXISTS OSDClientCertificate (
    OSD_RESOURCE_ID BIGINT NOT NULL,
    DEPLOYMENT_ID BIGINT NOT NULL,
    SERIAL_NUMBER VARCHAR(100),
    PRIMARY KEY (OSD_RESOURCE_ID, DEPLOYMENT_ID)
);
