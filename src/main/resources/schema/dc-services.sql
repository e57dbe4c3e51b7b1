-- dc services: rebranding, custom columns, software packages.

-- The company's contact details shown by the rebranded console (one row).
CREATE TABLE IF NOT EXISTS RebrandCommDetails (
    COMM_ID BIGINT AUTO_INCREMENT PRIMARY KEY,
    DOOR_NO VARCHAR(250), STREET VARCHAR(250), LANDMARK VARCHAR(250), CITY VARCHAR(250),
    POSTALCODE VARCHAR(50), STATE VARCHAR(250), COUNTRY VARCHAR(250), LANDLINE VARCHAR(100),
    FAX VARCHAR(100), EMAIL VARCHAR(250)
);

-- The web console's logo of each customer (path under the client data parent folder).
CREATE TABLE IF NOT EXISTS WebconsoleRebranding (
    CUSTOMER_ID BIGINT PRIMARY KEY,
    LOGO_PATH VARCHAR(1000),
    MODIFIEDTIME BIGINT
);

-- The agent's branding of each customer: tray text and icon (path under the client data parent folder).
CREATE TABLE IF NOT EXISTS AgentRebranding (
    CUSTOMER_ID BIGINT PRIMARY KEY,
    BRAND_TEXT VARCHAR(250),
    ICON_PATH VARCHAR(1000),
    IS_REBRANDED BOOLEAN DEFAULT FALSE,
    MODIFIEDTIME BIGINT
);

-- Custom columns: the custom field tables (one row per computer, MSP customer; software's is in
-- sym-server.sql), the columns' settings (CustomColumnDetails, core-other.sql) and the
-- user-defined data types.
CREATE TABLE IF NOT EXISTS ManagedComputerCustomFields (RESOURCE_ID BIGINT PRIMARY KEY);
CREATE TABLE IF NOT EXISTS MspCustomerCustomFields (CUSTOMER_ID BIGINT PRIMARY KEY);
ALTER TABLE CustomColumnDetails ADD COLUMN IF NOT EXISTS COLUMN_ID BIGINT AUTO_INCREMENT;
ALTER TABLE CustomColumnDetails ADD COLUMN IF NOT EXISTS DATA_TYPE VARCHAR(50);
ALTER TABLE CustomColumnDetails ADD COLUMN IF NOT EXISTS EXTENDED_DATA_TYPE VARCHAR(250);
ALTER TABLE CustomColumnDetails ADD COLUMN IF NOT EXISTS DEFAULT_VALUE VARCHAR(1000);
ALTER TABLE CustomColumnDetails ADD COLUMN IF NOT EXISTS DESCRIPTION VARCHAR(1000);
CREATE TABLE IF NOT EXISTS CustomDataType (
    DATA_TYPE_NAME VARCHAR(250) PRIMARY KEY,
    BASE_TYPE VARCHAR(50) NOT NULL,
    SIZE INTEGER,
    DEFAULT_VALUE VARCHAR(1000),
    ALLOWED_VALUES VARCHAR(4000)
);

-- The mobile devices allotted to each MSP customer.
CREATE TABLE IF NOT EXISTS DeviceLimitToCustomerMapping (CUSTOMER_ID BIGINT PRIMARY KEY, NO_OF_DEVICES INTEGER);
