/*
 * Gets the settings through whichever SecuritySettingsAPI class is registered under
 * DC_SECURITYSETTINGS_API_CLASS_NAME, which fills a fresh model, then returns both setting maps
 * and a single percentage. The instance is a singleton created on first use under synchronized.
 */
package com.me.ems.framework.securitysettings.api.core;

import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.ems.framework.securitysettings.api.v1.model.SecuritySettingsModel;

import java.util.HashMap;
import java.util.Map;

/**
 * A customer's security settings as the registered SecuritySettingsAPI scores them, with
 * securePercentage: the secure share of every scored setting, in whole percent.
 */
public class SecuritySettingsService {

    private static SecuritySettingsService securitySettingsService = null;

    public static synchronized SecuritySettingsService getInstance() {
        if (securitySettingsService == null) {
            securitySettingsService = new SecuritySettingsService();
        }
        return securitySettingsService;
    }

    public Map getSecuritySettingsDetails(Long customerId) throws Exception {
        SecuritySettingsModel model = new SecuritySettingsModel(customerId, null);
        ((SecuritySettingsAPI) ApiFactoryProvider.getImplClassInstance("DC_SECURITYSETTINGS_API_CLASS_NAME")).setSecuritySettings(model);
        double totalScore = model.getBasicSettingTotalScore() + model.getAdvancedSettingTotalScore();
        double secureScore = model.getBasicSettingSecureScore() + model.getAdvancedSettingSecureScore();
        Map details = new HashMap();
        details.put("basicSettings", model.getBasicSettings());
        details.put("advancedSettings", model.getAdvancedSettings());
        // Basic and advanced scores are pooled before dividing: secure 3+4 of total 5+5 gives
        // round(70.0) = 70; a zero total gives 0 instead of dividing by zero.
        details.put("securePercentage", totalScore == 0 ? 0L : Math.round(secureScore * 100 / totalScore));
        return details;
    }
}
