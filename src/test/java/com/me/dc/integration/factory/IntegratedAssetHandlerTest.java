/*
 * Checks that IntegratedAssetHandler sends queued inventory only to integrations whose asset sync
 * is enabled. It sends asset deletions to every registered integration, enabled or not. It must
 * also get past a null registration and an integration that throws. Integration records what it
 * receives, so the assertions compare by identity.
 */
package com.me.dc.integration.factory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.me.dc.integration.core.handler.AssetHandlerInterface;
import com.me.devicemanagement.framework.server.admin.SoMEvent;
import com.me.devicemanagement.framework.server.queue.DCQueueData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class IntegratedAssetHandlerTest {

    /**
     * The enabled flag drives isAssetDataSyncEnabled, and the failing flag makes both handler
     * methods throw before recording anything.
     */
    private static class Integration implements AssetHandlerInterface {
        private final boolean enabled;
        private final boolean failing;
        final List<Object> received = new ArrayList<>();

        Integration(boolean enabled, boolean failing) {
            this.enabled = enabled;
            this.failing = failing;
        }

        public boolean isAssetDataSyncEnabled() {
            return enabled;
        }

        public void addToQueue(DCQueueData queueData, Map additionalParams) throws Exception {
            if (failing) {
                throw new Exception("queue full");
            }
            received.add(queueData);
        }

        public void handleAssetDeletion(SoMEvent[] somEventArr) throws Exception {
            if (failing) {
                throw new Exception("peer down");
            }
            received.add(somEventArr);
        }
    }

    @Test
    void inventoryGoesToEveryEnabledIntegrationEvenWhenOneFails() {
        Integration failing = new Integration(true, true);
        Integration disabled = new Integration(false, false);
        Integration enabled = new Integration(true, false);
        IntegratedAssetHandler handler = IntegratedAssetHandler.getInstance();
        // The failing integration is registered ahead of the one that must still receive data.
        handler.registerAssetHandler(failing);
        handler.registerAssetHandler(disabled);
        handler.registerAssetHandler(enabled);
        // The null registration must not break the calls that follow.
        handler.registerAssetHandler(null);

        DCQueueData inventory = new DCQueueData();
        handler.addToIntegrationQueues(inventory, Collections.emptyMap());
        SoMEvent[] removed = {new SoMEvent(11L, 1L)};
        handler.handleAssetDeletion(removed);

        // The enabled integration gets both the inventory and the deletion, in that order, as the
        // same objects.
        assertEquals(2, enabled.received.size());
        assertTrue(enabled.received.get(0) == inventory && enabled.received.get(1) == removed);
        // The disabled integration still gets the deletion, and only the queued inventory is
        // withheld from it.
        assertEquals(1, disabled.received.size());
        assertTrue(disabled.received.get(0) == removed);
    }
}
