/*
 * Tracks whether each application named in DMApplication is enabled, and puts the user modules of
 * enabled applications into use in DCUserModuleExtn. isApplicationEnabled reads IS_ENABLED once
 * per name and keeps the answer in a static map. updateDMApplicationStatus writes the column and
 * drops that name's entry so the next read refetches it, and resetApplicationState drops all
 * entries. The cache is static, so the getInstance object and the static methods share the same
 * state.
 */
package com.me.devicemanagement.framework.server.common;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The applications of the server (DMApplication: DC, MDM, OSD, BSP ...) and whether each is
 * enabled; the states are cached until resetApplicationState.
 */
public class DMApplicationHandler {
    private static final Logger LOGGER = Logger.getLogger(DMApplicationHandler.class.getName());
    private static DMApplicationHandler dmApplicationHandler = null;
    /**
     * A concurrent map makes computeIfAbsent atomic per name; a null application name throws
     * NullPointerException.
     */
    private static final Map<String, Boolean> APPLICATION_STATE = new ConcurrentHashMap<String, Boolean>();

    public static synchronized DMApplicationHandler getInstance() {
        if (dmApplicationHandler == null) {
            dmApplicationHandler = new DMApplicationHandler();
        }
        return dmApplicationHandler;
    }

    public static boolean isApplicationEnabled(String applicationName) {
        // Any stored value other than Boolean.TRUE, a missing value included, is cached as false;
        // on a database error the loader returns null, which computeIfAbsent does not store, so
        // that call answers false and the next call reads the database again.
        Boolean state = APPLICATION_STATE.computeIfAbsent(applicationName, name -> {
            try {
                return Boolean.TRUE.equals(DBUtil.getValueFromDB("DMApplication", "DMAPPLICATION_NAME", name, "IS_ENABLED"));
            } catch (Exception ex) {
                LOGGER.log(Level.WARNING, "Exception while reading the state of application " + name, ex);
                return null;
            }
        });
        return Boolean.TRUE.equals(state);
    }

    /** Whether the desktop (computer management) application is enabled. */
    public boolean getDesktopModuleState() {
        return isApplicationEnabled("DC");
    }

    public static void updateDMApplicationStatus(String applicationName, boolean enabled) {
        try {
            UpdateQueryImpl query = new UpdateQueryImpl("DMApplication");
            query.setUpdateColumn("IS_ENABLED", enabled);
            // If no row has that name nothing is updated, yet the cache entry is still dropped.
            query.setCriteria(new Criteria(Column.getColumn("DMApplication", "DMAPPLICATION_NAME"), applicationName, QueryConstants.EQUAL));
            SyMUtil.getPersistence().update(query);
            // The entry is dropped only after the update succeeds; when the update throws, the
            // cached state stays as it was.
            APPLICATION_STATE.remove(applicationName);
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Exception while updating the state of application " + applicationName, ex);
        }
    }

    /** Drops the cached application states; they are read again from the database. */
    public static void resetApplicationState() {
        APPLICATION_STATE.clear();
    }

    /** Puts the user modules of every enabled application into use (DCUserModuleExtn). */
    public static void setDCModulesInExtn() {
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("DMApplication"));
            // The inner join keeps only applications that have module relations, so enabled
            // applications without any modules contribute nothing.
            query.addJoin(new Join("DMApplication", "DMApplnToDCUserModRel", new String[]{"DMAPPLICATION_ID"}, new String[]{"DMAPPLICATION_ID"}, Join.INNER_JOIN));
            query.addSelectColumn(Column.getColumn("DMApplnToDCUserModRel", "*"));
            query.setCriteria(new Criteria(Column.getColumn("DMApplication", "IS_ENABLED"), Boolean.TRUE, QueryConstants.EQUAL));
            List moduleIds = DBUtil.getColumnValuesAsList(SyMUtil.getPersistence().get(query).getRows("DMApplnToDCUserModRel"), "DC_MODULE_ID");
            // A null criteria reads the whole DCUserModuleExtn table, giving the set of modules
            // already in use.
            DataObject inUse = SyMUtil.getPersistence().get("DCUserModuleExtn", (Criteria) null);
            List usedIds = DBUtil.getColumnValuesAsList(inUse.getRows("DCUserModuleExtn"), "MODULE_ID");
            DataObject toAdd = new WritableDataObject();
            for (Object moduleId : moduleIds) {
                if (!usedIds.contains(moduleId)) {
                    Row row = new Row("DCUserModuleExtn");
                    row.set("MODULE_ID", moduleId);
                    toAdd.addRow(row);
                    // Recording each added id stops duplicates: if enabled applications A and B
                    // both map module 5 and 5 is not yet in use, a single row is added for it.
                    usedIds.add(moduleId);
                }
            }
            // Only rows are added, none removed, so modules of applications that are now disabled
            // stay in use.
            if (!toAdd.isEmpty()) {
                SyMUtil.getPersistence().add(toAdd);
            }
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Exception while putting the modules of the enabled applications in use", ex);
        }
    }
}
