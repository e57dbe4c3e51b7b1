package com.me.uems.patch_mgmt.patch_database_settings.api.v1.model;

/**
 * Patch database settings of one platform, as PatchDatabasePlatformSettings holds them: whether the
 * operating system updates and the third-party updates of the platform are synced.
 */
public class PatchDatabaseSettings {

    private Boolean enableOSUpdates;
    private Boolean enableThirdPartyUpdates;

    public Boolean getEnableOSUpdates() {
        return enableOSUpdates;
    }

    public void setEnableOSUpdates(Boolean enableOSUpdates) {
        this.enableOSUpdates = enableOSUpdates;
    }

    public Boolean getEnableThirdPartyUpdates() {
        return enableThirdPartyUpdates;
    }

    public void setEnableThirdPartyUpdates(Boolean enableThirdPartyUpdates) {
        this.enableThirdPartyUpdates = enableThirdPartyUpdates;
    }
}
