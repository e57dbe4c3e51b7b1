package com.adventnet.sym.webclient.mdm.config.formbean;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.UniqueValueHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Cloning a profile's configurations into another profile, of the same or another (child)
 * customer. A profile's data object holds its Profile, ProfileToCustomerRel and ProfileToCollection
 * rows and the rows of its configurations (ConfigData, ConfigDataItem and the rows keyed by
 * CONFIG_DATA_ITEM_ID); a clone's data object gets copies of those rows under new ids.
 */
public class CloneGlobalConfigHandler {

    private static CloneGlobalConfigHandler handler = null;

    public static synchronized CloneGlobalConfigHandler getInstance() {
        if (handler == null) {
            handler = new CloneGlobalConfigHandler();
        }
        return handler;
    }

    /** A new row of the table with the row's values but for the ids the database generates. */
    static Row copyRow(Row row) {
        Row copy = new Row(row.getTableName());
        for (String column : row.getColumns()) {
            if (!(copy.get(column) instanceof UniqueValueHolder)) {
                copy.set(column, row.get(column));
            }
        }
        return copy;
    }

    /**
     * Copies the configuration's ConfigData (linked to the clone's collection), its ConfigDataItem
     * rows and every row keyed by one of those items into the clone, under new ids.
     */
    public void cloneConfigRows(Integer configID, DataObject configDOFromDB, DataObject cloneConfigDO) throws DataAccessException {
        Long collectionId = getCollectionId(cloneConfigDO);
        Map<Object, Object> items = new HashMap<Object, Object>();
        Iterator<Row> configs = configDOFromDB.getRows("ConfigData", new Criteria(Column.getColumn("ConfigData", "CONFIG_ID"), configID, QueryConstants.EQUAL));
        while (configs.hasNext()) {
            Row config = configs.next();
            Row newConfig = copyRow(config);
            cloneConfigDO.addRow(newConfig);
            Row collectionRel = new Row("CfgDataToCollection");
            collectionRel.set("CONFIG_DATA_ID", newConfig.get("CONFIG_DATA_ID"));
            collectionRel.set("COLLECTION_ID", collectionId);
            cloneConfigDO.addRow(collectionRel);
            Iterator<Row> configItems = configDOFromDB.getRows("ConfigDataItem", new Criteria(Column.getColumn("ConfigDataItem", "CONFIG_DATA_ID"), config.get("CONFIG_DATA_ID"), QueryConstants.EQUAL));
            while (configItems.hasNext()) {
                Row item = configItems.next();
                Row newItem = copyRow(item);
                newItem.set("CONFIG_DATA_ID", newConfig.get("CONFIG_DATA_ID"));
                cloneConfigDO.addRow(newItem);
                items.put(item.get("CONFIG_DATA_ITEM_ID"), newItem.get("CONFIG_DATA_ITEM_ID"));
            }
        }
        for (String tableName : configDOFromDB.getTableNames()) {
            if ("ConfigDataItem".equalsIgnoreCase(tableName)) {
                continue;
            }
            Iterator<Row> rows = configDOFromDB.getRows(tableName);
            while (rows.hasNext()) {
                Row row = rows.next();
                Object newItem = items.get(row.get("CONFIG_DATA_ITEM_ID"));
                if (newItem != null) {
                    Row copy = copyRow(row);
                    copy.set("CONFIG_DATA_ITEM_ID", newItem);
                    cloneConfigDO.addRow(copy);
                }
            }
        }
    }

    public Long getCustomerId(DataObject profileDO) throws DataAccessException {
        return (Long) profileDO.getFirstValue("ProfileToCustomerRel", "CUSTOMER_ID");
    }

    public Long getCollectionId(DataObject profileDO) throws DataAccessException {
        return (Long) profileDO.getFirstValue("ProfileToCollection", "COLLECTION_ID");
    }

    public String getProfileName(DataObject profileDO) throws DataAccessException {
        return (String) profileDO.getFirstValue("Profile", "PROFILE_NAME");
    }

    /** The CONFIG_DATA_ITEM_ID of the configuration in the data object, or null. */
    public Object getConfigDataItemId(Integer configID, DataObject profileDO) throws DataAccessException {
        Iterator<Row> configs = profileDO.getRows("ConfigData", new Criteria(Column.getColumn("ConfigData", "CONFIG_ID"), configID, QueryConstants.EQUAL));
        while (configs.hasNext()) {
            Row item = profileDO.getRow("ConfigDataItem", new Criteria(Column.getColumn("ConfigDataItem", "CONFIG_DATA_ID"), configs.next().get("CONFIG_DATA_ID"), QueryConstants.EQUAL));
            if (item != null) {
                return item.get("CONFIG_DATA_ITEM_ID");
            }
        }
        return null;
    }

    /** The app group ids (the column's values) of the table's rows in the profile's data object. */
    public List getProfileConfiguredApps(DataObject profileDO, String tableName, String columnName) throws DataAccessException {
        List apps = new ArrayList();
        Iterator<Row> rows = profileDO.getRows(tableName);
        while (rows.hasNext()) {
            Object app = rows.next().get(columnName);
            if (app != null && !apps.contains(app)) {
                apps.add(app);
            }
        }
        return apps;
    }

    /**
     * Each of the parent's app groups paired with the clone's customer's app group that holds an
     * app of the same identifier and platform (MdAppToGroupRel, MdAppDetails); groups without one
     * are left out.
     */
    public HashMap<Long, Object> getParentChildAppsUVHMap(DataObject cloneConfigDO, List parentAppGroupIds) throws DataAccessException {
        HashMap<Long, Object> parentChildMap = new HashMap<Long, Object>();
        if (parentAppGroupIds == null || parentAppGroupIds.isEmpty()) {
            return parentChildMap;
        }
        DataObject parentApps = getGroupApps(new Criteria(Column.getColumn("MdAppToGroupRel", "APP_GROUP_ID"), parentAppGroupIds.toArray(), QueryConstants.IN));
        DataObject childApps = getGroupApps(new Criteria(Column.getColumn("MdAppDetails", "CUSTOMER_ID"), getCustomerId(cloneConfigDO), QueryConstants.EQUAL));
        Iterator<Row> groupApps = parentApps.getRows("MdAppToGroupRel");
        while (groupApps.hasNext()) {
            Row groupApp = groupApps.next();
            Row app = parentApps.getRow("MdAppDetails", new Criteria(Column.getColumn("MdAppDetails", "APP_ID"), groupApp.get("APP_ID"), QueryConstants.EQUAL));
            Criteria sameApp = new Criteria(Column.getColumn("MdAppDetails", "IDENTIFIER"), app.get("IDENTIFIER"), QueryConstants.EQUAL)
                    .and(new Criteria(Column.getColumn("MdAppDetails", "PLATFORM_TYPE"), app.get("PLATFORM_TYPE"), QueryConstants.EQUAL));
            Row childApp = childApps.getRow("MdAppDetails", sameApp);
            Row childGroupApp = childApp == null ? null
                    : childApps.getRow("MdAppToGroupRel", new Criteria(Column.getColumn("MdAppToGroupRel", "APP_ID"), childApp.get("APP_ID"), QueryConstants.EQUAL));
            if (childGroupApp != null) {
                parentChildMap.put((Long) groupApp.get("APP_GROUP_ID"), childGroupApp.get("APP_GROUP_ID"));
            }
        }
        return parentChildMap;
    }

    private DataObject getGroupApps(Criteria criteria) throws DataAccessException {
        SelectQuery query = new SelectQueryImpl(Table.getTable("MdAppToGroupRel"));
        query.addJoin(new Join("MdAppToGroupRel", "MdAppDetails", new String[]{"APP_ID"}, new String[]{"APP_ID"}, Join.INNER_JOIN));
        query.addSelectColumn(Column.getColumn("MdAppToGroupRel", "*"));
        query.addSelectColumn(Column.getColumn("MdAppDetails", "*"));
        query.setCriteria(criteria);
        return DataAccess.get(query);
    }

    /**
     * Points the home screen's apps (APP_GROUP_ID) and web clips (WEBCLIP_POLICY_ID), the items of
     * each page (itemsKey) of its pages (pagesKey), at their counterparts in the maps; items
     * without one keep theirs.
     */
    public void cloneHomeScreenPolicy(JSONObject homeScreenJSON, HashMap<Long, Object> appsMap, HashMap<Long, Object> webClipsMap, String pagesKey, String itemsKey) {
        JSONArray pages = homeScreenJSON.optJSONArray(pagesKey);
        for (int i = 0; pages != null && i < pages.length(); i++) {
            JSONArray pageItems = pages.getJSONObject(i).optJSONArray(itemsKey);
            for (int j = 0; pageItems != null && j < pageItems.length(); j++) {
                replaceId(pageItems.getJSONObject(j), "APP_GROUP_ID", appsMap);
                replaceId(pageItems.getJSONObject(j), "WEBCLIP_POLICY_ID", webClipsMap);
            }
        }
    }

    private void replaceId(JSONObject item, String key, HashMap<Long, Object> parentChildMap) {
        Object childId = parentChildMap == null || !item.has(key) ? null : parentChildMap.get(item.getLong(key));
        if (childId != null) {
            item.put(key, childId);
        }
    }
}
