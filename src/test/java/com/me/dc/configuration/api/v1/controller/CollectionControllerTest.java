/*
 * Saves a collection draft through CollectionController using a hand-built Jersey request, then
 * checks the rows it leaves behind. The request has no user principal, a versioned content type
 * and customer 7 in the X-Customer property. The returned collection id is looked up in
 * CollectionStatus and CollnToCustomerRel.
 */
package com.me.dc.configuration.api.v1.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.PersistenceInitializer;

import java.net.URI;
import java.security.Principal;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.ws.rs.core.SecurityContext;

import org.glassfish.jersey.internal.MapPropertiesDelegate;
import org.glassfish.jersey.server.ContainerRequest;
import org.junit.jupiter.api.Test;

class CollectionControllerTest {

    @Test
    void draftIsSavedIncompleteForTheCustomerOfTheRequest() throws Exception {
        // Persistence must be initialized before the controller or DataAccess touch any table.
        PersistenceInitializer.initialize(null);
        // Returns no principal and refuses every role, so the draft is saved without a logged-in
        // user.
        SecurityContext noUser = new SecurityContext() {
            public Principal getUserPrincipal() {
                return null;
            }

            public boolean isUserInRole(String role) {
                return false;
            }

            public boolean isSecure() {
                return false;
            }

            public String getAuthenticationScheme() {
                return null;
            }
        };
        ContainerRequest request = new ContainerRequest(URI.create("http://localhost/dcapi/"), URI.create("http://localhost/dcapi/configuration/collection"),
                "POST", noUser, new MapPropertiesDelegate());
        // The content type names the versioned persistCollection media type the save is sent as.
        request.header("Content-Type", "application/persistCollection.v1+json");
        // The customer is passed as the string "7", but the relation row is matched as the Long
        // 7L.
        request.setProperty("X-Customer", "7");
        Map fields = new HashMap();
        fields.put("label", "Firewall rules");
        fields.put("configType", "Computer");

        Hashtable result = new CollectionController().saveCollectionAsDraft("Draft", fields, request);

        Long collectionId = (Long) result.get("collectionId");
        DataObject status = DataAccess.get("CollectionStatus", new Criteria(Column.getColumn("CollectionStatus", "COLLECTION_ID"), collectionId, QueryConstants.EQUAL));
        // A STATUS of 9 is the value this draft save is expected to store for an incomplete
        // collection.
        assertEquals(9, status.getFirstRow("CollectionStatus").get("STATUS"));
        // Both the collection id and customer 7 must match, so the link has to point at the
        // request's customer.
        Criteria ofCustomer = new Criteria(Column.getColumn("CollnToCustomerRel", "COLLECTION_ID"), collectionId, QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("CollnToCustomerRel", "CUSTOMER_ID"), 7L, QueryConstants.EQUAL));
        assertFalse(DataAccess.get("CollnToCustomerRel", ofCustomer).isEmpty());
    }
}
