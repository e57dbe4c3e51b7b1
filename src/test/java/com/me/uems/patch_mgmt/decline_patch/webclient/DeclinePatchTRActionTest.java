package com.me.uems.patch_mgmt.decline_patch.webclient;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.client.components.table.web.TableViewController;
import com.adventnet.client.view.web.HttpReqWrapper;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.sym.server.admin.CustomGroupingHandler;
import com.me.devicemanagement.framework.server.authentication.AuthUtilAccessAPIImpl;
import com.me.devicemanagement.framework.server.customer.CustomerInfoThreadLocal;
import com.me.ems.framework.uac.api.v1.model.User;
import com.me.uems.patch_mgmt.patch_database_settings.util.PatchDBHandler;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Collections;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The decline views from the view configurations the schema ships, as the default customer's admin. */
class DeclinePatchTRActionTest {

    /**
     * Patch 61 declined for the default customer's all-computers group, patch 62 for a group of
     * customer 2; products 7 and 8 supported, 8 declined.
     */
    @BeforeAll
    static void declined() throws Exception {
        Long allComputers = CustomGroupingHandler.getAllManagedGroupResourceId(1L, 1);
        String[] rows = {
            "INSERT INTO Resource (RESOURCE_ID, NAME, RESOURCE_TYPE, CUSTOMER_ID) VALUES (901, 'All Computers Group', 101, 2)",
            "INSERT INTO DeclinedPatches (PATCH_ID, GROUP_RESOURCE_ID, CUSTOMER_ID) VALUES (61, " + allComputers + ", 1), (62, 901, 2)",
            "INSERT INTO Patch (PATCHID) VALUES (61), (62)",
            "INSERT INTO PMPatchLocation (PATCHID, LANGUAGEID, TYPE) VALUES (61, 0, 0), (62, 0, 0)",
            "INSERT INTO PatchApplicableDetails (PATCHID, PRODUCTID, AFFECTEDSTATUS) VALUES (61, 7, 1), (62, 7, 1)",
            "INSERT INTO PMPatchType (PATCHID, PLATFORM_ID, STATUS) VALUES (61, 1, 1), (62, 1, 1)",
            "INSERT INTO Product (PRODUCTID, NAME) VALUES (7, 'Office 2016'), (8, 'Chrome')",
            "INSERT INTO ProductDetails (PRODUCTID, PLATFORMID) VALUES (7, 1), (8, 1)",
            "INSERT INTO DCSupportedApplications (PRODUCTID) VALUES (7), (8)",
            "INSERT INTO DCDeclinedDescriptions (DESCRIPTION_ID, DESCRIPTION_MSG) VALUES (71, 'not used here')",
            "INSERT INTO DCDeclinedApplications (PRODUCT_ID, GROUP_RESOURCE_ID, CUSTOMER_ID, USER_ID, DESCRIPTION_ID) VALUES (8, " + allComputers + ", 1, 1, 71)"};
        try (Connection connection = RelationalAPI.getInstance().getConnection(); Statement statement = connection.createStatement()) {
            for (String row : rows) {
                statement.executeUpdate(row);
            }
        }
    }

    @BeforeEach
    void signIn() {
        CustomerInfoThreadLocal.setCustomerId("1");
        AuthUtilAccessAPIImpl.setCurrentUser(new User(1L, 1L, "admin", "-", "localAuthentication", Collections.emptySet()));
    }

    @AfterEach
    void signOut() {
        AuthUtilAccessAPIImpl.setCurrentUser(null);
        CustomerInfoThreadLocal.setCustomerId(null);
    }

    private static JSONObject view(String name, String... parameters) throws Exception {
        HttpReqWrapper request = new HttpReqWrapper("/");
        for (int i = 0; i < parameters.length; i += 2) {
            request.setParameter(parameters[i], parameters[i + 1]);
        }
        ViewContext viewCtx = new ViewContext(name, request);
        return ((TableViewController) viewCtx.getModel().getController()).getModelAsJSON(viewCtx).getJSONObject("TableModel");
    }

    private static Object value(JSONObject model, int row, String column) {
        return model.getJSONArray("rows").getJSONArray(row).get(model.getJSONArray("columns").toList().indexOf(column));
    }

    @Test
    void declinedPatchesAndApplicationsOfTheCustomerAndTheApplicationPickers() throws Exception {
        JSONObject patches = view("declinePatchesViewTable");
        assertEquals(1, patches.getInt("totalRecords"));
        assertEquals(61L, ((Number) value(patches, 0, "DeclinedPatches.PATCH_ID")).longValue());

        JSONObject apps = view("declineAppsViewTable");
        assertEquals(1, apps.getInt("totalRecords"));
        assertEquals("Chrome", value(apps, 0, "Product.NAME"));
        assertEquals("not used here", value(apps, 0, "DCDeclinedDescriptions.DESCRIPTION_MSG"));

        assertEquals(2, view("selectAppsView").getInt("totalRecords"));
        assertEquals(0, view("selectAppsView", "platform", "3").getInt("totalRecords"));
        assertEquals(0, view("selectedAppsView", "selectedValues", "7", "platFormIdNotIn", "1").getInt("totalRecords"));
        // with only Linux updates enabled in the patch database settings, the other products leave the picker
        PatchDBHandler.getInstance().addOrUpdatePatchDataBaseSettings(new JSONObject().put("ENABLE_LINUX_OS_UPDATES", true));
        try {
            assertEquals(0, view("selectAppsView").getInt("totalRecords"));
        } finally {
            PatchDBHandler.getInstance().addOrUpdatePatchDataBaseSettings(new JSONObject().put("ENABLE_LINUX_OS_UPDATES", false));
        }
        JSONArray selected = view("selectedAppsView", "selectedValues", "7").getJSONArray("rows");
        assertEquals(1, selected.length());
        assertEquals(7, ((Number) value(view("selectedAppsView", "selectedValues", "7"), 0, "ProductDetails.PRODUCTID")).intValue());
    }

    @Test
    void declinedFamiliesAndThePlatformFilter() throws Exception {
        Long allComputers = CustomGroupingHandler.getAllManagedGroupResourceId(1L, 1);
        try (Connection connection = RelationalAPI.getInstance().getConnection(); Statement statement = connection.createStatement()) {
            statement.executeUpdate("INSERT INTO Family (FAMILYID, NAME) VALUES (7, 'Office'), (8, 'Chrome')");
            statement.executeUpdate("UPDATE Product SET FAMILYID = PRODUCTID");
            statement.executeUpdate("UPDATE ProductDetails SET PLATFORMID = 2 WHERE PRODUCTID = 8");
            statement.executeUpdate("INSERT INTO DCDeclinedFamily (FAMILY_ID, GROUP_RESOURCE_ID, CUSTOMER_ID) VALUES (7, " + allComputers + ", 1), (8, " + allComputers + ", 1), (7, 901, 2)");
        }
        assertEquals(2, view("declineFamilyViewTable").getInt("totalRecords"));
        JSONObject mac = view("declineFamilyViewTable", "platform", "2");
        assertEquals(1, mac.getInt("totalRecords"));
        assertEquals("Chrome", value(mac, 0, "Family.NAME"));
        assertEquals(1, view("declinePatchesViewTable", "platform", "1").getInt("totalRecords"));
        assertEquals(0, view("declinePatchesViewTable", "platform", "2").getInt("totalRecords"));
    }

    @Test
    void aTechnicianSeesOnlyTheDeclinesOfTheGroupsMappedToThem() throws Exception {
        AuthUtilAccessAPIImpl.setCurrentUser(new User(70L, 70L, "tech", "-", "localAuthentication", Collections.emptySet()));
        assertEquals(0, view("declinePatchesViewTable").getInt("totalRecords"));
        try (Connection connection = RelationalAPI.getInstance().getConnection(); Statement statement = connection.createStatement()) {
            statement.executeUpdate("INSERT INTO UserCustomGroupMapping (LOGIN_ID, GROUP_RESOURCE_ID) VALUES (70, " + CustomGroupingHandler.getAllManagedGroupResourceId(1L, 1) + ")");
        }
        assertEquals(1, view("declinePatchesViewTable").getInt("totalRecords"));
    }

    @Test
    void aTechnicianFilteringByOneOfTheirGroupsSeesOnlyThatGroupsDeclines() throws Exception {
        Long allComputers = CustomGroupingHandler.getAllManagedGroupResourceId(1L, 1);
        AuthUtilAccessAPIImpl.setCurrentUser(new User(72L, 72L, "tech2", "-", "localAuthentication", Collections.emptySet()));
        try (Connection connection = RelationalAPI.getInstance().getConnection(); Statement statement = connection.createStatement()) {
            statement.executeUpdate("INSERT INTO Resource (RESOURCE_ID, NAME, RESOURCE_TYPE, CUSTOMER_ID) VALUES (902, 'Laptops', 101, 1)");
            statement.executeUpdate("INSERT INTO DeclinedPatches (PATCH_ID, GROUP_RESOURCE_ID, CUSTOMER_ID) VALUES (63, 902, 1)");
            statement.executeUpdate("INSERT INTO Patch (PATCHID) VALUES (63)");
            statement.executeUpdate("INSERT INTO PMPatchLocation (PATCHID, LANGUAGEID, TYPE) VALUES (63, 0, 0)");
            statement.executeUpdate("INSERT INTO PatchApplicableDetails (PATCHID, PRODUCTID, AFFECTEDSTATUS) VALUES (63, 7, 1)");
            statement.executeUpdate("INSERT INTO PMPatchType (PATCHID, PLATFORM_ID, STATUS) VALUES (63, 1, 1)");
            statement.executeUpdate("INSERT INTO UserCustomGroupMapping (LOGIN_ID, GROUP_RESOURCE_ID) VALUES (72, " + allComputers + "), (72, 902)");
        }
        try {
            assertEquals(2, view("declinePatchesViewTable").getInt("totalRecords"));
            JSONObject patches = view("declinePatchesViewTable", "groupResourceId", String.valueOf(allComputers));
            assertEquals(1, patches.getInt("totalRecords"));
            assertEquals(61L, ((Number) value(patches, 0, "DeclinedPatches.PATCH_ID")).longValue());
        } finally {
            try (Connection connection = RelationalAPI.getInstance().getConnection(); Statement statement = connection.createStatement()) {
                statement.executeUpdate("DELETE FROM DeclinedPatches WHERE PATCH_ID = 63");
            }
        }
    }
}
