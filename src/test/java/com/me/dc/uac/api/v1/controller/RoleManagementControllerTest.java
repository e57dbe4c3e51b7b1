/*
 * Exercises role management over HTTP against a server started once for the class, and calls the
 * controller directly where a request principal is needed. Roles are added, read, updated, checked
 * for duplicate names and deleted through a shared helper that authenticates as admin; a second
 * helper reads back the per-module access slots of a role. Direct SQL on UsersRoleMapping ties a
 * login to a role, so the tests can see how an update passes new access levels on to a holder, and
 * how deletion treats the default Administrator role and a role in use.
 */
package com.me.dc.uac.api.v1.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.uac.api.v1.model.DCUser;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.dconpremise.start.DCStarter;
import java.lang.reflect.Proxy;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.core.SecurityContext;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class RoleManagementControllerTest {

    /**
     * Builds a request context from two JDK dynamic proxies: the security context answers
     * getUserPrincipal with the given user, and the request context answers getSecurityContext
     * with that security context; every other method of either returns null.
     */
    private static ContainerRequestContext requestOf(DCUser user) {
        SecurityContext security = (SecurityContext) Proxy.newProxyInstance(SecurityContext.class.getClassLoader(),
                new Class<?>[]{SecurityContext.class}, (proxy, method, args) -> method.getName().equals("getUserPrincipal") ? user : null);
        return (ContainerRequestContext) Proxy.newProxyInstance(ContainerRequestContext.class.getClassLoader(),
                new Class<?>[]{ContainerRequestContext.class}, (proxy, method, args) -> method.getName().equals("getSecurityContext") ? security : null);
    }

    private static int port;

    @BeforeAll
    static void start() throws Exception {
        System.setProperty("http.port", "0");
        System.setProperty("admin.password", "Admin#test1");
        System.setProperty("server.home", Files.createTempDirectory("server-home").toString());
        port = DCStarter.startServer();
    }

    @AfterAll
    static void stop() {
        DCStarter.stopServer();
    }

    /**
     * Sends one request under /dcapi/roles as admin and returns the raw response; path is appended
     * to that base, so an empty string addresses the collection itself.
     */
    private static HttpResponse<String> call(String method, String path, String type, String body) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/dcapi/roles" + path))
                .header("Authorization", "Basic " + Base64.getEncoder().encodeToString("admin:Admin#test1".getBytes(StandardCharsets.UTF_8)))
                .header("Accept", type);
        // With a null body no Content-Type is sent; otherwise the same media type serves as both
        // Accept and Content-Type.
        request = body == null ? request.method(method, HttpRequest.BodyPublishers.noBody())
                : request.header("Content-Type", type).method(method, HttpRequest.BodyPublishers.ofString(body));
        return HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    /** The Read ("0"), Write ("1") and Admin ("2") slots of a module that the role grants. */
    private static List<Boolean> levels(long roleId, String module) throws Exception {
        JSONObject role = new JSONObject(call("GET", "/" + roleId, "application/aaaRoleNames.v1+json", null).body());
        // Each module entry carries its name under value and one boolean per slot under the keys
        // 0, 1 and 2.
        for (Object entry : role.getJSONObject("roleDetails").getJSONObject("desktopCentral").getJSONArray("modules")) {
            JSONObject slots = (JSONObject) entry;
            if (module.equals(slots.getString("value"))) {
                return List.of(slots.getBoolean("0"), slots.getBoolean("1"), slots.getBoolean("2"));
            }
        }
        // No matching module gives null, which fails any assertEquals against a list.
        return null;
    }

    @Test
    void aRoleIsAddedWithTheRolesOfItsAccessLevelsThenChangedRenamedAndDeleted() throws Exception {
        // Levels are given as numbers per module name; as the assertions expect, level n turns on
        // slots 0 through n, so 1 gives Read and Write (true, true, false), 2 gives all three and
        // 0 only Read.
        HttpResponse<String> added = call("POST", "", "application/addRole.v1+json",
                new JSONObject().put("roleName", "Patcher").put("roleDetails", Map.of("Patch Management", 1)).toString());
        assertEquals(201, added.statusCode(), added.body());
        long roleId = new JSONObject(added.body()).getLong("roleId");
        assertEquals(List.of(true, true, false), levels(roleId, "Patch Management"));
        // A second add with the same name is refused with 409 even though its modules differ.
        assertEquals(409, call("POST", "", "application/addRole.v1+json",
                new JSONObject().put("roleName", "Patcher").put("roleDetails", Map.of("Tools", 0)).toString()).statusCode());

        // the holder of the role gets the roles of its new levels
        Long holder = DMUserHandler.getLoginIdForUser("DC-SYSTEM-USER", null);
        try (Connection connection = RelationalAPI.getInstance().getConnection(); Statement statement = connection.createStatement()) {
            // Maps the login straight to the new role, so the update below has a holder to pass
            // the new levels on to.
            statement.executeUpdate("INSERT INTO UsersRoleMapping (LOGIN_ID, UM_ROLE_ID) VALUES (" + holder + ", " + roleId + ")");
        }
        // The update renames the role and replaces its levels: Patch Management rises from 1 to 2
        // and Inventory is added at 1.
        assertEquals(200, call("PUT", "", "application/updateRole.v1+json", new JSONObject().put("roleId", roleId)
                .put("roleName", "Patch admin").put("roleDetails", Map.of("Patch Management", 2, "Inventory", 1)).toString()).statusCode());
        assertEquals(List.of(true, true, true), levels(roleId, "Patch Management"));
        assertEquals(List.of(true, true, false), levels(roleId, "Inventory"));
        // The holder now has roles matching the raised levels, checked here through two of them.
        assertTrue(DMUserHandler.isUserInRole(holder, "PatchMgmt_Admin") && DMUserHandler.isUserInRole(holder, "Tools_PM_Admin"));
        // The lookup of patch ADMIN (%20 is the encoded space) finds the role now named Patch
        // admin, so the duplicate check ignores case.
        assertTrue(new JSONObject(call("GET", "/duplicateCheck?roleName=patch%20ADMIN", "application/duplicateCheck.v1+json", null).body()).getBoolean("isRoleNameExist"));

        try (Connection connection = RelationalAPI.getInstance().getConnection(); Statement statement = connection.createStatement()) {
            // The mapping is removed first, because a role still held by a login is refused
            // deletion with 409, as the last test shows.
            statement.executeUpdate("DELETE FROM UsersRoleMapping WHERE LOGIN_ID = " + holder);
        }
        assertEquals(200, call("DELETE", "/" + roleId, "application/deleteRole.v1+json", null).statusCode());
        // Once deleted, the role reads as 404.
        assertEquals(404, call("GET", "/" + roleId, "application/aaaRoleNames.v1+json", null).statusCode());
    }

    @Test
    void aRoleRenamedAloneKeepsTheRolesOfItsAccessLevels() throws Exception {
        HttpResponse<String> added = call("POST", "", "application/addRole.v1+json",
                new JSONObject().put("roleName", "Inventory viewer").put("roleDetails", Map.of("Inventory", 0)).toString());
        assertEquals(201, added.statusCode(), added.body());
        long roleId = new JSONObject(added.body()).getLong("roleId");
        // The update body has no roleDetails, and the Inventory level 0 is expected to survive the
        // rename unchanged.
        assertEquals(200, call("PUT", "", "application/updateRole.v1+json",
                new JSONObject().put("roleId", roleId).put("roleName", "Inventory reader").toString()).statusCode());
        assertEquals(List.of(true, false, false), levels(roleId, "Inventory"));
    }

    @Test
    void theAdministratorRoleAndARoleInUseAreNotDeleted() throws Exception {
        // The controller is called directly with this principal instead of over HTTP; the last
        // argument of deleteRole is passed as null.
        ContainerRequestContext request = requestOf(new DCUser(1L, 1L, "admin", "-", "local", "Administrator", null));
        RoleManagementController controller = new RoleManagementController();
        // Role id 1 is reported as the default Administrator role, and deleteRole refuses it with
        // 403.
        assertTrue(controller.isDefaultAdministratorRole(1L).get("isDefaultAdministratorRole"));
        assertEquals(403, assertThrows(DCAPIException.class, () -> controller.deleteRole("1", request, null)).getResponse().getStatus());
        try (Connection connection = RelationalAPI.getInstance().getConnection(); Statement statement = connection.createStatement()) {
            // One INSERT ... SELECT maps DC-SYSTEM-USER to the Technician role by name, so no ids
            // need to be looked up first.
            statement.executeUpdate("INSERT INTO UsersRoleMapping (LOGIN_ID, UM_ROLE_ID) SELECT l.LOGIN_ID, r.UM_ROLE_ID FROM AaaLogin l, UMRole r WHERE l.NAME = 'DC-SYSTEM-USER' AND r.UM_ROLE_NAME = 'Technician'");
        }
        // The Technician id is found among the applicable roles; get() throws if no role by that
        // name exists.
        String technician = String.valueOf(controller.getApplicableRoles().stream().filter(r -> "Technician".equals(r.get("roleName"))).findFirst().get().get("roleId"));
        // A role held by a login is refused with 409.
        assertEquals(409, assertThrows(DCAPIException.class, () -> controller.deleteRole(technician, request, null)).getResponse().getStatus());
    }
}
