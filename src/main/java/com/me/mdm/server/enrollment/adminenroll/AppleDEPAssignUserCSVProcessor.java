package com.me.mdm.server.enrollment.adminenroll;

/**
 * The bulk (CSV) assignment of users to devices enrolling through Apple Business Manager.
 */
public class AppleDEPAssignUserCSVProcessor {

    public String operationLabel = "AppleDEPAssignUser";
}
