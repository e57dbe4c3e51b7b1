/*
 * Tests the authentication filter directly, using servlet request and response objects built as
 * dynamic proxies. A request passes the chain only with an active API key. The agent and OSD agent
 * handlers the filter holds accept or refuse agent keys, and the OSD handler also checks the port.
 * Request proxies serve headers and parameters from maps and a given local port. Response proxies
 * record the last sendError status, and a FilterChain lambda counts how many requests got through.
 */
package com.me.dcop.uac.filters;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.devicemanagement.onpremise.start.util.WebServerUtil;
import com.me.ems.framework.common.factory.UnifiedAuthenticationService;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

import javax.servlet.FilterChain;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The server's authentication filter and the agents' handlers it picks from. */
class DCAuthenticationProviderImplTest {

    @BeforeAll
    static void home() throws Exception {
        // server.home points at a new temp folder before any test creates the filter.
        System.setProperty("server.home", Files.createTempDirectory("server-home").toString());
    }

    /**
     * getHeader and getParameter look up the given maps (missing keys give null), getRequestURI
     * always returns /agent/status, getLocalPort returns localPort, and every other method returns
     * null.
     */
    static HttpServletRequest request(Map<String, String> headers, Map<String, String> parameters, int localPort) {
        return (HttpServletRequest) Proxy.newProxyInstance(DCAuthenticationProviderImplTest.class.getClassLoader(), new Class[]{HttpServletRequest.class}, (proxy, m, args) -> {
            switch (m.getName()) {
                case "getHeader": return headers.get((String) args[0]);
                case "getParameter": return parameters.get((String) args[0]);
                case "getRequestURI": return "/agent/status";
                case "getLocalPort": return localPort;
                default: return null;
            }
        });
    }

    /**
     * sendError stores its status code in error, isCommitted reports false, and all other calls
     * return null.
     */
    static HttpServletResponse response(AtomicInteger error) {
        return (HttpServletResponse) Proxy.newProxyInstance(DCAuthenticationProviderImplTest.class.getClassLoader(), new Class[]{HttpServletResponse.class}, (proxy, m, args) -> {
            if (m.getName().equals("sendError")) {
                error.set((Integer) args[0]);
            }
            return m.getName().equals("isCommitted") ? false : null;
        });
    }

    @Test
    void requestsPassTheFilterOnlyWithAValidApiKey() throws Exception {
        // Two API keys for the admin login, both with scope group 2: user-key is active and
        // old-key is not.
        try (Connection connection = RelationalAPI.getInstance().getConnection(); Statement statement = connection.createStatement()) {
            statement.executeUpdate("INSERT INTO APIKeyDetails (API_KEY, LOGIN_ID, SCOPE_GROUP, IS_ACTIVE) SELECT 'user-key', LOGIN_ID, 2, TRUE FROM AaaLogin WHERE NAME = 'admin'");
            statement.executeUpdate("INSERT INTO APIKeyDetails (API_KEY, LOGIN_ID, SCOPE_GROUP, IS_ACTIVE) SELECT 'old-key', LOGIN_ID, 2, FALSE FROM AaaLogin WHERE NAME = 'admin'");
        }
        DCAuthenticationProviderImpl filter = new DCAuthenticationProviderImpl();
        // init(null) runs before doFilter, and the filter is given no FilterConfig.
        filter.init(null);

        AtomicInteger passed = new AtomicInteger();
        // The chain only counts calls, so passed tells how many requests got through.
        FilterChain chain = (request, response) -> passed.incrementAndGet();
        AtomicInteger error = new AtomicInteger();
        filter.doFilter(request(Map.of("Authorization", "user-key"), Map.of(), 8020), response(error), chain);
        assertEquals(1, passed.get());

        // The inactive key and the request with no Authorization header must both be stopped, so
        // passed stays at 1. error keeps only the last sendError, so the 401 check applies to the
        // request without a header.
        filter.doFilter(request(Map.of("Authorization", "old-key"), Map.of(), 8020), response(error), chain);
        filter.doFilter(request(Map.of(), Map.of(), 8020), response(error), chain);
        assertEquals(1, passed.get());
        assertEquals(401, error.get());
    }

    @Test
    void agentsSignInWithTheirKeysAndOsdAgentsOnlyOnTheAgentPort() throws Exception {
        // Agent keys are fetched for the default customer and resource 501, and each request sends
        // the same customer in its customerId parameter.
        Long customerID = com.me.devicemanagement.framework.server.customer.CustomerInfoUtil.getInstance().getDefaultCustomer();
        Properties agentKeys = DCApiFactoryProvider.getAuthTokenAPI().getAgentAuthProperties(customerID, 501L, "Agent");
        Map<String, String> customer = Map.of("customerId", String.valueOf(customerID));
        DCAuthenticationProviderImpl filter = new DCAuthenticationProviderImpl();
        filter.init(null);
        // Both handlers are read from authenticatorClassesMap after init, by the keys
        // agentUnifiedAuth and osdAgentAuth.
        UnifiedAuthenticationService agent = filter.authenticatorClassesMap.get("agentUnifiedAuth");

        // An authToken header and an apiKey header are each enough on port 8020, and a forged
        // token fails.
        assertTrue(agent.authentication(request(Map.of("authToken", agentKeys.getProperty("authToken")), customer, 8020), response(new AtomicInteger())));
        assertTrue(agent.authentication(request(Map.of("apiKey", agentKeys.getProperty("apiKey")), customer, 8020), response(new AtomicInteger())));
        assertFalse(agent.authentication(request(Map.of("authToken", "forged"), customer, 8020), response(new AtomicInteger())));

        // OSD agents: the agent port when one is set, then the agent keys; without client
        // certificates (forced off) that is enough
        WebServerUtil.addOrUpdateWebServerProps("agent.tomcat.port", "8383");
        WebServerUtil.addOrUpdateWebServerProps("client.cert.auth.force.disabled", "true");
        UnifiedAuthenticationService osd = filter.authenticatorClassesMap.get("osdAgentAuth");
        Map<String, String> osdRequest = new HashMap<>(customer);
        // ResourceID -1 is added to the OSD parameters next to customerId.
        osdRequest.put("ResourceID", "-1");
        // The same valid apiKey is refused on 8020, which is not the agent port 8383, and accepted
        // on 8383; a forged key on 8383 is refused.
        assertFalse(osd.authentication(request(Map.of("apiKey", agentKeys.getProperty("apiKey")), osdRequest, 8020), response(new AtomicInteger())));
        assertTrue(osd.authentication(request(Map.of("apiKey", agentKeys.getProperty("apiKey")), osdRequest, 8383), response(new AtomicInteger())));
        assertFalse(osd.authentication(request(Map.of("apiKey", "forged"), osdRequest, 8383), response(new AtomicInteger())));
    }
}
