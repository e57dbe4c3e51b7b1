package com.adventnet.sym.server.mdm.apps.ios.StatusHandler;

/**
 * A managed app on a device: what the device reports, what the server published and holds for
 * it, and the collection status and remarks decided from the two.
 */
public class ManagedAppStatusModel {

    public InstallationStatusFromDevice installationStatusFromDevice = new InstallationStatusFromDevice();
    public InstallationStatusFromDB installationStatusFromDB = new InstallationStatusFromDB();
    public Integer appCollectionStatus;
    public String appCollectionRemarks;
    public boolean isAppStatusChanged;
    public Integer packageType;

    public static class InstallationStatusFromDevice {
        public Long installedAppId;
        public String appVersion;
        public Long externalAppVersionId;
        public Integer appStatus;
    }

    public static class InstallationStatusFromDB {
        public Long publishedAppId;
        public String publishedAppVersion;
        public Long publishedExternalAppVersionId;
        public Long installedAppId;
        public Integer appStatus;
        public boolean isDeveloperModeNeeded;
        public boolean isHasUpdateAvailableValid;
        public boolean hasUpdateAvailable;
        public boolean isSingleAppKioskEnabled;
        public String appStoreURL;
    }
}
