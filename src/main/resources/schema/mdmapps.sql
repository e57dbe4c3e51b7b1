-- MDM apps: columns of tables that mdm.sql creates (this file loads after it).
-- Profiles: platform and who last changed them; models: MODEL_TYPE (0 iPod, 1 phone, 2 tablet,
-- 3 laptop, 4 desktop, 5 TV); apps bought through a store's portal (Apps and Books, managed Google Play).
ALTER TABLE Profile ADD COLUMN IF NOT EXISTS PLATFORM_TYPE INTEGER;
ALTER TABLE Profile ADD COLUMN IF NOT EXISTS LAST_MODIFIED_BY BIGINT;
ALTER TABLE MdModelInfo ADD COLUMN IF NOT EXISTS MODEL_TYPE INTEGER;
ALTER TABLE MdPackageToAppGroup ADD COLUMN IF NOT EXISTS IS_PURCHASED_FROM_PORTAL BOOLEAN DEFAULT FALSE;
-- Store apps: the App Store id of each app version; how each app group is licensed (LICENSE_TYPE 1 Apps and Books, 2 redemption codes).
ALTER TABLE MdPackageToAppData ADD COLUMN IF NOT EXISTS STORE_ID VARCHAR(100);
CREATE TABLE IF NOT EXISTS MdAppLicenseDetails (APP_GROUP_ID BIGINT PRIMARY KEY, LICENSE_TYPE INTEGER);
