-- Security add-on: the computers and custom groups the add-on manages.

-- Computers the security add-on manages (SecurityAddonHandler, the licence and custom-group listeners).
CREATE TABLE IF NOT EXISTS SecurityManagedResource (
    SECURITY_MNGD_RESOURCE_ID BIGINT AUTO_INCREMENT PRIMARY KEY,
    RESOURCE_ID BIGINT NOT NULL UNIQUE
);

-- Computers and custom groups chosen for the add-on (limited-computer selection).
CREATE TABLE IF NOT EXISTS SecurityManagedEntity (
    SECURITY_MNGD_ENTITY_ID BIGINT AUTO_INCREMENT PRIMARY KEY,
    RESOURCE_ID BIGINT NOT NULL UNIQUE
);

-- The reports (view ids) each scheduled report task sends; a disabled add-on's views leave it.
CREATE TABLE IF NOT EXISTS ScheduleRepToReportRel (
    TASK_ID BIGINT NOT NULL,
    REPORT_ID BIGINT NOT NULL,
    PRIMARY KEY (TASK_ID, REPORT_ID)
);

-- The security add-on's computers (view addonResourceView, SecurityAddonViewController: managed computers,
-- narrowed to a custom group's).
INSERT INTO ViewConfiguration (VIEWNAME, CONTROLLER_CLASS, BASE_TABLE) VALUES ('addonResourceView', 'com.adventnet.sym.webclient.addons.SecurityAddonViewController', 'ManagedComputer');
INSERT INTO ViewJoin (VIEWNAME, JOIN_INDEX, BASE_TABLE, REFERENCED_TABLE, BASE_COLUMN, REFERENCED_COLUMN, JOIN_TYPE) VALUES
('addonResourceView', 1, 'ManagedComputer', 'Resource', 'RESOURCE_ID', 'RESOURCE_ID', 2),
('addonResourceView', 2, 'ManagedComputer', 'Computer', 'RESOURCE_ID', 'RESOURCE_ID', 2);
