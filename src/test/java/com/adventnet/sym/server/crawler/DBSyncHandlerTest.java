/*
 * Exercises the handler's module synchronization against folders under the server home's
 * conf/CRSData/test-sync tree. A module folder holding one SQL file is expected to be applied,
 * with its crawler parameter read back and a success status recorded. A module with no folder is
 * expected to return 1. A module whose SQL names a table that does not exist is expected to return
 * 10008 and record a failure status. The folder is deleted before and after the run, so no module
 * folder left by an earlier run is applied.
 */
package com.adventnet.sym.server.crawler;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.jupiter.api.Test;

class DBSyncHandlerTest {

    /**
     * Builds conf/CRSData/<folder>/<module> under the server home and creates any missing parents;
     * mkdirs only returns false when the folder already exists, so repeated calls are harmless.
     */
    private static File moduleDir(String folder, String module) {
        File dir = new File(ApiFactoryProvider.getUtilAccessAPI().getServerHome(), "conf" + File.separator + "CRSData" + File.separator + folder + File.separator + module);
        dir.mkdirs();
        return dir;
    }

    @Test
    void aModuleIsChangedWhenItsFilesApplyInSyncWithoutFilesAndFailedOnABadFile() throws Exception {
        DBSyncHandler handler = DBSyncHandler.getInstance();
        handler.deleteTempFolder("test-sync");
        Files.write(new File(moduleDir("test-sync", "windows-details"), "01.sql").toPath(),
                "INSERT INTO PatchCrawlerParams (PARAM_NAME, PARAM_VALUE) VALUES ('RoSummaryEnabled', 'true');\n".getBytes(StandardCharsets.UTF_8));
        assertEquals(0, handler.synchorinizeModule("windows-details", "test-sync"));
        assertEquals("true", DBCrawlerSyncUtil.getCrawlerParam("RoSummaryEnabled"));
        assertEquals("dc.common.SUCCESS", handler.getModuleSyncResult("windows-details").getProperty("LAST_UPDATE_STATUS"));

        // mac-details never gets a folder here, so the expected 1 is the handler's result for a
        // module with nothing to apply.
        assertEquals(1, handler.synchorinizeModule("mac-details", "test-sync"));

        Files.write(new File(moduleDir("test-sync", "linux-details"), "01.sql").toPath(), "INSERT INTO NoSuchTable VALUES (1);".getBytes(StandardCharsets.UTF_8));
        assertEquals(10008, handler.synchorinizeModule("linux-details", "test-sync"));
        assertEquals("dc.common.FAILURE", handler.getModuleSyncResult("linux-details").getProperty("LAST_UPDATE_STATUS"));
        handler.deleteTempFolder("test-sync");
    }
}
