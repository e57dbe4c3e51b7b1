package com.me.dc.uac.api.v1.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.uac.api.v1.model.DCUser;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.core.SecurityContext;
import org.junit.jupiter.api.Test;

class RoleManagementControllerTest {

    private static ContainerRequestContext requestOf(DCUser user) {
        SecurityContext security = (SecurityContext) Proxy.newProxyInstance(SecurityContext.class.getClassLoader(),
                new Class<?>[]{SecurityContext.class}, (proxy, method, args) -> method.getName().equals("getUserPrincipal") ? user : null);
        return (ContainerRequestContext) Proxy.newProxyInstance(ContainerRequestContext.class.getClassLoader(),
                new Class<?>[]{ContainerRequestContext.class}, (proxy, method, args) -> method.getName().equals("getSecurityContext") ? security : null);
    }

    @Test
    void aRoleIsAddedWithTheRolesOfItsAccessLevelsThenRenamedAndDeleted() throws Exception {
        ContainerRequestContext request = requestOf(new DCUser(1L, 1L, "admin", "-", "local", "Administrator", null));
        RoleManagementController controller = new RoleManagementController();
        Map<String, Object> details = new HashMap<>();
        details.put("Tools", "1");
        Map<String, Object> role = new HashMap<>();
        role.put("roleName", "Helpdesk");
        role.put("roleDetails", details);
        javax.ws.rs.core.Response added = controller.addRole(role, request, null);
        assertEquals(201, added.getStatus());
        Long roleId = (Long) ((Map) added.getEntity()).get("roleId");
        assertEquals(java.util.List.of("Tools_Read", "Tools_Write"), DMUserHandler.getRoleList(String.valueOf(roleId)).stream().sorted().toList());
        DCAPIException duplicate = assertThrows(DCAPIException.class, () -> controller.addRole(role, request, null));
        assertEquals(409, duplicate.getResponse().getStatus());

        role.put("roleId", String.valueOf(roleId));
        role.put("roleName", "Helpdesk admin");
        details.put("Tools", "-1");
        assertEquals(200, controller.updateRole(role, request, null).getStatus());
        assertTrue(DMUserHandler.getRoleList(String.valueOf(roleId)).isEmpty());
        assertTrue(controller.isRoleNameExist("helpdesk ADMIN").get("isRoleNameExist"));

        assertEquals(200, controller.deleteRole(String.valueOf(roleId), request, null).getStatus());
        assertFalse(controller.isRoleNameExist("Helpdesk admin").get("isRoleNameExist"));
    }

    @Test
    void theAdministratorRoleAndARoleInUseAreNotDeleted() throws Exception {
        ContainerRequestContext request = requestOf(new DCUser(1L, 1L, "admin", "-", "local", "Administrator", null));
        RoleManagementController controller = new RoleManagementController();
        assertTrue(controller.isDefaultAdministratorRole(1L).get("isDefaultAdministratorRole"));
        assertEquals(403, assertThrows(DCAPIException.class, () -> controller.deleteRole("1", request, null)).getResponse().getStatus());
        try (Connection connection = RelationalAPI.getInstance().getConnection(); Statement statement = connection.createStatement()) {
            statement.executeUpdate("INSERT INTO UsersRoleMapping (LOGIN_ID, UM_ROLE_ID) SELECT l.LOGIN_ID, r.UM_ROLE_ID FROM AaaLogin l, UMRole r WHERE l.NAME = 'DC-SYSTEM-USER' AND r.UM_ROLE_NAME = 'Technician'");
        }
        String technician = String.valueOf(controller.getApplicableRoles().stream().filter(r -> "Technician".equals(r.get("roleName"))).findFirst().get().get("roleId"));
        assertEquals(409, assertThrows(DCAPIException.class, () -> controller.deleteRole(technician, request, null)).getResponse().getStatus());
    }
}
