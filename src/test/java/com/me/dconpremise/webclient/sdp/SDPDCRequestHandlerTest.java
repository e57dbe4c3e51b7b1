/*
 * Drives the handler SdpFactoryProvider.getSdpDCRequestHandler returns through three paths: server
 * registration against a local ServiceDeskStandIn, creating and deleting a configuration along
 * with listing account scripts, and role checks per action on API keys. Requests are proxies
 * carrying parameters, attributes and a body stream. Responses route getOutputStream and getWriter
 * into one byte buffer, so XML or text written either way is read back with toString. The value
 * helper seeds tables before a handler call and reads single cells afterwards.
 */
package com.me.dconpremise.webclient.sdp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.sym.security.Encoder;
import com.adventnet.sym.server.mesolutions.util.SolutionUtil;
import com.me.dconpremise.webclient.sdp.factory.SDPDCRequestHandlerInterface;
import com.me.dconpremise.webclient.sdp.factory.SdpFactoryProvider;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.servicedesk.ServiceDeskStandIn;

/** The help desk's server, configuration and key requests, through the handler SdpFactoryProvider picks. */
class SDPDCRequestHandlerTest {

    @BeforeAll
    static void home() throws Exception {
        // Set once before any test, so every read of server.home in this JVM sees a fresh
        // temporary directory.
        System.setProperty("server.home", Files.createTempDirectory("server-home").toString());
    }

    static HttpServletRequest request(Map<String, String> parameters) {
        return request(parameters, "");
    }

    /**
     * Each request has its own attribute map, so an attribute set during handling can be read back
     * within the same request. The body is encoded as UTF-8 bytes.
     */
    static HttpServletRequest request(Map<String, String> parameters, String body) {
        Map<String, Object> attributes = new HashMap<>();
        java.io.ByteArrayInputStream in = new java.io.ByteArrayInputStream(body.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        // There is one stream per request, so a second getInputStream call continues where the
        // first stopped instead of restarting the body.
        ServletInputStreamOver stream = new ServletInputStreamOver(in);
        return (HttpServletRequest) Proxy.newProxyInstance(SDPDCRequestHandlerTest.class.getClassLoader(), new Class[]{HttpServletRequest.class}, (proxy, m, args) -> {
            switch (m.getName()) {
                case "getParameter": return parameters.get((String) args[0]);
                case "getParameterNames": return Collections.enumeration(parameters.keySet());
                case "getAttribute": return attributes.get((String) args[0]);
                case "setAttribute": attributes.put((String) args[0], args[1]); return null;
                case "getRequestURI": return "/dcplugin";
                case "getInputStream": return stream;
                default: return null;
            }
        });
    }

    /**
     * read delegates to the wrapped stream and returns -1 at the end. isFinished stays false even
     * then, and listeners are ignored, so only blocking reads until -1 finish the body.
     */
    static class ServletInputStreamOver extends javax.servlet.ServletInputStream {
        private final java.io.InputStream in;

        ServletInputStreamOver(java.io.InputStream in) {
            this.in = in;
        }

        public int read() throws java.io.IOException {
            return in.read();
        }

        public boolean isFinished() {
            return false;
        }

        public boolean isReady() {
            return true;
        }

        public void setReadListener(javax.servlet.ReadListener listener) {
        }
    }

    /** A response whose body (stream or writer) goes to body. */
    static HttpServletResponse response(ByteArrayOutputStream body) {
        // Each byte is appended to body as it is written, with nothing buffered at this level.
        ServletOutputStream stream = new ServletOutputStream() {
            public void write(int b) {
                body.write(b);
            }

            public boolean isReady() {
                return true;
            }

            public void setWriteListener(WriteListener listener) {
            }
        };
        // Autoflush acts only on println, printf and format. Text from print or write stays
        // buffered inside the writer until an explicit flush, and the charset is the platform
        // default.
        PrintWriter writer = new PrintWriter(stream, true);
        // getOutputStream and getWriter share the same bytes; every other method returns null.
        return (HttpServletResponse) Proxy.newProxyInstance(SDPDCRequestHandlerTest.class.getClassLoader(), new Class[]{HttpServletResponse.class},
                (proxy, m, args) -> m.getName().equals("getOutputStream") ? stream : m.getName().equals("getWriter") ? writer : null);
    }

    /**
     * The check is case-sensitive: any statement not starting exactly with "SELECT" runs as an
     * update and returns null. A query returns the first column of its first row, or null when
     * there are no rows.
     */
    static Object value(String sql, Object... values) throws Exception {
        try (Connection connection = RelationalAPI.getInstance().getConnection();
             PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                statement.setObject(i + 1, values[i]);
            }
            if (!sql.startsWith("SELECT")) {
                statement.executeUpdate();
                return null;
            }
            try (ResultSet resultSet = statement.executeQuery()) {
                return resultSet.next() ? resultSet.getObject(1) : null;
            }
        }
    }

    @Test
    void theHelpDeskRegistersItselfAndIsToldTheServerStarted() throws Exception {
        ServiceDeskStandIn serviceDesk = new ServiceDeskStandIn("tech-key", 14000);
        int port = serviceDesk.start(0);
        try {
            // The build number written here matches the one the server was created with.
            value("INSERT INTO IntegrationParams (PARAM_NAME, PARAM_VALUE) VALUES ('SDP_BUILD_NUMBER', '14000')");
            Map<String, String> parameters = new HashMap<>();
            parameters.put("serverName", "127.0.0.1");
            parameters.put("serverPort", String.valueOf(port));
            parameters.put("serverProtocol", "http");
            parameters.put("productName", "SDP");
            // The handler gets the key in Encoder form, matching the plain key the server holds.
            parameters.put("sdpAuthKey", Encoder.convertToBase("tech-key"));
            parameters.put("isPlugInMode", "true");
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            SdpFactoryProvider.getSdpDCRequestHandler().addServerConfig(request(parameters), response(body));

            // The second argument prints the whole body when the assertion fails.
            assertTrue(body.toString().contains("<ServerStatus status=\"success\"/>"), body.toString());
            assertTrue(SolutionUtil.getInstance().isIntegrationMode());
            assertEquals(String.valueOf(port), value("SELECT PORT FROM ApplnServerSettings WHERE APPNAME = 'HelpDesk'"));
            assertEquals("true", SolutionUtil.getInstance().getIntegrationParamsValue(SolutionUtil.SDP_PLUGIN_ENABLED));
            // The server must have recorded exactly one product status post.
            assertEquals("[200|started|]", serviceDesk.productStatuses().toString());
        } finally {
            serviceDesk.stop();
        }
    }

    @Test
    void aConfigurationIsMadeAndDeployedWithItsCallbackAndDeletedAgain() throws Exception {
        SDPDCRequestHandlerInterface handler = SdpFactoryProvider.getSdpDCRequestHandler();
        ByteArrayOutputStream created = new ByteArrayOutputStream();
        // The callback URL is only stored and read back here, and the method name is spelled as
        // the interface declares it.
        handler.createConfigration(request(Map.of("configName", "Notepad install", "configType", "Computer", "callBackURL", "http://127.0.0.1:9/status")), response(created));
        assertTrue(created.toString().contains("status=\"success\""), created.toString());
        // The collection is found by its callback URL, and its id must match the collectionId
        // attribute in the response XML.
        Long collectionID = (Long) value("SELECT COLLECTION_ID FROM SDPCollectionToCallbackUrl WHERE CALLBACK_URL = 'http://127.0.0.1:9/status'");
        assertTrue(created.toString().contains("collectionId=\"" + collectionID + "\""));
        assertEquals("Notepad install", value("SELECT COLLECTION_NAME FROM Collection WHERE COLLECTION_ID = ?", collectionID));

        // the scripts of the accounts the help desk names
        Long acme = com.me.dconpremise.server.admin.CustomerInfoUtil.getInstance().addCustomer("Acme", new java.util.Properties());
        // Each script row needs both the ScriptRepository entry and its ScriptRepoToCustomerRel
        // link to the Acme customer.
        value("INSERT INTO ScriptRepository (SCRIPT_NAME, PLATFORM_ID, CUSTOMER_ID) VALUES ('cleanup.bat', 1, ?)", acme);
        value("INSERT INTO ScriptRepoToCustomerRel (SCRIPT_ID, CUSTOMER_ID) SELECT SCRIPT_ID, ? FROM ScriptRepository WHERE SCRIPT_NAME = 'cleanup.bat'", acme);
        ByteArrayOutputStream scripts = new ByteArrayOutputStream();
        // There are no parameters; the account names travel as a JSON array in the request body.
        handler.sendScriptToCustomerDetails(request(Map.of(), "[\"Acme\"]"), response(scripts));
        assertTrue(scripts.toString().contains("cleanup.bat"), scripts.toString());

        ByteArrayOutputStream deleted = new ByteArrayOutputStream();
        handler.deleteCollection(request(Map.of("collectionID", String.valueOf(collectionID))), response(deleted));
        assertTrue(deleted.toString().contains("status=\"success\""), deleted.toString());
    }

    @Test
    void eachActionNeedsItsRoleOfTheKeysLogin() throws Exception {
        // 'tech' gets only the Technician role. Both keys below use scope group 101, so the
        // logins' roles are the only difference between them.
        value("INSERT INTO AaaUser (FIRST_NAME, STATUS) VALUES ('tech', 'ACTIVE')");
        value("INSERT INTO AaaLogin (USER_ID, NAME, DOMAINNAME) SELECT USER_ID, 'tech', '-' FROM AaaUser WHERE FIRST_NAME = 'tech'");
        value("INSERT INTO UsersRoleMapping (LOGIN_ID, UM_ROLE_ID) SELECT l.LOGIN_ID, r.UM_ROLE_ID FROM AaaLogin l, UMRole r WHERE l.NAME = 'tech' AND r.UM_ROLE_NAME = 'Technician'");
        value("INSERT INTO APIKeyDetails (API_KEY, LOGIN_ID, SCOPE_GROUP, IS_ACTIVE) SELECT 'admin-desk-key', LOGIN_ID, 101, TRUE FROM AaaLogin WHERE NAME = 'admin'");
        value("INSERT INTO APIKeyDetails (API_KEY, LOGIN_ID, SCOPE_GROUP, IS_ACTIVE) SELECT 'tech-desk-key', LOGIN_ID, 101, TRUE FROM AaaLogin WHERE NAME = 'tech'");
        SDPDCRequestHandlerInterface handler = SdpFactoryProvider.getSdpDCRequestHandler();

        assertTrue(handler.validateAPIKey(request(Map.of("apiKey", "admin-desk-key")), response(new ByteArrayOutputStream()), "createConfiguration"));
        // actions no role is asked for pass with any help desk key
        assertTrue(handler.validateAPIKey(request(Map.of("apiKey", "tech-desk-key")), response(new ByteArrayOutputStream()), "getDCServerVersionDetails"));
        ByteArrayOutputStream refused = new ByteArrayOutputStream();
        HttpServletResponse refusedResponse = response(refused);
        // The refusal is written as plain text through getWriter.
        assertFalse(handler.validateAPIKey(request(Map.of("apiKey", "tech-desk-key")), refusedResponse, "createConfiguration"));
        // The flush is needed because autoflush does not cover print or write. trim drops any line
        // separator a println added.
        refusedResponse.getWriter().flush();
        assertEquals("You are not authorized to perform this operation.", refused.toString().trim());
        // An unknown key fails; its body is not checked.
        assertFalse(handler.validateAPIKey(request(Map.of("apiKey", "unknown")), response(new ByteArrayOutputStream()), "createConfiguration"));
    }
}
