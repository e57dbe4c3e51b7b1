/*
 * Checks a customer's store apps for one platform against the App Store lookup service and records
 * newer versions. syncStoreIds sends all store ids in one request. For each result,
 * getLatestVersions finds the package and version of the newest app in each app group with that
 * store id. When the store version is newer, addVersion inserts an app row and links it to the
 * same package and group. The updated group ids build up in updatedAppGroups across calls on one
 * instance.
 */
package com.me.mdm.server.apps;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DMDataSetWrapper;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.me.devicemanagement.framework.server.httpclient.DMHttpClient;
import com.me.devicemanagement.framework.server.httpclient.DMHttpRequest;
import com.me.devicemanagement.framework.server.httpclient.DMHttpResponse;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Finds new versions of a customer's store apps: the App Store's lookup (the setting
 * appstore.lookup.url) gives each store id's current version; where it is above the app group's
 * latest version, the new version is added (MdAppDetails, MdPackageToAppData) and the app group
 * counted as updated.
 */
public class AppUpdateSync {

    private static final Logger LOGGER = Logger.getLogger("MDMAppMgmtLogger");
    private final Long customerId;
    private final int platformType;
    /**
     * This list lasts for the instance's lifetime and is never cleared, so a group updated by two
     * calls appears twice.
     */
    private final JSONArray updatedAppGroups = new JSONArray();

    public AppUpdateSync(Long customerId, int platformType) {
        this.customerId = customerId;
        this.platformType = platformType;
    }

    /** The app groups found updated so far. */
    public JSONArray getUpdateAppGroupList() {
        return updatedAppGroups;
    }

    public void syncStoreIds(List storeIds) throws Exception {
        if (storeIds == null || storeIds.isEmpty()) {
            return;
        }
        DMHttpRequest request = new DMHttpRequest();
        request.url = SyMUtil.getProductSettingsProperty("appstore.lookup.url", "http://127.0.0.1:8029/lookup");
        // The ids are turned to text and joined with commas, so [101, 202] is sent as id=101,202.
        request.parameters = new JSONObject().put("id", String.join(",", (List<String>) storeIds.stream().map(String::valueOf).collect(java.util.stream.Collectors.toList())));
        DMHttpClient client = new DMHttpClient();
        client.setUseProxyIfConfigured(true);
        DMHttpResponse response = client.execute(request);
        // Any status other than 200 ends the sync with nothing recorded; a body without results
        // also adds nothing, because the loop stops on a null array.
        if (response.status != 200) {
            LOGGER.log(Level.WARNING, "App Store lookup of {0} answered {1}", new Object[]{storeIds, response.status});
            return;
        }
        JSONArray results = new JSONObject(response.responseBodyAsString).optJSONArray("results");
        for (int index = 0; results != null && index < results.length(); index++) {
            JSONObject result = results.getJSONObject(index);
            String storeId = String.valueOf(result.get("trackId"));
            String storeVersion = result.optString("version");
            for (Map.Entry<Long, Object[]> latest : getLatestVersions(storeId).entrySet()) {
                Long appGroupId = latest.getKey();
                String version = (String) latest.getValue()[1];
                // A group whose latest app has no version, meaning no MdAppDetails row, always
                // takes the store version. Otherwise the store version must differ and be at least
                // as high. With stored 1.2, a store version of 1.3 is added, while 1.2 and 1.1 are
                // skipped.
                if (version == null || !storeVersion.equals(version) && new IOSAppVersionChecker().isVersionNumberGreaterOrEqual(storeVersion, version)) {
                    addVersion(appGroupId, (Long) latest.getValue()[0], storeId, result);
                    updatedAppGroups.put(appGroupId);
                }
            }
        }
        LOGGER.log(Level.INFO, "Store apps of customer {0} updated: {1}", new Object[]{customerId, updatedAppGroups});
    }

    /** App group of the customer with the store id to {package id, version of its latest app}. */
    private Map<Long, Object[]> getLatestVersions(String storeId) throws Exception {
        // Rows are limited to this instance's customer and platform. The left join keeps app links
        // whose app has no details row, which gives a null version.
        SelectQuery query = new SelectQueryImpl(Table.getTable("MdPackageToAppData"));
        query.addJoin(new Join("MdPackageToAppData", "MdPackage", new String[]{"PACKAGE_ID"}, new String[]{"PACKAGE_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("MdPackageToAppData", "MdAppDetails", new String[]{"APP_ID"}, new String[]{"APP_ID"}, Join.LEFT_JOIN));
        query.setCriteria(new Criteria(Column.getColumn("MdPackageToAppData", "STORE_ID"), storeId, QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("MdPackage", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL))
                .and(new Criteria(Column.getColumn("MdPackage", "PLATFORM_TYPE"), platformType, QueryConstants.EQUAL)));
        query.addSelectColumn(Column.getColumn("MdPackageToAppData", "APP_GROUP_ID"));
        query.addSelectColumn(Column.getColumn("MdPackageToAppData", "PACKAGE_ID"));
        query.addSelectColumn(Column.getColumn("MdPackageToAppData", "APP_ID"));
        query.addSelectColumn(Column.getColumn("MdAppDetails", "APP_VERSION"));
        Map<Long, Object[]> latest = new HashMap<>();
        Map<Long, Long> latestApp = new HashMap<>();
        DMDataSetWrapper dataSet = DMDataSetWrapper.executeQuery(query);
        while (dataSet.next()) {
            Long appGroupId = (Long) dataSet.getValue("APP_GROUP_ID");
            Long appId = (Long) dataSet.getValue("APP_ID");
            // The app with the largest APP_ID is taken as the group's latest. If group 5 has app
            // 10 at 1.0 and app 14 at 1.1, the map holds group 5 with its package and 1.1.
            if (!latestApp.containsKey(appGroupId) || latestApp.get(appGroupId) < appId) {
                latestApp.put(appGroupId, appId);
                latest.put(appGroupId, new Object[]{dataSet.getValue("PACKAGE_ID"), dataSet.getValue("APP_VERSION")});
            }
        }
        return latest;
    }

    private void addVersion(Long appGroupId, Long packageId, String storeId, JSONObject result) throws Exception {
        // The new app takes its identifier, name and version from the lookup result, with empty
        // text wherever a field is missing.
        Row app = new Row("MdAppDetails");
        app.set("IDENTIFIER", result.optString("bundleId"));
        app.set("APP_NAME", result.optString("trackName"));
        app.set("APP_VERSION", result.optString("version"));
        app.set("PLATFORM_TYPE", platformType);
        app.set("CUSTOMER_ID", customerId);
        DataObject appDO = new WritableDataObject();
        appDO.addRow(app);
        DataAccess.add(appDO);
        Row packageApp = new Row("MdPackageToAppData");
        packageApp.set("PACKAGE_ID", packageId);
        // The link reuses the package and app group found by getLatestVersions, together with the
        // APP_ID of the app row just added.
        packageApp.set("APP_ID", app.get("APP_ID"));
        packageApp.set("APP_GROUP_ID", appGroupId);
        packageApp.set("STORE_ID", storeId);
        DataObject packageDO = new WritableDataObject();
        packageDO.addRow(packageApp);
        // The app and its link are added in two separate calls, so a failure in the second leaves
        // the app row without a link.
        DataAccess.add(packageDO);
    }
}
