/*
 * Publishes and revokes collection templates through ConfigTemplateController and checks the
 * customer check on publishing. Templates 801 and 802 belong to collections of customers 1 and 2.
 * Every call is made as admin for customer 1. Publishing 801 succeeds, while publishing 802 fails
 * with a 401 and stays unpublished. Revoking 801 clears its published flag again.
 */
package com.me.dc.configuration.api.v1.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.adventnet.db.api.RelationalAPI;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.uac.api.v1.model.DCUser;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Statement;
import java.util.List;
import java.util.Map;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.core.SecurityContext;
import org.junit.jupiter.api.Test;

class ConfigTemplateControllerTest {

    /**
     * Builds the request from dynamic proxies. The security context answers getUserPrincipal with
     * an admin user, and the request answers getSecurityContext and getProperty("X-Customer").
     * Every other call returns null. The method name is checked first, so args is read only for
     * getProperty.
     */
    private static ContainerRequestContext requestOf(String customer) {
        DCUser admin = new DCUser(1L, 1L, "admin", "-", "local", "Administrator", null);
        SecurityContext security = (SecurityContext) Proxy.newProxyInstance(SecurityContext.class.getClassLoader(),
                new Class<?>[]{SecurityContext.class}, (proxy, method, args) -> method.getName().equals("getUserPrincipal") ? admin : null);
        return (ContainerRequestContext) Proxy.newProxyInstance(ContainerRequestContext.class.getClassLoader(),
                new Class<?>[]{ContainerRequestContext.class}, (proxy, method, args) -> method.getName().equals("getSecurityContext") ? security
                        : method.getName().equals("getProperty") && "X-Customer".equals(args[0]) ? customer : null);
    }

    @Test
    void aTemplateOfTheCustomerIsPublishedToTheHelpDeskAndRevokedAnotherCustomersIsRefused() throws Exception {
        try (Connection connection = RelationalAPI.getInstance().getConnection(); Statement statement = connection.createStatement()) {
            // Collections 7001 and 7002 are linked to customers 1 and 2, which decides the owner
            // each template is checked against.
            statement.executeUpdate("INSERT INTO CollnToCustomerRel (COLLECTION_ID, CUSTOMER_ID) VALUES (7001, 1), (7002, 2)");
            statement.executeUpdate("INSERT INTO CollectionTemplate (TEMPLATE_ID, COLLECTION_ID, TEMPLATE_NAME, CUSTOMER_ID, IS_USER_DEFINED, PUBLISHED_TO_SDP)"
                    + " VALUES (801, 7001, 'Wallpaper', 1, TRUE, FALSE), (802, 7002, 'Printer', 2, TRUE, FALSE)");
        }
        ConfigTemplateController controller = new ConfigTemplateController();

        assertEquals("success", controller.publishTemplateToSDP(Map.of("templateIds", List.of(801)), requestOf("1")).get("status"));
        assertEquals(true, controller.isPublishedToSDP(801L).get("publishedStatus"));
        // assertThrows hands back the exception, whose response must carry status 401 for the
        // other customer's template.
        assertEquals(401, assertThrows(DCAPIException.class,
                () -> controller.publishTemplateToSDP(Map.of("templateIds", List.of(802)), requestOf("1"))).getResponse().getStatus());
        // The refused publish must not have changed 802's flag.
        assertEquals(false, controller.isPublishedToSDP(802L).get("publishedStatus"));

        // Revoking works on the single template id and resets the published status checked by
        // isPublishedToSDP.
        assertEquals("success", controller.revokePublishedTemplateFromSDP(801L, requestOf("1")).get("status"));
        assertEquals(false, controller.isPublishedToSDP(801L).get("publishedStatus"));
    }
}
