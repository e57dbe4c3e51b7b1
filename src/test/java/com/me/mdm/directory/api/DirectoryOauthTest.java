/*
 * Starts the server and calls the directory OAuth endpoint over HTTP with Basic auth, checking the
 * sign-in URL it returns and the errors it gives. The clientType path segment and the query string
 * go straight into the URL, and X-Customer names the customer. The last test builds a technician
 * login from scratch and turns on msp.mode. It then checks that a customer outside the
 * technician's mapping is not handed out.
 */
package com.me.mdm.directory.api;

import static com.me.dconpremise.start.TestRows.add;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.authentication.util.AuthDBUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.me.dconpremise.start.DCStarter;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class DirectoryOauthTest {

    private static int port;
    private static Long customerId;

    @BeforeAll
    static void start() throws Exception {
        System.setProperty("http.port", "0");
        System.setProperty("admin.password", "Admin#test1");
        System.setProperty("server.home", Files.createTempDirectory("server-home").toString());
        port = DCStarter.startServer();
        // Admin's requests and the technician's mapping both use this first customer in the
        // database.
        customerId = CustomerInfoUtil.getInstance().getCustomerIdsFromDB()[0];
    }

    @AfterAll
    static void stop() {
        DCStarter.stopServer();
    }

    /**
     * Shortcut for admin on the default customer.
     */
    private static HttpResponse<String> oauth(String clientType, String query) throws Exception {
        return oauth("admin", customerId, clientType, query);
    }

    /**
     * Every login uses the password Admin#test1; the technician can log in because its hash is
     * copied from admin.
     */
    private static HttpResponse<String> oauth(String login, Long customer, String clientType, String query) throws Exception {
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/api/v1/mdm/directory/oauth/" + clientType + query))
                .header("Authorization", "Basic " + Base64.getEncoder().encodeToString((login + ":Admin#test1").getBytes(StandardCharsets.UTF_8)))
                .header("X-Customer", String.valueOf(customer)).GET().build(), HttpResponse.BodyHandlers.ofString());
    }

    @Test
    void givesTheSignInUrlOfTheDirectoryAndItsPurpose() throws Exception {
        HttpResponse<String> azure = oauth("3", "?name=corp.example.net");
        assertEquals(200, azure.statusCode(), azure.body());
        String url = new JSONObject(azure.body()).getString("url");
        // The URL starts with the client type and the customer id, and without dir_integ its state
        // is MDM_AZURE_CA.
        assertTrue(url.startsWith("/idps/oauth/3?customerId=" + customerId), url);
        assertTrue(url.contains("state=MDM_AZURE_CA"), url);

        // dir_integ=true switches the state to INTEGRATION.
        String integration = new JSONObject(oauth("3", "?name=corp.example.net&dir_integ=true").body()).getString("url");
        assertTrue(integration.contains("state=INTEGRATION"), integration);
    }

    @Test
    void refusesADomainAlreadyAddedAndAClientTypeThatIsNotANumber() throws Exception {
        // A DMDomain row for the customer marks added.example.net as already added under client 4.
        Row domain = new Row("DMDomain");
        domain.set("NAME", "added.example.net");
        domain.set("CUSTOMER_ID", customerId);
        domain.set("CLIENT_ID", 4);
        DataObject dataObject = new WritableDataObject();
        dataObject.addRow(domain);
        DataAccess.add(dataObject);

        HttpResponse<String> added = oauth("4", "?name=added.example.net");
        assertEquals(409, added.statusCode(), added.body());
        assertEquals("DOMAIN_ALREADY_EXISTS", new JSONObject(added.body()).getString("error_code"));

        // A non-numeric client type gives 500 with COM0004 rather than a client error.
        HttpResponse<String> badType = oauth("x", "");
        assertEquals(500, badType.statusCode());
        assertEquals("COM0004", new JSONObject(badType.body()).getString("error_code"));
    }

    @Test
    void aTechnicianGetsNothingOfACustomerHeDoesNotManage() throws Exception {
        // Admin's password row is read so the technician can reuse its PASSWORD, SALT and
        // ALGORITHM and log in with the same password.
        Row admin = AuthDBUtil.getAccountDO("admin", null).getFirstRow("AaaPassword");
        Long user = (Long) add("AaaUser", "FIRST_NAME", "tech", "STATUS", "ACTIVE").get("USER_ID");
        Long login = (Long) add("AaaLogin", "USER_ID", user, "NAME", "tech").get("LOGIN_ID");
        Long account = (Long) add("AaaAccount", "LOGIN_ID", login).get("ACCOUNT_ID");
        add("AaaPassword", "ACCOUNT_ID", account, "PASSWORD", admin.get("PASSWORD"), "SALT", admin.get("SALT"), "ALGORITHM", admin.get("ALGORITHM"));
        // The role id is looked up by the name Technician, and the login is then mapped to the
        // first customer only.
        add("UsersRoleMapping", "LOGIN_ID", login, "UM_ROLE_ID", DataAccess.get("UMRole", new Criteria(Column.getColumn("UMRole", "UM_ROLE_NAME"), "Technician", QueryConstants.EQUAL)).getFirstValue("UMRole", "UM_ROLE_ID"));
        add("LoginUserCustomerMapping", "DC_USER_ID", login, "CUSTOMER_ID", customerId);
        // A second customer that the technician is not mapped to.
        Long other = (Long) add("CustomerInfo", "CUSTOMER_NAME", "Other").get("CUSTOMER_ID");
        // msp.mode is on for this request only and is cleared in finally, so the other tests run
        // without it.
        System.setProperty("msp.mode", "true");
        try {
            HttpResponse<String> response = oauth("tech", other, "3", "?name=corp.example.net");
            // The trailing & makes the check match this id exactly, not a longer id that begins
            // with the same digits.
            assertFalse(response.body().contains("customerId=" + other + "&"), response.body());
        } finally {
            System.clearProperty("msp.mode");
        }
    }
}
