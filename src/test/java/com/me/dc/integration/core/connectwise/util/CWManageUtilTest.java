/*
 * Drives the CWManage utility classes against a local HTTP site. The site is started once for the
 * class on a free port, and its address reaches the utilities through a system property. One test
 * creates a configuration and a ticket, links them and uploads a file to the ticket. Another
 * checks that company and configuration queries leave out excluded ids, deleted companies and
 * non-matching conditions. The last sets a wrong private key and expects 401. Records added to the
 * site persist across tests, so each test uses its own names and ids.
 */
package com.me.dc.integration.core.connectwise.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.connectwise.ConnectWiseManageStandIn;

class CWManageUtilTest {

    /**
     * Shared by all tests and holds every record they add until stopSite.
     */
    private static ConnectWiseManageStandIn site;

    @BeforeAll
    static void startSite() throws Exception {
        // The three strings are the credentials the site accepts; wrongKeysAreRefused shows that a
        // different private key gets 401.
        site = new ConnectWiseManageStandIn("localcompany", "publickey", "privatekey");
        // Port 0 lets the system choose a free port, which start returns.
        int port = site.start(0);
        System.setProperty("connectwise.manage.url", "http://127.0.0.1:" + port + "/v4_6_release/apis/3.0");
    }

    @AfterAll
    static void stopSite() {
        // Clears both properties, so later test classes do not inherit the site's URL or a private
        // key.
        site.stop();
        System.clearProperty("connectwise.manage.url");
        System.clearProperty("connectwise.manage.private.key");
    }

    @Test
    void ticketGetsANewConfigurationLinkedAndADocument() throws Exception {
        Properties configuration = new Properties();
        configuration.put("name", "PC-042");
        configuration.put("serialNumber", "SN42");
        JSONObject created = CWManageConfigurationUtil.getInstance().createConfiguration(configuration);
        assertEquals(201, created.getInt("responseCode"));
        // The new configuration's id is read from responseData of the 201 response.
        long configurationId = created.getJSONObject("responseData").getLong("id");

        Properties ticket = new Properties();
        ticket.put("summary", "Disk almost full on PC-042");
        long ticketId = CWManageTicketUtil.getInstance().createTicket(ticket).getJSONObject("responseData").getLong("id");
        assertEquals(201, CWManageTicketUtil.getInstance().addConfigurationToTicket(ticketId, configurationId).getInt("responseCode"));
        // The site must list exactly the new configuration as linked to the ticket.
        assertEquals(Collections.singletonList(configurationId), site.configurationsOfTicket(ticketId));

        // The uploaded document's title is expected to be this temp file's name, and its recordId
        // the ticket id as a string.
        File report = Files.createTempFile("scan", ".txt").toFile();
        Files.write(report.toPath(), "C: 97%".getBytes());
        Map<String, File> files = new HashMap<>();
        files.put("file", report);
        JSONObject document = CWManageDocumentsUtil.getInstance().uploadDocument(String.valueOf(ticketId), "Ticket", files)
                .getJSONObject("responseData");
        assertEquals(report.getName(), document.getString("title"));
        assertEquals(String.valueOf(ticketId), document.getString("recordId"));
    }

    @Test
    void conditionsLeaveOutDeletedAndExcludedCompaniesAndMatchConfigurations() throws Exception {
        long kept = site.add("companies", new JSONObject().put("name", "Kept").put("deletedFlag", false)).getLong("id");
        long excluded = site.add("companies", new JSONObject().put("name", "Excluded").put("deletedFlag", false)).getLong("id");
        site.add("companies", new JSONObject().put("name", "Deleted").put("deletedFlag", true));
        // The deleted company is dropped by its deletedFlag and the excluded one by its id,
        // leaving only Kept.
        JSONArray companies = CWManageCompanyUtil.getCompaniesExcluding(Arrays.asList(excluded), 1).getJSONArray("responseData");
        assertEquals(1, companies.length());
        assertEquals(kept, companies.getJSONObject(0).getLong("id"));

        // PC-7 and PC-8 both have type 3. The name condition and the exclusion of PC-8's id each
        // leave only PC-7.
        site.add("configurations", new JSONObject().put("name", "PC-7").put("type", 3));
        long other = site.add("configurations", new JSONObject().put("name", "PC-8").put("type", 3)).getLong("id");
        Map<String, Object> conditions = new HashMap<>();
        conditions.put("name", "PC-7");
        conditions.put("type", 3);
        JSONArray found = CWManageConfigurationUtil.getInstance().getConfigurationsByConditionExcluding(conditions, Arrays.asList(other))
                .getJSONArray("responseData");
        assertEquals(1, found.length());
        assertEquals("PC-7", found.getJSONObject(0).getString("name"));
    }

    @Test
    void wrongKeysAreRefused() throws Exception {
        // A private key that differs from the site's must give 401. The finally block clears it,
        // so the other tests authenticate normally.
        System.setProperty("connectwise.manage.private.key", "wrong");
        try {
            assertEquals(401, CWManageConfigurationUtil.getInstance().getConfiguration(1L).getInt("responseCode"));
        } finally {
            System.clearProperty("connectwise.manage.private.key");
        }
    }
}
