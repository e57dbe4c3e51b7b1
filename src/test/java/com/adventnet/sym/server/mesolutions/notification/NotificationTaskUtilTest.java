package com.adventnet.sym.server.mesolutions.notification;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import org.junit.jupiter.api.Test;

class NotificationTaskUtilTest {

    @Test
    void helpDeskCountsAsRunningOnlyWhenItsBuildInfoAnswers() throws Exception {
        // the help desk: answers its build info, and nothing else
        HttpServer helpDesk = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        helpDesk.createContext("/", exchange -> {
            boolean buildInfo = "/api/v3/app_resources/build_info".equals(exchange.getRequestURI().getPath());
            exchange.sendResponseHeaders(buildInfo ? 200 : 404, -1);
            exchange.close();
        });
        helpDesk.start();
        try {
            String baseURL = "http://127.0.0.1:" + helpDesk.getAddress().getPort();
            assertTrue(NotificationTaskUtil.isSDPServerRunning(baseURL));
            assertFalse(NotificationTaskUtil.isSDPServerRunning(baseURL + "/other"));
        } finally {
            helpDesk.stop(0);
        }
    }
}
