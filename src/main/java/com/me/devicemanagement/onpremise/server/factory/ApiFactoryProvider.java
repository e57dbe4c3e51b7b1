/*
 * Adds four typed getters to the framework's provider. Each one passes a fixed key to the
 * inherited getImplClassInstance and casts the result to the interface it returns.
 */
package com.me.devicemanagement.onpremise.server.factory;

import com.me.devicemanagement.onpremise.server.admin.AdminSettingsAPI;
import com.me.devicemanagement.onpremise.server.settings.nat.NATSettingsAPI;

/**
 * The API registry of the on-premise server: the framework's getters, with the on-premise ones
 * registered in conf/api-factory.properties like them.
 */
public class ApiFactoryProvider extends com.me.devicemanagement.framework.server.factory.ApiFactoryProvider {

    /**
     * The cast throws a ClassCastException when the class behind the key does not implement the
     * returned interface; a null result comes back as null.
     */
    public static AdminSettingsAPI getAdminSettingsAPI() {
        return (AdminSettingsAPI) getImplClassInstance("DM_ADMIN_SETTINGS_API_CLASS");
    }

    public static NATSettingsAPI getNATSettingsAPIHandler() {
        return (NATSettingsAPI) getImplClassInstance("DM_NAT_SETTINGS_API_CLASS");
    }

    public static com.me.ems.onpremise.server.api.v1.service.FosServerSettingsService getFosServiceClass() {
        return (com.me.ems.onpremise.server.api.v1.service.FosServerSettingsService) getImplClassInstance("DM_FOS_SERVICE_CLASS");
    }

    public static com.me.ems.onpremise.security.breachnotification.core.SecuritySummaryAPI getSecuritySummaryAPI() {
        return (com.me.ems.onpremise.security.breachnotification.core.SecuritySummaryAPI) getImplClassInstance("DM_SECURITY_SUMMARY_API_CLASS");
    }
}
