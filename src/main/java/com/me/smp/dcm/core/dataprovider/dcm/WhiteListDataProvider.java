/*
 * Looks up, with one DeviceInstance query per device, the instance ID that matches each
 * white-listed device's path within one customer, and writes it into the caller's own maps.
 */
package com.me.smp.dcm.core.dataprovider.dcm;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;

import java.util.HashMap;
import java.util.List;

/**
 * The device control add-on's white-listed devices.
 */
public class WhiteListDataProvider {

    private static WhiteListDataProvider instance = null;

    public static synchronized WhiteListDataProvider getInstance() {
        if (instance == null) {
            instance = new WhiteListDataProvider();
        }
        return instance;
    }

    /** Adds to each device (DEVICE_INSTANCE_PATH) the DEVICE_INSTANCE_ID the customer's DeviceInstance has for it. */
    public List<HashMap<String, Object>> getDeviceIDFromDB(List<HashMap<String, Object>> whiteListDeviceBeans, Long customerId) throws Exception {
        for (HashMap<String, Object> device : whiteListDeviceBeans) {
            Criteria criteria = new Criteria(Column.getColumn("DeviceInstance", "DEVICE_INSTANCE_PATH"), device.get("DEVICE_INSTANCE_PATH"), QueryConstants.EQUAL)
                    .and(new Criteria(Column.getColumn("DeviceInstance", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL));
            DataObject dataObject = DataAccess.get("DeviceInstance", criteria);
            // A device with no matching instance gets no DEVICE_INSTANCE_ID added, so callers have
            // to check for the key.
            if (!dataObject.isEmpty()) {
                device.put("DEVICE_INSTANCE_ID", dataObject.getFirstRow("DeviceInstance").get("DEVICE_INSTANCE_ID"));
            }
        }
        // The same list is returned with its maps changed in place; a failed query throws, leaving
        // the devices handled before it already updated.
        return whiteListDeviceBeans;
    }
}
