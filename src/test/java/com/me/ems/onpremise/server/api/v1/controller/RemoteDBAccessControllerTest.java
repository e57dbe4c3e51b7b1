/*
 * Drives RemoteDBAccessController directly with a proxy security context signed in as admin. It
 * checks the admin password, then shows that computers cannot be granted until the read-only
 * database user has a new password. It then grants two computers, which creates the DCREADONLY
 * database user and writes pg_hba.conf entries in a fresh server home, lists them and revokes one.
 * The granted state carries from step to step, so the order of calls matters.
 */
package com.me.ems.onpremise.server.api.v1.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.authentication.BasicAuthenticationFilter;
import com.adventnet.db.api.RelationalAPI;
import com.me.ems.framework.common.api.utils.APIException;
import com.me.ems.framework.uac.api.v1.model.User;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.core.SecurityContext;
import org.junit.jupiter.api.Test;

class RemoteDBAccessControllerTest {

    private static final User ADMIN = new User(1L, 1L, "admin", "-", "local", null);

    /**
     * Proxy answering getUserPrincipal with ADMIN and null for every other method.
     */
    private static SecurityContext signedIn() {
        return (SecurityContext) Proxy.newProxyInstance(SecurityContext.class.getClassLoader(),
                new Class<?>[]{SecurityContext.class}, (proxy, method, args) -> method.getName().equals("getUserPrincipal") ? ADMIN : null);
    }

    /**
     * Asserts that the call throws APIException and returns its error code for comparison.
     */
    private static String errorOf(Runnable call) {
        return assertThrows(APIException.class, call::run).getErrorCode();
    }

    @Test
    void computersAreGrantedAndRevokedOnceTheUserHasItsOwnPassword() throws Exception {
        File home = Files.createTempDirectory("server-home").toFile();
        System.setProperty("server.home", home.getPath());
        System.setProperty("admin.password", "Admin#2024x");
        new BasicAuthenticationFilter();
        RemoteDBAccessController controller = new RemoteDBAccessController();
        // The security context is assigned straight into the controller's field instead of being
        // injected.
        controller.securityContext = signedIn();

        // The admin password set above is accepted with 200, and any other password is refused
        // with REMOTEDB001.
        assertEquals(200, controller.getLoginUserPermission(new HashMap<>(Map.of("password", "Admin#2024x"))).getStatus());
        assertEquals("REMOTEDB001", errorOf(() -> controller.getLoginUserPermission(new HashMap<>(Map.of("password", "wrong")))));

        // the read-only user's password is still its name: no grant without a new one
        assertEquals("REMOTEDB005", errorOf(() -> controller.saveRemoteComputerName(new HashMap<>(Map.of("remoteDBComputerName", "ws-01")))));
        // A localhost name padded with spaces and written in capitals is refused with REMOTEDB009.
        assertEquals("REMOTEDB009", errorOf(() -> controller.saveRemoteComputerName(new HashMap<>(Map.of("remoteDBComputerName", " LOCALHOST ")))));
        // Resetting the password to the user's name is refused with REMOTEDB004.
        assertEquals("REMOTEDB004", errorOf(() -> controller.resetRemoteDBAccessPassword(new HashMap<>(Map.of("password", "dcreadonly")))));

        Map<String, Object> grant = new HashMap<>(Map.of("remoteDBComputerName", "ws-01", "password", "Read#2024x"));
        // The first grant carries the new read-only password.
        assertEquals(201, controller.saveRemoteComputerName(grant).getStatus());
        // Once the password is set, further grants need no password.
        assertEquals(201, controller.saveRemoteComputerName(new HashMap<>(Map.of("remoteDBComputerName", "ws-02"))).getStatus());
        // A name that differs from a granted one only in letter case is refused as already
        // granted, with REMOTEDB006.
        assertEquals("REMOTEDB006", errorOf(() -> controller.saveRemoteComputerName(new HashMap<>(Map.of("remoteDBComputerName", "WS-01")))));
        try (Connection conn = RelationalAPI.getInstance().getConnection();
             ResultSet users = conn.createStatement().executeQuery("SELECT USER_NAME FROM INFORMATION_SCHEMA.USERS WHERE USER_NAME = 'DCREADONLY'")) {
            assertTrue(users.next());
        }

        Hashtable details = controller.getRemoteDBUserInfo();
        assertEquals(true, details.get("isPasswordSet"));
        List<Map<String, Object>> computers = (List<Map<String, Object>>) details.get("computers");
        assertEquals(2, computers.size());
        File hba = new File(home, "pgsql/data/pg_hba.conf");
        // Each granted computer gets an md5 host line for dcreadonly in the server home's
        // pg_hba.conf.
        assertTrue(Files.readAllLines(hba.toPath()).contains("host all dcreadonly ws-01 md5"));

        Object id = computers.stream().filter(c -> "ws-01".equals(c.get("computerName"))).findFirst().get().get("computerId");
        // revokeRemoteDBAccess reads the signed-in user from the request, so this proxy returns
        // signedIn() for getSecurityContext and null for everything else.
        ContainerRequestContext request = (ContainerRequestContext) Proxy.newProxyInstance(ContainerRequestContext.class.getClassLoader(),
                new Class<?>[]{ContainerRequestContext.class}, (proxy, method, args) -> method.getName().equals("getSecurityContext") ? signedIn() : null);
        assertEquals("ws-01", controller.revokeRemoteDBAccess(request, String.valueOf(id)).get("computerName"));
        assertFalse(Files.readAllLines(hba.toPath()).contains("host all dcreadonly ws-01 md5"));
        // Revoking the same ID a second time is refused with REMOTEDB007.
        assertEquals("REMOTEDB007", errorOf(() -> controller.revokeRemoteDBAccess(request, String.valueOf(id))));
    }
}
