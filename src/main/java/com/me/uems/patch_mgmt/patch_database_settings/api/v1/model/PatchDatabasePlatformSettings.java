/*
 * Request and response model for patch database settings: one PatchDatabaseSettings per platform
 * (Windows, Linux and Mac) plus the superseded-patch options. The controller fills it from the PUT
 * payload map with unknown keys ignored, so any platform or option missing from the payload stays
 * null.
 */
package com.me.uems.patch_mgmt.patch_database_settings.api.v1.model;

public class PatchDatabasePlatformSettings
{
    private PatchDatabaseSettings windows;
    private PatchDatabaseSettings linux;
    private PatchDatabaseSettings mac;
    /**
     * Boxed, so null means the payload did not set it, which differs from false.
     */
    private Boolean enableSupersededPatches;

    public String getSupersededMonths() {
        return supersededMonths;
    }

    public void setSupersededMonths(String supersededMonths) {
        this.supersededMonths = supersededMonths;
    }

    /**
     * Stored as a string, with no numeric check in this class; its accessors are declared above
     * the field.
     */
    private String supersededMonths;

    public PatchDatabaseSettings getWindows() {
        return windows;
    }

    public void setWindows(PatchDatabaseSettings windows) {
        this.windows = windows;
    }

    public PatchDatabaseSettings getLinux() {
        return linux;
    }

    public void setLinux(PatchDatabaseSettings linux) {
        this.linux = linux;
    }

    public PatchDatabaseSettings getMac() {
        return mac;
    }

    public void setMac(PatchDatabaseSettings mac) {
        this.mac = mac;
    }

    public Boolean getEnableSupersededPatches() {
        return enableSupersededPatches;
    }

    public void setEnableSupersededPatches(Boolean enableSupersededPatches) {
        this.enableSupersededPatches = enableSupersededPatches;
    }
}
