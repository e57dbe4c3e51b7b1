-- Help desk solution settings (com.me.dconpremise.server.mesolutions.util.SolutionUtilImpl).
-- Saved server settings of each integrated application (APPNAME HelpDesk, AssetExplorer, HelpDeskOD, ELA).
CREATE TABLE IF NOT EXISTS ApplnServerSettings (
    APPNAME VARCHAR(100) PRIMARY KEY,
    SERVER VARCHAR(250),
    PORT VARCHAR(10),
    PROTOCOL VARCHAR(10),
    AUTHENDICATION_KEY VARCHAR(500),
    IS_ENABLED BOOLEAN,
    CREATED_TIME BIGINT,
    MODIFIED_TIME BIGINT
);
-- The integrated applications; STATUS 1 while integrated, 2 once turned off.
CREATE TABLE IF NOT EXISTS IntegratedApplication (
    APPLICATION_ID BIGINT AUTO_INCREMENT PRIMARY KEY,
    APPLICATION_NAME VARCHAR(100) UNIQUE,
    STATUS INTEGER
);
