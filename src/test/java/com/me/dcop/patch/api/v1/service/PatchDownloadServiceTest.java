/*
 * Checks that PatchDownloadService removes downloaded patches and dependency files from disk and
 * from the database. One test seeds a PatchStoreLocation row and a DeploymentFileDetails row that
 * point at real temporary files, deletes both and checks the files and rows. The other asks for a
 * dependency download by file id.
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
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;

/** Deleting downloaded patches and dependency files from the store. */
class PatchDownloadServiceTest {

    @Test
    void deletedPatchesAndFilesLeaveTheStore() throws Exception {
        // Real temporary files let exists() show that the service deleted them.
        File patchFile = Files.createTempFile("patch", ".msu").toFile();
        File depFile = Files.createTempFile("dep", ".cab").toFile();
        DataObject data = new WritableDataObject();
        Row location = new Row("PatchStoreLocation");
        location.set("PATCHID", 11L);
        location.set("LANGUAGEID", 0);
        location.set("STATUS_ID", 221);
        location.set("STORE_PATH", patchFile.getAbsolutePath());
        data.addRow(location);
        Row depDetails = new Row("DeploymentFileDetails");
        depDetails.set("FILE_ID", 5L);
        depDetails.set("STATUS_ID", 221);
        depDetails.set("STORE_PATH", depFile.getAbsolutePath());
        data.addRow(depDetails);
        DataAccess.add(data);

        PatchDownloadService service = new PatchDownloadService();
        // Patch ids go under the "patchStr" key as a list of Long, while the dependency ids
        // further down go under "depFileList" as strings.
        assertEquals("success", service.deletePatches(Map.of("patchStr", new ArrayList<>(List.of(11L))), 1L, "admin").get("status"));
        assertFalse(patchFile.exists());
        // The PatchStoreLocation row for patch 11 is gone after the delete.
        assertTrue(DataAccess.get("PatchStoreLocation", new Criteria(Column.getColumn("PatchStoreLocation", "PATCHID"), 11L, QueryConstants.EQUAL)).isEmpty());

        assertEquals("success", service.fileDelete(Map.of("depFileList", List.of("5")), "admin").get("status"));
        assertFalse(depFile.exists());
        // File 5 is looked up by its key, and no STATUS_ID value is left for it.
        assertEquals(null, DataAccess.get("DeploymentFileDetails", 5L).getFirstValue("DeploymentFileDetails", "STATUS_ID"));
        // an unknown file deletes nothing
        assertEquals("failed", service.fileDelete(Map.of("depFileList", List.of("6")), "admin").get("status"));
    }

    @Test
    void dependenciesAreDownloadedWhenForceDownloadIsLeftOut() throws Exception {
        // The map holds only depFileList, with no force-download key, and this test seeds nothing,
        // so it works on whatever the shared database holds for file 5.
        assertEquals("success", new PatchDownloadService().downloadDependencies(Map.of("depFileList", List.of("5")), "admin").get("status"));
    }
}
