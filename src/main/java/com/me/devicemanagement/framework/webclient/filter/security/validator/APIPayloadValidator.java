package com.me.devicemanagement.framework.webclient.filter.security.validator;

import com.adventnet.iam.security.IAMSecurityException;
import com.me.devicemanagement.framework.server.util.DMSecurityUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.io.File;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.xml.sax.InputSource;

/**
 * Checks a payload that came in on a request against the web application's payload rule for the
 * request (path, media type and operation: getUniqueID). The rules are kept in the server home
 * (setting payload.validation.rules, a JSON object of unique id to payload format: json, xml or
 * text); a request without a rule is refused with RULE_NOT_DEFINED.
 */
public class APIPayloadValidator {

    private static final Logger LOGGER = Logger.getLogger("SecurityLogger");

    public static String getUniqueID(String requestURI, String contentType, String operationValue) {
        String mediaType = contentType == null ? "" : contentType.split(";")[0].trim().toLowerCase();
        return requestURI + "|" + mediaType + "|" + (operationValue == null ? "" : operationValue);
    }

    public static boolean validatePayload(String servletContextPath, String requestURI, String contentType, String payload, String operationValue) {
        String uniqueID = getUniqueID(requestURI, contentType, operationValue);
        String format = getRules().optString(uniqueID, null);
        if (format == null) {
            throw new IAMSecurityException("RULE_NOT_DEFINED");
        }
        try {
            if ("json".equals(format)) {
                Object value = new JSONTokener(payload).nextValue();
                return value instanceof JSONObject || value instanceof JSONArray;
            } else if ("xml".equals(format)) {
                DMSecurityUtil.getDocumentBuilder().parse(new InputSource(new StringReader(payload)));
            }
            return true;
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Payload of {0}{1} is not valid {2}: {3}", new Object[]{servletContextPath, uniqueID, format, ex.getMessage()});
            return false;
        }
    }

    private static JSONObject getRules() {
        File rules = new File(SyMUtil.getInstallationDir(), SyMUtil.getProductSettingsProperty("payload.validation.rules", "conf/payload-validation-rules.json"));
        try {
            if (rules.isFile()) {
                return new JSONObject(new String(Files.readAllBytes(rules.toPath()), StandardCharsets.UTF_8));
            }
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Cannot read the payload rules " + rules, ex);
        }
        return new JSONObject();
    }
}
