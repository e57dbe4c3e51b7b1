package com.me.dc.integration.core.handler;

import com.me.devicemanagement.framework.server.admin.SoMEvent;
import com.me.devicemanagement.framework.server.queue.DCQueueData;

import java.util.Map;

/**
 * An integration that receives the inventory of computers (registered with IntegratedAssetHandler)
 * and is told when computers are removed.
 */
public interface AssetHandlerInterface {

    boolean isAssetDataSyncEnabled();

    void addToQueue(DCQueueData queueData, Map additionalParams) throws Exception;

    void handleAssetDeletion(SoMEvent[] somEventArr) throws Exception;
}
