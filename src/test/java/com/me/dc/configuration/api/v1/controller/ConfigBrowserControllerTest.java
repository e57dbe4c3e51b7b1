/*
 * Checks the domain and computer levels of ConfigBrowserController's network tree against Resource
 * rows inserted with plain SQL. Three computers are split over two domains belonging to customers
 * 1 and 2. The request's X-Customer property selects customer 1, so only BROWSEDOM and its two
 * computers should come back.
 */
package com.me.dc.configuration.api.v1.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.db.api.RelationalAPI;

import java.net.URI;
import java.sql.Connection;
import java.sql.Statement;
import java.util.List;
import java.util.Map;

import org.glassfish.jersey.internal.MapPropertiesDelegate;
import org.glassfish.jersey.server.ContainerRequest;
import org.junit.jupiter.api.Test;

class ConfigBrowserControllerTest {

    @Test
    void theNetworkTreeListsTheCustomersDomainsAndTheComputersOfOne() throws Exception {
        try (Connection connection = RelationalAPI.getInstance().getConnection(); Statement statement = connection.createStatement()) {
            // The old rows are deleted first, so a rerun on the same database does not hit
            // duplicate keys.
            statement.executeUpdate("DELETE FROM Resource WHERE RESOURCE_ID IN (9501, 9502, 9503)");
            statement.executeUpdate("INSERT INTO Resource (RESOURCE_ID, NAME, DOMAIN_NETBIOS_NAME, RESOURCE_TYPE, CUSTOMER_ID) VALUES (9501, 'desk-a', 'BROWSEDOM', 1, 1), "
                    + "(9502, 'desk-b', 'BROWSEDOM', 1, 1), (9503, 'desk-c', 'OTHERDOM', 1, 2)");
        }
        ContainerRequest request = new ContainerRequest(URI.create("http://localhost/dcapi/"),
                URI.create("http://localhost/dcapi/configuration/browser/networkTree"), "GET", null, new MapPropertiesDelegate());
        // The request's X-Customer property picks customer 1, whose only domain here is BROWSEDOM.
        request.setProperty("X-Customer", "1");
        ConfigBrowserController controller = new ConfigBrowserController();

        // The first argument selects the tree level. The domain list may hold other domains, so
        // only the two names under test are counted.
        List<Map> domains = controller.getNetworkTree("domain", null, null, null, null, null, null, null, "radio", request);
        assertEquals(1, domains.stream().filter(domain -> "BROWSEDOM".equals(domain.get("name"))).count());
        assertEquals(0, domains.stream().filter(domain -> "OTHERDOM".equals(domain.get("name"))).count());

        // Naming BROWSEDOM in the fourth and fifth arguments narrows the computer level to that
        // domain. The names are sorted because the order is not part of the contract.
        List<Map> computers = controller.getNetworkTree("computer", null, null, "BROWSEDOM", "BROWSEDOM", null, null, null, "radio", request);
        assertEquals(List.of("desk-a", "desk-b"), computers.stream().map(computer -> computer.get("name")).sorted().toList());
    }
}
