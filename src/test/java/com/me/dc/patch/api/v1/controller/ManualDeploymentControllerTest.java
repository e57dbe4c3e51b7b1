/*
 * Tests manual patch deployment and the collection state that follows from it: stored patch ids,
 * collection status, configuration kind, file and package downloads, removal of failed downloads,
 * task ids and test-group suspend. The HTTP tests post to the manualdeployment resource as
 * customer 1. deploy() builds the same JSON shape as a Map and hands it to
 * ManualDeploymentController with a request from request(), whose security context answers true
 * for every role; DownloadWindowControllerTest reuses deploy(). Tests that download first point
 * the storedir parameter at a fresh folder, since the store folder is taken from it.
 */
package com.me.dc.patch.api.v1.controller;

import static com.me.dconpremise.start.TestRows.add;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.sym.server.config.CollectionUtil;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.dconpremise.start.DCStarter;
import com.me.dc.uac.api.v1.model.DCUser;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.ws.rs.core.SecurityContext;
import org.glassfish.jersey.internal.MapPropertiesDelegate;
import org.glassfish.jersey.server.ContainerRequest;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.crs.CrsStandIn;

class ManualDeploymentControllerTest {

    /**
     * The port the server bound to; http.port is set to 0 before start, and startServer returns
     * the port actually used.
     */
    private static int port;

    @BeforeAll
    static void start() throws Exception {
        System.setProperty("http.port", "0");
        System.setProperty("admin.password", "Admin#test1");
        System.setProperty("server.home", Files.createTempDirectory("server-home").toString());
        port = DCStarter.startServer();
    }

    @AfterAll
    static void stop() {
        DCStarter.stopServer();
    }

    /**
     * Sends to the manualdeployment resource with X-Customer 1 and the given Content-Type, which
     * tells the deploy call from the plain JSON ones; a null json sends no body.
     */
    private static HttpResponse<String> call(String method, String path, String type, String json) throws Exception {
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/dcapi/patch/manualdeployment" + path))
                .header("Authorization", "Basic " + Base64.getEncoder().encodeToString("admin:Admin#test1".getBytes(StandardCharsets.UTF_8)))
                .header("X-Customer", "1").header("Content-Type", type)
                .method(method, json == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(json)).build(),
                HttpResponse.BodyHandlers.ofString());
    }

    @Test
    void aManualDeploymentKeepsItsPatchesAndDownloadsThem() throws Exception {
        // the vendor's site has not the patch's file, so its download fails
        File vendor = Files.createTempDirectory("vendor").toFile();
        // storedir is set before the deploy so the download writes under this test's folder.
        SyMUtil.updateSyMParameter("storedir", new File(vendor, "store").getAbsolutePath());
        CrsStandIn site = new CrsStandIn(vendor, "/download");
        int sitePort = site.start(0);
        try {
            DBUtil.addRow("Patch", new String[]{"PATCHID", "ISSUPERCEDED", "SEVERITYID"}, new Object[]{9101L, 0, 3});
            DBUtil.addRow("PatchDetails", new String[]{"PATCHID", "PATCHNAME", "PRODUCTID", "PATCH_SIZE"}, new Object[]{9101L, "KB9101", 71, 20480L});
            DBUtil.addRow("PMPatchType", new String[]{"PATCHID", "PLATFORM_ID"}, new Object[]{9101L, 1});
            DBUtil.addRow("PMPatchLocation", new String[]{"PATCHID", "LANGUAGEID", "TYPE", "FILE_NAME", "DOWNLOAD_URL"},
                    new Object[]{9101L, 0, 1, "windows-kb9101-x64.msu", "http://localhost:" + sitePort + "/download/windows-kb9101-x64.msu"});
            // immediate=true deploys at once; patch 9101 is listed twice, and the site has no file
            // for it.
            HttpResponse<String> deployed = call("POST", "?immediate=true", "application/patchDeploy.v1+json", "{\"platform\":\"windows\",\"label\":\"KB9101\",\"continueDeployment\":false,"
                    + "\"configDetails\":[{\"configName\":\"PATCH_INSTALL\",\"details\":[{\"patchIDs\":[9101,9101]}]}]}");
            assertEquals(200, deployed.statusCode(), deployed.body());
            Long collectionId = new JSONObject(deployed.body()).getLong("collectionId");
            // The duplicate id is stored once.
            assertEquals(List.of(9101L), Arrays.asList(PatchUtil.getInstance().getPatchIdsForColln(collectionId)));
            // The collection stands at 15 once its only patch has failed to download; the status
            // view below reports that failure.
            assertEquals(15, CollectionUtil.getCollectionStatus(collectionId));
            HttpResponse<String> status = call("GET", "/" + collectionId + "/downloadStatusViewDetails", "application/json", null);
            assertEquals(200, status.statusCode(), status.body());
            // Only the patches component is listed, as this Windows deployment has no dependency
            // packages.
            assertEquals("[\"patches\"]", new JSONObject(status.body()).getJSONArray("components").toString());
            assertTrue(new JSONObject(status.body()).getBoolean("hasDownloadFailure"));
        } finally {
            site.stop();
        }
    }

    @Test
    void removingTheDownloadFailedPatchesDeploysTheRest() throws Exception {
        // the vendor's site has the file of 9701 but not that of 9702
        File vendor = Files.createTempDirectory("vendor").toFile();
        SyMUtil.updateSyMParameter("storedir", new File(vendor, "store").getAbsolutePath());
        // 20480 bytes match the PATCH_SIZE given to the patches.
        Files.write(new File(vendor, "windows-kb9701-x64.msu").toPath(), new byte[20480]);
        CrsStandIn site = new CrsStandIn(vendor, "/download");
        int sitePort = site.start(0);
        try {
            for (long patch : new long[]{9701L, 9702L}) {
                add("Patch", "PATCHID", patch, "ISSUPERCEDED", 0, "SEVERITYID", 3);
                add("PatchDetails", "PATCHID", patch, "PATCHNAME", "KB" + patch, "PRODUCTID", 71, "PATCH_SIZE", 20480L);
                add("PMPatchType", "PATCHID", patch, "PLATFORM_ID", 1);
                add("PMPatchLocation", "PATCHID", patch, "LANGUAGEID", 0, "TYPE", 1, "FILE_NAME", "windows-kb" + patch + "-x64.msu",
                        "DOWNLOAD_URL", "http://localhost:" + sitePort + "/download/windows-kb" + patch + "-x64.msu");
            }
            HttpResponse<String> deployed = call("POST", "?immediate=true", "application/patchDeploy.v1+json", "{\"platform\":\"windows\",\"label\":\"KB9701 and KB9702\",\"continueDeployment\":false,"
                    + "\"configDetails\":[{\"configName\":\"PATCH_INSTALL\",\"details\":[{\"patchIDs\":[9701,9702]}]}]}");
            assertEquals(200, deployed.statusCode(), deployed.body());
            Long collectionId = new JSONObject(deployed.body()).getLong("collectionId");
            // With 9702 failing, the collection stands at 15 and no patch-config.xml has been
            // written yet.
            assertEquals(15, CollectionUtil.getCollectionStatus(collectionId));
            File config = new File(DCMetaDataUtil.getInstance().getCollnDirFullPath(1L, collectionId), "patch-config.xml");
            assertFalse(config.exists());

            // Removing the failed patches drops 9702 from the collection, moves it to status 1 and
            // writes the config file held back so far.
            HttpResponse<String> removed = call("DELETE", "/" + collectionId + "/removeDownloadFailedPatches", "application/json", null);
            assertEquals(200, removed.statusCode(), removed.body());
            assertEquals(List.of(9701L), Arrays.asList(PatchUtil.getInstance().getPatchIdsForColln(collectionId)));
            assertEquals(1, CollectionUtil.getCollectionStatus(collectionId));
            // the rest is deployed: the agents' file of the collection lists 9701 alone
            assertTrue(config.isFile(), "no " + config);
            String xml = Files.readString(config.toPath());
            assertTrue(xml.contains("9701") && !xml.contains("9702"), xml);
        } finally {
            site.stop();
        }
    }

    @Test
    void aLinuxDeploymentDownloadsTheDependencyPackagesOfItsPatches() throws Exception {
        // the two patches' packages have no download status yet: the collection's own (InstallPatchConfig) are picked
        File mirror = Files.createTempDirectory("mirror").toFile();
        File store = new File(mirror, "store");
        SyMUtil.updateSyMParameter("storedir", store.getAbsolutePath());
        // The two packages have different sizes, 3000 and 5000 bytes, so each stored file can be
        // matched to its package.
        Files.write(new File(mirror, "libfoo1_1.0_amd64.deb").toPath(), new byte[3000]);
        Files.write(new File(mirror, "libbar2_2.0_amd64.deb").toPath(), new byte[5000]);
        CrsStandIn site = new CrsStandIn(mirror, "/ubuntu");
        int sitePort = site.start(0);
        try {
            for (long patch : new long[]{9201L, 9202L}) {
                String name = patch == 9201L ? "libfoo1_1.0_amd64.deb" : "libbar2_2.0_amd64.deb";
                add("Patch", "PATCHID", patch, "ISSUPERCEDED", 0, "SEVERITYID", 3);
                add("PMPatchType", "PATCHID", patch, "PLATFORM_ID", 3);
                // Package ids are the patch id plus 10: 9211 and 9212, both flavour 4, served from
                // the /ubuntu path of the local site.
                add("PackageInfo", "PACKAGE_ID", patch + 10, "PACKAGE_NAME", name, "FLAVOR_ID", 4);
                add("PatchToPackageRel", "PATCH_ID", patch, "PACKAGE_ID", patch + 10);
                add("PackageInfoFromAgent", "PACKAGE_ID", patch + 10, "URL", "http://localhost:" + sitePort + "/ubuntu/" + name);
            }
            HttpResponse<String> deployed = call("POST", "?immediate=true", "application/patchDeploy.v1+json", "{\"platform\":\"linux\",\"label\":\"two linux patches\",\"continueDeployment\":false,"
                    + "\"configDetails\":[{\"configName\":\"PATCH_INSTALL\",\"details\":[{\"patchIDs\":[9201,9202]}]}]}");
            assertEquals(200, deployed.statusCode(), deployed.body());
            // The sizes are checked right after the POST with no polling, so the dependency
            // download has finished by the time the immediate deployment answers.
            assertEquals(3000, new File(store, "linux/ubuntu-dependencies/libfoo1_1.0_amd64.deb").length());
            assertEquals(5000, new File(store, "linux/ubuntu-dependencies/libbar2_2.0_amd64.deb").length());
        } finally {
            site.stop();
        }
    }

    /**
     * Builds a request for in-process controller calls: a DCUser named admin with the
     * Administrator role, a security context that grants every role, and X-Customer set as a
     * request property rather than a header.
     */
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
        // Builds the nesting of the HTTP body: configDetails holds {configName, details}, and
        // details holds {patchIDs}.
        LinkedHashMap detail = new LinkedHashMap();
        detail.put("patchIDs", new ArrayList<>(Arrays.asList(patchIds)));
        HashMap configDetail = new HashMap();
        configDetail.put("configName", configName);
        configDetail.put("details", new ArrayList<>(List.of(detail)));
        Map fields = new HashMap();
        fields.put("platform", platform);
        fields.put("label", configName + " " + platform);
        // Unlike the HTTP tests, continueDeployment is true here.
        fields.put("continueDeployment", true);
        fields.put("configDetails", new ArrayList<>(List.of(configDetail)));
        return (Long) new ManualDeploymentController().patchDeployConfig(true, fields, request()).get("collectionId");
    }

    @Test
    void everyDeploymentMakesATaskThatNoScheduleClaims() throws Exception {
        // the inventory summary's schedule has its task, of the schedule's number, from the start; deployments go past that number
        Long summaryTask = ApiFactoryProvider.getSchedulerAPI().getTaskIDForSchedule("InvSummaryScheduler");
        // Deploys one patch at a time until a new task id reaches the summary schedule's task id,
        // checking each new task along the way; if that id is 0 or less, the loop does not run at
        // all.
        for (Long task = 0L; task < summaryTask; ) {
            // Takes all task ids before the deploy; removing them from the set taken after leaves
            // exactly the one task the deploy made.
            HashSet tasks = DBUtil.getColumnValuesAsSet(DataAccess.get("TaskDetails", (Criteria) null).getRows("TaskDetails"), "TASK_ID");
            deploy("windows", "PATCH_INSTALL", 24L);
            HashSet newTasks = DBUtil.getColumnValuesAsSet(DataAccess.get("TaskDetails", (Criteria) null).getRows("TaskDetails"), "TASK_ID");
            newTasks.removeAll(tasks);
            assertEquals(1, newTasks.size());
            task = (Long) newTasks.iterator().next();
            // no schedule has the task's number, so no periodic run of one sets it back to SCHEDULED
            assertNull(ApiFactoryProvider.getSchedulerAPI().getSchedulerClassIDForTask(task));
        }
    }

    @Test
    void platformAndActionChooseTheConfigurationKind() throws Exception {
        // Patch 21 listed twice is accepted; Windows install gives configuration 151, Mac install
        // 401 and Windows uninstall 153.
        assertEquals(151, CollectionUtil.getConfigIdForCollectionId(deploy("windows", "PATCH_INSTALL", 21L, 21L)));
        Long mac = deploy("mac", "PATCH_INSTALL", 22L);
        assertEquals(401, CollectionUtil.getConfigIdForCollectionId(mac));
        // the request's platform is the collection's, which keeps computers of other platforms out of its targets
        assertEquals(2, CollectionUtil.getCollection(mac).getFirstValue("Collection", "PLATFORM_ID"));
        // a patch install starts at 13 (downloading patches), which its download moves on: this patch has nothing to download, so 14 (downloaded)
        assertEquals(14, CollectionUtil.getCollectionStatus(mac));
        assertEquals(153, CollectionUtil.getConfigIdForCollectionId(deploy("windows", "PATCH_UNINSTALL", 21L)));

        // the internal switch purges the deployment log written before the given time
        PatchInternalController internal = new PatchInternalController();
        // A cutoff 1 ms after the epoch finds no logs; a cutoff just after now must delete some,
        // as the deployments above wrote logs before it.
        assertEquals("0 collection deployment logs deleted", internal.deleteDeploymentLogUsingTime(Map.of("deleteDateTime", "1")));
        assertFalse(internal.deleteDeploymentLogUsingTime(Map.of("deleteDateTime", String.valueOf(System.currentTimeMillis() + 1))).startsWith("0 "));
    }

    @Test
    void aSuspendedTestGroupStopsItsApprovalScheduleUntilResumed() throws Exception {
        Long collectionId = deploy("linux", "PATCH_INSTALL", 23L);
        // The approval schedule is named TestGroup_<collection id>_Sch, the name the checks below
        // use to find it after suspend and resume.
        HashMap schedule = new HashMap();
        schedule.put("schedulerName", "TestGroup_" + collectionId + "_Sch");
        schedule.put("className", "com.adventnet.sym.server.patch.task.AutoApprovalTask");
        schedule.put("schType", "Hourly");
        schedule.put("timePeriod", "3");
        schedule.put("unitOfTime", "hours");
        ApiFactoryProvider.getSchedulerAPI().createScheduler(schedule);

        TestGroupController controller = new TestGroupController();
        // Suspend moves the collection to status 5 and disables the schedule; resume moves it to 3
        // and enables the schedule again.
        controller.suspend(collectionId, request());
        assertEquals(5, CollectionUtil.getCollectionStatus(collectionId));
        assertTrue(ApiFactoryProvider.getSchedulerAPI().isSchedulerDisabled("TestGroup_" + collectionId + "_Sch"));
        controller.resume(collectionId, request());
        assertEquals(3, CollectionUtil.getCollectionStatus(collectionId));
        assertFalse(ApiFactoryProvider.getSchedulerAPI().isSchedulerDisabled("TestGroup_" + collectionId + "_Sch"));
    }
}
