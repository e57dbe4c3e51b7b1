/*
 * Groups static accessors by area; the nested SecuritySettings class returns whatever
 * SecuritySettingsService.getInstance() gives, without caching it here.
 */
package com.me.devicemanagement.framework.server.factory;

import com.me.ems.framework.securitysettings.api.core.SecuritySettingsService;

/**
 * The framework's services by area.
 */
public class ServiceFactoryProvider {

    public static class SecuritySettings {
        public static SecuritySettingsService getSecuritySettingsService() {
            return SecuritySettingsService.getInstance();
        }
    }
}
