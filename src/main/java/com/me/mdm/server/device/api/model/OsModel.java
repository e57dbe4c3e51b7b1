/*
 * Holds six strings that describe a device's OS update. Each string is set only through its own
 * setter. Nothing inside the class reads them back.
 */
package com.me.mdm.server.device.api.model;

/**
 * The operating system of a device as the device API answers it (Chrome devices: the state of its OS update).
 */
public class OsModel {

    /**
     * The status is stored as it is given; nothing here checks it against a set of known values.
     */
    private String osUpdateStatus;
    /**
     * This and the other time fields are plain strings, so no date format or time zone is parsed
     * or converted here.
     */
    private String osUpdateCheckTime;
    private String osUpdateRebootTime;
    private String osUpdateTargetKioskAppVersion;
    private String osUpdateTargetOsversion;
    private String osUpdateTime;

    public void setOsUpdateStatus(String osUpdateStatus) {
        this.osUpdateStatus = osUpdateStatus;
    }

    public void setOsUpdateCheckTime(String osUpdateCheckTime) {
        this.osUpdateCheckTime = osUpdateCheckTime;
    }

    public void setOsUpdateRebootTime(String osUpdateRebootTime) {
        this.osUpdateRebootTime = osUpdateRebootTime;
    }

    public void setOsUpdateTargetKioskAppVersion(String osUpdateTargetKioskAppVersion) {
        this.osUpdateTargetKioskAppVersion = osUpdateTargetKioskAppVersion;
    }

    public void setOsUpdateTargetOsversion(String osUpdateTargetOsversion) {
        this.osUpdateTargetOsversion = osUpdateTargetOsversion;
    }

    public void setOsUpdateTime(String osUpdateTime) {
        this.osUpdateTime = osUpdateTime;
    }
}
