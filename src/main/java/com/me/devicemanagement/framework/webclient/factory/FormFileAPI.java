package com.me.devicemanagement.framework.webclient.factory;

import com.adventnet.iam.security.UploadedFileItem;
import java.io.File;
import javax.servlet.http.HttpServletRequest;

/**
 * Files uploaded with a multipart form request, by form field name.
 */
public interface FormFileAPI {

    File getUploadedFile(HttpServletRequest request, String fieldName) throws Exception;

    UploadedFileItem getUploadedFileItem(HttpServletRequest request, String fieldName) throws Exception;
}
