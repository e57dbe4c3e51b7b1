/*
 * Drives the /proofingTool endpoint end to end over HTTP. start boots the server once for the
 * class and seeds two known proofing languages, 1033 and 1036, into O365ProofingLanguages. The
 * test then posts agent XML through report and counts O365CTRProofingTools rows through stored.
 * The static port is set in start and shared by every request, and stopServer runs after all
 * tests.
 */
package com.me.uems.patch_mgmt.office_ctr_settings.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.me.dconpremise.start.DCStarter;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The agents' report of the Office proofing tools installed, through /proofingTool. */
class ProofingToolServletTest {

    private static int port;

    @BeforeAll
    static void start() throws Exception {
        // Requests go to the port that startServer returns, not to the value of this property.
        System.setProperty("http.port", "0");
        System.setProperty("server.home", Files.createTempDirectory("server-home").toString());
        port = DCStarter.startServer();
        DataObject data = new WritableDataObject();
        for (int id : new int[]{1033, 1036}) {
            Row row = new Row("O365ProofingLanguages");
            row.set("PROOFING_LANGUAGE_ID", id);
            row.set("DESCRIPTION", "language " + id);
            data.addRow(row);
        }
        DataAccess.add(data);
    }

    @AfterAll
    static void stop() {
        DCStarter.stopServer();
    }

    private static void report(String ids) throws Exception {
        // The ids travel as one comma-separated PARAM_VALUE inside a single AgentParams element,
        // e.g. "1033,1036".
        String xml = "<DataObject><AgentParams PARAM_NAME=\"OFFICE_PROOFING_TOOL_ID\" PARAM_VALUE=\"" + ids + "\"/></DataObject>";
        HttpResponse<String> response = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/proofingTool?actionToCall=proofingToolUpdate"))
                .header("Content-Type", "text/xml").POST(HttpRequest.BodyPublishers.ofString(xml)).build(), HttpResponse.BodyHandlers.ofString());
        // Every report must answer 200, including the refused one at the end, so a refusal shows
        // only in the row count.
        assertEquals(200, response.statusCode());
    }

    private static int stored() throws Exception {
        // A null Criteria fetches all rows of the table, so this counts every stored tool whatever
        // its id.
        return DataAccess.get("O365CTRProofingTools", (Criteria) null).size("O365CTRProofingTools");
    }

    @Test
    void reportedToolsAreStoredOnceAndUnknownOnesRefused() throws Exception {
        report("1033,1036");
        // Reporting 1033 a second time leaves the count at 2, not 3.
        report("1033");
        assertEquals(2, stored());
        // one unknown id refuses the whole report
        report("1031,9999");
        assertEquals(2, stored());
    }
}
