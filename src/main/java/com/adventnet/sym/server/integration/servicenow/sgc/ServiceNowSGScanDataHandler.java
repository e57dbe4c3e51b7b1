/*
 * Turns one scan's inventory into import-set records for a named template. The template from
 * ServiceNowInvPropertyHandler gives an inventory class and a map from field to property id. The
 * entries of that class are read from whichever form the queue data has, and each entry goes
 * through addRecord. addRecord starts from the common properties, fills each field from the entry
 * by property id, and cleans the value. It then lets the property handler split a multi-valued
 * field into extra records placed right after the record. A failure is logged, and the records
 * built so far are returned.
 */
package com.adventnet.sym.server.integration.servicenow.sgc;

import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.integration.servicenow.util.ServiceNowInvPropertyHandler;
import com.adventnet.sym.server.inventory.SDPWMIDataHandler;
import com.me.dc.integration.core.handler.InvPropertyHandler;

import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds the disk, file system, memory module, IP address and serial number records of one scan
 * from its inventory: the XML rows (queue type 1), the full JSON (6, class key to an array of
 * entries) or the diff JSON (3, class key to {"0": added, "2": modified}).
 */
public class ServiceNowSGScanDataHandler {

    private static Logger logger = Logger.getLogger("ServiceNowIntegrationLogger");

    /**
     * An unknown template name makes getInvTemplate return null, so getInt throws; the exception
     * is logged and an empty array is returned. A queueDataType other than 1, 3 or 6, or JSON
     * without the class key, also gives an empty array.
     */
    public static JSONArray constructAddedUpdatedData(String templateName, DataObject invDataObj, JSONObject invJsonObj, HashMap commonProps, int queueDataType) {
        JSONArray records = new JSONArray();
        try {
            JSONObject template = ServiceNowInvPropertyHandler.getInvTemplate(templateName);
            int classID = template.getInt("classID");
            JSONObject properties = template.getJSONObject("properties");
            if (queueDataType == 1) {
                // The XML path lists the index of each instance of the class, for example one
                // index per disk, and reads every property of that instance by id and index.
                List indexes = SDPWMIDataHandler.getClassIDIndexes(invDataObj, classID);
                for (Object index : indexes) {
                    JSONObject entry = new JSONObject();
                    for (String property : properties.keySet()) {
                        String value = SDPWMIDataHandler.getPropertyValueFromWMIData(invDataObj, properties.getInt(property), (Integer) index);
                        // A property with no value is left out of the entry, and addRecord then
                        // sends it as "".
                        if (value != null) {
                            // The entry is keyed by the property id as text, the same keys the
                            // JSON entries use, so addRecord reads both forms in one way.
                            entry.put(String.valueOf(properties.getInt(property)), value);
                        }
                    }
                    addRecord(records, templateName, properties, entry, commonProps);
                }
            } else if (invJsonObj != null && invJsonObj.has(String.valueOf(classID))) {
                Object classData = invJsonObj.get(String.valueOf(classID));
                // The full form must hold an array under the class key; data of any other shape
                // gives no records.
                if (queueDataType == 6 && classData instanceof JSONArray) {
                    addRecords(records, templateName, properties, (JSONArray) classData, commonProps);
                } else if (queueDataType == 3 && classData instanceof JSONObject) {
                    // Added entries ("0") come before modified ones ("2"); a missing key gives
                    // null, which addRecords skips. No other key of the diff is read.
                    addRecords(records, templateName, properties, ((JSONObject) classData).optJSONArray("0"), commonProps);
                    addRecords(records, templateName, properties, ((JSONObject) classData).optJSONArray("2"), commonProps);
                }
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while constructing " + templateName + " data", e);
        }
        return records;
    }

    private static void addRecords(JSONArray records, String templateName, JSONObject properties, JSONArray entries, HashMap commonProps) {
        // A null array adds nothing.
        for (int i = 0; entries != null && i < entries.length(); i++) {
            // optJSONObject gives null for an item that is not an object, and addRecord skips it.
            addRecord(records, templateName, properties, entries.optJSONObject(i), commonProps);
        }
    }

    /**
     * A record starts from the common properties; a property that is absent, empty, "-" or "--"
     * is sent as "".
     */
    private static void addRecord(JSONArray records, String templateName, JSONObject properties, JSONObject entry, HashMap commonProps) {
        if (entry == null) {
            return;
        }
        // Each record gets its own copy of the common properties, so changes to one record do not
        // reach the others.
        JSONObject record = new JSONObject(commonProps);
        for (String property : properties.keySet()) {
            String value = entry.optString(String.valueOf(properties.getInt(property)), "");
            // Only the exact values "-" and "--" become ""; anything else, including "", goes
            // through InvPropertyHandler.filterValue.
            record.put(property, value.equals("-") || value.equals("--") ? "" : InvPropertyHandler.filterValue(value));
        }
        if ("memoryModules".equals(templateName)) {
            // With isFromDB false, the capacity read from inventory is left as it came and is not
            // divided from bytes to MB.
            ServiceNowInvPropertyHandler.transformMemoryModuleProperties(record, false);
        }
        JSONArray additionalEntries = new JSONArray();
        // Example: u_serial_number "A1, B2" leaves "A1" in the record and puts one copy with "B2"
        // into additionalEntries.
        ServiceNowInvPropertyHandler.transformProperties(templateName, record, additionalEntries);
        records.put(record);
        // The extra copies follow their source record in the result.
        records.putAll(additionalEntries);
    }
}
