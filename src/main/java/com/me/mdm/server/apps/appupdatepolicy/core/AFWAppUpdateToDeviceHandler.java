/*
 * Splits the resources by Android management type and keeps only type 9. For each app group of the
 * packages, it asks the device catalog which collection each of those devices has approved, then
 * posts one queue item for each collection with its devices. Posting to the queue is its only
 * effect, and nothing is written here.
 */
package com.me.mdm.server.apps.appupdatepolicy.core;

import com.adventnet.sym.server.mdm.apps.AppsUtil;
import com.adventnet.sym.server.mdm.core.ManagedDeviceHandler;
import com.me.mdm.googlemgmt.queue.QueueHandler;
import com.me.mdm.googlemgmt.queue.model.BaseQueueData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Puts the app versions the app update policies approve into the policies of managed Google Play
 * devices: for the devices managed through the Android Management API (management type 9), one
 * AFW_DEVICE_POLICY_UPDATE item a collection on the Google management queue.
 */
public class AFWAppUpdateToDeviceHandler {

    private static final Logger LOGGER = Logger.getLogger("MDMAppUpdateMgmtLogger");

    public void invokeDevicePolicyUpdateBasedOnAndroidMgmtType(Collection<Long> resourceIds, Collection<Long> packageIds, Long customerId) throws Exception {
        // Returns before any lookup when no resources are given.
        if (resourceIds == null || resourceIds.isEmpty()) {
            return;
        }
        Map<Integer, List<Long>> devicesOfMgmtType = ManagedDeviceHandler.getInstance().getAndroidResourceListOnMgmtType(new ArrayList<>(resourceIds), customerId);
        // Devices of any other management type are dropped here and get no item.
        List<Long> googleDevices = devicesOfMgmtType.get(9);
        if (googleDevices == null || googleDevices.isEmpty()) {
            LOGGER.log(Level.INFO, "No Android Management API devices among {0}", resourceIds);
            return;
        }
        // The device catalog is used because the resource ids are devices.
        AppUpdatesToDeviceHandler deviceHandler = new AppUpdatesToDeviceHandler();
        // Each app group is handled on its own. A group whose devices are approved in two
        // collections yields two items, and one collection reached from two groups is posted once
        // for each group.
        for (Long appGroupId : AppsUtil.getInstance().getAppGroupIdsFromPackageIds(new ArrayList<>(packageIds))) {
            for (Map.Entry<Long, List<Long>> collection : deviceHandler.getApprovedCollectionForResource(appGroupId, googleDevices).entrySet()) {
                BaseQueueData queueData = new BaseQueueData();
                queueData.setCustomerID(customerId);
                queueData.setCommandName("AFW_DEVICE_POLICY_UPDATE");
                // Each item carries only the devices approved in that one collection.
                queueData.setResourceIds(collection.getValue());
                List<Long> collectionIds = new ArrayList<>();
                collectionIds.add(collection.getKey());
                queueData.setCollectionIds(collectionIds);
                new QueueHandler().postDataToQueue(queueData);
                LOGGER.log(Level.INFO, "Device policy update of collection {0} queued for {1}", new Object[]{collection.getKey(), collection.getValue()});
            }
        }
    }
}
