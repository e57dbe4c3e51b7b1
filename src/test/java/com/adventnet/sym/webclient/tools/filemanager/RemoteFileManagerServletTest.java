/*
 * Checks that RemoteFileManagerServlet hands a finished transfer's bytes only to the technician
 * who started it. A full server is started once with a known admin password. Each test registers
 * an FMSession holding "hello world" with GatewaySessionManager and downloads it by session id
 * over HTTP with Basic credentials.
 */
package com.adventnet.sym.webclient.tools.filemanager;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.sym.server.toolsgateway.filemanager.FMSession;
import com.me.devicemanagement.framework.server.websockets.GatewaySessionManager;
import com.me.dconpremise.start.DCStarter;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class RemoteFileManagerServletTest {

    private static int port;

    @BeforeAll
    static void start() throws Exception {
        System.setProperty("http.port", "0");
        // The password set here is the one download() sends in its Basic header.
        System.setProperty("admin.password", "Admin#test1");
        System.setProperty("server.home", Files.createTempDirectory("server-home").toString());
        port = DCStarter.startServer();
    }

    @AfterAll
    static void stop() {
        DCStarter.stopServer();
    }

    /** Downloads the session's file as the signed-in admin. */
    private static HttpResponse<String> download(String sessionID) throws Exception {
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/remoteFileManager?sessionID=" + sessionID))
                .header("Authorization", "Basic " + Base64.getEncoder().encodeToString("admin:Admin#test1".getBytes(StandardCharsets.UTF_8))).GET().build(),
                HttpResponse.BodyHandlers.ofString());
    }

    /**
     * Registers a completed session whose queue already holds the file bytes, so a download needs
     * no agent.
     */
    private static FMSession session(String initiator, String sessionID) throws Exception {
        FMSession session = new FMSession(initiator, "notes.txt", 11L);
        session.getByteArrayQueue().put("hello world".getBytes(StandardCharsets.UTF_8));
        session.setFileTransferCompleted(true);
        GatewaySessionManager.getInstance().addSessionObject(12, sessionID, session);
        return session;
    }

    @Test
    void onlyTheTechnicianWhoStartedTheTransferGetsTheFile() throws Exception {
        FMSession other = session("jdoe", "fm-1");
        // A session started by jdoe gives the admin a 500, and its bytes stay queued.
        assertEquals(500, download("fm-1").statusCode());
        assertEquals(false, other.getByteArrayQueue().isEmpty());

        // The initiator Admin differs from the login admin only in case, and the file is still
        // served.
        session("Admin", "fm-2");
        assertEquals("hello world", download("fm-2").body());
    }
}
