/*
 * Exercises the app update policy queue, once end to end and otherwise through direct calls to the
 * consumer. The first test enqueues a policy association through the producer and polls the
 * database while queue threads process it. The other tests build a DCQueueData item by hand and
 * run processData synchronously for queue data types 300, 302, 303 and 306. Each test reads back
 * catalog rows, recent profile rows or policy package lists to see the effect. Queues start once
 * for the class under a temporary server home.
 */
package com.me.mdm.server.apps.appupdatepolicy.queue;

import static org.junit.jupiter.api.Assertions.assertEquals;

import static com.me.mdm.server.apps.appupdatepolicy.AppUpdatePolicyTestData.*;
import static com.me.dconpremise.start.TestRows.add;

import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.queue.DCQueueHandler;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AppUpdatePolicyQueueConsumerTest {

    @BeforeAll
    static void start(@TempDir Path dir) {
        System.setProperty("server.home", dir.resolve("server-home").toString());
        DCQueueHandler.startQueues();
    }

    /**
     * Polls up to 100 times at 100 ms, about 10 seconds, and returns the last row read even if the
     * status never matched. The caller's assert then reports the actual value rather than a
     * timeout.
     */
    private static Row waitForStatus(Long device, Long appGroup, Object status) throws Exception {
        Row row = catalogRow("MdAppCatalogToResource", device, appGroup);
        // The match uses equals, so the boxed type of status must equal that of the stored column
        // value; an Integer 5 does not equal a Long 5.
        for (int i = 0; i < 100 && !status.equals(row.get("APPROVED_VERSION_STATUS")); i++) {
            Thread.sleep(100);
            row = catalogRow("MdAppCatalogToResource", device, appGroup);
        }
        return row;
    }

    @Test
    void aQueuedAnytimePolicyAssociationApprovesTheLatestVersionAndInstallsItOnTheDevice() throws Exception {
        Long[] mail = app("Mail", 1, false, 9001L, 8001L);
        Long device = device("queue-ipad", 1);
        // The device starts with the published version 9001 installed.
        add("MdAppCatalogToResource", "RESOURCE_ID", device, "APP_GROUP_ID", mail[1], "PUBLISHED_APP_ID", 9001L, "INSTALLED_APP_ID", 9001L);
        Long policy = policy("Anytime updates", 7001L, 1, mail[0]);
        add("RecentProfileForResource", "RESOURCE_ID", device, "PROFILE_ID", policy, "COLLECTION_ID", 7001L);

        // The producer only enqueues, and processing happens on queue threads, so every result
        // below is polled for rather than read at once.
        AppUpdatePolicyQueueProducer.getInstance().producePolicyAssociationQueueData(Collections.singletonList(policy), Arrays.asList(device), 1L, 120);

        Row catalog = waitForStatus(device, mail[1], 5);
        assertEquals(5, catalog.get("APPROVED_VERSION_STATUS"));
        // Approval moves to 9002, one above the published 9001 passed to app.
        assertEquals(9002L, catalog.get("APPROVED_APP_ID"));
        // The install shows up later than the approval, as a recent profile row for mail[2], so it
        // needs its own wait of up to 5 seconds; the expected collection is 8002, one above 8001.
        for (int i = 0; i < 50 && recentCollection("RecentProfileForResource", "RESOURCE_ID", device, mail[2]) == null; i++) {
            Thread.sleep(100);
        }
        assertEquals(8002L, recentCollection("RecentProfileForResource", "RESOURCE_ID", device, mail[2]));
    }

    /**
     * Runs the item on a fresh consumer in the calling thread, with the JSON sent as its string
     * form, so the asserts after each call need no polling.
     */
    private static void process(int type, org.json.JSONObject data) {
        com.me.devicemanagement.framework.server.queue.DCQueueData item = new com.me.devicemanagement.framework.server.queue.DCQueueData();
        item.queueDataType = type;
        item.queueData = data.toString();
        new AppUpdatePolicyQueueConsumer().processData(item);
    }

    @Test
    void aDisassociationLeavesTheAppWithoutPolicyAndAModificationAppliesTheNewVersionsDistribution() throws Exception {
        Long[] maps = app("Atlas", 1, false, 9701L, 8701L);
        Long group = id(add("Resource", "NAME", "Field", "RESOURCE_TYPE", 101, "CUSTOMER_ID", 1L), "RESOURCE_ID");
        add("CustomGroup", "RESOURCE_ID", group, "GROUP_TYPE", 6);
        // The group row starts as if a policy had already been applied: status 2 with approved id
        // 9702.
        add("MdAppCatalogToGroup", "RESOURCE_ID", group, "APP_GROUP_ID", maps[1], "PUBLISHED_APP_ID", 9701L, "APPROVED_VERSION_STATUS", 2, "APPROVED_APP_ID", 9702L);
        Long policy = policy("Field updates", 7701L, 2, maps[0]);

        // Type 302 with the group, the policy, the customer and resourceType 101. Afterwards the
        // group row is back at status 1, with the approved id reset to the published 9701.
        process(302, new org.json.JSONObject().put("resourceIds", new org.json.JSONArray().put(group)).put("profileIds", new org.json.JSONArray().put(policy))
                .put("CUSTOMER_ID", 1L).put("resourceType", 101));
        assertEquals(1, catalogRow("MdAppCatalogToGroup", group, maps[1]).get("APPROVED_VERSION_STATUS"));
        assertEquals(9701L, catalogRow("MdAppCatalogToGroup", group, maps[1]).get("APPROVED_APP_ID"));

        // A second collection, 7702, of the same policy is built by hand: the group's recent
        // profile, the profile-to-collection link, a package config with policy type 2 and
        // distribution type 0, and a package list naming Atlas.
        add("RecentProfileForGroup", "GROUP_ID", group, "PROFILE_ID", policy, "COLLECTION_ID", 7702L);
        add("ProfileToCollection", "PROFILE_ID", policy, "COLLECTION_ID", 7702L);
        Long conf = id(add("AutoAppUpdatePackageConfig", "COLLECTION_ID", 7702L, "POLICY_TYPE", 2, "DISTRIBUTION_TYPE", 0), "APP_UPDATE_CONF_ID");
        add("AutoAppUpdatePackageList", "APP_UPDATE_CONF_ID", conf, "PACKAGE_ID", maps[0]);
        // Type 303 carries the old and new collection ids. Applying collection 7702 sets the group
        // row to status 6.
        process(303, new org.json.JSONObject().put("customerId", 1L).put("newCollectionId", 7702L).put("oldCollectionId", 7701L)
                .put("profileId", policy).put("userName", "ann").put("loggedOnUser", 5L));
        assertEquals(6, catalogRow("MdAppCatalogToGroup", group, maps[1]).get("APPROVED_VERSION_STATUS"));
    }

    @Test
    void aManagedGooglePlayAppUpdateIsPutIntoThePoliciesOfGoogleManagedDevicesOnly() throws Exception {
        // Suspended so the single item the consumer hands to this queue stays countable at the
        // end.
        DCQueueHandler.getQueue("google-mgmt-api-processor").suspendQExecution();
        Long[] scan = app("Scan", 2, true, 9801L, 8801L);
        Long[] devices = new Long[2];
        for (int i = 0; i < 2; i++) {
            devices[i] = device("afw-" + i, 2);
            add("MdAppCatalogToResource", "RESOURCE_ID", devices[i], "APP_GROUP_ID", scan[1], "PUBLISHED_APP_ID", 9801L, "INSTALLED_APP_ID", 9801L);
            add("RecentProfileForResource", "RESOURCE_ID", devices[i], "PROFILE_ID", policy("Scan updates " + i, 7801L + i, 2, scan[0]), "COLLECTION_ID", 7801L + i);
        }
        // Only the first device is switched to MGMT_TYPE 9, through a read, modify and update of
        // its ManagedDevice row.
        com.adventnet.persistence.DataObject google = com.adventnet.persistence.DataAccess.get("ManagedDevice", new com.adventnet.ds.query.Criteria(
                com.adventnet.ds.query.Column.getColumn("ManagedDevice", "RESOURCE_ID"), devices[0], com.adventnet.ds.query.QueryConstants.EQUAL));
        Row managed = google.getFirstRow("ManagedDevice");
        managed.set("MGMT_TYPE", 9);
        google.updateRow(managed);
        com.adventnet.persistence.DataAccess.update(google);

        // Both devices get the new approved id 9802, yet the Google queue receives one item,
        // matching the one device with MGMT_TYPE 9.
        process(306, new org.json.JSONObject().put("PACKAGE_IDS", new org.json.JSONArray().put(scan[0])).put("CUSTOMER_ID", 1L).put("PLATFORM_TYPE", 2));
        for (Long device : devices) {
            assertEquals(9802L, catalogRow("MdAppCatalogToResource", device, scan[1]).get("APPROVED_APP_ID"));
        }
        assertEquals(1, DCQueueHandler.getQueue("google-mgmt-api-processor").getQueueDataCount(3));
    }

    @Test
    void aNewAppJoinsTheLatestVersionOfPoliciesThatTakeEveryApp() throws Exception {
        Long[] memo = app("Memo", 1, false, 9901L, 8901L);
        // The policy is created with no packages, then gets a second collection, 7902, whose
        // config has POLICY_TYPE 1 and DISTRIBUTION_TYPE 1.
        Long everyApp = policy("Every app", 7901L, 1);
        add("ProfileToCollection", "PROFILE_ID", everyApp, "COLLECTION_ID", 7902L);
        add("AutoAppUpdatePackageConfig", "COLLECTION_ID", 7902L, "POLICY_TYPE", 1, "DISTRIBUTION_TYPE", 1);
        // The first collection's config is also set to POLICY_TYPE 1, so both versions of the
        // policy share that type.
        com.adventnet.persistence.DataObject firstVersion = com.adventnet.persistence.DataAccess.get("AutoAppUpdatePackageConfig", new com.adventnet.ds.query.Criteria(
                com.adventnet.ds.query.Column.getColumn("AutoAppUpdatePackageConfig", "COLLECTION_ID"), 7901L, com.adventnet.ds.query.QueryConstants.EQUAL));
        Row config = firstVersion.getFirstRow("AutoAppUpdatePackageConfig");
        config.set("POLICY_TYPE", 1);
        firstVersion.updateRow(config);
        com.adventnet.persistence.DataAccess.update(firstVersion);
        Long chosenApps = policy("Chosen apps", 7903L, 1);

        // Type 300 for Memo with policy type 1. Memo joins the policy's app set, but collections
        // 7901 and 7903 stay without packages, so only the latest collection, 7902, received it.
        process(300, new org.json.JSONObject().put("packageID", new org.json.JSONArray().put(memo[0])).put("policyType", new org.json.JSONArray().put(1)).put("customerID", 1L));
        assertEquals(Arrays.asList(memo[0]), new java.util.ArrayList<>(com.me.mdm.server.apps.appupdatepolicy.util.AppUpdatePolicyDBHandler.getInstance().getSetOfAppsInGivenPolicies(Arrays.asList(everyApp))));
        assertEquals(0, com.me.mdm.server.apps.appupdatepolicy.util.AppUpdatePolicyDBHandler.getInstance().getPackagesOfCollections(Arrays.asList(7901L, 7903L)).size());
    }
}
