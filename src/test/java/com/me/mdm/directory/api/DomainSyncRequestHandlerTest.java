package com.me.mdm.directory.api;

import static com.me.dconpremise.start.TestRows.add;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.me.dconpremise.start.DCStarter;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.DBUtil;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.ad.ActiveDirectoryStandIn;

class DomainSyncRequestHandlerTest {

    private static int port;
    private static ActiveDirectoryStandIn directory;
    private static int directoryPort;

    @BeforeAll
    static void start() throws Exception {
        System.setProperty("http.port", "0");
        System.setProperty("admin.password", "Admin#test1");
        System.setProperty("server.home", Files.createTempDirectory("server-home").toString());
        port = DCStarter.startServer();
        directory = new ActiveDirectoryStandIn("sales.local");
        directoryPort = directory.start(0);
    }

    @AfterAll
    static void stop() {
        directory.stop();
        DCStarter.stopServer();
    }

    @Test
    void syncsTheCustomersReachableActiveDirectoryDomains() throws Exception {
        Long customerId = CustomerInfoUtil.getInstance().getCustomerIdsFromDB()[0];
        directory.addUser("reader", "Secret#1");
        directory.addUser("carla", "Secret#2");
        directory.addGroup("FieldStaff", "carla");
        add("Credential", "CREDENTIAL_NAME", "sales", "CREDENTIAL_TYPE", "Domain", "DOMAIN_NAME", "sales.local",
                "CRD_USERNAME", "reader", "CRD_PASSWORD", ApiFactoryProvider.getCryptoAPI().encrypt("Secret#1", 8), "CRD_ENC_TYPE", 8);
        add("ADUserSecGroupSettings", "DOMAIN_NAME", "sales.local", "GROUP_NAME", "FieldStaff", "UM_ROLE_ID", 1L);
        // a cloud directory and an Active Directory domain whose controller does not answer are left
        add("DMDomain", "NAME", "cloud.example.net", "CUSTOMER_ID", customerId, "CLIENT_ID", 3);
        add("DMDomain", "NAME", "down.local", "CUSTOMER_ID", customerId, "CLIENT_ID", 2, "DC_NAME", "127.0.0.1", "PORT_NO", 1);
        add("DMDomain", "NAME", "sales.local", "CUSTOMER_ID", customerId, "CLIENT_ID", 2, "DC_NAME", "127.0.0.1", "PORT_NO", directoryPort);

        HttpResponse<String> response = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/api/v1/mdm/directory/sync"))
                .header("Authorization", "Basic " + Base64.getEncoder().encodeToString("admin:Admin#test1".getBytes(StandardCharsets.UTF_8)))
                .header("X-Customer", String.valueOf(customerId)).header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString("{}")).build(), HttpResponse.BodyHandlers.ofString());

        assertEquals(204, response.statusCode(), response.body());
        assertEquals("carla", DBUtil.getValueFromDB("ADUserSecGroupMembers", "GROUP_NAME", "FieldStaff", "USER_NAME"));
    }
}
