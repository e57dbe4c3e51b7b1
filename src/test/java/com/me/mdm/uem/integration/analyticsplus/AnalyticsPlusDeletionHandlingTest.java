package com.me.mdm.uem.integration.analyticsplus;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;

class AnalyticsPlusDeletionHandlingTest {

    @Test
    void columnAliasesOfTheMdmFileGoIntoTheCache() throws Exception {
        Path home = Files.createTempDirectory("mdm-analytics");
        Path file = home.resolve("conf/MDM/analyticsinteg/deletion_basetable_columnalias.json");
        Files.createDirectories(file.getParent());
        Files.writeString(file, "{\"ManagedDevice.RESOURCE_ID\": \"Device Id\"}");
        String serverHome = System.getProperty("server.home");
        System.setProperty("server.home", home.toString());
        try {
            new AnalyticsPlusDeletionHandling().getAnalyticTableColumnAlias();
        } finally {
            if (serverHome == null) {
                System.clearProperty("server.home");
            } else {
                System.setProperty("server.home", serverHome);
            }
        }

        assertEquals("Device Id", ApiFactoryProvider.getCacheAccessAPI().getFromHashMap("PK_COLUMN_ALIAS", "ManagedDevice.RESOURCE_ID", 1));
    }
}
