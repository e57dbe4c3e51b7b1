/*
 * Handles managed app state reported by Apple devices. modifyAppStatusProperties produces the same
 * Identifier and Status keys that updateManagedAppCatalogStatus reads. The update writes a catalog
 * status and message key for each app whose bundle identifier resolves to app groups of the
 * customer in the device's catalog. getStatusAndRemarks maps the status word, and getAppGroupIds
 * resolves the identifier.
 */
package com.adventnet.sym.server.mdm.apps.ios;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.util.MDMDBUtil;
import com.adventnet.sym.server.mdm.util.MDMUtil;

import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The managed apps an Apple device reports, and their status in the device's app catalog
 * (MdAppCatalogToResource STATUS: 0 not installed, 1 installing, 2 installed; REMARKS a message key).
 */
public class AppleManagedAppStatusHandler {

    private static final Logger LOGGER = Logger.getLogger("MDMConfigLogger");

    /**
     * The apps of a declarative status report ("mdm.app" items: identifier, name, version,
     * short-version, external-version-id, state) in the form of a managed application list:
     * Identifier, Name, Version, ShortVersion, ExternalVersionIdentifier and Status, the state in
     * the list's spelling (managed-but-uninstalled: ManagedButUninstalled).
     */
    public JSONArray modifyAppStatusProperties(Long resourceId, JSONArray appStatusList) {
        JSONArray apps = new JSONArray();
        for (int index = 0; index < appStatusList.length(); index++) {
            JSONObject item = appStatusList.getJSONObject(index);
            JSONObject app = new JSONObject();
            // optString gives an empty Identifier when the item has none, while putOpt leaves out
            // the other keys when their value is absent.
            app.put("Identifier", item.optString("identifier"));
            app.putOpt("Name", item.opt("name"));
            app.putOpt("Version", item.opt("version"));
            app.putOpt("ShortVersion", item.opt("short-version"));
            app.putOpt("ExternalVersionIdentifier", item.opt("external-version-id"));
            // A missing state becomes "unknown" and converts to "Unknown", which
            // getStatusAndRemarks does not map, so the catalog update skips that app.
            app.put("Status", toStatus(item.optString("state", "unknown")));
            apps.put(app);
        }
        LOGGER.log(Level.INFO, "Managed app status of {0}: {1}", new Object[]{resourceId, apps});
        return apps;
    }

    /**
     * Joins the hyphen-separated words with each first letter upper-cased, so prompting-for-update
     * becomes PromptingForUpdate. Empty pieces from doubled hyphens are skipped, and the rest of
     * each word keeps its case.
     */
    private static String toStatus(String state) {
        StringBuilder status = new StringBuilder();
        for (String word : state.split("-")) {
            if (!word.isEmpty()) {
                status.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
            }
        }
        return status.toString();
    }

    /**
     * Sets the catalog status of each app of the device's list ({RESOURCE_ID, Message: apps}) that
     * the device's catalog holds; apps in another state than installed, installing, failed or
     * removed are left as they are.
     */
    public void updateManagedAppCatalogStatus(String appStatusJSON, Long customerId) {
        try {
            JSONObject params = new JSONObject(appStatusJSON);
            // getLong and getJSONArray throw when RESOURCE_ID or Message is missing. The catch
            // logs this and nothing is updated.
            Long resourceId = params.getLong("RESOURCE_ID");
            JSONArray apps = params.getJSONArray("Message");
            for (int index = 0; index < apps.length(); index++) {
                JSONObject app = apps.getJSONObject(index);
                // A missing Status gives an empty string, which reaches the default case and
                // returns null, so that app is skipped.
                Object[] statusAndRemarks = getStatusAndRemarks(app.optString("Status"));
                if (statusAndRemarks == null) {
                    continue;
                }
                // A query exception goes to the outer catch and ends the loop. Apps after the
                // failing one are not updated, while updates already written stay.
                List appGroupIds = getAppGroupIds(app.optString("Identifier"), customerId);
                if (appGroupIds.isEmpty()) {
                    continue;
                }
                // One identifier can map to several app groups, and every catalog row of the
                // device for those groups gets the same status.
                Criteria criteria = new Criteria(Column.getColumn("MdAppCatalogToResource", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL)
                        .and(new Criteria(Column.getColumn("MdAppCatalogToResource", "APP_GROUP_ID"), appGroupIds.toArray(), QueryConstants.IN));
                DataObject catalogDO = MDMUtil.getPersistence().get("MdAppCatalogToResource", criteria);
                Iterator rows = catalogDO.getRows("MdAppCatalogToResource");
                while (rows.hasNext()) {
                    Row row = (Row) rows.next();
                    row.set("STATUS", statusAndRemarks[0]);
                    row.set("REMARKS", statusAndRemarks[1]);
                    // updateRow marks each row as changed in the DataObject, and the single update
                    // call below writes them all.
                    catalogDO.updateRow(row);
                }
                // When the device has no catalog row for these groups, both the write and the log
                // are skipped.
                if (!catalogDO.isEmpty()) {
                    MDMUtil.getPersistence().update(catalogDO);
                    LOGGER.log(Level.INFO, "App {0} of {1}: status {2}", new Object[]{app.optString("Identifier"), resourceId, statusAndRemarks[0]});
                }
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while updating the managed app status", ex);
        }
    }

    /**
     * Maps the status word to a catalog STATUS and a message key. For example, PromptingForLogin
     * gives {1, the Installing key}. Failed and the rejection states build the key from the word
     * itself, so UserRejected gives dc.db.mdm.apps.status.UserRejected. Any other word returns
     * null.
     */
    private static Object[] getStatusAndRemarks(String status) {
        switch (status) {
            case "Managed":
                return new Object[]{2, "dc.db.mdm.collection.Successfully_installed_the_app"};
            case "Queued":
            case "NeedsRedemption":
            case "Redeeming":
            case "Prompting":
            case "PromptingForConsent":
            case "PromptingForLogin":
            case "PromptingForUpdate":
            case "PromptingForUpdateLogin":
            case "PromptingForManagement":
            case "ValidatingPurchase":
            case "ValidatingUpdate":
            case "Updating":
            case "Installing":
                return new Object[]{1, "dc.db.mdm.apps.status.Installing"};
            case "Failed":
            case "UserRejected":
            case "UpdateRejected":
            case "ManagementRejected":
                return new Object[]{0, "dc.db.mdm.apps.status." + status};
            case "ManagedButUninstalled":
                return new Object[]{0, "dc.db.mdm.apps.status.ManagedButUninstalled"};
            default:
                return null;
        }
    }

    /**
     * Resolves a bundle identifier to the APP_GROUP_ID values of the MdPackageToAppData rows whose
     * app has that identifier on platform 1.
     */
    private static List getAppGroupIds(String identifier, Long customerId) throws Exception {
        SelectQuery query = new SelectQueryImpl(Table.getTable("MdPackageToAppData"));
        query.addJoin(new Join("MdPackageToAppData", "MdAppDetails", new String[]{"APP_ID"}, new String[]{"APP_ID"}, Join.INNER_JOIN));
        query.addSelectColumn(Column.getColumn("MdPackageToAppData", "*"));
        Criteria criteria = new Criteria(Column.getColumn("MdAppDetails", "IDENTIFIER"), identifier, QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("MdAppDetails", "PLATFORM_TYPE"), 1, QueryConstants.EQUAL));
        // A null or 0 customerId drops the customer filter, so the identifier matches the apps of
        // every customer.
        if (customerId != null && customerId != 0L) {
            criteria = criteria.and(new Criteria(Column.getColumn("MdAppDetails", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL));
        }
        query.setCriteria(criteria);
        return MDMDBUtil.getColumnValuesAsList(MDMUtil.getPersistence().get(query).getRows("MdPackageToAppData"), "APP_GROUP_ID");
    }
}
