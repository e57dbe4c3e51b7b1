/*
 * Serialises app update policy work to JSON and adds it as one DCQueueData item per call to the
 * named queue. Each public producer builds its own payload and tags it with queueDataType 301 or
 * 306. Both producers go through addToQueue, which stamps the time, the customer and a file name.
 * A failure to build or queue the item is thrown to the caller.
 */
package com.me.mdm.server.apps.appupdatepolicy.queue;

import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.me.devicemanagement.framework.server.queue.DCQueueHandler;

import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Puts app update policy work on the queue "app-update-policy-data" for
 * AppUpdatePolicyQueueConsumer: 301 policies associated to resources, 306 store apps updated.
 */
public class AppUpdatePolicyQueueProducer {

    public static final String QUEUE_NAME = "app-update-policy-data";
    private static final Logger LOGGER = Logger.getLogger("MDMAppUpdateMgmtLogger");
    private static AppUpdatePolicyQueueProducer producer = null;

    public static AppUpdatePolicyQueueProducer getInstance() {
        if (producer == null) {
            producer = new AppUpdatePolicyQueueProducer();
        }
        return producer;
    }

    /** The policies (profile ids) associated to the resources of the type (101 group, 2 user, 120 device). */
    public void producePolicyAssociationQueueData(Collection<Long> profileIds, Collection resourceIds, Long customerId, int resourceType) throws Exception {
        JSONObject data = new JSONObject();
        // new JSONArray copies the ids in iteration order; resourceIds is a raw Collection, so its
        // elements go in as given.
        data.put("profileIds", new JSONArray(profileIds));
        data.put("resourceIds", new JSONArray(resourceIds));
        data.put("CUSTOMER_ID", customerId);
        data.put("resourceType", resourceType);
        // 301 marks a policy association item.
        addToQueue(301, data, customerId);
    }

    /** New versions of the store apps (packages) of the platform (2: managed Google Play). */
    public void produceStoreAppUpdateQueueData(Collection<Long> packageIds, Long customerId, int platformType) throws Exception {
        JSONObject data = new JSONObject();
        data.put("PACKAGE_IDS", new JSONArray(packageIds));
        data.put("CUSTOMER_ID", customerId);
        data.put("PLATFORM_TYPE", platformType);
        // 306 marks a store app update item; its keys are upper-case, unlike the camel-case keys
        // of the association payload.
        addToQueue(306, data, customerId);
    }

    private void addToQueue(int queueDataType, JSONObject data, Long customerId) throws Exception {
        DCQueueData queueData = new DCQueueData();
        // postTime is the time of queueing, in milliseconds.
        queueData.postTime = System.currentTimeMillis();
        queueData.queueDataType = queueDataType;
        queueData.customerID = customerId;
        // The payload travels as JSON text, not as the object.
        queueData.queueData = data.toString();
        // The name joins type, customer and System.nanoTime(), for example
        // app-update-301-5-<nanos>.json; the nanoTime part separates items of the same type and
        // customer.
        queueData.fileName = "app-update-" + queueDataType + "-" + customerId + "-" + System.nanoTime() + ".json";
        DCQueueHandler.getQueue(QUEUE_NAME).addToQueue(queueData);
        // The whole payload is logged at INFO once the queue has accepted the item.
        LOGGER.log(Level.INFO, "App update policy item {0} queued: {1}", new Object[]{queueDataType, data});
    }
}
