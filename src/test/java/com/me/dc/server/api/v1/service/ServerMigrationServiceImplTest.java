/*
 * Runs one round trip through the migration service taken from the factory, on a server started
 * once for the class. Saving a new server's name and port must answer 201, write the migrate conf
 * file and set ConfigureNewServerasOld to false. The steps text must contain both values, and
 * reverting must answer 200, delete the file and clear the parameter.
 */
package com.me.dc.server.api.v1.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.sym.server.util.SyMUtil;
import com.me.dc.server.factory.ServerMigrationService;
import com.me.dc.server.factory.ServerServiceFactoryProvider;
import com.me.dconpremise.start.DCStarter;
import com.me.devicemanagement.onpremise.start.util.ServerMigrationUtil;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Moving the server: the settings for the new server saved, offered as the steps page, and reverted. */
class ServerMigrationServiceImplTest {

    @BeforeAll
    static void start() throws Exception {
        // Properties first, then the start, so they are in place when startServer runs; the fresh
        // temporary server home keeps the conf file from earlier runs out of the way.
        System.setProperty("http.port", "0");
        System.setProperty("admin.password", "Admin#test1");
        System.setProperty("server.home", Files.createTempDirectory("server-home").toString());
        DCStarter.startServer();
    }

    @AfterAll
    static void stop() {
        DCStarter.stopServer();
    }

    @Test
    void migrationSettingsAreSavedListedAndReverted() throws Exception {
        ServerMigrationService service = ServerServiceFactoryProvider.getServerMigrationService();
        Map details = new HashMap();
        details.put("serverName", "new-server.example");
        details.put("serverPort", 8383);
        assertEquals(201, service.saveMigrationSettings(details).getStatus());
        assertTrue(new File(ServerMigrationUtil.getMigrateConfFile()).isFile());
        assertEquals("false", SyMUtil.getServerParameter("ConfigureNewServerasOld"));

        // The steps come back as a String entity; finding both the name and the port in it shows
        // the text is built from the saved settings.
        String steps = (String) service.downloadMigrationSteps().getEntity();
        assertTrue(steps.contains("new-server.example"));
        assertTrue(steps.contains("8383"));

        assertEquals(200, service.revertMigrationSettings().getStatus());
        assertFalse(new File(ServerMigrationUtil.getMigrateConfFile()).exists());
        assertNull(SyMUtil.getServerParameter("ConfigureNewServerasOld"));
    }
}
