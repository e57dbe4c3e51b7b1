/*
 * Checks that two app update policy listeners, registered as conf/listeners.properties names them,
 * react to device-managed, group-added and app-version-change events. Setup starts the queues once
 * under a temporary server home and suspends the app-update-policy-data queue, so items the device
 * listener enqueues stay there to be counted. The first test follows a customer-wide policy from
 * RecentProfileForCustomer onto a new device and onto new groups. The second checks that the
 * approved version on group and device catalog rows follows the strictest policy reaching them.
 * Both tests share one database and queue, and build their rows with the AppUpdatePolicyTestData
 * helpers.
 */
package com.me.mdm.server.apps.appupdatepolicy.listeners;

import static com.me.mdm.server.apps.appupdatepolicy.AppUpdatePolicyTestData.*;
import static com.me.dconpremise.start.TestRows.add;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.adventnet.sym.server.mdm.core.DeviceEvent;
import com.adventnet.sym.server.mdm.core.ManagedDeviceHandler;
import com.adventnet.sym.server.mdm.group.GroupEvent;
import com.adventnet.sym.server.mdm.group.MDMGroupHandler;
import com.me.devicemanagement.framework.server.queue.DCQueueHandler;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Properties;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AppUpdatePolicyListenersTest {

    @BeforeAll
    static void start(@TempDir Path dir) throws Exception {
        // The property is set before the queues start, so anything they resolve from server.home
        // lands inside the JUnit temporary directory.
        System.setProperty("server.home", dir.resolve("server-home").toString());
        DCQueueHandler.startQueues();
        // Suspended so that enqueued items are not consumed; without this the count asserted after
        // the device event would race with the consumer.
        DCQueueHandler.getQueue("app-update-policy-data").suspendQExecution();
        // The listeners as conf/listeners.properties registers them at the start.
        Properties listeners = new Properties();
        try (InputStream in = AppUpdatePolicyListenersTest.class.getClassLoader().getResourceAsStream("conf/listeners.properties")) {
            listeners.load(in);
        }
        // These two asserts tie the hand registration below to the property file: if a listener's
        // key or target method changes there, the test fails instead of wiring listeners the
        // server would not wire.
        assertEquals("com.adventnet.sym.server.mdm.core.ManagedDeviceHandler.addManagedDeviceListener", listeners.getProperty(AppUpdatePolicyNetworkListener.class.getName()));
        assertEquals("com.adventnet.sym.server.mdm.group.MDMGroupHandler.addMDMCustomGroupListener", listeners.getProperty(AppUpdatePolicyCGListener.class.getName()));
        // The properties are only read here, so each listener is added by hand to the handler
        // method its property names.
        ManagedDeviceHandler.getInstance().addManagedDeviceListener(new AppUpdatePolicyNetworkListener());
        MDMGroupHandler.getInstance().addMDMCustomGroupListener(new AppUpdatePolicyCGListener());
    }

    @Test
    void aNewlyManagedDeviceAndANewDistributionGroupGetThePoliciesOfAllDevices() throws Exception {
        Long[] notes = app("Notes", 1, false, 9101L, 8101L);
        Long policy = policy("All devices", 7101L, 2, notes[0]);
        // The policy is bound at customer level with collection 7101, the collection the new
        // device and the type-6 group are expected to inherit.
        add("RecentProfileForCustomer", "CUSTOMER_ID", CUSTOMER, "PROFILE_ID", policy, "COLLECTION_ID", 7101L, "ASSOCIATED_BY", 5L);
        Long device = device("net-phone", 1);
        Long user = id(add("Resource", "NAME", "amy", "RESOURCE_TYPE", 2, "CUSTOMER_ID", CUSTOMER), "RESOURCE_ID");
        // The device gets a user through ManagedUserToDevice before the event fires.
        add("ManagedUserToDevice", "MANAGED_USER_ID", user, "MANAGED_DEVICE_ID", device);

        // Listeners run in the calling thread, so the recent profile row can be read right after;
        // the same event also leaves exactly one item in the suspended queue.
        ManagedDeviceHandler.getInstance().invokeDeviceListeners(new DeviceEvent(device, CUSTOMER), ManagedDeviceHandler.DEVICE_MANAGED);
        assertEquals(7101L, recentCollection("RecentProfileForResource", "RESOURCE_ID", device, policy));
        assertEquals(1, DCQueueHandler.getQueue("app-update-policy-data").getQueueDataCount(3));

        // The two groups differ only in GROUP_TYPE: the type-6 group receives collection 7101,
        // while the type-1 group gets no recent profile row, so the lookup returns null.
        Long deviceGroup = id(add("Resource", "NAME", "Phones", "RESOURCE_TYPE", 101, "CUSTOMER_ID", CUSTOMER), "RESOURCE_ID");
        add("CustomGroup", "RESOURCE_ID", deviceGroup, "GROUP_TYPE", 6);
        Long computerGroup = id(add("Resource", "NAME", "Desktops", "RESOURCE_TYPE", 101, "CUSTOMER_ID", CUSTOMER), "RESOURCE_ID");
        add("CustomGroup", "RESOURCE_ID", computerGroup, "GROUP_TYPE", 1);
        MDMGroupHandler.getInstance().invokeGroupListeners(new GroupEvent(deviceGroup, CUSTOMER), MDMGroupHandler.GROUP_ADDED);
        MDMGroupHandler.getInstance().invokeGroupListeners(new GroupEvent(computerGroup, CUSTOMER), MDMGroupHandler.GROUP_ADDED);
        assertEquals(7101L, recentCollection("RecentProfileForGroup", "GROUP_ID", deviceGroup, policy));
        assertNull(recentCollection("RecentProfileForGroup", "GROUP_ID", computerGroup, policy));
    }

    @Test
    void theMostRestrictivePolicyOfADeviceItsUserAndItsGroupsDecidesTheApprovedVersion() throws Exception {
        // Maps and Chat are published to the device and to its group. The device holds a type-1
        // policy naming both apps, and the group holds a type-0 policy naming only Maps.
        Long[] maps = app("Maps", 1, false, 9201L, 8201L);
        Long[] chat = app("Chat", 1, false, 9211L, 8211L);
        Long device = device("rule-pad", 1);
        Long group = id(add("Resource", "NAME", "Pads", "RESOURCE_TYPE", 101, "CUSTOMER_ID", CUSTOMER), "RESOURCE_ID");
        add("CustomGroup", "RESOURCE_ID", group, "GROUP_TYPE", 6);
        add("CustomGroupMemberRel", "GROUP_RESOURCE_ID", group, "MEMBER_RESOURCE_ID", device);
        for (Long[] app : Arrays.asList(maps, chat)) {
            // The published id is chosen per app: 9201 for Maps, 9211 for Chat.
            add("MdAppCatalogToResource", "RESOURCE_ID", device, "APP_GROUP_ID", app[1], "PUBLISHED_APP_ID", app[1] == maps[1] ? 9201L : 9211L);
            add("MdAppCatalogToGroup", "RESOURCE_ID", group, "APP_GROUP_ID", app[1], "PUBLISHED_APP_ID", app[1] == maps[1] ? 9201L : 9211L);
        }
        Long anytime = policy("Anytime", 7201L, 1, maps[0], chat[0]);
        Long manual = policy("Manual", 7202L, 0, maps[0]);
        add("RecentProfileForResource", "RESOURCE_ID", device, "PROFILE_ID", anytime, "COLLECTION_ID", 7201L);
        add("RecentProfileForGroup", "GROUP_ID", group, "PROFILE_ID", manual, "COLLECTION_ID", 7202L);

        // Fired for resource type 101 with the group and both packages; the asserts cover the
        // group's rows and its member device's rows, so one call reaches both.
        AssociatedAppVersionChangeListener.getInstance().invokeAssociatedAppVersionStatusChangeListener(101, Arrays.asList(group), Arrays.asList(maps[0], chat[0]));
        // The group's own policy: manual for Maps; no policy names Chat for the group.
        assertEquals(6, catalogRow("MdAppCatalogToGroup", group, maps[1]).get("APPROVED_VERSION_STATUS"));
        assertEquals(9201L, catalogRow("MdAppCatalogToGroup", group, maps[1]).get("APPROVED_APP_ID"));
        // Chat has no group policy, so the group row ends at status 1.
        assertEquals(1, catalogRow("MdAppCatalogToGroup", group, chat[1]).get("APPROVED_VERSION_STATUS"));
        // The device: its group's manual policy wins over its own anytime one for Maps; Chat goes any time.
        assertEquals(6, catalogRow("MdAppCatalogToResource", device, maps[1]).get("APPROVED_VERSION_STATUS"));
        // On the device, Chat is governed only by the device's own type-1 policy. It is approved
        // at 9212, one above its published 9211.
        assertEquals(5, catalogRow("MdAppCatalogToResource", device, chat[1]).get("APPROVED_VERSION_STATUS"));
        assertEquals(9212L, catalogRow("MdAppCatalogToResource", device, chat[1]).get("APPROVED_APP_ID"));
    }
}
