package com.adventnet.sym.server.integration.servicenow;

import com.me.dc.integration.core.handler.AssetHandlerInterface;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.devicemanagement.framework.server.admin.SoMEvent;
import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.me.devicemanagement.framework.server.queue.DCQueueHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The ServiceNow integration's asset handler (registered with IntegratedAssetHandler at the
 * server's start): while ServiceNow is enabled, each inventory scan goes to the servicenow-data
 * queue as it came, and removed computers are deleted from the instance.
 */
public class ServiceNowAssetHandler implements AssetHandlerInterface {

    Logger logger = Logger.getLogger("ServiceNowIntegrationLogger");

    @Override
    public boolean isAssetDataSyncEnabled() {
        try {
            return DCApiFactoryProvider.getIntegrationAPI().isServiceNowEnabled() == 1;
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while checking whether ServiceNow is enabled", ex);
        }
        return false;
    }

    @Override
    public void addToQueue(DCQueueData queueData, Map additionalParams) throws Exception {
        DCQueueHandler.addToQueue("servicenow-data", queueData, (String) queueData.queueData);
    }

    @Override
    public void handleAssetDeletion(SoMEvent[] somEventArr) throws Exception {
        List resourceIDs = new ArrayList();
        for (SoMEvent somEvent : somEventArr) {
            resourceIDs.add(somEvent.resourceID);
        }
        ServiceNowInvDataHandler.getInstance().deleteComputersFromServiceNow(resourceIDs);
    }
}
