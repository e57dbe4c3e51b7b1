package com.me.ems.onpremise.security.securitysettings;

import com.me.devicemanagement.framework.server.util.SecurityUtil;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Security settings of the on-premise server kept as security parameters.
 */
public class SecuritySettingsUtil {
    private static SecuritySettingsUtil securitySettingsUtil = null;
    /** Advice after a NAT change: none, or enable trusted (strict HTTPS) communication. */
    public static final int NO_SECURITY_ADVISORY = 0;
    public static final int ENABLE_TRUSTED_COMMUNICATION_ADVISORY = 1;

    public static synchronized SecuritySettingsUtil getInstance() {
        if (securitySettingsUtil == null) {
            securitySettingsUtil = new SecuritySettingsUtil();
        }
        return securitySettingsUtil;
    }

    /** Turns trusted (strict HTTPS) communication on or off as isStrictHttpsCommEnabled says. */
    public static void updateEnableStrictHttpsComm(Map securitySettingsDetails) {
        Object enabled = securitySettingsDetails.get("isStrictHttpsCommEnabled");
        if (enabled != null) {
            SecurityUtil.updateAdvancedSecurityDetail(SecurityUtil.TRUSTED_COMMUNICATION, Boolean.parseBoolean(String.valueOf(enabled)) ? "1" : "0");
        }
    }

    /** Days until the time (milliseconds) kept in the security parameter; 0 when none is kept. */
    public Long getExpiryInDaysFromSecurityParams(String paramName) {
        String expiryTime = SecurityUtil.getAdvancedSecurityDetail(paramName);
        if (expiryTime == null || expiryTime.isEmpty()) {
            return 0L;
        }
        return TimeUnit.MILLISECONDS.toDays(Long.parseLong(expiryTime) - System.currentTimeMillis());
    }

    public int getSecurityAdvisoryCodeAfterSavedNatSetting() {
        return SecurityUtil.getTrustedCommunicationStatus() ? NO_SECURITY_ADVISORY : ENABLE_TRUSTED_COMMUNICATION_ADVISORY;
    }
}
