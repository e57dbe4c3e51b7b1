/*
 * Checks the CrowdStrike import against a local HTTPS server that serves records in pages of two.
 * It covers credential validation, the import of open records into the TenableIO tables, the
 * marking of closed records as FIXED, and the renewal of an expired token from stored credentials.
 * Setup points the product setting crowdstrike.api.url at the local server. It also makes every
 * HttpsURLConnection in the JVM trust that server's certificate.
 */
package com.me.dc.integration.core.vulnintegration.crowdstrike;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.mesolutions.util.SolutionUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.crowdstrike.CrowdStrikeStandIn;

class CrowdStrikeAPIUtilTest {

    private static CrowdStrikeStandIn crowdStrike;

    @BeforeAll
    static void start() throws Exception {
        // This is set before the server starts, so the run works in an empty temporary directory.
        System.setProperty("server.home", Files.createTempDirectory("server-home").toString());
        // The first two arguments are the credentials the server accepts, as the 401 for a wrong
        // secret shows, and the third is the page size.
        crowdStrike = new CrowdStrikeStandIn("client-1", "secret-1", 2);
        crowdStrike.start(0);
        // The tests read this back through SyMUtil.getProductSettingsProperty as the base URL.
        System.setProperty("crowdstrike.api.url", crowdStrike.getBaseURL());
        // the server trusts CrowdStrike's certificate as it trusts the real API's
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        // Loading with null creates an empty keystore, which then holds only the local server's
        // certificate.
        trusted.load(null, null);
        trusted.setCertificateEntry("crowdstrike", crowdStrike.getCertificate());
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(trusted);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, trustManagers.getTrustManagers(), null);
        // This replaces the default factory for every later HttpsURLConnection in this JVM, not
        // only the ones made here.
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
    }

    @AfterAll
    static void stop() {
        crowdStrike.stop();
    }

    /**
     * The id joins aid and CVE, so host-a with CVE-2021-44228 gets the id host-a_CVE-2021-44228.
     */
    private static JSONObject record(String aid, String cve, String status, String updated) {
        return new JSONObject().put("id", aid + "_" + cve).put("aid", aid).put("status", status).put("created_timestamp", "2026-01-01T00:00:00Z")
                .put("updated_timestamp", updated).put("cve", new JSONObject().put("id", cve).put("severity", "HIGH"));
    }

    /**
     * Returns the TenableIOVulnToAssetsRel row for the CVE's plugin id and the asset id, or null
     * when none matches, which assertNull relies on.
     */
    private static Row pair(String cve, String aid) throws Exception {
        return DataAccess.get("TenableIOVulnToAssetsRel", new Criteria(Column.getColumn("TenableIOVulnToAssetsRel", "PLUGINID"), CrowdStrikeUtil.getPluginId(cve), QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("TenableIOVulnToAssetsRel", "ASSET_ID"), aid, QueryConstants.EQUAL))).getRow("TenableIOVulnToAssetsRel");
    }

    @Test
    void spotlightRecordsAreImportedPageByPageAndClosedOnesFixed() throws Exception {
        crowdStrike.addRecord(record("host-a", "CVE-2021-44228", "open", "2026-02-01T00:00:00Z"));
        crowdStrike.addRecord(record("host-b", "CVE-2021-44228", "reopen", "2026-02-02T00:00:00Z"));
        crowdStrike.addRecord(record("host-b", "CVE-2022-22965", "open", "2026-02-03T00:00:00Z"));
        crowdStrike.addRecord(record("host-a", "CVE-2020-0601", "closed", "2026-02-04T00:00:00Z"));
        String baseUrl = SyMUtil.getProductSettingsProperty("crowdstrike.api.url", null);

        // A 201 answer carries the token used below and stores the base URL as
        // threatScannerBaseUrl.
        HashMap<String, String> validation = CrowdStrikeAPIUtil.getInstance().validateCrowdStrikeAPI("client-1", "secret-1", baseUrl);
        assertEquals("201", validation.get("statusCode"));
        assertEquals(baseUrl, SolutionUtil.getInstance().getIntegrationParamsValue("threatScannerBaseUrl"));

        // three open records, in pages of two
        CrowdStrikeAPIUtil.getInstance().crowdstrikeAPIExportData(0, "open", validation.get("accessToken"));
        // Three open or reopened records name two CVEs on two hosts, giving two vulnerabilities
        // and two assets. The reopen status counts as open, and the closed record adds nothing.
        assertEquals(2, DBUtil.getRecordActualCount("TenableIOVulnerabilities", "TENABLEIO_VULN_ID", null));
        assertEquals(2, DBUtil.getRecordActualCount("TenableIOAsset", "TENABLEIO_ASSET_ID", null));
        assertEquals("OPEN", pair("CVE-2022-22965", "host-b").get("STATE"));
        // LAST_SEEN holds the record's updated_timestamp converted to Unix time by
        // VulnIntegrationUtil.
        assertEquals(com.me.dc.integration.core.vulnintegration.VulnIntegrationUtil.convertDateTimeToUnix("2026-02-02T00:00:00Z"),
                pair("CVE-2021-44228", "host-b").get("LAST_SEEN"));
        assertNull(pair("CVE-2020-0601", "host-a"));

        // the host-b record of CVE-2021-44228 is closed after the last export
        crowdStrike.addRecord(record("host-b", "CVE-2021-44228", "closed", "2026-03-01T00:00:00Z"));
        // The closed export marks only the host-b pair FIXED, while the host-a pair of the same
        // CVE stays OPEN.
        CrowdStrikeAPIUtil.getInstance().crowdstrikeAPIExportData(1769990400L, "closed", validation.get("accessToken"));
        assertEquals("FIXED", pair("CVE-2021-44228", "host-b").get("STATE"));
        assertEquals("OPEN", pair("CVE-2021-44228", "host-a").get("STATE"));
    }

    @Test
    void anExpiredTokenIsRenewedWithTheStoredCredentials() throws Exception {
        String baseUrl = SyMUtil.getProductSettingsProperty("crowdstrike.api.url", null);
        // With a wrong secret the server answers 401 and no token comes back.
        HashMap<String, String> refused = CrowdStrikeAPIUtil.getInstance().validateCrowdStrikeAPI("client-1", "wrong", baseUrl);
        assertEquals("401", refused.get("statusCode"));
        assertNull(refused.get("accessToken"));

        HashMap<String, String> validation = CrowdStrikeAPIUtil.getInstance().validateCrowdStrikeAPI("client-1", "secret-1", baseUrl);
        // The credentials the renewal uses are stored encrypted in TenableIOCredentials.
        Row credentials = new Row("TenableIOCredentials");
        credentials.set("APIKEY", ApiFactoryProvider.getCryptoAPI().encrypt("client-1", 9));
        credentials.set("SECRETKEY", ApiFactoryProvider.getCryptoAPI().encrypt("secret-1", 9));
        DataObject dataObject = new WritableDataObject();
        dataObject.addRow(credentials);
        DataAccess.add(dataObject);
        // An expiry one second in the past forces the export to get a new token before calling the
        // API.
        SolutionUtil.getInstance().updateIntegrationParameter("tokenExpiryTime", String.valueOf(System.currentTimeMillis() - 1000));
        int issued = crowdStrike.getTokensIssued();

        // The expired time and the bad token together must lead to exactly one new token from the
        // server.
        CrowdStrikeAPIUtil.getInstance().crowdstrikeAPIExportData(0, "open", validation.get("accessToken") + "-stale");
        assertEquals(issued + 1, crowdStrike.getTokensIssued());
    }
}
