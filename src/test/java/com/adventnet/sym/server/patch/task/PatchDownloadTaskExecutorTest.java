/*
 * Runs the manual patch download task end to end against a local vendor site served by CrsStandIn
 * and checks the result in the database and the store. Each test seeds Patch, PatchDetails,
 * PMPatchType and PMPatchLocation rows through add. It passes operation type 3, the patch list, a
 * user name and downloadAgain to DCTaskExecutor.executeNow, then polls until the expected status
 * shows up. When the file is served, PatchStoreLocation must reach status 221 and the store must
 * hold the file. When the file is missing, the download history must reach status 217.
 * PatchDependentFileDownloadTest also uses add.
 */
package com.adventnet.sym.server.patch.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.patch.util.PatchConfigUtil;
import com.adventnet.sym.server.taskengine.DCTaskExecutor;
import com.adventnet.sym.server.util.SyMUtil;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.crs.CrsStandIn;

class PatchDownloadTaskExecutorTest {

    /**
     * Builds one row of table from alternating column name and value arguments and adds it to data
     * in memory only; DataAccess.add writes it later. For example, add(data, "Patch", "PATCHID",
     * 9001L, "ISSUPERCEDED", 0) sets two columns, at i = 0 and i = 2. Names must be Strings, and
     * an odd-length list throws ArrayIndexOutOfBoundsException when i + 1 is read.
     */
    static void add(WritableDataObject data, String table, Object... columnsAndValues) throws Exception {
        Row row = new Row(table);
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            row.set((String) columnsAndValues[i], columnsAndValues[i + 1]);
        }
        data.addRow(row);
    }

    @Test
    void manualDownloadStoresThePatchFromTheVendorSite(@TempDir Path dir) throws Exception {
        System.setProperty("server.home", dir.toString());
        File store = dir.resolve("webapps/DesktopCentral/store").toFile();
        SyMUtil.updateSyMParameter("storedir", store.getAbsolutePath());
        // A vendor's download site: a folder of files served on this machine.
        File vendor = dir.resolve("vendor").toFile();
        vendor.mkdirs();
        // 20 * 1024 = 20480 bytes, the same as the PATCH_SIZE given in PatchDetails below.
        Files.write(new File(vendor, "windows-kb9001-x64.msu").toPath(), new byte[20 * 1024]);
        CrsStandIn site = new CrsStandIn(vendor, "/download");
        int port = site.start(0);
        try {
            WritableDataObject data = new WritableDataObject();
            add(data, "Patch", "PATCHID", 9001L, "ISSUPERCEDED", 0, "SEVERITYID", 3);
            add(data, "PatchDetails", "PATCHID", 9001L, "PATCHNAME", "KB9001", "PRODUCTID", 71, "PATCH_SIZE", 20480L);
            add(data, "PMPatchType", "PATCHID", 9001L, "PLATFORM_ID", 1);
            // The DOWNLOAD_URL uses the port that site.start returned and the /download path the
            // site was built with, so the request reaches the vendor folder.
            add(data, "PMPatchLocation", "PATCHID", 9001L, "LANGUAGEID", 0, "TYPE", 1, "FILE_NAME", "windows-kb9001-x64.msu",
                    "DOWNLOAD_URL", "http://localhost:" + port + "/download/windows-kb9001-x64.msu");
            DataAccess.add(data);
            Properties props = new Properties();
            props.put("operationType", 3);
            // patches is a raw ArrayList of Long ids, here holding only 9001.
            props.put("patches", new ArrayList(Arrays.asList(9001L)));
            props.put("userName", "admin");
            props.put("downloadAgain", "false");

            new DCTaskExecutor().executeNow(props);

            Criteria stored = new Criteria(Column.getColumn("PatchStoreLocation", "PATCHID"), 9001L, QueryConstants.EQUAL);
            DataObject location = DataAccess.get("PatchStoreLocation", stored);
            // Re-reads PatchStoreLocation until STATUS_ID equals 221, up to 100 times at 100 ms.
            // An empty result maps to null, so getFirstValue is never called on no rows.
            // Integer.valueOf(221).equals treats null or any other status as not done yet.
            for (int i = 0; i < 100 && !Integer.valueOf(221).equals(location.isEmpty() ? null : location.getFirstValue("PatchStoreLocation", "STATUS_ID")); i++) {
                Thread.sleep(100);
                location = DataAccess.get("PatchStoreLocation", stored);
            }
            assertEquals(221, location.getFirstValue("PatchStoreLocation", "STATUS_ID"));
            // The stored name is the patch id, a hyphen, then FILE_NAME: 9001 and
            // windows-kb9001-x64.msu give 9001-windows-kb9001-x64.msu.
            assertTrue(new File(store, "9001-windows-kb9001-x64.msu").exists());
        } finally {
            site.stop();
        }
    }

    @Test
    void aFailedPatchMarksTheDownloadHistoryFailedEvenWithoutFailedFiles(@TempDir Path dir) throws Exception {
        System.setProperty("server.home", dir.toString());
        SyMUtil.updateSyMParameter("storedir", dir.resolve("webapps/DesktopCentral/store").toFile().getAbsolutePath());
        // The vendor's site has no such file, so the download fails.
        dir.resolve("vendor").toFile().mkdirs();
        // The vendor folder stays empty, so the URL for windows-kb9002-x64.msu finds no file.
        CrsStandIn site = new CrsStandIn(dir.resolve("vendor").toFile(), "/download");
        int port = site.start(0);
        try {
            WritableDataObject data = new WritableDataObject();
            add(data, "Patch", "PATCHID", 9002L, "ISSUPERCEDED", 0, "SEVERITYID", 3);
            add(data, "PatchDetails", "PATCHID", 9002L, "PATCHNAME", "KB9002", "PRODUCTID", 71, "PATCH_SIZE", 20480L);
            add(data, "PMPatchType", "PATCHID", 9002L, "PLATFORM_ID", 1);
            add(data, "PMPatchLocation", "PATCHID", 9002L, "LANGUAGEID", 0, "TYPE", 1, "FILE_NAME", "windows-kb9002-x64.msu",
                    "DOWNLOAD_URL", "http://localhost:" + port + "/download/windows-kb9002-x64.msu");
            // The TaskDetails row for task 9004 with TYPE 3 matches the dloadtaskId and
            // operationType passed below.
            add(data, "TaskDetails", "TASK_ID", 9004L, "TYPE", 3);
            DataAccess.add(data);
            Properties props = new Properties();
            props.put("operationType", 3);
            props.put("patches", new ArrayList(Arrays.asList(9002L)));
            props.put("userName", "admin");
            props.put("downloadAgain", "false");
            // dloadhistoryId 9003 is the key that getPatchStatus reads after the run.
            props.put("dloadhistoryId", 9003L);
            props.put("dloadtaskId", 9004L);

            new DCTaskExecutor().executeNow(props);

            PatchConfigUtil history = new PatchConfigUtil();
            // getPatchStatus returning -1 is read as "no status yet", so the loop waits at most
            // about ten seconds for any other value.
            for (int i = 0; i < 100 && history.getPatchStatus(9003L) == -1; i++) {
                Thread.sleep(100);
            }
            assertEquals(217, history.getPatchStatus(9003L));
        } finally {
            site.stop();
        }
    }
}
