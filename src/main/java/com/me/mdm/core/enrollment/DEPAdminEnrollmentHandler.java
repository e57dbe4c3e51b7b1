package com.me.mdm.core.enrollment;

/**
 * Enrollment of devices assigned to the server in Apple Business Manager (DEP).
 */
public class DEPAdminEnrollmentHandler extends AdminEnrollmentHandler {
}
