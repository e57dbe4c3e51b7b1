/*
 * Drives NATSettingsController directly, with no request pipeline. Before each test the
 * NATSettings table is emptied and a fresh controller gets an administrator injected by reflection
 * into its securityContext field, with a SecurityContext that answers yes to every role check.
 * details() builds a full save request from an address and an HTTPS port. The tests save and read
 * back, send out-of-range ports, and combine the update-safe flag with a configured secondary
 * server.
 */
package com.me.dc.server.api.v1.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.uac.api.v1.model.DCUser;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.lang.reflect.Field;
import java.security.Principal;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class NATSettingsControllerTest {

    private NATSettingsController controller;

    @BeforeEach
    void setUp() throws Exception {
        // Emptying the table before each test means a null natAddress after a refused save shows
        // that this test wrote nothing.
        DataAccess.delete("NATSettings", (Criteria) null);
        controller = new NATSettingsController();
        DCUser user = new DCUser(1L, 1L, "admin", "-", "localAuthentication", "Administrator", Collections.singleton("Common_Write"));
        // securityContext cannot be reached from the test directly, so it is set by reflection
        // after setAccessible(true).
        Field field = NATSettingsController.class.getDeclaredField("securityContext");
        field.setAccessible(true);
        field.set(controller, new SecurityContext() {
            public Principal getUserPrincipal() {
                return user;
            }

            public boolean isUserInRole(String role) {
                return true;
            }

            public boolean isSecure() {
                return false;
            }

            public String getAuthenticationScheme() {
                return "Basic";
            }
        });
    }

    /**
     * Only the address and HTTPS port vary; the other three ports are fixed in-range values, so in
     * the port test a refusal points at the HTTPS port.
     */
    private static Map<String, Object> details(String address, int httpsPort) {
        Map<String, Object> details = new HashMap<>();
        details.put("natAddress", address);
        details.put("natHttpsPort", httpsPort);
        details.put("natChatPort", 8027);
        details.put("natNsPort", 8003);
        details.put("natRdsHttpsPort", 8444);
        return details;
    }

    @Test
    void savedSettingsAreReadBack() throws Exception {
        Response response = controller.saveNatDetails(details("nat.example.test", 8383));
        // A successful save answers 201 with a map entity whose status is success, and the ports
        // come back as the integers that were sent.
        assertEquals(201, response.getStatus());
        assertEquals("success", ((Map) response.getEntity()).get("status"));
        Map settings = controller.getNATDetails();
        assertEquals("nat.example.test", settings.get("natAddress"));
        assertEquals(8383, settings.get("natHttpsPort"));
        assertEquals(8444, settings.get("natRdsHttpsPort"));
    }

    @Test
    void portOutsideTheTcpRangeIsRefusedAndNothingIsSaved() {
        // 65536 is one above the largest TCP port and 0 one below the smallest, so both must be
        // refused; the first is expected as a 400 with NAT_PORT_INVALID.
        DCAPIException refused = assertThrows(DCAPIException.class, () -> controller.saveNatDetails(details("nat.example.test", 65536)));
        assertEquals(400, refused.getResponse().getStatus());
        assertEquals(DCAPIErrorCodes.NAT_PORT_INVALID, refused.getErrorCode());
        assertThrows(DCAPIException.class, () -> controller.saveNatDetails(details("nat.example.test", 0)));
        assertEquals(null, controller.getNATDetails().get("natAddress"));
    }

    @Test
    void theSafeUpdateFlagStillMeetsTheSecondaryServerCheck() throws Exception {
        // A secondary server address is stored for this test only; the finally block removes it so
        // later tests do not see it.
        SyMUtil.updateServerParameter("SECONDARY_SERVER_IP", "198.51.100.20");
        try {
            Map<String, Object> details = details("nat.example.test", 8383);
            // Even with isUpdateSafe set, the save is expected to fail with NAT_HANDLER_MISMATCH
            // and store nothing.
            details.put("isUpdateSafe", true);
            DCAPIException refused = assertThrows(DCAPIException.class, () -> controller.saveNatDetails(details));
            assertEquals(DCAPIErrorCodes.NAT_HANDLER_MISMATCH, refused.getErrorCode());
            assertEquals(null, controller.getNATDetails().get("natAddress"));
        } finally {
            SyMUtil.deleteServerParameter("SECONDARY_SERVER_IP");
        }
    }
}
