package com.me.ems.framework.securitysettings.api.core;

import com.me.ems.framework.securitysettings.api.v1.model.SecuritySettingsModel;

import java.util.Map;

/**
 * The server's security settings: each setting with its score, saving them, the security advice
 * and whether the settings page has to lead elsewhere.
 */
public interface SecuritySettingsAPI {

    void setSecuritySettings(SecuritySettingsModel securitySettingsModel) throws Exception;

    void saveSecuritySettings(Map securitySettingsDetails, String userName, Long customerId) throws Exception;

    void setSecurityAlertDetails(SecuritySettingsModel securitySettingsModel) throws Exception;

    void setSecurityRedirectionDetails(SecuritySettingsModel securitySettingsModel) throws Exception;
}
