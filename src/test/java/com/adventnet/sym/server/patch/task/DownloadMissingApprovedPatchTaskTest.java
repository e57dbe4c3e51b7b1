/*
 * Checks that DownloadMissingApprovedPatchTask, run for customer 9300 with
 * CONSIDER_APPROVED_PATCHES set, stores only the patch that has a CustomerPatchStatus row. Patches
 * 9301 and 9302 both have AffectedPatchStatus 202 on resource 9300 and are served as 20 KB files
 * by a CrsStandIn server. The test polls the PatchStoreLocation row of 9302 and expects no row for
 * 9301.
 */
package com.adventnet.sym.server.patch.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.util.SyMUtil;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.crs.CrsStandIn;

class DownloadMissingApprovedPatchTaskTest {

    @Test
    void onlyTheApprovedMissingPatchIsDownloaded(@TempDir Path dir) throws Exception {
        System.setProperty("server.home", dir.toString());
        File store = dir.resolve("webapps/DesktopCentral/store").toFile();
        SyMUtil.updateSyMParameter("storedir", store.getAbsolutePath());
        File vendor = dir.resolve("vendor").toFile();
        vendor.mkdirs();
        CrsStandIn site = new CrsStandIn(vendor, "/download");
        int port = site.start(0);
        try {
            WritableDataObject data = new WritableDataObject();
            PatchDownloadTaskExecutorTest.add(data, "Resource", "RESOURCE_ID", 9300L, "NAME", "pc-9300", "CUSTOMER_ID", 9300L);
            // Each patch gets a non-superseded Patch row and details with a 20480-byte size,
            // matching the file written. It also gets platform 1 and a location whose DOWNLOAD_URL
            // points at the local server.
            for (long patchId = 9301L; patchId <= 9302L; patchId++) {
                Files.write(new File(vendor, "kb" + patchId + ".msu").toPath(), new byte[20 * 1024]);
                PatchDownloadTaskExecutorTest.add(data, "Patch", "PATCHID", patchId, "ISSUPERCEDED", 0, "SEVERITYID", 3);
                PatchDownloadTaskExecutorTest.add(data, "PatchDetails", "PATCHID", patchId, "PATCHNAME", "KB" + patchId, "PRODUCTID", 71, "PATCH_SIZE", 20480L);
                PatchDownloadTaskExecutorTest.add(data, "PMPatchType", "PATCHID", patchId, "PLATFORM_ID", 1);
                PatchDownloadTaskExecutorTest.add(data, "PMPatchLocation", "PATCHID", patchId, "LANGUAGEID", 0, "TYPE", 1, "FILE_NAME", "kb" + patchId + ".msu",
                        "DOWNLOAD_URL", "http://localhost:" + port + "/download/kb" + patchId + ".msu");
                PatchDownloadTaskExecutorTest.add(data, "AffectedPatchStatus", "RESOURCE_ID", 9300L, "PATCH_ID", patchId, "STATUS_ID", 202);
            }
            // Status 211 for customer 9300 is the only row that tells the two patches apart.
            PatchDownloadTaskExecutorTest.add(data, "CustomerPatchStatus", "CUSTOMER_ID", 9300L, "PATCH_ID", 9302L, "STATUS_ID", 211);
            DataAccess.add(data);
            Properties props = new Properties();
            props.put("customerID", 9300L);
            props.put("CONSIDER_APPROVED_PATCHES", "true");

            new DownloadMissingApprovedPatchTask().executeTask(props);

            Criteria stored = new Criteria(Column.getColumn("PatchStoreLocation", "PATCHID"), 9302L, QueryConstants.EQUAL);
            DataObject location = DataAccess.get("PatchStoreLocation", stored);
            // The store row may not exist yet, so an empty result counts as not done. The loop
            // refetches every 100 ms, up to 100 times, until STATUS_ID is 221.
            for (int i = 0; i < 100 && !Integer.valueOf(221).equals(location.isEmpty() ? null : location.getFirstValue("PatchStoreLocation", "STATUS_ID")); i++) {
                Thread.sleep(100);
                location = DataAccess.get("PatchStoreLocation", stored);
            }
            assertEquals(221, location.getFirstValue("PatchStoreLocation", "STATUS_ID"));
            // Patch 9301, which lacks a CustomerPatchStatus row, is expected to get no store row
            // at all.
            assertTrue(DataAccess.get("PatchStoreLocation", new Criteria(Column.getColumn("PatchStoreLocation", "PATCHID"), 9301L, QueryConstants.EQUAL)).isEmpty());
        } finally {
            site.stop();
        }
    }
}
