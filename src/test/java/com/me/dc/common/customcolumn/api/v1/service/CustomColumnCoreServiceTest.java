package com.me.dc.common.customcolumn.api.v1.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.dconpremise.start.DCStarter;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Custom columns of the computers' custom field table, through the registry's handler. */
class CustomColumnCoreServiceTest {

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

    private static Map column(String displayName) {
        Map details = new HashMap();
        details.put("tableName", "ManagedComputerCustomFields");
        details.put("columnName", displayName);
        details.put("dataType", "CHAR");
        details.put("size", "40");
        details.put("defaultValue", "none");
        return details;
    }

    @Test
    void aCustomColumnIsAddedListedWithItsDefaultAndDeleted() throws Exception {
        CustomColumnCoreService service = new CustomColumnCoreService();
        assertEquals("SUCCESS", service.addCustomColumn(column("Asset Tag"), 1L).get("status"));

        Map field = assetTag(service);
        assertEquals("none", field.get("value"));
        assertEquals("CHAR", field.get("dataType"));

        String dbColumn = DCApiFactoryProvider.getDCCustomColumnHandler().getColumnNameForDisplayColumn("ManagedComputerCustomFields", "Asset Tag");
        Map delete = new HashMap();
        delete.put("tableName", "ManagedComputerCustomFields");
        delete.put("actualColumnName", dbColumn);
        assertEquals(200, service.deleteCustomColumnDetails(delete, 1L).getStatus());
        assertNull(assetTag(service));
    }

    /** The computer's "Asset Tag" field, null when there is none. */
    private static Map assetTag(CustomColumnCoreService service) {
        for (Object field : service.getCustomFields("ManagedComputerCustomFields", "RESOURCE_ID", 4711L)) {
            if ("Asset Tag".equals(((Map) field).get("displayName"))) {
                return (Map) field;
            }
        }
        return null;
    }

    @Test
    void aDisplayNameInUseIsRefused() throws Exception {
        CustomColumnCoreService service = new CustomColumnCoreService();
        assertEquals(200, service.customColumnNameExists("Owner", "ManagedComputerCustomFields").getStatus());
        service.addCustomColumn(column("Owner"), 1L);
        DCAPIException refused = assertThrows(DCAPIException.class, () -> service.customColumnNameExists("Owner", "ManagedComputerCustomFields"));
        assertEquals(412, refused.getResponse().getStatus());
    }

    @Test
    void deletingAColumnThatIsNotThereFails() {
        Map delete = new HashMap();
        delete.put("tableName", "ManagedComputerCustomFields");
        delete.put("actualColumnName", "CUSTOM_999");
        DCAPIException failed = assertThrows(DCAPIException.class, () -> new CustomColumnCoreService().deleteCustomColumnDetails(delete, 1L));
        assertEquals(400, failed.getResponse().getStatus());
    }
}
