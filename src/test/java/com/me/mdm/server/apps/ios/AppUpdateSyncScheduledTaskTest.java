/*
 * Drives the daily App Store sync through the real scheduler. storeApp builds a store app at
 * version 1.0 under a store id, and APP_STORE answers lookups at appstore.lookup.url, publishing
 * 1.2 for one id and 1.0 for the other. The test makes AppUpdateSyncScheduler due at once, starts
 * the scheduler and polls until the device's catalog row is approved through its policy. It then
 * checks that only the app with a newer store version gained a second app row. The scheduler and
 * lookup service stop after all tests.
 */
package com.me.mdm.server.apps.ios;

import static com.me.mdm.server.apps.appupdatepolicy.AppUpdatePolicyTestData.*;
import static com.me.dconpremise.start.TestRows.add;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.queue.DCQueueHandler;
import com.me.devicemanagement.framework.server.scheduler.SchedulerProviderImpl;
import java.nio.file.Path;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.apple.AppStoreLookupStandIn;

class AppUpdateSyncScheduledTaskTest {

    static final AppStoreLookupStandIn APP_STORE = new AppStoreLookupStandIn();

    @BeforeAll
    static void start(@TempDir Path dir) throws Exception {
        System.setProperty("server.home", dir.resolve("server-home").toString());
        // The lookup URL is set before queues and scheduler start, so the sync calls the local
        // service.
        System.setProperty("appstore.lookup.url", APP_STORE.start(0));
        DCQueueHandler.startQueues();
    }

    @AfterAll
    static void stop() {
        // The scheduler is started inside the test, so it is stopped here to keep it from running
        // after the class.
        SchedulerProviderImpl.getInstance().stop();
        APP_STORE.stop();
    }

    /** An iOS store app licensed through Apps and Books, at version 1.0 under the store id; returns {package, app group, app}. */
    private static Long[] storeApp(String name, String storeId) throws Exception {
        Long packageId = id(add("MdPackage", "PACKAGE_NAME", name, "PLATFORM_TYPE", 1, "CUSTOMER_ID", CUSTOMER), "PACKAGE_ID");
        Long appGroup = id(add("MdAppGroupDetails", "CUSTOMER_ID", CUSTOMER), "APP_GROUP_ID");
        add("MdPackageToAppGroup", "PACKAGE_ID", packageId, "APP_GROUP_ID", appGroup, "PACKAGE_TYPE", 0, "IS_PURCHASED_FROM_PORTAL", false);
        add("MdAppLicenseDetails", "APP_GROUP_ID", appGroup, "LICENSE_TYPE", 1);
        Long app = id(add("MdAppDetails", "IDENTIFIER", "com.example." + name, "APP_VERSION", "1.0", "PLATFORM_TYPE", 1, "CUSTOMER_ID", CUSTOMER), "APP_ID");
        // The store id recorded here is what the lookup is keyed by; it matches the numeric ids
        // published below.
        add("MdPackageToAppData", "PACKAGE_ID", packageId, "APP_ID", app, "APP_GROUP_ID", appGroup, "STORE_ID", storeId);
        return new Long[]{packageId, appGroup, app};
    }

    @Test
    void theDailyScheduleAddsNewStoreVersionsAndTheQueueApprovesThemForDevicesOfAScheduledPolicy() throws Exception {
        Long[] atlas = storeApp("atlas", "1001");
        Long[] same = storeApp("same", "1002");
        // Atlas is published at 1.2, above its stored 1.0, so a new version is expected. Same
        // stays at 1.0, so no row is added for it.
        APP_STORE.publish(1001L, "com.example.atlas", "Atlas", "1.2");
        APP_STORE.publish(1002L, "com.example.same", "Same", "1.0");
        Long device = device("sync-pad", 1);
        add("MdAppCatalogToResource", "RESOURCE_ID", device, "APP_GROUP_ID", atlas[1], "PUBLISHED_APP_ID", atlas[2], "INSTALLED_APP_ID", atlas[2]);
        Long policy = policy("Weekend updates", 7601L, 2, atlas[0]);
        add("RecentProfileForResource", "RESOURCE_ID", device, "PROFILE_ID", policy, "COLLECTION_ID", 7601L);

        DataObject schedule = DataAccess.get("SchedulerClasses", new Criteria(Column.getColumn("SchedulerClasses", "SCHEDULER_NAME"), "AppUpdateSyncScheduler", QueryConstants.EQUAL));
        Row row = schedule.getFirstRow("SchedulerClasses");
        // NEXT_EXEC_TIME 0 lies before any current time, so the schedule is due as soon as the
        // scheduler starts rather than at its daily slot.
        row.set("NEXT_EXEC_TIME", 0L);
        schedule.updateRow(row);
        DataAccess.update(schedule);
        SchedulerProviderImpl.getInstance().start();

        Row catalog = catalogRow("MdAppCatalogToResource", device, atlas[1]);
        // Polls up to 150 times at 100 ms, about 15 seconds, because the sync and then the queue
        // both run asynchronously before the approval appears.
        for (int i = 0; i < 150 && !Integer.valueOf(2).equals(catalog.get("APPROVED_VERSION_STATUS")); i++) {
            Thread.sleep(100);
            catalog = catalogRow("MdAppCatalogToResource", device, atlas[1]);
        }
        DataObject atlasVersions = DataAccess.get("MdPackageToAppData", new Criteria(Column.getColumn("MdPackageToAppData", "APP_GROUP_ID"), atlas[1], QueryConstants.EQUAL));
        assertEquals(2, atlasVersions.size("MdPackageToAppData"));
        Long newApp = null;
        // Of the two Atlas rows, the one whose APP_ID differs from the original is kept as the new
        // version.
        for (java.util.Iterator<Row> rows = atlasVersions.getRows("MdPackageToAppData"); rows.hasNext(); ) {
            Long app = (Long) rows.next().get("APP_ID");
            newApp = app.equals(atlas[2]) ? newApp : app;
        }
        assertEquals("1.2", DataAccess.get("MdAppDetails", newApp).getFirstValue("MdAppDetails", "APP_VERSION"));
        assertEquals(1, DataAccess.get("MdPackageToAppData", new Criteria(Column.getColumn("MdPackageToAppData", "APP_GROUP_ID"), same[1], QueryConstants.EQUAL)).size("MdPackageToAppData"));
        assertEquals(2, catalog.get("APPROVED_VERSION_STATUS"));
        // The approval points at the newly added 1.2 app.
        assertEquals(newApp, catalog.get("APPROVED_APP_ID"));
    }
}
