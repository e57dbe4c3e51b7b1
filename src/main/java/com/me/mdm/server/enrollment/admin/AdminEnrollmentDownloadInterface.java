package com.me.mdm.server.enrollment.admin;

import com.me.mdm.server.enrollment.api.model.enrollmenttemplate.EnrollmentTemplateModel;

/**
 * An enrollment template whose administrator downloads a file for it (Base64 text).
 */
public interface AdminEnrollmentDownloadInterface {

    String getEncodedFileContent(EnrollmentTemplateModel enrollTemplateModel) throws Exception;
}
