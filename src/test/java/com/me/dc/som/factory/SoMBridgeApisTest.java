/*
 * Seeds rows with TestRows.add and checks four things. These are the computer allotment and its
 * license alert, SDP activity per customer, storing fetched directory users along with the sync
 * status, and the help-desk integration payload.
 */
package com.me.dc.som.factory;

import static com.me.dconpremise.start.TestRows.add;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.Row;
import com.me.dc.server.factory.IdpsAPI;
import com.me.dc.server.factory.IntegrationDependenciesApi;
import com.me.dc.server.factory.MSPDependenciesAPI;
import com.me.dc.server.factory.SoMApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.DBUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Logger;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/** The SoM module's MSP, directory and integration APIs, each through its registry getter. */
class SoMBridgeApisTest {

    @Test
    void mspAllotmentRaisesTheAlertWhenReached() throws Exception {
        long customerId = 8100L;
        add("CustomerInfo", "CUSTOMER_ID", customerId, "CUSTOMER_NAME", "Acme");
        // Customer 8100 is allotted 2 computers. A count of 1 isn't "reached", 2 is reached but
        // doesn't exceed, so reached means count ≥ limit and exceed means count > limit.
        add("ComputerLimitToCustomerMapping", "CUSTOMER_ID", customerId, "NO_OF_COMPUTERS", 2);
        MSPDependenciesAPI api = SoMApiFactoryProvider.getMSPDependenciesAPI();
        assertEquals("2", api.getNoOfComputersAllocated(customerId));
        assertFalse(api.isComputerLicenseReached(1, customerId));
        assertTrue(api.isComputerLicenseReached(2, customerId));
        assertFalse(api.isComputerLicenseLimitExceed(2, customerId));
        // a customer with no allotment has none left
        assertTrue(api.isComputerLicenseReached(0, 8199L));

        // Counts alerts of type 103. Each loop pass adds one managed computer with status 61 and
        // revalidates. After the first of two there is no alert; after the second, which reaches
        // the allotment of 2, there is exactly one.
        Criteria alerts = new Criteria(Column.getColumn("Alerts", "ALERT_TYPE"), 103L, QueryConstants.EQUAL);
        for (long id = 8101L; id <= 8102L; id++) {
            add("Resource", "RESOURCE_ID", id, "NAME", "pc" + id, "CUSTOMER_ID", customerId);
            add("ManagedComputer", "RESOURCE_ID", id, "MANAGED_STATUS", 61);
            api.validateLicenseAlert(customerId);
            assertEquals(id == 8101L ? 0 : 1, DBUtil.getRecordActualCount("Alerts", "ALERT_ID", alerts));
        }
    }

    @Test
    void sdpIsActiveOnlyForACustomerWithAnActiveMapping() throws Exception {
        // The SDP integration id is looked up by name, so the mapping row uses the same id the API
        // checks.
        Long sdp = SoMApiFactoryProvider.getIntegrationDependenciesApi().getIntegrationIdOfIntegrationName("SDP");
        add("IntegratedProductCustomerMapping", "CUSTOMER_ID", 8400L, "INTEGRATION_ID", sdp, "IS_ACTIVE", true);
        MSPDependenciesAPI api = SoMApiFactoryProvider.getMSPDependenciesAPI();
        assertTrue(api.isSDPActive(8400L));
        // Customer 8401 has no mapping at all, which counts as inactive.
        assertFalse(api.isSDPActive(8401L));
    }

    @Test
    void fetchedDirectoryObjectsAreStoredAndTheSyncMarkedDone() throws Exception {
        IdpsAPI api = SoMApiFactoryProvider.getIdpsAPI();
        ArrayList<Properties> users = new ArrayList<>();
        for (String name : new String[]{"ann", "bob"}) {
            Properties user = new Properties();
            user.put("OBJECT_GUID", "guid-" + name);
            user.put("NAME", name);
            user.put("EMAIL_ADDRESS", name + "@corp.example.net");
            users.add(user);
        }
        // The two users are sent in two calls, one each. After the first call there is no
        // ADSyncStatus row. After the second, whose last flag is true, customer 1's status is
        // expected to be 1.
        api.proccessFetchedADData(new ArrayList<>(users.subList(0, 1)), "CORP", 1L, 2, 2, 0, 0, true, false);
        assertEquals(0, DBUtil.getRecordActualCount("ADSyncStatus", "CUSTOMER_ID", null));
        api.proccessFetchedADData(new ArrayList<>(users.subList(1, 2)), "CORP", 1L, 2, 2, 1, 1, false, true);

        // bob's Resource row is found by UNIQUE_VALUE, which holds his OBJECT_GUID. His email is
        // stored separately in DirObjectDetails under his resource id.
        Row bob = DBUtil.getRowFromDB("Resource", "UNIQUE_VALUE", "guid-bob");
        assertEquals("CORP", bob.get("DOMAIN_NETBIOS_NAME"));
        assertEquals("bob@corp.example.net", DBUtil.getValueFromDB("DirObjectDetails", "RESOURCE_ID", bob.get("RESOURCE_ID"), "EMAIL_ADDRESS"));
        assertEquals(1, DBUtil.getValueFromDB("ADSyncStatus", "CUSTOMER_ID", 1L, "STATUS"));
    }

    @Test
    void integrationPayloadNamesTheCustomersHelpDesk() throws Exception {
        IntegrationDependenciesApi api = SoMApiFactoryProvider.getIntegrationDependenciesApi();
        HashMap columns = new HashMap();
        api.addIntegrationPayload(columns, 8300L, Logger.getLogger("test"));
        // Without a mapping, the payload marks customer 8300 as not another product's customer.
        // After an active SDP mapping is added, the same map's PAYLOAD is replaced by one flagged
        // true that carries the SDP icon path.
        assertFalse(((JSONObject) columns.get("PAYLOAD")).getBoolean("isOtherProductCustomer"));

        Long sdp = api.getIntegrationIdOfIntegrationName("SDP");
        add("IntegratedProductCustomerMapping", "CUSTOMER_ID", 8300L, "INTEGRATION_ID", sdp, "IS_ACTIVE", true);
        api.addIntegrationPayload(columns, 8300L, Logger.getLogger("test"));
        JSONObject payload = (JSONObject) columns.get("PAYLOAD");
        assertTrue(payload.getBoolean("isOtherProductCustomer"));
        assertEquals("/images/sdps_small.gif", payload.getString("path"));
    }
}
