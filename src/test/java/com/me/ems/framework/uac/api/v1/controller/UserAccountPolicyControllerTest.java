/*
 * Drives UserAccountPolicyController directly with a request context built from proxies. The first
 * test reads the default IS_SESSION_EXPIRY_CONFIGURABLE=false, saves true with 202, reads true
 * back, and finds two EventLog rows of types 729 or 731. The second test checks that an empty
 * policy map fails with GENERIC0002 and that a map with an unknown key fails with GENERIC0005.
 */
package com.me.ems.framework.uac.api.v1.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.me.ems.framework.common.api.utils.APIException;
import com.me.ems.framework.uac.api.v1.model.User;
import com.me.ems.framework.uac.api.v1.model.UserAccountPolicy;
import java.lang.reflect.Proxy;
import java.util.Map;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.core.SecurityContext;
import org.junit.jupiter.api.Test;

class UserAccountPolicyControllerTest {

    /**
     * Chains two proxies: getSecurityContext on the request returns a security context whose
     * getUserPrincipal returns the user. Every other call on either proxy returns null.
     */
    private static ContainerRequestContext requestOf(User user) {
        SecurityContext security = (SecurityContext) Proxy.newProxyInstance(SecurityContext.class.getClassLoader(),
                new Class<?>[]{SecurityContext.class}, (proxy, method, args) -> method.getName().equals("getUserPrincipal") ? user : null);
        return (ContainerRequestContext) Proxy.newProxyInstance(ContainerRequestContext.class.getClassLoader(),
                new Class<?>[]{ContainerRequestContext.class}, (proxy, method, args) -> method.getName().equals("getSecurityContext") ? security : null);
    }

    @Test
    void policyIsReadSavedAndAudited() throws Exception {
        UserAccountPolicyController controller = new UserAccountPolicyController();
        User admin = new User(1L, 1L, "admin", "-", "local", null);
        assertEquals(Map.of("IS_SESSION_EXPIRY_CONFIGURABLE", "false"), controller.getUserAccountPolicyDetails().getNotificationEventDetailsMap());

        assertEquals(202, controller.saveUserAccountPolicyDetails(new UserAccountPolicy(Map.of("IS_SESSION_EXPIRY_CONFIGURABLE", "true")), requestOf(admin), null).getStatus());
        assertEquals(Map.of("IS_SESSION_EXPIRY_CONFIGURABLE", "true"), controller.getUserAccountPolicyDetails().getNotificationEventDetailsMap());
        // An IN criterion matches rows whose EVENT_TYPE is 729 or 731.
        Criteria events = new Criteria(Column.getColumn("EventLog", "EVENT_TYPE"), new Integer[]{729, 731}, QueryConstants.IN);
        assertEquals(2, DataAccess.get("EventLog", events).size("EventLog"));
    }

    @Test
    void missingOrUnknownKeysAreRefused() {
        UserAccountPolicyController controller = new UserAccountPolicyController();
        User admin = new User(1L, 1L, "admin", "-", "local", null);
        APIException missing = assertThrows(APIException.class, () -> controller.saveUserAccountPolicyDetails(new UserAccountPolicy(Map.of()), requestOf(admin), null));
        assertEquals("GENERIC0002", missing.getErrorCode());
        // A known key alongside an unknown one still fails, so the whole map is refused.
        APIException unknown = assertThrows(APIException.class, () -> controller.saveUserAccountPolicyDetails(
                new UserAccountPolicy(Map.of("IS_SESSION_EXPIRY_CONFIGURABLE", "true", "NO_SUCH_POLICY", "1")), requestOf(admin), null));
        assertEquals("GENERIC0005", unknown.getErrorCode());
    }
}
