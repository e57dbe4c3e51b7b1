package com.me.mdm.webclient.filter;

import static com.me.dconpremise.start.TestRows.add;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.iam.security.IAMSecurityException;
import com.me.ems.framework.common.factory.UnifiedAuthenticationService;
import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class DeviceAuthenticationHandlersTest {

    private static Long erid;

    @BeforeAll
    static void enrolledDeviceWithKey() throws Exception {
        erid = (Long) add("DeviceEnrollmentRequest", "UDID", "udid-5501", "PLATFORM_TYPE", 1).get("ENROLLMENT_REQUEST_ID");
        add("MDMDeviceAPIKey", "ENROLLMENT_REQUEST_ID", erid, "API_KEY", "key-5501", "API_KEY_VERSION", "2.0");
    }

    private static HttpServletRequest request(Map<String, String> params, String body) {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ByteArrayInputStream in = new ByteArrayInputStream(bytes);
        ServletInputStream stream = new ServletInputStream() {
            public boolean isFinished() { return in.available() == 0; }
            public boolean isReady() { return true; }
            public void setReadListener(ReadListener listener) { }
            public int read() { return in.read(); }
        };
        Map<String, Object> attributes = new HashMap<>();
        return (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(), new Class<?>[]{HttpServletRequest.class}, (proxy, method, args) -> {
            switch (method.getName()) {
                case "getParameter": return params.get((String) args[0]);
                case "getParameterNames": return Collections.enumeration(params.keySet());
                case "getInputStream": return stream;
                case "getRequestURI": return "/mdm/client/v1/checkin";
                case "setAttribute": attributes.put((String) args[0], args[1]); return null;
                case "getAttribute": return attributes.get((String) args[0]);
                default: return null;
            }
        });
    }

    private static HttpServletResponse response(int[] status) {
        return (HttpServletResponse) Proxy.newProxyInstance(HttpServletResponse.class.getClassLoader(), new Class<?>[]{HttpServletResponse.class}, (proxy, method, args) -> {
            if (method.getName().equals("sendError")) {
                status[0] = (Integer) args[0];
            }
            return method.getReturnType() == boolean.class ? false : null;
        });
    }

    private static String plist(String udid) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<plist version=\"1.0\"><dict><key>MessageType</key><string>TokenUpdate</string>"
                + "<key>UDID</key><string>" + udid + "</string></dict></plist>\u0001";
    }

    @Test
    void plistHandlerAcceptsTheDeviceKeyOfTheBodysUdidAndRefusesOthers() throws Exception {
        UnifiedAuthenticationService handler = AuthenticationHandlerUtil.getAuthenticationHandlersForDC().get("plistUnifiedAuth");
        int[] status = {0};
        assertTrue(handler.authentication(request(Map.of("encapiKey", "key-5501"), plist("udid-5501")), response(status)));

        assertThrows(IAMSecurityException.class, () -> handler.authentication(request(Map.of("encapiKey", "other"), plist("udid-5501")), response(status)));
        assertEquals(403, status[0]);
        status[0] = 0;
        // The query's UDID differs from the body's: no device is named, the key is not checked.
        assertThrows(IAMSecurityException.class, () -> handler.authentication(request(Map.of("encapiKey", "key-5501", "udid", "udid-other"), plist("udid-5501")), response(status)));
        assertEquals(403, status[0]);
    }

    @Test
    void uploadHandlerTakesAnExplicitEridOverTheUdid() throws Exception {
        UnifiedAuthenticationService handler = AuthenticationHandlerUtil.getAuthenticationHandlersForDC().get("mdmUploadUnifiedAuth");
        int[] status = {0};
        assertTrue(handler.authentication(request(Map.of("encapiKey", "key-5501", "udid", "udid-5501"), ""), response(status)));
        assertTrue(handler.authentication(request(Map.of("encapiKey", "key-5501", "erid", String.valueOf(erid)), ""), response(status)));
        assertThrows(IAMSecurityException.class, () -> handler.authentication(request(Map.of("encapiKey", "key-5501", "erid", String.valueOf(erid + 1)), ""), response(status)));
        assertThrows(IAMSecurityException.class, () -> handler.authentication(request(Map.of("encapiKey", "key-5501", "erid", "x"), ""), response(status)));
        assertEquals(403, status[0]);
    }
}
