/*
 * Checks that a feature file needs downloading until the server's version matches the synced
 * crawler version. For phantom-js the check is true at first, still true after the crawler
 * parameter becomes 5, false once updateVersionInServer records it, and true again when the
 * crawler moves to 6.
 */
package com.adventnet.sym.server.patch.util;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.sym.server.crawler.DBCrawlerSyncUtil;
import org.junit.jupiter.api.Test;

class PatchDownloadRequestHandlerUtilTest {

    @Test
    void aFeatureFileIsDownloadedUntilTheServerHasTheSyncedVersion() {
        // versionName is the crawler parameter key that holds this feature's synced version.
        String versionName = PatchDownloadRequestHandlerUtil.getVersionNameForFeature("phantom-js");
        assertTrue(PatchDownloadRequestHandlerUtil.checkIfFileDownloadRequired("phantom-js"));

        DBCrawlerSyncUtil.updateCrawlerParam(versionName, "5");
        // A new synced version alone leaves the download required until the server side records
        // it.
        assertTrue(PatchDownloadRequestHandlerUtil.checkIfFileDownloadRequired("phantom-js"));
        PatchDownloadRequestHandlerUtil.updateVersionInServer("phantom-js");
        assertFalse(PatchDownloadRequestHandlerUtil.checkIfFileDownloadRequired("phantom-js"));

        DBCrawlerSyncUtil.updateCrawlerParam(versionName, "6");
        assertTrue(PatchDownloadRequestHandlerUtil.checkIfFileDownloadRequired("phantom-js"));
    }
}
