package com.me.devicemanagement.framework.webclient.factory;

import com.adventnet.iam.security.UploadedFileItem;
import java.io.File;
import javax.servlet.http.HttpServletRequest;

/**
 * Files uploaded with a multipart form request, by form field name.
 */
public interface FormFileAPI {

    /** The uploaded file of the field, or null when there is none or the upload cannot be read. */
    File getUploadedFile(HttpServletRequest request, String fieldName);

    /** The uploaded file item of the field, or null; an unreadable upload fails with an unchecked exception. */
    UploadedFileItem getUploadedFileItem(HttpServletRequest request, String fieldName);
}
