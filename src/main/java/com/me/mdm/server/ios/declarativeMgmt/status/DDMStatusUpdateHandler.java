/*
 * Records, for each device, when each declarative-management status item was last reported. A
 * report arrives as a JSON string plus a message type. The message type picks a fixed list of
 * dotted key paths, and each path found under the JSON "message" object counts as a reported item.
 * Each item is matched by declaration name to a supported-payload id, and the DeviceToDDMStatus
 * row for that device and payload gets its STATUS_UPDATED_TIME set to the post time. The device's
 * existing rows are loaded first, so known pairs are updated and new pairs are added in one
 * persistence call, and failures at every stage are logged rather than thrown.
 */
package com.me.mdm.server.ios.declarativeMgmt.status;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.mdm.util.MDMUtil;
import com.me.mdm.server.ios.declarativeMgmt.DeclarativeManagementHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class DDMStatusUpdateHandler {
    private Logger logger = Logger.getLogger("MDMDeclarativeMgmtLogger");

    /**
     * Entry point: parses strData, extracts the reported item names for messageType, and stamps
     * them with postTime. The UDID is read only for the closing log line, after the rows are
     * already written.
     */
    public void addOrUpdateDDMLastContactStatus(Long resourceId, String strData, Long postTime, String messageType) {
        try {
            logger.log(Level.INFO, "The DDM status data received postTime at {0} ms for resource {1}", new Object[]{postTime, resourceId});
            Long startTime = System.currentTimeMillis();
            JSONObject jsonObject = new JSONObject(strData);
            List<String> statusItemList = getListOfStatusItemsFromJSON(jsonObject, messageType);
            updateStatusItemStatusForDevice(resourceId, postTime, statusItemList);
            logger.log(Level.INFO, "Completion of DDM Last Contact Info processing time taken : {0} ms, resource : {1}, messageType :{2}, UDID: {3}", new Object[]{System.currentTimeMillis() - startTime, resourceId, messageType, jsonObject.get("UDID")});
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while add or update the DDM updated time status..", e);
        }
    }

    /**
     * If the device already has any DeviceToDDMStatus rows, that loaded set is edited and saved
     * with update; otherwise the rows go into a new WritableDataObject saved with add. A null
     * result from a failed lookup also takes the add path.
     */
    private void updateStatusItemStatusForDevice(Long resourceId, Long postTime, List<String> statusItemList) {
        try {
            DataObject dataObject = getDeviceToDDMStatusInfoForDevice(resourceId);
            if (dataObject != null && !dataObject.isEmpty()) {
                dataObject = getDeviceToDDMStatusInfoDO(resourceId, postTime, statusItemList, dataObject);
                MDMUtil.getPersistence().update(dataObject);
            } else {
                dataObject = new WritableDataObject();
                dataObject = getDeviceToDDMStatusInfoDO(resourceId, postTime, statusItemList, dataObject);
                MDMUtil.getPersistence().add(dataObject);
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while updating the DDM status items last updated time", ex);
        }
    }

    /**
     * Edits the given data object in place and returns it. An empty or null item list, or an empty
     * supported-payload set, returns it unchanged. Items with no matching supported-payload row
     * are skipped. For example, "passcode.is-compliant" resolves to the payload row with that
     * declaration name, and its SUPPORTED_PAYLOAD_ID keys the device row.
     */
    private DataObject getDeviceToDDMStatusInfoDO(Long resourceId, Long postTime, List<String> statusItemList, DataObject dataObject) {
        try {
            if (statusItemList != null && !statusItemList.isEmpty()) {
                DeclarativeManagementHandler handler = new DeclarativeManagementHandler();
                // The supported-payload set is fetched once per call and reused for every item in
                // the loop.
                DataObject ddmSupportedPayloadsDO = handler.getDDMSupportedPayloadsDO(null);
                if (ddmSupportedPayloadsDO != null && !ddmSupportedPayloadsDO.isEmpty()) {
                    for (String statusItem : statusItemList) {
                        Row payloadRow = ddmSupportedPayloadsDO.getRow("DDMSupportedPayloads", new Criteria(Column.getColumn("DDMSupportedPayloads", "SUPPORTED_PAYLOAD_DECLARATION_NAME"), statusItem, QueryConstants.EQUAL));
                        Long payloadId = payloadRow != null ? (Long) payloadRow.get("SUPPORTED_PAYLOAD_ID") : null;
                        if (payloadId != null) {
                            Criteria resourceIdCri = new Criteria(Column.getColumn("DeviceToDDMStatus", "MANAGED_DEVICE_ID"), resourceId, QueryConstants.EQUAL);
                            Criteria payloadIdCri = new Criteria(Column.getColumn("DeviceToDDMStatus", "PAYLOAD_ID"), payloadId, QueryConstants.EQUAL);
                            // Rows added earlier in this loop are also found here, so a repeated
                            // item updates the same row instead of adding a second one.
                            Row row = dataObject.getRow("DeviceToDDMStatus", resourceIdCri.and(payloadIdCri));
                            if (row != null) {
                                row.set("STATUS_UPDATED_TIME", postTime);
                                dataObject.updateRow(row);
                            } else {
                                row = new Row("DeviceToDDMStatus");
                                row.set("MANAGED_DEVICE_ID", resourceId);
                                row.set("PAYLOAD_ID", payloadId);
                                row.set("STATUS_UPDATED_TIME", postTime);
                                dataObject.addRow(row);
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while updating device DDM status update time.", ex);
        }
        return dataObject;
    }

    /**
     * Loads every DeviceToDDMStatus row for the device. It returns an empty object when the device
     * has none, and null when the query throws.
     */
    private DataObject getDeviceToDDMStatusInfoForDevice(Long resourceId) {
        DataObject dataObject = null;
        try {
            SelectQuery selectQuery = new SelectQueryImpl(new Table("DeviceToDDMStatus"));
            selectQuery.addSelectColumn(new Column("DeviceToDDMStatus", "*"));
            Criteria resourceIdCri = new Criteria(Column.getColumn("DeviceToDDMStatus", "MANAGED_DEVICE_ID"), resourceId, QueryConstants.EQUAL);
            selectQuery.setCriteria(resourceIdCri);
            dataObject = MDMUtil.getPersistence().get(selectQuery);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while getting device status info from DeviceToDDMStatus table.", ex);
        }
        return dataObject;
    }

    /**
     * For each configured path, walks the "message" object one key at a time. Every key except the
     * last must resolve to a nested JSON object, while the last key only has to exist, whatever
     * its value type. An unknown message type yields an empty list. For example,
     * "device.model.family" becomes message → device → model, and the item is added only if model
     * has "family".
     */
    private List<String> getListOfStatusItemsFromJSON(JSONObject deviceStatusDetailJson, String messageType) {
        List<String> statusItemList = new ArrayList<>();
        try {
            JSONObject deviceStatusItemJson = deviceStatusDetailJson.optJSONObject("message");
            if (GET_DDM_STATUS_DECLARATION_ITEMS.containsKey(messageType)) {
                List<String> listOfItem = GET_DDM_STATUS_DECLARATION_ITEMS.get(messageType);
                for (String item : listOfItem) {
                    // The dot is escaped because split takes a regular expression, and an
                    // unescaped "." would match every character.
                    String[] keys = item.split("\\.");
                    JSONObject storeTempJson = deviceStatusItemJson;
                    for (int i = 0; i < keys.length; i++) {
                        if (i == keys.length - 1 && storeTempJson != null && storeTempJson.has(keys[i])) {
                            statusItemList.add(item); // Last key is present, so the item is reported
                        } else {
                            storeTempJson = storeTempJson.optJSONObject(keys[i]);
                        }
                        // A missing or non-object step ends the walk for this path, so that item
                        // is left out while later paths are still checked.
                        if (storeTempJson == null) {
                            break;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while parsing the json status items to list", ex);
        }
        return statusItemList;
    }

    /**
     * Maps each message type to the dotted paths it can report. The same strings are matched
     * against SUPPORTED_PAYLOAD_DECLARATION_NAME, so a path only gets a status row when a
     * supported payload carries exactly that name.
     */
    private static final HashMap<String, List<String>> GET_DDM_STATUS_DECLARATION_ITEMS = new HashMap<String, List<String>>() {{
        put("DeclarativeManagementPasscodeInfo", new ArrayList<>(Arrays.asList(new String[]{"passcode.is-compliant", "passcode.is-present"})));
        put("DeclarativeManagementDeviceInfo", new ArrayList<>(Arrays.asList(new String[]{"device.identifier.serial-number", "device.identifier.udid",
                "device.model.family", "device.model.identifier", "device.model.marketing-name", "device.operating-system.build-version",
                "device.operating-system.family", "device.operating-system.marketing-name", "device.operating-system.supplemental.build-version",
                "device.operating-system.supplemental.extra-version", "device.operating-system.version", "device.model.number","device.power.battery-health"})));
        put("DeclarativeManagementDeviceFilevaultInfo", new ArrayList<>(Arrays.asList(new String[]{"diskmanagement.filevault.enabled"})));
        put("DeclarativeManagementMDMAppInfo", new ArrayList<>(Arrays.asList(new String[]{"mdm.app"})));
    }};
}
