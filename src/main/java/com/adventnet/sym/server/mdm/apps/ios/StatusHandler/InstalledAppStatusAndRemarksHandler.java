/*
 * Works out the catalog status and remark for an iOS app that the device reports as installed, by
 * comparing what the device reports with what was published. The entry method picks one of two
 * comparison paths. If both external app version ids are usable, it compares those ids. Otherwise
 * it compares app ids and version strings. Each path writes INSTALLED_APP_ID, STATUS and REMARKS
 * into the given row, and some branches also set appCollectionStatus and appCollectionRemarks on
 * the shared model, so the caller gets both the row update and the collection-level outcome.
 */
package com.adventnet.sym.server.mdm.apps.ios.StatusHandler;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.mdm.server.apps.IOSAppVersionChecker;
import com.me.mdm.server.tracker.mics.MICSAppInstallationFeatureController;

import java.util.logging.Level;
import java.util.logging.Logger;

public class InstalledAppStatusAndRemarksHandler implements AppStatusAndRemarksHandler {

    Logger logger = Logger.getLogger("MDMConfigLogger");
    
    /**
     * Example: if the device reports an external version id of 0 or null, the ids are not usable,
     * so the version-string path runs instead.
     */
    @Override
    public void updateAppStatusAndRemarks(ManagedAppStatusModel appInfo, Row appRelRow, DataObject appCatalogDO) {

        if(!hasValidExternalAppVersionId(appInfo.installationStatusFromDevice.externalAppVersionId,  appInfo.installationStatusFromDB.publishedExternalAppVersionId)) {
            checkAppVersionAndUpdateStatusAndRemarks(appInfo, appRelRow);
        }
        else {
            checkExternalAppIdAndUpdateStatusAndRemarks(appInfo, appRelRow);
        }
    }

    /**
     * Branches are tried in order and the first match wins. The device's installedAppId must be
     * non-null, because equals is called on it in the first two conditions.
     */
    private void checkAppVersionAndUpdateStatusAndRemarks(ManagedAppStatusModel appInfo, Row appRelRow) {
        
        // A matching app id with developer mode required counts as installed. This branch changes
        // only the remark on the model and leaves appCollectionStatus untouched.
        if (appInfo.installationStatusFromDB.isDeveloperModeNeeded == true && appInfo.installationStatusFromDevice.installedAppId.equals(appInfo.installationStatusFromDB.publishedAppId)) {
            
            appRelRow.set("INSTALLED_APP_ID", appInfo.installationStatusFromDevice.installedAppId);
            appRelRow.set("STATUS", 2); // installed
            appRelRow.set("REMARKS", "dc.db.mdm.collection.Successfully_installed_and_developer_mode_required");
            appInfo.appCollectionRemarks = "dc.db.mdm.collection.Successfully_installed_and_developer_mode_required";
            logger.log(Level.INFO, "App Installed : This installedAppId = {0}, is adhoc/developer app need developer mode to open", appInfo.installationStatusFromDevice.installedAppId);
            return;
        }
        else if (!appInfo.installationStatusFromDevice.installedAppId.equals(appInfo.installationStatusFromDB.publishedAppId) && !(new IOSAppVersionChecker().isVersionNumberGreaterOrEqual(appInfo.installationStatusFromDevice.appVersion, appInfo.installationStatusFromDB.publishedAppVersion))) {
            // Reached when the app ids differ and the version checker does not report the device
            // version as greater than or equal to the published one. A DB status of 1 means an
            // install was already pushed, so the device still being behind is reported as a failed
            // upgrade.
            if (appInfo.installationStatusFromDB.appStatus.equals(1)) { // if in installing mode show UpgradeFailed
                appRelRow.set("INSTALLED_APP_ID", appInfo.installationStatusFromDevice.installedAppId);
                appRelRow.set("STATUS", 0);
                appRelRow.set("REMARKS", "dc.db.mdm.apps.status.upgrade_failed_on_device");
                appInfo.appCollectionStatus = 12; // upgrading
                appInfo.appCollectionRemarks = "dc.db.mdm.apps.status.upgrade_failed_on_device";

            } else { // normal upgrade
                // This branch leaves INSTALLED_APP_ID unset, so the row keeps whatever id it held
                // before.
                appRelRow.set("STATUS", 0);
                appRelRow.set("REMARKS", "dc.db.mdm.apps.status.UpgradeApp");
                appInfo.appCollectionStatus = 12; // upgrading
                appInfo.appCollectionRemarks = "dc.db.mdm.apps.status.UpgradeApp";
            }
        }
        else {
            // Reached when the ids match without developer mode, or when the device version is at
            // least the published one. The device's own status is copied, and the collection
            // fields on the model are left as they were.
            appRelRow.set("INSTALLED_APP_ID", appInfo.installationStatusFromDevice.installedAppId);
            appRelRow.set("STATUS", appInfo.installationStatusFromDevice.appStatus);
            appRelRow.set("REMARKS", "dc.db.mdm.collection.Successfully_installed_the_app");
            logger.log(Level.INFO, "App Installed : Updating the app catalog with installedAppId = {0}, installationStatus = {1}", new Object[]{appInfo.installationStatusFromDevice.installedAppId, appInfo.installationStatusFromDevice.appStatus});
        }
    }

    /**
     * The conditions are checked in order and the first match wins: equal ids, then a newer id on
     * the device, then the two not-upgradable cases, then kiosk, then installing, and finally a
     * normal upgrade.
     */
    private void checkExternalAppIdAndUpdateStatusAndRemarks(ManagedAppStatusModel appInfo, Row appRelRow) {
        
        // Long.equals compares values. This matters because == on two boxed Longs would compare
        // object references.
        if (appInfo.installationStatusFromDevice.externalAppVersionId.equals(appInfo.installationStatusFromDB.publishedExternalAppVersionId)) {
            
            appRelRow.set("INSTALLED_APP_ID", appInfo.installationStatusFromDevice.installedAppId);
            appRelRow.set("STATUS", appInfo.installationStatusFromDevice.appStatus);
            // Success is tracked only when the status actually changed, so repeated reports of the
            // same state do not add tracking data again.
            if(appInfo.isAppStatusChanged) { // to add success as a tracking data after upgradation
                MICSAppInstallationFeatureController.addTrackingData(1, appInfo.packageType, MICSAppInstallationFeatureController.InstallationStatus.INSTALLATION_SUCCESS);
            }
            logger.log(Level.INFO, "App Installed : Updating the app catalog with installedAppId = {0}, installationStatus = {1}", new Object[]{appInfo.installationStatusFromDevice.installedAppId, appInfo.installationStatusFromDevice.appStatus});
            return;
        }
        else if (appInfo.installationStatusFromDevice.externalAppVersionId > appInfo.installationStatusFromDB.publishedExternalAppVersionId) {
            
            // Here the > operator unboxes both Longs. Example: a device id of 5 against a
            // published id of 3 takes this branch and is recorded as installed with the device's
            // status.
            appRelRow.set("INSTALLED_APP_ID", appInfo.installationStatusFromDevice.installedAppId);
            appRelRow.set("STATUS", appInfo.installationStatusFromDevice.appStatus);
            logger.log(Level.INFO, "Higher App version Installed on the device : Updating the app catalog with installedAppId = {0}, installationStatus = {1}", new Object[]{appInfo.installationStatusFromDevice.installedAppId, appInfo.installationStatusFromDevice.appStatus});
            return;
        } else if (appInfo.installationStatusFromDB.isHasUpdateAvailableValid && appInfo.installationStatusFromDB.hasUpdateAvailable == false && !appInfo.installationStatusFromDB.appStatus.equals(0)) {
                    
            // The device is behind, but the DB says no update is available and the DB status is
            // not 0. The app is kept as installed (row status 2, collection status 6), and the
            // remark carries the store URL after the "@@@<l>" separator.
            String remark = "dc.db.mdm.apps.status.NotUpgradable@@@<l>" + appInfo.installationStatusFromDB.appStoreURL;
            appRelRow.set("INSTALLED_APP_ID", appInfo.installationStatusFromDevice.installedAppId);
            appRelRow.set("STATUS", 2); //installed
            appRelRow.set("REMARKS", remark);
            appInfo.appCollectionStatus = 6;
            appInfo.appCollectionRemarks = remark;
            return;
        }
        else if(appInfo.installationStatusFromDB.appStatus.equals(1) && appInfo.installationStatusFromDB.installedAppId ==null) {
            
            // This gives the same not-upgradable outcome when the DB shows an install in progress
            // (status 1) but no installed app id has been stored yet.
            String remark = "dc.db.mdm.apps.status.NotUpgradable@@@<l>" + appInfo.installationStatusFromDB.appStoreURL;
            appRelRow.set("INSTALLED_APP_ID", appInfo.installationStatusFromDevice.installedAppId);
            appRelRow.set("STATUS", 2); //installed
            appRelRow.set("REMARKS", remark);
            appInfo.appCollectionStatus = 6;
            appInfo.appCollectionRemarks = remark;
            return;
        }
        else if(appInfo.installationStatusFromDB.isSingleAppKioskEnabled)
        {
            // A single-app kiosk is checked before the installing state, so a kiosk device gets
            // the kiosk remark even while its DB status is 1.
            appRelRow.set("STATUS", 0);
            appRelRow.set("REMARKS", "dc.db.mdm.apps.status.upgrade_in_progress_due_to_kiosk");
            appInfo.appCollectionStatus = 12; // upgrading
            appInfo.appCollectionRemarks = "dc.db.mdm.apps.status.upgrade_in_progress_due_to_kiosk";
        }
        else if (appInfo.installationStatusFromDB.appStatus.equals(1)) { // if in installing mode show UpgradeFailed
            
            appRelRow.set("STATUS", 0);
            appRelRow.set("REMARKS", "dc.db.mdm.apps.status.upgrade_failed_on_device");
            appInfo.appCollectionStatus = 12; // upgrading
            appInfo.appCollectionRemarks = "dc.db.mdm.apps.status.upgrade_failed_on_device";
        }
        else { // normal upgrade
            
            appRelRow.set("STATUS", 0);
            appRelRow.set("REMARKS", "dc.db.mdm.apps.status.UpgradeApp");
            appInfo.appCollectionRemarks = "dc.db.mdm.apps.status.UpgradeApp";
            appInfo.appCollectionStatus = 12; // upgrading
        }
    }
    
    /**
     * Returns true only when both ids are non-null and neither equals 0. Example: (7, 0) returns
     * false, and so does (null, 3).
     */
    private Boolean hasValidExternalAppVersionId(Long externalId1, Long externalId2) {
        
        if (externalId1 != null && externalId2 != null) {
            if (!(externalId1.equals(0L)) && !(externalId2.equals(0L))) {
                return true;
            }
        }
        return false;
    }
}
