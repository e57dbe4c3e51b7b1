/*
 * Calls InventoryActionsForAPI methods directly with requests built in memory and checks the
 * database rows and files they leave behind. Rows are seeded through TestRows.add, which returns
 * the added row, so generated ids can be read back. The tests cover disabling and removing
 * software metering rules, moving software into built-in categories, and a warranty scan served by
 * a local warranty server.
 */
package com.adventnet.sym.server.inventory;

import static com.me.dconpremise.start.TestRows.add;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.client.view.web.HttpReqWrapper;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.devicemanagement.framework.webclient.api.util.APIRequest;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import standin.warranty.WarrantyStandIn;

class InventoryActionsForAPITest {

    /**
     * Takes name/value pairs in sequence; an odd number of arguments throws at parameters[i + 1].
     * Every request also carries the admin's login id as loginid.
     */
    private static APIRequest request(String... parameters) {
        HttpReqWrapper request = new HttpReqWrapper("/");
        for (int i = 0; i < parameters.length; i += 2) {
            request.setParameter(parameters[i], parameters[i + 1]);
        }
        request.setParameter("loginid", String.valueOf(DMUserHandler.getLoginIdForUser("admin", null)));
        return new APIRequest(request);
    }

    @Test
    void aDisabledMeteringRuleLeavesTheCustomersRules() throws Exception {
        // The APP_DEFINITION_ID is read from the returned row, since the id is generated when the
        // row is added.
        Long notepad = (Long) add("AppDefDetails", "RULE_NAME", "Notepad").get("APP_DEFINITION_ID");
        Long paint = (Long) add("AppDefDetails", "RULE_NAME", "Paint").get("APP_DEFINITION_ID");
        add("AppDefDetailsToCustomerRel", "APP_DEFINITION_ID", notepad, "CUSTOMER_ID", 1L, "APP_DEFINITION_STATUS", true);
        add("AppDefDetailsToCustomerRel", "APP_DEFINITION_ID", paint, "CUSTOMER_ID", 1L, "APP_DEFINITION_STATUS", true);

        // Only Notepad is disabled, and only for customer 1.
        JSONObject answer = new InventoryActionsForAPI().disableSoftwareMeteringRule(request("rulename", "Notepad", "customerid", "1"));

        assertEquals("Successfully disabled the given metering rules.", answer.getString("status"));
        // The customer relation stays in place with its status set to false.
        assertEquals(false, DBUtil.getValueFromDB("AppDefDetailsToCustomerRel", "APP_DEFINITION_ID", notepad, "APP_DEFINITION_STATUS"));
        // The customer's metering rules file is written again, now holding the still-enabled Paint
        // but not Notepad.
        String rules = Files.readString(new File(DCMetaDataUtil.getInstance().getClientDataDir(1L), "sw-metering-rules.xml").toPath());
        assertTrue(rules.contains("Paint"));
        assertFalse(rules.contains("Notepad"));
        // a rule that doesn't exist: nothing done, no error
        assertEquals(0, new InventoryActionsForAPI().disableSoftwareMeteringRule(request("rulename", "Missing", "customerid", "1")).length());
    }

    @Test
    void aRemovedMeteringRuleStaysWithTheOtherCustomers() throws Exception {
        // WordPad is linked to customers 1 and 2, both enabled.
        Long wordpad = (Long) add("AppDefDetails", "RULE_NAME", "WordPad").get("APP_DEFINITION_ID");
        add("AppDefDetailsToCustomerRel", "APP_DEFINITION_ID", wordpad, "CUSTOMER_ID", 1L, "APP_DEFINITION_STATUS", true);
        add("AppDefDetailsToCustomerRel", "APP_DEFINITION_ID", wordpad, "CUSTOMER_ID", 2L, "APP_DEFINITION_STATUS", true);

        // The rule is removed for customer 1 only.
        assertEquals("Successfully removed the given metering rules.", new InventoryActionsForAPI().removeSoftwareMeteringRule(request("rulename", "WordPad", "customerid", "1")).getString("status"));

        // The relation still found for WordPad belongs to customer 2, so the removal left the
        // other customer's link in place.
        assertEquals(2L, DBUtil.getValueFromDB("AppDefDetailsToCustomerRel", "APP_DEFINITION_ID", wordpad, "CUSTOMER_ID"));
    }

    @Test
    void softwareMovesToTheBuiltInCategories() throws Exception {
        Long gimp = (Long) add("InvSW", "SOFTWARE_NAME", "GIMP").get("SOFTWARE_ID");
        Long inkscape = (Long) add("InvSW", "SOFTWARE_NAME", "Inkscape").get("SOFTWARE_ID");
        Long sevenZip = (Long) add("InvSW", "SOFTWARE_NAME", "7-Zip").get("SOFTWARE_ID");

        // swid takes a comma-separated id list, so GIMP and Inkscape move in a single call.
        assertEquals("Successfully moved softwares to given category.", new InventoryActionsForAPI().moveSoftwaresToCategory(request("swid", gimp + "," + inkscape, "softwarecategory", "Graphics")).getString("status"));
        assertEquals("Successfully moved softwares to given category.", new InventoryActionsForAPI().moveSoftwaresToCategory(request("swid", String.valueOf(sevenZip), "softwarecategory", "Others")).getString("status"));

        // The Graphics category is found by its key name "dc.inventory.sfw_category.db.Graphics".
        Object graphics = DBUtil.getValueFromDB("InvSWCategory", "SW_CATEGORY_NAME", "dc.inventory.sfw_category.db.Graphics", "SW_CATEGORY_ID");
        assertEquals(graphics, DBUtil.getValueFromDB("InvSW", "SOFTWARE_ID", gimp, "CATEGORY_ID"));
        assertEquals(graphics, DBUtil.getValueFromDB("InvSW", "SOFTWARE_ID", inkscape, "CATEGORY_ID"));
        // "Others" is expected to resolve to the category id that InvCountHandler.getCategoryID()
        // reports.
        assertEquals(InvCountHandler.getInstance().getCategoryID().get("SW_CATEGORY_ID"), DBUtil.getValueFromDB("InvSW", "SOFTWARE_ID", sevenZip, "CATEGORY_ID"));
    }

    @Test
    void aWarrantyScanKeepsTheManufacturersExpiry() throws Exception {
        WarrantyStandIn manufacturer = new WarrantyStandIn();
        // start(0) binds a free port and returns the server's URL, and the warranty.url property
        // points the scan at that URL.
        System.setProperty("warranty.url", manufacturer.start(0));
        try {
            // The warranty server knows service tag SN-4711, with an expiry of 1900000000000 epoch
            // milliseconds.
            manufacturer.addWarranty("SN-4711", 1900000000000L);
            // Computer 401 carries the known service tag.
            add("InvComputer", "COMPUTER_ID", 401L, "SERVICETAG", "SN-4711");

            assertEquals("Successfully initiated warranty scan for the given devices.", new InventoryActionsForAPI().initiateWarrantyScanForMachines(request("resid", "401")).getString("status"));
            // The stored expiry comes back as the millisecond value written out as a string.
            assertEquals("1900000000000", new InventoryActionsForAPI().getWarrantyInfoForMachines(request("resid", "401")).getString("expiry_date"));

            // Computer 402's service tag is not registered with the warranty server.
            add("InvComputer", "COMPUTER_ID", 402L, "SERVICETAG", "SN-unknown");
            // A tag the warranty server doesn't know makes the scan answer with an error_code
            // instead of a status.
            assertEquals("1017", new InventoryActionsForAPI().initiateWarrantyScanForMachines(request("resid", "402")).getString("error_code"));
        } finally {
            // Stops the warranty server even when an assertion fails.
            manufacturer.stop();
        }
    }
}
