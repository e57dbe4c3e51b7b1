package com.me.mdm.core.enrollment;

/**
 * Apple account-driven user enrollment: a personal device enrolls with its user's Managed Apple
 * ID through the discovery JSON of a template (type 13).
 */
public class AppleAccountDrivenUserEnrollmentHandler extends AdminEnrollmentHandler {
}
