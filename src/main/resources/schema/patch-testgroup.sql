-- The default customer's default deployment policy: deploy any time (no window, no reboot, no
-- wake-on-LAN), for every platform (PLATFORM_ID -1, which the test group's platform check skips).
-- PMService updates the customer's default policies' creation time at its first start.
INSERT INTO DeploymentTemplates (TEMPLATE_NAME, CUSTOMER_ID, PLATFORM_ID, IS_DEFAULT) SELECT 'Default Policy', CUSTOMER_ID, -1, TRUE FROM CustomerInfo WHERE CUSTOMER_NAME = 'DefaultCustomer';

-- The patch versions of a test group's collection (TestGroupService.deleteTestGroup deletes them by COLLECTION_ID only).
CREATE TABLE IF NOT EXISTS CollnPatchVersion (COLLECTION_ID BIGINT NOT NULL);
