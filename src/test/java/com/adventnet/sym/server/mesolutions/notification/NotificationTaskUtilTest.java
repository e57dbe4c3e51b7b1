/*
 * Runs local HTTP servers in place of the help desk to check how NotificationTaskUtil finds the
 * server and posts configuration status. The first test checks only the build-info probe. The
 * second stores server settings and a callback URL, records a status, and runs updateStatus. It
 * then checks what the server received and that the status table is empty.
 */
package com.adventnet.sym.server.mesolutions.notification;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.mesolutions.util.SolutionUtil;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Properties;
import org.junit.jupiter.api.Test;

class NotificationTaskUtilTest {

    @Test
    void helpDeskCountsAsRunningOnlyWhenItsBuildInfoAnswers() throws Exception {
        // the help desk: answers its build info, and nothing else
        HttpServer helpDesk = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        helpDesk.createContext("/", exchange -> {
            boolean buildInfo = "/api/v3/app_resources/build_info".equals(exchange.getRequestURI().getPath());
            // A length of -1 sends the status with no body.
            exchange.sendResponseHeaders(buildInfo ? 200 : 404, -1);
            exchange.close();
        });
        helpDesk.start();
        try {
            String baseURL = "http://127.0.0.1:" + helpDesk.getAddress().getPort();
            assertTrue(NotificationTaskUtil.isSDPServerRunning(baseURL));
            // Adding a prefix moves the probe off the build-info path, so the 404 makes the check
            // false.
            assertFalse(NotificationTaskUtil.isSDPServerRunning(baseURL + "/other"));
        } finally {
            helpDesk.stop(0);
        }
    }

    @Test
    void aDeployedConfigurationsStatusGoesToItsCallbackOnce() throws Exception {
        // the help desk: its build info, and the callback it named for the configuration, for the key it issued
        List<String> posted = new ArrayList<>();
        HttpServer helpDesk = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        helpDesk.createContext("/", exchange -> {
            boolean buildInfo = "/api/v3/app_resources/build_info".equals(exchange.getRequestURI().getPath());
            // Any request carrying the key in the AUTHTOKEN header is accepted.
            boolean signedIn = "tech-key".equals(exchange.getRequestHeaders().getFirst("AUTHTOKEN"));
            if (signedIn && "/dcstatus".equals(exchange.getRequestURI().getPath())) {
                posted.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            }
            // Requests that are neither build info nor signed get 401.
            exchange.sendResponseHeaders(buildInfo || signedIn ? 200 : 401, -1);
            exchange.close();
        });
        helpDesk.start();
        try {
            Properties settings = new Properties();
            settings.put("serverName", "127.0.0.1");
            settings.put("serverPort", String.valueOf(helpDesk.getAddress().getPort()));
            settings.put("serverProtocol", "http");
            // The key is stored Base64-encoded, but the server expects the plain key in the
            // header.
            settings.put("sdpAuthKey", Base64.getEncoder().encodeToString("tech-key".getBytes(StandardCharsets.UTF_8)));
            settings.put("sdpEnabled", "true");
            SolutionUtil.getInstance().addOrUpdateServerSettings("HelpDesk", settings);
            Row callback = new Row("SDPCollectionToCallbackUrl");
            callback.set("COLLECTION_ID", 7701L);
            // A relative callback; the post arrives at /dcstatus on the configured server.
            callback.set("CALLBACK_URL", "dcstatus?request=12");
            DataObject dataObject = new WritableDataObject();
            dataObject.addRow(callback);
            DataAccess.add(dataObject);

            // Records status code 2 for collection 7701, which updateStatus then sends.
            DCApiFactoryProvider.getIntegrationAPI().updateNotificationStatusInDB(7701L, 2);
            NotificationTaskUtil.updateStatus();

            // Exactly one post reached the callback.
            assertEquals(1, posted.size());
            assertTrue(posted.get(0).contains("collectionId=\"7701\""), posted.get(0));
            assertTrue(posted.get(0).contains("code=\"2\""), posted.get(0));
            // After sending, no pending status rows remain, so a later run has nothing to resend.
            assertTrue(DataAccess.get("StatusNotificationInfo", (com.adventnet.ds.query.Criteria) null).isEmpty());
        } finally {
            helpDesk.stop(0);
        }
    }
}
