package com.me.mdm.server.enrollment.api.service;

import static com.me.dconpremise.start.TestRows.add;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.adventnet.persistence.DataAccess;
import com.me.ems.framework.uac.api.v1.model.User;
import com.me.mdm.api.error.APIHTTPException;
import com.me.mdm.server.enrollment.api.model.UpdateDeviceNameModel;
import java.lang.reflect.Proxy;
import java.util.Set;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.core.MultivaluedHashMap;
import javax.ws.rs.core.SecurityContext;
import javax.ws.rs.core.UriInfo;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class MDMEnrollmentServiceTest {

    private static ContainerRequestContext request(String tab, String customer) {
        MultivaluedHashMap<String, String> query = new MultivaluedHashMap<>();
        query.putSingle("tab", tab);
        UriInfo uriInfo = (UriInfo) Proxy.newProxyInstance(UriInfo.class.getClassLoader(), new Class<?>[]{UriInfo.class},
                (proxy, method, args) -> method.getName().equals("getQueryParameters") ? query : null);
        User admin = new User(1L, 1L, "admin", "-", "local", Set.of("All_Managed_Mobile_Devices"));
        SecurityContext security = (SecurityContext) Proxy.newProxyInstance(SecurityContext.class.getClassLoader(), new Class<?>[]{SecurityContext.class},
                (proxy, method, args) -> method.getName().equals("getUserPrincipal") ? admin : null);
        return (ContainerRequestContext) Proxy.newProxyInstance(ContainerRequestContext.class.getClassLoader(), new Class<?>[]{ContainerRequestContext.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getUriInfo": return uriInfo;
                        case "getSecurityContext": return security;
                        case "getProperty": return "X-Customer".equals(args[0]) ? customer : null;
                        default: return null;
                    }
                });
    }

    private static Boolean has(String tab, String customer) throws Exception {
        return new MDMEnrollmentService().checkForDevices(request(tab, customer)).getHasDevices();
    }

    @Test
    void eachTabSaysWhetherTheCustomerHasSomethingInIt() throws Exception {
        Long userId = (Long) add("Resource", "NAME", "user", "RESOURCE_TYPE", 2, "CUSTOMER_ID", 2201L).get("RESOURCE_ID");
        add("DeviceEnrollmentRequest", "MANAGED_USER_ID", userId, "REQUEST_STATUS", 1);
        Long deviceId = (Long) add("Resource", "NAME", "phone", "RESOURCE_TYPE", 120, "CUSTOMER_ID", 2201L).get("RESOURCE_ID");
        add("ManagedDevice", "RESOURCE_ID", deviceId, "UDID", "U-2201", "MANAGED_STATUS", 11);

        assertEquals(Boolean.TRUE, has("all", "2201"));
        assertEquals(Boolean.TRUE, has("pendingReqTab", "2201"));
        assertEquals(Boolean.TRUE, has("retiredTab", "2201"));
        assertEquals(Boolean.FALSE, has("managedTab", "2201"));
        assertEquals(Boolean.FALSE, has("pendingReqTab", "2202"));
        assertEquals(Boolean.TRUE, has("retiredTab", "All"));
        assertNull(has("noSuchTab", "2201"));
    }

    @Test
    void aDeviceIsRenamedOnlyForItsOwnCustomer() throws Exception {
        Long deviceId = (Long) add("Resource", "NAME", "old name", "RESOURCE_TYPE", 120, "CUSTOMER_ID", 2203L).get("RESOURCE_ID");
        add("ManagedDevice", "RESOURCE_ID", deviceId, "UDID", "U-2203", "MANAGED_STATUS", 2);
        UpdateDeviceNameModel model = new UpdateDeviceNameModel();
        model.setManagedDeviceId(deviceId);
        model.setDeviceName("Sales iPad");
        model.setCustomerId(2204L);
        assertEquals("COM0008", new JSONObject(assertThrows(APIHTTPException.class, () -> new MDMEnrollmentService().updateDeviceNameService(model)).getMessage()).getString("error_code"));
        model.setCustomerId(2203L);
        new MDMEnrollmentService().updateDeviceNameService(model);
        assertEquals("Sales iPad", DataAccess.get("Resource", deviceId).getFirstValue("Resource", "NAME"));
    }
}
