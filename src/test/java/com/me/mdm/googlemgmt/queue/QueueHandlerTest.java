/*
 * Checks which commands QueueHandler admits to the "google-mgmt-api-processor" queue by comparing
 * its item count before and after posting. The queue is suspended, so posted items remain and can
 * be counted. DeviceLock is admitted with resources but dropped without them. InstallProfile is
 * dropped until it has collection ids. CorporateWipe is admitted with no resources at all.
 */
package com.me.mdm.googlemgmt.queue;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.me.devicemanagement.framework.server.queue.DCQueue;
import com.me.devicemanagement.framework.server.queue.DCQueueHandler;
import com.me.mdm.googlemgmt.queue.model.BaseQueueData;
import com.me.mdm.googlemgmt.queue.model.InventoryQueueData;
import java.nio.file.Path;
import java.util.Arrays;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class QueueHandlerTest {

    static DCQueue queue;

    /** Queued items are kept in the server home's store: a home of its own leaves none to other tests. */
    @BeforeAll
    static void startQueues(@TempDir Path serverHome) throws Exception {
        System.setProperty("server.home", serverHome.toString());
        DCQueueHandler.startQueues();
        // Suspending execution keeps every admitted item counted instead of being consumed.
        queue = DCQueueHandler.getQueue("google-mgmt-api-processor");
        queue.suspendQExecution();
    }

    private static BaseQueueData command(String commandName, Long... resourceIds) {
        InventoryQueueData queueData = new InventoryQueueData();
        // With no resource ids the list is null rather than empty, which is the case the
        // DeviceLock and CorporateWipe checks depend on.
        queueData.initInventoryProcessorQueue(resourceIds.length == 0 ? null : Arrays.asList(resourceIds), commandName, 1L, 1L);
        return queueData;
    }

    @Test
    void commandsAreQueuedOnlyWithTheResourcesAndCollectionsTheyNeed() {
        // Counts are compared with this starting value, so they are relative to whatever is
        // already stored.
        int before = queue.getQueueDataCount(3);
        new QueueHandler().postDataToQueue(command("DeviceLock", 5L));
        assertEquals(before + 1, queue.getQueueDataCount(3));

        BaseQueueData profileWithoutCollection = command("InstallProfile", 5L);
        new QueueHandler().postDataToQueue(profileWithoutCollection);
        new QueueHandler().postDataToQueue(command("DeviceLock"));
        // Neither the InstallProfile without collections nor the DeviceLock without resources was
        // queued, so the count still reads before + 1.
        assertEquals(before + 1, queue.getQueueDataCount(3));

        profileWithoutCollection.setCollectionIds(Arrays.asList(7L));
        new QueueHandler().postDataToQueue(profileWithoutCollection);
        // Unlike DeviceLock, CorporateWipe is admitted with no resources, bringing the total to
        // before + 3.
        new QueueHandler().postDataToQueue(command("CorporateWipe"));
        assertEquals(before + 3, queue.getQueueDataCount(3));
    }
}
