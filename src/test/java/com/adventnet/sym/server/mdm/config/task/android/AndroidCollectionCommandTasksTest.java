/*
 * Runs the Android collection command sub tasks through the scheduler against a seeded database
 * and checks the commands, statuses and policy rows they leave behind. Each test enrolls devices
 * and seeds profile, app or blacklist rows with the shared add helper, then builds the task
 * properties with task. It hands them to runAndWait, which starts the task asynchronously and
 * polls until a condition holds. The results are read back through status, queued and
 * restrictionPolicies, which query CollnToResources, MdCommandsToDevice and
 * AndroidConfigToDevicePolicy. startQueues must run first, so that the scheduler and queues have a
 * server home and the Google processing queue is held before any test adds to it.
 */
package com.adventnet.sym.server.mdm.config.task.android;

import static com.me.dconpremise.start.TestRows.add;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.command.DeviceCommandRepository;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.queue.DCQueue;
import com.me.devicemanagement.framework.server.queue.DCQueueHandler;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AndroidCollectionCommandTasksTest {

    /**
     * Customer id written into every enrolled Resource row and into the customerId property of
     * each task.
     */
    static final Long CUSTOMER = 71L;

    /** An Android device enrolled for the customer: managed, the agent type (10 MDM agent, 9 Google), profile owner or not. */
    private static Long enroll(long resourceId, int agentType, boolean profileOwner) throws Exception {
        // The Resource and ManagedDevice rows share resourceId, and the UDID is built from it
        // (7101 gives u7101), so each call needs an id no other test uses.
        add("Resource", "RESOURCE_ID", resourceId, "NAME", "phone " + resourceId, "RESOURCE_TYPE", 120, "CUSTOMER_ID", CUSTOMER);
        add("ManagedDevice", "RESOURCE_ID", resourceId, "UDID", "u" + resourceId, "PLATFORM_TYPE", 2, "MANAGED_STATUS", 2, "AGENT_TYPE", agentType,
                "OWNED_BY", 1, "IS_PROFILE_OWNER", profileOwner);
        return resourceId;
    }

    private static Row status(long collectionId, long resourceId) throws Exception {
        // Gives null when no CollnToResources row exists for the pair; the Google test relies on
        // this to show that a collection got no status at all.
        return DataAccess.get("CollnToResources", new Criteria(Column.getColumn("CollnToResources", "COLLECTION_ID"), collectionId, QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("CollnToResources", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL))).getRow("CollnToResources");
    }

    private static boolean queued(String commandUUID, long resourceId) throws Exception {
        // A UUID that was never issued gives no command id, and the method then answers false
        // without querying the device mapping.
        Long commandId = DeviceCommandRepository.getInstance().getCommandID(commandUUID);
        return commandId != null && !DataAccess.get("MdCommandsToDevice", new Criteria(Column.getColumn("MdCommandsToDevice", "COMMAND_ID"), commandId, QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("MdCommandsToDevice", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL))).isEmpty();
    }

    /** Runs the sub task by class name on the scheduler and waits until its last step shows. */
    private static void runAndWait(Class<?> task, Properties props, Callable<Boolean> lastStep) throws Exception {
        // The scheduler runs the task by its class name, not on this thread, so the outcome has to
        // be polled for.
        ApiFactoryProvider.getSchedulerAPI().executeAsynchronously(task.getName(), null, props);
        // Polls at most 400 times with 50 ms sleeps, about 20 seconds in all, and returns quietly
        // if the condition never holds; the assertions that follow then report the failure.
        for (int i = 0; i < 400 && !lastStep.call(); i++) {
            Thread.sleep(50);
        }
    }

    private static int restrictionPolicies(long collectionId) throws Exception {
        return DataAccess.get("AndroidConfigToDevicePolicy", new Criteria(Column.getColumn("AndroidConfigToDevicePolicy", "COLLECTION_ID"), collectionId, QueryConstants.EQUAL)).size("AndroidConfigToDevicePolicy");
    }

    private static Properties task(String commandName, List<Long> resources, List<Long> collections) {
        Properties props = new Properties();
        props.put("commandName", commandName);
        // List.of lists are immutable, so the properties hold ArrayList copies and the task
        // receives mutable lists.
        props.put("resourceList", new ArrayList<>(resources));
        props.put("collectionList", new ArrayList<>(collections));
        props.put("customerId", CUSTOMER);
        // Maps each collection to all resources of the task: collections [7112] with resources
        // [7101, 7102] give {7112=[7101, 7102]}. Each collection gets its own fresh list, so the
        // entries stay independent.
        HashMap<Long, List> applicable = new HashMap<>();
        for (Long collection : collections) {
            applicable.put(collection, new ArrayList<>(resources));
        }
        props.put("collectionToApplicableResource", applicable);
        return props;
    }

    @BeforeAll
    static void startQueues(@TempDir Path serverHome) throws Exception {
        // server.home must be set before startQueues; a JUnit temp directory is used, and JUnit
        // removes it after the class.
        System.setProperty("server.home", serverHome.toString());
        DCQueueHandler.startQueues();
        // The Google test counts the items waiting on this queue, so the queue's execution is
        // suspended before any test adds to it.
        DCQueueHandler.getQueue("google-mgmt-api-processor").suspendQExecution();
    }

    @Test
    void theMdmAgentGetsTheNewProfileVersionAndItsRestrictionsWhileUnsupportedCollectionsFail() throws Exception {
        // Both devices have the MDM agent type; only the tablet is a profile owner.
        Long phone = enroll(7101L, 10, false);
        Long tablet = enroll(7102L, 10, true);
        add("Profile", "PROFILE_ID", 7110L, "PROFILE_NAME", "Restrictions");
        // Collections 7111 and 7112 both belong to profile 7110. Only 7112 gets a ConfigData row
        // with CONFIG_ID 186, and 7112 is where the two restriction policy rows are expected.
        add("ProfileToCollection", "PROFILE_ID", 7110L, "COLLECTION_ID", 7111L);
        add("ProfileToCollection", "PROFILE_ID", 7110L, "COLLECTION_ID", 7112L);
        Row config = add("ConfigData", "CONFIG_ID", 186, "LABEL", "Restrictions");
        // CONFIG_DATA_ID is not set here; it is read from the row that add returns.
        add("CfgDataToCollection", "CONFIG_DATA_ID", config.get("CONFIG_DATA_ID"), "COLLECTION_ID", 7112L);
        // Queues the InstallProfile command of the earlier collection 7111 on the phone before the
        // run; the assertions expect that distributing 7112 drops it.
        DeviceCommandRepository.getInstance().assignCommandToDevices(DeviceCommandRepository.getInstance().getCollectionIdsCommandList(List.of(7111L), "InstallProfile"), List.of(phone));

        Properties props = task("InstallProfile", List.of(phone, tablet), List.of(7112L));
        props.put("profileCollectionMap", new HashMap<>(Map.of(7110L, 7112L)));
        // Collection 7113 is listed only under scope key 3 and not in collectionList, yet the
        // assertions expect a status row for it and no command.
        props.put("collectionIdsBasedOnScope", new HashMap<>(Map.of(0, List.of(7112L), 3, List.of(7113L))));
        // The awaited step is the restriction policy count of 7112 reaching 2.
        runAndWait(NativeAgentCollectionCommandTask.class, props, () -> restrictionPolicies(7112L) == 2);
        Row installed = status(7112L, tablet);

        // Status and remark are joined with a space, so a single assertion checks both values of
        // the profile owner's row.
        assertEquals("18 mdm.profile.distribution.waitingfordeviceinfo", installed.get("STATUS") + " " + installed.get("REMARKS"));
        assertTrue(queued("InstallProfile;Collection=7112", phone) && queued("InstallProfile;Collection=7112", tablet));
        assertTrue(!queued("InstallProfile;Collection=7111", phone), "the earlier version's command is dropped");
        assertEquals("8 dc.mdm.devicemgmt.not_supported_profile_platform", status(7113L, phone).get("STATUS") + " " + status(7113L, phone).get("REMARKS"));
        assertTrue(!queued("InstallProfile;Collection=7113", phone));
        assertEquals(2, restrictionPolicies(7112L));
    }

    @Test
    void removingAnAppSendsTheCommandOnlyWhereTheAppIsInstalled() throws Exception {
        Long withApp = enroll(7201L, 10, false);
        Long withoutApp = enroll(7202L, 10, false);
        Row app = add("MdAppDetails", "IDENTIFIER", "com.example.notes", "APP_NAME", "Notes", "PLATFORM_TYPE", 2);
        add("MdAppToCollection", "COLLECTION_ID", 7210L, "APP_ID", app.get("APP_ID"));
        add("MdAppToGroupRel", "APP_GROUP_ID", 7220L, "APP_ID", app.get("APP_ID"));
        add("MdInstalledAppResourceRel", "RESOURCE_ID", withApp, "APP_ID", app.get("APP_ID"), "SCOPE", 0);
        add("MdAppCatalogToResource", "RESOURCE_ID", withApp, "APP_GROUP_ID", 7220L, "PUBLISHED_APP_ID", app.get("APP_ID"));

        // The awaited step is SyncAppCatalog on the device without the app.
        runAndWait(NativeAgentCollectionCommandTask.class, task("RemoveApplication", List.of(withApp, withoutApp), List.of(7210L)), () -> queued("SyncAppCatalog", withoutApp));

        // Only withApp has an MdInstalledAppResourceRel row, and that row is what separates the
        // two devices' statuses and commands below.
        assertEquals(18, status(7210L, withApp).get("STATUS"));
        assertTrue(queued("RemoveApplication;Collection=7210", withApp));
        assertEquals(6, status(7210L, withoutApp).get("STATUS"));
        assertTrue(!queued("RemoveApplication;Collection=7210", withoutApp));
        assertTrue(queued("SyncAppCatalog", withoutApp), "every device of the task syncs its catalog");
        // The catalog entry seeded for withApp is expected to be gone after the run.
        assertTrue(DataAccess.get("MdAppCatalogToResource", new Criteria(Column.getColumn("MdAppCatalogToResource", "RESOURCE_ID"), withApp, QueryConstants.EQUAL)).isEmpty());
    }

    @Test
    void blacklistingReachesTheWorkContainerOfProfileOwnersOnly() throws Exception {
        Long owner = enroll(7301L, 10, true);
        Long device = enroll(7302L, 10, false);
        // The blacklist collection is linked only to an app group; no per-device rows are seeded
        // for it.
        add("BlacklistAppToCollection", "COLLECTION_ID", 7310L, "APP_GROUP_ID", 7320L);

        runAndWait(NativeAgentCollectionCommandTask.class, task("BlacklistAppInDevice", List.of(owner, device), List.of(7310L)), () -> queued("BlacklistAppInDevice", device));

        // The profile owner is expected to get the container variant in place of the device
        // command, and the other device the reverse.
        assertTrue(queued("BlacklistAppInContainer", owner) && !queued("BlacklistAppInDevice", owner));
        assertTrue(queued("BlacklistAppInDevice", device) && !queued("BlacklistAppInContainer", device));
        DataObject states = DataAccess.get("BlacklistAppCollectionStatus", new Criteria(Column.getColumn("BlacklistAppCollectionStatus", "RESOURCE_ID"), owner, QueryConstants.EQUAL));
        // The owner gets one status row for each SCOPE value, 0 and 1, and the two rows have
        // different statuses; the non-owner gets none.
        assertEquals(8, states.getRow("BlacklistAppCollectionStatus", new Criteria(Column.getColumn("BlacklistAppCollectionStatus", "SCOPE"), 0, QueryConstants.EQUAL)).get("STATUS"));
        assertEquals(1, states.getRow("BlacklistAppCollectionStatus", new Criteria(Column.getColumn("BlacklistAppCollectionStatus", "SCOPE"), 1, QueryConstants.EQUAL)).get("STATUS"));
        assertTrue(DataAccess.get("BlacklistAppCollectionStatus", new Criteria(Column.getColumn("BlacklistAppCollectionStatus", "RESOURCE_ID"), device, QueryConstants.EQUAL)).isEmpty());
    }

    @Test
    void theGoogleAgentQueuesApplicableProfilesAndFailsTheOthers() throws Exception {
        Long device = enroll(7401L, 9, false);
        DCQueue queue = DCQueueHandler.getQueue("google-mgmt-api-processor");
        // The count is read with the same argument 3 before and after the run, so the difference
        // is what this task added.
        int before = queue.getQueueDataCount(3);
        Properties props = task("InstallProfile", List.of(device), List.of(7410L, 7411L));
        // 7411 is under scope key 0 and 7410 under key 3. The test expects a status row and one
        // queued item for the first, and nothing for the second, not even a failure status.
        props.put("collectionIdsBasedOnScope", new HashMap<>(Map.of(0, List.of(7411L), 3, List.of(7410L))));

        runAndWait(GoogleAgentCollectionCommandTask.class, props, () -> queue.getQueueDataCount(3) > before);

        assertEquals(8, status(7411L, device).get("STATUS"));
        assertEquals(before + 1, queue.getQueueDataCount(3));
        assertNull(status(7410L, device));
        assertTrue(!queued("InstallProfile;Collection=7410", device));
    }
}
