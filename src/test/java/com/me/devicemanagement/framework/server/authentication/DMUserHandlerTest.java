/*
 * Looks up the admin and DC-SYSTEM-USER logins by name with a null domain and checks the role
 * answers. Admin is Administrator, is in the admin role, manages all computers and lacks
 * RESTRICT_USER_TASKS. The server user is not in the admin role and lacks Common_Write.
 */
package com.me.devicemanagement.framework.server.authentication;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class DMUserHandlerTest {

    @Test
    void administratorHoldsTheRolesOfItsUserRoleAndTheServerUserNone() throws Exception {
        Long admin = DMUserHandler.getLoginIdForUser("admin", null);
        assertEquals("Administrator", DMUserHandler.getRoleForUser(admin));
        assertTrue(DMUserHandler.isUserInAdminRole(admin));
        assertTrue(DMUserHandler.isUserManagingAllComputers(admin));
        assertFalse(DMUserHandler.isUserInRole(admin, "RESTRICT_USER_TASKS"));

        Long systemUser = DMUserHandler.getLoginIdForUser("DC-SYSTEM-USER", null);
        assertFalse(DMUserHandler.isUserInAdminRole(systemUser));
        assertFalse(DMUserHandler.isUserInRole(systemUser, "Common_Write"));
    }
}
