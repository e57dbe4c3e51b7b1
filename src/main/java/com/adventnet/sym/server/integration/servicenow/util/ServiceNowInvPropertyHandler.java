package com.adventnet.sym.server.integration.servicenow.util;

import java.util.LinkedHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Property templates of the service graph import sets: for the records read from inventory, the
 * inventory class and the property id behind each import-set field; for the records read from
 * the database, the column behind each field. Also reshapes built records before they are sent.
 */
public class ServiceNowInvPropertyHandler {

    private static Logger logger = Logger.getLogger("ServiceNowIntegrationLogger");

    /** template name to {"classID": inventory class, "properties": {field: property id}} */
    private static final LinkedHashMap<String, JSONObject> INV_TEMPLATES = new LinkedHashMap<String, JSONObject>();
    /** DB template name to {column: field} */
    private static final LinkedHashMap<String, JSONObject> DB_TEMPLATES = new LinkedHashMap<String, JSONObject>();
    /** template name to the field that may hold several comma separated values */
    private static final LinkedHashMap<String, String> MULTI_VALUED_PROPERTY = new LinkedHashMap<String, String>();

    static {
        INV_TEMPLATES.put("disks", new JSONObject().put("classID", 8).put("properties", new JSONObject().put("u_name", 801).put("u_manufacturer", 802).put("u_model", 803).put("u_disk_serial_number", 804).put("u_size", 805)));
        INV_TEMPLATES.put("fileSystems", new JSONObject().put("classID", 9).put("properties", new JSONObject().put("u_name", 901).put("u_file_system", 902).put("u_size", 903).put("u_free_space", 904)));
        INV_TEMPLATES.put("memoryModules", new JSONObject().put("classID", 6).put("properties", new JSONObject().put("u_name", 601).put("u_capacity", 602).put("u_speed", 603).put("u_manufacturer", 604)));
        INV_TEMPLATES.put("ipAddresses", new JSONObject().put("classID", 22).put("properties", new JSONObject().put("u_name", 2201).put("u_mac_address", 2202).put("u_ip_address", 2203).put("u_netmask", 2204)));
        INV_TEMPLATES.put("serialNumbers", new JSONObject().put("classID", 2).put("properties", new JSONObject().put("u_serial_number", 206).put("u_base_board_serial_number", 208)));
        DB_TEMPLATES.put("disksDB", new JSONObject().put("HW_NAME", "u_name").put("MANUFACTURER_NAME", "u_manufacturer"));
        DB_TEMPLATES.put("fileSystemsDB", new JSONObject().put("HW_NAME", "u_name"));
        DB_TEMPLATES.put("memoryModulesDB", new JSONObject().put("HW_NAME", "u_name").put("MANUFACTURER_NAME", "u_manufacturer"));
        MULTI_VALUED_PROPERTY.put("ipAddresses", "u_ip_address");
        MULTI_VALUED_PROPERTY.put("serialNumbers", "u_serial_number");
    }

    /** The inventory template: {"classID", "properties"}, or null for an unknown name. */
    public static JSONObject getInvTemplate(String templateName) {
        return INV_TEMPLATES.get(templateName);
    }

    /** The column to field mapping of a DB template; empty for an unknown name. */
    public static JSONObject getPropertyColumnMapping(String templateName) {
        JSONObject mapping = DB_TEMPLATES.get(templateName);
        return mapping != null ? new JSONObject(mapping.toMap()) : new JSONObject();
    }

    public static void transformProperties(String templateName, JSONObject record) {
        transformProperties(templateName, record, null);
    }

    /**
     * A field that holds several comma separated values keeps the first in the record; each
     * further value becomes a copy of the record appended to additionalEntries (dropped when
     * none is given).
     */
    public static void transformProperties(String templateName, JSONObject record, JSONArray additionalEntries) {
        try {
            String property = MULTI_VALUED_PROPERTY.get(templateName);
            if (property == null || !record.has(property)) {
                return;
            }
            String[] values = String.valueOf(record.get(property)).split(",");
            record.put(property, values.length > 0 ? values[0].trim() : "");
            for (int i = 1; i < values.length && additionalEntries != null; i++) {
                if (!values[i].trim().isEmpty()) {
                    additionalEntries.put(new JSONObject(record.toMap()).put(property, values[i].trim()));
                }
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while transforming properties of " + templateName, e);
        }
    }

    /**
     * Capacity is sent in MB; from the database it is stored in bytes.
     */
    public static void transformMemoryModuleProperties(JSONObject memoryModule, boolean isFromDB) {
        String capacity = memoryModule.optString("u_capacity", "");
        if (isFromDB && !capacity.isEmpty()) {
            try {
                memoryModule.put("u_capacity", String.valueOf(Long.parseLong(capacity) / (1024 * 1024)));
            } catch (NumberFormatException e) {
                logger.log(Level.WARNING, "Memory module capacity is not a number: {0}", capacity);
            }
        }
    }
}
