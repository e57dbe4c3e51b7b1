/*
 * Parses the report's ResponseData JSON, takes its DeviceDetails object, and inserts or updates
 * the device's MdDeviceInfo row with the listed columns the report contains. Keys outside
 * DEVICE_INFO_COLUMNS are ignored. Any failure, such as unparsable ResponseData, a missing
 * DeviceDetails object or a persistence error, is logged with the device and scope and returned as
 * false.
 */
package com.adventnet.sym.server.mdm.inv;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.util.MDMUtil;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Stores the device details of an inventory report (parsedData "ResponseData": {"DeviceDetails":
 * {column: value}}) in the device's MdDeviceInfo row: its IMEI and serial number.
 */
public class MDMInvDataHandler {

    private static final Logger LOGGER = Logger.getLogger("MDMLogger");
    /**
     * Each name is both the JSON key read from DeviceDetails and the column written, so a name
     * added here copies the same-named key.
     */
    private static final String[] DEVICE_INFO_COLUMNS = {"IMEI", "SERIAL_NUMBER"};

    /** Whether the report's device details were stored. */
    public boolean mdmInventoryDataPopulator(Long resourceId, Map<String, String> parsedData, Integer scope) {
        try {
            // getJSONObject throws when DeviceDetails is absent, so such a report ends in false
            // with nothing stored.
            JSONObject deviceDetails = new JSONObject(parsedData.get("ResponseData")).getJSONObject("DeviceDetails");
            DataObject dataObject = MDMUtil.getPersistence().get("MdDeviceInfo", resourceId);
            // The stored row is reused so columns the report lacks keep their values.
            Row row = dataObject.isEmpty() ? new Row("MdDeviceInfo") : dataObject.getRow("MdDeviceInfo");
            row.set("RESOURCE_ID", resourceId);
            for (String column : DEVICE_INFO_COLUMNS) {
                // An absent key leaves the column as stored. A key present with JSON null makes
                // optString return the null default, which clears the column.
                if (deviceDetails.has(column)) {
                    row.set(column, deviceDetails.optString(column, null));
                }
            }
            // Whether the read found a row decides between insert and update.
            if (dataObject.isEmpty()) {
                dataObject.addRow(row);
                MDMUtil.getPersistence().add(dataObject);
            } else {
                dataObject.updateRow(row);
                MDMUtil.getPersistence().update(dataObject);
            }
            return true;
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while storing the inventory of " + resourceId + " (scope " + scope + ")", ex);
            return false;
        }
    }
}
