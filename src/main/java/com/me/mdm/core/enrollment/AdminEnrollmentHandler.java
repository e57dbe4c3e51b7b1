package com.me.mdm.core.enrollment;

/**
 * The enrollment that an administrator's enrollment template sets up for its devices.
 */
public abstract class AdminEnrollmentHandler {
}
