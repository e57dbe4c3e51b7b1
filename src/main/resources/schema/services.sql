-- Tables of the services' start steps (com.adventnet.sym.server.service).
-- Advanced search parameters by module; PMPServiceUtil.hideAdvSearchParams hides those outside the patch edition.
CREATE TABLE IF NOT EXISTS AdvSearchParams (
    PARAM_ID BIGINT AUTO_INCREMENT PRIMARY KEY,
    PARAM_NAME VARCHAR(200) NOT NULL,
    MODULE_NAME VARCHAR(100) NOT NULL,
    IS_VISIBLE BOOLEAN DEFAULT TRUE NOT NULL
);
