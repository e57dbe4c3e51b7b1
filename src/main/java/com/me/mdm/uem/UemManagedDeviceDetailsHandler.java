/*
 * Looks up ManagedDevice rows for a list of UDIDs and returns a JSON object keyed by UDID, where
 * each value holds that device's RESOURCE_ID and MANAGED_STATUS. The public method runs an IN
 * query built by getManagedDeviceDetailsForUdidDO. It then walks the returned rows and shapes each
 * one with gatherManagedDeviceDetails, dropping any row that lacks one of the three fields. A
 * database error is logged, and the method returns whatever entries were gathered before the
 * failure.
 */
package com.me.mdm.uem;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class UemManagedDeviceDetailsHandler {

    private static final Logger LOGGER = Logger.getLogger("MDMModernMgmtLogger");

    private UemManagedDeviceDetailsHandler() {
    }

    /**
     * Null or empty input returns an empty JSONObject without touching the database. A UDID with
     * no matching row gets no key in the result. If two rows share a UDID, the later row
     * overwrites the earlier entry.
     */
    public static JSONObject getUemManagedDeviceDetailsForUdids(List<String> udidList) {
        if (udidList != null && !udidList.isEmpty()) {
            JSONObject managedDetailsResponseJson = new JSONObject();
            try {
                DataObject dataObject = getManagedDeviceDetailsForUdidDO(udidList);
                if (!dataObject.isEmpty()) {
                    Iterator managedDeviceRows = dataObject.getRows("ManagedDevice");
                    while (managedDeviceRows.hasNext()) {
                        Row managedDeviceRow = (Row) managedDeviceRows.next();
                        String udid = (String) managedDeviceRow.get("UDID");
                        JSONObject managedDeviceDetailJson = gatherManagedDeviceDetails(managedDeviceRow);
                        // An empty JSON marks a row with a null field. Skipping it keeps only
                        // complete entries in the response.
                        if (managedDeviceDetailJson != null && managedDeviceDetailJson.length() > 0) {
                            managedDetailsResponseJson.put(udid, managedDeviceDetailJson);
                        }
                    }
                }
            } catch (DataAccessException e) {
                LOGGER.log(Level.SEVERE, "Exception while getting managed device details for the given Udids: ", e);
            }
            return managedDetailsResponseJson;
        } else {
            return new JSONObject();
        }
    }

    /**
     * Returns an empty object, never null, when the resource ID, status or UDID is null. The UDID
     * is checked but not copied into the result, because the caller uses it as the key.
     */
    private static JSONObject gatherManagedDeviceDetails(Row managedDeviceRow) {
        Long resourceId = (Long) managedDeviceRow.get("RESOURCE_ID");
        Integer managedStatus = (Integer) managedDeviceRow.get("MANAGED_STATUS");
        String udid = (String) managedDeviceRow.get("UDID");
        JSONObject detailsJson = new JSONObject();
        if (resourceId != null && managedStatus != null && udid != null) {
            detailsJson.put("RESOURCE_ID",resourceId);
            detailsJson.put("MANAGED_STATUS",managedStatus);
        }
        return detailsJson;
    }

    /**
     * Selects every ManagedDevice column for rows whose UDID is in the list. The list is turned
     * into an array to serve as the criteria value.
     */
    private static DataObject getManagedDeviceDetailsForUdidDO(List<String> udidList) throws DataAccessException {
        SelectQuery selectQuery = new SelectQueryImpl(new Table("ManagedDevice"));
        selectQuery.addSelectColumn(new Column("ManagedDevice", "*"));
        // 8: IN comparator
        Criteria udidCriteria = new Criteria(new Column("ManagedDevice", "UDID"), udidList.toArray(), QueryConstants.IN);
        selectQuery.setCriteria(udidCriteria);
        return SyMUtil.getPersistence().get(selectQuery);
    }
}
