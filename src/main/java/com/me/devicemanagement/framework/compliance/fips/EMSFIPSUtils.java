package com.me.devicemanagement.framework.compliance.fips;

import com.me.devicemanagement.framework.server.util.SyMUtil;

/**
 * Whether the server runs in FIPS mode, where only FIPS approved algorithms (SHA-256 and up, no
 * MD5 or SHA-1) may be used. Set by the server property fips.mode.enabled.
 */
public class EMSFIPSUtils {

    public static boolean isFIPSModeEnabled() {
        return Boolean.parseBoolean(SyMUtil.getProductSettingsProperty("fips.mode.enabled", "false"));
    }
}
