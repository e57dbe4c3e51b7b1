/*
 * Checks that the authorization filter aborts initiateDownload with 401 only while the demo.mode
 * system property is true, and lets getOfflineMetaDownloadStatus through either way. The filter
 * helper fills the filter's resourceInfo field with a proxy that reports the given resource
 * method. It then runs the filter on a request proxy that records any Response passed to abortWith
 * and returns that Response, or null when the request passed. leaveDemoMode clears the property
 * after each test so later tests start outside demo mode.
 */
package com.me.dc.patch.api.filters;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.me.uems.patch_mgmt.downloads.onpremises.offlinemeta.api.v1.controller.LinuxOfflineMetaController;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicReference;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ResourceInfo;
import javax.ws.rs.core.Response;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class PatchAuthorizationFilterTest {

    /**
     * demo.mode is a JVM-wide system property, so leaving it set would put every later filter call
     * in the same JVM into demo mode.
     */
    @AfterEach
    void leaveDemoMode() {
        System.clearProperty("demo.mode");
    }

    /** Runs the filter for the resource method and gives the response it aborted with, if any. */
    private static Response filter(Method method) throws Exception {
        PatchAuthorizationFilter filter = new PatchAuthorizationFilter();
        // The container normally injects this field; here it is written by reflection, and
        // setAccessible lets the write succeed whatever the field's access modifier.
        Field resourceInfo = PatchAuthorizationFilter.class.getDeclaredField("resourceInfo");
        resourceInfo.setAccessible(true);
        resourceInfo.set(filter, Proxy.newProxyInstance(ResourceInfo.class.getClassLoader(), new Class[]{ResourceInfo.class},
                (proxy, m, args) -> "getResourceMethod".equals(m.getName()) ? method : null));
        AtomicReference<Response> aborted = new AtomicReference<>();
        // The request proxy answers every call with null and only records the argument of
        // abortWith, so a filter that lets the request through leaves the reference null.
        filter.filter((ContainerRequestContext) Proxy.newProxyInstance(ContainerRequestContext.class.getClassLoader(),
                new Class[]{ContainerRequestContext.class}, (proxy, m, args) -> {
                    if ("abortWith".equals(m.getName())) {
                        aborted.set((Response) args[0]);
                    }
                    return null;
                }));
        return aborted.get();
    }

    @Test
    void demoModeRefusesOnlyMethodsMarkedNotDemoMode() throws Exception {
        Method initiate = LinuxOfflineMetaController.class.getMethod("initiateDownload", ContainerRequestContext.class);
        Method status = LinuxOfflineMetaController.class.getMethod("getOfflineMetaDownloadStatus", ContainerRequestContext.class);
        // Without the property the call passes (null); with demo.mode=true the same method is
        // refused with 401, while the status read still passes.
        assertNull(filter(initiate));

        System.setProperty("demo.mode", "true");
        assertEquals(401, filter(initiate).getStatus());
        assertNull(filter(status));
    }
}
