/*
 * Helper for the ServiceNow sync, reached through one shared instance created on first use.
 * Import-set rows are posted through ServiceNowRequestPost in batches of at most 1000, and a batch
 * counts only when the reply starts with "Success". The database reads go through getRows, which
 * turns each row into a JSON object keyed by lower-cased labels, with "--" for null. Callers
 * therefore test for "--" to find records not yet mapped to a ServiceNow sys_id. The field maps
 * pair ServiceNow fields with those labels or with inventory property ids. The adapter and
 * software-installation readers share state with other code through the organisation cache.
 */
package com.adventnet.sym.server.integration.servicenow.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.dc.integration.core.handler.InvPropertyHandler;
import com.me.devicemanagement.framework.server.cache.CacheAccess;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.soap.SOAPMessage;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Posting of import-set rows to the service graph connector, the property templates of the
 * inventory read for ServiceNow, the inventory details of the SOAP CMDB records, and the mapping
 * of computers to their ServiceNow user.
 */
public class ServiceNowInvUtil {

    /**
     * Set by the first getInstance call and reused afterwards.
     */
    private static ServiceNowInvUtil serviceNowInvUtil = null;
    private static Logger logger = Logger.getLogger("ServiceNowIntegrationLogger");
    /**
     * The maximum number of rows in one posted request.
     */
    private static final int BATCH_SIZE = 1000;

    public static ServiceNowInvUtil getInstance() {
        if (serviceNowInvUtil == null) {
            serviceNowInvUtil = new ServiceNowInvUtil();
        }
        return serviceNowInvUtil;
    }

    /**
     * Posts the rows as {"records": rows} to the import-set URI. An empty array is not posted and
     * counts as posted; a post counts only when the instance answers "Success".
     */
    public boolean postData(HashMap<String, String> serverDetails, JSONArray data, String dataSource, String uri) {
        // Nothing to send counts as success, so a caller's chain of posts goes on when a list is
        // empty.
        if (data == null || data.isEmpty()) {
            return true;
        }
        try {
            // The body is {"records": data} and the method is POST; the whole reply text is what
            // gets checked below.
            String response = ServiceNowRequestPost.getInstance().connectToDataSource(serverDetails, uri, new JSONObject().put("records", data), "POST");
            // A null reply or any text not starting with "Success" counts as failure and is logged
            // with the reply.
            if (response != null && response.startsWith("Success")) {
                logger.log(Level.INFO, "Posted {0} {1} records to ServiceNow", new Object[]{data.length(), dataSource});
                return true;
            }
            logger.log(Level.WARNING, "Posting {0} data to ServiceNow failed: {1}", new Object[]{dataSource, response});
        } catch (Exception e) {
            // Exceptions are logged and turned into false, so callers see failures only through
            // the return value.
            logger.log(Level.WARNING, "Exception while posting " + dataSource + " data to ServiceNow", e);
        }
        return false;
    }

    /** Posts in batches of 1000 rows; stops at the first failed batch. */
    public boolean postDataInBatches(HashMap<String, String> serverDetails, JSONArray data, String dataSource, String uri) {
        // Example: 2500 rows are sent as rows 0-999, 1000-1999 and 2000-2499. A null or empty
        // array returns true without a request.
        for (int start = 0; data != null && start < data.length(); start += BATCH_SIZE) {
            JSONArray batch = new JSONArray();
            // Math.min stops the last batch at the end of the data.
            for (int i = start; i < Math.min(start + BATCH_SIZE, data.length()); i++) {
                batch.put(data.get(i));
            }
            // On a failed batch the later rows are not sent, but batches already posted stay on
            // the instance.
            if (!postData(serverDetails, batch, dataSource, uri)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Posts, as removed software, the software uninstalled from the computers through the
     * program (InvSWUninstallRequest). For one computer props are its common properties; for
     * several (isMultipleComputers) props maps each resource id to them.
     */
    public boolean removedSoftwares(HashMap<String, String> serverDetails, Long resourceID, HashMap props, List resourceIDs, boolean isMultipleComputers) {
        JSONArray removedSoftwares = new JSONArray();
        // A single computer is wrapped in a list so one IN query serves both calls.
        List computers = isMultipleComputers ? resourceIDs : Arrays.asList(resourceID);
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("InvSWUninstallRequest"));
            // The inner join drops uninstall requests whose software has no InvSW row.
            query.addJoin(new Join("InvSWUninstallRequest", "InvSW", new String[] {"SOFTWARE_ID"}, new String[] {"SOFTWARE_ID"}, Join.INNER_JOIN));
            query.addSelectColumn(Column.getColumn("InvSWUninstallRequest", "RESOURCE_ID"));
            query.addSelectColumn(Column.getColumn("InvSW", "SOFTWARE_NAME"));
            query.addSelectColumn(Column.getColumn("InvSW", "SOFTWARE_VERSION"));
            query.setCriteria(new Criteria(Column.getColumn("InvSWUninstallRequest", "RESOURCE_ID"), computers.toArray(), QueryConstants.IN));
            // getRows lower-cases the labels, so the columns are read as resource_id,
            // software_name and software_version.
            for (Object rowObj : getRows(query)) {
                JSONObject row = (JSONObject) rowObj;
                // For several computers, props is looked up by the row's resource id as a Long. A
                // map keyed by any other type, or a computer missing from it, gives null and a
                // record with only name and version.
                Object commonProps = isMultipleComputers ? props.get(row.getLong("resource_id")) : props;
                // Common properties that are not a Map are left out instead of failing the record.
                JSONObject software = commonProps instanceof Map ? new JSONObject((Map) commonProps) : new JSONObject();
                // A null column reaches here as "--" from getRows and is passed to filterValue
                // like any other text.
                software.put("u_name", filterValue(row.optString("software_name")));
                software.put("u_version", filterValue(row.optString("software_version")));
                removedSoftwares.put(software);
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while constructing removed software data", e);
            // If the query or a record fails, nothing is posted and false is returned.
            return false;
        }
        // The rows are posted in batches to the removed-software import set; the result is false
        // if any batch fails.
        return postDataInBatches(serverDetails, removedSoftwares, "removedSoftware", "/api/now/import/x_manen_sgec_meec_removed_software/insertMultiple");
    }

    /** Records that the user was posted as the computer's assigned user. */
    public void addOrUpdateUserMapping(Long resourceId, String userName, boolean isDataPosted) {
        try {
            // The table is looked up by resource id, so each computer has at most one mapping row
            // written by this method.
            DataObject mappingDO = DataAccess.get("DCSNOWUserMapping", new Criteria(Column.getColumn("DCSNOWUserMapping", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL));
            // An existing row is reused so its user and posted flag are overwritten rather than
            // duplicated.
            Row row = mappingDO.isEmpty() ? new Row("DCSNOWUserMapping") : mappingDO.getFirstRow("DCSNOWUserMapping");
            row.set("RESOURCE_ID", resourceId);
            row.set("USER_NAME", userName);
            row.set("IS_DATA_POSTED", isDataPosted);
            // A new row must be added and an existing one updated; calling update on a row never
            // stored would not create it.
            if (mappingDO.isEmpty()) {
                mappingDO.addRow(row);
                DataAccess.add(mappingDO);
            } else {
                mappingDO.updateRow(row);
                DataAccess.update(mappingDO);
            }
        } catch (Exception e) {
            // Failures are only logged; the caller gets no sign that the mapping was not saved.
            logger.log(Level.WARNING, "Exception while saving the user mapping of " + resourceId, e);
        }
    }

    /** The first of the comma separated logged-on users, or "". */
    public String getSingleUser(String loggedOnUsers) {
        if (loggedOnUsers == null || loggedOnUsers.trim().isEmpty()) {
            return "";
        }
        // Example: "userA, userB" gives "userA". A value starting with a comma gives "".
        return loggedOnUsers.split(",")[0].trim();
    }

    public String filterValue(String value) {
        return InvPropertyHandler.filterValue(value);
    }

    /** The sys_id of the ServiceNow user with this user name, read by a SOAP getRecords. */
    public String getUserSysIdFromInstance(String userName) {
        try {
            // Builds a SOAP getRecords request on the sys_user namespace, filtered by user_name.
            SOAPMessage soapMessage = ServiceNowUtil.getInstance().createSOAPRequest("sys", "http://www.service-now.com/sys_user");
            HashMap details = new HashMap();
            details.put("user_name", userName);
            ServiceNowUtil.getInstance().createElement(soapMessage.getSOAPPart().getEnvelope(), "getRecords", "sys", details);
            // saveChanges writes the added element into the message before it is posted.
            soapMessage.saveChanges();
            JSONObject response = ServiceNowResponseParser.getInstance().processMultipleResponse(ServiceNowRequestPost.getInstance().postDataToServiceNow("/sys_user.do?SOAP", soapMessage, true));
            JSONArray users = response.optJSONArray("getRecordsResponse");
            // Only the first matching user is used. No match, a reply without getRecordsResponse,
            // or an exception gives null.
            if (users != null && users.length() > 0) {
                return users.getJSONObject(0).optString("sys_id", null);
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while getting the ServiceNow user " + userName, e);
        }
        return null;
    }

    // Service graph fields read from inventory: field to inventory property id.

    public HashMap computerPropertiesForSG() {
        // LinkedHashMap keeps the fields in the order they are put, for callers that iterate them.
        HashMap properties = new LinkedHashMap();
        properties.put("u_os", 101);
        properties.put("u_os_version", 102);
        properties.put("u_os_service_pack", 103);
        properties.put("u_manufacturer", 201);
        properties.put("u_model", 202);
        properties.put("u_ram", 203);
        properties.put("u_disk_space", 204);
        properties.put("u_cpu_name", 301);
        properties.put("u_cpu_manufacturer", 302);
        properties.put("u_cpu_speed", 303);
        properties.put("u_cpu_core_count", 304);
        return properties;
    }

    /** Inventory property id (as text) to its class: the id divided by 100. */
    public HashMap propertyIDClassIDMapping() {
        HashMap mapping = new HashMap();
        for (Object propertyID : computerPropertiesForSG().values()) {
            // Example: property 203 maps to class 2, and 304 maps to class 3, by integer division;
            // the keys are the ids as text, such as "203".
            mapping.put(String.valueOf(propertyID), (Integer) propertyID / 100);
        }
        return mapping;
    }

    public HashMap networkAdapterPropertiesForSG() {
        // The adapter property ids 2201 to 2208 belong to class 22, the class the ipAddresses
        // template reads.
        HashMap properties = new LinkedHashMap();
        properties.put("u_name", 2201);
        properties.put("u_mac_address", 2202);
        properties.put("u_ip_address", 2203);
        properties.put("u_netmask", 2204);
        properties.put("u_ip_default_gateway", 2205);
        properties.put("u_dhcp_enabled", 2206);
        properties.put("u_dns_domain", 2207);
        properties.put("u_mac_manufacturer", 2208);
        return properties;
    }

    public HashMap softwarePropertiesForSG() {
        // softwareRemovalPropsForSG builds a new map on each call, so adding the two fields here
        // leaves the removal fields unchanged for other callers.
        HashMap properties = softwareRemovalPropsForSG();
        properties.put("u_installed_date", 1804);
        properties.put("u_uninstall_string", 1805);
        return properties;
    }

    public HashMap softwareRemovalPropsForSG() {
        HashMap properties = new LinkedHashMap();
        properties.put("u_name", 1801);
        properties.put("u_version", 1802);
        properties.put("u_manufacturer", 1803);
        return properties;
    }

    /**
     * The fields of the full computer sync, in the order of the columns of its query.
     */
    public ArrayList computerSyncData() {
        // A new mutable list is returned on each call, so a caller may change it without affecting
        // later calls.
        return new ArrayList(Arrays.asList("u_name", "u_resource_id", "u_serial_number", "u_base_board_serial_number", "u_os_domain", "u_os", "u_os_version", "u_os_service_pack", "u_model", "u_asset_tag", "u_ram", "u_disk_space", "u_ip_address", "u_mac_address", "u_first_discovered", "u_last_discovered", "u_warranty_expiration", "u_cpu_count", "u_manufacturer", "u_cpu_manufacturer", "u_cpu_type", "u_cpu_speed", "u_cpu_name", "u_computer_type"));
    }

    // SOAP CMDB records: ServiceNow field to the key of the details read below.

    public HashMap computerProperties() {
        // The values are the labels of getComputerDetails; model_id is filled from the "model"
        // label.
        HashMap properties = new HashMap();
        properties.put("name", "name");
        properties.put("serial_number", "serial_number");
        properties.put("asset_tag", "asset_tag");
        properties.put("model_id", "model");
        properties.put("cpu_count", "cpu_count");
        properties.put("ram", "ram");
        properties.put("disk_space", "disk_space");
        properties.put("os_domain", "os_domain");
        return properties;
    }

    public HashMap softwareProperties() {
        HashMap properties = new HashMap();
        properties.put("name", "software_name");
        properties.put("version", "software_version");
        // The manufacturer field takes the ServiceNow sys_id of the manufacturer from
        // getSoftwareDetails, which is "--" when none is known.
        properties.put("manufacturer", "servicenow_manufacturer_sys_id");
        return properties;
    }

    public HashMap softwareInstalledProperties() {
        HashMap properties = new HashMap();
        // The values are the two keys put into each object by getSoftwareInstalledDetails.
        properties.put("installed_on", "computer_sys_id");
        properties.put("software", "software_sys_id");
        return properties;
    }

    public HashMap nwAdapterProperties() {
        HashMap properties = new HashMap();
        properties.put("name", "name");
        properties.put("mac_address", "mac_address");
        properties.put("ip_address", "ip_address");
        properties.put("netmask", "netmask");
        properties.put("ip_default_gateway", "ip_default_gateway");
        properties.put("dhcp_enabled", "dhcp_enabled");
        // cmdb_ci gets the computer_sys_id that getNWAdapterDetails adds to every adapter row.
        properties.put("cmdb_ci", "computer_sys_id");
        properties.put("sys_id", "sys_id");
        return properties;
    }

    public HashMap manufacProperties() {
        HashMap properties = new HashMap();
        properties.put("name", "manufacturer_name");
        properties.put("manufacturer", "manufacturer");
        return properties;
    }

    public JSONArray getComputerDetails(long resourceId) throws Exception {
        // The inner join with Resource keeps the computer only when it has a Resource row. The
        // aliases are the labels read through computerProperties.
        SelectQuery query = new SelectQueryImpl(Table.getTable("InvComputer"));
        query.addJoin(new Join("InvComputer", "Resource", new String[] {"COMPUTER_ID"}, new String[] {"RESOURCE_ID"}, Join.INNER_JOIN));
        query.addSelectColumn(Column.getColumn("Resource", "NAME", "name"));
        query.addSelectColumn(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME", "os_domain"));
        query.addSelectColumn(Column.getColumn("InvComputer", "SERVICETAG", "serial_number"));
        query.addSelectColumn(Column.getColumn("InvComputer", "ASSET_TAG", "asset_tag"));
        query.addSelectColumn(Column.getColumn("InvComputer", "MODEL", "model"));
        query.addSelectColumn(Column.getColumn("InvComputer", "NO_OF_PROCESSORS", "cpu_count"));
        query.addSelectColumn(Column.getColumn("InvComputer", "TOTAL_RAM_MEMORY_MB", "ram"));
        query.addSelectColumn(Column.getColumn("InvComputer", "TOTAL_SIZE_GB", "disk_space"));
        query.setCriteria(new Criteria(Column.getColumn("InvComputer", "COMPUTER_ID"), resourceId, QueryConstants.EQUAL));
        return getRows(query);
    }

    /**
     * The computer's installed software with the ServiceNow sys_ids known for the software, the
     * installation and the manufacturer ("--" when not known yet).
     */
    public JSONArray getSoftwareDetails(long resourceId) throws Exception {
        // Installed software rows of one computer, each with its software name and version,
        // manufacturer, and ServiceNow sys_ids.
        SelectQuery query = new SelectQueryImpl(Table.getTable("InvSWInstalled"));
        // The inner join drops installations whose software has no InvSW row; the left joins keep
        // software with no manufacturer or no ServiceNow mapping.
        query.addJoin(new Join("InvSWInstalled", "InvSW", new String[] {"SOFTWARE_ID"}, new String[] {"SOFTWARE_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("InvSW", "InvManufacturer", new String[] {"MANUFACTURER_ID"}, new String[] {"MANUFACTURER_ID"}, Join.LEFT_JOIN));
        query.addJoin(new Join("InvSW", "ServiceNowInvSW", new String[] {"SOFTWARE_ID"}, new String[] {"SOFTWARE_ID"}, Join.LEFT_JOIN));
        // The installation's own sys_id is matched by COMPONENT_ID, separately from the software's
        // sys_id matched by SOFTWARE_ID.
        query.addJoin(new Join("InvSWInstalled", "ServiceNowInvSWInstalled", new String[] {"COMPONENT_ID"}, new String[] {"COMPONENT_ID"}, Join.LEFT_JOIN));
        query.addJoin(new Join("InvManufacturer", "ServiceNowInvManufacturer", new String[] {"MANUFACTURER_ID"}, new String[] {"MANUFACTURER_ID"}, Join.LEFT_JOIN));
        query.addSelectColumn(Column.getColumn("InvSWInstalled", "SOFTWARE_ID", "software_id"));
        query.addSelectColumn(Column.getColumn("InvSWInstalled", "COMPONENT_ID", "component_id"));
        query.addSelectColumn(Column.getColumn("InvSWInstalled", "INSTALLED_DATE", "installed_date"));
        query.addSelectColumn(Column.getColumn("InvSWInstalled", "UNINSTALL_STRING", "uninstall_string"));
        query.addSelectColumn(Column.getColumn("InvSW", "SOFTWARE_NAME", "software_name"));
        query.addSelectColumn(Column.getColumn("InvSW", "SOFTWARE_VERSION", "software_version"));
        query.addSelectColumn(Column.getColumn("InvManufacturer", "MANUFACTURER_ID", "manufacturer_id"));
        query.addSelectColumn(Column.getColumn("InvManufacturer", "MANUFACTURER_NAME", "manufacturer_name"));
        query.addSelectColumn(Column.getColumn("ServiceNowInvSW", "SYS_ID", "servicenow_sw_sys_id"));
        query.addSelectColumn(Column.getColumn("ServiceNowInvSWInstalled", "SYS_ID", "servicenow_component_sys_id"));
        query.addSelectColumn(Column.getColumn("ServiceNowInvManufacturer", "SYS_ID", "servicenow_manufacturer_sys_id"));
        query.setCriteria(new Criteria(Column.getColumn("InvSWInstalled", "COMPUTER_ID"), resourceId, QueryConstants.EQUAL));
        return getRows(query);
    }

    /**
     * Installation records still to be created: the software known to ServiceNow (cached by the
     * software post) on the computer with this sys_id.
     */
    public JSONArray getSoftwareInstalledDetails(String computerSysId) throws Exception {
        JSONArray details = new JSONArray();
        // Only the values of the cached map are used, as software sys_ids; its keys are ignored. A
        // missing map gives an empty array.
        HashMap softwareInstallationMap = (HashMap) CacheAccess.getMapImpl().OrgCache.key("softwareInstallationMap").get();
        if (softwareInstallationMap != null) {
            for (Object softwareSysId : softwareInstallationMap.values()) {
                // Every cached software sys_id is paired with this one computer.
                details.put(new JSONObject().put("computer_sys_id", computerSysId).put("software_sys_id", softwareSysId));
            }
        }
        return details;
    }

    /**
     * The computer's network adapters not yet known to ServiceNow, to insert. Their name to
     * component id and type is cached (hwDetailsMap) for reading the insert response; the adapters
     * already known, with their sys_id, are cached under hwUpdatedMap "mappedNwAdapters" for the
     * update.
     */
    public JSONArray getNWAdapterDetails(long resourceId, String computerSysId) throws Exception {
        SelectQuery query = new SelectQueryImpl(Table.getTable("InvHWComponent"));
        // The inner join keeps only components that have a network adapter row. The left join to
        // ServiceNowInvHWComponent gives the adapter's sys_id, or "--" when it is not mapped.
        query.addJoin(new Join("InvHWComponent", "InvNetworkAdapter", new String[] {"COMPONENT_ID"}, new String[] {"COMPONENT_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("InvHWComponent", "InvHW", new String[] {"HW_ID"}, new String[] {"HW_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("InvHWComponent", "ServiceNowInvHWComponent", new String[] {"COMPONENT_ID"}, new String[] {"COMPONENT_ID"}, Join.LEFT_JOIN));
        query.addSelectColumn(Column.getColumn("InvHWComponent", "COMPONENT_ID", "component_id"));
        query.addSelectColumn(Column.getColumn("InvHWComponent", "COMPONENT_TYPE", "component_type"));
        query.addSelectColumn(Column.getColumn("InvHW", "HW_NAME", "name"));
        query.addSelectColumn(Column.getColumn("InvNetworkAdapter", "IP_ADDR", "ip_address"));
        query.addSelectColumn(Column.getColumn("InvNetworkAdapter", "IP_SUBNET", "netmask"));
        query.addSelectColumn(Column.getColumn("InvNetworkAdapter", "DEFAULT_IP_GATEWAY", "ip_default_gateway"));
        query.addSelectColumn(Column.getColumn("InvNetworkAdapter", "IS_DHCP_ENABLED", "dhcp_enabled"));
        // The MAC address is read from the component's DEVICE_ID.
        query.addSelectColumn(Column.getColumn("InvHWComponent", "DEVICE_ID", "mac_address"));
        query.addSelectColumn(Column.getColumn("ServiceNowInvHWComponent", "SYS_ID", "sys_id"));
        query.setCriteria(new Criteria(Column.getColumn("InvHWComponent", "COMPUTER_ID"), resourceId, QueryConstants.EQUAL));
        JSONArray newAdapters = new JSONArray();
        JSONArray mappedAdapters = new JSONArray();
        HashMap hwDetailsMap = new HashMap();
        JSONArray adapters = getRows(query);
        for (int i = 0; i < adapters.length(); i++) {
            // put returns the same row object, so computer_sys_id is added to every row, mapped or
            // not.
            JSONObject adapter = adapters.getJSONObject(i).put("computer_sys_id", computerSysId);
            // An unmapped adapter goes to the insert list. Its name is the key of hwDetailsMap, so
            // two new adapters with the same name keep only the last one's ids.
            if ("--".equals(adapter.optString("sys_id"))) {
                newAdapters.put(adapter);
                // The cached value is the component id and type as JSON text.
                hwDetailsMap.put(adapter.optString("name"), new JSONObject().put("component_id", adapter.get("component_id")).put("component_type", adapter.get("component_type")).toString());
            } else {
                mappedAdapters.put(adapter);
            }
        }
        HashMap hwUpdatedMap = new HashMap();
        // The already mapped adapters are cached as one JSON text under "mappedNwAdapters".
        hwUpdatedMap.put("mappedNwAdapters", mappedAdapters.toString());
        // Both cache entries are replaced on every call, so they hold the adapters of the computer
        // read last.
        CacheAccess.getMapImpl().OrgCache.key("hwDetailsMap").set(hwDetailsMap);
        CacheAccess.getMapImpl().OrgCache.key("hwUpdatedMap").set(hwUpdatedMap);
        return newAdapters;
    }

    /** The rows of the query, one object per row keyed by the lower-cased column labels. */
    private JSONArray getRows(SelectQuery query) throws Exception {
        JSONArray rows = new JSONArray();
        // Try-with-resources closes the DataSet and then the connection, even when reading a row
        // fails.
        try (Connection connection = RelationalAPI.getInstance().getConnection(); DataSet dataSet = RelationalAPI.getInstance().executeQuery(query, connection)) {
            while (dataSet.next()) {
                JSONObject row = new JSONObject();
                // Column indexes are 1-based, up to getColumnCount inclusive.
                for (int i = 1; i <= dataSet.getColumnCount(); i++) {
                    Object value = dataSet.getValue(i);
                    // Null becomes "--", the marker the other methods test for; a label such as
                    // SOFTWARE_NAME is stored as software_name.
                    row.put(dataSet.getColumnName(i).toLowerCase(), value == null ? "--" : value);
                }
                rows.put(row);
            }
        }
        return rows;
    }
}
