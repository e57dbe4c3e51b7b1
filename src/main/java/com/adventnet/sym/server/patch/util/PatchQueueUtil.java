/*
 * Converts SoM events into a JSON array for the patch-listener-data queue, with one object per
 * event under the keys resource_Id, customer_Id and resource_props.
 */
package com.adventnet.sym.server.patch.util;

import com.me.devicemanagement.framework.server.admin.SoMEvent;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Turns SoM events into the JSON that the patch-listener-data queue carries and that
 * PatchListenerDataProcessor reads back (resource_Id, customer_Id, resource_props).
 */
public class PatchQueueUtil {
    private static PatchQueueUtil patchQueueUtil = null;

    public static PatchQueueUtil getInstance() {
        if (patchQueueUtil == null) {
            patchQueueUtil = new PatchQueueUtil();
        }
        return patchQueueUtil;
    }

    /**
     * A null array gives an empty array. Property keys become strings through String.valueOf, so a
     * key of 5 becomes "5", and an event without properties still gets an empty resource_props
     * object.
     */
    public JSONArray somEventToJsonArray(SoMEvent[] somEvents) {
        JSONArray somEventArray = new JSONArray();
        if (somEvents == null) {
            return somEventArray;
        }
        for (SoMEvent somEvent : somEvents) {
            JSONObject resourceProps = new JSONObject();
            if (somEvent.resourceProperties != null) {
                for (Map.Entry<Object, Object> entry : somEvent.resourceProperties.entrySet()) {
                    resourceProps.put(String.valueOf(entry.getKey()), entry.getValue());
                }
            }
            somEventArray.put(new JSONObject().put("resource_Id", somEvent.resourceID).put("customer_Id", somEvent.customerID).put("resource_props", resourceProps));
        }
        return somEventArray;
    }
}
