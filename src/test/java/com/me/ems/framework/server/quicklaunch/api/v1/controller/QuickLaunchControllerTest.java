/*
 * Builds a QuickLaunchController whose security context is a proxy that returns a given user. A
 * user with Common_Write sees both links, and the store link's URL carries the product's DID and
 * license type. A user with no roles sees only the product site link.
 */
package com.me.ems.framework.server.quicklaunch.api.v1.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.ems.framework.uac.api.v1.model.User;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.ws.rs.core.SecurityContext;
import org.junit.jupiter.api.Test;

class QuickLaunchControllerTest {

    private static List<Map<String, Object>> linksFor(User user) throws Exception {
        QuickLaunchController controller = new QuickLaunchController();
        // The dynamic proxy answers getUserPrincipal with the user and every other call with null.
        controller.securityContext = (SecurityContext) Proxy.newProxyInstance(SecurityContext.class.getClassLoader(),
                new Class<?>[]{SecurityContext.class}, (proxy, method, args) -> method.getName().equals("getUserPrincipal") ? user : null);
        return controller.getQuickLaunchLinks();
    }

    @Test
    void linksNeedTheirRoleAndGetTheProductFactsFilledIn() throws Exception {
        List<Map<String, Object>> all = linksFor(new User(1L, 1L, "admin", "-", "local", Set.of("Common_Write")));
        assertEquals(2, all.size());
        Map<String, Object> store = all.stream().filter(link -> link.get("id").equals("store")).findFirst().get();
        assertEquals("Buy licences", store.get("name"));
        // Everything from &pt= onward is cut off before comparing, so only the fixed part with DID
        // and lt1 is checked.
        assertEquals("http://127.0.0.1:8020/store?p=EMS&did=" + SyMUtil.getDIDValue() + "&lt1=" + SyMUtil.getProductLoaderProperties().get("licenseType"),
                ((String) store.get("url")).replaceAll("&pt=.*", ""));

        List<Map<String, Object>> readOnly = linksFor(new User(2L, 2L, "guest", "-", "local", Set.of()));
        assertEquals(List.of("productSite"), readOnly.stream().map(link -> link.get("id")).toList());
    }
}
