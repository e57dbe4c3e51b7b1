package com.me.mdm.core.enrollment;

public class EnrollmentTemplateHandler {
}
