package com.me.ems.onpremise.security.securegatewayserver.core;

import com.me.devicemanagement.framework.server.util.SecurityUtil;

/**
 * The secure gateway server: whether one is configured and whether its web console access is on
 * (security parameters isSGSConfigured and isSGSUIEnabled).
 */
public class SecureGatewayServerUtils {

    public static boolean isSecureGatewayServerConfigured() {
        return Boolean.parseBoolean(SecurityUtil.getAdvancedSecurityDetail("isSGSConfigured"));
    }

    /** Whether the gateway reported itself up at its last status sync (SecureGatewayServerPropertiesUtils serverStatus). */
    public static boolean isSecureGatewayServerRunning() {
        return "running".equalsIgnoreCase(SecureGatewayServerPropertiesUtils.getSGSSyncProperty("serverStatus"));
    }

    public static boolean isSgsUiAccessEnabled() {
        return Boolean.parseBoolean(SecurityUtil.getAdvancedSecurityDetail("isSGSUIEnabled"));
    }
}
