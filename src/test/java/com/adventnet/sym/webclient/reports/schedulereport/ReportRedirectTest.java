/*
 * Checks the report download endpoint on a started server. A PublishedReport row points at a file
 * in the server home, and requesting /reportRedirect with its report id returns the file as an
 * attachment. A request for an id with no row must not return that file's content.
 */
package com.adventnet.sym.webclient.reports.schedulereport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.me.dconpremise.start.DCStarter;
import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ReportRedirectTest {

    /**
     * Set from startServer, which returns the port it bound for port 0.
     */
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

    private static HttpResponse<String> get(String reportID) throws Exception {
        // Each call uses a new client and reads the whole body as a string.
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(
                URI.create("http://localhost:" + port + "/reportRedirect?reportID=" + reportID)).GET().build(),
                HttpResponse.BodyHandlers.ofString());
    }

    @Test
    void publishedReportIsStreamedAsItsFile() throws Exception {
        File report = new File(System.getProperty("server.home"), "Weekly patch report.csv");
        // The file name contains spaces so the test can see how they appear in the download
        // header.
        Files.write(report.toPath(), "Computer,Missing\npc1,3\n".getBytes("UTF-8"));
        Row row = new Row("PublishedReport");
        row.set("REPORT_ID", 501L);
        row.set("REPORT_PATH", report.getAbsolutePath());
        WritableDataObject published = new WritableDataObject();
        published.addRow(row);
        DataAccess.add(published);

        HttpResponse<String> response = get("501");
        assertEquals(200, response.statusCode());
        // Spaces in the stored file name become underscores in the attachment name, e.g. Weekly
        // patch report.csv becomes Weekly_patch_report.csv.
        assertEquals("attachment; filename=Weekly_patch_report.csv", response.headers().firstValue("Content-Disposition").orElse(null));
        assertEquals("Computer,Missing\npc1,3\n", response.body());

        // Report 502 has no row, so its body differs from the file; the status code is not
        // checked.
        assertNotEquals("Computer,Missing\npc1,3\n", get("502").body());
    }
}
