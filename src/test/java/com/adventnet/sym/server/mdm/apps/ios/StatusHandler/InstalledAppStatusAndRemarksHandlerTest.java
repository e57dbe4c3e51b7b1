package com.adventnet.sym.server.mdm.apps.ios.StatusHandler;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import org.junit.jupiter.api.Test;

class InstalledAppStatusAndRemarksHandlerTest {

    private static ManagedAppStatusModel app(String deviceVersion, Long deviceAppId, Long deviceExternalId, Long publishedExternalId, int dbStatus) {
        ManagedAppStatusModel app = new ManagedAppStatusModel();
        app.installationStatusFromDevice.installedAppId = deviceAppId;
        app.installationStatusFromDevice.appVersion = deviceVersion;
        app.installationStatusFromDevice.externalAppVersionId = deviceExternalId;
        app.installationStatusFromDevice.appStatus = 2;
        app.installationStatusFromDB.publishedAppId = 50L;
        app.installationStatusFromDB.publishedAppVersion = "2.10";
        app.installationStatusFromDB.publishedExternalAppVersionId = publishedExternalId;
        app.installationStatusFromDB.appStatus = dbStatus;
        return app;
    }

    private static Row update(ManagedAppStatusModel app) throws Exception {
        Row row = new Row("MdAppCatalogToResource");
        new InstalledAppStatusAndRemarksHandler().updateAppStatusAndRemarks(app, row, new WritableDataObject());
        return row;
    }

    @Test
    void olderVersionOnTheDeviceIsAnUpgradeAndFailsWhileInstalling() throws Exception {
        ManagedAppStatusModel normal = app("2.9", 49L, null, null, 2);
        Row row = update(normal);
        assertEquals("dc.db.mdm.apps.status.UpgradeApp", row.get("REMARKS"));
        assertEquals(12, normal.appCollectionStatus);

        ManagedAppStatusModel installing = app("2.9", 49L, 0L, 7L, 1);
        assertEquals("dc.db.mdm.apps.status.upgrade_failed_on_device", update(installing).get("REMARKS"));

        Row newer = update(app("2.10.1", 49L, null, null, 1));
        assertEquals(2, newer.get("STATUS"));
        assertEquals("dc.db.mdm.collection.Successfully_installed_the_app", newer.get("REMARKS"));
    }

    @Test
    void storeVersionIdsDecideWhenBothAreKnown() throws Exception {
        Row same = update(app("1.0", 49L, 7L, 7L, 1));
        assertEquals(49L, same.get("INSTALLED_APP_ID"));
        assertEquals(2, same.get("STATUS"));

        ManagedAppStatusModel kiosk = app("1.0", 49L, 6L, 7L, 1);
        kiosk.installationStatusFromDB.installedAppId = 49L;
        kiosk.installationStatusFromDB.isSingleAppKioskEnabled = true;
        assertEquals("dc.db.mdm.apps.status.upgrade_in_progress_due_to_kiosk", update(kiosk).get("REMARKS"));

        ManagedAppStatusModel notUpgradable = app("1.0", 49L, 6L, 7L, 2);
        notUpgradable.installationStatusFromDB.isHasUpdateAvailableValid = true;
        notUpgradable.installationStatusFromDB.appStoreURL = "https://apps.example/app";
        assertEquals("dc.db.mdm.apps.status.NotUpgradable@@@<l>https://apps.example/app", update(notUpgradable).get("REMARKS"));
        assertEquals(6, notUpgradable.appCollectionStatus);
    }
}
