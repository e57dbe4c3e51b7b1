package com.me.mdm.webclient.filter;

import com.me.ems.framework.common.factory.UnifiedAuthenticationService;

import java.util.Enumeration;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

/**
 * Helpers of the authentication handlers of device requests, and the MDM handlers that the server's
 * authentication filter chooses by a URL's auth handler.
 */
public class AuthenticationHandlerUtil {

    /** The request's parameters, each with its first value. */
    public static HashMap getParameterValueMap(HttpServletRequest request) {
        HashMap parameters = new HashMap();
        Enumeration<String> names = request.getParameterNames();
        while (names.hasMoreElements()) {
            String name = names.nextElement();
            parameters.put(name, request.getParameter(name));
        }
        return parameters;
    }

    /** The text without the characters that XML 1.0 does not allow, so that a device's plist parses. */
    public static String sanitizeXML(String xml) {
        if (xml == null) {
            return null;
        }
        StringBuilder sanitized = new StringBuilder(xml.length());
        xml.codePoints().filter(c -> c == 0x9 || c == 0xA || c == 0xD || (c >= 0x20 && c <= 0xD7FF)
                || (c >= 0xE000 && c <= 0xFFFD) || (c >= 0x10000 && c <= 0x10FFFF)).forEach(sanitized::appendCodePoint);
        return sanitized.toString();
    }

    /** The MDM device handlers by the auth-handler names of the URLs they check. */
    public static HashMap<String, UnifiedAuthenticationService> getAuthenticationHandlersForDC() {
        HashMap<String, UnifiedAuthenticationService> handlers = new HashMap<>();
        handlers.put("mdmDeviceUnifiedAuth", new MDMDeviceUnifiedAuthenticationHandler());
        handlers.put("plistUnifiedAuth", new PlistAuthenticationHandler());
        handlers.put("mdmUploadUnifiedAuth", new MDMUploadUnifiedAuthenticationHandler());
        return handlers;
    }
}
