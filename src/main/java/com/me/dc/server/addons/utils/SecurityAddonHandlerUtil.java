/*
 * Reads and writes add-on rows in AddOns and keeps each add-on's status in a cache so repeated
 * status checks avoid the database. getAddonsDO is the query that every read goes through,
 * optionally leaving out the manager row. isAddonDisabled reads the cache first and fills it from
 * the table on a miss, and each write through enableOrDisableDependentAddon refreshes the cache
 * row by row. updateDependentAddon ties the modules to the manager, disabling every enabled module
 * once the manager is disabled.
 */
package com.me.dc.server.addons.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.manageengine.service.MEDynamicDBHandler;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;

/**
 * The security add-ons (table AddOns): their status (0 disabled, 1 enabled, 2 trial), cached as
 * "&lt;name&gt;_Addon_Status", and the per-tenant status of their ME application agents
 * (MeApplicationAgentStatus). The add-on named "Security" is the security manager over the others.
 */
public class SecurityAddonHandlerUtil {

    private static final Logger LOGGER = Logger.getLogger("SecurityAddonLogger");
    /**
     * Name of the manager's AddOns row, which getAddonsDO can leave out.
     */
    public static final String SECURITY_MANAGER = "Security";

    public DataObject getAddonsDO(boolean includeSecurityManager, Criteria criteria) throws Exception {
        SelectQuery query = new SelectQueryImpl(Table.getTable("AddOns"));
        query.addSelectColumn(Column.getColumn("AddOns", "*"));
        Criteria crit = criteria;
        if (!includeSecurityManager) {
            // NOT_EQUAL on the name drops the manager row from the result.
            Criteria notManager = new Criteria(Column.getColumn("AddOns", "ADD_ON_NAME"), SECURITY_MANAGER, QueryConstants.NOT_EQUAL);
            // The caller's criteria are joined with AND, so a row must meet both.
            crit = crit == null ? notManager : crit.and(notManager);
        }
        // With no criteria at all, every AddOns row is read.
        if (crit != null) {
            query.setCriteria(crit);
        }
        return DataAccess.get(query);
    }

    public DataObject getAddonsDObyAddonName(String addonName) {
        try {
            return getAddonsDO(true, new Criteria(Column.getColumn("AddOns", "ADD_ON_NAME"), addonName, QueryConstants.EQUAL));
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while reading add-on " + addonName, e);
            // A read failure returns null rather than an empty object, so callers check for both.
            return null;
        }
    }

    public boolean isAddonDisabled(String addonName) {
        try {
            // The cache key is the add-on name followed by _Addon_Status, for example
            // Security_Addon_Status, read with the same second argument that setAddonCache writes
            // with.
            Object cached = ApiFactoryProvider.getCacheAccessAPI().getCache(addonName + "_Addon_Status", 2);
            if (cached != null) {
                // The cached value goes through its string form before parsing; only status 0
                // counts as disabled, so trial status 2 counts as not disabled.
                return Integer.parseInt(String.valueOf(cached)) == 0;
            }
            DataObject addonDO = getAddonsDObyAddonName(addonName);
            if (addonDO == null || addonDO.isEmpty()) {
                // An unknown add-on or a failed read counts as disabled, and nothing is cached for
                // it.
                return true;
            }
            int status = (Integer) addonDO.getFirstRow("AddOns").get("ADDON_STATUS");
            setAddonCache(addonName, status);
            return status == 0;
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while checking whether add-on " + addonName + " is disabled", e);
            // Any error while checking also counts as disabled.
            return true;
        }
    }

    public void setAddonCache(String addonName, int status) {
        ApiFactoryProvider.getCacheAccessAPI().putCache(addonName + "_Addon_Status", status, 2);
    }

    public void updateAddOnStatus(int status, List<String> addons) throws Exception {
        for (String addonName : addons) {
            // Each add-on is read and updated in its own database call.
            enableOrDisableDependentAddon(status, getAddonsDObyAddonName(addonName));
        }
    }

    public void enableOrDisableDependentAddon(int status, DataObject addonsDO) throws Exception {
        Iterator rows = addonsDO.getRows("AddOns");
        while (rows.hasNext()) {
            Row row = (Row) rows.next();
            // Every row in the object gets the same status.
            row.set("ADDON_STATUS", status);
            addonsDO.updateRow(row);
            // The cache is set for each row ahead of the single DataAccess.update below.
            setAddonCache((String) row.get("ADD_ON_NAME"), status);
        }
        DataAccess.update(addonsDO);
    }

    public void enableOrDisableSecurityManager(int status) {
        try {
        DataObject managerDO = getAddonsDObyAddonName(SECURITY_MANAGER);
        // Null means the read failed, so nothing is written.
        if (managerDO == null) {
            return;
        }
        // With no manager row yet, one is inserted with the given status and cached.
        if (managerDO.isEmpty()) {
            Row row = new Row("AddOns");
            row.set("ADD_ON_NAME", SECURITY_MANAGER);
            row.set("ADDON_STATUS", status);
            DataObject newDO = new WritableDataObject();
            newDO.addRow(row);
            DataAccess.add(newDO);
            setAddonCache(SECURITY_MANAGER, status);
        } else {
            enableOrDisableDependentAddon(status, managerDO);
        }
        LOGGER.log(Level.INFO, "Security manager status set to {0}", status);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while setting the security manager status", e);
        }
    }

    /** Whether any security module other than the manager is enabled. */
    public boolean securityModulesEnabled() {
        try {
        Iterator rows = getAddonsDO(false, null).getRows("AddOns");
        while (rows.hasNext()) {
            Object status = ((Row) rows.next()).get("ADDON_STATUS");
            // A null status counts as off; any non-zero status, enabled 1 or trial 2, counts as
            // enabled.
            if (status != null && (Integer) status != 0) {
                return true;
            }
        }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while reading the security modules", e);
        }
        return false;
    }

    /** Dependent add-ons follow the security manager: enabled modules are disabled with it. */
    public void updateDependentAddon() throws Exception {
        if (isAddonDisabled(SECURITY_MANAGER)) {
            // Only rows whose status is not already 0 are selected, and passing false leaves the
            // manager row itself out.
            Criteria enabled = new Criteria(Column.getColumn("AddOns", "ADDON_STATUS"), 0, QueryConstants.NOT_EQUAL);
            enableOrDisableDependentAddon(0, getAddonsDO(false, enabled));
        }
    }

    /** The add-on application's roles follow its status; the handler grants and revokes them in its own handling. */
    public void handleRoles(int status, Object addOnsApplicationHandler) {
        LOGGER.log(Level.INFO, "Roles of add-on application {0} follow status {1}", new Object[]{addOnsApplicationHandler, status});
    }

    /** Writes the status of ME application agents per tenant: entries of APPLICATION_AGENT_ID, TENANT_REF_ID, STATUS. */
    public boolean proceedMEStatusUpdate(JSONArray statusArray) {
        // The result is whatever MEDynamicDBHandler reports for the update.
        return MEDynamicDBHandler.getInstance().meApplicationStatusUpdate(statusArray);
    }
}
