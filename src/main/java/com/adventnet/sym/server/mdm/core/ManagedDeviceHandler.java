/*
 * Reads and updates enrolled devices in ManagedDevice and their records in DeprovisionHistory, and
 * tells registered listeners of device events. Most lookups build a Criteria and pass it to
 * getDeviceRows, which joins Resource to keep to one customer when a customer id is given.
 * getValue, getResourceIds and groupBy then take one column, the resource ids, or the ids grouped
 * by a column from those rows. Read failures are logged and become empty results, so callers get
 * null, zero, false or empty collections instead of exceptions.
 */
package com.adventnet.sym.server.mdm.core;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONObject;

/**
 * Enrolled mobile devices (ManagedDevice, keyed by the device's resource id, with UDID, platform,
 * managed status 2 managed, agent type and version, ownership, profile owner flag and Android
 * management type; a removed device stays in the trash, IS_REMOVED) and their deprovision
 * history (DeprovisionHistory).
 */
public class ManagedDeviceHandler {
    private static Logger logger = Logger.getLogger("MDMLogger");
    private static ManagedDeviceHandler managedDeviceHandler = null;
    /**
     * The MANAGED_STATUS value that managedCriteria matches. It equals DEVICE_MANAGED but is used
     * only for the status column.
     */
    private static final int MANAGED = 2;

    /**
     * Synchronized, so concurrent first calls still create a single instance.
     */
    public static synchronized ManagedDeviceHandler getInstance() {
        if (managedDeviceHandler == null) {
            managedDeviceHandler = new ManagedDeviceHandler();
        }
        return managedDeviceHandler;
    }

    /**
     * Operation codes for invokeDeviceListeners: 1 calls deviceRegistered and 2 calls
     * deviceManaged.
     */
    public static final int DEVICE_REGISTERED = 1;
    public static final int DEVICE_MANAGED = 2;
    /**
     * Because the list is copy-on-write, invokeDeviceListeners loops over a snapshot. A listener
     * added during a notification does not disturb the loop and only hears later events.
     */
    private final List<ManagedDeviceListener> deviceListeners = new CopyOnWriteArrayList<ManagedDeviceListener>();

    public void addManagedDeviceListener(ManagedDeviceListener listener) {
        deviceListeners.add(listener);
    }

    /** Tells every managed-device listener of the event (DEVICE_REGISTERED, DEVICE_MANAGED). */
    public void invokeDeviceListeners(DeviceEvent deviceEvent, int operation) {
        for (ManagedDeviceListener listener : deviceListeners) {
            // Each listener gets its own try, so one that throws is logged and the rest are still
            // called. An operation other than 1 or 2 calls nobody.
            try {
                if (operation == DEVICE_REGISTERED) {
                    listener.deviceRegistered(deviceEvent);
                } else if (operation == DEVICE_MANAGED) {
                    listener.deviceManaged(deviceEvent);
                }
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Exception in device listener " + listener.getClass().getName(), e);
            }
        }
    }

    public Long getResourceIDFromUDID(String udid) {
        // No customer filter is applied. If several rows share the UDID, the value comes from
        // whichever row the query returns first.
        return (Long) getValue(new Criteria(Column.getColumn("ManagedDevice", "UDID"), udid, QueryConstants.EQUAL), "RESOURCE_ID");
    }

    public Long getResourceIDFromUDID(String udid, Long customerId) {
        List<Long> resourceIds = getResourceIds(new Criteria(Column.getColumn("ManagedDevice", "UDID"), udid, QueryConstants.EQUAL), customerId);
        // Returns null when the UDID has no device for that customer. A null customerId drops the
        // customer filter.
        return resourceIds.isEmpty() ? null : resourceIds.get(0);
    }

    public List<Long> getResourceIDListForUDIDList(List<String> udids) {
        // Unknown UDIDs are simply missing from the result, so the list can be shorter than the
        // input. Its order follows the query, not the input.
        return getResourceIds(new Criteria(Column.getColumn("ManagedDevice", "UDID"), udids.toArray(), QueryConstants.IN), null);
    }

    public List<String> getUDIDListForResourceIDList(List<Long> resourceIds) {
        List<String> udids = new ArrayList<String>();
        for (Row row : getDeviceRows(new Criteria(Column.getColumn("ManagedDevice", "RESOURCE_ID"), resourceIds.toArray(), QueryConstants.IN), null)) {
            udids.add((String) row.get("UDID"));
        }
        return udids;
    }

    public Map<Long, String> getResourceIdToUdidMap(List<Long> resourceIds, Long customerId) {
        Map<Long, String> resToUdid = new HashMap<Long, String>();
        // Ids that are unknown or belong to another customer get no entry in the map.
        for (Row row : getDeviceRows(new Criteria(Column.getColumn("ManagedDevice", "RESOURCE_ID"), resourceIds.toArray(), QueryConstants.IN), customerId)) {
            resToUdid.put((Long) row.get("RESOURCE_ID"), (String) row.get("UDID"));
        }
        return resToUdid;
    }

    /** Whether the device of this UDID is managed (status 2) for the customer. */
    public boolean isManagedDevice(String udid, Long customerId) {
        // True only for a row that matches both status 2 and the UDID. A failed read also gives
        // false.
        return !getResourceIds(managedCriteria().and(new Criteria(Column.getColumn("ManagedDevice", "UDID"), udid, QueryConstants.EQUAL)), customerId).isEmpty();
    }

    public Integer getManagedDeviceStatus(String udid) {
        return (Integer) getValue(new Criteria(Column.getColumn("ManagedDevice", "UDID"), udid, QueryConstants.EQUAL), "MANAGED_STATUS");
    }

    public String getDeviceName(Long resourceId) {
        try {
            // Reads the Resource table rather than ManagedDevice, so any resource with a NAME is
            // answered. A missing row or a failed read gives null.
            DataObject resourceDO = DataAccess.get("Resource", new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL));
            if (!resourceDO.isEmpty()) {
                return (String) resourceDO.getFirstValue("Resource", "NAME");
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while getting name of device " + resourceId, e);
        }
        return null;
    }

    public int getDeviceOwnership(Long resourceId) {
        Object ownedBy = getValue(resourceCriteria(resourceId), "OWNED_BY");
        // A missing device or a null OWNED_BY gives 0. The value is read as a Number and narrowed
        // to int.
        return ownedBy != null ? ((Number) ownedBy).intValue() : 0;
    }

    public String getInstalledAgentVersion(Long resourceId) {
        return (String) getValue(resourceCriteria(resourceId), "AGENT_VERSION");
    }

    public Integer getAgentType(Long resourceId) {
        return (Integer) getValue(resourceCriteria(resourceId), "AGENT_TYPE");
    }

    public Map<Integer, List<Long>> getAgentType(List resourceIds) {
        // Keys are the AGENT_TYPE values. A device whose AGENT_TYPE is null is grouped under the
        // null key.
        return groupBy(new Criteria(Column.getColumn("ManagedDevice", "RESOURCE_ID"), resourceIds.toArray(), QueryConstants.IN), "AGENT_TYPE", null);
    }

    public Map<Integer, List<Long>> getAndroidResourceListOnMgmtType(List<Long> resourceIds, Long customerId) {
        // For example, ids [5, 6, 7] where 7 has another platform give only 5 and 6, grouped by
        // their MGMT_TYPE.
        Criteria criteria = new Criteria(Column.getColumn("ManagedDevice", "RESOURCE_ID"), resourceIds.toArray(), QueryConstants.IN)
                .and(new Criteria(Column.getColumn("ManagedDevice", "PLATFORM_TYPE"), 2, QueryConstants.EQUAL));
        return groupBy(criteria, "MGMT_TYPE", customerId);
    }

    public List<Long> getAndroidManagedDeviceResourceIDs() {
        // Covers every customer, because no customer id is passed.
        return getResourceIds(managedCriteria().and(new Criteria(Column.getColumn("ManagedDevice", "PLATFORM_TYPE"), 2, QueryConstants.EQUAL)), null);
    }

    public static Set<Long> filterDevicesBasedOnGivenPlatform(List resourceIds, int platformType) {
        Criteria criteria = new Criteria(Column.getColumn("ManagedDevice", "RESOURCE_ID"), resourceIds.toArray(), QueryConstants.IN)
                .and(new Criteria(Column.getColumn("ManagedDevice", "PLATFORM_TYPE"), platformType, QueryConstants.EQUAL));
        // Static, so it goes through the singleton. Returning a set collapses any repeated ids.
        return new HashSet<Long>(getInstance().getResourceIds(criteria, null));
    }

    public List<Long> getManagedDevicesForAgent(List resourceIds, int agentType, int platformType, Long customerId) {
        Criteria criteria = managedCriteria()
                .and(new Criteria(Column.getColumn("ManagedDevice", "AGENT_TYPE"), agentType, QueryConstants.EQUAL))
                .and(new Criteria(Column.getColumn("ManagedDevice", "PLATFORM_TYPE"), platformType, QueryConstants.EQUAL));
        // A null resourceIds means every managed device of that agent and platform, not none.
        if (resourceIds != null) {
            criteria = criteria.and(new Criteria(Column.getColumn("ManagedDevice", "RESOURCE_ID"), resourceIds.toArray(), QueryConstants.IN));
        }
        return getResourceIds(criteria, customerId);
    }

    public List getProfileOwnerList(List resourceIds) {
        return getResourceIds(new Criteria(Column.getColumn("ManagedDevice", "RESOURCE_ID"), resourceIds.toArray(), QueryConstants.IN)
                .and(new Criteria(Column.getColumn("ManagedDevice", "IS_PROFILE_OWNER"), true, QueryConstants.EQUAL)), null);
    }

    public boolean isProfileOwner(Long resourceId) {
        // Boolean.TRUE.equals makes a missing device or a null flag read as false.
        return Boolean.TRUE.equals(getValue(resourceCriteria(resourceId), "IS_PROFILE_OWNER"));
    }

    public int getManagedDeviceCount() {
        // Counts managed devices not flagged IS_REMOVED. getTotalManagedDeviceCount below also
        // counts managed devices in the trash.
        return getResourceIds(managedCriteria().and(new Criteria(Column.getColumn("ManagedDevice", "IS_REMOVED"), true, QueryConstants.NOT_EQUAL)), null).size();
    }

    public int getTotalManagedDeviceCount() {
        return getResourceIds(managedCriteria(), null).size();
    }

    public HashMap<Long, HashMap> getManagedDeviceDetails(List<Long> resourceIds, Long customerId) {
        HashMap<Long, HashMap> details = new HashMap<Long, HashMap>();
        for (Row row : getDeviceRows(new Criteria(Column.getColumn("ManagedDevice", "RESOURCE_ID"), resourceIds.toArray(), QueryConstants.IN), customerId)) {
            HashMap deviceInfo = new HashMap();
            // Each device's map holds these six columns under their own names, with null where a
            // column is empty.
            for (String column : new String[]{"UDID", "PLATFORM_TYPE", "MANAGED_STATUS", "AGENT_TYPE", "AGENT_VERSION", "OWNED_BY"}) {
                deviceInfo.put(column, row.get(column));
            }
            details.put((Long) row.get("RESOURCE_ID"), deviceInfo);
        }
        return details;
    }

    public boolean isDeviceRemoved(Long resourceId) {
        return Boolean.TRUE.equals(getValue(resourceCriteria(resourceId), "IS_REMOVED"));
    }

    /**
     * Deletes a device kept in the trash for good.
     */
    public void removeDeviceInTrash(Long resourceId) {
        try {
            // Only a device flagged IS_REMOVED is deleted. A live device or an unknown id is left
            // alone.
            if (isDeviceRemoved(resourceId)) {
                // The two deletes are separate calls. If the second throws, the ManagedDevice row
                // is already gone while the Resource row stays.
                DataAccess.delete("ManagedDevice", resourceCriteria(resourceId));
                DataAccess.delete("Resource", new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL));
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while removing device " + resourceId + " from trash", e);
        }
    }

    /**
     * An unmanaged device is no longer a member of groups or assigned to a user.
     */
    public void removeResourceAssociationsOnUnmanage(Long resourceId) {
        try {
            // Group memberships are removed before the user link. A failure in the first delete
            // skips the second, and both are only logged.
            DataAccess.delete("CustomGroupMemberRel", new Criteria(Column.getColumn("CustomGroupMemberRel", "MEMBER_RESOURCE_ID"), resourceId, QueryConstants.EQUAL));
            DataAccess.delete("ManagedUserToDevice", new Criteria(Column.getColumn("ManagedUserToDevice", "MANAGED_DEVICE_ID"), resourceId, QueryConstants.EQUAL));
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while removing associations of device " + resourceId, e);
        }
    }

    public void updateManagedDeviceDetails(String udid, int managedStatus, String remarks, String enrollmentRequestId, long requestTime, boolean isWipedFromServer) {
        try {
            // Only the first row with that UDID is changed. With no such device the method returns
            // without writing.
            DataObject deviceDO = DataAccess.get("ManagedDevice", new Criteria(Column.getColumn("ManagedDevice", "UDID"), udid, QueryConstants.EQUAL));
            if (deviceDO.isEmpty()) {
                return;
            }
            Row row = deviceDO.getFirstRow("ManagedDevice");
            row.set("MANAGED_STATUS", managedStatus);
            row.set("REMARKS", remarks);
            // requestTime is stored as UNREGISTERED_TIME. enrollmentRequestId and
            // isWipedFromServer appear only in the log line below.
            row.set("UNREGISTERED_TIME", requestTime);
            deviceDO.updateRow(row);
            DataAccess.update(deviceDO);
            logger.log(Level.INFO, "Device " + udid + " of enrollment request " + enrollmentRequestId + " set to status " + managedStatus + (isWipedFromServer ? " (wiped from server)" : ""));
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while updating device " + udid, e);
        }
    }

    /**
     * The device's deprovision record: MANAGED_STATUS and REMARKS; null when there is none.
     */
    public JSONObject getDeprovisiondetails(Long resourceId) {
        Row row = getDeprovisionRow(resourceId);
        if (row == null) {
            return null;
        }
        // Only MANAGED_STATUS and REMARKS are copied. COMMENT is read separately by
        // getDeprovisionComment.
        JSONObject json = new JSONObject();
        json.put("MANAGED_STATUS", row.get("MANAGED_STATUS"));
        json.put("REMARKS", row.get("REMARKS"));
        return json;
    }

    public String getDeprovisionComment(Long resourceId) {
        Row row = getDeprovisionRow(resourceId);
        return row == null ? null : (String) row.get("COMMENT");
    }

    /**
     * Updates the columns given in the JSON (RESOURCE_ID names the record) of the device's
     * deprovision record.
     */
    public void updatedeprovisionhistory(JSONObject deprovisionJson) {
        try {
            // getLong throws when RESOURCE_ID is missing or not numeric. The catch below logs it
            // and nothing is written.
            Long resourceId = deprovisionJson.getLong("RESOURCE_ID");
            Criteria criteria = new Criteria(Column.getColumn("DeprovisionHistory", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL);
            DataObject historyDO = DataAccess.get("DeprovisionHistory", criteria);
            // A new row is used when the device has no record yet; otherwise the first existing
            // row is edited.
            Row row = historyDO.isEmpty() ? new Row("DeprovisionHistory") : historyDO.getFirstRow("DeprovisionHistory");
            // Every key in the JSON, RESOURCE_ID included, is written as a column with its JSON
            // value.
            for (String key : deprovisionJson.keySet()) {
                row.set(key, deprovisionJson.get(key));
            }
            // Written again as a Long, so the key column holds a Long even when the JSON held, for
            // example, the Integer 5.
            row.set("RESOURCE_ID", resourceId);
            // Whether the row is added or updated depends on whether a record existed when it was
            // read above.
            if (historyDO.isEmpty()) {
                historyDO.addRow(row);
                DataAccess.add(historyDO);
            } else {
                historyDO.updateRow(row);
                DataAccess.update(historyDO);
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while updating deprovision history " + deprovisionJson, e);
        }
    }

    private Row getDeprovisionRow(Long resourceId) {
        try {
            DataObject historyDO = DataAccess.get("DeprovisionHistory", new Criteria(Column.getColumn("DeprovisionHistory", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL));
            if (!historyDO.isEmpty()) {
                return historyDO.getFirstRow("DeprovisionHistory");
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while getting deprovision history of " + resourceId, e);
        }
        return null;
    }

    private static Criteria resourceCriteria(Long resourceId) {
        return new Criteria(Column.getColumn("ManagedDevice", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL);
    }

    private static Criteria managedCriteria() {
        return new Criteria(Column.getColumn("ManagedDevice", "MANAGED_STATUS"), MANAGED, QueryConstants.EQUAL);
    }

    private Object getValue(Criteria criteria, String column) {
        // No customer filter is applied, and the first row returned decides the value. Null means
        // no matching device or a failed read.
        List<Row> rows = getDeviceRows(criteria, null);
        return rows.isEmpty() ? null : rows.get(0).get(column);
    }

    private List<Long> getResourceIds(Criteria criteria, Long customerId) {
        List<Long> resourceIds = new ArrayList<Long>();
        for (Row row : getDeviceRows(criteria, customerId)) {
            resourceIds.add((Long) row.get("RESOURCE_ID"));
        }
        return resourceIds;
    }

    private Map<Integer, List<Long>> groupBy(Criteria criteria, String column, Long customerId) {
        Map<Integer, List<Long>> groups = new HashMap<Integer, List<Long>>();
        for (Row row : getDeviceRows(criteria, customerId)) {
            // A null value in the grouping column becomes its own null key, which HashMap allows.
            groups.computeIfAbsent((Integer) row.get(column), key -> new ArrayList<Long>()).add((Long) row.get("RESOURCE_ID"));
        }
        return groups;
    }

    /**
     * ManagedDevice rows under the criteria, of the customer when given (Resource.CUSTOMER_ID).
     */
    private List<Row> getDeviceRows(Criteria criteria, Long customerId) {
        List<Row> rows = new ArrayList<Row>();
        try {
            // Selects every ManagedDevice column. The Resource join is added only when a customer
            // id is given, because CUSTOMER_ID lives on Resource.
            SelectQuery query = new SelectQueryImpl(Table.getTable("ManagedDevice"));
            query.addSelectColumn(Column.getColumn("ManagedDevice", "*"));
            if (customerId != null) {
                query.addJoin(new Join("ManagedDevice", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
                // Criteria.and returns the combined criteria, so the result must be assigned back
                // to take effect.
                criteria = criteria.and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL));
            }
            query.setCriteria(criteria);
            Iterator iterator = DataAccess.get(query).getRows("ManagedDevice");
            while (iterator.hasNext()) {
                rows.add((Row) iterator.next());
            }
        } catch (Exception e) {
            // The failure is logged and the rows gathered so far are returned, so a failed read
            // looks the same as having no devices.
            logger.log(Level.WARNING, "Exception while reading managed devices", e);
        }
        return rows;
    }
}
