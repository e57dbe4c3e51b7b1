package com.me.uems.patch_mgmt.office_ctr_settings.api.v1.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dconpremise.start.DCStarter;
import com.me.dconpremise.start.TestRows;
import com.me.uems.patch_mgmt.office_ctr_settings.api.v1.service.OfficeCTRService;
import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.crs.CrsStandIn;

class OfficeCTRControllerTest {

    private static int port;

    @BeforeAll
    static void languagesFromPatchDatabase() throws Exception {
        System.setProperty("http.port", "0");
        System.setProperty("admin.password", "Admin#test1");
        System.setProperty("server.home", Files.createTempDirectory("server-home").toString());
        port = DCStarter.startServer();
        DataObject languages = new WritableDataObject();
        for (Object[] language : new Object[][]{{1, "English", "en-us"}, {2, "German", "de-de"}}) {
            Row row = new Row("O365Languages");
            row.set("LANGUAGE_ID", language[0]);
            row.set("DESCRIPTION", language[1]);
            row.set("O365_ABBREVIATION", language[2]);
            languages.addRow(row);
        }
        DataAccess.add(languages);
    }

    @AfterAll
    static void stop() {
        DCStarter.stopServer();
    }

    private static HashMap<String, Object> settings(List<String> languages, String source) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("officeLanguageID", new ArrayList<>(languages));
        map.put("officeProofingToolID", new ArrayList<>());
        map.put("autoAddNewLanguages", Boolean.FALSE);
        map.put("reDownloadForNewLanguages", Boolean.FALSE);
        map.put("downloadSource", source);
        map.put("howToInstall", 1);
        return map;
    }

    @Test
    void savedLanguagesAndSourceComeBackAndUnknownInputIsRefused() throws Exception {
        OfficeCTRController controller = new OfficeCTRController();
        new OfficeCTRService().updateOfficeCTRInfo(settings(Arrays.asList("2"), "centralServer"), 1L, 1L);

        HashMap saved = controller.getOfficeCTRInfo(null);
        assertEquals(Arrays.asList(2), saved.get("selectedOfficeLanguageID"));
        assertEquals("centralServer", saved.get("downloadSource"));
        assertEquals(2, ((List<?>) saved.get("availableOfficeLang")).size());

        // an unknown language or download source is refused and leaves the stored settings as they were
        assertThrows(DCAPIException.class, () -> new OfficeCTRService().updateOfficeCTRInfo(settings(Arrays.asList("9"), "centralServer"), 1L, 1L));
        assertThrows(DCAPIException.class, () -> new OfficeCTRService().updateOfficeCTRInfo(settings(Arrays.asList("1"), "elsewhere"), 1L, 1L));
        HashMap after = controller.getOfficeCTRInfo(null);
        assertEquals(Arrays.asList(2), after.get("selectedOfficeLanguageID"));
        assertEquals("centralServer", after.get("downloadSource"));
        assertEquals(false, after.get("isAlreadyDownloadedOfficePatchAvailable"));

        // an Office patch in the store (its application kind from the patch database)
        DataObject stored = new WritableDataObject();
        Row type = new Row("PMPatchAppType");
        type.set("PATCHID", 77L);
        type.set("APPTYPE", "office365");
        stored.addRow(type);
        Row store = new Row("PatchStoreLocation");
        store.set("PATCHID", 77L);
        store.set("LANGUAGEID", 1);
        stored.addRow(store);
        DataAccess.add(stored);
        assertEquals(true, controller.getOfficeCTRInfo(null).get("isAlreadyDownloadedOfficePatchAvailable"));
    }

    @Test
    void aNewLanguageWithReDownloadOnDownloadsTheStoredOfficePatchesAgain(@TempDir Path dir) throws Exception {
        File store = dir.resolve("store").toFile();
        SyMUtil.updateSyMParameter("storedir", store.getAbsolutePath());
        File vendor = dir.resolve("vendor").toFile();
        vendor.mkdirs();
        CrsStandIn site = new CrsStandIn(vendor, "/download");
        int sitePort = site.start(0);
        try {
            for (long patchId : new long[]{9101L, 9102L}) {
                Files.write(new File(vendor, "office-" + patchId + ".cab").toPath(), new byte[20 * 1024]);
                TestRows.add("Patch", "PATCHID", patchId, "ISSUPERCEDED", 0, "SEVERITYID", 3);
                TestRows.add("PatchDetails", "PATCHID", patchId, "PATCHNAME", "Office " + patchId, "PRODUCTID", 71, "PATCH_SIZE", 20480L);
                TestRows.add("PMPatchType", "PATCHID", patchId, "PLATFORM_ID", 1);
                TestRows.add("PMPatchAppType", "PATCHID", patchId, "APPTYPE", "office");
                TestRows.add("PMPatchLocation", "PATCHID", patchId, "LANGUAGEID", 0, "TYPE", 1, "FILE_NAME", "office-" + patchId + ".cab",
                        "DOWNLOAD_URL", "http://localhost:" + sitePort + "/download/office-" + patchId + ".cab");
                TestRows.add("PatchStoreLocation", "PATCHID", patchId, "LANGUAGEID", 0, "STATUS_ID", 221, "DOWNLOAD_TIME", 1L);
            }
            // English is a language the server had not stored yet
            HashMap<String, Object> body = settings(Arrays.asList("1", "2"), "microsoftCDN");
            body.put("reDownloadForNewLanguages", Boolean.TRUE);
            HttpResponse<String> response = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/dcapi/patch/settings/officeClickToRun"))
                    .header("Authorization", "Basic " + Base64.getEncoder().encodeToString("admin:Admin#test1".getBytes(StandardCharsets.UTF_8)))
                    .header("Content-Type", "application/json")
                    .POST(HttpRequest.BodyPublishers.ofString(new org.json.JSONObject(body).toString())).build(), HttpResponse.BodyHandlers.ofString());
            assertEquals(200, response.statusCode(), response.body());

            Criteria refreshed = new Criteria(Column.getColumn("PatchStoreLocation", "PATCHID"), new Long[]{9101L, 9102L}, QueryConstants.IN)
                    .and(new Criteria(Column.getColumn("PatchStoreLocation", "DOWNLOAD_TIME"), 1L, 5))
                    .and(new Criteria(Column.getColumn("PatchStoreLocation", "STATUS_ID"), 221, QueryConstants.EQUAL));
            long deadline = System.currentTimeMillis() + 10000;
            while (DataAccess.get("PatchStoreLocation", refreshed).size("PatchStoreLocation") < 2 && System.currentTimeMillis() < deadline) {
                Thread.sleep(100);
            }
            assertEquals(2, DataAccess.get("PatchStoreLocation", refreshed).size("PatchStoreLocation"));
            assertTrue(new File(store, "9101-office-9101.cab").exists() && new File(store, "9102-office-9102.cab").exists());
            assertEquals(1, DataAccess.get("TaskDetails", new Criteria(Column.getColumn("TaskDetails", "TYPE"), 3, QueryConstants.EQUAL)).size("TaskDetails"));
        } finally {
            site.stop();
            DataAccess.delete(new Criteria(Column.getColumn("PMPatchAppType", "PATCHID"), new Long[]{9101L, 9102L}, QueryConstants.IN));
        }
    }
}
