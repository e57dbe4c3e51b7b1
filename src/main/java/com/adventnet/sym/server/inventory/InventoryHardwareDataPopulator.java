package com.adventnet.sym.server.inventory;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * A computer's hardware from an inventory post: each class whose properties InvTableColumn keeps
 * in InvHW is a kind of hardware; each entry is a component of the computer (InvHWComponent,
 * COMPONENT_TYPE the class) of a hardware (InvHW, found or added by name with its manufacturer),
 * with the class's own detail row (InvProcessor, InvNetworkAdapter ...). A full post replaces the
 * computer's components of the class, a diff removes those of removed and updated hardware and
 * adds those of added and updated hardware. The changes wait in the data populator's DataObjects
 * until commitDataObject.
 */
public class InventoryHardwareDataPopulator {

    private static final Set<String> HW_TABLES = new HashSet<String>(Arrays.asList("InvHW", "InvManufacturer", "InvHWComponent"));
    private InventoryDataPopulator inventoryDataPopulator;
    private InventoryDataHandler inventoryDataHandler;

    public InventoryHardwareDataPopulator(InventoryDataPopulator inventoryDataPopulator, InventoryDataHandler inventoryDataHandler) {
        this.inventoryDataPopulator = inventoryDataPopulator;
        this.inventoryDataHandler = inventoryDataHandler;
    }

    /** True when the class's properties are kept in InvHW. */
    static boolean isHardwareClass(String classKey) {
        return getTables(InvDBUtil.getInstance().getInvTableColumnList(Integer.parseInt(classKey))).contains("InvHW");
    }

    /**
     * Stores the hardware classes of the post for the computer. The third flag is not read.
     */
    public void populateHardwareData(JSONObject inventoryData, boolean isDiffData, boolean isSWNotify, Long resourceId) throws SyMException {
        try {
            populate(inventoryData, isDiffData, resourceId);
        } catch (Exception e) {
            throw new SyMException(1001, e);
        }
    }

    private void populate(JSONObject inventoryData, boolean isDiffData, Long resourceId) throws Exception {
        for (String key : inventoryData.keySet()) {
            if (!key.matches("\\d+")) {
                continue;
            }
            int classId = Integer.parseInt(key);
            ArrayList columns = InvDBUtil.getInstance().getInvTableColumnList(classId);
            Set<String> tables = getTables(columns);
            if (!tables.contains("InvHW")) {
                continue;
            }
            List<JSONObject> added = new ArrayList<JSONObject>();
            List<JSONObject> removed = new ArrayList<JSONObject>();
            InventoryDataPopulator.collectEntries(inventoryData.get(key), isDiffData, added, removed);
            InvLogger.getInstance().addDataToNestedObject(InventoryDataPopulator.recordCounts, key, added.size() + removed.size());
            Criteria classCriteria = new Criteria(Column.getColumn("InvHWComponent", "COMPUTER_ID"), resourceId, QueryConstants.EQUAL)
                    .and(new Criteria(Column.getColumn("InvHWComponent", "COMPONENT_TYPE"), classId, QueryConstants.EQUAL));
            if (!isDiffData) {
                deleteComponents(classCriteria, tables);
            } else {
                List<JSONObject> changed = new ArrayList<JSONObject>(removed);
                changed.addAll(added);
                for (JSONObject entry : changed) {
                    Long hardwareId = getHardwareID(entry, columns, false);
                    if (hardwareId != null) {
                        deleteComponents(classCriteria.and(new Criteria(Column.getColumn("InvHWComponent", "HW_ID"), hardwareId, QueryConstants.EQUAL)), tables);
                    }
                }
            }
            for (JSONObject entry : added) {
                Long hardwareId = getHardwareID(entry, columns, true);
                if (hardwareId == null) {
                    continue;
                }
                Row componentRow = inventoryDataHandler.createRow(entry, columns, "InvHWComponent", 0);
                componentRow.set("HW_ID", hardwareId);
                componentRow.set("COMPUTER_ID", resourceId);
                componentRow.set("COMPONENT_TYPE", classId);
                inventoryDataPopulator.getInventoryAddDO().addRow(componentRow);
                for (String table : tables) {
                    if (!HW_TABLES.contains(table)) {
                        Row detailRow = inventoryDataHandler.createRow(entry, columns, table, 0);
                        detailRow.set("COMPONENT_ID", componentRow.get("COMPONENT_ID"));
                        inventoryDataPopulator.getInventoryAddDO().addRow(detailRow);
                    }
                }
            }
        }
    }

    /** The components and their detail rows, deleted through the update DataObject. */
    private void deleteComponents(Criteria criteria, Set<String> tables) throws Exception {
        DataObject components = DataAccess.get("InvHWComponent", criteria);
        if (components.isEmpty()) {
            return;
        }
        ArrayList componentIds = InvDBUtil.getValues("InvHWComponent", criteria, "COMPONENT_ID");
        DataObject updateDO = inventoryDataPopulator.getInventoryUpdateDO();
        for (String table : tables) {
            if (!HW_TABLES.contains(table)) {
                Criteria detailCriteria = new Criteria(Column.getColumn(table, "COMPONENT_ID"), componentIds.toArray(), QueryConstants.IN);
                updateDO.merge(DataAccess.get(table, detailCriteria));
                updateDO.deleteRows(table, detailCriteria);
            }
        }
        updateDO.merge(components);
        updateDO.deleteRows("InvHWComponent", new Criteria(Column.getColumn("InvHWComponent", "COMPONENT_ID"), componentIds.toArray(), QueryConstants.IN));
    }

    /**
     * The InvHW row of the entry's hardware name, added with its manufacturer when create is set.
     */
    private Long getHardwareID(JSONObject entry, List columns, boolean create) throws Exception {
        Row hardwareRow = inventoryDataHandler.createRow(entry, columns, "InvHW", 0);
        String name = (String) hardwareRow.get("HW_NAME");
        if (name == null || name.trim().isEmpty()) {
            return null;
        }
        Object hardwareId = InvDBUtil.getValue("InvHW", new Criteria(Column.getColumn("InvHW", "HW_NAME"), name, QueryConstants.EQUAL, false), "HW_ID");
        if (hardwareId != null || !create) {
            return (Long) hardwareId;
        }
        hardwareRow.set("MANUFACTURER_ID", inventoryDataPopulator.getManufacturerID(entry, columns));
        return InventoryDataPopulator.addRow(hardwareRow, "HW_ID");
    }

    private static Set<String> getTables(List columns) {
        Set<String> tables = new HashSet<String>();
        for (Object column : columns) {
            tables.add((String) ((Row) column).get("TABLE_NAME"));
        }
        return tables;
    }
}
