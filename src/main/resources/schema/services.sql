-- Tables of the services' start steps (com.adventnet.sym.server.service).
-- Advanced search parameters by module; PMPServiceUtil.hideAdvSearchParams hides those outside the patch edition.
CREATE TABLE IF NOT EXISTS AdvSearchParams (
    PARAM_ID BIGINT AUTO_INCREMENT PRIMARY KEY,
    PARAM_NAME VARCHAR(200) NOT NULL,
    MODULE_NAME VARCHAR(100) NOT NULL,
    IS_VISIBLE BOOLEAN DEFAULT TRUE NOT NULL
);

-- Approval of new computers (SoMApprovalUtil): per customer whether devices wait for approval, and the approving criteria.
CREATE TABLE IF NOT EXISTS SoMApprovalSettings (
    CUSTOMER_ID BIGINT PRIMARY KEY,
    DEVICES_FOR_APPROVAL BOOLEAN DEFAULT FALSE NOT NULL
);
CREATE TABLE IF NOT EXISTS SoMApprovalCriteria (
    CRITERIA_ID BIGINT AUTO_INCREMENT PRIMARY KEY,
    CUSTOMER_ID BIGINT NOT NULL,
    CRITERIA_TYPE VARCHAR(50) NOT NULL,
    CRITERIA_VALUE VARCHAR(500) NOT NULL
);
