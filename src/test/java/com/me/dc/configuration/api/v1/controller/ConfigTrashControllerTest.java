/*
 * Runs collections through the configuration trash. Two drafts are saved and moved to the trash,
 * one is restored, and then both ids are passed to the delete call. request builds a POST with an
 * admin principal, every role granted and customer 5, for any path under configuration/. draft
 * saves through CollectionController with it. Counts are compared with the count read before the
 * move, so trash entries already in the database do not affect the result.
 */
package com.me.dc.configuration.api.v1.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.adventnet.persistence.PersistenceInitializer;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.uac.api.v1.model.DCUser;

import java.net.URI;
import java.nio.file.Files;
import java.security.Principal;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.ws.rs.core.SecurityContext;

import org.glassfish.jersey.internal.MapPropertiesDelegate;
import org.glassfish.jersey.server.ContainerRequest;
import org.junit.jupiter.api.Test;

class ConfigTrashControllerTest {

    private static ContainerRequest request(String path) {
        DCUser admin = new DCUser(1L, 1L, "admin", "-", "localAuthentication", "Administrator", Collections.emptySet());
        // isUserInRole grants every role, so no role check on the trash calls can refuse the
        // admin.
        SecurityContext context = new SecurityContext() {
            public Principal getUserPrincipal() {
                return admin;
            }

            public boolean isUserInRole(String role) {
                return true;
            }

            public boolean isSecure() {
                return false;
            }

            public String getAuthenticationScheme() {
                return null;
            }
        };
        ContainerRequest request = new ContainerRequest(URI.create("http://localhost/dcapi/"), URI.create("http://localhost/dcapi/configuration/" + path),
                "POST", context, new MapPropertiesDelegate());
        request.header("Content-Type", "application/persistCollection.v1+json");
        request.setProperty("X-Customer", "5");
        return request;
    }

    /**
     * Saves a draft with only a label and returns its generated collection id.
     */
    private static Long draft(String label) {
        Map fields = new HashMap();
        fields.put("label", label);
        return (Long) new CollectionController().saveCollectionAsDraft("Draft", fields, request("collection")).get("collectionId");
    }

    @Test
    void movedCollectionsAreCountedRestoredAndDeletedFromTheTrash() throws Exception {
        // A fresh temporary server.home is set before persistence is initialized, so files the run
        // writes go to an empty directory.
        System.setProperty("server.home", Files.createTempDirectory("server-home").toString());
        PersistenceInitializer.initialize(null);
        ConfigTrashController trash = new ConfigTrashController();
        Long kept = draft("Printers");
        Long dropped = draft("Wallpaper");
        // The starting count is taken as the baseline, since the trash may already hold entries.
        int before = (Integer) trash.configTrashCount(null).get("trashCount");
        Map ids = new HashMap();
        ids.put("collectionIds", Arrays.asList(kept, dropped));

        trash.moveCollnToTrash(ids, request("moveToTrash"));
        // Moving both drafts raises the count by 2.
        assertEquals(before + 2, trash.configTrashCount(null).get("trashCount"));

        trash.restoreTrashCollection(kept, request("trash/restore"));
        // ids still holds both collections. After the restore only dropped is in the trash, and
        // deleting it brings the count back to the baseline.
        trash.deleteFromTrashCollection(ids, request("trash/delete"));
        assertEquals(before, trash.configTrashCount(null).get("trashCount"));
        // a collection deleted from the trash can no longer be restored
        assertThrows(DCAPIException.class, () -> trash.restoreTrashCollection(dropped, request("trash/restore")));
    }
}
