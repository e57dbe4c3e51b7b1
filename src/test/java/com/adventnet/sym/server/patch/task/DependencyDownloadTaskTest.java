/*
 * Checks that PatchUtil.downloadDependenciesForLinux fetches a dependency package with
 * PackageDownloadStatus 224 from the URL in PackageInfoFromAgent into its flavor's store folder. A
 * CrsStandIn server serves a 4096-byte .deb from a mirror folder. The store directory is set
 * through the storedir SyM parameter, and the rows are built with
 * PatchDownloadTaskExecutorTest.add.
 */
package com.adventnet.sym.server.patch.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;
import standin.crs.CrsStandIn;

class DependencyDownloadTaskTest {

    @Test
    void anUbuntuDependencyMarkedForRedownloadIsFetchedIntoItsFlavourFolder() throws Exception {
        // Not a @TempDir: the task goes on writing product XML and meta data after the download.
        Path dir = Files.createTempDirectory("server-home");
        System.setProperty("server.home", dir.toString());
        File store = dir.resolve("store").toFile();
        SyMUtil.updateSyMParameter("storedir", store.getAbsolutePath());
        File mirror = dir.resolve("mirror").toFile();
        mirror.mkdirs();
        Files.write(new File(mirror, "libssl3_3.0.2_amd64.deb").toPath(), new byte[4096]);
        CrsStandIn site = new CrsStandIn(mirror, "/ubuntu");
        int port = site.start(0);
        try {
            WritableDataObject data = new WritableDataObject();
            // Patch 9100 depends on package 9101, which has flavor 4, status 224 and a URL on the
            // local server. The test expects the package under linux/ubuntu-dependencies.
            PatchDownloadTaskExecutorTest.add(data, "PatchDependencies", "PATCHID", 9100L, "DEPENDENCYPATCHID", 9101L);
            PatchDownloadTaskExecutorTest.add(data, "PackageInfo", "PACKAGE_ID", 9101L, "PACKAGE_NAME", "libssl3_3.0.2_amd64.deb", "FLAVOR_ID", 4);
            PatchDownloadTaskExecutorTest.add(data, "PackageDownloadStatus", "PACKAGE_ID", 9101L, "STATUS_ID", 224);
            PatchDownloadTaskExecutorTest.add(data, "PackageInfoFromAgent", "PACKAGE_ID", 9101L, "URL", "http://localhost:" + port + "/ubuntu/libssl3_3.0.2_amd64.deb");
            DataAccess.add(data);

            // The download finishes after this call returns. The loop below therefore refetches
            // STATUS_ID every 100 ms, up to 100 times, until it reads 222.
            PatchUtil.getInstance().downloadDependenciesForLinux(new ArrayList<>(List.of(9100L)), true);

            Criteria status = new Criteria(Column.getColumn("PackageDownloadStatus", "PACKAGE_ID"), 9101L, QueryConstants.EQUAL);
            for (int i = 0; i < 100 && !Integer.valueOf(222).equals(DataAccess.get("PackageDownloadStatus", status).getFirstValue("PackageDownloadStatus", "STATUS_ID")); i++) {
                Thread.sleep(100);
            }
            assertEquals(222, DataAccess.get("PackageDownloadStatus", status).getFirstValue("PackageDownloadStatus", "STATUS_ID"));
            // The file is expected under its package name, not prefixed with the package ID.
            assertTrue(new File(store, "linux/ubuntu-dependencies/libssl3_3.0.2_amd64.deb").isFile());
        } finally {
            site.stop();
        }
    }
}
