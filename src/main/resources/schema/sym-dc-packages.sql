-- Software packages made by hand (PackageService): the install files and commands of a package,
-- its state (1 archived: in the package trash), and whether it installs from an HTTP URL (1).
-- Named to load after sym-core2.sql, which creates SWPackage.
ALTER TABLE SWPackage ADD COLUMN IF NOT EXISTS PACKAGE_STATE INTEGER DEFAULT 0;
ALTER TABLE SWPackage ADD COLUMN IF NOT EXISTS PACKAGE_PATH VARCHAR(2000);
ALTER TABLE SWPackage ADD COLUMN IF NOT EXISTS ROOT_PATH VARCHAR(2000);
ALTER TABLE SWPackage ADD COLUMN IF NOT EXISTS TRANSFORMS_FILE VARCHAR(2000);
ALTER TABLE SWPackage ADD COLUMN IF NOT EXISTS INSTALL_CMD_PARAMS VARCHAR(2000);
ALTER TABLE SWPackage ADD COLUMN IF NOT EXISTS UNINSTALL_CMD VARCHAR(2000);
ALTER TABLE SWPackage ADD COLUMN IF NOT EXISTS HTTP_URL_OPTION INTEGER DEFAULT 0;

-- The uploaded files (DCFiles) a package installs.
CREATE TABLE IF NOT EXISTS SWPackageToFiles (
    PACKAGE_ID BIGINT NOT NULL,
    FILE_ID BIGINT NOT NULL,
    PRIMARY KEY (PACKAGE_ID, FILE_ID)
);

-- The configuration collections that deploy a package (alive, trashed with COLLECTION_STATE 3, or
-- saved as a template through CollectionTemplate).
CREATE TABLE IF NOT EXISTS SWPackageToCollection (
    PACKAGE_ID BIGINT NOT NULL,
    COLLECTION_ID BIGINT NOT NULL,
    PRIMARY KEY (PACKAGE_ID, COLLECTION_ID)
);

-- The user (AaaLogin.USER_ID) who created each collection.
CREATE VIEW IF NOT EXISTS DCUsersCollectionMapping AS
    SELECT c.COLLECTION_ID, l.USER_ID AS DC_USER_ID FROM Collection c INNER JOIN AaaLogin l ON l.LOGIN_ID = c.CREATED_BY;

-- The customer's share for package files: its path, whether packages must lie on it (locked), and
-- the account each share folder is reached with.
CREATE TABLE IF NOT EXISTS SWShareSettings (
    CUSTOMER_ID BIGINT PRIMARY KEY,
    SHARE_PATH VARCHAR(2000),
    IS_LOCKED BOOLEAN DEFAULT FALSE
);
CREATE TABLE IF NOT EXISTS SWSharePathDetails (
    CUSTOMER_ID BIGINT NOT NULL,
    SHARE_PATH VARCHAR(2000) NOT NULL,
    USER_NAME VARCHAR(250),
    DOMAIN_NAME VARCHAR(250),
    PRIMARY KEY (CUSTOMER_ID, SHARE_PATH)
);

-- The Linux non-security package listing, once a day from ten minutes after start.
INSERT INTO SchedulerClasses (SCHEDULER_NAME, TASK_NAME, CLASS_NAME, SCHEDULE_TYPE, TIME_PERIOD, UNIT_OF_TIME, NEXT_EXEC_TIME)
    VALUES ('LinuxNonSecurityPackageAutomationScheduler', 'LinuxNonSecurityPackageAutomationTask', 'com.me.dconpremise.server.task.LinuxNonSecurityPackageAutomationTask', 'Hourly', 24, 'hours', 600000);
