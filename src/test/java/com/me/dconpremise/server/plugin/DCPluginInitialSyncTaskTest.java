package com.me.dconpremise.server.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/**
 * How the plugin finds the help desk it is installed in: the first web connector of the help desk's
 * server.xml, and its product name (the fallback name when its tray settings can't be read). The
 * task itself writes beside the working folder (../conf) and waits three minutes, so it is not run here.
 */
class DCPluginInitialSyncTaskTest {

    @Test
    void theFirstHttpOrHttpsConnectorOfTheHelpDeskIsTaken() throws Exception {
        Path serverXml = Files.createTempFile("server", ".xml");
        Files.write(serverXml, ("<Server><Service>"
                + "<Connector port=\"8009\" protocol=\"AJP/1.3\"/>"
                + "<Connector port=\"8443\" scheme=\"HTTPS\" secure=\"true\"/>"
                + "<Connector port=\"8080\" scheme=\"http\"/>"
                + "</Service></Server>").getBytes(StandardCharsets.UTF_8));
        Properties connector = new DCPluginInitialSyncTask().getSDPServerInfoProps(serverXml.toString());
        assertEquals("8443", connector.getProperty("port"));
        assertEquals("HTTPS", connector.getProperty("scheme"));

        Files.write(serverXml, "<Server><Connector port=\"8009\" protocol=\"AJP/1.3\"/></Server>".getBytes(StandardCharsets.UTF_8));
        assertTrue(new DCPluginInitialSyncTask().getSDPServerInfoProps(serverXml.toString()).isEmpty());
        assertEquals("ManageEngine ServiceDesk Plus", DCPluginInitialSyncTask.getMEProductName());
    }
}
