package com.me.mdm.server.ios.declarativeMgmt.response;

import static com.me.dconpremise.start.TestRows.add;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.queue.DCQueueHandler;
import com.me.mdm.server.ios.declarativeMgmt.status.DDMStatusRequestEndpoint;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class DeclarativeManagementMDMAppInfoResponseTest {

    private static Row catalogRow(Long resourceId, long appGroupId) throws Exception {
        return DataAccess.get("MdAppCatalogToResource", new Criteria(Column.getColumn("MdAppCatalogToResource", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("MdAppCatalogToResource", "APP_GROUP_ID"), appGroupId, QueryConstants.EQUAL))).getRow("MdAppCatalogToResource");
    }

    @Test
    void appStatesOfAStatusReportSetTheDevicesCatalogStatusThroughTheQueue() throws Exception {
        DCQueueHandler.startQueues();
        Long customerId = 7701L;
        Long resourceId = (Long) add("Resource", "NAME", "U-7701", "CUSTOMER_ID", customerId).get("RESOURCE_ID");
        add("ManagedDevice", "RESOURCE_ID", resourceId, "UDID", "U-7701", "PLATFORM_TYPE", 1, "MANAGED_STATUS", 2);
        String[] identifiers = {"com.example.mail", "com.example.notes", "com.example.maps"};
        for (int i = 0; i < identifiers.length; i++) {
            Long appId = (Long) add("MdAppDetails", "IDENTIFIER", identifiers[i], "PLATFORM_TYPE", 1, "CUSTOMER_ID", customerId).get("APP_ID");
            add("MdPackageToAppData", "PACKAGE_ID", 7710L + i, "APP_ID", appId, "APP_GROUP_ID", 7720L + i);
            add("MdAppCatalogToResource", "RESOURCE_ID", resourceId, "APP_GROUP_ID", 7720L + i, "STATUS", 1);
        }
        JSONArray apps = new JSONArray()
                .put(new JSONObject().put("identifier", "com.example.mail").put("state", "managed").put("version", "3"))
                .put(new JSONObject().put("identifier", "com.example.notes").put("state", "managed-but-uninstalled"))
                .put(new JSONObject().put("identifier", "com.example.maps").put("state", "unknown"));
        HashMap hashPlist = new HashMap();
        hashPlist.put("CUSTOMER_ID", customerId);
        hashPlist.put("ENROLLMENT_REQUEST_ID", "1");
        hashPlist.put("Data", Base64.getEncoder().encodeToString(new JSONObject().put("StatusItems", new JSONObject().put("mdm", new JSONObject().put("app", apps))).toString().getBytes(StandardCharsets.UTF_8)));
        assertNull(new DDMStatusRequestEndpoint().getDDMResponseData("status", "U-7701", null, hashPlist));

        // The apps are updated in the report's order; the second is the last one that changes.
        for (int i = 0; i < 600 && !Integer.valueOf(0).equals(catalogRow(resourceId, 7721L).get("STATUS")); i++) {
            Thread.sleep(50);
        }
        assertEquals(2, catalogRow(resourceId, 7720L).get("STATUS"));
        assertEquals("dc.db.mdm.collection.Successfully_installed_the_app", catalogRow(resourceId, 7720L).get("REMARKS"));
        assertEquals(0, catalogRow(resourceId, 7721L).get("STATUS"));
        assertEquals("dc.db.mdm.apps.status.ManagedButUninstalled", catalogRow(resourceId, 7721L).get("REMARKS"));
        // A state the catalog has no status for leaves the app as it was.
        assertEquals(1, catalogRow(resourceId, 7722L).get("STATUS"));
    }
}
