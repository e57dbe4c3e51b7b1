package com.me.dc.securitysettings.core;

/**
 * Constants of the security settings.
 */
public class SecuritySettingsConstants {
    /** The security settings' secure gateway server tab of the web console. */
    public static final String SGS_TAB_URL = "/webclient#/uems/admin/security-settings/secure-gateway-server";
    /** Security parameter: whether technicians sign in over HTTPS. */
    public static final String HTTPS_LOGIN_ENABLED = "HTTPS_LOGIN_ENABLED";
}
