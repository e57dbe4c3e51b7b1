/*
 * Starts the full server once, builds profiles, configuration items and app groups for two
 * customer ids with small helpers, and runs form beans that save or clone a configuration from one
 * profile's data object into another's. After each DataAccess.update the rows are read back to
 * check how app groups, web clips and home-screen layouts carry over. For the child customer, app
 * groups are swapped for its own groups with the same app identifier, web clips are copied under
 * the child and a new layout is made, while a copy within the same customer keeps the parent's app
 * groups.
 */
package com.adventnet.sym.webclient.mdm.config.formbean;

import static com.me.dconpremise.start.TestRows.add;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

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
import com.me.dconpremise.start.DCStarter;
import com.me.mdm.server.config.formbean.WorkSpaceSecurityFormBeanExtn;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CloneGlobalConfigFormBeansTest {

    /**
     * Customer ids used only by this test; the child gets its own app groups for some identifiers.
     */
    private static final Long PARENT = 9101L;
    private static final Long CHILD = 9102L;

    @BeforeAll
    static void start() throws Exception {
        System.setProperty("http.port", "0");
        System.setProperty("admin.password", "Admin#test1");
        System.setProperty("server.home", Files.createTempDirectory("server-home").toString());
        DCStarter.startServer();
    }

    @AfterAll
    static void stop() {
        DCStarter.stopServer();
    }

    /** An app group of the customer holding the app. */
    private static Long app(Long customer, String identifier) throws Exception {
        // Returns the group id, not the app id, because the config tables reference app groups;
        // the app is linked to the group through MdAppToGroupRel.
        Long group = (Long) add("MdAppGroupDetails", "CUSTOMER_ID", customer).get("APP_GROUP_ID");
        Long app = (Long) add("MdAppDetails", "IDENTIFIER", identifier, "PLATFORM_TYPE", 2, "CUSTOMER_ID", customer).get("APP_ID");
        add("MdAppToGroupRel", "APP_GROUP_ID", group, "APP_ID", app);
        return group;
    }

    /** A profile of the customer with its collection; returns the collection id. */
    private static Long profile(Long customer, String name) throws Exception {
        // The profile, its customer link and its collection are separate rows; the collection
        // shares the profile's name.
        Long profileId = (Long) add("Profile", "PROFILE_NAME", name, "PROFILE_TYPE", 1).get("PROFILE_ID");
        add("ProfileToCustomerRel", "PROFILE_ID", profileId, "CUSTOMER_ID", customer);
        Long collectionId = (Long) add("Collection", "COLLECTION_NAME", name).get("COLLECTION_ID");
        add("ProfileToCollection", "PROFILE_ID", profileId, "COLLECTION_ID", collectionId);
        return collectionId;
    }

    /** The configuration's item in the collection. */
    private static Long config(Long collectionId, int configId) throws Exception {
        // The returned item id is what config tables such as MDConfigToApps point at through
        // CONFIG_DATA_ITEM_ID.
        Long configDataId = (Long) add("ConfigData", "CONFIG_ID", configId, "LABEL", "config " + configId).get("CONFIG_DATA_ID");
        add("CfgDataToCollection", "CONFIG_DATA_ID", configDataId, "COLLECTION_ID", collectionId);
        return (Long) add("ConfigDataItem", "CONFIG_DATA_ID", configDataId).get("CONFIG_DATA_ITEM_ID");
    }

    /** The profile's data object as the config framework reads it, with the rows of the tables listed. */
    private static DataObject profileDO(Long collectionId, String... configTables) throws Exception {
        // Inner joins require the profile and its customer link. The left joins keep the profile
        // row when the collection has no configuration yet, as for a fresh clone target.
        SelectQuery query = new SelectQueryImpl(Table.getTable("ProfileToCollection"));
        query.addJoin(new Join("ProfileToCollection", "Profile", new String[]{"PROFILE_ID"}, new String[]{"PROFILE_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("Profile", "ProfileToCustomerRel", new String[]{"PROFILE_ID"}, new String[]{"PROFILE_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("ProfileToCollection", "CfgDataToCollection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.LEFT_JOIN));
        query.addJoin(new Join("CfgDataToCollection", "ConfigData", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.LEFT_JOIN));
        query.addJoin(new Join("ConfigData", "ConfigDataItem", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.LEFT_JOIN));
        for (String table : new String[]{"ProfileToCollection", "Profile", "ProfileToCustomerRel", "CfgDataToCollection", "ConfigData", "ConfigDataItem"}) {
            query.addSelectColumn(Column.getColumn(table, "*"));
        }
        for (String table : configTables) {
            // Each listed table is left-joined on the item id, so its rows come along only when
            // the table is named.
            query.addJoin(new Join("ConfigDataItem", table, new String[]{"CONFIG_DATA_ITEM_ID"}, new String[]{"CONFIG_DATA_ITEM_ID"}, Join.LEFT_JOIN));
            query.addSelectColumn(Column.getColumn(table, "*"));
        }
        query.setCriteria(new Criteria(Column.getColumn("ProfileToCollection", "COLLECTION_ID"), collectionId, QueryConstants.EQUAL));
        return DataAccess.get(query);
    }

    /** The profile's data object with the configured apps' groups (MdAppGroupDetails). */
    private static DataObject withApps(DataObject profileDO, Long... appGroups) throws Exception {
        // Merges the groups into the given object and returns that same object, so callers can
        // pass it straight on.
        profileDO.merge(DataAccess.get("MdAppGroupDetails", new Criteria(Column.getColumn("MdAppGroupDetails", "APP_GROUP_ID"), appGroups, QueryConstants.IN)));
        return profileDO;
    }

    /** The values of the column in the table's rows of the configuration item of the collection. */
    private static List<Object> stored(Long collectionId, int configId, String table, String column) throws Exception {
        // Reads the collection's data with only the named table joined.
        DataObject configDO = profileDO(collectionId, table);
        Iterator<Row> rows = configDO.getRows(table);
        List<Object> values = new ArrayList<>();
        rows.forEachRemaining(row -> values.add(row.get(column)));
        // Sorting by natural order makes the comparison independent of row order; the values
        // compared here are all Long ids.
        values.sort(null);
        // Also checks that the collection's first ConfigData row is the expected configuration.
        assertEquals(configId, configDO.getFirstValue("ConfigData", "CONFIG_ID"));
        return values;
    }

    @Test
    void clonesTheWorkSpaceSecurityAppsToTheChildCustomersApps() throws Exception {
        Long mail = app(PARENT, "com.example.mail");
        Long notes = app(PARENT, "com.example.notes");
        // The child has its own mail group but no notes group.
        Long childMail = app(CHILD, "com.example.mail");
        Long parentCollection = profile(PARENT, "Work space");
        Long item = config(parentCollection, 751);
        add("MDConfigToApps", "CONFIG_DATA_ITEM_ID", item, "APP_GROUP_ID", mail);
        // The parent's item points at both groups.
        add("MDConfigToApps", "CONFIG_DATA_ITEM_ID", item, "APP_GROUP_ID", notes);

        // another customer: its own app where it has one
        Long childCollection = profile(CHILD, "Work space (child)");
        // The target holds only the child profile and collection, with no configuration yet;
        // cloning fills it in.
        DataObject cloneDO = profileDO(childCollection);
        new WorkSpaceSecurityFormBeanExtn().cloneConfigDO(751, withApps(profileDO(parentCollection, "MDConfigToApps"), mail, notes), cloneDO);
        DataAccess.update(cloneDO);
        // mail maps to childMail by identifier, while notes has no child counterpart and keeps the
        // parent's group; the expected list is in sorted order.
        assertEquals(List.of(notes, childMail), stored(childCollection, 751, "MDConfigToApps", "APP_GROUP_ID"));

        // the same customer keeps the apps
        Long copyCollection = profile(PARENT, "Work space (copy)");
        cloneDO = profileDO(copyCollection);
        new WorkSpaceSecurityFormBeanExtn().cloneConfigDO(751, withApps(profileDO(parentCollection, "MDConfigToApps"), mail, notes), cloneDO);
        DataAccess.update(cloneDO);
        // Within the parent customer both group ids are kept unchanged.
        assertEquals(List.of(mail, notes), stored(copyCollection, 751, "MDConfigToApps", "APP_GROUP_ID"));
        // Cloning leaves the source configuration's rows untouched.
        assertEquals(List.of(mail, notes), stored(parentCollection, 751, "MDConfigToApps", "APP_GROUP_ID"));
    }

    @Test
    void savesAKioskHomeScreenAndClonesTheKioskToTheChildCustomer() throws Exception {
        Long browser = app(PARENT, "com.example.browser");
        Long launcher = app(PARENT, "com.example.launcher");
        Long childBrowser = app(CHILD, "com.example.browser");
        Long childLauncher = app(CHILD, "com.example.launcher");
        // The web clip belongs to the parent customer.
        Long webClip = (Long) add("WebClipPolicies", "CUSTOMER_ID", PARENT, "WEBCLIP_NAME", "Intranet", "WEBCLIP_URL", "https://intranet.example").get("WEBCLIP_POLICY_ID");

        // saved: the kiosk's rows, and its home screen through the bean
        Long parentCollection = profile(PARENT, "Kiosk");
        // The kiosk is saved through the same kind of profile data object that cloning reads,
        // starting with no configuration.
        DataObject saveDO = profileDO(parentCollection);
        Row configData = new Row("ConfigData");
        configData.set("CONFIG_ID", 557);
        Row collectionRel = new Row("CfgDataToCollection");
        // The relation and item take CONFIG_DATA_ID from the unsaved configData row, which links
        // the three before they are written together.
        collectionRel.set("CONFIG_DATA_ID", configData.get("CONFIG_DATA_ID"));
        collectionRel.set("COLLECTION_ID", parentCollection);
        Row item = new Row("ConfigDataItem");
        item.set("CONFIG_DATA_ID", configData.get("CONFIG_DATA_ID"));
        for (Row row : new Row[]{configData, collectionRel, item}) {
            saveDO.addRow(row);
        }
        // Each entry names a table, a column and a value. ScreenLayoutSettings gets only the item
        // id here, and its layout id is read back after addScreenLayout and the update.
        for (Object[] rel : new Object[][]{{"AndroidKioskPolicyApps", "APP_GROUP_ID", browser}, {"AndroidKioskPolicyBackgroundApps", "APP_GROUP_ID", launcher},
                {"WebClipToConfigRel", "WEBCLIP_POLICY_ID", webClip}, {"ScreenLayoutSettings", null, null}}) {
            Row row = new Row((String) rel[0]);
            row.set("CONFIG_DATA_ITEM_ID", item.get("CONFIG_DATA_ITEM_ID"));
            if (rel[1] != null) {
                row.set((String) rel[1], rel[2]);
            }
            saveDO.addRow(row);
        }
        // One home-screen page: the browser group at position 1 and the web clip at position 2.
        JSONObject layout = new JSONObject().put("ScreenLayout", new JSONObject().put("ScreenLayoutPageDetails", new JSONArray().put(new JSONObject().put("PAGE_NUMBER", 1)
                .put("ScreenPageLayout", new JSONArray().put(new JSONObject().put("POSITION", 1).put("APP_GROUP_ID", browser))
                        .put(new JSONObject().put("POSITION", 2).put("WEBCLIP_POLICY_ID", webClip))))));
        // The third argument passes the customer, collection and profile name to addScreenLayout.
        new KioskAPIPolicyFormBean().addScreenLayout(saveDO, layout, new JSONObject().put("CUSTOMER_ID", PARENT).put("COLLECTION_ID", parentCollection).put("PROFILE_NAME", "Kiosk"));
        DataAccess.update(saveDO);
        Long parentLayout = (Long) stored(parentCollection, 557, "ScreenLayoutSettings", "SCREEN_LAYOUT_ID").get(0);
        // The stored layout belongs to the parent customer.
        assertEquals(PARENT, DataAccess.get("ScreenLayout", parentLayout).getFirstValue("ScreenLayout", "CUSTOMER_ID"));

        // cloned to the child customer: its apps, a copy of the web clip and a layout of its own
        Long childCollection = profile(CHILD, "Kiosk (child)");
        // The source data object joins all four kiosk tables to the parent's item.
        DataObject parentDO = profileDO(parentCollection, "AndroidKioskPolicyApps", "AndroidKioskPolicyBackgroundApps", "WebClipToConfigRel", "ScreenLayoutSettings");
        withApps(parentDO, browser);
        // the background apps' and home screen's app groups, under the names the framework reads them by
        for (Object[] alias : new Object[][]{{"MDBACKGROUNDAPPGROUPDETAILS", launcher}, {"screenLayoutAppGroup", browser}}) {
            // Alias rows carry only APP_GROUP_ID.
            Row row = new Row((String) alias[0]);
            row.set("APP_GROUP_ID", alias[1]);
            parentDO.addRow(row);
        }
        DataObject cloneDO = profileDO(childCollection);
        new KioskAPIPolicyFormBeanExtn().cloneConfigDO(557, parentDO, cloneDO);
        DataAccess.update(cloneDO);

        // Browser and launcher are swapped for the child's groups with the same identifiers.
        assertEquals(List.of(childBrowser), stored(childCollection, 557, "AndroidKioskPolicyApps", "APP_GROUP_ID"));
        assertEquals(List.of(childLauncher), stored(childCollection, 557, "AndroidKioskPolicyBackgroundApps", "APP_GROUP_ID"));
        Long childWebClip = (Long) stored(childCollection, 557, "WebClipToConfigRel", "WEBCLIP_POLICY_ID").get(0);
        Row childWebClipRow = DataAccess.get("WebClipPolicies", childWebClip).getFirstRow("WebClipPolicies");
        // The web clip is a new row owned by the child, with the parent's name.
        assertEquals(List.of(CHILD, "Intranet"), List.of(childWebClipRow.get("CUSTOMER_ID"), childWebClipRow.get("WEBCLIP_NAME")));
        Long childLayout = (Long) stored(childCollection, 557, "ScreenLayoutSettings", "SCREEN_LAYOUT_ID").get(0);
        // The child gets its own layout rather than sharing the parent's.
        assertNotEquals(parentLayout, childLayout);
        Row childLayoutRow = DataAccess.get("ScreenLayout", childLayout).getFirstRow("ScreenLayout");
        // The new layout is named after the child's profile.
        assertEquals(List.of(CHILD, "Kiosk (child)"), List.of(childLayoutRow.get("CUSTOMER_ID"), childLayoutRow.get("LAYOUT_NAME")));
        // Reads the child's kiosk back through the API conversion and takes the items of the first
        // page.
        JSONObject childScreen = new com.me.mdm.server.profiles.config.ConfigHandler().DOToAPIJSON(profileDO(childCollection), "androidkioskhomescreenpolicy").getJSONObject(0);
        JSONArray items = childScreen.getJSONObject("screen_layout").getJSONArray("pages").getJSONObject(0).getJSONArray("page_layout");
        // Positions keep their order: the browser item now refers to the child's group, and the
        // web clip item to the copied web clip.
        assertEquals(childBrowser.longValue(), items.getJSONObject(0).getLong("app_group_id"));
        assertEquals(childWebClip.longValue(), items.getJSONObject(1).getLong("webclip_policy_id"));
    }
}
