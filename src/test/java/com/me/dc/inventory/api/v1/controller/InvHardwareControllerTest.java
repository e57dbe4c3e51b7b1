/*
 * Checks that getHardwareDetails returns the name of a hardware row by its id and fails with 404
 * for an id with no row. The request is a Jersey ContainerRequest scoped to all customers. The
 * security context is an administrator for whom every role check passes.
 */
package com.me.dc.inventory.api.v1.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.uac.api.v1.model.DCUser;

import java.net.URI;
import java.security.Principal;
import java.util.Collections;
import java.util.Map;

import javax.ws.rs.core.SecurityContext;

import org.glassfish.jersey.internal.MapPropertiesDelegate;
import org.glassfish.jersey.server.ContainerRequest;
import org.junit.jupiter.api.Test;

class InvHardwareControllerTest {

    /**
     * isUserInRole answers true for any role, and getUserPrincipal builds a new DCUser on each
     * call.
     */
    private static final SecurityContext ADMIN = new SecurityContext() {
        public Principal getUserPrincipal() {
            return new DCUser(1L, 1L, "admin", "-", "localAuthentication", "Administrator", Collections.emptySet());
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
    };

    private static ContainerRequest request() {
        ContainerRequest request = new ContainerRequest(URI.create("http://localhost/dcapi/"),
                URI.create("http://localhost/dcapi/inventory/hardware/1"), "GET", null, new MapPropertiesDelegate());
        // The X-Customer property set to all gives the call every customer's scope.
        request.setProperty("X-Customer", "all");
        return request;
    }

    @Test
    void knownHardwareGivesItsNameAndUnknownIsNotFound() throws Exception {
        // Deleting first lets the add succeed when a row with id 9101 is left from an earlier run.
        DataAccess.delete("InvHW", new Criteria(Column.getColumn("InvHW", "HW_ID"), 9101L, QueryConstants.EQUAL));
        Row hardware = new Row("InvHW");
        hardware.set("HW_ID", 9101L);
        hardware.set("HW_NAME", "Intel Ethernet Adapter");
        DataObject dataObject = new WritableDataObject();
        dataObject.addRow(hardware);
        DataAccess.add(dataObject);

        Map details = new InvHardwareController().getHardwareDetails(9101L, ADMIN, request());
        assertEquals("Intel Ethernet Adapter", details.get("hardware_name"));

        // No row is added for 9102, so the lookup must fail with 404.
        DCAPIException missing = assertThrows(DCAPIException.class, () -> new InvHardwareController().getHardwareDetails(9102L, ADMIN, request()));
        assertEquals(404, missing.getResponse().getStatus());
    }
}
