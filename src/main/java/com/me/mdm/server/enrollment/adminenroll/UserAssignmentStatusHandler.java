package com.me.mdm.server.enrollment.adminenroll;

import com.me.devicemanagement.framework.server.csv.CSVImportStatusHandler;

/**
 * The state of the CSV imports that assign users to devices (operations ending in _AssignUser).
 */
public class UserAssignmentStatusHandler extends CSVImportStatusHandler {

    private static UserAssignmentStatusHandler userAssignmentStatusHandler;

    public static UserAssignmentStatusHandler getInstance() {
        if (userAssignmentStatusHandler == null) {
            userAssignmentStatusHandler = new UserAssignmentStatusHandler();
        }
        return userAssignmentStatusHandler;
    }
}
