/*
 * Calls the remote control REST endpoints over HTTP against a server started once for the class,
 * signed in as admin with basic authentication. start seeds one managed computer, 9201, which the
 * connection and recording tests address. Each test adds the rows and files its endpoint needs,
 * and stop shuts the server down after all of them. The domain password test calls the
 * implementation from ToolsFactoryProvider directly and not through HTTP.
 */
package com.me.dcop.remotecontrol.api.v1.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.sym.server.tools.RDSUtil;
import com.me.dconpremise.start.DCStarter;
import com.me.dconpremise.start.util.DCWebServerUtil;
import com.me.dcop.factory.ToolsFactoryProvider;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.ad.ActiveDirectoryStandIn;
import standin.sevenzip.SevenZaStandIn;

class RDSOnPremiseControllerTest {

    /**
     * Set from the return value of DCStarter.startServer and used to build every request URL.
     */
    private static int port;
    /**
     * The header carries the same password that start puts in the admin.password property, and the
     * two must stay equal for requests to be signed in.
     */
    private static final String ADMIN_SIGN_IN = "Basic " + Base64.getEncoder().encodeToString("admin:Admin#test1".getBytes(StandardCharsets.UTF_8));

    @BeforeAll
    static void start() throws Exception {
        System.setProperty("http.port", "0");
        System.setProperty("admin.password", "Admin#test1");
        // server.home is set before startServer, so the server starts on a fresh temporary folder.
        System.setProperty("server.home", Files.createTempDirectory("server-home").toString());
        port = DCStarter.startServer();
        try (Connection connection = RelationalAPI.getInstance().getConnection(); Statement statement = connection.createStatement()) {
            statement.executeUpdate("INSERT INTO Resource (RESOURCE_ID, NAME, DOMAIN_NETBIOS_NAME, CUSTOMER_ID) VALUES (9201, 'PC-9201', 'WORKGROUP', 1)");
            // The computer gets a Resource, a ManagedComputer and a Computer row, and the connect
            // test reads its name back as PC-9201.
            statement.executeUpdate("INSERT INTO ManagedComputer (RESOURCE_ID) VALUES (9201)");
            statement.executeUpdate("INSERT INTO Computer (RESOURCE_ID, OS_PLATFORM) VALUES (9201, 1)");
        }
    }

    @AfterAll
    static void stop() {
        DCStarter.stopServer();
    }

    /**
     * Every request carries the admin Authorization header and X-Customer 1; a null json sends no
     * body and no Content-Type header, and each call makes a new HttpClient.
     */
    private static HttpResponse<String> send(String method, String path, String json) throws Exception {
        HttpRequest.Builder builder = HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/dcapi/tools/remoteControl/" + path))
                .header("Authorization", ADMIN_SIGN_IN).header("X-Customer", "1");
        if (json != null) {
            builder.header("Content-Type", "application/json");
        }
        builder.method(method, json == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(json));
        return HttpClient.newHttpClient().send(builder.build(), HttpResponse.BodyHandlers.ofString());
    }

    @Test
    void connectionIsOpenedAndKeptInTheHistory() throws Exception {
        HttpResponse<String> response = send("GET", "9201/connect", null);
        // The response body serves as the assertion message, so a failing status shows what the
        // server said.
        assertEquals(200, response.statusCode(), response.body());
        JSONObject details = new JSONObject(response.body());
        assertEquals("PC-9201", details.getString("computerName"));
        assertFalse(details.getBoolean("isViewOnly"));
        // The connection id from the response selects the history row, which must hold the
        // signed-in login name, admin.
        try (Connection connection = RelationalAPI.getInstance().getConnection(); Statement statement = connection.createStatement();
             ResultSet rs = statement.executeQuery("SELECT LOGON_USER_NAME FROM RCHistoryResource WHERE CONNECTION_ID = " + details.getLong("connectionID"))) {
            assertTrue(rs.next());
            assertEquals("admin", rs.getString(1));
        }
    }

    @Test
    void passwordIsConfirmedAgainstTheSignedInUsersOwn() throws Exception {
        // The password goes into the encodedPassword query value in Base64, and only the admin's
        // own password is reported valid.
        String right = Base64.getEncoder().encodeToString("Admin#test1".getBytes(StandardCharsets.UTF_8));
        String wrong = Base64.getEncoder().encodeToString("other".getBytes(StandardCharsets.UTF_8));
        assertTrue(new JSONObject(send("GET", "confirmPassword?encodedPassword=" + right, null).body()).getBoolean("isValid"));
        assertFalse(new JSONObject(send("GET", "confirmPassword?encodedPassword=" + wrong, null).body()).getBoolean("isValid"));
    }

    @Test
    void fileTransferIsDisabledInTheGatewaySettings() throws Exception {
        // The first PUT with true stores "true" as DisableFTPort in the web server settings.
        assertEquals(204, send("PUT", "commonActions?rdsKey=fileTransferPort&rdsValue=true", null).statusCode());
        assertEquals("true", DCWebServerUtil.getWSSettingsProps().getProperty("DisableFTPort"));
        // A value that is neither true nor false still gets 204, and DisableFTPort stays as the
        // first call left it.
        assertEquals(204, send("PUT", "commonActions?rdsKey=fileTransferPort&rdsValue=maybe", null).statusCode());
        assertEquals("true", DCWebServerUtil.getWSSettingsProps().getProperty("DisableFTPort"));
    }

    @Test
    void extractedRecordingIsDownloadedOnceAndMissingOneFailsExtraction() throws Exception {
        // The name follows RC_VID_<resource id>-<connection id>, so it belongs to computer 9201
        // and connection 77, and it sits in customer 1's temporary recording folder.
        File recording = new File(RDSUtil.getInstance().getScreenRecTempFolderPath(1L), "RC_VID_9201-77.avi");
        recording.getParentFile().mkdirs();
        Files.write(recording.toPath(), "frames".getBytes(StandardCharsets.UTF_8));
        HttpResponse<String> download = send("GET", "9201/recordedFile?connectionID=77", null);
        assertEquals(200, download.statusCode(), download.body());
        assertEquals("frames", download.body());
        // Downloading removes the file, and the extraction status for connection 77 then reads 2.
        assertFalse(recording.exists());
        assertEquals(2, new JSONObject(send("GET", "9201/extractionStatus?connectionID=77", null).body()).getInt("extractionStatus"));
    }

    @Test
    void encryptedRecordingIsDecryptedExtractedAndDownloaded() throws Exception {
        // SevenZaStandIn is installed into the bin folder under server.home before any extraction
        // is requested.
        SevenZaStandIn.install(new File(System.getProperty("server.home"), "bin"));
        File sevenZ = Files.createTempFile("recording", ".7z").toFile();
        try (SevenZOutputFile out = new SevenZOutputFile(sevenZ)) {
            out.putArchiveEntry(out.createArchiveEntry(new File("RC_VID_9201-78.avi"), "RC_VID_9201-78.avi"));
            out.write("video frames".getBytes(StandardCharsets.UTF_8));
            out.closeArchiveEntry();
        }
        // Reading the archive as ISO-8859-1 maps each byte to exactly one char, so the string
        // holds the archive without loss before encryption; the encrypted text is then written as
        // US-ASCII into the .dat file.
        String encrypted = ApiFactoryProvider.getCryptoAPI().encrypt(new String(Files.readAllBytes(sevenZ.toPath()), StandardCharsets.ISO_8859_1), null);
        File recording = new File(RDSUtil.getInstance().getScreenRecFolderPath(1L), "RC_VID_9201-78.dat");
        recording.getParentFile().mkdirs();
        Files.write(recording.toPath(), encrypted.getBytes(StandardCharsets.US_ASCII));
        try (Connection connection = RelationalAPI.getInstance().getConnection(); Statement statement = connection.createStatement()) {
            // The history row ties connection 78 to computer 9201, and its SCREEN_REC_FILE_PATH
            // matches the written file by name only, not by folder.
            statement.executeUpdate("INSERT INTO RCHistoryResource (CONNECTION_ID, RESOURCE_ID, LOGON_USER_NAME, SCREEN_REC_FILE_PATH) VALUES (78, 9201, 'admin', 'C:\\rec\\RC_VID_9201-78.dat')");
        }
        // The request returns 204 right away, and the result is read by polling the extraction
        // status.
        assertEquals(204, send("GET", "9201/extractRecordedFile?connectionID=78", null).statusCode());
        int status = 0;
        // Polls at most 100 times, 200 ms apart, so about 20 seconds, for as long as the status
        // stays 0.
        for (int i = 0; i < 100 && status == 0; i++) {
            Thread.sleep(200);
            status = new JSONObject(send("GET", "9201/extractionStatus?connectionID=78", null).body()).getInt("extractionStatus");
        }
        assertEquals(1, status);
        // The download yields the text of the archive entry, which shows the file was both
        // decrypted and unpacked.
        assertEquals("video frames", send("GET", "9201/recordedFile?connectionID=78", null).body());
    }

    @Test
    void runAsDomainCredentialIsGivenWithItsPasswordDecrypted() throws Exception {
        // The password is stored encrypted by the same crypto API, so the response must show it
        // decrypted as Run#As1.
        String secret = ApiFactoryProvider.getCryptoAPI().encrypt("Run#As1", null);
        try (Connection connection = RelationalAPI.getInstance().getConnection(); Statement statement = connection.createStatement()) {
            statement.executeUpdate("INSERT INTO Credential (CREDENTIAL_ID, CREDENTIAL_NAME, CREDENTIAL_TYPE, CUSTOMER_ID, DOMAIN_NAME, CREATED_BY, CRD_USERNAME, CRD_PASSWORD, CRD_ENC_TYPE)"
                    + " VALUES (9301, 'corp-runas', 'Domain', 1, 'CORP', 1, 'helpdesk', '" + secret + "', 0)");
        }
        JSONObject credentials = new JSONObject(send("GET", "runAsDomainCredentials?credentialId=9301", null).body());
        assertTrue(credentials.getBoolean("isSuccess"));
        JSONObject credential = credentials.getJSONArray("credentialDO").getJSONObject(0);
        assertEquals("CORP", credential.getString("domainName"));
        assertEquals("helpdesk", credential.getString("CredUserName"));
        assertEquals("Run#As1", credential.getString("CredPassword"));
        // With requestType 5 the name is checked: true for corp-runas, inserted just above, and
        // false for an unknown name.
        assertTrue(new JSONObject(send("GET", "runAsUserCredentials?requestType=5&credentialName=corp-runas", null).body()).getBoolean("isCredNameValid"));
        assertFalse(new JSONObject(send("GET", "runAsUserCredentials?requestType=5&credentialName=other", null).body()).getBoolean("isCredNameValid"));
    }

    @Test
    void domainUsersPasswordIsConfirmedByItsDomainController() throws Exception {
        ActiveDirectoryStandIn domain = new ActiveDirectoryStandIn("corp.local");
        int ldapPort = domain.start(0);
        try {
            domain.addUser("jdoe", "Domain#Pw1");
            try (Connection connection = RelationalAPI.getInstance().getConnection(); Statement statement = connection.createStatement()) {
                statement.executeUpdate("INSERT INTO Resource (RESOURCE_ID, NAME, DOMAIN_NETBIOS_NAME, CUSTOMER_ID) VALUES (9401, 'corp.local', 'CORP', 1)");
                // The domainName CORP passed below is the DOMAIN_NETBIOS_NAME of Resource 9401,
                // whose ManagedDomain and config rows name the host and port.
                statement.executeUpdate("INSERT INTO ManagedDomain (RESOURCE_ID, AD_DOMAIN_NAME, DC_NAME) VALUES (9401, 'corp.local', '127.0.0.1')");
                statement.executeUpdate("INSERT INTO ManagedDomainConfig (RESOURCE_ID, USE_SSL, PORT_NO) VALUES (9401, FALSE, " + ldapPort + ")");
            }
            Map<String, Object> params = new HashMap<>();
            params.put("loginName", "jdoe");
            params.put("domainName", "CORP");
            params.put("encodedPassword", Base64.getEncoder().encodeToString("Domain#Pw1".getBytes(StandardCharsets.UTF_8)));
            // The password is sent in Base64, and isValid is true for the password given to jdoe
            // above and false for another.
            assertEquals(Boolean.TRUE, ToolsFactoryProvider.getRDSOnPremiseImpl().validatePassword(params).get("isValid"));
            params.put("encodedPassword", Base64.getEncoder().encodeToString("wrong".getBytes(StandardCharsets.UTF_8)));
            assertEquals(Boolean.FALSE, ToolsFactoryProvider.getRDSOnPremiseImpl().validatePassword(params).get("isValid"));
        } finally {
            // The finally block stops the directory server even when an assertion fails.
            domain.stop();
        }
    }
}
