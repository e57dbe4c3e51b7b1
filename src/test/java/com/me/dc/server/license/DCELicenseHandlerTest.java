/*
 * Calls DCELicenseHandler's StartUp, migrate and reset directly after a real server start and
 * checks the rows and parameters they change. value() reads one column of the first row matching a
 * key, and diff() builds the change description the hooks take, naming one module under
 * newlyEnabledModules or disabledModules. Rows are seeded with TestRows.add, and migrate and reset
 * each receive two fresh licence objects. The migrate test also polls up to 30 seconds for a
 * parameter that the patch database sync writes.
 */
package com.me.dc.server.license;

import static com.me.dconpremise.start.TestRows.add;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.sym.server.config.CollectionUtil;
import com.me.dconpremise.start.DCStarter;
import com.me.devicemanagement.framework.server.license.License;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The licence handler's hooks as the licence framework would run them, on this unlicensed (evaluation) install. */
class DCELicenseHandlerTest {

    @BeforeAll
    static void start() throws Exception {
        System.setProperty("http.port", "0");
        System.setProperty("server.home", Files.createTempDirectory("server-home").toString());
        DCStarter.startServer();
    }

    @AfterAll
    static void stop() {
        DCStarter.stopServer();
    }

    private static Object value(String table, String keyColumn, Object key, String column) throws Exception {
        // getFirstValue returns the column of the first matching row, so each key is expected to
        // match a single seeded row.
        return DataAccess.get(table, new Criteria(Column.getColumn(table, keyColumn), key, QueryConstants.EQUAL)).getFirstValue(table, column);
    }

    /** The licence diff: the product changed, and the module newly enabled or disabled. */
    private static JSONObject diff(String listName, String module) throws Exception {
        // Every diff marks the product as changed, with an empty module-properties object and
        // isModulesDisabled true; only the list name and the module vary.
        JSONObject diff = new JSONObject().put("isProductChanged", true).put("isModulepropertiesChanged", new JSONObject()).put("isModulesDisabled", true);
        return diff.put("diff", new JSONObject().put(listName, new JSONArray().put(module)));
    }

    @Test
    void theFirstStartOfTheEvaluationTurnsTheSecurityAddOnOnOnce() throws Exception {
        // the server's start ran the handler's StartUp, which made the Security add-on row on; the
        // add-on service's first start of this point product reset it to 0
        assertEquals("true", SyMUtil.getSyMParameter("DC_INSTALL_STARTUP"));
        // intValue lets the check pass whichever Number type the column is read as.
        assertEquals(0, ((Number) value("AddOns", "ADD_ON_NAME", "Security", "ADDON_STATUS")).intValue());

        // a later start leaves it off
        new DCELicenseHandler().StartUp();
        assertEquals(0, ((Number) value("AddOns", "ADD_ON_NAME", "Security", "ADDON_STATUS")).intValue());
    }

    @Test
    void migrateToDCHidesTheSearchParamsResetsTheVulnerabilityDataAndStartsThePatchDBSync() throws Exception {
        // SearchParams and DefinitionMetaData are emptied first, so the seeded rows are the only
        // ones the hook finds.
        DataAccess.delete("SearchParams", (Criteria) null);
        add("SearchParams", "PARAM_NAME", "dc.js.common.CONFIG", "IS_VISIBLE", true);
        add("SearchParams", "PARAM_NAME", "dc.js.common.INV", "IS_VISIBLE", false);
        DataAccess.delete("DefinitionMetaData", (Criteria) null);
        add("DefinitionMetaData", "DEFINITION_NAME", "vulnerablepatchscan", "DEFINITION_VERSION", 7L);
        add("SecurityManagedResource", "RESOURCE_ID", 9301L);
        // The parameter is set to another value first, so reading DC-SYSTEM-USER afterwards can
        // only come from the sync that migrate starts.
        SyMUtil.updateSyMParameter("recent_db_sync_done_by", "nobody");

        new DCELicenseHandler().migrate(diff("newlyEnabledModules", "Vulnerability"), License.getNewLicenseObject(), License.getNewLicenseObject());

        // The visible param is expected hidden and the hidden one visible, so each ends with the
        // opposite of its seeded value.
        assertEquals(Boolean.FALSE, value("SearchParams", "PARAM_NAME", "dc.js.common.CONFIG", "IS_VISIBLE"));
        assertEquals(Boolean.TRUE, value("SearchParams", "PARAM_NAME", "dc.js.common.INV", "IS_VISIBLE"));
        // The seeded definition version 7 is expected to be reset to -1.
        assertEquals(-1L, value("DefinitionMetaData", "DEFINITION_NAME", "vulnerablepatchscan", "DEFINITION_VERSION"));
        // no security module is licensed, so the add-on's managed computers are let go
        assertTrue(DataAccess.get("SecurityManagedResource", (Criteria) null).isEmpty());
        long end = System.currentTimeMillis() + 30000;
        // The sync finishes after migrate returns, so the parameter is polled every 100 ms for up
        // to 30 seconds.
        while (!"DC-SYSTEM-USER".equals(SyMUtil.getSyMParameter("recent_db_sync_done_by")) && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertEquals("DC-SYSTEM-USER", SyMUtil.getSyMParameter("recent_db_sync_done_by"));
    }

    @Test
    void resetWithoutVulnerabilitySuspendsTheQuarantineComplianceConfigurations() throws Exception {
        add("QuarantineCustomGrp", "COLLECTION_ID", 9401L, "GROUP_RESOURCE_ID", 9402L);
        // Collection 9401 is linked to group 9402 as a quarantine configuration and given status
        // 3; reset with Vulnerability disabled is expected to move it to 5.
        CollectionUtil.updateCollectionStatus(9401L, 3);

        new DCELicenseHandler().reset(diff("disabledModules", "Vulnerability"), License.getNewLicenseObject(), License.getNewLicenseObject());

        assertEquals(5, ((Number) value("CollectionStatus", "COLLECTION_ID", 9401L, "STATUS")).intValue());
    }
}
