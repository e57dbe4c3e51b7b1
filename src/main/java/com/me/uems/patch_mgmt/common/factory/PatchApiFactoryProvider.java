package com.me.uems.patch_mgmt.common.factory;

import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.uems.patch_mgmt.patch_database_settings.util.PatchDatabaseSettingsAPI;

/**
 * Registry of the patch module's implementations, each named in conf/api-factory.properties.
 */
public class PatchApiFactoryProvider {

    public static PatchDatabaseSettingsAPI getPatchDatabaseSettingsApi() {
        return (PatchDatabaseSettingsAPI) ApiFactoryProvider.getImplClassInstance("PATCH_DATABASE_SETTINGS_API_CLASS");
    }
}
