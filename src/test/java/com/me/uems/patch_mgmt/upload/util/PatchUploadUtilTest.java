/*
 * Tests which picked patches still need an uploaded binary, and the uploaded-patches file, on a
 * server started once per class. start seeds four patches with locations, upload flags, one
 * successful upload and one dependency. verify posts patch ids to the REST endpoint as admin and
 * returns the parsed answer. The second test fires a domain-added event and waits for the file the
 * server writes.
 */
package com.me.uems.patch_mgmt.upload.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.patch.util.SoMListenerImpl;
import com.me.devicemanagement.framework.server.admin.SoMEvent;
import com.me.dconpremise.start.DCStarter;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Properties;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Patches whose binaries an administrator uploads: which of those picked for a deployment still need one, and the list the agents get. */
class PatchUploadUtilTest {

    private static int port;

    @BeforeAll
    static void start() throws Exception {
        System.setProperty("http.port", "0");
        System.setProperty("admin.password", "Admin#test1");
        System.setProperty("server.home", Files.createTempDirectory("server-home").toString());
        port = DCStarter.startServer();
        DataObject data = new WritableDataObject();
        // 501 not uploaded yet, 502 uploaded (221), 503 not an upload patch; 502 needs 505, not uploaded
        long location = 900;
        for (long patch : new long[]{501, 502, 503, 505}) {
            row(data, "Patch", "PATCHID", patch, "ISSUPERCEDED", 0);
            row(data, "PatchDetails", "PATCHID", patch, "PATCHNAME", "patch" + patch);
            row(data, "PMPatchLocation", "PMLOCATIONID", ++location, "PATCHID", patch, "LANGUAGEID", 0, "PATCHNAME", "patch" + patch + ".msu");
            // 503 gets no UploadPatchList row, which makes it a patch that needs no upload.
            if (patch != 503) {
                row(data, "UploadPatchList", "PMLOCATIONID", location, "HOWTOURL", "https://vendor.example/" + patch);
            }
        }
        row(data, "UploadedPatchDetails", "PATCH_ID", 502L, "LANGUAGEID", 0, "STATUS_ID", 221, "TYPE", 1, "EXTERNAL_DOWNLOAD_URL", "--");
        row(data, "PatchDependencies", "PATCHID", 502L, "DEPENDENCYPATCHID", 505L);
        DataAccess.add(data);
    }

    @AfterAll
    static void stop() {
        DCStarter.stopServer();
    }

    private static void row(DataObject data, String table, Object... columnsAndValues) throws Exception {
        Row row = new Row(table);
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            row.set((String) columnsAndValues[i], columnsAndValues[i + 1]);
        }
        data.addRow(row);
    }

    private static JSONObject verify(String patchIds) throws Exception {
        String type = "application/verifyUploadReqPatch.v1+json";
        // One versioned type serves as both Content-Type and Accept. Ids go as JSON strings, e.g.
        // {"patchIDs":["501","502"]}.
        HttpResponse<String> response = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/dcapi/patch/manualdeployment/verifyUploadReqPatch"))
                .header("Authorization", "Basic " + Base64.getEncoder().encodeToString("admin:Admin#test1".getBytes(StandardCharsets.UTF_8)))
                .header("Content-Type", type).header("Accept", type)
                .POST(HttpRequest.BodyPublishers.ofString("{\"patchIDs\":[" + patchIds + "]}")).build(), HttpResponse.BodyHandlers.ofString());
        // The body doubles as the failure message, so an error answer shows what the server
        // returned.
        assertEquals(200, response.statusCode(), response.body());
        return new JSONObject(response.body());
    }

    @Test
    void onlyPatchesWithoutASuccessfulUploadAreAskedFor() throws Exception {
        JSONObject result = verify("\"501\",\"502\",\"503\"");
        // 502 drops out because of its status-221 upload and 503 because it has no upload flag.
        // 505 is not listed even though isDependencyReq is true.
        assertEquals("[501]", result.getJSONArray("uploadPatches").toString());
        assertEquals(false, result.getBoolean("allPatchUploadRequired"));
        // 502 is uploaded but its dependency 505 is not
        assertEquals(true, result.getBoolean("isDependencyReq"));

        // A lone patch that needs no upload gives an empty list and no dependency need.
        result = verify("\"503\"");
        assertEquals(0, result.getJSONArray("uploadPatches").length());
        assertEquals(false, result.getBoolean("isDependencyReq"));
    }

    @Test
    void aNewDomainsAgentsGetTheUploadedPatches() throws Exception {
        Properties domain = new Properties();
        domain.put("DOMAIN_NETBIOS_NAME", "corp");
        domain.put("CUSTOMER_ID", 1L);
        // the patch module's SoM listener, registered by PMService, hears of the new domain
        new SoMListenerImpl().domainsAdded(new SoMEvent[]{new SoMEvent(700L, 1L, domain)});
        File uploaded = new File(DCMetaDataUtil.getInstance().getClientDataDir(), "patch-resources/uploaded-patches/uploaded-patches.json");
        // File.length() is 0 while the file does not exist, so this polls up to 100 times at 100
        // ms each, about 10 seconds. If the file never appears, the read or parse below fails the
        // test instead of hanging.
        for (int i = 0; i < 100 && uploaded.length() == 0; i++) {
            Thread.sleep(100);
        }
        // Entries are keyed by patch id and hold an array whose first element is an object keyed
        // "0".
        JSONObject details = new JSONObject(Files.readString(uploaded.toPath())).getJSONArray("502").getJSONObject(0).getJSONObject("0");
        assertEquals("patch502.msu", details.getString("PATCH_NAME"));
        // TYPE comes back as the string "1" although it was seeded as the int 1.
        assertEquals("1", details.getString("TYPE"));
        // Only 502 has a successful upload, so the file holds exactly one patch key.
        assertEquals(1, new JSONObject(Files.readString(uploaded.toPath())).length());
    }
}
