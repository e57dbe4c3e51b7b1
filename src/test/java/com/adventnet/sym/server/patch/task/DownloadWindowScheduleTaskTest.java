/*
 * Checks that DownloadWindowScheduleTask takes a patch whose PatchStoreLocation row has status 246
 * and downloads it from its DOWNLOAD_URL into the store directory. A CrsStandIn server serves the
 * 20 KB file from a vendor folder on a free port. The test polls the store row until its status is
 * 221, then checks the stored file name.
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

class DownloadWindowScheduleTaskTest {

    @Test
    void theOpeningWindowDownloadsThePatchesWaitingForIt(@TempDir Path dir) throws Exception {
        System.setProperty("server.home", dir.toString());
        File store = dir.resolve("webapps/DesktopCentral/store").toFile();
        SyMUtil.updateSyMParameter("storedir", store.getAbsolutePath());
        File vendor = dir.resolve("vendor").toFile();
        vendor.mkdirs();
        Files.write(new File(vendor, "windows-kb9201-x64.msu").toPath(), new byte[20 * 1024]);
        CrsStandIn site = new CrsStandIn(vendor, "/download");
        int port = site.start(0);
        try {
            WritableDataObject data = new WritableDataObject();
            PatchDownloadTaskExecutorTest.add(data, "Patch", "PATCHID", 9201L, "ISSUPERCEDED", 0, "SEVERITYID", 3);
            PatchDownloadTaskExecutorTest.add(data, "PatchDetails", "PATCHID", 9201L, "PATCHNAME", "KB9201", "PRODUCTID", 71, "PATCH_SIZE", 20480L);
            PatchDownloadTaskExecutorTest.add(data, "PMPatchType", "PATCHID", 9201L, "PLATFORM_ID", 1);
            PatchDownloadTaskExecutorTest.add(data, "PMPatchLocation", "PATCHID", 9201L, "LANGUAGEID", 0, "TYPE", 1, "FILE_NAME", "windows-kb9201-x64.msu",
                    "DOWNLOAD_URL", "http://localhost:" + port + "/download/windows-kb9201-x64.msu");
            // The store row exists before the task runs, with status 246, and it is the row the
            // task is expected to act on.
            PatchDownloadTaskExecutorTest.add(data, "PatchStoreLocation", "PATCHID", 9201L, "LANGUAGEID", 0, "STATUS_ID", 246);
            DataAccess.add(data);

            // The task runs with empty properties, so the patch it fetches comes only from the
            // rows added above.
            new DownloadWindowScheduleTask().executeTask(new Properties());

            Criteria stored = new Criteria(Column.getColumn("PatchStoreLocation", "PATCHID"), 9201L, QueryConstants.EQUAL);
            DataObject location = DataAccess.get("PatchStoreLocation", stored);
            // The row exists from the start, so the loop needs no empty check and only waits, up
            // to about 10 seconds, for STATUS_ID 221.
            for (int i = 0; i < 100 && !Integer.valueOf(221).equals(location.getFirstValue("PatchStoreLocation", "STATUS_ID")); i++) {
                Thread.sleep(100);
                location = DataAccess.get("PatchStoreLocation", stored);
            }
            assertEquals(221, location.getFirstValue("PatchStoreLocation", "STATUS_ID"));
            // The stored name is the patch ID, a dash and FILE_NAME: 9201-windows-kb9201-x64.msu.
            assertTrue(new File(store, "9201-windows-kb9201-x64.msu").exists());
        } finally {
            site.stop();
        }
    }
}
