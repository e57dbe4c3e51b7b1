package com.me.uems.patch_mgmt.redhat_settings.onpremise.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.me.dconpremise.start.DCStarter;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class RedhatStatusServletTest {

    private static int port;

    @BeforeAll
    static void start() throws Exception {
        System.setProperty("http.port", "0");
        System.setProperty("server.home", Files.createTempDirectory("server-home").toString());
        port = DCStarter.startServer();
    }

    @AfterAll
    static void stop() {
        DCStarter.stopServer();
    }

    private static int post(String query, String xml) throws Exception {
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/redhatStatus?" + query))
                .header("Content-Type", "text/xml").POST(HttpRequest.BodyPublishers.ofString(xml)).build(),
                HttpResponse.BodyHandlers.ofString()).statusCode();
    }

    @Test
    void agentReportsItsRedHatEditionOnce() throws Exception {
        String edition = "<DataObject><RHEditionInNw CUSTOMER_ID=\"1\" OS_EDITION=\"Server\" OS_VERSION=\"7\" ARCHITECTURE=\"X86_64\"/></DataObject>";
        assertEquals(200, post("actionToCall=versionAddition&ResourceID=101", edition));
        assertEquals(200, post("actionToCall=versionAddition&ResourceID=102", edition));

        DataObject stored = DataAccess.get("RHEditionInNw", new Criteria(Column.getColumn("RHEditionInNw", "CUSTOMER_ID"), 1L, 0));
        assertEquals(1, stored.size("RHEditionInNw"));
        assertEquals("server", stored.getFirstValue("RHEditionInNw", "OS_EDITION"));
    }

    @Test
    void badOrNotNominatedAgentIsRefused() throws Exception {
        assertEquals(400, post("actionToCall=pluginStatusUpdate&ResourceID=abc", "<DataObject/>"));
        assertEquals(403, post("actionToCall=pluginStatusUpdate&ResourceID=103", "<DataObject/>"));
    }
}
