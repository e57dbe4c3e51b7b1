/*
 * Checks that downloading a patch also fetches the patch's dependent file and records that file's
 * checksum. The test builds a temporary server home and store directory. It writes a 20 KB patch
 * and an 8 KB dependency into a vendor folder served by CrsStandIn, and inserts rows linking patch
 * 9201 to dependent file 9202. It then runs DCTaskExecutor with operation type 3 and polls the
 * CSToFile checksum table for file 9202. Rows are built with PatchDownloadTaskExecutorTest.add, so
 * both tests share its alternating column and value format.
 */
package com.adventnet.sym.server.patch.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.patch.epm.BinaryChecksumUtil;
import com.adventnet.sym.server.taskengine.DCTaskExecutor;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Properties;
import org.junit.jupiter.api.Test;
import standin.crs.CrsStandIn;

class PatchDependentFileDownloadTest {

    @Test
    void aPatchsDependentFileIsStoredWithItsChecksum() throws Exception {
        Path dir = Files.createTempDirectory("server-home");
        System.setProperty("server.home", dir.toString());
        File store = dir.resolve("webapps/DesktopCentral/store").toFile();
        // storedir points at the store under the temporary home, which is the folder the final
        // assertion checks for the dependent file.
        SyMUtil.updateSyMParameter("storedir", store.getAbsolutePath());
        File vendor = dir.resolve("vendor").toFile();
        vendor.mkdirs();
        byte[] dependency = new byte[8 * 1024];
        // The dependency holds non-zero bytes, so its content and checksum differ from the
        // all-zero patch file written next.
        Arrays.fill(dependency, (byte) 7);
        Files.write(new File(vendor, "windows-kb9201-x64.msu").toPath(), new byte[20 * 1024]);
        Files.write(new File(vendor, "ssu-9201.msu").toPath(), dependency);
        // The expected value is the lowercase hex SHA-256 of the exact 8192 dependency bytes,
        // because HexFormat.of() formats in lowercase; the stored CHECKSUM must match it character
        // for character.
        String checksum = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(dependency));
        CrsStandIn site = new CrsStandIn(vendor, "/download");
        int port = site.start(0);
        try {
            WritableDataObject data = new WritableDataObject();
            PatchDownloadTaskExecutorTest.add(data, "Patch", "PATCHID", 9201L, "ISSUPERCEDED", 0, "SEVERITYID", 3);
            PatchDownloadTaskExecutorTest.add(data, "PatchDetails", "PATCHID", 9201L, "PATCHNAME", "KB9201", "PRODUCTID", 71, "PATCH_SIZE", 20480L);
            PatchDownloadTaskExecutorTest.add(data, "PMPatchType", "PATCHID", 9201L, "PLATFORM_ID", 1);
            PatchDownloadTaskExecutorTest.add(data, "PMPatchLocation", "PATCHID", 9201L, "LANGUAGEID", 0, "TYPE", 1, "FILE_NAME", "windows-kb9201-x64.msu",
                    "DOWNLOAD_URL", "http://localhost:" + port + "/download/windows-kb9201-x64.msu");
            // PatchToDepFiles ties patch 9201 to file 9202 with LANGUAGEID 0, the same language as
            // the patch's own location row.
            PatchDownloadTaskExecutorTest.add(data, "PatchToDepFiles", "PATCHID", 9201L, "FILE_ID", 9202L, "LANGUAGEID", 0);
            // FILE_SIZE is dependency.length, 8 * 1024 = 8192, and CHECKSUM_TYPE names SHA256 to
            // match how the expected digest was computed.
            PatchDownloadTaskExecutorTest.add(data, "DeploymentFileDetails", "FILE_ID", 9202L, "FILE_NAME", "ssu-9201.msu", "FILE_SIZE", (long) dependency.length,
                    "CHECKSUM", checksum, "CHECKSUM_TYPE", "SHA256", "DOWNLOAD_URL", "http://localhost:" + port + "/download/ssu-9201.msu");
            DataAccess.add(data);
            Properties props = new Properties();
            props.put("operationType", 3);
            props.put("patches", new ArrayList(Arrays.asList(9201L)));
            props.put("userName", "admin");
            props.put("downloadAgain", "false");

            new DCTaskExecutor().executeNow(props);

            HashMap<String, String> stored = null;
            // Polls up to 100 times at 100 ms, about ten seconds, because the checksum row can
            // appear after executeNow returns.
            for (int i = 0; i < 100 && stored == null; i++) {
                Thread.sleep(100);
                stored = BinaryChecksumUtil.getInstance().getChecksumDetailsFromBinaryCheckSumTable("CSToFile", "FILE_ID", 9202L);
            }
            assertEquals(checksum, stored.get("CHECKSUM"));
            // The dependent file is expected under its plain name, while
            // PatchDownloadTaskExecutorTest expects the patch file prefixed with its patch id.
            assertTrue(new File(store, "ssu-9201.msu").isFile());
        } finally {
            // The site is stopped in finally, so its port is released even when an assertion
            // fails.
            site.stop();
        }
    }
}
