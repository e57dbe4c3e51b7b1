/*
 * Saves two advisory recipient addresses through the breach notification controller and reads them
 * back as a string array with advisory status 1. A body without the address list must be rejected
 * with HTTP 400.
 */
package com.me.ems.framework.security.breachnotification.api.v1.controller;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.me.ems.framework.common.api.utils.APIException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;

class BreachNotificationControllerTest {

    @Test
    void advisoryRecipientsAreSavedAndReadBackForModification() throws Exception {
        BreachNotificationController controller = new BreachNotificationController();
        Map body = new HashMap();
        // The addresses go in as a List but come back from getNotificationDetails as a String[].
        body.put("emailAddress", List.of("cso@example.com", "it@example.com"));
        controller.setNotificationDetails(body, null);

        Map details = controller.getNotificationDetails();
        assertArrayEquals(new String[]{"cso@example.com", "it@example.com"}, (String[]) details.get("emailAddress"));
        // saved just now, so not yet due for review
        assertEquals(1, details.get("securityAdvisoryStatus"));
    }

    @Test
    void aBodyWithoutAddressesIsRejected() {
        // An empty map has no emailAddress key; the thrown APIException carries a JAX-RS response
        // whose status is checked.
        APIException ex = assertThrows(APIException.class, () -> new BreachNotificationController().setNotificationDetails(new HashMap(), null));
        assertEquals(400, ex.getResponse().getStatus());
    }
}
