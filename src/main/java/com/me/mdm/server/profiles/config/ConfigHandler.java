/*
 * Converts kiosk screen layout configuration in two directions. DOToAPIJSON reads the layout
 * tables for the data object's configuration items in one query and nests pages and page items
 * into API JSON. apiJSONToServerJSON rewrites API JSON into server JSON recursively, mapping keys
 * through SERVER_KEYS or upper case. Neither method keeps state between calls.
 */
package com.me.mdm.server.profiles.config;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A payload's configuration between its stored rows, its API JSON (keys in lower case) and the
 * server JSON the form beans take (column names, and the tables' names for nested rows). The kiosk
 * home screen: {"config_data_item_id", "screen_layout": {"screen_layout_id", "pages":
 * [{"page_number", "page_layout": [{"position", "app_group_id" | "webclip_policy_id"}]}]}}, in the
 * server JSON "ScreenLayout", "ScreenLayoutPageDetails" and "ScreenPageLayout".
 */
public class ConfigHandler {

    /**
     * Pairs of API key and server key for the nested objects and arrays; keys not listed are
     * upper-cased, e.g. "page_number" becomes "PAGE_NUMBER".
     */
    private static final String[][] SERVER_KEYS = {{"screen_layout", "ScreenLayout"}, {"pages", "ScreenLayoutPageDetails"}, {"page_layout", "ScreenPageLayout"}};

    /** The API JSON of each configuration item (ConfigDataItem) of the data object. */
    public JSONArray DOToAPIJSON(DataObject configDO, String payloadName) throws Exception {
        List<Object> itemIds = new ArrayList<Object>();
        // If the data object has no ConfigDataItem rows the method returns an empty array without
        // querying.
        configDO.get("ConfigDataItem", "CONFIG_DATA_ITEM_ID").forEachRemaining(itemIds::add);
        JSONArray payloads = new JSONArray();
        if (itemIds.isEmpty()) {
            return payloads;
        }
        SelectQuery query = new SelectQueryImpl(Table.getTable("ScreenLayoutSettings"));
        // Left joins keep layouts without pages and pages without items, which then get empty
        // arrays.
        query.addJoin(new Join("ScreenLayoutSettings", "ScreenLayoutPageDetails", new String[]{"SCREEN_LAYOUT_ID"}, new String[]{"SCREEN_LAYOUT_ID"}, Join.LEFT_JOIN));
        query.addJoin(new Join("ScreenLayoutPageDetails", "ScreenPageLayout", new String[]{"PAGE_ID"}, new String[]{"PAGE_ID"}, Join.LEFT_JOIN));
        query.addSelectColumn(Column.getColumn("ScreenLayoutSettings", "*"));
        query.addSelectColumn(Column.getColumn("ScreenLayoutPageDetails", "*"));
        query.addSelectColumn(Column.getColumn("ScreenPageLayout", "*"));
        query.setCriteria(new Criteria(Column.getColumn("ScreenLayoutSettings", "CONFIG_DATA_ITEM_ID"), itemIds.toArray(), QueryConstants.IN));
        // Rows are requested in page number order, then position order.
        query.addSortColumn(new SortColumn(Column.getColumn("ScreenLayoutPageDetails", "PAGE_NUMBER"), true));
        query.addSortColumn(new SortColumn(Column.getColumn("ScreenPageLayout", "POSITION"), true));
        // One query covers all items; pages and page items are then filtered out of this data
        // object without further queries.
        DataObject layoutDO = DataAccess.get(query);
        Iterator<Row> settingsRows = layoutDO.getRows("ScreenLayoutSettings");
        while (settingsRows.hasNext()) {
            Row settings = settingsRows.next();
            JSONArray pages = new JSONArray();
            // Only pages belonging to this layout are picked out of the fetched rows.
            Iterator<Row> pageRows = layoutDO.getRows("ScreenLayoutPageDetails", new Criteria(Column.getColumn("ScreenLayoutPageDetails", "SCREEN_LAYOUT_ID"), settings.get("SCREEN_LAYOUT_ID"), QueryConstants.EQUAL));
            while (pageRows.hasNext()) {
                Row page = pageRows.next();
                JSONArray pageLayout = new JSONArray();
                Iterator<Row> itemRows = layoutDO.getRows("ScreenPageLayout", new Criteria(Column.getColumn("ScreenPageLayout", "PAGE_ID"), page.get("PAGE_ID"), QueryConstants.EQUAL));
                while (itemRows.hasNext()) {
                    Row item = itemRows.next();
                    // putOpt leaves out null values, so an item carries only whichever of
                    // app_group_id and webclip_policy_id is set, or neither.
                    pageLayout.put(new JSONObject().put("position", item.get("POSITION")).putOpt("app_group_id", item.get("APP_GROUP_ID")).putOpt("webclip_policy_id", item.get("WEBCLIP_POLICY_ID")));
                }
                pages.put(new JSONObject().put("page_number", page.get("PAGE_NUMBER")).put("page_layout", pageLayout));
            }
            JSONObject screenLayout = new JSONObject().put("screen_layout_id", settings.get("SCREEN_LAYOUT_ID")).put("pages", pages);
            // One payload per ScreenLayoutSettings row; an item id without a settings row produces
            // no entry.
            payloads.put(new JSONObject().put("config_data_item_id", settings.get("CONFIG_DATA_ITEM_ID")).put("screen_layout", screenLayout));
        }
        return payloads;
    }

    /** The server JSON of the payload's API JSON. */
    public JSONObject apiJSONToServerJSON(String payloadName, JSONObject apiJSON) {
        JSONObject serverJSON = new JSONObject();
        for (String key : apiJSON.keySet()) {
            // Upper case is the default mapping.
            String serverKey = key.toUpperCase();
            for (String[] names : SERVER_KEYS) {
                // Every pair is checked and a match replaces the default, so "pages" becomes
                // "ScreenLayoutPageDetails".
                serverKey = names[0].equals(key) ? names[1] : serverKey;
            }
            Object value = apiJSON.get(key);
            if (value instanceof JSONObject) {
                // Nested objects are converted by the same rules.
                value = apiJSONToServerJSON(payloadName, (JSONObject) value);
            } else if (value instanceof JSONArray) {
                JSONArray serverArray = new JSONArray();
                for (int i = 0; i < ((JSONArray) value).length(); i++) {
                    Object entry = ((JSONArray) value).get(i);
                    // Objects inside arrays are converted; other entries are copied as they are,
                    // so [1, 2] stays [1, 2].
                    serverArray.put(entry instanceof JSONObject ? apiJSONToServerJSON(payloadName, (JSONObject) entry) : entry);
                }
                value = serverArray;
            }
            // Two API keys that map to the same server key, such as "Pages" and "PAGES", overwrite
            // each other here.
            serverJSON.put(serverKey, value);
        }
        return serverJSON;
    }
}
