/*
 * Scores and reports the HTTPS sign-in setting, and saves it together with the flag for automatic
 * approval of emergency updates. setSecureSettings adds one point to the basic total and one to
 * the secure score only while HTTPS sign-in is on, so this class contributes 1 of 1 or 0 of 1. The
 * alert check reads the same security parameter, so the score and the alert always agree.
 */
package com.me.dc.securitysettings.core;

import com.adventnet.sym.server.util.SecurityUtil;
import com.me.devicemanagement.framework.server.eventlog.DCEventLogUtil;
import com.me.ems.framework.securitysettings.api.v1.model.SecuritySettingsModel;

import java.util.Map;
import java.util.logging.Logger;

/**
 * The security settings that every edition has: sign-in over HTTPS (scored) and the automatic
 * approval of emergency fixes, whose flag is the security parameter enableEMM.
 */
public class DCCoreSecuritySettingsImpl implements SecuritySettingsAPI {
    protected static Logger logger = Logger.getLogger("SecurityLogger");

    public void setSecureSettings(SecuritySettingsModel securitySettingsModel) throws Exception {
        boolean httpsLogin = Boolean.parseBoolean(SecurityUtil.getSecurityParameter(SecuritySettingsConstants.HTTPS_LOGIN_ENABLED));
        // The total rises even when the setting is off, so an off setting counts as 0 out of 1
        // rather than being left out.
        securitySettingsModel.incrementBasicSettingTotalScore(1.0);
        if (httpsLogin) {
            securitySettingsModel.incrementBasicSettingSecureScore(1.0);
        }
        securitySettingsModel.setBasicSettings("isHttpsLoginEnabled", httpsLogin);
    }

    public void saveSecureSettings(Map securitySettingsDetails, String userName, Long customerId) throws Exception {
        // Only keys present in the map are applied; a missing key leaves that setting as it was.
        if (securitySettingsDetails.containsKey("isHttpsLoginEnabled")) {
            // The value must be a Boolean object for this cast.
            boolean httpsLogin = (Boolean) securitySettingsDetails.get("isHttpsLoginEnabled");
            SecurityUtil.secureLogin(httpsLogin);
            // Enabling logs event 11003 with the enable message and disabling logs 11004 with the
            // disable message, both for the given user.
            DCEventLogUtil.getInstance().addEvent(httpsLogin ? 11003 : 11004, userName, null, httpsLogin ? "dc.admin.security.settings.enable.https" : "dc.admin.security.settings.disable.https", null, true);
        }
        if (securitySettingsDetails.containsKey("isEmergencyUpdateAutoApproveEnabled")) {
            // String.valueOf stores whatever value arrived, so Boolean true is stored as "true".
            SecurityUtil.updateSecurityParameter("enableEMM", String.valueOf(securitySettingsDetails.get("isEmergencyUpdateAutoApproveEnabled")));
        }
    }

    /** The security icon and message show while a basic setting is not secure. */
    public void getSecuritySettingAlertDetails(SecuritySettingsModel securitySettingsModel) throws Exception {
        // A missing parameter parses as false, so the icon and message are switched on.
        if (!Boolean.parseBoolean(SecurityUtil.getSecurityParameter(SecuritySettingsConstants.HTTPS_LOGIN_ENABLED))) {
            securitySettingsModel.setSecurityIconNeed(true);
            securitySettingsModel.setSecurityMsgNeed(true);
        }
    }
}
