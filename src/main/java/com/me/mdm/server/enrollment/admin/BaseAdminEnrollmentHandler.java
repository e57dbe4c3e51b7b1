package com.me.mdm.server.enrollment.admin;

import com.me.mdm.core.enrollment.AdminEnrollmentHandler;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;

import org.json.JSONObject;

/**
 * An administrator's enrollment template of one type (TEMPLATE_TYPE): its details and the
 * enrollment it sets up.
 */
public abstract class BaseAdminEnrollmentHandler {

    protected Integer templateType;

    public BaseAdminEnrollmentHandler(Integer templateType) {
        this.templateType = templateType;
    }

    protected abstract AdminEnrollmentHandler getHandler();

    /** The label of the bulk operation (CSV) of the template's devices; null when it has none. */
    public abstract String getOperationLabelForTemplate();

    public abstract JSONObject getEnrollmentDetails(JSONObject requestJSON) throws Exception;

    /** The file's content, in Base64 when asked. */
    protected String getEncodedFileContent(String filePath, Boolean isBase64Encoded) throws Exception {
        byte[] content = Files.readAllBytes(Paths.get(filePath));
        return Boolean.TRUE.equals(isBase64Encoded) ? Base64.getEncoder().encodeToString(content) : new String(content, StandardCharsets.UTF_8);
    }
}
