/*
 * Checks launching the system manager tool through accessSystemManager, using a hand-built servlet
 * request and reading the JSON that comes back. setUp seeds one computer and one extra login into
 * the database once for the class, and launch turns a login id into a request for that computer.
 * The first test compares the launch URI given to login 1 with the error given to the seeded
 * login. The second saves security settings on a running server and expects launches to be held
 * back until the server is restarted.
 */
package com.me.dconpremise.webclient.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.db.api.RelationalAPI;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.dconpremise.start.DCStarter;
import com.me.ems.framework.securitysettings.api.core.SecuritySettingsAPI;
import com.me.devicemanagement.framework.webclient.api.util.APIRequest;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import javax.servlet.http.HttpServletRequest;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SystemManagerOPAPIDataCollectorTest {

    @BeforeAll
    static void setUp() throws Exception {
        // server.home points at a fresh temporary folder before any database work, so server code
        // reads and writes its files there.
        System.setProperty("server.home", Files.createTempDirectory("server-home").toString());
        try (Connection connection = RelationalAPI.getInstance().getConnection(); Statement statement = connection.createStatement()) {
            statement.executeUpdate("INSERT INTO Resource (RESOURCE_ID, NAME, DOMAIN_NETBIOS_NAME, CUSTOMER_ID) VALUES (9501, 'PC-9501', 'WORKGROUP', 1)");
            statement.executeUpdate("INSERT INTO Computer (RESOURCE_ID, OS_PLATFORM) VALUES (9501, 1)");
            // Login 9502 gets a user, login and account row and nothing more; the first test
            // expects it to be refused with 4102.
            statement.executeUpdate("INSERT INTO AaaUser (USER_ID, FIRST_NAME) VALUES (9502, 'viewer')");
            statement.executeUpdate("INSERT INTO AaaLogin (LOGIN_ID, USER_ID, NAME) VALUES (9502, 9502, 'viewer')");
            statement.executeUpdate("INSERT INTO AaaAccount (ACCOUNT_ID, LOGIN_ID) VALUES (9502, 9502)");
        }
    }

    private static JSONObject launch(String loginId) {
        Map<String, String> params = new HashMap<>();
        params.put("resource_id", "9501");
        params.put("username", "admin");
        params.put("loginid", loginId);
        // Any method not named in the switch returns null, and a proxy that returns null for a
        // primitive return type throws NullPointerException, so getServerPort and isSecure have to
        // answer explicitly.
        HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(), new Class<?>[]{HttpServletRequest.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getParameterNames": return Collections.enumeration(params.keySet());
                        case "getParameter": return params.get(args[0]);
                        case "getServerName": return "console.local";
                        case "getScheme": return "http";
                        case "getServerPort": return 8020;
                        case "isSecure": return false;
                        case "getRemoteAddr": return "127.0.0.1";
                        default: return null;
                    }
                });
        return DCApiFactoryProvider.getSystemManagerUtilAPI().accessSystemManager(new APIRequest(request));
    }

    @Test
    void systemManagerIsLaunchedThroughTheToolsGatewayForToolsUsersOnly() {
        JSONObject launched = launch("1");
        // The expected URI is built from the proxy's scheme and server name, port 8027 and
        // resource 9501; the third argument prints the whole response if the comparison fails.
        assertEquals("http://console.local:8027/webclient#/uems/tools/system-manager/9501/task-manager/?", launched.getString("system_manager_uri"), launched.toString());
        assertEquals("4102", launch("9502").getString("error_code"));
    }

    @Test
    void savedSecuritySettingsHoldTheLaunchBackUntilTheServerStartsAgain() throws Exception {
        System.setProperty("http.port", "0");
        DCStarter.startServer();
        try {
            Map<String, Object> details = new HashMap<>();
            details.put("isSecureWSEnabled", false);
            ((SecuritySettingsAPI) DCApiFactoryProvider.getSecuritySettingsAPI()).saveSecuritySettings(details, "admin", 1L);
            // Right after saving, the same login 1 launch that works in the first test gets 4103
            // instead.
            assertEquals("4103", launch("1").getString("error_code"));
            DCStarter.stopServer();
            DCStarter.startServer();
            // Only a stop and a new start bring the launch back, and the response then has no
            // error_code key at all.
            assertEquals(false, launch("1").has("error_code"));
        } finally {
            // The finally block stops the server even when an assertion fails, so later tests do
            // not find it still running.
            DCStarter.stopServer();
        }
    }
}
