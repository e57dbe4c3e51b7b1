/*
 * Drives several PatchInternalService operations against the database and the file system. The
 * diff-scan test seeds two computers, marks one as failed, and follows the schedule from creation
 * through one run of DiffScanMismatchFileGenTask to deletion. The junk-file tests fill a store
 * folder with real patch downloads or stray files and check what deleteJunkFiles removes and
 * records. The remaining two check the failure replies of customizedUpdateDB and
 * includeSupersededPatches.
 */
package com.me.dcop.patch.api.v1.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.patch.task.DiffScanMismatchFileGenTask;
import com.adventnet.sym.server.patch.util.PatchSummaryUtil;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.taskengine.DCTaskExecutor;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.dc.patch.api.v1.model.settings.InternalSettingsResponse;
import com.me.dconpremise.start.TestRows;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.crs.CrsStandIn;

class PatchInternalServiceTest {

    /**
     * Column names and values come in alternating order; an odd count throws
     * ArrayIndexOutOfBoundsException at i + 1, and a name that is not a String throws
     * ClassCastException.
     */
    private static void row(DataObject data, String table, Object... columnsAndValues) throws Exception {
        Row row = new Row(table);
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            row.set((String) columnsAndValues[i], columnsAndValues[i + 1]);
        }
        data.addRow(row);
    }

    /** The diff-scan failure flow: its schedule is created once, lists the mismatched computers, and is deleted once. */
    @Test
    void diffScanFailureScheduleListsTheMismatchedComputers() throws Exception {
        DataObject data = new WritableDataObject();
        // Computers 11 and 12 get the same customer and the same LAST_SCAN_TIME_AGENT, so only the
        // failure mark below sets them apart.
        for (long id = 11; id <= 12; id++) {
            row(data, "Resource", "RESOURCE_ID", id, "NAME", "pc" + id, "CUSTOMER_ID", 1L, "RESOURCE_TYPE", 1);
            row(data, "PatchClientScanStatus", "RESOURCE_ID", id, "LAST_SCAN_TIME_AGENT", 1000L);
        }
        DataAccess.add(data);
        PatchSummaryUtil.getInstance().markFailureForAgentDiffScan(12L);

        PatchInternalService service = new PatchInternalService();
        assertEquals("success", service.enableScheduleForDiffScanFailure(Map.of("option", "create")).getStatus());
        // Creating twice is detected, and the second reply says so in its remarks.
        assertEquals("Schedule already created", service.enableScheduleForDiffScanFailure(Map.of("option", "create")).getRemarks());
        assertTrue(ApiFactoryProvider.getSchedulerAPI().isScheduleCreated("DiffScanMismatchFileGenScheduler"));
        // Creating the schedule also stores "true" in the diff_scan_fail_schedule_enabled patch
        // parameter.
        assertEquals("true", PatchUtil.getInstance().getPatchDBParameter("diff_scan_fail_schedule_enabled"));

        // The task runs directly with empty Properties instead of waiting for the scheduler.
        new DiffScanMismatchFileGenTask().executeTask(new Properties());
        File file = new File(DCMetaDataUtil.getInstance().getClientDataDir(1L), "patch-resources/diff-scan-mismatch.json");
        // Only computer 12, the one passed to markFailureForAgentDiffScan, appears in the
        // resources array of the file written under customer 1's client data folder.
        assertEquals("[12]", new JSONObject(Files.readString(file.toPath())).getJSONArray("resources").toString());

        assertEquals("success", service.enableScheduleForDiffScanFailure(Map.of("option", "delete")).getStatus());
        assertEquals("remarks", service.enableScheduleForDiffScanFailure(Map.of("option", "delete")).getStatus());
        // An option other than create or delete is answered with failure.
        assertEquals("failure", service.enableScheduleForDiffScanFailure(Map.of("option", "other")).getStatus());
    }

    /** A test-environment sync whose task fails (no patch database site to reach) is not reported as initiated. */
    @Test
    void aTestEnvironmentSyncWhoseTaskFailsIsNotReportedAsInitiated() throws Exception {
        assertEquals("fail", new PatchInternalService().customizedUpdateDB("admin").getStatus());
    }

    /** Superseded patches stay out without the vulnerability add-on, which an unlicensed install lacks. */
    @Test
    void supersededPatchesNeedTheVulnerabilityAddOn() throws Exception {
        InternalSettingsResponse response = new PatchInternalService().includeSupersededPatches(null, Map.of("months", "6"));
        assertEquals("Failed", response.getStatus());
        assertEquals("dc.patch.internal.superseded_patches_vmp_not_enabled", response.getRemarks());
    }

    /** Two downloaded patches stay in the store; the files and empty Office365 folder that no store row names go, and only what went is recorded. */
    @Test
    void junkFilesAreDeletedFromTheStoreAndTheDownloadedPatchesKept(@TempDir Path dir) throws Exception {
        // server.home and the storedir parameter both point into the JUnit temporary folder, so
        // the store lies inside it.
        System.setProperty("server.home", dir.toString());
        File store = dir.resolve("webapps/DesktopCentral/store").toFile();
        SyMUtil.updateSyMParameter("storedir", store.getAbsolutePath());
        File vendor = dir.resolve("vendor").toFile();
        vendor.mkdirs();
        CrsStandIn site = new CrsStandIn(vendor, "/download");
        // start(0) returns the port in use, and each patch's DOWNLOAD_URL points at that port
        // under /download, where the vendor files are written.
        int port = site.start(0);
        try {
            for (long patchId = 9501; patchId <= 9502; patchId++) {
                // Each vendor file has 20 * 1024 = 20480 bytes, the same as the PATCH_SIZE in its
                // PatchDetails row.
                Files.write(new File(vendor, "kb" + patchId + ".msu").toPath(), new byte[20 * 1024]);
                TestRows.add("Patch", "PATCHID", patchId, "ISSUPERCEDED", 0, "SEVERITYID", 3);
                TestRows.add("PatchDetails", "PATCHID", patchId, "PATCHNAME", "KB" + patchId, "PRODUCTID", 71, "PATCH_SIZE", 20480L);
                TestRows.add("PMPatchType", "PATCHID", patchId, "PLATFORM_ID", 1);
                TestRows.add("PMPatchLocation", "PATCHID", patchId, "LANGUAGEID", 0, "TYPE", 1, "FILE_NAME", "kb" + patchId + ".msu",
                        "DOWNLOAD_URL", "http://localhost:" + port + "/download/kb" + patchId + ".msu");
            }
            Properties props = new Properties();
            props.put("operationType", 3);
            props.put("patches", new ArrayList(List.of(9501L, 9502L)));
            props.put("userName", "admin");
            props.put("downloadAgain", "false");
            // The assertion right after executeNow expects both downloads to be finished by the
            // time it returns.
            new DCTaskExecutor().executeNow(props);
            Criteria downloaded = new Criteria(Column.getColumn("PatchStoreLocation", "STATUS_ID"), 221, QueryConstants.EQUAL);
            // Both patches need a PatchStoreLocation row with STATUS_ID 221 before the junk step
            // starts.
            assertEquals(2, DataAccess.get("PatchStoreLocation", downloaded).size("PatchStoreLocation"));
        } finally {
            // deleteJunkFiles runs after the download site has stopped.
            site.stop();
        }
        // leftover.msu and the Office365-old folder are the only store entries that no store row
        // names.
        File junk = new File(store, "leftover.msu");
        Files.write(junk.toPath(), new byte[16]);
        File office = new File(store, "Office365-old");
        office.mkdirs();

        assertEquals("success", new PatchInternalService().deleteJunkFiles().getStatus());
        // Downloaded patches are kept under patch id, dash, file name, for example
        // 9501-kb9501.msu.
        assertTrue(new File(store, "9501-kb9501.msu").isFile());
        assertTrue(new File(store, "9502-kb9502.msu").isFile());
        assertFalse(junk.exists());
        assertFalse(office.exists());
        DataObject deleted = DataAccess.get("DeletedPatchesFromStore", (Criteria) null);
        // Exactly one row is recorded, holding the full path of leftover.msu; the removed
        // Office365-old folder gets none.
        assertEquals(1, deleted.size("DeletedPatchesFromStore"));
        assertEquals(junk.getPath(), deleted.getFirstValue("DeletedPatchesFromStore", "PATCHNAME"));
    }

    /** A store folder beside the server folder, whose name starts with the server folder's, is no restricted path. */
    @Test
    void junkFilesAreDeletedFromAStoreBesideTheServerFolder(@TempDir Path dir) throws Exception {
        System.setProperty("server.home", dir.resolve("server").toString());
        // The store path ends in server-store, so as a string it starts with the server home path,
        // which ends in server.
        File store = dir.resolve("server-store").toFile();
        store.mkdirs();
        SyMUtil.updateSyMParameter("storedir", store.getAbsolutePath());
        File junk = new File(store, "leftover-beside.msu");
        Files.write(junk.toPath(), new byte[16]);

        assertEquals("success", new PatchInternalService().deleteJunkFiles().getStatus());
        assertFalse(junk.exists());
    }
}
