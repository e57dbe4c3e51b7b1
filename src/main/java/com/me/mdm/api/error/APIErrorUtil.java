/*
 * Maps an API error code to an HTTP status and a message key. The table is read once, into the
 * shared instance's Properties, from conf/mdm-api-errors.properties. If the file is missing or
 * fails to load, this is logged and the table stays empty, so every code then gets 500 and no key.
 */
package com.me.mdm.api.error;

import java.io.InputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The error codes of the MDM REST API (conf/mdm-api-errors.properties: code=HTTP status,message
 * key). A code not listed there is answered as an internal error under its own code.
 */
public class APIErrorUtil {

    private static final Logger LOGGER = Logger.getLogger("MDMLogger");
    private static APIErrorUtil apiErrorUtil;
    private final Properties errors = new Properties();

    public static APIErrorUtil getInstance() {
        if (apiErrorUtil == null) {
            apiErrorUtil = new APIErrorUtil();
        }
        return apiErrorUtil;
    }

    private APIErrorUtil() {
        try (InputStream in = APIErrorUtil.class.getClassLoader().getResourceAsStream("conf/mdm-api-errors.properties")) {
            if (in != null) {
                errors.load(in);
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while loading the API error codes", ex);
        }
    }

    public int getHttpStatusCode(String errorCode) {
        String error = errorCode == null ? null : errors.getProperty(errorCode);
        // For an entry 404,some.key the status is 404, the trimmed part before the first comma; an
        // unknown or null code gives 500.
        return error == null ? 500 : Integer.parseInt(error.split(",")[0].trim());
    }

    public String getErrorI18nKey(String errorCode) {
        String error = errorCode == null ? null : errors.getProperty(errorCode);
        // Null for an unknown or null code, so callers must cope with a missing key.
        return error == null ? null : error.split(",")[1].trim();
    }
}
