package com.me.mdm.server.enrollment.inactivedevices;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.mdm.util.MDMUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The inactive-device policy of each customer (InactiveDevicePolicyDetails): whom to notify
 * (NOTIFICATION_TYPE 1 users of devices of resource type 120, 2 of type 121, 3 of both) and after
 * how long without contact a device counts as inactive (INACTIVE_THRESHOLD, milliseconds).
 */
public class InActiveDeviceUtil {

    public DataObject getInactiveDevicePolicyDOForCustomer(Long customerId) throws Exception {
        return MDMUtil.getPersistence().get("InactiveDevicePolicyDetails", new Criteria(Column.getColumn("InactiveDevicePolicyDetails", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL));
    }

    /** {"InactiveThreshold": milliseconds} of the customer's policy. */
    public JSONObject getInactiveDevicePolicyThresholdValues(Long customerId) throws Exception {
        JSONObject thresholdJson = new JSONObject();
        thresholdJson.put("InactiveThreshold", (Long) getInactiveDevicePolicyDOForCustomer(customerId).getFirstValue("InactiveDevicePolicyDetails", "INACTIVE_THRESHOLD"));
        return thresholdJson;
    }

    /** The map's entries in the order of their values, ascending or descending. */
    public Map<Long, Integer> sortHashMapByValues(Map<Long, Integer> map, boolean ascending) {
        List<Map.Entry<Long, Integer>> entries = new ArrayList<>(map.entrySet());
        entries.sort(ascending ? Map.Entry.comparingByValue() : Map.Entry.<Long, Integer>comparingByValue().reversed());
        Map<Long, Integer> sorted = new LinkedHashMap<>();
        for (Map.Entry<Long, Integer> entry : entries) {
            sorted.put(entry.getKey(), entry.getValue());
        }
        return sorted;
    }
}
