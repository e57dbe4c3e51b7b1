/*
 * Drives the schema diff sync in two ways: with one DefinitionMetaData row that points to an
 * encrypted diff SQL in a temp repository, and with an empty data object. The first test sets
 * server.home and crs.base.url before the handler singleton is first used. The second test relies
 * on that home, so it has to run after the first. Both tests expect the
 * DB_SCHEMA_SYNC_LAST_SUCCESS_VERSION parameter to stay unset.
 */
package com.adventnet.sym.server.crawler;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;
import standin.crs.CrsStandIn;

// The handler keeps the first test's server home (set by the download test), so the tests run by name.
@TestMethodOrder(MethodOrderer.MethodName.class)
class SchemaDiffSyncHandlerTest {

    @Test
    void diffSqlDownloadStopsAtTheRefusedPatchCipher(@TempDir Path dir) throws Exception {
        // Points the server home at the temp folder, so the downloaded file lands under
        // dir/conf/CRSData/schema-temp.
        System.setProperty("server.home", dir.toString());
        File repository = dir.resolve("repo").toFile();
        new File(repository, "schema/diff").mkdirs();
        // These three bytes are the file's whole content, and the test expects decoding them to
        // fail with an IOException.
        Files.write(new File(repository, "schema/diff/5.sql.enc").toPath(), new byte[] {1, 2, 3});
        CrsStandIn crs = new CrsStandIn(repository, "/crs-standin");
        // start(0) lets the system pick a free port, and the returned port goes into the base URL
        // the download is made from.
        System.setProperty("crs.base.url", "http://localhost:" + crs.start(0) + "/crs-standin");
        DataObject modified = new WritableDataObject();
        // One diff row for version 5. DEFINITION_FILE_PATH and DEFINITION_FILE_NAME give
        // schema/diff/5.sql.enc, which is both the repository path and the path checked under the
        // temp folder afterwards.
        Row diff = new Row("DefinitionMetaData");
        diff.set("IS_DIFF_SQL", "true");
        diff.set("DEFINITION_VERSION", "5");
        diff.set("DEFINITION_FILE_PATH", "schema/diff");
        diff.set("DEFINITION_FILE_NAME", "5.sql.enc");
        modified.addRow(diff);
        try {
            Exception e = assertThrows(Exception.class, () -> SchemaDiffSyncHandler.getInstance()
                    .synchronizeSchemaDiffDetails(modified, "patch", new Properties(), "schema-temp", "5"));
            // Walks to the innermost cause, because the IOException may be wrapped in any number
            // of layers.
            Throwable cause = e;
            while (cause.getCause() != null) {
                cause = cause.getCause();
            }
            assertTrue(cause instanceof IOException && cause.getMessage().contains("nothing is decoded"), String.valueOf(cause));
            // The encrypted file is still on disk after the failure, which shows the download
            // finished and only the decoding stopped.
            assertTrue(new File(dir.toFile(), "conf/CRSData/schema-temp/schema/diff/5.sql.enc").isFile());
            assertTrue(DBCrawlerSyncUtil.getStaticCrawlerParam("DB_SCHEMA_SYNC_LAST_SUCCESS_VERSION") == null);
        } finally {
            System.clearProperty("crs.base.url");
            crs.stop();
            // Removes a 5.sql.enc_decrypted in the working directory if one was written, because
            // the @TempDir cleanup does not reach it.
            new File("5.sql.enc_decrypted").delete();
        }
    }

    @Test
    void skipsAModuleWithoutADiffSqlForItsVersion() throws Exception {
        // Throwing here would stop the schema sync of every module after this one.
        SchemaDiffSyncHandler.getInstance().synchronizeSchemaDiffDetails(new WritableDataObject(), "patch", new Properties(), "schema-temp", "5");
        // The empty data object holds no diff row for version 5, so nothing is recorded as synced.
        assertTrue(DBCrawlerSyncUtil.getStaticCrawlerParam("DB_SCHEMA_SYNC_LAST_SUCCESS_VERSION") == null);
    }
}
