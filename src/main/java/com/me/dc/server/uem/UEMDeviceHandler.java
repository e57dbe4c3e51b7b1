/*
 * Translates between a computer's resource id and its MDM device id through ComputerToMDMDevice,
 * with one lookup for each direction. Both methods let database exceptions pass to the caller.
 */
package com.me.dc.server.uem;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A computer managed both by its agent and by modern (MDM) management: the computer's resource id
 * and the MDM device's id (table ComputerToMDMDevice).
 */
public class UEMDeviceHandler {

    /**
     * Answers null when no row maps the device. If several rows match, only the first row's
     * RESOURCE_ID is used.
     */
    public static Long getResourceIdFromDeviceId(Long deviceId) throws Exception {
        DataObject mapDO = DataAccess.get("ComputerToMDMDevice", new Criteria(Column.getColumn("ComputerToMDMDevice", "DEVICE_ID"), deviceId, QueryConstants.EQUAL));
        return mapDO.isEmpty() ? null : (Long) mapDO.getFirstRow("ComputerToMDMDevice").get("RESOURCE_ID");
    }

    /**
     * Matches every row whose RESOURCE_ID is in the array, so the list may be empty. A resource
     * mapped to two devices adds two ids, and the ids come in the order the rows are returned.
     */
    public static List<Long> getDeviceIdFromResouceId(Long[] resourceIds) throws Exception {
        List<Long> deviceIds = new ArrayList<>();
        DataObject mapDO = DataAccess.get("ComputerToMDMDevice", new Criteria(Column.getColumn("ComputerToMDMDevice", "RESOURCE_ID"), resourceIds, QueryConstants.IN));
        Iterator rows = mapDO.getRows("ComputerToMDMDevice");
        while (rows.hasNext()) {
            deviceIds.add((Long) ((Row) rows.next()).get("DEVICE_ID"));
        }
        return deviceIds;
    }
}
