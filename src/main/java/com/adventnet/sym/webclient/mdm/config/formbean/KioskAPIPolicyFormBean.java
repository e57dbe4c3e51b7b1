package com.adventnet.sym.webclient.mdm.config.formbean;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The Android kiosk configuration's form bean: its apps (AndroidKioskPolicyApps), background apps
 * (AndroidKioskPolicyBackgroundApps), web clips (WebClipToConfigRel) and home screen layout
 * (ScreenLayoutSettings: a customer's ScreenLayout, its ScreenLayoutPageDetails pages and each
 * page's ScreenPageLayout items).
 */
public class KioskAPIPolicyFormBean {

    /** Copies the configuration's rows into the clone under new ids. */
    public void cloneConfigDO(Integer configID, DataObject configDOFromDB, DataObject cloneConfigDO) throws DataAccessException {
        CloneGlobalConfigHandler.getInstance().cloneConfigRows(configID, configDOFromDB, cloneConfigDO);
    }

    /**
     * Adds the home screen layout of the configuration's JSON (ScreenLayout: ScreenLayoutPageDetails
     * pages with PAGE_NUMBER, each with ScreenPageLayout items of POSITION and APP_GROUP_ID or
     * WEBCLIP_POLICY_ID) as a new layout of the profile's customer (CUSTOMER_ID), named after it
     * (PROFILE_NAME), and sets it on the ScreenLayoutSettings of the configuration items of the
     * profile's collection (COLLECTION_ID) in the data object.
     */
    public void addScreenLayout(DataObject dataObject, JSONObject configJSON, JSONObject profileJSON) throws DataAccessException {
        Row layout = new Row("ScreenLayout");
        layout.set("CUSTOMER_ID", profileJSON.opt("CUSTOMER_ID"));
        layout.set("LAYOUT_NAME", profileJSON.opt("PROFILE_NAME"));
        dataObject.addRow(layout);
        JSONArray pages = configJSON.getJSONObject("ScreenLayout").optJSONArray("ScreenLayoutPageDetails");
        for (int i = 0; pages != null && i < pages.length(); i++) {
            JSONObject page = pages.getJSONObject(i);
            Row pageRow = new Row("ScreenLayoutPageDetails");
            pageRow.set("SCREEN_LAYOUT_ID", layout.get("SCREEN_LAYOUT_ID"));
            pageRow.set("PAGE_NUMBER", page.opt("PAGE_NUMBER"));
            dataObject.addRow(pageRow);
            JSONArray items = page.optJSONArray("ScreenPageLayout");
            for (int j = 0; items != null && j < items.length(); j++) {
                Row itemRow = new Row("ScreenPageLayout");
                itemRow.set("PAGE_ID", pageRow.get("PAGE_ID"));
                itemRow.set("POSITION", items.getJSONObject(j).opt("POSITION"));
                itemRow.set("APP_GROUP_ID", items.getJSONObject(j).opt("APP_GROUP_ID"));
                itemRow.set("WEBCLIP_POLICY_ID", items.getJSONObject(j).opt("WEBCLIP_POLICY_ID"));
                dataObject.addRow(itemRow);
            }
        }
        Iterator<Row> configs = dataObject.getRows("CfgDataToCollection", new Criteria(Column.getColumn("CfgDataToCollection", "COLLECTION_ID"), profileJSON.opt("COLLECTION_ID"), QueryConstants.EQUAL));
        while (configs.hasNext()) {
            Iterator<Row> configItems = dataObject.getRows("ConfigDataItem", new Criteria(Column.getColumn("ConfigDataItem", "CONFIG_DATA_ID"), configs.next().get("CONFIG_DATA_ID"), QueryConstants.EQUAL));
            while (configItems.hasNext()) {
                Row settings = dataObject.getRow("ScreenLayoutSettings", new Criteria(Column.getColumn("ScreenLayoutSettings", "CONFIG_DATA_ITEM_ID"), configItems.next().get("CONFIG_DATA_ITEM_ID"), QueryConstants.EQUAL));
                if (settings != null) {
                    settings.set("SCREEN_LAYOUT_ID", layout.get("SCREEN_LAYOUT_ID"));
                    dataObject.updateRow(settings);
                }
            }
        }
    }
}
