package com.me.ems.onpremise.security.securitysettings;

public class SecuritySettingsUtil {
}
