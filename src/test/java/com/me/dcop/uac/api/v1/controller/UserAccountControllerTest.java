/*
 * Tests the user account controller against one server that is started once for the whole class.
 * CSV import and help-desk activation are sent over HTTP with an admin Basic sign-in. Group
 * listing calls the controller directly, using request objects built as dynamic proxies. AD user
 * name lookup goes over HTTP after rows are inserted that tie a domain to a directory started in
 * the test. All four tests share the server, its port and its database.
 */
package com.me.dcop.uac.api.v1.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.adventnet.db.api.RelationalAPI;
import com.me.dconpremise.start.DCStarter;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.ems.framework.uac.api.v1.model.User;
import java.lang.reflect.Proxy;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.core.SecurityContext;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.ad.ActiveDirectoryStandIn;

class UserAccountControllerTest {

    /**
     * Set from the value startServer returns after http.port is set to 0, and every request URL is
     * built from it.
     */
    private static int port;
    /**
     * HTTP Basic header value: the Base64 of the admin name and the same password that start()
     * puts in admin.password, so the two must change together.
     */
    private static final String ADMIN_SIGN_IN = "Basic " + Base64.getEncoder().encodeToString("admin:Admin#test1".getBytes(StandardCharsets.UTF_8));

    @BeforeAll
    static void start() throws Exception {
        // These properties are set before startServer, the first call that could read them.
        System.setProperty("http.port", "0");
        System.setProperty("admin.password", "Admin#test1");
        // A new temp folder for server.home on each run keeps this class from reusing a home
        // folder from earlier runs.
        System.setProperty("server.home", Files.createTempDirectory("server-home").toString());
        port = DCStarter.startServer();
    }

    @AfterAll
    static void stop() {
        DCStarter.stopServer();
    }

    @Test
    void csvUsersAreCheckedAndRefusedBeyondTheUnlicensedUserLimit() throws Exception {
        // nanoTime gives a boundary string that is very unlikely to appear inside the CSV text.
        String boundary = "----csv" + System.nanoTime();
        // Three data rows, each expected to fail for a different reason; the header row is not
        // counted, so totalCount is 3.
        String csv = "UserName,Domain,Role,EmailID\r\n"
                + "jdoe,,Technician,jdoe@example.com\r\n"
                + "admin,,Technician,\r\n"
                + "rroe,corp,NoSuchRole,\r\n";
        // Hand-built multipart body: one part named userListCSVFile, the CSV followed by CRLF,
        // then the closing delimiter, which is the boundary with two trailing hyphens.
        String body = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"userListCSVFile\"; filename=\"users.csv\"\r\n"
                + "Content-Type: text/csv\r\n\r\n" + csv + "\r\n--" + boundary + "--\r\n";
        HttpResponse<String> response = HttpClient.newHttpClient().send(HttpRequest.newBuilder(
                URI.create("http://localhost:" + port + "/dcapi/users/importCSV"))
                .header("Authorization", ADMIN_SIGN_IN)
                .header("Content-Type", "multipart/form-data; boundary=" + boundary)
                .POST(HttpRequest.BodyPublishers.ofString(body)).build(), HttpResponse.BodyHandlers.ofString());
        assertEquals(200, response.statusCode(), response.body());
        JSONObject result = new JSONObject(response.body());
        assertEquals(3, result.getInt("totalCount"));
        assertEquals(0, result.getInt("successCount"));
        // an unlicensed install has its two starting users (admin and the server's own) already
        assertEquals("dc.rest.api.admin.csv_user_limit_reached", result.getJSONArray("failedUsers").getJSONObject(0).getString("reason"));
        // failedUsers is read by index, so these checks expect the reasons in CSV row order: jdoe
        // hits the limit, admin already exists, and rroe has an unknown role.
        assertEquals("dc.rest.api.admin.csv_user_exists", result.getJSONArray("failedUsers").getJSONObject(1).getString("reason"));
        assertEquals("dc.rest.api.admin.csv_invalid_role", result.getJSONArray("failedUsers").getJSONObject(2).getString("reason"));
        // jdoe was refused, so no login exists for it; the lookup passes '-' as the domain, the
        // same value the User in the group test carries.
        assertNull(DMUserHandler.getLoginIdForUser("jdoe", "-"));

        // A body with only the closing delimiter carries no CSV part, and the endpoint answers
        // 400.
        HttpResponse<String> empty = HttpClient.newHttpClient().send(HttpRequest.newBuilder(
                URI.create("http://localhost:" + port + "/dcapi/users/importCSV"))
                .header("Authorization", ADMIN_SIGN_IN)
                .header("Content-Type", "multipart/form-data; boundary=" + boundary)
                .POST(HttpRequest.BodyPublishers.ofString("--" + boundary + "--\r\n")).build(), HttpResponse.BodyHandlers.ofString());
        assertEquals(400, empty.statusCode());
    }

    @Test
    void mdmGroupsOfTheRequestedTypeAndCustomerAreListed() throws Exception {
        // Rows go straight into the tables through JDBC: groups 9101 and 9102 for customer 1 with
        // types 6 and 7, group 9103 of type 6 for customer 2, and two members for 9101 only.
        try (Connection connection = RelationalAPI.getInstance().getConnection(); Statement statement = connection.createStatement()) {
            statement.executeUpdate("INSERT INTO Resource (RESOURCE_ID, NAME, CUSTOMER_ID) VALUES (9101, 'Sales phones', 1), (9102, 'Lab tablets', 1), (9103, 'Other customer', 2)");
            statement.executeUpdate("INSERT INTO CustomGroup (RESOURCE_ID, GROUP_TYPE) VALUES (9101, 6), (9102, 7), (9103, 6)");
            statement.executeUpdate("INSERT INTO CustomGroupMemberRel (GROUP_RESOURCE_ID, MEMBER_RESOURCE_ID) VALUES (9101, 1), (9101, 2)");
        }
        User admin = new User(1L, 1L, "admin", "-", "local", null);
        // Proxy where getUserPrincipal returns the admin User and every other method returns null.
        SecurityContext security = (SecurityContext) Proxy.newProxyInstance(SecurityContext.class.getClassLoader(),
                new Class<?>[]{SecurityContext.class}, (proxy, method, args) -> method.getName().equals("getUserPrincipal") ? admin : null);
        // Proxy where getSecurityContext returns the proxy above and getProperty("X-Customer")
        // returns "1"; any other call returns null.
        ContainerRequestContext request = (ContainerRequestContext) Proxy.newProxyInstance(ContainerRequestContext.class.getClassLoader(),
                new Class<?>[]{ContainerRequestContext.class}, (proxy, method, args) -> method.getName().equals("getSecurityContext") ? security
                        : method.getName().equals("getProperty") && "X-Customer".equals(args[0]) ? "1" : null);
        Map<String, Object> criteria = new HashMap<>();
        criteria.put("group_type", "6");
        // Worked case: group_type 6 with customer 1 leaves only 9101, because 9102 has type 7 and
        // 9103 belongs to customer 2, so count is 1 and member_count is 2.
        Map groups = new UserAccountController().getChildTreeNodes(request, criteria);
        assertEquals(1, groups.get("count"));
        Map group = (Map) ((List) groups.get("groups")).get(0);
        assertEquals("Sales phones", group.get("name"));
        assertEquals(2, group.get("member_count"));
    }

    @Test
    void adUserNamesOfTheDomainAreReadWithItsCredentialSortedAndPaged() throws Exception {
        // start(0) returns the port the directory listens on, and that port is stored in the
        // DMDomain row below.
        ActiveDirectoryStandIn directory = new ActiveDirectoryStandIn("corp.local");
        int ldapPort = directory.start(0);
        try {
            // reader is the account the Credential row signs in with, and it is also listed among
            // the user names.
            for (String user : new String[]{"reader", "zed", "Carol", "alice", "bob"}) {
                directory.addUser(user, "Secret#1");
            }
            try (Connection connection = RelationalAPI.getInstance().getConnection();
                 PreparedStatement credential = connection.prepareStatement("INSERT INTO Credential (CREDENTIAL_NAME, CREDENTIAL_TYPE, DOMAIN_NAME, CRD_USERNAME, CRD_PASSWORD, CRD_ENC_TYPE) VALUES ('corp', 'Domain', 'corp.local', 'reader', ?, 8)");
                 PreparedStatement domain = connection.prepareStatement("INSERT INTO DMDomain (NAME, CUSTOMER_ID, CLIENT_ID, DC_NAME, PORT_NO) VALUES ('corp.local', 1, 2, '127.0.0.1', ?)")) {
                credential.setString(1, ApiFactoryProvider.getCryptoAPI().encrypt("Secret#1", 8));
                credential.executeUpdate();
                domain.setInt(1, ldapPort);
                domain.executeUpdate();
            }
            // Sorted without regard to case, the names are alice, bob, Carol, reader, zed;
            // startIndex 2 with range 2 gives bob and Carol, so startIndex counts from 1, and an
            // empty prefix matches every name.
            assertEquals("[\"bob\",\"Carol\"]", adUserNames("prefix=&startIndex=2&range=2"));
            // Prefix a keeps only alice.
            assertEquals("[\"alice\"]", adUserNames("prefix=a"));
        } finally {
            // Stopping the directory in finally happens even when an assertion fails.
            directory.stop();
        }
    }

    @Test
    void aHiddenHelpDeskUserIsNotActivatedAtTheUnlicensedUserLimit() throws Exception {
        // Posting loginID 1 and roleID 1 with the custom activeUserListParams media type is
        // expected to be refused with 400 and error_code 1125.
        HttpResponse<String> response = HttpClient.newHttpClient().send(HttpRequest.newBuilder(
                URI.create("http://localhost:" + port + "/dcapi/users/changeActiveUser"))
                .header("Authorization", ADMIN_SIGN_IN).header("Content-Type", "application/activeUserListParams.v1+json")
                .POST(HttpRequest.BodyPublishers.ofString("{\"loginID\":\"1\",\"roleID\":\"1\",\"mailID\":\"hd@example.com\"}")).build(),
                HttpResponse.BodyHandlers.ofString());
        assertEquals(400, response.statusCode());
        assertEquals("1125", new JSONObject(response.body()).getString("error_code"));
    }

    /**
     * Sends a GET to ad-usernames for corp.local with the extra query appended, fails the test on
     * any status other than 200, and returns the raw JSON body for exact string comparison.
     */
    private static String adUserNames(String query) throws Exception {
        HttpResponse<String> response = HttpClient.newHttpClient().send(HttpRequest.newBuilder(
                URI.create("http://localhost:" + port + "/dcapi/users/ad-usernames?domainName=corp.local&" + query))
                .header("Authorization", ADMIN_SIGN_IN).GET().build(), HttpResponse.BodyHandlers.ofString());
        assertEquals(200, response.statusCode(), response.body());
        return response.body();
    }
}
