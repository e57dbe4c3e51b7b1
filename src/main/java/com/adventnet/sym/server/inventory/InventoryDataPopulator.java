package com.adventnet.sym.server.inventory;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stores one computer's JSON inventory post. The post holds, under each class id, the class's
 * entries ({property id: value ...}): a full post a list of them (software and certificates a
 * list per user), a diff post an object whose "0" holds added, "1" removed and "2" updated
 * entries. InvTableColumn says in which table and column each property is kept: classes kept in
 * InvComputer describe the computer, classes kept in InvSW its installed software. Hardware is
 * left to InventoryHardwareDataPopulator and certificates (class 47) to
 * InvCertificateDataPopulator, which gather their rows in the add and update DataObjects that
 * commitDataObject writes.
 */
public class InventoryDataPopulator {

    /** Key of the per-class record counts in the inventory log. */
    public static final String recordCounts = "recordCounts";
    private static Logger logger = Logger.getLogger("InventoryLog");

    private Long resourceID;
    private String computerName;
    private Long customerID;
    private InventoryDataHandler inventoryDataHandler;
    private DataObject inventoryAddDO = new WritableDataObject();
    private DataObject inventoryUpdateDO = new WritableDataObject();

    public InventoryDataPopulator(Long resourceID, String computerName, Long customerID, InventoryDataHandler inventoryDataHandler) {
        this.resourceID = resourceID;
        this.computerName = computerName;
        this.customerID = customerID;
        this.inventoryDataHandler = inventoryDataHandler;
    }

    public void updateResourceID(Long resourceID) {
        this.resourceID = resourceID;
    }

    public void updateComputerName(String computerName) {
        this.computerName = computerName;
    }

    public void updateCustomerID(Long customerID) {
        this.customerID = customerID;
    }

    public Long getResourceID() {
        return resourceID;
    }

    public String getComputerName() {
        return computerName;
    }

    public Long getCustomerID() {
        return customerID;
    }

    public DataObject getInventoryAddDO() {
        return inventoryAddDO;
    }

    public DataObject getInventoryUpdateDO() {
        return inventoryUpdateDO;
    }

    /**
     * The audit the post answers: the AUDIT_ID agent param of the post, or null. The flag is not
     * read: diff and full posts carry their agent params alike.
     */
    public static Long getAuditID(Long resourceID, JSONObject invJSON, boolean isDiffData) {
        String auditId = SDPInvDataPopulator.getInstance().getDiffJSONValue(invJSON, "AgentParams", "AUDIT_ID", 1);
        try {
            return auditId == null || auditId.trim().isEmpty() ? null : Long.valueOf(auditId.trim());
        } catch (NumberFormatException ex) {
            logger.log(Level.WARNING, "Audit id {0} of the post of {1} is not a number", new Object[]{auditId, resourceID});
            return null;
        }
    }

    /**
     * Stores every class of the post that InvTableColumn knows, but certificates.
     */
    public void populate(JSONObject inventoryData, boolean isDiffData) throws Exception {
        for (String key : inventoryData.keySet()) {
            if (!key.matches("\\d+") || key.equals("47") || InventoryHardwareDataPopulator.isHardwareClass(key)) {
                continue;
            }
            int classId = Integer.parseInt(key);
            ArrayList columns = InvDBUtil.getInstance().getInvTableColumnList(classId);
            if (columns.isEmpty()) {
                logger.log(Level.INFO, "No columns for inventory class {0}; skipped", classId);
                continue;
            }
            Set<String> tables = new HashSet<String>();
            for (Object column : columns) {
                tables.add((String) ((Row) column).get("TABLE_NAME"));
            }
            Object classData = inventoryData.get(key);
            List<JSONObject> added = new ArrayList<JSONObject>();
            List<JSONObject> removed = new ArrayList<JSONObject>();
            collectEntries(classData, isDiffData, added, removed);
            InvLogger.getInstance().addDataToNestedObject(recordCounts, key, added.size() + removed.size());
            if (tables.contains("InvComputer")) {
                populateComputer(columns, added);
            } else if (tables.contains("InvSW")) {
                populateSoftware(columns, added, removed, isDiffData);
            }
        }
    }

    /**
     * Writes what the certificates gathered: changes and deletes first, then the new rows.
     */
    public void commitDataObject() throws SyMException {
        try {
            DataAccess.update(inventoryUpdateDO);
            if (!inventoryAddDO.isEmpty()) {
                DataAccess.add(inventoryAddDO);
            }
        } catch (Exception e) {
            throw new SyMException(1001, e);
        }
    }

    /** The added (and updated) and the removed entries of a class's data. */
    static void collectEntries(Object classData, boolean isDiffData, List<JSONObject> added, List<JSONObject> removed) {
        if (isDiffData && classData instanceof JSONObject) {
            JSONObject sections = (JSONObject) classData;
            collectEntries(sections.opt("1"), removed);
            collectEntries(sections.opt("2"), added);
            collectEntries(sections.opt("0"), added);
        } else {
            collectEntries(classData, added);
        }
    }

    /** Entries of a list, or of an object of lists (per user). */
    private static void collectEntries(Object data, List<JSONObject> entries) {
        if (data instanceof JSONArray) {
            JSONArray array = (JSONArray) data;
            for (int i = 0; i < array.length(); i++) {
                if (array.optJSONObject(i) != null) {
                    entries.add(array.optJSONObject(i));
                }
            }
        } else if (data instanceof JSONObject) {
            JSONObject object = (JSONObject) data;
            for (String key : object.keySet()) {
                collectEntries(object.get(key), entries);
            }
        }
    }

    private void populateComputer(List columns, List<JSONObject> entries) throws Exception {
        if (entries.isEmpty()) {
            return;
        }
        JSONObject entry = entries.get(0);
        DataObject computerDO = DataAccess.get("InvComputer", new Criteria(Column.getColumn("InvComputer", "COMPUTER_ID"), resourceID, QueryConstants.EQUAL));
        boolean isNew = computerDO.isEmpty();
        Row computerRow = isNew ? new Row("InvComputer") : computerDO.getFirstRow("InvComputer");
        computerRow.set("COMPUTER_ID", resourceID);
        InvComputerDataPopulator.createComputerRow(entry, columns, computerRow);
        Long manufacturerId = getManufacturerID(entry, columns);
        if (manufacturerId != null) {
            computerRow.set("MANUFACTURER_ID", manufacturerId);
        }
        if (isNew) {
            computerDO.addRow(computerRow);
            DataAccess.add(computerDO);
        } else {
            computerDO.updateRow(computerRow);
            DataAccess.update(computerDO);
        }
    }

    /**
     * A full post replaces the computer's installed software; a diff adds, updates and removes.
     */
    private void populateSoftware(List columns, List<JSONObject> added, List<JSONObject> removed, boolean isDiffData) throws Exception {
        List<Long> installed = new ArrayList<Long>();
        for (JSONObject entry : added) {
            Long softwareId = getSoftwareID(entry, columns, true);
            if (softwareId == null) {
                continue;
            }
            installed.add(softwareId);
            Criteria criteria = installedCriteria().and(new Criteria(Column.getColumn("InvSWInstalled", "SOFTWARE_ID"), softwareId, QueryConstants.EQUAL));
            DataObject installedDO = DataAccess.get("InvSWInstalled", criteria);
            boolean isNew = installedDO.isEmpty();
            Row installedRow = isNew ? new Row("InvSWInstalled") : installedDO.getFirstRow("InvSWInstalled");
            copyValues(inventoryDataHandler.createRow(entry, columns, "InvSWInstalled", 0), installedRow);
            if (isNew) {
                installedRow.set("COMPUTER_ID", resourceID);
                installedRow.set("SOFTWARE_ID", softwareId);
                installedRow.set("DETECTED_TIME", System.currentTimeMillis());
                installedDO.addRow(installedRow);
                DataAccess.add(installedDO);
            } else {
                installedDO.updateRow(installedRow);
                DataAccess.update(installedDO);
            }
        }
        if (!isDiffData) {
            Criteria stale = installedCriteria();
            if (!installed.isEmpty()) {
                stale = stale.and(new Criteria(Column.getColumn("InvSWInstalled", "SOFTWARE_ID"), installed.toArray(), QueryConstants.NOT_IN));
            }
            DataAccess.delete("InvSWInstalled", stale);
        }
        for (JSONObject entry : removed) {
            Long softwareId = getSoftwareID(entry, columns, false);
            if (softwareId != null) {
                DataAccess.delete("InvSWInstalled", installedCriteria().and(new Criteria(Column.getColumn("InvSWInstalled", "SOFTWARE_ID"), softwareId, QueryConstants.EQUAL)));
            }
        }
    }

    private Criteria installedCriteria() {
        return new Criteria(Column.getColumn("InvSWInstalled", "COMPUTER_ID"), resourceID, QueryConstants.EQUAL);
    }

    /**
     * The InvSW row of the entry's name and version (a missing or "-" version reads "--") for the
     * customer, created with its manufacturer when create is set.
     */
    private Long getSoftwareID(JSONObject entry, List columns, boolean create) throws Exception {
        Row softwareRow = inventoryDataHandler.createRow(entry, columns, "InvSW", 0);
        String name = (String) softwareRow.get("SOFTWARE_NAME");
        if (name == null || name.trim().isEmpty()) {
            return null;
        }
        String version = (String) softwareRow.get("SOFTWARE_VERSION");
        if (version == null || version.equals("-")) {
            version = "--";
        }
        Criteria criteria = new Criteria(Column.getColumn("InvSW", "SOFTWARE_NAME"), name, QueryConstants.EQUAL, false)
                .and(new Criteria(Column.getColumn("InvSW", "SOFTWARE_VERSION"), version, QueryConstants.EQUAL, false))
                .and(new Criteria(Column.getColumn("InvSW", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
        Object softwareId = InvDBUtil.getValue("InvSW", criteria, "SOFTWARE_ID");
        if (softwareId != null || !create) {
            return (Long) softwareId;
        }
        softwareRow.set("SOFTWARE_VERSION", version);
        softwareRow.set("CUSTOMER_ID", customerID);
        softwareRow.set("MANUFACTURER_ID", getManufacturerID(entry, columns));
        logger.log(Level.INFO, "New software {0} {1} found on {2}", new Object[]{name, version, computerName});
        return addRow(softwareRow, "SOFTWARE_ID");
    }

    /**
     * The InvManufacturer row named in the entry, created when new; null when the entry names none.
     */
    Long getManufacturerID(JSONObject entry, List columns) throws Exception {
        Row manufacturerRow = inventoryDataHandler.createRow(entry, columns, "InvManufacturer", 0);
        String name = (String) manufacturerRow.get("MANUFACTURER_NAME");
        if (name == null || name.trim().isEmpty()) {
            return null;
        }
        Object manufacturerId = InvDBUtil.getValue("InvManufacturer", new Criteria(Column.getColumn("InvManufacturer", "MANUFACTURER_NAME"), name, QueryConstants.EQUAL, false), "MANUFACTURER_ID");
        return manufacturerId != null ? (Long) manufacturerId : addRow(manufacturerRow, "MANUFACTURER_ID");
    }

    static Long addRow(Row row, String idColumn) throws Exception {
        DataObject dataObject = new WritableDataObject();
        dataObject.addRow(row);
        DataAccess.add(dataObject);
        return (Long) row.get(idColumn);
    }

    /** Copies the values the post gave (non-null) from one row to another of the same table. */
    private static void copyValues(Row from, Row to) {
        for (Iterator columns = from.getColumns().iterator(); columns.hasNext(); ) {
            String column = (String) columns.next();
            if (from.get(column) != null && !(from.get(column) instanceof com.adventnet.persistence.UniqueValueHolder)) {
                to.set(column, from.get(column));
            }
        }
    }
}
