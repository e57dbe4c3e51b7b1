package com.me.dc.patch.api.v1.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.sym.server.config.CollectionUtil;
import com.me.dc.uac.api.v1.model.DCUser;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import java.net.URI;
import java.nio.file.Files;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.ws.rs.core.SecurityContext;
import org.glassfish.jersey.internal.MapPropertiesDelegate;
import org.glassfish.jersey.server.ContainerRequest;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ManualDeploymentControllerTest {

    @BeforeAll
    static void serverHome() throws Exception {
        System.setProperty("server.home", Files.createTempDirectory("server-home").toString());
    }

    static ContainerRequest request() {
        DCUser admin = new DCUser(1L, 1L, "admin", "-", "localAuthentication", "Administrator", Collections.emptySet());
        SecurityContext context = new SecurityContext() {
            public Principal getUserPrincipal() {
                return admin;
            }

            public boolean isUserInRole(String role) {
                return true;
            }

            public boolean isSecure() {
                return false;
            }

            public String getAuthenticationScheme() {
                return null;
            }
        };
        ContainerRequest request = new ContainerRequest(URI.create("http://localhost/dcapi/"), URI.create("http://localhost/dcapi/patch/manualdeployment"),
                "POST", context, new MapPropertiesDelegate());
        request.header("Content-Type", "application/patchDeploy.v1+json");
        request.setProperty("X-Customer", "1");
        return request;
    }

    /** Deploys the patches as the program's manual deployment does and gives the collection. */
    static Long deploy(String platform, String configName, Long... patchIds) throws Exception {
        LinkedHashMap detail = new LinkedHashMap();
        detail.put("patchIDs", new ArrayList<>(Arrays.asList((Object[]) patchIds)));
        HashMap configDetail = new HashMap();
        configDetail.put("configName", configName);
        configDetail.put("details", new ArrayList<>(List.of(detail)));
        Map fields = new HashMap();
        fields.put("platform", platform);
        fields.put("label", configName + " " + platform);
        fields.put("continueDeployment", true);
        fields.put("configDetails", new ArrayList<>(List.of(configDetail)));
        return (Long) new ManualDeploymentController().patchDeployConfig(true, fields, request()).get("collectionId");
    }

    @Test
    void platformAndActionChooseTheConfigurationKind() throws Exception {
        assertEquals(151, CollectionUtil.getConfigIdForCollectionId(deploy("windows", "PATCH_INSTALL", 21L, 21L)));
        Long mac = deploy("mac", "PATCH_INSTALL", 22L);
        assertEquals(401, CollectionUtil.getConfigIdForCollectionId(mac));
        // the request's platform is the collection's, which keeps computers of other platforms out of its targets
        assertEquals(2, CollectionUtil.getCollection(mac).getFirstValue("Collection", "PLATFORM_ID"));
        // a patch install starts at 13 (downloading patches), which the download moves on and the tabs read
        assertEquals(13, CollectionUtil.getCollectionStatus(mac));
        assertEquals(153, CollectionUtil.getConfigIdForCollectionId(deploy("windows", "PATCH_UNINSTALL", 21L)));

        // the internal switch purges the deployment log written before the given time
        PatchInternalController internal = new PatchInternalController();
        assertEquals("0 collection deployment logs deleted", internal.deleteDeploymentLogUsingTime(Map.of("deleteDateTime", "1")));
        assertFalse(internal.deleteDeploymentLogUsingTime(Map.of("deleteDateTime", String.valueOf(System.currentTimeMillis() + 1))).startsWith("0 "));
    }

    @Test
    void aSuspendedTestGroupStopsItsApprovalScheduleUntilResumed() throws Exception {
        Long collectionId = deploy("linux", "PATCH_INSTALL", 23L);
        HashMap schedule = new HashMap();
        schedule.put("schedulerName", "TestGroup_" + collectionId + "_Sch");
        schedule.put("className", "com.adventnet.sym.server.patch.task.AutoApprovalTask");
        schedule.put("schType", "Hourly");
        schedule.put("timePeriod", "3");
        schedule.put("unitOfTime", "hours");
        ApiFactoryProvider.getSchedulerAPI().createScheduler(schedule);

        TestGroupController controller = new TestGroupController();
        controller.suspend(collectionId, request());
        assertEquals(5, CollectionUtil.getCollectionStatus(collectionId));
        assertTrue(ApiFactoryProvider.getSchedulerAPI().isSchedulerDisabled("TestGroup_" + collectionId + "_Sch"));
        controller.resume(collectionId, request());
        assertEquals(3, CollectionUtil.getCollectionStatus(collectionId));
        assertFalse(ApiFactoryProvider.getSchedulerAPI().isSchedulerDisabled("TestGroup_" + collectionId + "_Sch"));
    }
}
