/*
 * Tests NATSettingsService directly: a port out of range is refused, and saved settings are read
 * back. It also checks that address validation changes from accepted to refused once a managed
 * computer exists in the database.
 */
package com.me.ems.onpremise.server.api.v1.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.adventnet.db.api.RelationalAPI;
import com.me.ems.framework.common.api.utils.APIException;
import java.sql.Connection;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import org.junit.jupiter.api.Test;

class NATSettingsServiceTest {

    /**
     * Fills the fixed chat, NS, RDS and type fields and varies only the address and the HTTPS
     * port. The port is an Object so any value can be passed through.
     */
    private static Map<String, Object> nat(String address, Object httpsPort) {
        Map<String, Object> details = new HashMap<>();
        details.put("natAddress", address);
        details.put("natHttpsPort", httpsPort);
        details.put("natChatPort", 8027);
        details.put("natNsPort", 8443);
        details.put("natRdsHttpsPort", 8444);
        details.put("natType", "private");
        return details;
    }

    @Test
    void natSettingsAreCheckedSavedAndRead() throws Exception {
        NATSettingsService service = new NATSettingsService();
        // 70000 is above 65535, the highest TCP port, and is refused with NAT70802.
        APIException badPort = assertThrows(APIException.class, () -> service.saveNATSettings(nat("gateway.local", 70000)));
        assertEquals("NAT70802", badPort.getErrorCode());

        assertEquals(201, service.saveNATSettings(nat("gateway.local", 8383)).getStatus());
        Map saved = service.getNATSettings();
        assertEquals("gateway.local", saved.get("natAddress"));
        // The port is read back as the integer 8383, not as a string.
        assertEquals(8383, saved.get("natHttpsPort"));
        assertEquals(true, service.isNATConfigured().get("isNATConfigured"));
    }

    @Test
    void anotherAddressIsRefusedOnceEndpointsAreManaged() throws Exception {
        NATSettingsService service = new NATSettingsService();
        service.saveNATSettings(nat("127.0.0.1", 8383));
        // With no managed computers, the saved address validates with status 202.
        assertEquals(202, service.getNatAddressValidationStatus("127.0.0.1", nat("127.0.0.1", 8383)));
        try (Connection conn = RelationalAPI.getInstance().getConnection(); Statement st = conn.createStatement()) {
            st.executeUpdate("INSERT INTO Resource (RESOURCE_ID, NAME, DOMAIN_NETBIOS_NAME, RESOURCE_TYPE, CUSTOMER_ID) VALUES (7301, 'pc73', 'WG', 1, 1)");
            // Adds resource 7301 as a managed computer with MANAGED_STATUS 61.
            st.executeUpdate("INSERT INTO ManagedComputer (RESOURCE_ID, MANAGED_STATUS) VALUES (7301, 61)");
        }
        // With a managed computer present, the same address is refused with NAT70804.
        APIException notSafe = assertThrows(APIException.class, () -> service.getNatAddressValidationStatus("127.0.0.1", nat("127.0.0.1", 8383)));
        assertEquals("NAT70804", notSafe.getErrorCode());
    }
}
