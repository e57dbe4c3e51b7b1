package com.me.ems.onpremise.server.api.v1.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.me.dconpremise.start.DCStarter;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import standin.fos.FosSecondaryStandIn;

class FosServerSettingsControllerTest {

    /**
     * Matches the admin.password property set before the server starts.
     */
    private static final String ADMIN_SIGN_IN = "Basic " + Base64.getEncoder().encodeToString("admin:Admin#test1".getBytes(StandardCharsets.UTF_8));
    private static int port;

    /**
     * Sends the given method with no body when body is null, and adds Content-Type only when one
     * is given, as GET and the body-less DELETE need.
     */
    private static HttpResponse<String> call(String method, String path, String contentType, String body) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/emsapi/fos" + path))
                .header("Authorization", ADMIN_SIGN_IN)
                .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
        if (contentType != null) {
            request.header("Content-Type", contentType);
        }
        return HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    @Test
    void aFailoverPairIsSavedCheckedAgainstTheSecondaryAndRemoved() throws Exception {
        FosSecondaryStandIn secondary = new FosSecondaryStandIn();
        System.setProperty("fos.port", String.valueOf(secondary.start("127.0.0.2", 0)));
        System.setProperty("http.port", "0");
        System.setProperty("admin.password", "Admin#test1");
        System.setProperty("server.home", Files.createTempDirectory("server-home").toString());
        port = DCStarter.startServer();
        try {
            assertEquals(false, new JSONObject(call("GET", "", null, null).body()).getBoolean("isFosConfigured"));
            // Reachability cannot be checked while nothing is configured and is answered with 400.
            assertEquals(400, call("GET", "/reachability", null, null).statusCode());
            String save = "application/SaveFosServerSetting.v1+json";
            HttpResponse<String> incomplete = call("POST", "", save, "{\"primaryServerIP\":\"127.0.0.3\",\"secondaryServerIP\":\"127.0.0.2\"}");
            assertEquals(400, incomplete.statusCode());
            // A pair without publicIP is refused with FOS001.
            assertEquals("FOS001", new JSONObject(incomplete.body()).getString("error_code"));
            HttpResponse<String> saved = call("POST", "", save, "{\"primaryServerIP\":\"127.0.0.3\",\"secondaryServerIP\":\"127.0.0.2\",\"publicIP\":\"127.0.0.4\"}");
            assertEquals(201, saved.statusCode(), saved.body());
            // The saved secondary address is stored as the SECONDARY_SERVER_IP server parameter.
            assertEquals("127.0.0.2", SyMUtil.getServerParameter("SECONDARY_SERVER_IP"));

            JSONObject slave = new JSONObject(call("GET", "/slavestatus", null, null).body());
            assertEquals(true, slave.getBoolean("isReachable"));
            assertEquals("running", slave.getString("serverStatus"));
            JSONObject reachability = new JSONObject(call("GET", "/reachability", null, null).body());
            assertEquals(true, reachability.getBoolean("secondaryServerIP"));
            assertEquals(false, reachability.getBoolean("publicIP"));
            // The downloaded batch script carries the saved secondary address.
            assertTrue(call("GET", "/batchdownload", null, null).body().contains("set SecondaryServerIP=127.0.0.2"));
            assertEquals(200, call("PUT", "/mail", "application/editFosMailSettings.v1+json", "{\"mailID\":\"ops@example.com\"}").statusCode());
            assertEquals("ops@example.com", new JSONObject(call("GET", "", null, null).body()).getString("mailID"));

            // no licence here: the trial is refused and none is recorded
            assertEquals(403, call("POST", "/enabletrial", "application/enableFosTrial.v1+json", "{}").statusCode());
            assertEquals(false, new JSONObject(call("GET", "/license", null, null).body()).getBoolean("isFosTrialEnabled"));

            // Reverting sends DELETE with a content type but no body.
            assertEquals(200, call("DELETE", "", "application/revertFosSettings.v1+json", null).statusCode());
            assertEquals(false, new JSONObject(call("GET", "", null, null).body()).getBoolean("isFosConfigured"));
            // After the revert the secondary is no longer reported reachable, since nothing is
            // configured to check.
            assertEquals(false, new JSONObject(call("GET", "/slavestatus", null, null).body()).getBoolean("isReachable"));
        } finally {
            DCStarter.stopServer();
            secondary.stop();
        }
    }
}
