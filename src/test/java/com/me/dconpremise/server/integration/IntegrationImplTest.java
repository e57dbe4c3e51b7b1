/*
 * Exercises the IntegrationAPI from DCApiFactoryProvider against local servers that each test
 * starts itself: TenableSCStandIn, InsightVMStandIn and JiraStandIn. Each test seeds its server
 * with records, checks the status codes of a validate or check call, and where there is a
 * synchronization, reads the resulting rows straight from the database through RelationalAPI. The
 * one IntegrationAPI instance and the server.home directory are set once in setUp and shared by
 * every test, and nothing here clears the database between tests. Each local server is stopped in
 * a finally block, whether or not an assertion fails.
 */
package com.me.dconpremise.server.integration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.sym.server.integration.IntegrationAPI;
import com.adventnet.sym.server.mesolutions.util.SolutionUtil;
import com.me.dc.server.factory.DCApiFactoryProvider;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Base64;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.insightvm.InsightVMStandIn;
import standin.jira.JiraStandIn;
import standin.tenablesc.TenableSCStandIn;

class IntegrationImplTest {

    /**
     * Shared by every test and assigned once in setUp, after server.home has been set.
     */
    private static IntegrationAPI integration;

    @BeforeAll
    static void setUp() throws Exception {
        // Set before getIntegrationAPI is called, and read back in the Tenable test to build the
        // keystore path under conf; a new temporary directory gives each run an empty server home.
        System.setProperty("server.home", Files.createTempDirectory("server-home").toString());
        // Holds the same value that the Tenable test passes to saveCertificate when it writes its
        // keystore.
        System.setProperty("tenablesc.keystore.passphrase", "trust-store");
        integration = DCApiFactoryProvider.getIntegrationAPI();
    }

    @Test
    void tenableSCKeysAreValidatedOverItsImportedCertificate() throws Exception {
        // The server accepts only the access-1/secret-1 pair, so the call below with the secret
        // "wrong" is expected to get 401.
        TenableSCStandIn tenable = new TenableSCStandIn("access-1", "secret-1");
        tenable.start(0);
        try {
            // Runs before the first validation, so that conf/tenablesc.keystore under server.home
            // already holds the server's certificate when the key pairs are checked.
            tenable.saveCertificate(System.getProperty("server.home") + File.separator + "conf" + File.separator + "tenablesc.keystore", "trust-store");
            assertEquals(401, integration.validateTenableSCApi("access-1", "wrong", tenable.getBaseURL()));
            assertEquals(200, integration.validateTenableSCApi("access-1", "secret-1", tenable.getBaseURL()));
            // A successful validation also leaves the base URL in the threatScannerBaseUrl
            // integration parameter; the synchronizations below are passed only the keys, never
            // the URL.
            assertEquals(tenable.getBaseURL(), SolutionUtil.getInstance().getIntegrationParamsValue("threatScannerBaseUrl"));
            assertFalse(integration.isOldMSSQL());

            // Three cumulative records: plugin 19506 on assets a-1 and a-2, and plugin 20007 on
            // a-2. That gives a-1 one open pair and a-2 two, which are the counts asserted below.
            tenable.addRecord("cumulative", tenableRecord(19506, "a-1", "CORP\\pc-1"));
            tenable.addRecord("cumulative", tenableRecord(19506, "a-2", "CORP\\pc-2"));
            tenable.addRecord("cumulative", tenableRecord(20007, "a-2", "CORP\\pc-2"));
            integration.performTenableSCAssetVulnSynchronization("access-1", "secret-1");
            // Counts OPEN vulnerability-to-asset pairs per host name; the ORDER BY makes PC-1 the
            // first row and PC-2 the second.
            try (Connection connection = RelationalAPI.getInstance().getConnection(); Statement statement = connection.createStatement();
                 ResultSet rs = statement.executeQuery("SELECT a.HOST_NAME, COUNT(*) FROM TenableIOVulnToAssetsRel r JOIN TenableIOAsset a ON a.TENABLEIO_ASSET_ID = r.TENABLEIO_ASSET_ID"
                         + " WHERE r.STATE = 'OPEN' GROUP BY a.HOST_NAME ORDER BY a.HOST_NAME")) {
                rs.next();
                // The stored host name is the part of netbiosName after the backslash, in upper
                // case: CORP\\pc-1 is read back as PC-1.
                assertEquals("PC-1", rs.getString(1));
                assertEquals(1, rs.getInt(2));
                rs.next();
                assertEquals("PC-2", rs.getString(1));
                assertEquals(2, rs.getInt(2));
            }
            // the next sync takes the patched records too: that pair is fixed, the others stay open
            tenable.addRecord("patched", tenableRecord(19506, "a-2", "CORP\\pc-2"));
            // Runs again with the same keys. The exact three-row list below shows that the first
            // sync's rows are updated in place, not added a second time.
            integration.performTenableSCAssetVulnSynchronization("access-1", "secret-1");
            // Joins asset, plugin and state into one string per row, so the whole table can be
            // compared with a single list; ordering by ASSET_ID, then PLUGINID, fixes the list's
            // order.
            try (Connection connection = RelationalAPI.getInstance().getConnection(); Statement statement = connection.createStatement();
                 ResultSet rs = statement.executeQuery("SELECT ASSET_ID || '/' || PLUGINID || '/' || STATE FROM TenableIOVulnToAssetsRel ORDER BY ASSET_ID, PLUGINID")) {
                java.util.List<String> pairs = new java.util.ArrayList<>();
                while (rs.next()) {
                    pairs.add(rs.getString(1));
                }
                assertEquals(java.util.List.of("a-1/19506/OPEN", "a-2/19506/FIXED", "a-2/20007/OPEN"), pairs);
            }
        } finally {
            tenable.stop();
        }
    }

    /**
     * Builds one record in the JSON form that the test adds to the server. Only pluginID, uuid and
     * netbiosName vary between calls. The ip is derived from the uuid's length, so a-1 and a-2
     * both get 10.0.0.3. Numbers are passed as strings, and severity and family are nested objects
     * that carry a name.
     */
    private static JSONObject tenableRecord(long pluginId, String uuid, String netbiosName) {
        return new JSONObject().put("pluginID", String.valueOf(pluginId)).put("uuid", uuid).put("ip", "10.0.0." + uuid.length())
                .put("netbiosName", netbiosName).put("dnsName", "").put("macAddress", "").put("lastSeen", "1797480000")
                .put("pluginName", "Plugin " + pluginId).put("description", "").put("synopsis", "").put("solution", "")
                .put("severity", new JSONObject().put("name", "High")).put("family", new JSONObject().put("name", "Windows"))
                .put("exploitAvailable", "No").put("exploitEase", "").put("pluginText", "").put("baseScore", "7.5")
                .put("temporalScore", "").put("cvssV3BaseScore", "8.1").put("cvssV3TemporalScore", "").put("vprScore", "")
                .put("cpe", "").put("cve", "").put("seeAlso", "").put("xref", "").put("pluginPubDate", "1700000000").put("pluginModDate", "1700000000");
    }

    @Test
    void insightVMAssetsAndTheirVulnerabilitiesAreSynchronized() throws Exception {
        // Accepts only scanner/pass-1, so the call below with the password "wrong" is expected to
        // get 401.
        InsightVMStandIn insightVM = new InsightVMStandIn("scanner", "pass-1", null);
        insightVM.start(0);
        try {
            JSONObject openssh = new JSONObject().put("id", "ssh-cve-1").put("title", "OpenSSH flaw").put("severity", "Critical")
                    .put("cvss", new JSONObject().put("v3", new JSONObject().put("score", 9.8)));
            // Asset 11 gets one vulnerability, and asset 12 gets the same object plus a second
            // one. The per-host counts below are therefore 1 and 2, and one vulnerability ends up
            // linked to two assets.
            insightVM.addAsset(new JSONObject().put("id", 11).put("hostName", "pc-11").put("ip", "10.0.0.11"), openssh);
            insightVM.addAsset(new JSONObject().put("id", 12).put("hostName", "pc-12").put("ip", "10.0.0.12"), openssh,
                    new JSONObject().put("id", "tls-weak").put("title", "Weak TLS").put("severity", "Moderate"));
            assertEquals(401, integration.validateInsightVMOPCredentials("scanner", "wrong", insightVM.getBaseURL()));
            assertEquals(200, integration.validateInsightVMOPCredentials("scanner", "pass-1", insightVM.getBaseURL()));
            // The synchronization takes its credentials as Base64 of user:password, not as the two
            // strings the validation above takes, and it is passed no URL; the second argument is
            // null.
            integration.performInsightVMOPAssetVulnSynchronization(Base64.getEncoder().encodeToString("scanner:pass-1".getBytes(StandardCharsets.UTF_8)), null);
            try (Connection connection = RelationalAPI.getInstance().getConnection(); Statement statement = connection.createStatement();
                 ResultSet rs = statement.executeQuery("SELECT a.HOST_NAME, COUNT(*) FROM InsightVMVulnToAssetRel r JOIN InsightVMAssets a ON a.ASSET_ID = r.ASSET_ID GROUP BY a.HOST_NAME ORDER BY a.HOST_NAME")) {
                rs.next();
                assertEquals("pc-11", rs.getString(1));
                assertEquals(1, rs.getInt(2));
                rs.next();
                // By the ORDER BY this row is pc-12; only its count of 2 is checked.
                assertEquals(2, rs.getInt(2));
            }
        } finally {
            insightVM.stop();
        }
    }

    @Test
    void insightVMFindingsBeyondTheFirstPageAreSynchronized() throws Exception {
        InsightVMStandIn insightVM = new InsightVMStandIn("scanner", "pass-1", null);
        insightVM.start(0);
        try {
            // Eleven findings on a single asset. The count of 11 asserted below holds only if
            // findings past the first page are stored too, as the test's name sets out.
            JSONObject[] vulns = new JSONObject[11];
            for (int i = 0; i < vulns.length; i++) {
                vulns[i] = new JSONObject().put("id", "cve-" + i).put("title", "Flaw " + i).put("severity", "Severe");
            }
            insightVM.addAsset(new JSONObject().put("id", 21).put("hostName", "pc-21").put("ip", "10.0.0.21"), vulns);
            // Validated before the sync, as in the previous test, because the sync call itself is
            // given no URL.
            assertEquals(200, integration.validateInsightVMOPCredentials("scanner", "pass-1", insightVM.getBaseURL()));
            integration.performInsightVMOPAssetVulnSynchronization(Base64.getEncoder().encodeToString("scanner:pass-1".getBytes(StandardCharsets.UTF_8)), null);
            try (Connection connection = RelationalAPI.getInstance().getConnection(); Statement statement = connection.createStatement();
                 ResultSet rs = statement.executeQuery("SELECT COUNT(*) FROM InsightVMVulnToAssetRel WHERE ASSET_ID = 21")) {
                rs.next();
                assertEquals(11, rs.getInt(1));
            }
        } finally {
            insightVM.stop();
        }
    }

    @Test
    void jiraCredentialsAndAddOnAreChecked() throws Exception {
        // The exact header value the JiraStandIn accepts. It is passed whole, Basic prefix
        // included, to both check methods.
        String authorization = "Basic " + Base64.getEncoder().encodeToString("jira-user:token-1".getBytes(StandardCharsets.UTF_8));
        JiraStandIn jira = new JiraStandIn(authorization);
        jira.start(0);
        try {
            assertEquals(200, integration.checkJiraServerStatus(jira.getBaseURL(), authorization, "server"));
            // An authorization the server rejects is reported by checkJiraServerStatus as 1040,
            // not as an HTTP status.
            assertEquals(1040, integration.checkJiraServerStatus(jira.getBaseURL(), "Basic other", "server"));
            // Returns 404 until the add-on with key com.medc.jira.desktopcentral is installed, and
            // 200 afterwards; the last argument is 1 in both calls.
            assertEquals(404, integration.checkJiraAddOnInstalled(jira.getBaseURL(), authorization, 1));
            jira.installAddOn("com.medc.jira.desktopcentral");
            assertEquals(200, integration.checkJiraAddOnInstalled(jira.getBaseURL(), authorization, 1));
        } finally {
            jira.stop();
        }
    }
}
